/*
 * Option view contract: hold a QuestionItemBean and toggle selection, returning the option's id.
 */
package com.elnelio.reader.question;

public interface ViewItem {
	public void setItemBean(QuestionItemBean item);
	public QuestionItemBean getItemBean();
	/**
	 * 返回答案
	 * @param isSelect
	 * @return
	 */
	public String setSelectAndReturnAnswer(boolean isSelect);
}
