/*
 * Holds one note or highlight made on a book's text, together with its selection, owner, display
 * style and timing fields. Fields are public and set directly. The defaults mark a new note as
 * unsaved, of note status, and shown in green. toString both logs and returns a dump of most
 * fields.
 */
package com.elnelio.reader;

import com.taltevel.common.util.Logg;

/**
 * 笔记Bean类，保存笔记相关信息
 * 
 */
public class NoteBean {
	
	/**
	 * "-1" is the default id until another value is assigned.
	 */
	public String noteId = "-1";
	
	public String selectedText;// 选中的文字
	/** 文章title */
	public String title;
	public String pageIndex;// 文章id
	public String belongTitle = ""; //所属title
	public int articleType;// 文章类型
	public String userId; // 用户id
	public String mBookId; // 书籍id
	public String createdAt; // 创建时间
	public String uuid;
	public String noteContent;
	public String eisbn;
	public boolean isHighLight;
	public String serializeSelection; // 选中范围的节点信息
	/**
	 * Defaults to 2, the note kind.
	 */
	public int status = 2;  //1录音，2笔记，3图片
	public String currentScreenY;
	public String identifier = ""; // 唯一标识
	/**
	 * Holds one of the JY_COLOR_* words; "underline" is allowed here alongside the colors.
	 */
	public String color =JY_COLOR_GREEN;  // 笔记显示的颜色。 默认是绿色   注意：这里是英文单词，不是16进制
	public String audioTime = ""; //录音的长度
	public String picTime = "";//图片的
	public static String JY_COLOR_GREEN = "green";
	public static String JY_COLOR_BLUE = "blue";
	public static String JY_COLOR_ORANGE = "orange";
	public static String JY_COLOR_PURPLE = "purple";
	public static String JY_COLOR_UNDERLINE = "underline"; // 含义是下划线

	/**
	 * Type names for highlights and notes; this class does not use them itself.
	 */
	public static String JY_NOTE_TYPE_HIGHLITE = "highlight";
	public static String JY_NOTE_TYPE_NOTE = "note";

	/**
	 * Builds one "name:value" line per field, with pageIndex labelled "articleId", and writes the
	 * result to the log between start and end markers. title, belongTitle, mBookId, uuid, eisbn
	 * and identifier are left out. A fresh note prints "noteId:-1", "status:2" and "color:green".
	 */
	@Override
	public String toString() {
		Logg.d("sumirro", "================Start===================\n");
		String resultString = new StringBuffer().append("selectedText").append(":").append(selectedText).append("\n").append("articleId").append(":").append(pageIndex)
				.append("\n").append("articleType").append(":").append(articleType).append("\n").append("userId").append(":").append(userId).append("\n")
				.append("noteId").append(":").append(noteId).append("\n").append("createdAt").append(":").append(createdAt).append("\n").append("noteContent")
				.append(":").append(noteContent).append("\n").append("isHighLight").append(":").append(isHighLight).append("\n").append("serializeSelection")
				.append(":").append(serializeSelection).append("\n").append("status").append(":").append(status).append("\n").append("currentScreenY").append(":")
				.append(currentScreenY).append("\n").append("color").append(":").append(color).append("\n").append("audioTime").append(":").append(audioTime)
				.append("\n").append("picTime").append(":").append(picTime).append("\n").toString();
		Logg.d("sumirro", resultString);
		Logg.d("sumirro", "===================End================\n");
		return resultString;
	}

}
