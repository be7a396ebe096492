/*
 * Describes one catalog node under the lowercase keys catalogid, catalogname, cataloginnercode,
 * isleaf and booknum, with every value held as a String.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class CatalogInfo {

    /**
     * ClassifyBean has unannotated fields and accessors with these same five names, so both beans
     * line up with the same key set.
     */
    private String catalogId;
    private String catalogName;
    private String catalogInnerCode;
    /**
     * isLeaf is a String flag, and its true and false spellings are not defined here.
     */
    private String isLeaf;
    /**
     * bookNum is text, so counting or sorting by it needs parsing first.
     */
    private String bookNum;

    @JSONField(name = "catalogid")
    public String getCatalogId() {
        return catalogId;
    }

    @JSONField(name = "catalogid")
    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    @JSONField(name = "catalogname")
    public String getCatalogName() {
        return catalogName;
    }

    @JSONField(name = "catalogname")
    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    @JSONField(name = "cataloginnercode")
    public String getCatalogInnerCode() {
        return catalogInnerCode;
    }

    @JSONField(name = "cataloginnercode")
    public void setCatalogInnerCode(String catalogInnerCode) {
        this.catalogInnerCode = catalogInnerCode;
    }

    @JSONField(name = "isleaf")
    public String getIsLeaf() {
        return isLeaf;
    }

    @JSONField(name = "isleaf")
    public void setIsLeaf(String isLeaf) {
        this.isLeaf = isLeaf;
    }

    @JSONField(name = "booknum")
    public String getBookNum() {
        return bookNum;
    }

    @JSONField(name = "booknum")
    public void setBookNum(String bookNum) {
        this.bookNum = bookNum;
    }
}
