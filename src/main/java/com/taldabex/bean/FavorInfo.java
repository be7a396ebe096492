/*
 * Holds one favorites record (book title, favorites id, eisbn and favor date), all strings that
 * fastjson maps to lowercase JSON keys.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class FavorInfo {
    private String title; //图书标题

    private String favoritesId; //收藏id

    private String eisbn; //eisbn

    private String favorDate; //收藏时间

    @JSONField(name = "title")
    public String getTitle() {
        return title;
    }

    @JSONField(name = "title")
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The key is favoritesid, all lowercase, while the field is camel-cased; if the annotation's
     * spelling changes, parsing leaves favoritesId null.
     */
    @JSONField(name = "favoritesid")
    public String getFavoritesId() {
        return favoritesId;
    }

    @JSONField(name = "favoritesid")
    public void setFavoritesId(String favoritesId) {
        this.favoritesId = favoritesId;
    }

    @JSONField(name = "eisbn")
    public String getEisbn() {
        return eisbn;
    }

    @JSONField(name = "eisbn")
    public void setEisbn(String eisbn) {
        this.eisbn = eisbn;
    }

    /**
     * favorDate keeps the raw string from JSON; no date parsing happens here.
     */
    @JSONField(name = "favordate")
    public String getFavorDate() {
        return favorDate;
    }

    @JSONField(name = "favordate")
    public void setFavorDate(String favorDate) {
        this.favorDate = favorDate;
    }
}
