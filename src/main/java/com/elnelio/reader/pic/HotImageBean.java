/*
 * Serializable data passed as an Intent extra: an image file path plus hotspots, each holding a
 * type, pixel coordinates on the source image and a file or URL.
 */
package com.elnelio.reader.pic;

import java.io.Serializable;
import java.util.ArrayList;

public class HotImageBean implements Serializable{
	public String filePath;
	public ArrayList<HotTypeBean> hotTypeList;
	
	public static class HotTypeBean implements Serializable{
		public String type;
		public String name = "";
		public String desc = "";
		public int x;
		public int y;
		public String file;
		public String isShowPlayer;
	}
}
