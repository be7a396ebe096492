package com.elnelio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.AppTest;
import com.elnelio.BaseApplication;
import com.elnelio.BookBean;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.UnzipFileThread;
import com.elnelio.shucheng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.StandInServer;

/** The reader: chapters, catalogue, bookmarks, notes, shared notes, search, font and night mode. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
	private Intent intent;
	private ActivityController<ReaderActivity> controller;
	private ReaderActivity reader;
	private WebView web;

	/**
	 * Downloads a book of the user's shelf as the shelf does (the book saved, the server's zip
	 * unpacked by the app's UnzipFileThread) and opens it in the reader with the shelf's extras.
	 */
	private void open(String user, String bookId, String eisbn, int fileType) throws Exception {
		StandInServer.start();
		AppTest.login(user, "lisi".equals(user) ? "10002" : "10001");
		BaseApplication app = BaseApplication.getInstance();
		BookBean book = new BookBean();
		book.bookId = bookId;
		book.eisbn = eisbn;
		book.fileType = fileType;
		DBAdapter.getInstance(app).saveBookBeanData(book);
		File zip = new File(book.getDownloadInfo().getFileSavePath());
		zip.getParentFile().mkdirs();
		try (InputStream in = new URL(book.getDownloadInfo().getUrl()).openStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		new UnzipFileThread(bookId, app).run();
		intent = new Intent(app, ReaderActivity.class).putExtra("bookId", bookId).putExtra("eisbn", eisbn)
				.putExtra("fileType", fileType);
		start();
	}

	private void start() {
		controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		reader = controller.get();
		web = (WebView) reader.findViewById(R.id.webView);
		AppTest.runUntil(() -> !page().isEmpty());
	}

	private String page() {
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** The WebView's end of a page load, which saves the reading position. */
	private void pageFinished() {
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		AppTest.runFor(50);
	}

	private void click(int id) {
		reader.findViewById(id).performClick();
	}

	private void waitForChapter(String title) {
		AppTest.runUntil(() -> page().contains(title));
	}

	@Test
	public void chaptersTurnAndTheLastReadOneReopens() throws Exception {
		open("lisi", "1002", "9787117100028", 0);
		assertTrue(page().contains("第一章 问诊"));
		click(R.id.im_pre);
		assertEquals(reader.getString(R.string.first_page_already), ShadowToast.getTextOfLatestToast());
		click(R.id.im_next);
		waitForChapter("第二章 体格检查");
		click(R.id.im_next);
		waitForChapter("第三章 实验室检查");
		click(R.id.im_next);
		assertEquals(reader.getString(R.string.last_page_already), ShadowToast.getTextOfLatestToast());
		click(R.id.im_pre);
		waitForChapter("第二章 体格检查");
		pageFinished();

		controller.pause().stop().destroy();
		start();
		assertTrue(page().contains("第二章 体格检查"));
	}

	@Test
	public void tryReadBookEndsAtThePreview() throws Exception {
		open("zhangsan", "1005", "9787117100059", 1);
		assertTrue(page().contains("第一章 运动系统"));
		click(R.id.im_next);
		assertEquals(reader.getString(R.string.preview_end), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharedNotesOfAnotherUserOpenFromTheChaptersThatHaveThem() throws Exception {
		open("zhangsan", "1001", "9787117100011", 0);
		// lisi shares his notes on chapters 1 and 2
		AppTest.runUntil(() -> reader.findViewById(R.id.tv_share).getVisibility() == View.VISIBLE);
		click(R.id.tv_share);
		ListView users = (ListView) reader.findViewById(R.id.lv_share);
		AppTest.runUntil(() -> users.getAdapter().getCount() == 1);
		TextView name = (TextView) users.getAdapter().getView(0, null, users).findViewById(R.id.tv_name);
		assertEquals("李四", name.getText().toString());
		users.performItemClick(null, 0, 0);
		TextView toast = (TextView) reader.findViewById(R.id.tv_share_toast);
		AppTest.runUntil(() -> toast.getVisibility() == View.VISIBLE);
		assertEquals("正在查看lisi的笔记", toast.getText().toString());
		String uuid = "6f1c2a10-0001-4c1e-9a00-000000000001";
		assertEquals("javascript:scrollToHighlightByUUID(\"" + uuid + "\")", shadowOf(web).getLastLoadedUrl());
		// a tap on his note in the page
		((WebViewWrapper) shadowOf(web).getJavascriptInterface("JieYueAndroid")).showNoteToUpdate(uuid);
		AppTest.runFor(300);
		assertEquals("重点：肺功能检查是诊断金标准。", ((TextView) reader.findViewById(R.id.tv_pop_text)).getText().toString());

		// chapter 2-1 holds no shared note
		click(R.id.im_next);
		waitForChapter("第二章 循环系统疾病");
		assertEquals(View.VISIBLE, reader.findViewById(R.id.tv_share).getVisibility());
		click(R.id.im_next);
		waitForChapter("第一节 原发性高血压");
		assertEquals(View.GONE, reader.findViewById(R.id.tv_share).getVisibility());
	}
}
