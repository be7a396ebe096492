/*
 * Response for a catalog's goods page, holding a list of GoodsInfo read from the goodsInfo key
 * plus the fields inherited from BookShopBaseResult.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CatalogGoodsListResult extends BookShopBaseResult {

    private List<GoodsInfo> goodsInfoList;

    @JSONField(name = "goodsInfo")
    public List<GoodsInfo> getGoodsInfoList() {
        return goodsInfoList;
    }

    @JSONField(name = "goodsInfo")
    public void setGoodsInfoList(List<GoodsInfo> goodsInfoList) {
        this.goodsInfoList = goodsInfoList;
    }

}
