/*
 * Request parameters for a paged goods search, built on BookShopBaseParams. Fastjson maps each
 * camelCase property to a capitalised key such as SearchWord or PageIndex, as set by the
 * annotations on the accessors. The page index and page size are held as strings, so the caller
 * formats the numbers.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SearchGoodsListParams extends BookShopBaseParams {
	private String pageIndex;
	private String pageSize;
	private String searchWord;
	private String userName;

	/**
	 * The getter and setter carry the same key name, so the property writes and reads the same
	 * JSON key.
	 */
	@JSONField(name = "SearchWord")
	public String getSearchWord() {
		return searchWord;
	}

	@JSONField(name = "SearchWord")
	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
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

	@JSONField(name = "UserName")
	public String getUserName() {
		return userName;
	}

	@JSONField(name = "UserName")
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
