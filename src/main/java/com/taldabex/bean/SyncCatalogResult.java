/*
 * Catalog sync response on BookShopBaseResult; fastjson fills the list of CatalogInfo from the
 * JSON key catalogInfo.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SyncCatalogResult extends BookShopBaseResult {
	private List<CatalogInfo> catalogInfoList;

	/**
	 * The Java property name ends in List, but the JSON key is catalogInfo.
	 */
	@JSONField(name = "catalogInfo")
	public List<CatalogInfo> getCatalogInfoList() {
		return catalogInfoList;
	}

	@JSONField(name = "catalogInfo")
	public void setCatalogInfoList(List<CatalogInfo> catalogInfoList) {
		this.catalogInfoList = catalogInfoList;
	}

}
