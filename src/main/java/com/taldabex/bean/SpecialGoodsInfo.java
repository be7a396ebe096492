/*
 * Holds one special topic as plain strings, filled by fastjson from the topic list reply.
 */
package com.taldabex.bean;

/**
 * One special topic: name, introduction and list cover.
 */
public class SpecialGoodsInfo {
	/**
	 * Passed as the "specialId" extra when BookSpecialActivity opens a topic.
	 */
	private String id;
	private String specialname;
	private String intro;
	private String listcover;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSpecialname() {
		return specialname;
	}

	public void setSpecialname(String specialname) {
		this.specialname = specialname;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getListcover() {
		return listcover;
	}

	public void setListcover(String listcover) {
		this.listcover = listcover;
	}
}
