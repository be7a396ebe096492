/*
 * Plain data for one answer option, with its selection flag.
 */
package com.elnelio.reader.question;

public class QuestionItemBean {

	//多媒体类型：音频、图片、视频
	public String type;
	//文件名称
	public String file;
	
	
	public String desc;
	//用户所选
	public boolean isSelect;
	
	
	public String id;
}
