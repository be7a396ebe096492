/*
 * Request body that names a user, an order number and a pay type under the keys UserName, OrderNo
 * and PayType, plus the inherited deviceinfo array.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AuthByOrderNoParams extends BookShopBaseParams {

	private String userName;
	private String orderNo;
	/**
	 * PayType is sent as a String, and its allowed values are not defined here.
	 */
	private String payType;

	@JSONField(name = "UserName")
	public String getUserName() {
		return userName;
	}

	@JSONField(name = "UserName")
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@JSONField(name = "OrderNo")
	public String getOrderNo() {
		return orderNo;
	}

	@JSONField(name = "OrderNo")
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	@JSONField(name = "PayType")
	public String getPayType() {
		return payType;
	}

	@JSONField(name = "PayType")
	public void setPayType(String payType) {
		this.payType = payType;
	}

}
