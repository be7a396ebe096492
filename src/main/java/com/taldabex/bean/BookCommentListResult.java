package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Response carrying the list of CommentsInfo entries read from the commentsInfo key, alongside the
 * fields inherited from BookShopBaseResult.
 */
public class BookCommentListResult extends BookShopBaseResult {

	private List<CommentsInfo> commentsInfo;

	@JSONField(name = "commentsInfo")
	public List<CommentsInfo> getCommentsInfo() {
		return commentsInfo;
	}

	@JSONField(name = "commentsInfo")
	public void setCommentsInfo(List<CommentsInfo> commentsInfo) {
		this.commentsInfo = commentsInfo;
	}

}
