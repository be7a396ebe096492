package com.taldabex.bean;

/**
 * One banner of the shop home: title, image path, type (book, catalog or special) and the item it points at.
 */
public class ADSInfo {
	private String title;
	private String path;
	/**
	 * Tells how point is to be read: as a book, a catalog or a special.
	 */
	private String type;
	/**
	 * Id of the item the banner opens, read according to type.
	 */
	private String point;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
