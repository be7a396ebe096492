/*
 * Result of a card query: extends BookShopBaseResult with one book's details and several status
 * flags, each kept as a string under a lowercase fastjson key. The flags stay text such as "0" or
 * "1", and nothing here turns them into numbers or booleans, so a missing key leaves null rather
 * than "0". The field notes list the code each flag may hold.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class QueryCardsInfoResult extends BookShopBaseResult {

    private String title; //图书标题

    private String author; //作者

    private String bookSize; //字节数

    private String coverPage;

    private String bodyText;

    private String price; //原价

    private String discountPrice; //优惠价格

    private String publishDate; //出版时间

    private String hitCount; //点击数，查询时返回：月租：0，季租：1，半年租2

    private String isTryread; //是否可以试读   0：无，1：有

    private String isComment; //是否可以评论 0：无，1：有

    /**
     * The note lists 0 and 2 for this flag, not 0 and 1 as for the neighbouring flags, so a test
     * for "1" would never match the bought state it describes.
     */
    private String isOwner; //是否图书已购买，已购买，不允许再次购买，，根据ISBN来判断 0：未购买，2：已购买

    private String isChage; //是否图书已兑换，已兑换，不允许再次兑换，，根据ISBN和卡号来判断 0：未兑换，1：已兑换

    private String isEndDate; // 是否过账号使用期限 0 ：未过期，1：过期

    private String changeUser; //图书兑换的用户名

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

    /**
     * Unlike GoodsInfo, this class keeps a single discount field with one setter.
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
     * Without the annotation, fastjson would derive the property name isTryread from the getter;
     * the annotation keeps the key at istryread.
     */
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

    /**
     * The key is spelled ischage; changing the annotation's spelling would stop the value from
     * being read, while renaming only the field or methods leaves parsing intact.
     */
    @JSONField(name = "ischage")
    public String getIsChage() {
        return isChage;
    }

    @JSONField(name = "ischage")
    public void setIsChage(String isChage) {
        this.isChage = isChage;
    }

    /**
     * Held as a string flag, not a date; null when the response omits it, which differs from "0".
     */
    @JSONField(name = "isenddate")
    public String getIsEndDate() {
        return isEndDate;
    }

    @JSONField(name = "isenddate")
    public void setIsEndDate(String isEndDate) {
        this.isEndDate = isEndDate;
    }

    /**
     * Read from changeuser as a plain string, and null when the response has no such key.
     */
    @JSONField(name = "changeuser")
    public String getChangeUser() {
        return changeUser;
    }

    @JSONField(name = "changeuser")
    public void setChangeUser(String changeUser) {
        this.changeUser = changeUser;
    }
}
