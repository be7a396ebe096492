/*
 * Plain bean that holds four String fields: eisbn, bookid, contenttext and levels.
 */
package com.taldabex.bean;

public class CatalogBean {

	/**
	 * There are no annotations, so the property names come from the accessors: eisbn, bookid,
	 * contenttext and levels.
	 */
	private String eisbn;
	private String bookid;
	private String contenttext;
	private String levels;

	public String getEisbn() {
		return eisbn;
	}

	public void setEisbn(String eisbn) {
		this.eisbn = eisbn;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getContenttext() {
		return contenttext;
	}

	public void setContenttext(String contenttext) {
		this.contenttext = contenttext;
	}

	public String getLevels() {
		return levels;
	}

	public void setLevels(String levels) {
		this.levels = levels;
	}

}
