/*
 * One goods line that pairs a product id with a book eisbn, written by fastjson under the
 * uppercase keys GoodID and EISBN; OrderGenerateParams sends an array of these.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class GoodList {
    private String goodId; //产品ID

    private String eisbn; //书ISBN

    @JSONField(name = "GoodID")
    public String getGoodId() {
        return goodId;
    }

    @JSONField(name = "GoodID")
    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    @JSONField(name = "EISBN")
    public String getEisbn() {
        return eisbn;
    }

    @JSONField(name = "EISBN")
    public void setEisbn(String eisbn) {
        this.eisbn = eisbn;
    }
}
