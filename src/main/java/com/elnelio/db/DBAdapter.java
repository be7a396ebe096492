/*
 * Stores the reading app's local data in SQLite tables and converts rows to and from bean objects.
 * The data covers downloaded books, removed book ids, bookmarks, notes, search history, queued
 * logs, video download tasks, generic download records and the saved account. One shared adapter
 * from getInstance runs its queries on the db handle and mContext it inherits from DBHelper. Most
 * per-user rows are scoped by the login ticket or login id, read from BaseApplication at call
 * time, so results follow whoever is logged in at that moment. Writes usually query first and then
 * choose updateData or insertData, and most failures are caught, printed and turned into false,
 * null, an empty result or a no-op.
 */
package com.elnelio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.taldabex.login.UserBean;
import com.elnelio.BaseApplication;
import com.elnelio.BookBean;
import com.elnelio.download.DownloadInfo;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.reader.NoteBean;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.SearchHistoryBean;
import com.elnelio.reader.catalog.BookMarkBean;
import com.elnelio.reader.log.LogBean;
import com.elnelio.unity.AESCrypt;
import com.taltevel.common.util.DeviceUtil;
import com.taltevel.common.util.Logg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table and column names appear only as string literals spread through the methods, so renaming a
 * schema column means changing every query, ContentValues key and getColumnIndex call that spells
 * it, including odd spellings such as compelete_size and serchWord.
 */
public class DBAdapter extends DBHelper {

	/**
	 * Set lazily by getInstance and kept for the rest of the process; nothing in this class resets
	 * it.
	 */
	private static DBAdapter instance = null;

	/**
	 * Public, so direct construction yields a separate adapter that is not the shared instance
	 * returned by getInstance.
	 */
	public DBAdapter(Context context) {
		super(context);
	}

	/**
	 * Synchronized so two threads racing on the first call cannot build two adapters. Only the
	 * context from the first call is used; contexts passed on later calls are ignored once
	 * instance is set.
	 */
	public synchronized static DBAdapter getInstance(Context context) {

		if (null == instance)
			instance = new DBAdapter(context);
		return instance;
	}

