package com.elnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.download.DownloadState;
import com.elnelio.download.UnzipFileThread;
import com.elnelio.reader.ReaderActivity;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;
import com.taldabex.request.BookDetailRequest;
import com.taltevel.common.http.TaskEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {

	@After
	public void releaseDownloads() {
		// startAndPause clears the hold itself. This clears it as well when a test fails before
		// that point.
		System.clearProperty("standin.hold");
	}

	@Test
	public void cloudBookIsDownloadedOnWifiAndOpensInTheReader() {
		// the user's books on the server: 内科学 (1001) and a preview of 1005
		BookShelfActivity shelf = openShelf("zhangsan", "10001", ConnectivityManager.TYPE_WIFI);
		RecyclerView books = (RecyclerView) shelf.findViewById(R.id.iRecyclerView);
		android.view.View row = row(books, "内科学");
		row.findViewById(R.id.rl_cloud).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.runUntil(() -> {
			BookBean saved = DBAdapter.getInstance(shelf).getBookBeanData("1001");
			return saved != null && saved.downstatus == 7;
		});
		// After the record reaches status 7, runs the looper 300 ms more before the row is used
		// again.
		AppTest.runFor(300);

		row(books, "内科学").findViewById(R.id.book_img1).performClick();
		Intent open = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1001", open.getStringExtra("bookId"));
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, open).setup().get();
		List<WebView> pages = new ArrayList<WebView>();
		// The reader fills its WebViews later, so the pages are collected anew on each check until
		// one holds text of the book.
		AppTest.runUntil(() -> {
			pages.clear();
			collect(reader.getWindow().getDecorView(), pages);
			for (WebView page : pages) {
				String html = shadowOf(page).getLastLoadDataWithBaseURL() == null ? null
						: shadowOf(page).getLastLoadDataWithBaseURL().data;
				if (html != null && html.contains("呼吸系统疾病")) {
					return true;
				}
			}
			return false;
		});
		assertTrue(pages.size() > 0);
	}

	@Test
	public void shelfIsSearchedRefreshedByPullingDownAndShownAsAList() {
		// lisi's books: 内科学, 生理学, 诊断学
		BookShelfActivity shelf = openShelf("lisi", "10002", ConnectivityManager.TYPE_WIFI);
		RecyclerView books = (RecyclerView) shelf.findViewById(R.id.iRecyclerView);
		search(shelf, "内科");
		// Counts are of rows laid out in the RecyclerView, so each search result shows up as that
		// many child views.
		AppTest.runUntil(() -> books.getChildCount() == 1);
		row(books, "内科学");
		search(shelf, "药理");
		AppTest.runUntil(() -> books.getChildCount() == 0);
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.tv_empty).getVisibility());
		shelf.findViewById(R.id.im_clear).performClick();
		AppTest.runUntil(() -> books.getChildCount() == 3);

		// meanwhile the book's detail screen adds a try-read of 外科学 to the user's books
		boolean[] added = new boolean[1];
		// This changes the server's data only. The shelf shows the book after the pull-down below.
		BookDetailRequest.sendRequest("9787117100035", "10002", "1003", "1003", "lisi", 10, new TaskEntity.OnResultListener() {
			public void onResult(Object task) {
				added[0] = true;
			}

			public void onError(Object task) {
			}
		});
		AppTest.runUntil(() -> added[0]);
		// Dragging from the top by 800 px pulls the list down, which refreshes it from the server.
		AppTest.drag(shelf.findViewById(R.id.refreshView), 0f, 800);
		AppTest.runUntil(() -> books.getChildCount() == 4);
		row(books, "外科学");

		shelf.findViewById(R.id.im_list).performClick();
		AppTest.runUntil(() -> books.getChildCount() > 0 && books.getChildAt(0).findViewById(R.id.tv_title) != null);
		assertEquals("外科学", ((TextView) books.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void downloadRefusedOnMobilePausedResumedFromItsPartialFileAndDeleted() {
		BookShelfActivity shelf = openShelf("zhangsan", "10001", ConnectivityManager.TYPE_MOBILE);
		RecyclerView books = (RecyclerView) shelf.findViewById(R.id.iRecyclerView);
		DBAdapter db = DBAdapter.getInstance(shelf);
		row(books, "内科学").findViewById(R.id.rl_cloud).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With mobile data, the confirm only leads to a toast, and no record is saved for 1001.
		AppTest.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已设置仅在Wi-Fi下下载，当前不是Wi-Fi网络", ShadowToast.getTextOfLatestToast());
		assertNull(db.getBookBeanData("1001"));

		network(ConnectivityManager.TYPE_WIFI);
		startAndPause(books, db);
		// The pause leaves the partial archive as 1001.zip.tmp in rootPath, and the resume
		// continues from it.
		assertTrue(new File(ReaderUtil.rootPath, "1001.zip.tmp").length() > 0);
		row(books, "内科学").findViewById(R.id.swich_bt1).performClick();
		AppTest.runUntil(() -> db.getBookBeanData("1001").downstatus == 7);
		// The server keeps the last Range header in standin.range. A start of 1 or more shows the
		// resume asked only for the rest.
		assertTrue(System.getProperty("standin.range").matches("bytes=[1-9][0-9]*-"));

		delete(shelf, books);
		assertNull(db.getBookBeanData("1001"));
		// Deleting removes both the book's record and its unzipped folder.
		assertFalse(new File(ReaderUtil.rootPath, "1001").exists());
	}

	@Test
	public void bookWhoseArchiveFailsToUnzipIsStoppedAndDownloadsAgain() throws Exception {
		BookShelfActivity shelf = openShelf("zhangsan", "10001", ConnectivityManager.TYPE_WIFI);
		RecyclerView books = (RecyclerView) shelf.findViewById(R.id.iRecyclerView);
		DBAdapter db = DBAdapter.getInstance(shelf);
		startAndPause(books, db);

		// the part saved so far gets broken (its first bytes are lost), so the archive the resumed
		// download completes cannot be unzipped; the resume compares only the part's last 512 bytes
		File part = new File(ReaderUtil.rootPath, "1001.zip.tmp");
		// Over 516 bytes, so zeroing the first 4 leaves the last 512 as they were. For example, a
		// 1024-byte part still matches on bytes 512 to 1023.
		assertTrue(part.length() > 516);
		try (RandomAccessFile f = new RandomAccessFile(part, "rw")) {
			f.write(new byte[4]);
		}
		row(books, "内科学").findViewById(R.id.swich_bt1).performClick();
		AppTest.runUntil(() -> row(books, "内科学").findViewById(R.id.unzip_layout1).isShown());
		// Waits until the unzip thread has ended or has been taken out of zipMap.
		AppTest.runUntil(() -> {
			UnzipFileThread unzip = DownloadManager.getInstance().zipMap.get("1001");
			return unzip == null || !unzip.isAlive();
		});
		assertEquals(DownloadState.STOPPED, db.getBookBeanData("1001").downstatus);
		assertFalse(DownloadManager.getInstance().zipMap.containsKey("1001"));

		// pulled down, the shelf offers to download it again, and this time it unzips
		AppTest.drag(shelf.findViewById(R.id.refreshView), 0f, 800);
		// Checks both label and visibility, because the refresh rebuilds the row.
		AppTest.runUntil(() -> "开始".contentEquals(((TextView) row(books, "内科学").findViewById(R.id.swich_bt1)).getText())
				&& row(books, "内科学").findViewById(R.id.swich_bt1).isShown());
		row(books, "内科学").findViewById(R.id.swich_bt1).performClick();
		AppTest.runUntil(() -> db.getBookBeanData("1001").downstatus == DownloadState.FINISHED);
		assertTrue(new File(ReaderUtil.rootPath, "1001/book_catalog.xml").isFile());

		// the book is deleted again, so the shelf is as the other cases expect it
		delete(shelf, books);
	}

	/**
	 * Starts downloading 内科学 and pauses it once the server has sent its first KB (the rest once
	 * the hold is cleared).
	 */
	private static void startAndPause(RecyclerView books, DBAdapter db) {
		// The hold is set before the tap, so the first response is already held back.
		System.setProperty("standin.hold", "1024");
		row(books, "内科学").findViewById(R.id.rl_cloud).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A totalSize above 0 means the download has begun and its size is known, so pausing now
		// leaves a partial file.
		AppTest.runUntil(() -> db.getBookBeanData("1001") != null && db.getBookBeanData("1001").totalSize > 0);
		row(books, "内科学").findViewById(R.id.swich_bt1).performClick();
		// Cleared only after the pause, so the resumed request is served in full.
		System.clearProperty("standin.hold");
		// The label returning to 开始 marks the paused state.
		AppTest.runUntil(() -> "开始".contentEquals(((TextView) row(books, "内科学").findViewById(R.id.swich_bt1)).getText()));
	}

	/** Deletes 内科学 in edit mode, so that the shelf offers it from the cloud again. */
	private static void delete(BookShelfActivity shelf, RecyclerView books) {
		shelf.findViewById(R.id.bianji_id).performClick();
		AppTest.runUntil(() -> row(books, "内科学").findViewById(R.id.delete_img1).isShown());
		row(books, "内科学").findViewById(R.id.delete_img1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.runUntil(() -> row(books, "内科学").findViewById(R.id.rl_cloud).isShown());
	}

	private static BookShelfActivity openShelf(String user, String id, int network) {
		StandInServer.start();
		AppTest.login(user, id);
		network(network);
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		// Waits for the first rows, which come from the server's list of the user's books.
		AppTest.runUntil(() -> ((RecyclerView) shelf.findViewById(R.id.iRecyclerView)).getChildCount() > 0);
		return shelf;
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void search(BookShelfActivity shelf, String word) {
		AutoCompleteTextView input = (AutoCompleteTextView) shelf.findViewById(R.id.vedio_search_input);
		input.setText(word);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static android.view.View row(RecyclerView books, String name) {
		for (int i = 0; i < books.getChildCount(); i++) {
			android.view.View row = books.getChildAt(i);
			// Matches the exact title among the rows laid out. A book not among them fails with
			// AssertionError.
			if (name.contentEquals(((android.widget.TextView) row.findViewById(R.id.tv_book_name)).getText())) {
				return row;
			}
		}
		throw new AssertionError(name + " is not on the shelf");
	}

	/**
	 * Walks the whole view tree depth-first, adding every WebView it finds.
	 */
	private static void collect(android.view.View view, List<WebView> out) {
		if (view instanceof WebView) {
			out.add((WebView) view);
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
