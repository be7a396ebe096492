/*
 * Special-books response on BookShopBaseResult; fastjson fills the SpecialGoodsInfo list from the
 * JSON key data.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SpecialBooksListResult extends BookShopBaseResult {
	private List<SpecialGoodsInfo> goodsInfoList;

	/**
	 * The property is named goodsInfoList, but it binds to the generic key data.
	 */
	@JSONField(name="data")
	public List<SpecialGoodsInfo> getGoodsInfoList() {
		return goodsInfoList;
	}

	@JSONField(name="data")
	public void setGoodsInfoList(List<SpecialGoodsInfo> goodsInfoList) {
		this.goodsInfoList = goodsInfoList;
	}
	
	
}
