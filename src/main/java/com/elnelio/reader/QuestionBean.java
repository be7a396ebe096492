package com.elnelio.reader;

/**
 * 习题解析
 * @ClassName: QuestionBean
 */
public class QuestionBean {

	// 题目ID
	public String id;
	// 题目内容
	public String title;
	// 解析内容
	public String content;
	// 解析类型
	public int type;
}