	/**
	 * Reports only whether db.update threw: the affected-row count is discarded, so true also
	 * comes back when no row matched. whereArgs bind to the ? placeholders of whereClause in
	 * order.
	 */
	protected boolean updateData(String tablename, ContentValues newValue,
			String whereClause, String[] whereArgs) {

		try {

			db.update(tablename, newValue, whereClause, whereArgs);
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Wraps the single row in a one-element list and delegates, so the passed ContentValues is
	 * emptied after the insert exactly as list entries are.
	 */
	protected boolean insertData(String tablename, ContentValues data) {

		try {

			ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();
			dataList.add(data);
			return insertData(tablename, dataList);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Inserts entries one by one with no transaction around the loop: if the third of five inserts
	 * throws, the first two stay written and false comes back. db.insert signals a failed insert
	 * by returning -1 rather than throwing, and that row id is ignored, so such a failure still
	 * yields true.
	 */
	protected boolean insertData(String tablename,
			ArrayList<ContentValues> dataList) {

		try {

			for (ContentValues temp : dataList) {

				db.insert(tablename, null, temp);
				// Empties the caller's object once it is written, so a ContentValues passed in
				// here cannot be reused afterwards; callers in this class build a fresh one per
				// call.
				temp.clear();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A null whereClause deletes every row of the table, which the deleteAll-style helpers below
	 * use. As with updateData, true only means no exception was thrown.
	 */
	protected boolean deleteData(String tablename, String whereClause,
			String[] whereArgs) {

		try {

			db.delete(tablename, whereClause, whereArgs);
			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * 添加书签
	 * 
	 * @param mBookMarkBean
	 * @return
	 */
	public boolean addBookMark(BookMarkBean mBookMarkBean) {

		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();

			mWhereStringBuffer.append("articleId")
					.append("=?")
					.append(" and ")
					.append("type")
					.append("=?")
					.append(" and ")
					.append("bookId")
					.append("=?");
			String[] whereArgs = new String[] {
					String.valueOf(mBookMarkBean.articleId),
					String.valueOf(mBookMarkBean.articleType),
					String.valueOf(mBookMarkBean.bookId) };

			ContentValues Values = new ContentValues();
			Values.put("bookId", mBookMarkBean.bookId);
			Values.put("articleId", mBookMarkBean.articleId);
			Values.put("type", mBookMarkBean.articleType);
			Values.put("createAt", mBookMarkBean.createAt);
			Values.put("title", mBookMarkBean.title);
			// Requires a logged-in user: if getLoginUserData returns null this line throws, and
			// the catch turns that into false with nothing written.
			Values.put("userId", BaseApplication.getInstance()
					.getLoginUserData().id);
			Values.put("status", mBookMarkBean.status);

			// isBookMark matches either stored form of articleId, the current userId, and status
			// other than 0, while the update clause above matches the raw articleId, type and
			// bookId only. So when the only stored row has status 0, isBookMark says no and a
			// second row is inserted, and an update rewrites matching rows whatever their userId.
			if (isBookMark(mBookMarkBean.bookId, mBookMarkBean.articleId,
					mBookMarkBean.articleType))
				updateData("t_bookmark", Values,
						mWhereStringBuffer.toString(), whereArgs);
			else
				insertData("t_bookmark", Values);
			// true means the chosen branch ran without throwing; the results of updateData and
			// insertData are not checked.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 是否是书签
	 * 
	 * @param bookId
	 * @param articleId
	 * @param articleType
	 * @return
	 */
	public boolean isBookMark(String bookId, String articleId, int articleType) {

		// Builds the alternate stored form by putting an underscore after every CHP, for example
		// CHP12 becomes CHP_12, so rows saved in either form match. An id without CHP leaves temp
		// equal to articleId and the two placeholders bind the same value.
		String temp = articleId.replace("CHP", "CHP_");

		StringBuffer mWhereStringBuffer = new StringBuffer();
		// Produces (articleId=? or articleId=?) and type=? and bookId=? and userId=? and
		// status<>'0'; the five whereArgs below bind in exactly that order, so reordering either
		// side silently changes what matches.
		mWhereStringBuffer.append("(").append("articleId")
				.append("=? or ")
				.append("articleId").append("=?")
				.append(")")
				.append(" and ").append("type").append("=?")
				.append(" and ")
				.append("bookId").append("=?")
				.append(" and ")
				.append("userId").append("=?")
				.append(" and ").append("status")
				.append("<>'").append(0).append("'");
		String[] whereArgs = new String[] {
				articleId,
				temp,
				String.valueOf(articleType),
				String.valueOf(bookId),
				String.valueOf(BaseApplication.getInstance().getLoginUserData().id) };
		Cursor cursor = null;

		try {

			cursor = db.query("t_bookmark", null,
					mWhereStringBuffer.toString(), whereArgs, null, null, null);

			// Any number of matching rows counts as a bookmark; if the query itself throws, the
			// catch returns false.
			boolean result = cursor.getCount() > 0;
			if (cursor != null) {
				cursor.close();
			}
			return result;

		} catch (Exception e) {
			e.printStackTrace();

			return false;
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * 查询书签列表
	 * 
	 * @return
	 */
	public ArrayList<BookMarkBean> getBookMarkList(String bookId) {

		ArrayList<BookMarkBean> mBookMarkBeans = new ArrayList<BookMarkBean>();
		try {

			// Bookmarks with status 0 are left out. The user id is read at call time, so a missing
			// login throws into the catch and the list comes back empty.
			Cursor cursor = db.query("t_bookmark", null,
					"bookId=? and userId=? and status<>0",
					new String[] {
							String.valueOf(bookId),
							String.valueOf(BaseApplication.getInstance()
									.getLoginUserData().id) }, null,
							null, "createAt desc");

			// Rows arrive newest first by createAt, compared as stored. moveToFirst returns false
			// on an empty result, skipping the loop; otherwise the loop reads count rows,
			// advancing with moveToNext after each.
			if (cursor != null && cursor.moveToFirst()) {

				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {

					BookMarkBean mBookMarkBean = new BookMarkBean();

					mBookMarkBean.bookId = cursor.getString(cursor
							.getColumnIndex("bookId"));
					mBookMarkBean.articleId = cursor.getString(cursor
							.getColumnIndex("articleId"));
					// Removes every underscore so callers see one form, turning a stored CHP_12
					// back into CHP12; an id with other underscores, such as A_B, becomes AB as
					// well.
					if (mBookMarkBean.articleId.contains("_")) {

						mBookMarkBean.articleId = mBookMarkBean.articleId
								.replace("_", "");
					}
					mBookMarkBean.createAt = cursor.getString(cursor
							.getColumnIndex("createAt"));
					mBookMarkBean.title = cursor.getString(cursor
							.getColumnIndex("title"));
					mBookMarkBean.articleType = cursor.getInt(cursor
							.getColumnIndex("type"));

					mBookMarkBeans.add(mBookMarkBean);

					cursor.moveToNext();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mBookMarkBeans;
	}

	/**
	 * 
	 * @param bookId
	 * @param articleId
	 * @param articleType
	 * @return
	 */
	public boolean deleteBookMark(String bookId, String articleId, String articleType) {

		try {

			// Uses the same CHP_ variant as isBookMark so either stored form of the article id is
			// removed. There is no status filter here, so rows with status 0 are deleted too, and
			// rows are removed outright rather than marked.
			String temp = articleId.replace("CHP", "CHP_");

			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer.append("(").append("articleId")
					.append("=? or ")
					.append("articleId").append("=?")
					.append(")")
					.append(" and ").append("type")
					.append("=?")
					.append(" and ").append("bookId")
					.append("=?").append(" and ")
					.append("userId").append("=?");
			String[] whereArgs = new String[] {
					articleId,
					temp,
					String.valueOf(articleType),
					String.valueOf(bookId),
					String.valueOf(BaseApplication.getInstance().getLoginUserData().id) };

			db.delete("t_bookmark",
					mWhereStringBuffer.toString(), whereArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}


	/**
	 * 查询当前用户所有下载和已下载的书籍
	 * 
	 * @return
	 */
	public ArrayList<BookBean> getBookBeansData() {
		ArrayList<BookBean> aList = new ArrayList<BookBean>();
		Cursor cursor = null;
		try {
			// Without a logged-in user, or with an empty ticket, the query is skipped and an empty
			// list is returned.
			if (BaseApplication.getInstance().getLoginUserData() != null
					&& !TextUtils.isEmpty(BaseApplication.getInstance()
							.getLoginUserData().ticket)) {
				StringBuffer mWhereStringBuffer = new StringBuffer();
				mWhereStringBuffer
						.append("ticket")
						.append("=?");
				// Ordered by lastReadTime descending, so the book most recently stamped by
				// updateLastReadTime comes first.
				cursor = db.query("t_down_book", null,
						mWhereStringBuffer.toString(),
						new String[] { BaseApplication.getInstance()
								.getLoginUserData().ticket }, null, null,
						"lastReadTime desc");
				if (cursor != null && cursor.moveToFirst()) {
					int count = cursor.getCount();
					for (int i = 0; i < count; i++) {
						BookBean mBookBean = new BookBean();
						mBookBean.author = cursor.getString(cursor
								.getColumnIndex("author"));
						mBookBean.bookId = cursor.getString(cursor
								.getColumnIndex("bookId"));
						mBookBean.bookName = cursor.getString(cursor
								.getColumnIndex("bookName"));
						mBookBean.bookSize = cursor.getString(cursor
								.getColumnIndex("bookSize"));
						mBookBean.Type = cursor.getString(cursor
								.getColumnIndex("Type"));
						mBookBean.cover = cursor.getString(cursor
								.getColumnIndex("cover"));
						mBookBean.Description = cursor.getString(cursor
								.getColumnIndex("Description"));
						mBookBean.ticket = cursor.getString(cursor
								.getColumnIndex("ticket"));
						mBookBean.totalSize = cursor.getLong(cursor
								.getColumnIndex("totalsize"));
						mBookBean.completeSize = cursor.getLong(cursor
								.getColumnIndex("compelete_size"));
						// Decrypts the stored value with the AESCrypt instance obtained for this
						// device's id, mirroring the encrypt call in saveBookBeanData. If this
						// throws, the catch ends the loop and the books already read are still
						// returned.
						mBookBean.eisbn = AESCrypt.getInstance(
								DeviceUtil.getDeviceId(mContext)).decrypt(
								cursor.getString(cursor
										.getColumnIndex("eisbn")),
								true);
						mBookBean.downstatus = cursor.getInt(cursor
								.getColumnIndex("status"));
						mBookBean.readHistory = cursor.getInt(cursor
								.getColumnIndex("readHistory"));
						mBookBean.fileType = cursor.getInt(cursor
								.getColumnIndex("fileType"));
						mBookBean.lastReadTime = cursor.getLong(cursor
								.getColumnIndex("lastReadTime"));
						aList.add(mBookBean);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return aList;
	}

	/**
	 * 查询当前用户所有下载和已下载的书籍
	 * 
	 * @return
	 */
	public Map<String, BookBean> getBookBeans() {
		// Reads the same rows as getBookBeansData but keys them by bookId for lookup; the map has
		// no order and lastReadTime is not filled. If two rows share a bookId, the later one read
		// replaces the earlier.
		Cursor cursor = null;
		Map<String, BookBean> bookMap = new HashMap<String, BookBean>();
		try {
			if (BaseApplication.getInstance().getLoginUserData() != null
					&& !TextUtils.isEmpty(BaseApplication.getInstance()
							.getLoginUserData().ticket)) {
				StringBuffer mWhereStringBuffer = new StringBuffer();
				mWhereStringBuffer
						.append("ticket")
						.append("=?");
				cursor = db.query("t_down_book", null,
						mWhereStringBuffer.toString(),
						new String[] { BaseApplication.getInstance()
								.getLoginUserData().ticket }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int count = cursor.getCount();
					for (int i = 0; i < count; i++) {
						BookBean mBookBean = new BookBean();
						mBookBean.author = cursor.getString(cursor
								.getColumnIndex("author"));
						mBookBean.bookId = cursor.getString(cursor
								.getColumnIndex("bookId"));
						mBookBean.bookName = cursor.getString(cursor
								.getColumnIndex("bookName"));
						mBookBean.bookSize = cursor.getString(cursor
								.getColumnIndex("bookSize"));
						mBookBean.Type = cursor.getString(cursor
								.getColumnIndex("Type"));
						mBookBean.cover = cursor.getString(cursor
								.getColumnIndex("cover"));
						mBookBean.Description = cursor.getString(cursor
								.getColumnIndex("Description"));
						mBookBean.ticket = cursor.getString(cursor
								.getColumnIndex("ticket"));
						mBookBean.totalSize = cursor.getLong(cursor
								.getColumnIndex("totalsize"));
						mBookBean.completeSize = cursor.getLong(cursor
								.getColumnIndex("compelete_size"));
						mBookBean.eisbn = AESCrypt.getInstance(
								DeviceUtil.getDeviceId(mContext)).decrypt(
								cursor.getString(cursor
										.getColumnIndex("eisbn")),
								true);
						mBookBean.downstatus = cursor.getInt(cursor
								.getColumnIndex("status"));
						mBookBean.readHistory = cursor.getInt(cursor
								.getColumnIndex("readHistory"));
						mBookBean.fileType = cursor.getInt(cursor
								.getColumnIndex("fileType"));
						bookMap.put(mBookBean.bookId, mBookBean);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bookMap;
	}

	/**
	 * 保存数据库书籍
	 * 
	 * @param mBookBean
	 */
	public void saveBookBeanData(BookBean mBookBean) {
		Cursor cursor = null;
		try {
			// Overwrites the caller's ticket with the current login ticket before anything else,
			// so the bean passed in is changed even if the save then fails.
			mBookBean.ticket = BaseApplication.getInstance()
					.getLoginUserData().ticket;
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer.append("bookId")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("ticket")
					.append("=?");
			String[] whereArgs = new String[] {
					String.valueOf(mBookBean.bookId),
					String.valueOf(BaseApplication.getInstance().getLoginUserData().ticket) };
			// Only bookId is fetched because the cursor serves just to test whether a row exists
			// for the upsert below.
			cursor = db.query("t_down_book",
					new String[] { "bookId" },
					mWhereStringBuffer.toString(), whereArgs, null, null, null);
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("author",
					mBookBean.author);
			mContentValues.put("bookId",
					mBookBean.bookId);
			mContentValues.put("bookName",
					mBookBean.bookName);
			mContentValues.put("bookSize",
					mBookBean.bookSize);
			mContentValues.put("cover",
					mBookBean.cover);
			mContentValues.put("Type", mBookBean.Type);
			mContentValues.put("Description",
					mBookBean.Description);
			mContentValues.put("totalsize",
					mBookBean.totalSize);
			mContentValues.put("fileType",
					mBookBean.fileType);
			mContentValues.put("compelete_size",
					mBookBean.completeSize);
			mContentValues.put("ticket",
					mBookBean.ticket);
			mContentValues.put("status",
					mBookBean.downstatus);
			// Stored through AESCrypt encrypt keyed by this device's id; every reader passes this
			// column through decrypt, so values must go in this way to round-trip.
			mContentValues.put(
					"eisbn",
					AESCrypt.getInstance(DeviceUtil.getDeviceId(mContext))
							.encrypt(mBookBean.eisbn));
			// readHistory and lastReadTime are not among the values, so an update keeps their
			// stored values and an insert leaves them at the column defaults.
			if (cursor.getCount() > 0) {
				updateData("t_down_book", mContentValues,
						mWhereStringBuffer.toString(), whereArgs);
			} else {
				insertData("t_down_book", mContentValues);
			}
			// Once the book is present in t_down_book, its entry for this ticket in
			// t_delete_down_book is removed, so a re-saved book no longer appears in
			// getDeleteBookBeansData.
			cleardeleteBookDb(mBookBean.bookId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 更新书籍最近阅读时间
	 * 
	 * @param bookid
	 */
	public void updateLastReadTime(String bookid) {
		// Stamps the current epoch milliseconds as lastReadTime. If no row exists for this book
		// and ticket, nothing is inserted. bookId is written back with its own value, so the key
		// does not change.
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer.append("bookId")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("ticket")
					.append("=?");
			String[] whereArgs = new String[] {
					String.valueOf(bookid),
					String.valueOf(BaseApplication.getInstance().getLoginUserData().ticket) };
			cursor = db.query("t_down_book",
					new String[] { "bookId" },
					mWhereStringBuffer.toString(), whereArgs, null, null, null);
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("lastReadTime",
					System.currentTimeMillis());
			mContentValues.put("bookId", bookid);
			if (cursor.getCount() > 0) {
				updateData("t_down_book", mContentValues,
						mWhereStringBuffer.toString(), whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 更新书籍下载状态
	 * 
	 * @param id
	 * @param downstatus
	 */
	public void updataBookStatusData(String id, int downstatus) {
		// Update-only: a missing row is not created. Any int is accepted; the readers in this
		// class filter on the values 2, 3 and 6.
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer.append("bookId")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("ticket")
					.append("=?");
			String[] whereArgs = new String[] {
					String.valueOf(id),
					String.valueOf(BaseApplication.getInstance().getLoginUserData().ticket) };
			cursor = db.query("t_down_book",
					new String[] { "bookId" },
					mWhereStringBuffer.toString(), whereArgs, null, null, null);
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("bookId", id);
			mContentValues.put("status", downstatus);
			if (cursor.getCount() > 0) {
				updateData("t_down_book", mContentValues,
						mWhereStringBuffer.toString(), whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 更新书籍阅读记录
	 * 
	 * @param id
	 * @param readHistory
	 */
	public void updataBookReadHistoryData(String id, int readHistory) {
		// Update-only like the other single-column setters: readHistory changes only on an
		// existing row for this book and the current ticket.
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer.append("bookId")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("ticket")
					.append("=?");
			String[] whereArgs = new String[] {
					String.valueOf(id),
					String.valueOf(BaseApplication.getInstance().getLoginUserData().ticket) };
			cursor = db.query("t_down_book",
					new String[] { "bookId" },
					mWhereStringBuffer.toString(), whereArgs, null, null, null);
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("bookId", id);
			mContentValues.put("readHistory", readHistory);
			if (cursor.getCount() > 0) {
				updateData("t_down_book", mContentValues,
						mWhereStringBuffer.toString(), whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 查询当前用户未下载的书籍
	 * 
	 * @return
	 */
	public ArrayList<BookBean> getNotDownloadedBookBeansData() {
		ArrayList<BookBean> aList = new ArrayList<BookBean>();
		Cursor cursor = null;
		try {
			if (BaseApplication.getInstance().getLoginUserData() != null
					&& !TextUtils.isEmpty(BaseApplication.getInstance()
							.getLoginUserData().ticket)) {
				StringBuffer mWhereStringBuffer = new StringBuffer();
				mWhereStringBuffer
						.append("ticket")
						.append("=?");
				// Excludes rows with status 3 or 2, appended as quoted text such as status<> '3'.
				// Every other status, including 6, which getUnzipBookBeansData selects, is
				// returned here.
				mWhereStringBuffer
						.append(" AND ")
						.append("status")
						.append("<> '")
						.append(3)
						.append("'");
				mWhereStringBuffer.append(" AND ")
						.append("status")
						.append("<> '")
						.append(2).append("'");

				cursor = db.query("t_down_book", null,
						mWhereStringBuffer.toString(),
						new String[] { BaseApplication.getInstance()
								.getLoginUserData().ticket }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int count = cursor.getCount();
					for (int i = 0; i < count; i++) {
						BookBean mBookBean = new BookBean();
						mBookBean.author = cursor.getString(cursor
								.getColumnIndex("author"));
						mBookBean.bookId = cursor.getString(cursor
								.getColumnIndex("bookId"));
						mBookBean.bookName = cursor.getString(cursor
								.getColumnIndex("bookName"));
						mBookBean.bookSize = cursor.getString(cursor
								.getColumnIndex("bookSize"));
						mBookBean.Type = cursor.getString(cursor
								.getColumnIndex("Type"));
						mBookBean.cover = cursor.getString(cursor
								.getColumnIndex("cover"));
						mBookBean.Description = cursor.getString(cursor
								.getColumnIndex("Description"));
						mBookBean.ticket = cursor.getString(cursor
								.getColumnIndex("ticket"));
						mBookBean.totalSize = cursor.getLong(cursor
								.getColumnIndex("totalsize"));
						mBookBean.completeSize = cursor.getLong(cursor
								.getColumnIndex("compelete_size"));
						mBookBean.eisbn = AESCrypt.getInstance(
								DeviceUtil.getDeviceId(mContext)).decrypt(
								cursor.getString(cursor
										.getColumnIndex("eisbn")),
								true);
						mBookBean.downstatus = cursor.getInt(cursor
								.getColumnIndex("status"));
						mBookBean.readHistory = cursor.getInt(cursor
								.getColumnIndex("readHistory"));
						mBookBean.fileType = cursor.getInt(cursor
								.getColumnIndex("fileType"));
						aList.add(mBookBean);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return aList;
	}

	/**
	 * 删除所有书籍
	 */
	public void deleteAllBooks() {
		// Clears t_down_book for every ticket, not just the current user's.
		deleteData("t_down_book", null, null);
	}

	/**
	 * 删除指定书籍
	 * 
	 * @param bookid
	 */
	public void deleteBookBeanFromDb(String bookid) {

		// Requires a logged-in user: the ticket is read outside any try here, so an exception from
		// a null login reaches the caller instead of being caught by deleteData.
		StringBuffer mWhereStringBuffer = new StringBuffer();
		mWhereStringBuffer.append("bookId").append("=?");
		mWhereStringBuffer.append(" and ");
		mWhereStringBuffer
				.append("ticket")
				.append("=?");
		deleteData("t_down_book", mWhereStringBuffer.toString(),
				new String[] {
						String.valueOf(bookid),
						String.valueOf(BaseApplication.getInstance().getLoginUserData().ticket) });
	}

	/**
	 * 更新下载进度
	 * 
	 * @param bookId
	 * @param totalSize
	 * @param completeSize
	 */
	public void updataBookBeanData(String bookId, long totalSize, long completeSize) {
		// Writes both sizes exactly as given, with no check that completeSize stays within
		// totalSize. A missing row is not created.
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer.append("bookId")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("ticket")
					.append("=?");
			String[] whereArgs = new String[] {
					String.valueOf(bookId),
					String.valueOf(BaseApplication.getInstance().getLoginUserData().ticket) };
			cursor = db.query("t_down_book",
					new String[] { "bookId" },
					mWhereStringBuffer.toString(), whereArgs, null, null, null);
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("bookId", bookId);
			mContentValues.put("totalsize", totalSize);
			mContentValues.put("compelete_size",
					completeSize);
			if (cursor.getCount() > 0) {
				updateData("t_down_book", mContentValues,
						mWhereStringBuffer.toString(), whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 获取书籍
	 * 
	 * @param bookId
	 * @return
	 */
	public BookBean getBookBeanData(String bookId) {
		// Returns null when no row matches this book and the current ticket, or when anything
		// throws. With several matches only the first row is read. ticket and lastReadTime are
		// left unset on the returned bean.
		BookBean mBookBean = null;
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer.append("bookId")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer
					.append("ticket")
					.append("=?");
			// 拼完整sql语句
			cursor = db.query("t_down_book", null,
					mWhereStringBuffer.toString(),
					new String[] {
							String.valueOf(bookId),
							String.valueOf(BaseApplication.getInstance().getLoginUserData().ticket) },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				mBookBean = new BookBean();
				mBookBean.author = cursor.getString(cursor
						.getColumnIndex("author"));
				mBookBean.bookId = cursor.getString(cursor
						.getColumnIndex("bookId"));
				mBookBean.bookName = cursor.getString(cursor
						.getColumnIndex("bookName"));
				mBookBean.bookSize = cursor.getString(cursor
						.getColumnIndex("bookSize"));
				mBookBean.Type = cursor.getString(cursor
						.getColumnIndex("Type"));
				mBookBean.cover = cursor.getString(cursor
						.getColumnIndex("cover"));
				mBookBean.Description = cursor.getString(cursor
						.getColumnIndex("Description"));
				mBookBean.totalSize = cursor.getLong(cursor
						.getColumnIndex("totalsize"));
				mBookBean.completeSize = cursor.getLong(cursor
						.getColumnIndex("compelete_size"));
				mBookBean.downstatus = cursor.getInt(cursor
						.getColumnIndex("status"));
				mBookBean.readHistory = cursor.getInt(cursor
						.getColumnIndex("readHistory"));
				mBookBean.eisbn = AESCrypt.getInstance(
						DeviceUtil.getDeviceId(mContext)).decrypt(
						cursor.getString(cursor
								.getColumnIndex("eisbn")),
						true);
				mBookBean.fileType = cursor.getInt(cursor
						.getColumnIndex("fileType"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mBookBean;
	}

	/**
	 * 删除用户信息
	 */
	public void deleteUserInfoData() {
		// Removes every stored account row, with no per-user filter.
		deleteData("t_user", null, null);
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public UserBean getUserInfoData() {
		// Reads only the first row of t_user, with no filter. saveUserBeanData deletes all rows
		// before inserting, which leaves one row after it runs. Some column names differ from the
		// fields: uid fills id, realname fills realName and branchName fills branckName. Returns
		// null when the table is empty.
		UserBean mUserBean = null;
		Cursor cursor = null;
		try {
			cursor = db.query("t_user", null, null, null, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				mUserBean = new UserBean();
				mUserBean.age = cursor.getString(cursor
						.getColumnIndex("age"));
				mUserBean.downLoadNum = cursor.getInt(cursor
						.getColumnIndex("downLoadNum"));
				mUserBean.email = cursor.getString(cursor
						.getColumnIndex("email"));
				mUserBean.phone = cursor.getString(cursor
						.getColumnIndex("phone"));
				mUserBean.id = cursor.getString(cursor
						.getColumnIndex("uid"));
				mUserBean.name = cursor.getString(cursor
						.getColumnIndex("name"));
				mUserBean.sex = cursor.getString(cursor
						.getColumnIndex("sex"));
				mUserBean.ticket = cursor.getString(cursor
						.getColumnIndex("ticket"));
				mUserBean.tel = cursor.getString(cursor
						.getColumnIndex("tel"));
				mUserBean.address = cursor.getString(cursor
						.getColumnIndex("address"));
				mUserBean.role = cursor.getString(cursor
						.getColumnIndex("role"));

				mUserBean.realName = cursor.getString(cursor
						.getColumnIndex("realname"));

				mUserBean.logoFile = cursor.getString(cursor
						.getColumnIndex("logoFile"));

				mUserBean.branckName = cursor.getString(cursor
						.getColumnIndex("branchName"));
				mUserBean.shareStatus = cursor.getString(cursor
						.getColumnIndex("shareStatus"));
				mUserBean.password = cursor.getString(cursor
						.getColumnIndex("password"));
				mUserBean.token = cursor.getString(cursor
						.getColumnIndex("token"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mUserBean;
	}

	public UserBean getUserInfoData1() {
		// Builds a user from fixed literal values without touching the database; nothing stored in
		// t_user affects the result.
		UserBean mUserBean = new UserBean();
		mUserBean.id = "1";
		mUserBean.age = "18";
		mUserBean.email = "sample_user";
		mUserBean.name = "sample_user";

		return mUserBean;
	}

	/**
	 * 是否存在书籍ID
	 * 
	 * @param mBookBean
	 * @return
	 */
	public boolean isHasBookId(BookBean mBookBean) {

		// Existence test on bookId plus the current login ticket. A thrown exception, including
		// one from a missing login, gives false just as no row does.
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer.append("bookId")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer
					.append("ticket")
					.append("=?");
			cursor = db.query("t_down_book",
					new String[] { "bookId" },
					mWhereStringBuffer.toString(),
					new String[] {
							String.valueOf(mBookBean.bookId),
							String.valueOf(BaseApplication.getInstance().getLoginUserData().ticket) },
					null, null, null);
			if (cursor.getCount() > 0) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 保存账号信息
	 * 
	 * @param mUserBean
	 */
	public void saveUserBeanData(UserBean mUserBean) {
		try {
			// Deleting first keeps t_user at one row, since getUserInfoData reads only the first.
			// If something throws after this delete, the old row is already gone and nothing
			// replaces it.
			deleteUserInfoData();
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("name", mUserBean.name);
			mContentValues.put("age", mUserBean.age);
			mContentValues.put("sex", mUserBean.sex);
			mContentValues.put("email", mUserBean.email);
			mContentValues.put("phone", mUserBean.phone);
			mContentValues.put("ticket",
					mUserBean.ticket);
			mContentValues.put("uid", mUserBean.id);
			mContentValues.put("downLoadNum",
					mUserBean.downLoadNum);
			mContentValues.put("tel", mUserBean.tel);
			mContentValues.put("realname",
					mUserBean.realName);
			mContentValues.put("logoFile",
					mUserBean.logoFile);
			mContentValues.put("branchName",
					mUserBean.branckName);
			mContentValues.put("address", mUserBean.address);
			mContentValues.put("password", mUserBean.password);
			mContentValues.put("shareStatus", mUserBean.shareStatus);
			mContentValues.put("role", mUserBean.role);
			mContentValues.put("password", mUserBean.password);
			mContentValues.put("token", mUserBean.token);
			insertData("t_user", mContentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 保存笔记列表
	 * 
	 * @param mArrayList
	 */
	public void saveNoteList(ArrayList<NoteBean> mArrayList) {
		// Each note goes through saveNoteBean, which has its own upsert and catch, so one failing
		// note does not stop the rest.
		for (NoteBean temp : mArrayList) {

			saveNoteBean(temp);
		}
	}

	/**
	 * 添加笔记
	 * 
	 */
	public void saveNoteBean(NoteBean noteBean) {

		try {
			// getNoteByUUID skips rows with status 0, so a uuid whose only stored row has status 0
			// counts as new, and a second row with that uuid is inserted. A found note goes to
			// updateNoteBean, which sets status itself rather than taking noteBean.status.
			NoteBean noteBeanTemp = getNoteByUUID(noteBean.uuid);
			if (noteBeanTemp != null) {
				
				updateNoteBean(noteBean);
				Logg.d("note_debug", "update noteBean : \n"+noteBean.toString());
				return;
			}
			ContentValues Values = new ContentValues();
			Values.put("bookId", noteBean.mBookId);
			Values.put("noteId", noteBean.noteId);
			Values.put("content", noteBean.noteContent);
			Values.put("createAt", noteBean.createdAt);
			Values.put("currentScreenY",
					noteBean.currentScreenY);
			Values.put("isHighLight", noteBean.isHighLight ? 1 : 0);
			Values.put("articleId", noteBean.pageIndex);
			Values.put("articleType", noteBean.articleType);
			Values.put("selectText", noteBean.selectedText);
			Values.put("title", noteBean.title);
			Values.put("belong_title", noteBean.belongTitle);
			Values.put("identifier", noteBean.identifier);
			Values.put("eisbn", noteBean.eisbn);
			Values.put("color", noteBean.color);
			Values.put("audioTime", noteBean.audioTime);
			Values.put("picTime", noteBean.picTime);
			Values.put("serializeSelection", noteBean.serializeSelection);
			Values.put("userId", noteBean.userId);
			Values.put("uuid", noteBean.uuid);
			Values.put("status", noteBean.status);
			// An insert stores the caller's status and createdAt as given, whereas updates pass
			// createAt through ReaderUtil.addTime; noteId is written only here, never on update.
			insertData("t_note", Values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新笔记
	 * 
	 */
	public void updateNoteBean(NoteBean noteBean) {

		try {
			ContentValues Values = new ContentValues();
			Values.put("bookId", noteBean.mBookId);
			Values.put("content", noteBean.noteContent);
			// createAt changes only when the bean carries a non-empty value, which is first passed
			// through ReaderUtil.addTime; an empty or null value leaves the stored time alone.
			if (!TextUtils.isEmpty(noteBean.createdAt)) {
				Values.put("createAt",
						ReaderUtil.addTime(noteBean.createdAt));
			}
			Values.put("currentScreenY",
					noteBean.currentScreenY);
			Values.put("isHighLight", noteBean.isHighLight ? 1 : 0);
			Values.put("articleId", noteBean.pageIndex);
			Values.put("articleType", noteBean.articleType);
			Values.put("selectText", noteBean.selectedText);
			Values.put("title", noteBean.title);
			Values.put("belong_title", noteBean.belongTitle);
			Values.put("identifier", noteBean.identifier);
			Values.put("eisbn", noteBean.eisbn);
			Values.put("color", noteBean.color);
			Values.put("audioTime", noteBean.audioTime);
			Values.put("picTime", noteBean.picTime);
			Values.put("serializeSelection", noteBean.serializeSelection);
			Values.put("userId", noteBean.userId);
			Values.put("uuid", noteBean.uuid);
			// Status stays 2 only when the stored row already has 2; otherwise it becomes 1.
			// getNoteByUUID ignores status 0, so updating a note whose rows all have status 0 sets
			// them to 1.
			NoteBean noteBeanTemp = getNoteByUUID(noteBean.uuid);
			if (noteBeanTemp == null || noteBeanTemp.status != 2) {
				Values.put("status", 1);
			} else {
				
				Values.put("status", 2);
			}

			// The clause matches uuid alone, so every row with that uuid, whatever its user or
			// status, receives these values.
			updateData("t_note", Values, "uuid=?",
					new String[]{noteBean.uuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询笔记列表
	 * 
	 */
	public ArrayList<NoteBean> getNoteList(String userId) {
		// With bookId and articleId both null, the full overload takes its last branch and returns
		// the user's notes in every status except 3.
		return getNoteList(userId, null, null, 0);
	}
	
	/**
	 * 查询笔记列表
	 * 
	 * @return
	 */
	public ArrayList<NoteBean> getNoteList(String userId,
			String bookId) {
		return getNoteList(userId, bookId, null, 0);

	}

	/**
	 * 查询笔记列表
	 * 
	 * @param articleId
	 * @return
	 */
	public ArrayList<NoteBean> getNoteList(String userId,
			String bookId, String articleId, int articleType) {

		ArrayList<NoteBean> mNoteBeans = new ArrayList<NoteBean>();
		Cursor cursor = null;

		try {
			// Branches: articleId and bookId both set narrows to one article, matching either
			// stored form (CHP7 with bookId B1 matches stored CHP7 or CHP_7), without status 0;
			// bookId alone gives the whole book, also without status 0; anything else, including
			// articleId without bookId, returns the user's notes in any status except 3, so status
			// 0 rows are included there.
			if (articleId != null && bookId != null) {
				String articleIdTemp = articleId.replace("CHP", "CHP_");
				cursor = db.query(
						"t_note",
						null,
						"userId=? and bookId=? and (articleId=? or articleId=?)  and articleType=? and status<>0",
						new String[] {
								userId,
								bookId,
								articleId,
								articleIdTemp,
								String.valueOf(articleType) }, null, null, null);
			} else if (bookId != null) {

				cursor = db.query(
						"t_note",
						null,
						"userId=? and bookId=? and status<>0",
						new String[] { userId, bookId }, null, null, null);
			} else {

				cursor = db.query(
						"t_note",
						null,
						"userId=? and status<>3",
						new String[] { userId }, null, null, null);

			}

			if (cursor != null && cursor.moveToFirst()) {

				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {

					NoteBean mNoteBean = new NoteBean();

					mNoteBean.pageIndex = cursor.getString(cursor.getColumnIndex("articleId"));
					// Strips every underscore so the stored CHP_7 form comes back as CHP7, the
					// form callers pass in.
					if (mNoteBean.pageIndex.contains("_")) {
						mNoteBean.pageIndex = mNoteBean.pageIndex.replace("_",
								"");
					}
					mNoteBean.articleType = cursor.getInt(cursor.getColumnIndex("articleType"));
					mNoteBean.mBookId = cursor.getString(cursor.getColumnIndex("bookId"));
					mNoteBean.noteId = cursor.getString(cursor.getColumnIndex("noteId"));
					mNoteBean.createdAt = cursor.getString(cursor.getColumnIndex("createAt"));
					mNoteBean.noteContent = cursor.getString(cursor.getColumnIndex("content"));
					mNoteBean.currentScreenY = cursor.getString(cursor.getColumnIndex("currentScreenY"));
					mNoteBean.isHighLight = (cursor.getInt(cursor.getColumnIndex("isHighLight"))) == 1 ? true	: false;
					mNoteBean.selectedText = cursor.getString(cursor.getColumnIndex("selectText"));
					mNoteBean.title = cursor.getString(cursor.getColumnIndex("title"));
					mNoteBean.belongTitle = cursor.getString(cursor.getColumnIndex("belong_title"));
					mNoteBean.identifier = cursor.getString(cursor.getColumnIndex("identifier"));
					mNoteBean.eisbn = cursor.getString(cursor.getColumnIndex("eisbn"));
					// A null color column falls back to NoteBean.JY_COLOR_GREEN; the other note
					// readers below leave color null in that case.
					mNoteBean.color = cursor.getString(cursor.getColumnIndex("color")) == null ? NoteBean.JY_COLOR_GREEN
							: cursor.getString(cursor.getColumnIndex("color"));
					mNoteBean.audioTime = cursor.getString(cursor.getColumnIndex("audioTime"));
					mNoteBean.picTime = cursor.getString(cursor.getColumnIndex("picTime"));
					mNoteBean.userId = cursor.getString(cursor.getColumnIndex("userId"));
					mNoteBean.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
					mNoteBean.status = cursor.getInt(cursor.getColumnIndex("status"));
					mNoteBean.serializeSelection = cursor.getString(cursor.getColumnIndex("serializeSelection"));

					mNoteBeans.add(mNoteBean);

					cursor.moveToNext();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mNoteBeans;
	}

	/**
	 * 
	 * @param userId
	 * @param bookId
	 * @param articleId
	 * @param articleType
	 * @return
	 */
	public ArrayList<NoteBean> getNoteList(String userId,
			String bookId, String articleId, int articleType,
			boolean isHighLight) {

		ArrayList<NoteBean> mNoteBeans = new ArrayList<NoteBean>();
		Cursor cursor = null;

		try {

			// Matches articleId exactly, without the CHP_ variant used by the four-argument
			// overload, and adds isHighLight bound as 1 or 0. Rows with status 0 are excluded.
			cursor = db.query(
					"t_note",
					null,
					"userId=? and bookId=? and articleId=? and isHighLight=? and articleType=? and status<>0",
					new String[] { userId, bookId, articleId,
							String.valueOf(isHighLight ? 1 : 0),
							String.valueOf(articleType) }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {

				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {

					NoteBean mNoteBean = new NoteBean();

					mNoteBean.pageIndex = cursor.getString(cursor.getColumnIndex("articleId"));

					if (mNoteBean.pageIndex.contains("_")) {
						mNoteBean.pageIndex = mNoteBean.pageIndex.replace("_",
								"");
					}
					mNoteBean.articleType = cursor.getInt(cursor.getColumnIndex("articleType"));
					mNoteBean.mBookId = cursor.getString(cursor.getColumnIndex("bookId"));
					mNoteBean.noteId = cursor.getString(cursor.getColumnIndex("noteId"));
					mNoteBean.createdAt = cursor.getString(cursor.getColumnIndex("createAt"));
					mNoteBean.noteContent = cursor.getString(cursor.getColumnIndex("content"));
					mNoteBean.currentScreenY = cursor.getString(cursor.getColumnIndex("currentScreenY"));
					mNoteBean.isHighLight = (cursor.getInt(cursor.getColumnIndex("isHighLight"))) == 1 ? true	: false;
					mNoteBean.selectedText = cursor.getString(cursor.getColumnIndex("selectText"));
					mNoteBean.userId = cursor.getString(cursor.getColumnIndex("userId"));
					mNoteBean.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
					mNoteBean.title = cursor.getString(cursor.getColumnIndex("title"));
					mNoteBean.belongTitle = cursor.getString(cursor.getColumnIndex("belong_title"));
					mNoteBean.identifier = cursor.getString(cursor.getColumnIndex("identifier"));
					mNoteBean.eisbn = cursor.getString(cursor.getColumnIndex("eisbn"));
					mNoteBean.color = cursor.getString(cursor.getColumnIndex("color"));
					mNoteBean.audioTime = cursor.getString(cursor.getColumnIndex("audioTime"));
					mNoteBean.picTime = cursor.getString(cursor.getColumnIndex("picTime"));
					mNoteBean.status = cursor.getInt(cursor.getColumnIndex("status"));
					mNoteBean.serializeSelection = cursor.getString(cursor.getColumnIndex("serializeSelection"));

					mNoteBeans.add(mNoteBean);

					cursor.moveToNext();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mNoteBeans;
	}
	
	/**
	 * Returns null when no row with this uuid has a status other than 0. If several rows qualify,
	 * the loop writes each into the same bean, so the fields end up holding the last row read.
	 * color is not defaulted here.
	 */
	public NoteBean getNoteByUUID(String uuid) {
		Cursor cursor = null;
		NoteBean mNoteBean = null;

		try {

			cursor = db.query(
					"t_note",
					null,
					"uuid=? and status<>0",
					new String[] { uuid }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				mNoteBean = new NoteBean();

				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {

					mNoteBean.pageIndex = cursor.getString(cursor
							.getColumnIndex("articleId"));

					if (mNoteBean.pageIndex.contains("_")) {
						mNoteBean.pageIndex = mNoteBean.pageIndex.replace("_",
								"");
					}
					mNoteBean.articleType = cursor.getInt(cursor
							.getColumnIndex("articleType"));
					mNoteBean.mBookId = cursor.getString(cursor
							.getColumnIndex("bookId"));
					mNoteBean.noteId = cursor.getString(cursor
							.getColumnIndex("noteId"));
					mNoteBean.createdAt = cursor.getString(cursor
							.getColumnIndex("createAt"));
					mNoteBean.noteContent = cursor.getString(cursor
							.getColumnIndex("content"));
					mNoteBean.currentScreenY = cursor.getString(cursor
							.getColumnIndex("currentScreenY"));
					mNoteBean.isHighLight = (cursor.getInt(cursor
							.getColumnIndex("isHighLight"))) == 1 ? true
							: false;
					mNoteBean.selectedText = cursor.getString(cursor
							.getColumnIndex("selectText"));
					mNoteBean.title = cursor.getString(cursor
							.getColumnIndex("title"));
					mNoteBean.belongTitle = cursor.getString(cursor
							.getColumnIndex("belong_title"));
					mNoteBean.identifier = cursor.getString(cursor
							.getColumnIndex("identifier"));
					mNoteBean.eisbn = cursor.getString(cursor
							.getColumnIndex("eisbn"));
					mNoteBean.color = cursor.getString(cursor
							.getColumnIndex("color")); 
					mNoteBean.audioTime = cursor.getString(cursor
							.getColumnIndex("audioTime"));
					mNoteBean.picTime = cursor.getString(cursor
							.getColumnIndex("picTime"));
					mNoteBean.userId = cursor.getString(cursor
							.getColumnIndex("userId"));
					mNoteBean.uuid = cursor.getString(cursor
							.getColumnIndex("uuid"));
					mNoteBean.status = cursor.getInt(cursor
							.getColumnIndex("status"));
					mNoteBean.serializeSelection = cursor.getString(cursor
							.getColumnIndex("serializeSelection"));
					cursor.moveToNext();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mNoteBean;
	}
	
	/**
	 * 
	 * @param userId
	 * @param bookId
	 * @param uuid
	 * @return
	 */
	public boolean deleteNote(String userId, String bookId, String uuid, String createAt) {

		try {
			// A note whose stored status is 2 is deleted outright. Any other note, including one
			// getNoteByUUID cannot find, is marked with status 0 so the status<>0 readers skip it.
			// That path returns updateData's result, which is true even when no row matched
			// userId, bookId and uuid.
			NoteBean noteBeanTemp = getNoteByUUID(uuid);
			if (noteBeanTemp != null && noteBeanTemp.status == 2){
				deleteData("t_note", "userId=? and bookId=? and uuid=?",
						new String[] { userId, bookId, uuid });
			} else {
				ContentValues Values = new ContentValues();
				if (!TextUtils.isEmpty(createAt)) {
					Values.put("createAt", ReaderUtil.addTime(createAt));
				}
				Values.put("status", 0);
				
				return updateData("t_note", Values, "userId=? and bookId=? and uuid=?",
						new String[] { userId, bookId, uuid });
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * 删除所有笔记
	 * 
	 * @return
	 */
	public boolean deleteNote() {

		try {

			// Empties t_note for every user.
			return deleteData("t_note", null, null);
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}
	
	/**
	 * 保存删除的书籍
	 * 
	 * @param bookid
	 */
	public void saveDeleteBookBeanData(String bookid) {
		// Inserts only when no row for this book and ticket exists, so repeated calls leave a
		// single entry.
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer.append("bookId")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer
					.append("ticket")
					.append("=?");
			cursor = db.query("t_delete_down_book",
					new String[] { "bookId" },
					mWhereStringBuffer.toString(),
					new String[] {
							String.valueOf(bookid),
							String.valueOf(BaseApplication.getInstance().getLoginUserData().ticket) },
					null, null, null);
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("bookId", bookid);
			mContentValues.put("ticket", BaseApplication
					.getInstance().getLoginUserData().ticket);
			if (cursor.getCount() <= 0) {
				insertData("t_delete_down_book", mContentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 查询当前用户已删除的书籍
	 * 
	 * @return
	 */
	public ArrayList<String> getDeleteBookBeansData() {
		ArrayList<String> aList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// Without a logged-in user or with an empty ticket, no query runs and an empty list is
			// returned.
			if (BaseApplication.getInstance().getLoginUserData() != null
					&& !TextUtils.isEmpty(BaseApplication.getInstance()
							.getLoginUserData().ticket)) {
				StringBuffer mWhereStringBuffer = new StringBuffer();
				mWhereStringBuffer
						.append("ticket")
						.append("=?");
				cursor = db
						.query("t_delete_down_book", null,
								mWhereStringBuffer.toString(),
								new String[] { BaseApplication.getInstance()
										.getLoginUserData().ticket }, null,
								null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int count = cursor.getCount();
					for (int i = 0; i < count; i++) {
						String bookId = cursor.getString(cursor
								.getColumnIndex("bookId"));
						Log.d("book_debug", "getDeleteBookBeansData bookId="
								+ bookId);
						aList.add(bookId);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return aList;
	}

	/**
	 * Deletes the t_delete_down_book entry only when the book is present in t_down_book under the
	 * current ticket; both tables are matched with the same bookId and ticket clause and args. It
	 * has no catch of its own, so an exception here lands in the catch of saveBookBeanData or
	 * simultBookBeanData.
	 */
	private void cleardeleteBookDb(String bookId) {
		StringBuffer mWhereStringBuffer = new StringBuffer();
		mWhereStringBuffer.append("bookId").append("=?");
		mWhereStringBuffer.append(" and ");
		mWhereStringBuffer
				.append("ticket")
				.append("=?");
		String[] whereArgs = new String[] {
				String.valueOf(bookId),
				String.valueOf(BaseApplication.getInstance().getLoginUserData().ticket) };
		Cursor cursor = db.query("t_down_book",
				new String[] { "bookId" },
				mWhereStringBuffer.toString(), whereArgs, null, null, null);
		if (cursor.getCount() > 0) {
			deleteData("t_delete_down_book",
					mWhereStringBuffer.toString(), whereArgs);
		}
	}

	/**
	 * 删除所有删除的书籍
	 * 
	 */
	public void cleardeleteBookDb() {
		// Clears t_delete_down_book for every ticket.
		deleteData("t_delete_down_book", null, null);
	}
	
	/**
	 * 
	 * @param mBookBean
	 */
	public void simultBookBeanData(BookBean mBookBean) {
		Cursor cursor = null;
		try {
			// Like saveBookBeanData, this overwrites the caller's ticket with the current login
			// ticket before the lookup.
			mBookBean.ticket = BaseApplication.getInstance().getLoginUserData().ticket;
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer.append("bookId").append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("ticket").append("=?");
			cursor = db.query("t_down_book", new String[] { "bookId" }, mWhereStringBuffer.toString(), new String[] { String.valueOf(mBookBean.bookId), String.valueOf(BaseApplication.getInstance().getLoginUserData().ticket) }, null, null, null);
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("author", mBookBean.author);
			mContentValues.put("bookId", mBookBean.bookId);
			mContentValues.put("bookName",mBookBean.bookName);
			mContentValues.put("cover", mBookBean.cover);
			mContentValues.put("Type", mBookBean.Type);
			mContentValues.put("Description",mBookBean.Description);
			mContentValues.put("totalsize", mBookBean.totalSize);
			mContentValues.put("compelete_size",mBookBean.completeSize);
			mContentValues.put("ticket", mBookBean.ticket);
			mContentValues.put("status",mBookBean.downstatus);
			mContentValues.put("eisbn", mBookBean.eisbn);
			// Insert-only: an existing row for this book and ticket is left untouched. eisbn is
			// written as given, without the encrypt call that saveBookBeanData uses. bookSize,
			// fileType, readHistory and lastReadTime are not written.
			if (cursor.getCount() <= 0) {
				insertData("t_down_book", mContentValues);
			}
			cleardeleteBookDb(mBookBean.bookId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Skips the insert when a row with the same userId and json already exists, so an identical
	 * log is stored once. The userId column holds log.userName.
	 */
	public boolean saveLog(LogBean log) {
		Cursor cursor = null;
		try {
			cursor = db.query("t_log", null, "userId=? and json=?", new String[] {
					String.valueOf(log.userName), String.valueOf(log.json) },
					null, null, null);
			ContentValues mValues = new ContentValues();
			mValues.put("userId", log.userName);
			mValues.put("type", log.type);
			mValues.put("json", log.json);
			if (cursor.getCount() == 0) {
				insertData("t_log", mValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * No orderBy is given, so the order is whatever the query returns. A failed query gives an
	 * empty list.
	 */
	public ArrayList<LogBean> getLogList(String userName) {
		ArrayList<LogBean> mBookMarkBeans = new ArrayList<LogBean>();
		try {
			Cursor cursor = db.query("t_log", null,
					"userId=?", new String[] { String
							.valueOf(userName) }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					LogBean mLogBean = new LogBean();
					mLogBean.userName = cursor.getString(cursor
							.getColumnIndex("userId"));
					mLogBean.type = cursor.getInt(cursor
							.getColumnIndex("type"));
					mLogBean.json = cursor.getString(cursor
							.getColumnIndex("json"));
					mBookMarkBeans.add(mLogBean);
					cursor.moveToNext();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mBookMarkBeans;
	}

	public boolean deleteLogBean(LogBean mLogBean) {

		try {

			// Removes every row with this userName and json pair; deleting a log that is not
			// stored still returns true.
			db.delete("t_log", "userId=? and json=?", new String[] { String
					.valueOf(mLogBean.userName), String.valueOf(mLogBean.json) });
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
		return true;
	}
	
	/**
	 * 保存搜索历史
	 * 
	 * @param mSearchHistoryBean
	 * @return
	 */
	public boolean saveSearchHistory(SearchHistoryBean mSearchHistoryBean) {

		try {

			// Keeps at most five entries per user. Any stored word equal to the new one after
			// trimming triggers a delete by the new word, so a repeated search moves to the top
			// instead of appearing twice. Example: stored a,b,c,d,e with e newest and new word f:
			// no match, size 5, a is deleted, f is inserted, leaving b through f.
			ArrayList<SearchHistoryBean> beans = getSearchHistoryList(mSearchHistoryBean.userId);

			for (SearchHistoryBean beansTemp : beans) {

				if (beansTemp.searchHistory.trim().equals(
						mSearchHistoryBean.searchHistory.trim())) {

					deleteSearchHistoryBean(mSearchHistoryBean);
				}
			}

			// Re-read after the duplicate delete so the count reflects it: with five stored and
			// the new word among them, the list drops to four and nothing more is removed. Only
			// one entry is removed per call, even when more than five are stored.
			beans = getSearchHistoryList(mSearchHistoryBean.userId);
			if (beans.size() >= 5) {

				deleteSearchHistoryBean(beans.get(beans.size() - 1));
			}

			ContentValues Values = new ContentValues();

			Values.put("userId", mSearchHistoryBean.userId);
			Values.put("bookId", mSearchHistoryBean.bookId);
			// The column is spelled serchWord, and the reader and deleteSearchHistoryBean use the
			// same spelling.
			Values.put("serchWord",
					mSearchHistoryBean.searchHistory);

			insertData("t_search_history", Values);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 查询搜索历史
	 * 
	 * @return
	 */
	public ArrayList<SearchHistoryBean> getSearchHistoryList(String userName) {

		ArrayList<SearchHistoryBean> mSearchHistoryBeans = new ArrayList<SearchHistoryBean>();
		try {

			// _id desc puts the most recently inserted entry first, which saveSearchHistory relies
			// on when it treats the last element as the oldest.
			Cursor cursor = db.query("t_search_history", null,
					"userId=?", new String[] { String
							.valueOf(userName) }, null, null,
					"_id desc");

			if (cursor != null && cursor.moveToFirst()) {

				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {

					SearchHistoryBean mSearchHistoryBean = new SearchHistoryBean();

					mSearchHistoryBean.userId = cursor.getString(cursor
							.getColumnIndex("userId"));
					mSearchHistoryBean.bookId = cursor.getString(cursor
							.getColumnIndex("bookId"));
					mSearchHistoryBean.searchHistory = cursor.getString(cursor
							.getColumnIndex("serchWord"));

					mSearchHistoryBeans.add(mSearchHistoryBean);

					cursor.moveToNext();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mSearchHistoryBeans;
	}

	public boolean deleteSearchHistoryBean(SearchHistoryBean mSearchHistoryBean) {

		try {
			// Deletes by the exact, untrimmed word for that user, so every row holding it goes at
			// once; bookId is ignored.
			db.delete("t_search_history",
					"userId=? and serchWord=?", new String[] {
							mSearchHistoryBean.userId,
							mSearchHistoryBean.searchHistory });
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param videoBean
	 */
	public void saveVideoData(VideoBean videoBean) {
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer
					.append("server_book_id")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("path").append("=?");
			String[] whereArgs = new String[] {
					String.valueOf(videoBean.serviceBookId),
					String.valueOf(videoBean.path) };
			cursor = db.query("t_jy_video_tasks",
					new String[] { "server_book_id" },
					mWhereStringBuffer.toString(), whereArgs, null, null, null);
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("server_book_id",
					videoBean.serviceBookId);
			mContentValues.put("path", videoBean.path);
			mContentValues.put("name", videoBean.name);
			mContentValues.put("poster", videoBean.poster);
			mContentValues.put("sn", videoBean.sn);
			mContentValues
					.put("video_type", videoBean.videoType);
			mContentValues.put("article_type",
					videoBean.articleType);
			mContentValues.put("download_state",
					videoBean.downLoadStatus);
			mContentValues.put("video_size", videoBean.videoSize);
			mContentValues.put("complete_size",
					videoBean.completeSize);
			mContentValues.put("user_id", BaseApplication
					.getInstance().getLoginUserData().id);
			mContentValues.put("book_name", videoBean.bookName);
			mContentValues.put("isbn", videoBean.isbn);
			mContentValues.put("catalog_name", videoBean.catalogName);
			// The lookup and update match server_book_id and path only. user_id is written from
			// the current login but is not part of the match, so a task with the same book and
			// path saved under another user is overwritten and takes the current user id.
			if (cursor.getCount() > 0) {
				updateData("t_jy_video_tasks", mContentValues,
						mWhereStringBuffer.toString(), whereArgs);
			} else {
				insertData("t_jy_video_tasks", mContentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 
	 * @param bookid
	 * @param videoPath
	 * @param totalSize
	 * @param completeSize
	 */
	public void updateVideoBeanData(String bookid, String videoPath, long totalSize,
			long completeSize) {
		// Update-only and, unlike saveVideoData, also scoped by user_id; a task under another
		// user, or one not yet saved, is left as it is.
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer
					.append("server_book_id")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("path").append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("user_id").append("=?");
			String[] whereArgs = new String[] {
					String.valueOf(bookid),
					String.valueOf(videoPath),
					String.valueOf(BaseApplication.getInstance().getLoginUserData().id) };
			cursor = db.query("t_jy_video_tasks",
					new String[] { "server_book_id" },
					mWhereStringBuffer.toString(), whereArgs, null, null, null);
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("server_book_id", bookid);
			mContentValues.put("path", videoPath);
			mContentValues.put("video_size", totalSize);
			mContentValues.put("complete_size", completeSize);
			if (cursor.getCount() > 0) {
				updateData("t_jy_video_tasks", mContentValues,
						mWhereStringBuffer.toString(), whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 
	 * @param bookid
	 * @param videoPath
	 * @param downstatus
	 */
	public void updateVideoStatusData(String bookid, String videoPath,
			int downstatus) {
		// Same scoping as updateVideoBeanData: only download_state changes, and only on an
		// existing task for this book, path and current user.
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer
					.append("server_book_id")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("path").append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("user_id").append("=?");
			String[] whereArgs = new String[] {
					String.valueOf(bookid),
					String.valueOf(videoPath),
					String.valueOf(BaseApplication.getInstance().getLoginUserData().id) };
			cursor = db.query("t_jy_video_tasks",
					new String[] { "server_book_id" },
					mWhereStringBuffer.toString(), whereArgs, null, null, null);
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("server_book_id", bookid);
			mContentValues.put("path", videoPath);
			mContentValues
					.put("download_state", downstatus);
			if (cursor.getCount() > 0) {
				updateData("t_jy_video_tasks", mContentValues,
						mWhereStringBuffer.toString(), whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 
	 * @param bookid
	 * @param videoPath
	 * @return
	 */
	public VideoBean getVideoBeanData(String bookid, String videoPath) {
		VideoBean videoBean = null;
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer
					.append("server_book_id")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("path").append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("user_id").append("=?");
			// 拼完整sql语句
			cursor = db.query("t_jy_video_tasks", null,
					mWhereStringBuffer.toString(),
					new String[] {
							String.valueOf(bookid),
							String.valueOf(videoPath),
							String.valueOf(BaseApplication.getInstance().getLoginUserData().id) },
					null, null, null);
			// Returns null when no task matches this book, path and current user; with several
			// matches only the first is read.
			if (cursor != null && cursor.moveToFirst()) {
				videoBean = new VideoBean();
				videoBean.id = cursor.getString(cursor
						.getColumnIndex("id"));
				videoBean.serviceBookId = cursor.getString(cursor
						.getColumnIndex("server_book_id"));
				videoBean.bookName = cursor.getString(cursor
						.getColumnIndex("book_name"));
				videoBean.path = cursor.getString(cursor
						.getColumnIndex("path"));
				videoBean.name = cursor.getString(cursor
						.getColumnIndex("name"));
				videoBean.poster = cursor.getString(cursor
						.getColumnIndex("poster"));
				videoBean.sn = cursor.getString(cursor
						.getColumnIndex("sn"));
				videoBean.videoType = cursor.getString(cursor
						.getColumnIndex("video_type"));
				videoBean.articleType = cursor.getInt(cursor
						.getColumnIndex("article_type"));
				videoBean.downLoadStatus = cursor.getInt(cursor
						.getColumnIndex("download_state"));
				videoBean.videoSize = cursor.getInt(cursor
						.getColumnIndex("video_size"));
				videoBean.completeSize = cursor.getInt(cursor
						.getColumnIndex("complete_size"));
				videoBean.isbn = cursor.getString(cursor
						.getColumnIndex("isbn"));
				videoBean.catalogName = cursor.getString(cursor
						.getColumnIndex("catalog_name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return videoBean;
	}

	/**
	 * 
	 * @param isDownloading
	 *            下载任务的状态
	 * @return
	 */
	public List<VideoBean> getVideoBeanList(String bookid, boolean isDownloading) {
		List<VideoBean> videoBeans = new ArrayList<VideoBean>();
		Cursor cursor = null;

		try {

			// Three cases: isDownloading with a null bookid lists the user's tasks in every state
			// except 4; isDownloading with a bookid narrows that to one book; not downloading
			// lists only that book's tasks in state 4. Not downloading with a null bookid runs no
			// query, and the list comes back empty.
			if (isDownloading) {

				if (bookid == null) {
					cursor = db.query(
							"t_jy_video_tasks",
							null,
							"user_id=? and download_state<> 4",
							new String[] { String.valueOf(BaseApplication.getInstance().getLoginUserData().id) },
							null, null, null);
				} else {
					
					cursor = db.query(
							"t_jy_video_tasks",
							null,
							"server_book_id=? and user_id=? and download_state<> 4",
							new String[] { bookid, String.valueOf(BaseApplication.getInstance().getLoginUserData().id) },
							null, null, null);
				}

			} else if (bookid != null) {
				cursor = db.query(
						"t_jy_video_tasks",
						null,
						"server_book_id=? and user_id=? and download_state= 4",
						new String[] { bookid, String.valueOf(BaseApplication.getInstance().getLoginUserData().id) },
						null, null, null);
			}

			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					VideoBean videoBean = new VideoBean();
					videoBean.id = cursor.getString(cursor
							.getColumnIndex("id"));
					videoBean.bookName = cursor.getString(cursor
							.getColumnIndex("book_name"));
					videoBean.serviceBookId = cursor.getString(cursor
							.getColumnIndex("server_book_id"));
					videoBean.completeSize = cursor.getLong(cursor
							.getColumnIndex("complete_size"));
					videoBean.downLoadStatus = cursor.getInt(cursor
							.getColumnIndex("download_state"));
					videoBean.articleType = cursor.getInt(cursor
							.getColumnIndex("article_type"));
					videoBean.isbn = cursor.getString(cursor
							.getColumnIndex("isbn"));
					videoBean.videoType = cursor.getString(cursor
							.getColumnIndex("video_type"));
					videoBean.videoSize = cursor.getLong(cursor
							.getColumnIndex("video_size"));
					videoBean.userId = cursor.getString(cursor
							.getColumnIndex("user_id"));
					videoBean.name = cursor.getString(cursor
							.getColumnIndex("name"));
					videoBean.path = cursor.getString(cursor
							.getColumnIndex("path"));
					videoBean.poster = cursor.getString(cursor
							.getColumnIndex("poster"));
					videoBean.sn = cursor.getString(cursor
							.getColumnIndex("sn"));
					videoBean.catalogName = cursor.getString(cursor
							.getColumnIndex("catalog_name"));
					videoBeans.add(videoBean);

					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return videoBeans;
	}

	/**
	 * 
	 * @param bookid
	 * @return
	 */
	public List<VideoBean> getVideoBeanData(String bookid) {
		// Returns all tasks of one book for the current user in any download state; the list is
		// empty when there are none or the query throws.
		List<VideoBean> videoBeans = new ArrayList<VideoBean>();
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer
					.append("server_book_id")
					.append("=?");
			mWhereStringBuffer.append(" and ");
			mWhereStringBuffer.append("user_id").append("=?");
			cursor = db.query("t_jy_video_tasks", null,
					mWhereStringBuffer.toString(),
					new String[] {
							String.valueOf(bookid),
							String.valueOf(BaseApplication.getInstance().getLoginUserData().id) },
					null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					VideoBean videoBean = new VideoBean();
					videoBean.id = cursor.getString(cursor
							.getColumnIndex("id"));
					videoBean.serviceBookId = cursor.getString(cursor
							.getColumnIndex("server_book_id"));
					videoBean.bookName = cursor.getString(cursor
							.getColumnIndex("book_name"));
					videoBean.path = cursor.getString(cursor
							.getColumnIndex("path"));
					videoBean.name = cursor.getString(cursor
							.getColumnIndex("name"));
					videoBean.poster = cursor.getString(cursor
							.getColumnIndex("poster"));
					videoBean.sn = cursor.getString(cursor
							.getColumnIndex("sn"));
					videoBean.videoType = cursor.getString(cursor
							.getColumnIndex("video_type"));
					videoBean.articleType = cursor.getInt(cursor
							.getColumnIndex("article_type"));
					videoBean.downLoadStatus = cursor.getInt(cursor
							.getColumnIndex("download_state"));
					videoBean.videoSize = cursor.getInt(cursor
							.getColumnIndex("video_size"));
					videoBean.completeSize = cursor.getInt(cursor
							.getColumnIndex("complete_size"));
					videoBean.isbn = cursor.getString(cursor
							.getColumnIndex("isbn"));
					videoBean.catalogName = cursor.getString(cursor
							.getColumnIndex("catalog_name"));
					videoBeans.add(videoBean);

					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return videoBeans;
	}

	public List<VideoBean> getBookNameList(int downloadStatus) {
		List<VideoBean> videoBeans = new ArrayList<VideoBean>();
		Cursor cursor = null;

		try {

			// Grouping by server_book_id yields one row per book among the user's tasks in the
			// given state: three tasks of book B1 and one of B2 give two entries. Only bookName
			// and serviceBookId are filled, each taken from one row of its group.
			cursor = db.query("t_jy_video_tasks", null,
					"user_id=? and download_state= ?",
					new String[] { String.valueOf(BaseApplication.getInstance().getLoginUserData().id), String.valueOf(downloadStatus) },
					"server_book_id", null, null);

			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					VideoBean videoBean = new VideoBean();
					videoBean.bookName = cursor.getString(cursor
							.getColumnIndex("book_name"));
					videoBean.serviceBookId = cursor.getString(cursor
							.getColumnIndex("server_book_id"));
					videoBeans.add(videoBean);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return videoBeans;
	}

	/**
	 * 
	 * @param bookid
	 * @param videoPath
	 */
	public void deleteVideo(String bookid, String videoPath) {
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			ArrayList<String> whereArgs = new ArrayList<String>();
			// The clause grows with videoPath: with a path it reads server_book_id=? and path=?
			// and user_id=? with three args; without one it reads server_book_id=? and user_id=?
			// with two. A null path therefore deletes all of the user's tasks for that book. Args
			// are added in the same order as the placeholders.
			mWhereStringBuffer
					.append("server_book_id")
					.append("=?")
					.append(" and ");
			whereArgs.add(String.valueOf(bookid));
			if (videoPath != null) {
				mWhereStringBuffer.append("path").append("=?")
						.append(" and ");
				whereArgs.add(videoPath);
			}
			mWhereStringBuffer.append("user_id").append("=?");
			whereArgs.add(String.valueOf(BaseApplication.getInstance().getLoginUserData().id));
			db.delete("t_jy_video_tasks",
					mWhereStringBuffer.toString(),
					whereArgs.toArray(new String[whereArgs.size()]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAllVideos() {
		// Clears video tasks of every user.
		deleteData("t_jy_video_tasks", null, null);
	}

	/**
	 * 
	 * @param mUserBean
	 */
	public List<DownloadInfo> getUserDownLoadData(UserBean mUserBean) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		Cursor cursor = null;

		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer.append("ticket")
					.append("=?");
			// Filters by the given bean's ticket rather than the current login. The ticket column
			// is read back into DownloadInfo's userId, matching how saveUserDownLoadData stores
			// getUserId() in that column.
			cursor = db.query("t_user_download", null,
					mWhereStringBuffer.toString(),
					new String[] { String.valueOf(mUserBean.ticket) },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					DownloadInfo downInfo = new DownloadInfo();
					downInfo.setDownloadId(cursor.getString(cursor
							.getColumnIndex("downloadId")));
					downInfo.setUrl(cursor.getString(cursor
							.getColumnIndex("downloadUrl")));
					downInfo.setFileSavePath(cursor
							.getString(cursor
									.getColumnIndex("fileSavePath")));
					downInfo.setState(cursor.getInt(cursor
							.getColumnIndex("downloadState")));
					downInfo.setFileDownloadState(cursor
							.getInt(cursor
									.getColumnIndex("fileDownloadState")));
					downInfo.setFileType(cursor.getInt(cursor
							.getColumnIndex("fileType")));
					downInfo.setUserId(cursor.getString(cursor
							.getColumnIndex("ticket")));
					list.add(downInfo);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/***
	 * 删除下载完成的任务
	 */
	public void deleteFinished(DownloadInfo downloadInfo) {

		String bookId = downloadInfo.getDownloadId();
		// Matches downloadId together with the info's userId against the ticket column, the
		// pairing used when the row was saved.
		deleteData("t_user_download", "downloadId=? and ticket=? ",
				new String[]{bookId, downloadInfo.getUserId()});

	}

	public void saveUserDownLoadData(DownloadInfo mDownloadInfo) {
		Cursor cursor = null;
		try {
			StringBuffer mWhereStringBuffer = new StringBuffer();
			mWhereStringBuffer.append("downloadId")
					.append("=?");
			// Looks up by downloadId alone, so the same id saved under two different userIds
			// shares one row. A null cursor falls through to the update branch.
			cursor = db.query("t_user_download", null,
					mWhereStringBuffer.toString(),
					new String[] { String.valueOf(mDownloadInfo.getDownloadId()) },
					null, null, null);
			if (cursor != null && cursor.getCount() == 0) {
				ContentValues Values = new ContentValues();

				Values.put("downloadId",
						mDownloadInfo.getDownloadId());
				Values.put("downloadState",
						mDownloadInfo.getState());
				Values.put("fileDownloadState",
						mDownloadInfo.getFileDownloadState());
				Values.put("downloadUrl",
						mDownloadInfo.getUrl());
				Values.put("fileSavePath",
						mDownloadInfo.getFileSavePath());
				Values.put("ticket",
						mDownloadInfo.getUserId());

				insertData("t_user_download", Values);

			} else {
				updateUserDownloadData(mDownloadInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void updateUserDownloadData(DownloadInfo mDownloadInfo) {
		try {
			ContentValues Values = new ContentValues();

			Values.put("downloadId",
					mDownloadInfo.getDownloadId());
			Values.put("downloadState",
					mDownloadInfo.getState());
			Values.put("fileDownloadState",
					mDownloadInfo.getFileDownloadState());
			Values.put("downloadUrl", mDownloadInfo.getUrl());
			Values.put("fileSavePath",
					mDownloadInfo.getFileSavePath());
			Values.put("ticket",
					mDownloadInfo.getUserId());

			// Rewrites every stored field, ticket included, on rows with this downloadId; a
			// missing row is not created here.
			updateData("t_user_download", Values, "downloadId=? ",
					new String[] { mDownloadInfo.getDownloadId()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 查询解压中书籍
	 * 
	 * @return
	 */
	public ArrayList<BookBean> getUnzipBookBeansData() {
		ArrayList<BookBean> aList = new ArrayList<BookBean>();
		Cursor cursor = null;
		try {
			if (BaseApplication.getInstance().getLoginUserData() != null
					&& !TextUtils.isEmpty(BaseApplication.getInstance().getLoginUserData().ticket)) {
				String ticket = BaseApplication.getInstance().getLoginUserData().ticket;
				StringBuffer mWhereStringBuffer = new StringBuffer();
				mWhereStringBuffer
						.append("ticket")
						.append("=?");
				// Selects only status 6 rows for the current ticket; the value is appended as
				// quoted text, giving status='6'.
				mWhereStringBuffer
						.append(" AND ")
						.append("status")
						.append("='")
						.append(6)
						.append("'");

				cursor = db.query("t_down_book", null,
						mWhereStringBuffer.toString(), new String[] { ticket },
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int count = cursor.getCount();
					for (int i = 0; i < count; i++) {
						BookBean mBookBean = new BookBean();
						mBookBean.author = cursor.getString(cursor
								.getColumnIndex("author"));
						mBookBean.bookId = cursor.getString(cursor
								.getColumnIndex("bookId"));
						mBookBean.bookName = cursor.getString(cursor
								.getColumnIndex("bookName"));
						mBookBean.bookSize = cursor.getString(cursor
								.getColumnIndex("bookSize"));
						mBookBean.Type = cursor.getString(cursor
								.getColumnIndex("Type"));
						mBookBean.cover = cursor.getString(cursor
								.getColumnIndex("cover"));
						mBookBean.Description = cursor.getString(cursor
								.getColumnIndex("Description"));
						mBookBean.ticket = cursor.getString(cursor
								.getColumnIndex("ticket"));
						mBookBean.totalSize = cursor.getLong(cursor
								.getColumnIndex("totalsize"));
						mBookBean.completeSize = cursor.getLong(cursor
								.getColumnIndex("compelete_size"));
						mBookBean.eisbn = AESCrypt.getInstance(DeviceUtil.getDeviceId(mContext)).decrypt(
								cursor.getString(cursor
										.getColumnIndex("eisbn")),
								true);
						mBookBean.downstatus = cursor.getInt(cursor
								.getColumnIndex("status"));
						mBookBean.readHistory = cursor.getInt(cursor
								.getColumnIndex("readHistory"));
						mBookBean.fileType = cursor.getInt(cursor
								.getColumnIndex("fileType"));
						aList.add(mBookBean);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return aList;
	}

}
