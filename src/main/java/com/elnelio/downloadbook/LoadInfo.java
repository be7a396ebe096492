package com.elnelio.downloadbook;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.BookBean;
import com.elnelio.db.DBAdapter;

/**
 * A book to download in the old queue. The bytes already saved come from the book's row, where
 * Downloader stores its progress, so a download resumes where it stopped.
 */
public class LoadInfo {
	public String bookId;
	public String eisbn;

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getUrlstring() {
		// Every book gets the same address. The book id isn't part of it.
		return BasicConfig.BOOKDOWN_URL;
	}

	public long getComplete() {
		BookBean bean = DBAdapter.getInstance(BaseApplication.getAppContext()).getBookBeanData(bookId);
		// 0 when the book has no row, so the download starts from the first byte.
		return bean == null ? 0 : bean.completeSize;
	}
}
