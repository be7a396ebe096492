/*
 * Checks the local store against a logged-in user. A book saved through DBAdapter comes back from
 * getBookBeansData with its fields intact, and deleteUserInfoData clears both the application's
 * current login and the saved books.
 */
package com.elnelio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnelio.AppTest;
import com.elnelio.BaseApplication;
import com.elnelio.BookBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	@Test
	public void savedUserIsTheCurrentUserAndOwnsTheBooksSavedUntilDeleted() {
		DBAdapter db = DBAdapter.getInstance(BaseApplication.getInstance());
		AppTest.login("zhangsan", "10001");
		assertEquals("zhangsan", BaseApplication.getInstance().getLoginUserData().name);

		BookBean book = new BookBean();
		book.bookId = "1001";
		book.bookName = "内科学";
		book.eisbn = "9787117100011";
		db.saveBookBeanData(book);
		ArrayList<BookBean> books = db.getBookBeansData();
		assertEquals(1, books.size());
		assertEquals("内科学", books.get(0).bookName);
		// eisbn is stored encrypted with the device's key and read back in clear
		assertEquals("9787117100011", books.get(0).eisbn);

		// Both asserts below expect this one delete to remove the login and the books together.
		db.deleteUserInfoData();
		assertNull(BaseApplication.getInstance().getLoginUserData());
		assertTrue(db.getBookBeansData().isEmpty());
	}
}
