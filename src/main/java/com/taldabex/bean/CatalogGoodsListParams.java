/*
 * Request body for one page of goods in a catalog, sent under CatalogID, CatalogInnerCode,
 * UserName, PageSize and PageIndex with the inherited deviceinfo array.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class CatalogGoodsListParams extends BookShopBaseParams {

	private String userName;
	private String catalogID;
	private String catalogInnerCode;
	private String pageSize;
	/**
	 * This is the only field spelled with a capital P, yet its annotated accessors still bind it
	 * to the key PageIndex, as in the other paged requests.
	 */
	private String PageIndex;

	@JSONField(name = "CatalogID")
	public String getCatalogID() {
		return catalogID;
	}

	@JSONField(name = "CatalogID")
	public void setCatalogID(String catalogID) {
		this.catalogID = catalogID;
	}

	@JSONField(name = "CatalogInnerCode")
	public String getCatalogInnerCode() {
		return catalogInnerCode;
	}

	@JSONField(name = "CatalogInnerCode")
	public void setCatalogInnerCode(String catalogInnerCode) {
		this.catalogInnerCode = catalogInnerCode;
	}

	@JSONField(name = "UserName")
	public String getUserName() {
		return userName;
	}

	@JSONField(name = "UserName")
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@JSONField(name = "PageSize")
	public String getPageSize() {
		return pageSize;
	}

	@JSONField(name = "PageSize")
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	@JSONField(name = "PageIndex")
	public String getPageIndex() {
		return PageIndex;
	}

	@JSONField(name = "PageIndex")
	public void setPageIndex(String pageIndex) {
		// No this. is needed because Java names are case-sensitive, so the parameter pageIndex
		// does not shadow the field PageIndex.
		PageIndex = pageIndex;
	}

}
