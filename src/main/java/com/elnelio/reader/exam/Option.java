/*
 * A serializable answer choice filled in by ExamUtil.parseOption. Its type defaults to text, and
 * the static constants name the possible type values.
 */
package com.elnelio.reader.exam;

import java.io.Serializable;

public class Option implements Serializable {
	public String id;
	public String type = OPTION_TEXT;
	public String desc;
	public String path;
	public boolean isSelect;

	public static String OPTION_TEXT = "text";
	public static String OPTION_IMAGE = "image";
	public static String OPTION_VIDEO = "video";
	public static String OPTION_AUDIO = "audio";
}
