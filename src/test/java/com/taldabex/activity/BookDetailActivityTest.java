/*
 * Robolectric tests that drive BookDetailActivity against the server StandInServer starts, as a
 * logged-in user. Each test opens a book through open, taps a control, then uses AppTest.runUntil
 * to wait until the screen, a toast or the server's held data changes. The PayTask paid flag is
 * set only by the test that needs a paid answer, and unpaid resets it after every test. Comments
 * are written in a BookCommentActivity that the test builds itself from the intent the detail
 * started for a result, and the test passes that screen's result back with receiveResult.
 */
package com.taldabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnelio.AppTest;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderActivity;
import com.elnelio.shucheng.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** A book's detail screen: favourite, comments, related books, try-read and buying with Alipay. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

	/**
	 * This runs after every test, so a paid answer set by one test cannot carry into the next one,
	 * which expects the default unpaid answer.
	 */
	@After
	public void unpaid() {
		PayTask.setPaidForTest(false);
	}

	/** zhangsan opens a book's detail as the shop's lists open it, and waits for it to show. */
	private static BookDetailActivity open(String bookId, String eisbn) {
		// The server is started before the activity is built, so the requests the detail sends
		// while it is being set up get an answer.
		StandInServer.start();
		AppTest.login("zhangsan", "10001");
		// The detail reads the book id and its EISBN from these two extras, and each test passes a
		// pair of them.
		Intent intent = new Intent().putExtra("bookId", bookId).putExtra("EISBN", eisbn);
		// setup() takes the activity through create, start and resume and makes it visible before
		// get() returns it.
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.tv_book_name);
		// The book name stays empty until the detail's answer is shown, so a non-empty name means
		// the page has loaded and the tests can act on it.
		AppTest.runUntil(() -> name.getText().length() > 0);
		return detail;
	}

	/**
	 * The RecyclerView only has children for the rows it has laid out, so this reads the comment
	 * text of the rows on screen, from the top down.
	 */
	private static List<String> comments(RecyclerView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_comment)).getText().toString());
		}
		return out;
	}

	/**
	 * Buys book 1002 with Alipay: tap buy, pick Alipay in the dialog, then wait for a toast with
	 * the outcome. Any paid flag must be set before this is called.
	 */
	private BookDetailActivity buyWithAlipay() {
		BookDetailActivity detail = open("1002", "9787117100028");
		detail.findViewById(R.id.rl_buy).performClick();
		// The latest dialog is the buy dialog that the tap on rl_buy has just shown.
		Dialog buy = ShadowDialog.getLatestDialog();
		buy.findViewById(R.id.rl_zfb).performClick();
		AppTest.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return detail;
	}

	@Test
	public void alipayThatAnswersUnpaidLeavesTheBookUnbought() {
		BookDetailActivity detail = buyWithAlipay();
		// PayTask is left unpaid here, so the purchase ends with the cancel toast.
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		// The try/buy bar is hidden only for a bought book, so if it is still showing, the
		// purchase did not go through.
		assertNotEquals(View.GONE, detail.findViewById(R.id.ll_try_buy).getVisibility());
	}

	@Test
	public void alipayThatAnswersPaidMarksTheBookBought() {
		// This is set before the purchase so that PayTask answers paid, and unpaid() clears it
		// afterwards.
		PayTask.setPaidForTest(true);
		BookDetailActivity detail = buyWithAlipay();
		assertEquals(View.GONE, detail.findViewById(R.id.ll_try_buy).getVisibility());
	}

	@Test
	public void favouriteIsAddedAndCancelledOnTheServer() {
		BookDetailActivity detail = open("1001", "9787117100011");
		TextView favourite = (TextView) detail.findViewById(R.id.tv_collection);
		// A book that is not a favourite yet shows the plain label.
		assertEquals("收藏", favourite.getText().toString());
		detail.findViewById(R.id.rl_collection).performClick();
		// The label changes only when the server's answer arrives, so the test waits for it before
		// checking the server.
		AppTest.runUntil(() -> "已收藏".contentEquals(favourite.getText()));
		assertTrue(ShopScreens.serverHas("favourites", "zhangsan", "1001"));

		detail.findViewById(R.id.rl_collection).performClick();
		// Cancelling a favourite first asks for confirmation, and the OK button is found by its
		// string resource.
		Dialog confirm = ShadowDialog.getLatestDialog();
		ShopScreens.withText(confirm.getWindow().getDecorView(), detail.getString(R.string.ok)).performClick();
		AppTest.runUntil(() -> "收藏".contentEquals(favourite.getText()));
		assertFalse(ShopScreens.serverHas("favourites", "zhangsan", "1001"));
	}

	@Test
	public void commentsNewestFirstAndRelatedBooksAreShown() {
		BookDetailActivity detail = open("1001", "9787117100011");
		RecyclerView comments = (RecyclerView) detail.findViewById(R.id.comment_recyclerview);
		// The wait is for more than one row because the next line reads the first two.
		AppTest.runUntil(() -> comments.getChildCount() > 1);
		// the newest first (the rows that fit the screen)
		assertEquals(Arrays.asList("图表很多，查阅方便。", "内容全面，章节安排清楚，适合复习。"), comments(comments).subList(0, 2));
		View related = detail.findViewById(R.id.gvvp);
		// The related grid fills in later than the page itself, so the test waits until the
		// expected title appears.
		AppTest.runUntil(() -> ShopScreens.texts(related).contains("诊断学"));
		// the other book of its catalogue
		assertEquals(Arrays.asList("诊断学"), ShopScreens.texts(related));
	}

	@Test
	public void emptyCommentIsRefusedAndASentOneIsShownFirstInTheDetail() {
		BookDetailActivity detail = open("1005", "9787117100059");
		detail.findViewById(R.id.tv_write_comment).performClick();
		// The write-comment tap starts BookCommentActivity for a result. Robolectric does not
		// launch it, so the test builds it from that intent.
		ShadowActivity.IntentForResult write = shadowOf(detail).getNextStartedActivityForResult();
		BookCommentActivity comment = Robolectric.buildActivity(BookCommentActivity.class, write.intent).setup().get();
		View reply = comment.findViewById(R.id.rl_reply);
		// Replies are only sent once the reply bar is on screen.
		AppTest.runUntil(() -> reply.isShown());
		// The comment count is taken before the tap, so the test can show that an empty reply
		// leaves the server unchanged.
		int before = ShopScreens.server("comments").size();
		comment.findViewById(R.id.tv_reply).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ShopScreens.server("comments").size());

		((EditText) comment.findViewById(R.id.et_reply)).setText("图很清楚，适合对照标本学习。");
		comment.findViewById(R.id.tv_reply).performClick();
		// The reply bar hides once the comment has been sent.
		AppTest.runUntil(() -> !reply.isShown());
		// The comment screen's result code and intent are passed back to the detail, as the system
		// would do, so the detail can react to the new comment.
		shadowOf(detail).receiveResult(write.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		RecyclerView comments = (RecyclerView) detail.findViewById(R.id.comment_recyclerview);
		// The test waits until the list shows two rows, and the one just sent must be first.
		AppTest.runUntil(() -> comments.getChildCount() == 2);
		assertEquals("图很清楚，适合对照标本学习。", comments(comments).get(0));
	}

	@Test
	public void tryReadIsGrantedDownloadedAndOpensInTheReaderAsAPreview() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The app is given a connected Wi-Fi network before the tap, so it can see a network when
		// it downloads the try-read copy.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		BookDetailActivity detail = open("1003", "9787117100035");
		detail.findViewById(R.id.try_read_rl).performClick();
		// the reader opens by itself once the book is downloaded and unpacked
		AppTest.runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1003", open.getStringExtra("bookId"));
		// A fileType of 1 marks the opened book as a preview. It matches the 1 that
		// ShopScreens.shelved reports for try-read entries on the server.
		assertEquals(1, open.getIntExtra("fileType", 0));
		assertEquals(7, DBAdapter.getInstance(detail).getBookBeanData("1003").downstatus);
		// After the try-read, the user's server shelf holds book 1003 as a try-read copy.
		assertEquals(1, ShopScreens.shelved("zhangsan", "1003"));
	}

	@Test
	public void bookWithoutTryReadIsRefused() {
		// Book 1004 has no try-read right, so the refusal toast appears at once with nothing to
		// wait for.
		BookDetailActivity detail = open("1004", "9787117100042");
		detail.findViewById(R.id.try_read_rl).performClick();
		assertEquals("没有试读权限", ShadowToast.getTextOfLatestToast());
	}
}
