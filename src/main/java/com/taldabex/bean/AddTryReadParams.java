/*
 * Adds a GoodID key to the UserName, EISBN, SiteID and deviceinfo keys inherited from
 * BookBasicInfoParams.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AddTryReadParams extends BookBasicInfoParams {

	private String goodId;

	@JSONField(name = "GoodID")
	public String getGoodId() {
		return goodId;
	}

	@JSONField(name = "GoodID")
	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

}
