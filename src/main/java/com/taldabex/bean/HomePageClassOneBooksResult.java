/*
 * Result type that extends BookShopBaseResult with the catalog list fastjson reads from the
 * catalogInfo key.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class HomePageClassOneBooksResult extends BookShopBaseResult {
    private List<HomePageCatalogBean> goodsCatalogList;

    /**
     * The property name catalogList differs from the key; only the annotation links them, and the
     * list stays null when the key is absent.
     */
    @JSONField(name = "catalogInfo")
    public List<HomePageCatalogBean> getCatalogList() {
        return goodsCatalogList;
    }

    @JSONField(name = "catalogInfo")
    public void setCatalogList(List<HomePageCatalogBean> goodsCatalogList) {
        this.goodsCatalogList = goodsCatalogList;
    }


}
