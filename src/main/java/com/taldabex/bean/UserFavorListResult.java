/*
 * Favourites response on BookShopBaseResult; fastjson fills the FavorInfo list from the JSON key
 * favorInfo.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UserFavorListResult extends BookShopBaseResult {
	private List<FavorInfo> favorInfo;

	@JSONField(name = "favorInfo")
	public List<FavorInfo> getFavorInfo() {
		return favorInfo;
	}

	@JSONField(name = "favorInfo")
	public void setFavorInfo(List<FavorInfo> favorInfo) {
		this.favorInfo = favorInfo;
	}
	
	
}
