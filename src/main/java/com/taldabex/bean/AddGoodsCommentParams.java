/*
 * Request body for adding a comment to a goods item. It carries the user, the goods id, the EISBN,
 * the comment text and the add time, plus the deviceinfo array inherited from BookShopBaseParams.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AddGoodsCommentParams extends BookShopBaseParams {

	private String userName;
	private String goodId;
	private String eisbn;
	private String content;
	/**
	 * addTime is a plain String, and nothing here checks or formats it.
	 */
	private String addTime;

	/**
	 * The getter and setter of each pair name the same capitalized key, so writing and reading
	 * share one key; changing only one side would split them.
	 */
	@JSONField(name = "UserName")
	public String getUserName() {
		return userName;
	}

	@JSONField(name = "UserName")
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@JSONField(name = "GoodID")
	public String getGoodId() {
		return goodId;
	}

	@JSONField(name = "GoodID")
	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	@JSONField(name = "EISBN")
	public String getEisbn() {
		return eisbn;
	}

	@JSONField(name = "EISBN")
	public void setEisbn(String eisbn) {
		this.eisbn = eisbn;
	}

	@JSONField(name = "Content")
	public String getContent() {
		return content;
	}

	@JSONField(name = "Content")
	public void setContent(String content) {
		this.content = content;
	}

	@JSONField(name = "AddTime")
	public String getAddTime() {
		return addTime;
	}

	@JSONField(name = "AddTime")
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

}
