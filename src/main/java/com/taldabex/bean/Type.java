/*
 * One book record deserialised by fastjson, with the same lowercase keys as SearchInfo from id
 * through hitcount plus an extra isowner key. Every value, including prices, counts, dates and the
 * owner flag, is a String, so any numeric or boolean meaning has to be parsed by the caller. Each
 * getter and setter pair shares one annotation name, so the key is the same in both directions.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class Type {
	private String id;
	private String eisbn;
	private String title;
	private String author;
	private String bookSize;// 规格
	private String coverPage;// 封面url
	private String bodyText;// 简介
	private String price;// 原价
	private String discountPrice;// 现价
	private String publishDate;// 发表日期
	private String hitCount;// 点击量
	/**
	 * The owner flag is kept as raw text; nothing here turns it into a boolean.
	 */
	private String isOwner;

	@JSONField(name = "id")
	public String getId() {
		return id;
	}

	@JSONField(name = "id")
	public void setId(String id) {
		this.id = id;
	}

	@JSONField(name = "eisbn")
	public String getEisbn() {
		return eisbn;
	}

	@JSONField(name = "eisbn")
	public void setEisbn(String eisbn) {
		this.eisbn = eisbn;
	}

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

	/**
	 * The key is booksize in lowercase, while the field is bookSize in camelCase.
	 */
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

	/**
	 * Like price, the discount price is plain text and nothing here checks it against the original
	 * price.
	 */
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

	/**
	 * The isowner key is what sets this record apart from SearchInfo, which has logofile in its
	 * place.
	 */
	@JSONField(name = "isowner")
	public String getIsOwner() {
		return isOwner;
	}

	@JSONField(name = "isowner")
	public void setIsOwner(String isOwner) {
		this.isOwner = isOwner;
	}

}
