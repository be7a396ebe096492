package com.elnelio.reader;

import java.io.Serializable;

/**
 * Serializable holder for one image's name, description and path; the no-argument constructor
 * leaves all three fields null.
 */
public class ImageBean implements Serializable {
	/** 图片名称 */
	public String imgName;
	/** 图片描述 */
	public String imgDesc;
	/** 图片地址 */
	public String imgPath;

	public ImageBean(String imgName, String imgDesc, String imgPath) {
		super();
		this.imgName = imgName;
		this.imgDesc = imgDesc;
		this.imgPath = imgPath;

	}

	public ImageBean() {
		super();
	}

}
