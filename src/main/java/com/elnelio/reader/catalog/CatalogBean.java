package com.elnelio.reader.catalog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of a book's catalogue (front, body or back section).
 */
public class CatalogBean implements Serializable {
	public int type;
	public String _id;
	public String id;
	public String content;
	public String fileName;
	public int layer;
	public int isPreview;
	/** The file a video, hot-image or question entry opens. */
	public String videoPath;
	/** The entries under this one, when the catalogue is shown as a tree. */
	public ArrayList<CatalogBean> childList;
	public boolean isExpand;

	public CatalogBean() {
	}

	public CatalogBean(String _id, String id, int layer, String content, int type) {
		this._id = _id;
		this.id = id;
		this.layer = layer;
		this.content = content;
		this.type = type;
	}

	public void addChild(CatalogBean child) {
		// Created on the first child, so null means no children.
		if (childList == null) {
			childList = new ArrayList<CatalogBean>();
		}
		childList.add(child);
	}

	/**
	 * The child of the given type whose _id path ends with the segment, or null.
	 */
	public CatalogBean getChild(String segment, int type) {
		if (childList != null) {
			for (CatalogBean child : childList) {
				// An _id of "3-2-5" matches segment "5". Split drops trailing empties, so "3-"
				// matches "3". A null _id never matches.
				String[] ids = child._id == null ? new String[0] : child._id.split("-");
				// The first match in list order wins.
				if (child.type == type && ids.length > 0 && ids[ids.length - 1].equals(segment)) {
					return child;
				}
			}
		}
		return null;
	}
}
