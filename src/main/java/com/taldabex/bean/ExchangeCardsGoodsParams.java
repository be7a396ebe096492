/*
 * Request parameters that extend BookShopBaseParams with a user name and card number, which
 * fastjson writes and reads under the keys UserName and CardNo.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ExchangeCardsGoodsParams extends BookShopBaseParams {
	private String userName; // 帐户名称
	private String cardNo; // 卡号

	/**
	 * Each getter and its setter carry the same JSONField name, so writing and parsing use one
	 * key.
	 */
	@JSONField(name = "UserName")
	public String getUserName() {
		return userName;
	}

	@JSONField(name = "UserName")
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@JSONField(name = "CardNo")
	public String getCardNo() {
		return cardNo;
	}

	@JSONField(name = "CardNo")
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

}
