package com.elnelio.reader.question;

import java.util.ArrayList;

/**
 * One question parsed from the chapter file, with the user's current answer.
 */
public class QuestionBean {
	//题目类型  0为文字 1为图片
	public int type = 0;
	//题目
	public String question;
	//题目id
	public String questionId;
	//正确答案
	public String rightAnswerId;
	//用户所选答案
	public String selectAnswer = "";
	//用户所选多选答案
	public ArrayList<String> answers = new ArrayList<String>();
	//选项列表
	public ArrayList<QuestionItemBean> items;
	//是否多选
	public boolean isMultiple;
	//是否已经选择
	public boolean isSelect;


}
