/*
 * Request parameters that add one image code, sent by fastjson under the key ImageCode, to the
 * BookShopBaseParams fields.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class IndexPageImagePlayerParams extends BookShopBaseParams {
    private String imageCode;

    @JSONField(name = "ImageCode")
    public String getImageCode() {
        return imageCode;
    }

    @JSONField(name = "ImageCode")
    public void setImageCode(String imageCode) {
        this.imageCode = imageCode;
    }
}
