/*
 * Request body that identifies a book by EISBN for a user and a site, sent under UserName, EISBN
 * and SiteID with the inherited deviceinfo array.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * AddTryReadParams extends this class, so any key added here also appears in its requests.
 */
public class BookBasicInfoParams extends BookShopBaseParams {

	private String userName;
	private String eisbn;
	private String siteId;

	@JSONField(name = "UserName")
	public String getUserName() {
		return userName;
	}

	@JSONField(name = "UserName")
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@JSONField(name = "EISBN")
	public String getEisbn() {
		return eisbn;
	}

	@JSONField(name = "EISBN")
	public void setEisbn(String eisbn) {
		this.eisbn = eisbn;
	}

	@JSONField(name = "SiteID")
	public String getSiteId() {
		return siteId;
	}

	@JSONField(name = "SiteID")
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
}
