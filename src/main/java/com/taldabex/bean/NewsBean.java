/*
 * Holds one system message as plain strings filled through its setters: id, title, time added, a
 * status name, and a business type next to its name. No values are checked or converted here.
 */
package com.taldabex.bean;

/**
 * One system message.
 */
public class NewsBean {
	/**
	 * The added time is kept as received; any formatting or date parsing is left to whoever reads
	 * it.
	 */
	private String addtime;
	private String title;
	private String id;
	private String statusname;
	private String businesstypename;
	private String businesstype;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatusname() {
		return statusname;
	}

	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}

	public String getBusinesstypename() {
		return businesstypename;
	}

	public void setBusinesstypename(String businesstypename) {
		this.businesstypename = businesstypename;
	}

	public String getBusinesstype() {
		return businesstype;
	}

	public void setBusinesstype(String businesstype) {
		this.businesstype = businesstype;
	}
}
