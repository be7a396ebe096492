/*
 * Opens books through the cloud shelf against StandInServer and drives the reader's page as its
 * script would. clicks() parses each onClick of the loaded HTML into a bridge call, call() invokes
 * the matching JieYueAndroid method, and opened() builds the screen the resulting intent names and
 * reduces it to one line of visible text, file names and file heads. Further tests cover homework
 * and exam answers, video download and deletion, and reading logs that are sent, kept on failure
 * and resent. Tests that add users or shelf entries to the server's held data through AppTest.held
 * remove them in finally.
 */
package com.elnelio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnelio.AppTest;
import com.elnelio.BaseApplication;
import com.elnelio.BookBean;
import com.elnelio.BookShelfActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.downloadvideo.DownLoadVideoActivity;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.reader.pic.HotImageBean;
import com.elnelio.reader.pic.HotPicFullScreenActivity;
import com.elnelio.reader.question.ViewItem;
import com.elnelio.reader.video.VideoActivity;
import com.elnelio.shucheng.R;
import com.taldabex.activity.BookMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * What a book's pages hold and what reading leaves behind: the page's widgets (each clicked as its
 * onClick hands it to the app, template.htm), homework and exam, the book's videos, reading logs. The
 * app's database outlives a test of this JVM, so each test opens a book that no other test opens for
 * that user.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderWidgetsTest {

	@Test
	public void eachWidgetOfThePageOpensItsScreenWithItsContent() throws Exception {
		// The page's HTML is read from the last loadDataWithBaseURL of the reader's WebView; the
		// clicks are parsed from that text, not from a live DOM.
		ReaderActivity reader = openBook("lisi", "10002", "1007", "生理学");
		WebView page = (WebView) reader.findViewById(R.id.webView);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		List<String> opened = new ArrayList<String>();
		for (String[] call : clicks(html)) {
			// Each call idles the looper afterwards, so the next started intent, or null when the
			// widget only shows the reader's pop-over, is ready to be described.
			call(page, call);
			opened.add(opened(reader, shadowOf(reader).getNextStartedActivity()));
		}
		// One line per onClick in page order. On picture lines the last number is the width of the
		// bitmap shown, and PK, %PDF and RIFF are the first bytes of the files handed over.
		assertEquals(Arrays.asList(
				"PicFullScreenActivity [tb_1007_1.png] 图1-1 细胞膜结构 /1 64",
				"PicFullScreenActivity [sl_1007_1.png]  /1 64",
				"PicFullScreenActivity [sl_1007_2.png]  /1 64",
				"PicFullScreenSeekBarActivity [is_1007_1.png, is_1007_2.png] 去极化 /2 64",
				"PicFullScreenActivity [ga_1007_1.png, ga_1007_2.png] 红细胞 /2 64",
				"HotPicFullScreenActivity hot_1007.png 2 细胞核是遗传信息储存和复制的场所。",
				"ObjLoaderActivity 模型文件：cell.obj\n顶点：4\n面：4\n对象：1",
				"GroupActivity 物质转运 单纯扩散、易化扩散、原发性主动转运和继发性主动转运。",
				"GroupActivity 离子通道 电压门控钠通道在去极化时开放。",
				"PicFullScreenActivity [ppt_1007_1.png, ppt_1007_2.png] 细胞膜的组成 /2 64",
				"WebActivity potential.html 静息电位主要由钾离子外流形成，约为-70 mV。",
				"application/msword report.docx PK",
				"application/vnd.ms-excel blood.xlsx PK",
				"application/pdf lecture.pdf %PDF",
				"WebActivity http://books.publisher.example/medical/medbooks/resource/search.zhtml?querys=%E7%94%9F%E7%90%86",
				"audio/* beat.wav RIFF",
				"VideoActivity mitosis.avi RIFF",
				"popover 钠钾泵每分解一分子ATP，将3个Na+移出细胞、2个K+移入细胞。",
				"PicFullScreenActivity [rbc_1007.png] 红细胞 /1 64",
				"PicFullScreenActivity [ga_1007_1.png, ga_1007_2.png] 红细胞 /2 64",
				"PicFullScreenActivity [is_1007_1.png, is_1007_2.png] 去极化 /2 64",
				"GroupActivity 物质转运 单纯扩散、易化扩散、原发性主动转运和继发性主动转运。"), opened);
	}

	@Test
	public void hotspotPictureWhoseImageIsMissingSaysSoInsteadOfCrashing() throws Exception {
		// 生理学 on zhangsan's shelf too, so that it downloads afresh whichever test opened lisi's
		JSONObject shelved = new JSONObject();
		shelved.put("id", "1007");
		shelved.put("filetype", 0);
		shelved.put("time", "2023-03-06 08:00:00");
		JSONArray shelf = user("zhangsan").getJSONArray("books");
		// Adds the entry to zhangsan's live shelf in the server's data; the finally removes it so
		// his shelf is unchanged for other tests.
		shelf.add(shelved);
		try {
			ReaderActivity reader = openBook("zhangsan", "10001", "1007", "生理学");
			WebView page = (WebView) reader.findViewById(R.id.webView);
			for (String[] call : clicks(shadowOf(page).getLastLoadDataWithBaseURL().data)) {
				// Only the hotspot-picture widget is called, so the next started intent is its
				// screen.
				if (call[0].equals("showHotImage")) {
					call(page, call);
				}
			}
			Intent hot = shadowOf(reader).getNextStartedActivity();
			// The image file the intent names is deleted before the screen is built; the screen
			// must toast 文件格式错误 instead of throwing, and its back button must still finish it.
			new File(((HotImageBean) hot.getSerializableExtra("hotImageBean")).filePath).delete();
			Activity screen = Robolectric.buildActivity(HotPicFullScreenActivity.class, hot).setup().get();
			assertEquals("文件格式错误", ShadowToast.getTextOfLatestToast());
			screen.findViewById(R.id.rl_back).performClick();
			assertTrue(screen.isFinishing());
		} finally {
			shelf.remove(shelved);
		}
	}

	@Test
	public void groupLeftWhileItLoadsParsesNoPage() throws Exception {
		// a user of his own with 生理学, so that it downloads afresh whichever test ran first
		JSONObject zhaoliu = userWith("zhaoliu", "10004", "赵六", "1007");
		try {
			ReaderActivity reader = openBook("zhaoliu", "10004", "1007", "生理学");
			WebView page = (WebView) reader.findViewById(R.id.webView);
			for (String[] call : clicks(shadowOf(page).getLastLoadDataWithBaseURL().data)) {
				if (call[0].equals("showGroupWeight")) {
					call(page, call);
					break;
				}
			}
			// the group's content is read only once the back button has been pressed
			List<Runnable> loads = new ArrayList<Runnable>();
			// From here, AsyncTasks are queued in loads instead of being run, so the test decides
			// when the group's content load runs relative to the back press.
			ShadowPausedAsyncTask.overrideExecutor(loads::add);
			GroupActivity group = Robolectric.buildActivity(GroupActivity.class, shadowOf(reader).getNextStartedActivity())
					.setup().get();
			group.findViewById(R.id.rl_back).performClick();
			// The first queued load runs only after back has been pressed, so it completes for a
			// screen that is already finishing.
			loads.remove(0).run();
			// runFor lets work posted by that load reach the main looper before the checks.
			AppTest.runFor(300);
			assertTrue(group.isFinishing());
			// no page is parsed, with its loading dialog, for the screen that is gone
			assertTrue(loads.isEmpty());
		} finally {
			// Undoes userWith by removing zhaoliu from the server's live users list.
			AppTest.<JSONArray>held("users").remove(zhaoliu);
		}
	}

	@Test
	public void homeworkCommitSendsTheAnswerLogAndTheExamScoresTheChosenAnswers() throws Exception {
		ReaderActivity reader = openBook("zhangsan", "10001", "1001", "内科学");
		WebView page = (WebView) reader.findViewById(R.id.webView);
		// the homework of chapter 1: both questions answered and committed
		Activity homework = open(reader, page);
		click(homework, "B:肺功能检查");
		click(homework, "A:夜间");
		// Options are matched by their whole text, letter included; choosing A and C in the second
		// question produces the multiple answer that is logged as A,C.
		click(homework, "C:凌晨");
		homework.findViewById(R.id.rl_commit).performClick();
		// Confirming the dialog sends the answer log in the background; runUntil waits until it is
		// the single uploadAnswerInfo record.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.runUntil(() -> AppTest.logs("uploadAnswerInfo").size() == 1);
		List<String> logged = new ArrayList<String>();
		for (Object q : AppTest.logs("uploadAnswerInfo").get(0).getJSONArray("QuestionInfo")) {
			// Each logged question becomes its Answer followed by its IsRight flag, e.g. B true.
			logged.add(((JSONObject) q).getString("Answer") + " " + ((JSONObject) q).getString("IsRight"));
		}
		assertEquals(Arrays.asList("B true", "A,C true"), logged);

		// the exam of chapter 3: refused while a question is unanswered, then scored
		for (String title : new String[] { "第二章 循环系统疾病", "第一节 原发性高血压", "第三章 消化系统疾病" }) {
			reader.findViewById(R.id.im_next).performClick();
			// Each next-page click waits until the loaded HTML holds the expected title, so the
			// clicks never outrun page loads.
			AppTest.runUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains(title));
		}
		Activity exam = open(reader, page);
		click(exam, "B:幽门螺杆菌感染");
		exam.findViewById(R.id.tv_commit).performClick();
		// A commit with one question unanswered must raise this refusal instead of scoring.
		assertEquals("还有题目没有作答，请答完后再提交", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		exam.findViewById(R.id.tv_next).performClick();
		// The fill-in EditText appears only after moving to the next question, so the wait polls
		// the view tree for it.
		AppTest.runUntil(() -> find(exam.getWindow().getDecorView(), EditText.class, null) != null);
		((EditText) find(exam.getWindow().getDecorView(), EditText.class, null)).setText("胃");
		exam.findViewById(R.id.tv_commit).performClick();
		// Once 胃 is entered, the score dialog must report one right answer of two.
		assertEquals("您答对了1题，共2题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Downloads both videos of 内科学 from the reader menu's video tab, its rows listening to the
	 * downloads: all checked and downloaded.
	 */
	private static DBAdapter downloadBothVideos(ReaderActivity reader) {
		// Opens the menu and then its video tab; the rows fill once the server lists the book's
		// videos.
		reader.findViewById(R.id.open_catalog).performClick();
		reader.findViewById(R.id.ll_video).performClick();
		ViewGroup rows = (ViewGroup) reader.findViewById(R.id.lv_video);
		AppTest.runUntil(() -> rows.getChildCount() > 0);
		reader.findViewById(R.id.rl_all_check).performClick();
		reader.findViewById(R.id.downloadAll).performClick();
		DBAdapter db = DBAdapter.getInstance(reader);
		// The helper returns once the app's database holds two video records for book 1001.
		AppTest.runUntil(() -> db.getVideoBeanList("1001", false).size() == 2);
		return db;
	}

	@Test
	public void bothVideosOfTheBookDownloadListOpenAndDelete() throws Exception {
		ReaderActivity reader = openBook("lisi", "10002", "1001", "内科学");
		DBAdapter db = downloadBothVideos(reader);
		reader.findViewById(R.id.link_to_manage).performClick();
		DownLoadVideoActivity manager = AppTest.opened(reader);
		manager.findViewById(R.id.ll_downloaded).performClick();
		ViewGroup list = (ViewGroup) manager.findViewById(R.id.lv_downloaded);
		AppTest.runUntil(() -> list.getChildCount() == 3); // the book, its two videos
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if ((Integer) row.getTag(R.id.video_image) >= 0) { // a video, not its book's heading
				row.performClick();
				// A video row's click starts VideoActivity with the file path in video_url;
				// building it checks that the player sets up, and head() checks the downloaded
				// bytes.
				Intent play = shadowOf(manager).getNextStartedActivity();
				Robolectric.buildActivity(VideoActivity.class, play).setup();
				File video = new File(play.getStringExtra("video_url"));
				opened.add(texts(row, R.id.video_name) + " " + video.getName() + " " + head(video));
			}
		}
		assertEquals(Arrays.asList("血压测量 bp.avi RIFF", "脉搏触诊 pulse.avi RIFF"), opened);

		// Edit mode, select all, then delete; the list, the database records and both files under
		// the book's video folder must all be gone.
		manager.findViewById(R.id.second_video_edit).performClick();
		manager.findViewById(R.id.second_all_check).performClick();
		manager.findViewById(R.id.second_delete_button).performClick();
		AppTest.runUntil(() -> list.getChildCount() == 0);
		assertEquals(0, db.getVideoBeanList("1001", false).size());
		assertEquals(Arrays.asList(false, false), Arrays.asList(new File(ReaderUtil.rootPath, "1001/video/bp.avi").exists(),
				new File(ReaderUtil.rootPath, "1001/video/pulse.avi").exists()));
	}

	@Test
	@Config(qualifiers = "h900dp") // tall enough for the five rows
	public void videosOfTwoBooksCheckedOneByOneAreAllDeleted() throws Exception {
		// a user of his own with 内科学, so that its videos download afresh whichever test ran first
		JSONObject wangwu = userWith("wangwu", "10003", "王五", "1001");
		try {
			ReaderActivity reader = openBook("wangwu", "10003", "1001", "内科学");
			DBAdapter db = downloadBothVideos(reader);
			// a video of 诊断学 downloaded before
			VideoBean other = new VideoBean();
			other.serviceBookId = "1002";
			other.bookName = "诊断学";
			other.isbn = "9787117100028";
			other.name = "心脏听诊";
			other.path = "video/heart.avi";
			other.downLoadStatus = VideoBean.SUCCESS_STATUS;
			// Saved straight into the database, with no file created by the test, so the manager
			// lists a second book heading.
			db.saveVideoData(other);
			reader.findViewById(R.id.link_to_manage).performClick();
			DownLoadVideoActivity manager = AppTest.opened(reader);
			manager.findViewById(R.id.ll_downloaded).performClick();
			ViewGroup list = (ViewGroup) manager.findViewById(R.id.lv_downloaded);
			AppTest.runUntil(() -> list.getChildCount() == 5); // two books, three videos
			manager.findViewById(R.id.second_video_edit).performClick();
			for (int i = 0; i < list.getChildCount(); i++) {
				if ((Integer) list.getChildAt(i).getTag(R.id.video_image) >= 0) {
					// Each video row is checked through its own v_delete box instead of the
					// select-all used in the other test; heading rows, whose tag is below 0, are
					// skipped.
					list.getChildAt(i).findViewById(R.id.v_delete).performClick();
				}
			}
			manager.findViewById(R.id.second_delete_button).performClick();
			AppTest.runUntil(() -> list.getChildCount() == 0);
			// The videos of both books must be gone from the database.
			assertEquals(Arrays.asList(0, 0), Arrays.asList(db.getVideoBeanList("1001", false).size(),
					db.getVideoBeanList("1002", false).size()));
		} finally {
			AppTest.<JSONArray>held("users").remove(wangwu);
		}
	}

	@Test
	public void readingLogIsSentKeptWhileTheServerIsUnreachableAndResentAtTheNextStart() throws Exception {
		ReaderActivity reader = openBook("lisi", "10002", "1002", "诊断学");
		Intent open = reader.getIntent();
		DBAdapter db = DBAdapter.getInstance(reader);
		// A second reader built from the same intent is created and destroyed, which sends one
		// reading log with an EndTime; once the server has it, the database keeps no log for lisi.
		Robolectric.buildActivity(ReaderActivity.class, open).setup().destroy();
		AppTest.runUntil(() -> readingLogs() == 1);
		assertEquals(0, db.getLogList("lisi").size());

		// With requests failing, the next log stays in the database; the proxy port is put back
		// before the checks, and the server still holds only the first log.
		String port = AppTest.failNetwork();
		Robolectric.buildActivity(ReaderActivity.class, open).setup().destroy();
		AppTest.runUntil(() -> db.getLogList("lisi").size() == 1);
		System.setProperty("http.proxyPort", port);
		assertEquals(1, readingLogs());

		// Starting BookMainActivity with ACTION_MAIN resends the kept log, so the server then
		// holds two logs and the database none.
		Robolectric.buildActivity(BookMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		AppTest.runUntil(() -> readingLogs() == 2);
		assertEquals(0, db.getLogList("lisi").size());
	}

	/** The reading logs (the reader's begin and end time of a book) the server holds of lisi's 诊断学. */
	private static int readingLogs() {
		int n = 0;
		for (JSONObject info : AppTest.logs("uploadBrosweInfo")) {
			// Records without an EndTime are not counted, and neither are other users or other
			// ISBNs.
			if ("lisi".equals(info.getString("UserName")) && "9787117100028".equals(info.getString("EISBN"))
					&& info.getString("EndTime") != null) {
				n++;
			}
		}
		return n;
	}

	/** The stand-in server's record of that user, as it holds it now. */
	private static JSONObject user(String name) {
		// Starts the server so that its held users can be read; returns null when no user has that
		// name.
		StandInServer.start();
		for (Object u : AppTest.<JSONArray>held("users")) {
			if (name.equals(((JSONObject) u).getString("name"))) {
				return (JSONObject) u;
			}
		}
		return null;
	}

	/** A new user of the server, a copy of lisi with only that book on the cloud shelf; the test removes him. */
	private static JSONObject userWith(String name, String id, String realName, String bookId) {
		// books gets a new array instead of being edited in place, so lisi's own shelf array is
		// untouched.
		JSONObject user = (JSONObject) user("lisi").clone();
		user.put("id", id);
		user.put("name", name);
		user.put("realName", realName);
		JSONObject shelved = new JSONObject();
		shelved.put("id", bookId);
		shelved.put("filetype", 0);
		shelved.put("time", "2023-03-06 08:00:00");
		user.put("books", new JSONArray(Arrays.asList(shelved)));
		// Added to the server's live users list; each caller removes it in finally.
		AppTest.<JSONArray>held("users").add(user);
		return user;
	}

	/** The screen that the page's questions widget opens. */
	private static Activity open(ReaderActivity reader, WebView page) throws Exception {
		// Every showHomework on the page is called; the screen is then built from the next started
		// intent.
		for (String[] call : clicks(shadowOf(page).getLastLoadDataWithBaseURL().data)) {
			if (call[0].equals("showHomework")) {
				call(page, call);
			}
		}
		return AppTest.opened(reader);
	}

	/** Taps the answer option that reads text. */
	private static void click(Activity screen, String text) {
		View option = find(screen.getWindow().getDecorView(), TextView.class, text);
		// Climbs from the matched TextView to its enclosing ViewItem, the view that takes the
		// answer click.
		while (!(option instanceof ViewItem)) {
			option = (View) option.getParent();
		}
		option.performClick();
	}

	/** The first view of that class under root (with that text, if given). */
	private static View find(View root, Class<?> type, String text) {
		// The search is depth first, with a parent checked before its children; when text is
		// given, type must be a TextView class because root is cast to one.
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** What the user sees of the screen or viewer that an intent opened (null: the page's text pop-over). */
	private static String opened(ReaderActivity reader, Intent intent) throws Exception {
		if (intent == null) {
			// The pop-over's text is read from the tv_link_text views anywhere in the reader's
			// window.
			return "popover " + texts(reader.getWindow().getDecorView(), R.id.tv_link_text);
		}
		if (intent.getComponent() == null) { // a file handed to an outside viewer
			File file = new File(intent.getData().getPath());
			// The outside-viewer line is the MIME type, the file name and the file's first bytes.
			return intent.getType() + " " + file.getName() + " " + head(file);
		}
		// Otherwise the named activity is built through setup(), so its views hold what a user
		// would see.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
		String name = screen.getClass().getSimpleName();
		View root = screen.getWindow().getDecorView();
		switch (name) {
		case "PicFullScreenActivity":
		case "PicFullScreenSeekBarActivity":
			List<String> files = new ArrayList<String>();
			for (ImageBean image : (ArrayList<ImageBean>) intent.getSerializableExtra("imgList")) {
				files.add(new File(image.imgPath).getName());
			}
			// The image names come from the imgList extra, followed by the title text, the page
			// counter and the width of the bitmap shown.
			return name + " " + files + " " + texts(root, R.id.tv_img_name) + " " + texts(root, R.id.tv_page_total) + " " + picture(root);
		case "HotPicFullScreenActivity":
			ViewGroup spots = (ViewGroup) screen.findViewById(R.id.rl_hot_container);
			spots.getChildAt(1).performClick(); // the first hotspot, a text
			return name + " " + new File(((HotImageBean) intent.getSerializableExtra("hotImageBean")).filePath).getName() + " "
					+ (spots.getChildCount() - 1) + " " + texts(root, R.id.tv_pop_text);
		case "GroupActivity":
			WebView web = (WebView) screen.findViewById(R.id.web_view);
			// The group's page loads in the background, and this wait avoids reading a null load.
			AppTest.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			return name + " " + texts(root, R.id.tv_name) + " " + paragraph(shadowOf(web).getLastLoadDataWithBaseURL().data);
		case "WebActivity":
			String url = shadowOf((WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
			// A file: URL is read from disk and reduced to its first paragraph; any other URL is
			// returned as it is.
			return name + " " + (url.startsWith("file:") ? new File(url.substring(5)).getName() + " "
					+ paragraph(new String(Files.readAllBytes(new File(url.substring(5)).toPath()), StandardCharsets.UTF_8)) : url);
		case "VideoActivity":
			File video = new File(intent.getStringExtra("video_url"));
			return name + " " + video.getName() + " " + head(video);
		default:
			// Any other screen is described by its tv_text views.
			return name + " " + texts(root, R.id.tv_text);
		}
	}

	/**
	 * The bridge calls of the page's onClicks, in page order: {method, arguments...}, made from the
	 * onClick's arguments and its element's attributes as the page's functions (template.htm) make them.
	 */
	private static List<String[]> clicks(String html) throws Exception {
		List<String[]> calls = new ArrayList<String[]>();
		// Matches a whole tag whose onClick reads name(event...); group 2 is the text after event,
		// e.g. , 'a.png', null.
		Matcher click = Pattern.compile("<[^<>]*onClick=\"(\\w+)\\(event([^)]*)\\);?\"[^<>]*>").matcher(html);
		while (click.find()) {
			String tag = click.group();
			List<String> a = new ArrayList<String>();
			// A quoted argument yields its text and a bare null yields null, so positions are
			// kept, e.g. , 'a.png', null gives [a.png, null].
			Matcher arg = Pattern.compile("'([^']*)'|null").matcher(click.group(2));
			while (arg.find()) {
				a.add(arg.group(1));
			}
			// Six nulls are appended so that indexes up to 5 stay in range for short argument
			// lists.
			a.addAll(Arrays.asList(null, null, null, null, null, null));
			switch (click.group(1)) {
			case "showBigImage":
				calls.add(new String[] { "ShowBigImage", a.get(0), attr(tag, "name"), attr(tag, "desc") });
				break;
			case "showGroupPhotos":
				// Picture widgets take their path from file, else from path; attr returns an empty
				// string for an absent attribute, and or() then falls through.
				calls.add(new String[] { "ShowGroupImage", or(attr(tag, "file"), attr(tag, "path")), attr(tag, "name"),
						attr(tag, "desc"), or(attr(tag, "type"), "图集") });
				break;
			case "showImageSlider":
				calls.add(new String[] { "showImageSlider", or(attr(tag, "file"), attr(tag, "path")), attr(tag, "name"), attr(tag, "desc") });
				break;
			case "showHotImage":
				calls.add(new String[] { "showHotImage", attr(tag, "file"), attr(tag, "name"), attr(tag, "desc") });
				break;
			case "show3DModel":
				calls.add(new String[] { "show3DModel", or(attr(tag, "file"), attr(tag, "path")), attr(tag, "name") });
				break;
			case "openLink":
				// openLink renames imageslider to slider, defaults the fifth argument to 0, and
				// URI-encodes the third and fourth arguments, e.g. 'a b' becomes a%20b.
				calls.add(new String[] { "openLink", "imageslider".equals(a.get(0)) ? "slider" : a.get(0), a.get(1),
						a.get(4) == null ? "0" : a.get(4), uriComponent(a.get(2)), uriComponent(a.get(3)) });
				break;
			case "showHomework":
				// Missing optional homework arguments become empty strings, while the first and
				// third arguments may stay null.
				calls.add(new String[] { "showHomework", a.get(0), or(a.get(1), ""), a.get(2), or(a.get(3), ""), or(a.get(4), ""), or(a.get(5), "") });
				break;
			default: // showPPT, showDOC, showXSL, showPDF, showHTML, showGroupWidget, showXmlWidget (event, path, name)
				// The onClick name is kept with XSL and Widget renamed, e.g. showXSL becomes
				// showExcel and showGroupWidget becomes showGroupWeight.
				calls.add(new String[] { click.group(1).replace("XSL", "Excel").replace("Widget", "Weight"), a.get(0), or(a.get(1), "") });
			}
		}
		return calls;
	}

	/** The page's script calling the app's bridge (JieYueAndroid) with {method, arguments...}. */
	private static void call(WebView page, String[] call) throws Exception {
		Object bridge = shadowOf(page).getJavascriptInterface("JieYueAndroid");
		for (Method m : bridge.getClass().getMethods()) {
			// Every public bridge method with that name and one parameter per argument is invoked,
			// so the argument count picks among overloads; all arguments pass as strings.
			if (m.getName().equals(call[0]) && m.getParameterCount() == call.length - 1) {
				m.invoke(bridge, (Object[]) Arrays.copyOfRange(call, 1, call.length));
			}
		}
		// Idling the main looper for 200 ms runs the work the bridge posts, so the caller finds
		// the started intent or pop-over in place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** A book of the user's cloud shelf, downloaded on Wi-Fi and opened from the shelf. */
	static ReaderActivity openBook(String user, String userId, String bookId, String title) {
		StandInServer.start();
		AppTest.login(user, userId);
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The shelf's list fills only after the server answers, hence the wait for the row with
		// that title.
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		RecyclerView books = (RecyclerView) shelf.findViewById(R.id.iRecyclerView);
		AppTest.runUntil(() -> row(books, title) != null);
		row(books, title).findViewById(R.id.rl_cloud).performClick();
		// The cloud cell asks before downloading; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the book's database record shows downstatus 7, then runFor gives the shelf
		// 300 ms more before the image is clicked.
		AppTest.runUntil(() -> {
			BookBean saved = DBAdapter.getInstance(shelf).getBookBeanData(bookId);
			return saved != null && saved.downstatus == 7;
		});
		AppTest.runFor(300);
		row(books, title).findViewById(R.id.book_img1).performClick();
		// The reader is built from the intent the image click started, and the wait below makes
		// the page HTML ready for the caller.
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
		WebView page = (WebView) reader.findViewById(R.id.webView);
		AppTest.runUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		return reader;
	}

	private static View row(RecyclerView books, String title) {
		// Only rows currently laid out are searched, so null can mean the row is not shown yet,
		// which the runUntil calls poll past.
		for (int i = 0; i < books.getChildCount(); i++) {
			if (title.equals(texts(books.getChildAt(i), R.id.tv_book_name))) {
				return books.getChildAt(i);
			}
		}
		return null;
	}

	/** The texts of the views of that id under root. */
	private static String texts(View root, int id) {
		StringBuilder s = new StringBuilder();
		// Concatenates, depth first, the text of every TextView with that id; the result is empty
		// when there is none.
		if (root.getId() == id && root instanceof TextView) {
			s.append(((TextView) root).getText());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				s.append(texts(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return s.toString();
	}

	/** The width of the first picture shown under root, or 0. */
	private static int picture(View root) {
		// Only shown ImageViews holding a BitmapDrawable count; the first with a positive width
		// wins, depth first.
		if (root instanceof ImageView && root.isShown() && ((ImageView) root).getDrawable() instanceof BitmapDrawable) {
			return ((BitmapDrawable) ((ImageView) root).getDrawable()).getBitmap().getWidth();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			int width = picture(((ViewGroup) root).getChildAt(i));
			if (width > 0) {
				return width;
			}
		}
		return 0;
	}

	private static String attr(String tag, String name) {
		// Needs whitespace before the name, so file does not match inside data-file; an absent
		// attribute gives an empty string.
		Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
		return m.find() ? m.group(1) : "";
	}

	private static String or(String value, String otherwise) {
		// An empty value counts as missing too, so the empty strings from attr also fall back.
		return value == null || value.isEmpty() ? otherwise : value;
	}

	/** encodeURIComponent of the page's script, '' for null. */
	private static String uriComponent(String s) throws Exception {
		// URLEncoder writes a space as +, which is replaced by %20 as the page's script writes it.
		return s == null ? "" : URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	private static String paragraph(String html) {
		// Returns the text of the first <p> with no tags inside, or an empty string.
		Matcher m = Pattern.compile("<p>([^<]*)</p>").matcher(html);
		return m.find() ? m.group(1) : "";
	}

	/** The letters of the file's first 4 bytes: its format's mark once it reads as it was made. */
	private static String head(File file) throws Exception {
		// Decodes with ISO-8859-1 so that each byte is one char, then drops anything outside
		// printable ASCII ! to ~; e.g. PK followed by two control bytes gives PK. A file shorter
		// than 4 bytes throws.
		return new String(Files.readAllBytes(file.toPath()), 0, 4, StandardCharsets.ISO_8859_1).replaceAll("[^!-~]", "");
	}
}
