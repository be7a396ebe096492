/*
 * Response for one book's details, read from lowercase JSON keys such as title, coverpage and
 * discountprice on top of the fields of BookShopBaseResult. Every value except the image list is a
 * String, including prices, counts, dates and flags, so callers parse them themselves. A key that
 * is absent from the response leaves its field null, because its setter is never called.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BookBasicInfoResult extends BookShopBaseResult {

	/**
	 * The keys here are all lowercase, unlike the capitalized keys of the request beans, so each
	 * annotation must match the response spelling exactly.
	 */
	private String title;
	private String author;
	private String bookSize;
	private String coverPage;
	private String bodyText;
	/**
	 * price and discountprice are both Strings, so comparing or summing them needs parsing first,
	 * and this class does not fix their number format.
	 */
	private String price;
	private String discountPrice;
	private String publishDate;
	private String hitCount;
	/**
	 * The is and has fields below are flags kept as raw Strings, and this class does not define
	 * which values mean true.
	 */
	private String isTryread;
	private String isComment;
	private String isOwner;
	private String hasFavor;
	private String giftInfo;
	private String isGift;
	/**
	 * profileImages is the only list field, filled with ProfileImages elements from the
	 * profileimages key.
	 */
	private List<ProfileImages> profileImages;

	@JSONField(name = "title")
	public String getTitle() {
		return title;
	}

	@JSONField(name = "title")
	public void setTitle(String title) {
		this.title = title;
	}

	@JSONField(name = "author")
	public String getAuthor() {
		return author;
	}

	@JSONField(name = "author")
	public void setAuthor(String author) {
		this.author = author;
	}

	@JSONField(name = "booksize")
	public String getBookSize() {
		return bookSize;
	}

	@JSONField(name = "booksize")
	public void setBookSize(String bookSize) {
		this.bookSize = bookSize;
	}

	@JSONField(name = "coverpage")
	public String getCoverPage() {
		return coverPage;
	}

	@JSONField(name = "coverpage")
	public void setCoverPage(String coverPage) {
		this.coverPage = coverPage;
	}

	@JSONField(name = "bodytext")
	public String getBodyText() {
		return bodyText;
	}

	@JSONField(name = "bodytext")
	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	@JSONField(name = "price")
	public String getPrice() {
		return price;
	}

	@JSONField(name = "price")
	public void setPrice(String price) {
		this.price = price;
	}

	@JSONField(name = "discountprice")
	public String getDiscountPrice() {
		return discountPrice;
	}

	@JSONField(name = "discountprice")
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	@JSONField(name = "publishdate")
	public String getPublishDate() {
		return publishDate;
	}

	@JSONField(name = "publishdate")
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	@JSONField(name = "hitcount")
	public String getHitCount() {
		return hitCount;
	}

	@JSONField(name = "hitcount")
	public void setHitCount(String hitCount) {
		this.hitCount = hitCount;
	}

	@JSONField(name = "istryread")
	public String getIsTryread() {
		return isTryread;
	}

	@JSONField(name = "istryread")
	public void setIsTryread(String isTryread) {
		this.isTryread = isTryread;
	}

	@JSONField(name = "iscomment")
	public String getIsComment() {
		return isComment;
	}

	@JSONField(name = "iscomment")
	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	@JSONField(name = "isowner")
	public String getIsOwner() {
		return isOwner;
	}

	@JSONField(name = "isowner")
	public void setIsOwner(String isOwner) {
		this.isOwner = isOwner;
	}

	@JSONField(name = "hasfavor")
	public String getHasFavor() {
		return hasFavor;
	}

	@JSONField(name = "hasfavor")
	public void setHasFavor(String hasFavor) {
		this.hasFavor = hasFavor;
	}

	@JSONField(name = "profileimages")
	public List<ProfileImages> getProfileImages() {
		return profileImages;
	}

	@JSONField(name = "profileimages")
	public void setProfileImages(List<ProfileImages> profileImages) {
		this.profileImages = profileImages;
	}

	/**
	 * giftInfo is a single String rather than a nested object, so any structure inside it is left
	 * for the caller to read.
	 */
	@JSONField(name = "giftinfo")
	public String getGiftInfo() {
		return giftInfo;
	}

	@JSONField(name = "giftinfo")
	public void setGiftInfo(String giftInfo) {
		this.giftInfo = giftInfo;
	}

	@JSONField(name = "isgift")
	public String getIsGift() {
		return isGift;
	}

	@JSONField(name = "isgift")
	public void setIsGift(String isGift) {
		this.isGift = isGift;
	}

}
