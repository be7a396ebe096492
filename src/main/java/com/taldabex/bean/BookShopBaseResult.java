package com.taldabex.bean;

/**
 * Fields every shop reply carries: result ("1" is success), message, and the text some replies put under "imagesInfo".
 */
public class BookShopBaseResult {
	/**
	 * Compared as text: only "1" counts as success. Anything else, null included, is a failure.
	 */
	private String result;
	private String message;
	/**
	 * Kept as raw text; the caller parses it if needed.
	 */
	private String imagesInfo;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImagesInfo() {
		return imagesInfo;
	}

	public void setImagesInfo(String imagesInfo) {
		this.imagesInfo = imagesInfo;
	}
}
