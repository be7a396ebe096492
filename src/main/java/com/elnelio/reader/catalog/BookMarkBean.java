package com.elnelio.reader.catalog;

/**
 * A bookmark of an article. Lists show rows whose status is not 0, so a new bookmark is 2 (added).
 */
public class BookMarkBean {
	public String bookId;
	public String articleId;
	public int articleType;
	/**
	 * BookMarkAdapter shows this as it stands.
	 */
	public String createAt;
	public String title;
	public int status = 2;
}
