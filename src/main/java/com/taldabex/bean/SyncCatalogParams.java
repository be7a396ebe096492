/*
 * Request parameters for catalog synchronisation: a catalog inner code and a user name, written by
 * fastjson under the keys CatalogInnerCode and UserName.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SyncCatalogParams extends BookShopBaseParams {
	private String catalogInnerCode;
	private String userName;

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

}
