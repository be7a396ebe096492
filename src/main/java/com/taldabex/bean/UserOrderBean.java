/*
 * Holds either an order or one item of it, with every value kept as a string. The same class
 * serves both levels. Order-level fields (number, amount, payment status) and item-level fields
 * (goods name, amount, logo) sit side by side, and only those the reply supplies are set.
 */
package com.taldabex.bean;

import org.json.JSONArray;

/**
 * An order (paymentStatusName set) or one of its items; data holds the order's items as they came.
 */
public class UserOrderBean {
	/**
	 * A public org.json array with no accessor, read and written directly; its entries are raw
	 * JSON, not UserOrderBean objects, so a caller must convert each one.
	 */
	public JSONArray data;
	private String paymentStatusName;
	private String addtime;
	private String orderid;
	private String orderno;
	/**
	 * Amounts are text here, so they must be parsed before comparing or adding them.
	 */
	private String orderamount;
	private String paymentType;
	private String goodsname;
	private String goodsamount;
	private String goodspricecount;
	private String id;
	private String logofile;
	private String deleteId;
	private String serialnum;
	private String productitemsn;

	public String getPaymentStatusName() {
		return paymentStatusName;
	}

	public void setPaymentStatusName(String paymentStatusName) {
		this.paymentStatusName = paymentStatusName;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getOrderamount() {
		return orderamount;
	}

	public void setOrderamount(String orderamount) {
		this.orderamount = orderamount;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getGoodsamount() {
		return goodsamount;
	}

	public void setGoodsamount(String goodsamount) {
		this.goodsamount = goodsamount;
	}

	public String getGoodspricecount() {
		return goodspricecount;
	}

	public void setGoodspricecount(String goodspricecount) {
		this.goodspricecount = goodspricecount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogofile() {
		return logofile;
	}

	public void setLogofile(String logofile) {
		this.logofile = logofile;
	}

	public void setDeleteId(String deleteId) {
		this.deleteId = deleteId;
	}

	public String getSerialnum() {
		return serialnum;
	}

	public void setSerialnum(String serialnum) {
		this.serialnum = serialnum;
	}

	public String getProductitemsn() {
		return productitemsn;
	}

	public void setProductitemsn(String productitemsn) {
		this.productitemsn = productitemsn;
	}
}
