/*
 * Unannotated String bean for one catalog entry, whose accessor names give the properties
 * catalogid, cataloginnercode, catalogname, isleaf and booknum.
 */
package com.taldabex.bean;

public class ClassifyBean {

	/**
	 * These names match the keys that CatalogInfo declares through JSONField, so the two beans
	 * describe the same fields with different Java spellings.
	 */
	private String catalogid;
	private String cataloginnercode;
	private String catalogname;
	private String isleaf;
	private String booknum;
	public String getCatalogid() {
		return catalogid;
	}
	public void setCatalogid(String catalogid) {
		this.catalogid = catalogid;
	}
	public String getCataloginnercode() {
		return cataloginnercode;
	}
	public void setCataloginnercode(String cataloginnercode) {
		this.cataloginnercode = cataloginnercode;
	}
	public String getCatalogname() {
		return catalogname;
	}
	public void setCatalogname(String catalogname) {
		this.catalogname = catalogname;
	}
	public String getIsleaf() {
		return isleaf;
	}
	public void setIsleaf(String isleaf) {
		this.isleaf = isleaf;
	}
	public String getBooknum() {
		return booknum;
	}
	public void setBooknum(String booknum) {
		this.booknum = booknum;
	}
	
	
}
