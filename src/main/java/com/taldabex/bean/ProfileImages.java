package com.taldabex.bean;

/**
 * One preview image of a book.
 */
public class ProfileImages {
	/**
	 * Image path as the reply gives it, used as is.
	 */
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
