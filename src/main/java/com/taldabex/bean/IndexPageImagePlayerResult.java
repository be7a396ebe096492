/*
 * Result that extends BookShopBaseResult with a list of BookShopImageInfo entries parsed from the
 * imagesInfo key, and null when that key is missing.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class IndexPageImagePlayerResult extends BookShopBaseResult {
    private List<BookShopImageInfo> imageInfoList;

    /**
     * The key is imagesInfo, plural, while the property is imageInfoList; the annotation alone
     * sets the key.
     */
    @JSONField(name = "imagesInfo")
    public List<BookShopImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    @JSONField(name = "imagesInfo")
    public void setImageInfoList(List<BookShopImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }
}
