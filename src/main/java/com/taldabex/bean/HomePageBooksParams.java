/*
 * Request parameters that add a user name and a per-page count to BookShopBaseParams; fastjson
 * sends both as strings under UserName and Num.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class HomePageBooksParams extends BookShopBaseParams {
    private String userName; //用户名

    /**
     * Because Num is a string, a count of ten goes out as the text "10".
     */
    private String Num; //每页页数

    @JSONField(name = "UserName")
    public String getUserName() {
        return userName;
    }

    @JSONField(name = "UserName")
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @JSONField(name = "Num")
    public String getNum() {
        return Num;
    }

    @JSONField(name = "Num")
    public void setNum(String num) {
        this.Num = num;
    }
}
