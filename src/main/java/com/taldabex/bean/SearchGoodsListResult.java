/*
 * Search response built on BookShopBaseResult; fastjson fills its list of SearchInfo entries from
 * the JSON key searchInfo.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SearchGoodsListResult extends BookShopBaseResult {
	private List<SearchInfo> searchInfo;

	@JSONField(name = "searchInfo")
	public List<SearchInfo> getSearchInfo() {
		return searchInfo;
	}

	@JSONField(name = "searchInfo")
	public void setSearchInfo(List<SearchInfo> searchInfo) {
		this.searchInfo = searchInfo;
	}
	
	
}
