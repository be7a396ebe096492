package com.taldabex.bean;

/**
 * One image of the old shop's image player.
 */
public class BookShopImageInfo {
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
