/*
 * Order request parameters: a user name and an array of GoodList items, written by fastjson as
 * UserName and goodslist.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OrderGenerateParams extends BookShopBaseParams {
    private String userName; //用户名

    private GoodList[] goodLists;

    @JSONField(name = "UserName")
    public String getUserName() {
        return userName;
    }

    @JSONField(name = "UserName")
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * An array serializes as a JSON array; a null array is left out under fastjson's default
     * settings, which skip null fields.
     */
    @JSONField(name = "goodslist")
    public GoodList[] getGoodLists() {
        return goodLists;
    }

    @JSONField(name = "goodslist")
    public void setGoodLists(GoodList[] goodLists) {
        this.goodLists = goodLists;
    }
}
