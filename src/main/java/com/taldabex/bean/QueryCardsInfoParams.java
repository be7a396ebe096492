/*
 * Request parameters that add one card number, sent by fastjson under the key CardNo, to the
 * BookShopBaseParams fields.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class QueryCardsInfoParams extends BookShopBaseParams {
    private String cardNo; //卡号

    @JSONField(name = "CardNo")
    public String getCardNo() {
        return cardNo;
    }

    @JSONField(name = "CardNo")
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
