/*
 * Result of creating an order: extends BookShopBaseResult with the order id plus payment fields
 * read from keys such as partner, seller_id, notify_url, out_trade_no, subject, body, total_fee
 * and it_b_pay. Every value stays the string that was received, and nothing here checks or
 * converts it. Key styles differ: OrderID, TotalFee and Account are capitalized, the rest are
 * lowercase with underscores.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OrderGenerateResult extends BookShopBaseResult {
    private String orderId; //订单id

    private String totalFee; //支付宝总钱数

    private String account; //收款支付宝账号

    private String partner; //合作者身份ID

    private String privatekey; //商户的私钥

    private String sellerId; //卖家支付宝账户

    private String notifyUrl; //服务器回调地址

    private String outTradeNo; //订单号

    private String subject; //订单名称，显示在支付宝收银台里的“商品名称”里，显示在支付宝的交易管理的“商品名称”的列表里。

    private String body; //订单描述、订单详细、订单备注，显示在支付宝收银台里的“商品描述”里；

    private String totalMoney;

    private String itBPay;

    /**
     * it_b_pay is kept as the raw string from the response, with no parsing of its contents.
     */
    @JSONField(name = "it_b_pay")
    public String getItBPay() {
        return itBPay;
    }

    @JSONField(name = "it_b_pay")
    public void setItBPay(String itBPay) {
        this.itBPay = itBPay;
    }

    @JSONField(name = "OrderID")
    public String getOrderId() {
        return orderId;
    }

    @JSONField(name = "OrderID")
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * TotalFee, capitalized, and total_fee, lowercase, are separate keys held in totalFee and
     * totalMoney; a response may fill either, both or neither.
     */
    @JSONField(name = "TotalFee")
    public String getTotalFee() {
        return totalFee;
    }

    @JSONField(name = "TotalFee")
    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    @JSONField(name = "Account")
    public String getAccount() {
        return account;
    }

    @JSONField(name = "Account")
    public void setAccount(String account) {
        this.account = account;
    }

    @JSONField(name = "partner")
    public String getPartner() {
        return partner;
    }

    @JSONField(name = "partner")
    public void setPartner(String partner) {
        this.partner = partner;
    }

    @JSONField(name = "privatekey")
    public String getPrivatekey() {
        return privatekey;
    }

    @JSONField(name = "privatekey")
    public void setPrivatekey(String privatekey) {
        this.privatekey = privatekey;
    }

    /**
     * Each annotation must match the server's spelling exactly, underscores included; a mismatch
     * leaves the field null without any error.
     */
    @JSONField(name = "seller_id")
    public String getSellerId() {
        return sellerId;
    }

    @JSONField(name = "seller_id")
    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    @JSONField(name = "notify_url")
    public String getNotifyUrl() {
        return notifyUrl;
    }

    @JSONField(name = "notify_url")
    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * out_trade_no is stored apart from OrderID; nothing here ties the two values together.
     */
    @JSONField(name = "out_trade_no")
    public String getOutTradeNo() {
        return outTradeNo;
    }

    @JSONField(name = "out_trade_no")
    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    @JSONField(name = "subject")
    public String getSubject() {
        return subject;
    }

    @JSONField(name = "subject")
    public void setSubject(String subject) {
        this.subject = subject;
    }

    @JSONField(name = "total_fee")
    public String getTotalMoney() {
        return totalMoney;
    }

    @JSONField(name = "total_fee")
    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    @JSONField(name = "body")
    public String getBody() {
        return body;
    }

    @JSONField(name = "body")
    public void setBody(String body) {
        this.body = body;
    }
}
