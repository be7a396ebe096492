/*
 * Request body for removing a goods item from favorites, which names the item by GoodID and EISBN
 * and sends the inherited deviceinfo array.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class CancleGoodsFavorParams extends BookShopBaseParams {

	/**
	 * This request identifies the user by UserID, while AddGoodsFavorParams uses UserName.
	 */
	private String userId;
	private String goodId;
	private String eisbn;

	@JSONField(name = "UserID")
	public String getUserId() {
		return userId;
	}

	@JSONField(name = "UserID")
	public void setUserId(String userId) {
		this.userId = userId;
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
