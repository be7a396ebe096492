package com.elnelio.reader;

/**
 * 搜索历史
 * @Description: 用于 保存 各个book中的搜索历史
 * @ClassName: SearchHistoryBean
 */
public class SearchHistoryBean {

	/**
	 * One saved search entry, keyed by book and user.
	 */
	public String searchHistory;
	public String bookId;
	public String userId;

}
