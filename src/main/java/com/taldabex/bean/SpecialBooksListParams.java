/*
 * Paging parameters for the special-books list request; fastjson writes them under the keys
 * UserName, PageSize and PageIndex.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SpecialBooksListParams extends BookShopBaseParams {
	private String userName;
	private String pageSize;
	/**
	 * The capitalised field name makes no difference to the output, because the JSON key is fixed
	 * by the PageIndex annotations on its accessors.
	 */
	private String PageIndex;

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
		// No this-qualifier is needed here, because the field name's capital P sets it apart from
		// the parameter.
		PageIndex = pageIndex;
	}

}
