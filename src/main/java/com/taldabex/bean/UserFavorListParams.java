/*
 * Paged request parameters for a user's favourites list; fastjson writes them under the keys
 * UserName, PageIndex and PageSize.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class UserFavorListParams extends BookShopBaseParams {
	private String userName;
	private String pageIndex;
	private String pageSize;

	/**
	 * The annotation on each accessor gives the capitalised key that is sent, whatever the field
	 * is called.
	 */
	@JSONField(name = "UserName")
	public String getUserName() {
		return userName;
	}

	@JSONField(name = "UserName")
	public void setUserName(String userName) {
		this.userName = userName;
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
