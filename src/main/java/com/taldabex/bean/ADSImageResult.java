/*
 * Carries a response that adds a list of HomePageCatalogBean entries, bound to the JSON key
 * catalogInfo, to the fields inherited from BookShopBaseResult.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ADSImageResult extends BookShopBaseResult {

	private List<HomePageCatalogBean> goodsCatalogList;

	@JSONField(name = "catalogInfo")
	public List<HomePageCatalogBean> getCatalogList() {
		return goodsCatalogList;
	}

	@JSONField(name = "catalogInfo")
	public void setCatalogList(List<HomePageCatalogBean> goodsCatalogList) {
		this.goodsCatalogList = goodsCatalogList;
	}

}
