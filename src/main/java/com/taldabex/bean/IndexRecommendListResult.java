/*
 * Result that extends BookShopBaseResult with four lists of Type, read by fastjson from the keys
 * recommend, sale, click and special. Any key a response lacks leaves its list null, so callers
 * need to allow for null before iterating.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class IndexRecommendListResult extends BookShopBaseResult {

    /**
     * 推荐list
     */
    private List<Type> recommentList;
    /**
     * 销售list
     */
    private List<Type> saleList;
    /**
     * 点击list
     */
    private List<Type> clickList;
    /**
     * 专栏一的list
     */
    private List<Type> specialList;
    
    /**
     * The property is spelled recommentList while the key is recommend; the annotation, not the
     * name, decides the key.
     */
    @JSONField(name = "recommend")
    public List<Type> getRecommentList() {
        return recommentList;
    }

    @JSONField(name = "recommend")
    public void setRecommentList(List<Type> recommentList) {
        this.recommentList = recommentList;
    }

    @JSONField(name = "sale")
    public List<Type> getSaleList() {
        return saleList;
    }

    @JSONField(name = "sale")
    public void setSaleList(List<Type> saleList) {
        this.saleList = saleList;
    }

    @JSONField(name = "click")
    public List<Type> getClickList() {
        return clickList;
    }

    @JSONField(name = "click")
    public void setClickList(List<Type> clickList) {
        this.clickList = clickList;
    }

    @JSONField(name = "special")
    public List<Type> getSpecialList() {
        return specialList;
    }

    @JSONField(name = "special")
    public void setSpecialList(List<Type> specialList) {
        this.specialList = specialList;
    }
}
