/*
 * Exercises ReaderActivity on books that open fetches from StandInServer and unpacks the way the
 * shelf does, then checks what the reader puts into its WebView. open logs in, saves the book,
 * downloads and unzips its archive and calls start. start builds the activity from the stored
 * intent and waits until page returns loaded HTML, so calling start again reopens the same book.
 * Tests drive the reader by clicking views and by calling the JavaScript interfaces the page would
 * call. They read results from the WebView shadow's last loaded data or URL and from DBAdapter's
 * notes.
 */
package com.elnelio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.AppTest;
import com.elnelio.BaseApplication;
import com.elnelio.BookBean;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.UnzipFileThread;
import com.elnelio.shucheng.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.StandInServer;

/** The reader: chapters, catalogue, bookmarks, notes, shared notes, search, font and night mode. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
	/**
	 * Kept so start can rebuild the reader with the same extras after the first instance is
	 * destroyed.
	 */
	private Intent intent;
	/**
	 * Held so a test can pause, stop and destroy the activity before reopening it.
	 */
	private ActivityController<ReaderActivity> controller;
	private ReaderActivity reader;
	/**
	 * Looked up again on every start; all page checks read its shadow.
	 */
	private WebView web;

	/**
	 * Downloads a book of the user's shelf as the shelf does (the book saved, the server's zip
	 * unpacked by the app's UnzipFileThread) and opens it in the reader with the shelf's extras.
	 */
	private void open(String user, String bookId, String eisbn, int fileType) throws Exception {
		// The server has to be up before the login and before the archive's URL is opened.
		StandInServer.start();
		// Picks the second login value by user name: 10002 for lisi, 10001 for anyone else.
		AppTest.login(user, "lisi".equals(user) ? "10002" : "10001");
		BaseApplication app = BaseApplication.getInstance();
		BookBean book = new BookBean();
		book.bookId = bookId;
		book.eisbn = eisbn;
		book.fileType = fileType;
		// The book row is stored the way the shelf stores it before its archive is fetched.
		DBAdapter.getInstance(app).saveBookBeanData(book);
		File zip = new File(book.getDownloadInfo().getFileSavePath());
		// Files.copy does not create missing parent directories, so the download folder is made
		// first.
		zip.getParentFile().mkdirs();
		try (InputStream in = new URL(book.getDownloadInfo().getUrl()).openStream()) {
			// REPLACE_EXISTING lets a book be fetched again in the same run without a
			// FileAlreadyExistsException.
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// run is called directly instead of start, so unpacking completes on the test thread
		// before the reader opens.
		new UnzipFileThread(bookId, app).run();
		intent = new Intent(app, ReaderActivity.class).putExtra("bookId", bookId).putExtra("eisbn", eisbn)
				.putExtra("fileType", fileType);
		start();
	}

	private void start() {
		controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		reader = controller.get();
		web = (WebView) reader.findViewById(R.id.webView);
		// start returns only once the WebView has received some HTML.
		AppTest.runUntil(() -> !page().isEmpty());
	}

	private String page() {
		// Returns the HTML of the latest loadDataWithBaseURL call, or an empty string before any
		// load, so contains can be called on it at any time.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** The WebView's end of a page load, which saves the reading position. */
	private void pageFinished() {
		// Robolectric's WebView does not finish loads by itself, so the client's onPageFinished is
		// called by hand and the looper then runs for 50 ms.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		AppTest.runFor(50);
	}

	private void click(int id) {
		reader.findViewById(id).performClick();
	}

	private void waitForChapter(String title) {
		// Waits on the page content, because a chapter change shows only as a new load.
		AppTest.runUntil(() -> page().contains(title));
	}

	@Test
	public void chaptersTurnAndTheLastReadOneReopens() throws Exception {
		// The first chapter is shown on open, so pressing previous gives the first-page toast
		// straight away.
		open("lisi", "1002", "9787117100028", 0);
		assertTrue(page().contains("第一章 问诊"));
		click(R.id.im_pre);
		assertEquals(reader.getString(R.string.first_page_already), ShadowToast.getTextOfLatestToast());
		click(R.id.im_next);
		waitForChapter("第二章 体格检查");
		click(R.id.im_next);
		waitForChapter("第三章 实验室检查");
		click(R.id.im_next);
		// The book's third chapter is its last, so next gives the last-page toast.
		assertEquals(reader.getString(R.string.last_page_already), ShadowToast.getTextOfLatestToast());
		click(R.id.im_pre);
		waitForChapter("第二章 体格检查");
		// Finishing the page on chapter two stores it as the reading position that the restart
		// below must reopen.
		pageFinished();

		// The activity is fully destroyed before start builds a new one from the same intent.
		controller.pause().stop().destroy();
		start();
		assertTrue(page().contains("第二章 体格检查"));
	}

	@Test
	public void tryReadBookEndsAtThePreview() throws Exception {
		open("zhangsan", "1005", "9787117100059", 1);
		assertTrue(page().contains("第一章 运动系统"));
		click(R.id.im_next);
		// The first next click already ends the preview.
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
		// The row is built through the adapter's getView so its name field can be read.
		TextView name = (TextView) users.getAdapter().getView(0, null, users).findViewById(R.id.tv_name);
		assertEquals("李四", name.getText().toString());
		// Choosing the user switches the page to that user's notes and shows the banner checked
		// below.
		users.performItemClick(null, 0, 0);
		TextView toast = (TextView) reader.findViewById(R.id.tv_share_toast);
		AppTest.runUntil(() -> toast.getVisibility() == View.VISIBLE);
		assertEquals("正在查看lisi的笔记", toast.getText().toString());
		// a tap on his note in the page
		((WebViewWrapper) shadowOf(web).getJavascriptInterface("JieYueAndroid")).showNoteToUpdate("6f1c2a10-0001-4c1e-9a00-000000000001");
		// Runs the looper so the note's popup can fill in before its text is read.
		AppTest.runFor(300);
		assertEquals("重点：肺功能检查是诊断金标准。", ((TextView) reader.findViewById(R.id.tv_pop_text)).getText().toString());

		// chapter 2-1 holds no shared note
		click(R.id.im_next);
		waitForChapter("第二章 循环系统疾病");
		// Chapter two's opening page still has shared notes, so the button stays; its first
		// section has none, and the button is hidden there.
		assertEquals(View.VISIBLE, reader.findViewById(R.id.tv_share).getVisibility());
		click(R.id.im_next);
		waitForChapter("第一节 原发性高血压");
		assertEquals(View.GONE, reader.findViewById(R.id.tv_share).getVisibility());
	}

	@Test
	public void catalogueJumpsAndBookmarksAreAddedJumpedToAndRemoved() throws Exception {
		open("lisi", "1007", "9787117100073", 0);
		// The catalogue is the fragment held in menu_frame; its view holds both the chapter rows
		// and the bookmark list.
		View catalogue = reader.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
		catalogueRow(catalogue, "第三章 血液循环").performClick();
		waitForChapter("第三章 血液循环");
		// The bookmark button toggles. Here it adds a mark to an unmarked chapter; pressed again
		// later on the same chapter, it removes the mark, as the counts 1 and then 0 show.
		click(R.id.im_book_mark);
		ListView marks = (ListView) catalogue.findViewById(R.id.lv_bookmark);
		assertEquals(1, marks.getAdapter().getCount());
		assertEquals("第三章 血液循环", ((TextView) marks.getAdapter().getView(0, null, marks).findViewById(R.id.tv_name)).getText().toString());

		catalogueRow(catalogue, "第一章 细胞的基本功能").performClick();
		waitForChapter("第一章 细胞的基本功能");
		// A click on the bookmark row jumps back to the marked chapter.
		marks.performItemClick(null, 0, 0);
		waitForChapter("第三章 血液循环");
		click(R.id.im_book_mark);
		assertEquals(0, marks.getAdapter().getCount());
	}

	/**
	 * Searches the view tree depth-first for the first TextView whose text equals title. It
	 * returns that view's grandparent, or null when no TextView matches.
	 */
	private static View catalogueRow(View view, String title) {
		if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
			// The title sits two levels below the row that takes the click.
			return (View) view.getParent().getParent();
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View row = catalogueRow(((android.view.ViewGroup) view).getChildAt(i), title);
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}

	@Test
	public void highlightsAndNotesAreSavedRecolouredDeletedAndSynced() throws Exception {
		open("zhangsan", "1001", "9787117100011", 0);
		DBAdapter db = DBAdapter.getInstance(BaseApplication.getInstance());
		// the page hands the selection of the menu's highlight item to the app
		MainReaderFragment page = (MainReaderFragment) shadowOf(web).getJavascriptInterface("getSelectAndroid");
		// The first argument names the menu action the page chose; the app stores the selection as
		// a note.
		page.getSelectText("event_hight_light", "慢性阻塞性肺疾病", "0:0:8");
		AppTest.runFor(100);
		// With one note so far, index 0 is the new highlight.
		NoteBean highlight = db.getNoteList("10001", "1001").get(0);
		assertEquals("慢性阻塞性肺疾病", highlight.selectedText);
		// The app answers by calling the page's highlightAfterM with the new note's uuid, which
		// shows as the WebView's last loaded URL.
		assertEquals("javascript:highlightAfterM(\"" + highlight.uuid + "\",\"highlight\")", shadowOf(web).getLastLoadedUrl());
		// Opens the colour choices in the popup before picking blue; the new colour is both stored
		// and sent to the page.
		popup().findViewById(R.id.ll_color_edit).performClick();
		popup().findViewById(R.id.ll_color_blue).performClick();
		assertEquals("blue", db.getNoteByUUID(highlight.uuid).color);
		assertEquals("javascript:updateCurrentHighlight(\"" + highlight.uuid + "\",\"highlight\",\"blue\")", shadowOf(web).getLastLoadedUrl());

		// The note action opens the note editor; the text typed there is saved as a second note by
		// tv_certain.
		page.getSelectText("event_note", "支气管哮喘", "1:0:5");
		AppTest.runFor(100);
		((TextView) reader.findViewById(R.id.ed_note)).setText("夜间发作");
		click(R.id.tv_certain);
		assertEquals(2, db.getNoteList("10001", "1001").size());

		// a tap on the highlight in the page opens its menu; clear deletes it
		((WebViewWrapper) shadowOf(web).getJavascriptInterface("JieYueAndroid")).showEditHighlightMenu(highlight.uuid, "10", "10");
		// Runs the looper so the highlight's menu popup is showing before it is used.
		AppTest.runFor(100);
		// Clear removes the highlight from the page and its row from the store.
		popup().findViewById(R.id.ll_clear).performClick();
		assertEquals("javascript:removeCurrentSelectedHighlight()", shadowOf(web).getLastLoadedUrl());
		assertNull(db.getNoteByUUID(highlight.uuid));

		View catalogue = reader.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
		catalogue.findViewById(R.id.sync_note).performClick();
		// the upload's reply empties the device's notes, the download's fills them with the server's
		AppTest.runUntil(() -> db.getNoteList("10001", "1001").stream().anyMatch(n -> !"-1".equals(n.noteId)));
		// The wait above ends at the first note whose noteId is not "-1"; after the sync only the
		// typed note remains, since the highlight was deleted beforehand.
		NoteBean note = db.getNoteList("10001", "1001").get(0);
		assertEquals(1, db.getNoteList("10001", "1001").size());
		assertEquals("夜间发作", note.noteContent);
		// Queries the server directly to check that its copy matches the device's uuid, id and
		// content.
		JSONArray server = new JSONArray(new JSONObject(get("command=downloadNotes&json="
				+ URLEncoder.encode("{\"UserName\":\"zhangsan\"}", "UTF-8"))).getString("json"));
		assertEquals(1, server.length());
		assertEquals(note.uuid, server.getJSONObject(0).getString("uuid"));
		assertEquals(note.noteId, server.getJSONObject(0).getString("server_note_id"));
		assertEquals("夜间发作", server.getJSONObject(0).getString("note_content"));
	}

	@Test
	public void aPictureTheAlbumCannotGiveIsLeftOutAndTheNoteIsStillSaved() throws Exception {
		// This user already has notes on the server for the book, so the saved note is found by
		// its selected text rather than by index.
		open("lisi", "1001", "9787117100011", 0);
		MainReaderFragment page = (MainReaderFragment) shadowOf(web).getJavascriptInterface("getSelectAndroid");
		page.getSelectText("event_note", "支气管哮喘", "1:0:5");
		AppTest.runFor(100);
		((TextView) reader.findViewById(R.id.ed_note)).setText("夜间发作");
		// 相册: the album answers with a picture that the media store has no row for
		click(R.id.ll_note_camera);
		// Picks the first item of the dialog, then returns the pick result through the shadow
		// activity, the way the system would after a picture is chosen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(reader).getNextStartedActivityForResult();
		shadowOf(reader).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/17")));
		// The picture button is still shown after the failed pick, and the note can still be
		// saved.
		assertEquals(View.VISIBLE, reader.findViewById(R.id.ll_note_camera).getVisibility());
		click(R.id.tv_certain);
		// lisi's notes from the server are there too
		NoteBean note = DBAdapter.getInstance(BaseApplication.getInstance()).getNoteList("10002", "1001").stream()
				.filter(n -> "支气管哮喘".equals(n.selectedText)).findFirst().get();
		assertEquals("夜间发作", note.noteContent);
		// No image file is written under the book's note_image folder for this note.
		assertEquals(false, new File(ReaderUtil.rootPath, "1001/note_image/" + note.uuid + ".jpg").exists());
	}

	private static View popup() {
		// Reads the content of the latest popup window the application showed; each call looks
		// again, so it follows one popup replacing another.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String get(String query) throws Exception {
		// Sends the query straight to the portal address that StandInServer answers, bypassing the
		// app, and returns the reply body decoded as UTF-8.
		try (InputStream in = new URL("http://portal.example/books/ebooks_mobile.zaction?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void searchInTheBookFontSizeAndNightMode() throws Exception {
		open("zhangsan", "1001", "9787117100011", 0);
		click(R.id.vedio_search_input);
		ListView hits = (ListView) reader.findViewById(R.id.lv_search);
		((TextView) reader.findViewById(R.id.et_search)).setText("量子力学");
		click(R.id.tv_search);
		// A word that is not in the book gives no hits and shows the empty message.
		assertEquals(0, hits.getAdapter().getCount());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.tv_search_empty).getVisibility());
		((TextView) reader.findViewById(R.id.et_search)).setText("幽门螺杆菌");
		click(R.id.tv_search);
		assertEquals(1, hits.getAdapter().getCount());
		// Choosing the hit jumps to its chapter and closes the search panel.
		hits.performItemClick(null, 0, 0);
		waitForChapter("第三章 消化系统疾病");
		assertEquals(View.GONE, reader.findViewById(R.id.view_search).getVisibility());

		// Opens the popup that holds the text size and night mode controls.
		click(R.id.login_bt);
		popup().findViewById(R.id.im_text_bigger).performClick();
		// One step bigger takes the WebView's text size to LARGER.
		assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
		popup().findViewById(R.id.rl_night_mode).performClick();
		assertEquals(reader.getString(R.string.close_night_mode), ((TextView) popup().findViewById(R.id.tv_mode)).getText().toString());
		assertEquals("javascript:changeToProtectEyeMode(\"1\")", shadowOf(web).getLastLoadedUrl());
		// A chapter loaded while night mode is on must carry the eye.css stylesheet in its HTML.
		click(R.id.im_pre);
		waitForChapter("第一节 原发性高血压");
		assertTrue(page().contains("file:///android_asset/eye.css"));
	}
}
