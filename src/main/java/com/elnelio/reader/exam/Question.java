/*
 * Serializable model of one exam question. It holds its type code, text, key points, correct
 * answers, options and child questions. It also holds the user's answer state, which OptionView
 * reads and writes: selectAnswer for single choice and text, selectAnswers for multiple choice,
 * and the answered and committed flags.
 */
package com.elnelio.reader.exam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question implements Serializable{

	public static String TYPE_1 = "1";

	public static String TYPE_2 = "2";

	public static String TYPE_3 = "3";
	
	public static String TYPE_4 = "4";
	
	public static String TYPE_5 = "5";
	
	public static String TYPE_6 = "6";
	
	public static String TYPE_7 = "7"; 
	
	public static String TYPE_8 = "8"; 
	
	public static String TYPE_9 = "9"; 
	
	//提交标识: 用户答题后提交，显示单题的答案打钩打叉及选择项正确或错误的同时，显示正确答案
	public boolean isCommit = false;
	
	//是否已作答
	public boolean isSelect;
	
	//题型
	public String type;
	
	//题目说明
	public String desc;
	
	//题干要点 Key Points
	public String keyPoint;
	
	//正确答案
	public String answers;

	//选择项
	public List<Option> optionList;
	
	public List<Question> childrenList;

	//答案的格式
	public String format;
	
	public String instructions;
	
	//选中的答案，客户的回答 单选、多选、填空
	public String selectAnswer = "";
	
	/**
	 * Holds one answer string per selected option; each character of answers is looked up here.
	 */
	public ArrayList<String> selectAnswers = new ArrayList<String>();
	
	
}
