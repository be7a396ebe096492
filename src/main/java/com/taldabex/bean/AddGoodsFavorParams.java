/*
 * Request body for adding a goods item to a user's favorites, sent under UserName, GoodID and
 * EISBN with the inherited deviceinfo array.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AddGoodsFavorParams extends BookShopBaseParams {

	/**
	 * These keys match AddGoodsCommentParams without Content and AddTime, while
	 * CancleGoodsFavorParams sends UserID in place of UserName.
	 */
	private String userName;
	private String goodId;
	private String eisbn;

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

}
