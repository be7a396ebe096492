/*
 * Request body for one page of comments on a book, sent under UserName, EISBN, OnlyMine, PageIndex
 * and PageSize with the inherited deviceinfo array.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class BookCommentListParams extends BookShopBaseParams {

	private String userName;
	/**
	 * The field and its accessors are spelled esibn, but the annotations bind them to the key
	 * EISBN, the same key the other request beans use.
	 */
	private String esibn;
	/**
	 * OnlyMine, PageIndex and PageSize are Strings, so a number or flag must be turned into text
	 * before it is set.
	 */
	private String onlyMine;
	private String pageIndex;
	private String pageSize;

	@JSONField(name = "UserName")
	public String getUserName() {
		return userName;
	}

	@JSONField(name = "UserName")
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@JSONField(name = "EISBN")
	public String getEsibn() {
		return esibn;
	}

	@JSONField(name = "EISBN")
	public void setEsibn(String esibn) {
		this.esibn = esibn;
	}

	@JSONField(name = "OnlyMine")
	public String getOnlyMine() {
		return onlyMine;
	}

	@JSONField(name = "OnlyMine")
	public void setOnlyMine(String onlyMine) {
		this.onlyMine = onlyMine;
	}

	@JSONField(name = "PageIndex")
	public String getPageIndex() {
		return pageIndex;
	}

	@JSONField(name = "PageIndex")
	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	@JSONField(name = "PageSize")
	public String getPageSize() {
		return pageSize;
	}

	@JSONField(name = "PageSize")
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

}
