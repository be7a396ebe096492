/*
 * Holds one comment read from the lowercase keys content, commentuser and commentdate, and
 * BookCommentListResult holds a list of these.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class CommentsInfo {

	private String content;

	private String commentUser;

	/**
	 * The date is kept as the raw String from the response, and nothing here parses it or checks
	 * its format.
	 */
	private String commentDate;

	@JSONField(name = "content")
	public String getContent() {
		return content;
	}

	@JSONField(name = "content")
	public void setContent(String content) {
		this.content = content;
	}

	@JSONField(name = "commentuser")
	public String getCommentUser() {
		return commentUser;
	}

	@JSONField(name = "commentuser")
	public void setCommentUser(String commentUser) {
		this.commentUser = commentUser;
	}

	@JSONField(name = "commentdate")
	public String getCommentDate() {
		return commentDate;
	}

	@JSONField(name = "commentdate")
	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

}
