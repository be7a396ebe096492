/*
 * Robolectric tests of the home screen's left drawer and the message, order, favourite and
 * try-read lists it opens, against StandInServer. drawerOf logs a user in, sets up
 * BookMainActivity and keeps its controller in home so a test can pause and resume it, then waits
 * for the unread count. list taps a drawer entry and follows the screen it opens. held filters one
 * part of the server's data down to one user. The tests that edit the server's favourites directly
 * copy that array first and restore it in finally, because it is the live data the server answers
 * from and later tests read it too.
 */
package com.taldabex.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnelio.AppTest;
import com.elnelio.BaseApplication;
import com.elnelio.shucheng.R;
import com.taldabex.activity.BookMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The left drawer of the home screen and the lists it opens. */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuFragmentTest {
	/**
	 * This holds the controller of the home built by drawerOf, so a test can pause and resume that
	 * same activity.
	 */
	private ActivityController<BookMainActivity> home;

	@Before
	public void startServer() {
		StandInServer.start();
	}

	/** Opens the home of a logged-in user; waits for the drawer's unread count from the server. */
	private BookMainActivity drawerOf(String name, String id) {
		// The login comes before the home is built, so the drawer shows the user and asks for that
		// user's unread count.
		AppTest.login(name, id);
		home = Robolectric.buildActivity(BookMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		TextView count = (TextView) home.get().findViewById(R.id.tv_message_count);
		// Both users here have unread messages, so the count becoming visible marks the server's
		// answer.
		AppTest.runUntil(() -> count.getVisibility() == View.VISIBLE);
		return home.get();
	}

	/** Opens a drawer entry's screen and waits until its list shows rows. */
	private static RecyclerView list(BookMainActivity main, int entry, int listId) {
		main.findViewById(entry).performClick();
		// AppTest.opened gives the screen that the tap started.
		Activity screen = AppTest.opened(main);
		RecyclerView list = (RecyclerView) screen.findViewById(listId);
		AppTest.runUntil(() -> list.getChildCount() > 0);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks the view of a dialog or screen that shows the text. */
	private static boolean click(View root, String text) {
		// The search is depth first and clicks the first TextView whose text matches. The result
		// says whether a matching view handled the click.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root.performClick();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (click(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The user's entries in a part of the server's data. */
	private static List<JSONObject> held(String part, String user) {
		// The held array is turned into JSONObjects and filtered on the user field.
		return ((JSONArray) AppTest.held(part)).toJavaList(JSONObject.class).stream()
				.filter(o -> user.equals(o.getString("user"))).collect(Collectors.toList());
	}

	@Test
	public void drawerShowsTheUserAndUnreadCountKeepsWifiOnlyAndLogsOut() {
		BookMainActivity main = drawerOf("lisi", "10002");
		assertEquals("Hi,lisi", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
		// This user has one unread message.
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_message_count)).getText().toString());

		CompoundButton wifiOnly = (CompoundButton) main.findViewById(R.id.ct_wifi_setting);
		// Wi-Fi only is on by default. One tap turns it off, and a new home shows it off, so the
		// choice is stored.
		assertTrue(wifiOnly.isChecked());
		wifiOnly.performClick();
		BookMainActivity again = Robolectric.buildActivity(BookMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertFalse(((CompoundButton) again.findViewById(R.id.ct_wifi_setting)).isChecked());

		// Logging out clears the login data, resets the name line and hides the exit entry.
		main.findViewById(R.id.ll_exit).performClick();
		assertNull(BaseApplication.getInstance().getLoginUserData());
		assertEquals("您还没有登录，点击登录", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.ll_exit).getVisibility());
	}

	@Test
	public void openingAMessageMarksItReadAndTheDrawerCountDrops() {
		BookMainActivity main = drawerOf("zhangsan", "10001");
		// This user starts with two unread messages, and the newest is the first row.
		assertEquals("2", ((TextView) main.findViewById(R.id.tv_message_count)).getText().toString());
		RecyclerView messages = list(main, R.id.ll_system_message, R.id.iRecyclerView);
		View newest = messages.getChildAt(0);
		assertEquals("新书上架", text(newest, R.id.message_title));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.im_system_not_read).getVisibility());

		newest.performClick();
		// The row's context is the message list screen that the drawer opened.
		Activity list = (Activity) messages.getContext();
		// The intent started for a result is kept so it can be passed to receiveResult after the
		// detail has been read.
		Intent open = shadowOf(list).peekNextStartedActivityForResult().intent;
		Activity detail = AppTest.opened(list);
		TextView content = (TextView) detail.findViewById(R.id.message_content);
		AppTest.runUntil(() -> content.getText().length() > 0);
		assertEquals("《临床药物治疗学》已上架，欢迎选购。", content.getText().toString());
		// Passing the detail's result back lets the list hide the row's unread mark.
		shadowOf(list).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		AppTest.runFor(100);
		assertEquals(View.INVISIBLE, messages.getChildAt(0).findViewById(R.id.im_system_not_read).getVisibility());

		// Pausing and resuming the home makes it ask the server for the count again.
		home.pause().resume();
		TextView count = (TextView) main.findViewById(R.id.tv_message_count);
		AppTest.runUntil(() -> "1".contentEquals(count.getText()));
	}

	@Test
	public void deletingAnOrderRemovesItFromTheServerAndTheList() {
		BookMainActivity main = drawerOf("lisi", "10002");
		RecyclerView orders = list(main, R.id.ll_my_order, R.id.recyclerview);
		// This user's newest order is the first row.
		assertEquals("订单号：202302101400030003", text(orders.getChildAt(0), R.id.tv_order_no));
		orders.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		// Deleting asks for confirmation, and the OK button is found by its text.
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		AppTest.runUntil(() -> "订单删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps only the user's other order, which then becomes the first row.
		assertEquals(1, held("orders", "lisi").size());
		AppTest.runUntil(() -> text(orders.getChildAt(0), R.id.tv_order_no).endsWith("202301081100040004"));
	}

	@Test
	public void continuingToPayAnUnpaidOrderAnswersUnpaid() {
		BookMainActivity main = drawerOf("zhangsan", "10001");
		RecyclerView orders = list(main, R.id.ll_my_order, R.id.recyclerview);
		View unpaid = orders.getChildAt(0);
		// This user's first order is unpaid.
		assertEquals("订单状态：未支付", text(unpaid, R.id.tv_order_state));
		unpaid.findViewById(R.id.tv_pay).performClick();
		// PayTask answers unpaid unless a test sets it, so the payment ends with the cancel toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_zfb).performClick();
		AppTest.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		// The server's order entry stays unpaid.
		assertFalse(held("orders", "zhangsan").get(1).getBooleanValue("paid"));
	}

	@Test
	public void cancellingAFavouriteRemovesItFromTheServerAndTheList() {
		BookMainActivity main = drawerOf("zhangsan", "10001");
		RecyclerView favourites = list(main, R.id.ll_my_collection, R.id.iRecyclerView);
		assertEquals(2, favourites.getChildCount());
		// The favourite icon cancels at once, with no confirmation dialog.
		favourites.getChildAt(0).findViewById(R.id.iv_colletion).performClick();
		AppTest.runUntil(() -> favourites.getChildCount() == 1);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, held("favourites", "zhangsan").size());
	}

	@Test
	public void removingTwoFavouritesBeforeTheFirstReplyRemovesThoseTwo() {
		JSONArray favourites = AppTest.held("favourites");
		List<Object> before = new ArrayList<Object>(favourites);
		// lisi's 系统解剖学 (1005) and two newer ones, listed first
		for (String[] book : new String[][] { { "1008", "2023-03-03 09:00:00" }, { "1003", "2023-03-02 09:00:00" } }) {
			// JSONObject(true) keeps keys in insertion order.
			JSONObject favourite = new JSONObject(true);
			favourite.put("id", "F1" + book[0]);
			favourite.put("user", "lisi");
			favourite.put("book", book[0]);
			favourite.put("time", book[1]);
			// The entries are added to the server's live array, so the drawer's favourites list
			// shows them.
			favourites.add(favourite);
		}
		try {
			BookMainActivity main = drawerOf("lisi", "10002");
			RecyclerView list = list(main, R.id.ll_my_collection, R.id.iRecyclerView);
			AppTest.runUntil(() -> list.getChildCount() == 3);
			assertEquals("药理学", text(list.getChildAt(0), R.id.tv_book_name));
			assertEquals("外科学", text(list.getChildAt(1), R.id.tv_book_name));
			// both taps before either reply arrives
			list.getChildAt(0).findViewById(R.id.iv_colletion).performClick();
			// Row 1 is still the second book, because no row is removed before the first reply.
			list.getChildAt(1).findViewById(R.id.iv_colletion).performClick();
			// The test waits until both the server and the adapter are down to one favourite.
			AppTest.runUntil(() -> held("favourites", "lisi").size() == 1 && list.getAdapter().getItemCount() == 1);
			AppTest.runFor(100);
			assertEquals(1, list.getChildCount());
			assertEquals("系统解剖学", text(list.getChildAt(0), R.id.tv_book_name));
			// The one left is 1005, so the two taps removed the two books they were aimed at.
			assertEquals("1005", held("favourites", "lisi").get(0).getString("book"));
		} finally {
			favourites.clear();
			favourites.addAll(before);
		}
	}

	@Test
	public void pullingToRefreshAfterTheFavouritesAreGoneEmptiesTheList() {
		JSONArray favourites = AppTest.held("favourites");
		List<Object> before = new ArrayList<Object>(favourites);
		try {
			BookMainActivity main = drawerOf("lisi", "10002");
			RecyclerView list = list(main, R.id.ll_my_collection, R.id.iRecyclerView);
			// This user starts with one favourite.
			assertEquals(1, list.getChildCount());
			// the user removes it elsewhere (the old shop, another device)
			favourites.removeIf(f -> "lisi".equals(((JSONObject) f).getString("user")));
			// a finger drags the list down from its top
			AppTest.drag(((Activity) list.getContext()).findViewById(R.id.refreshView), 0.2f, 600);
			// An empty answer shows the no-favourites toast.
			AppTest.runUntil(() -> "你还没有收藏".equals(ShadowToast.getTextOfLatestToast()));
			AppTest.runFor(1200);                      // the header closes (durationToCloseHeader 1000)
			// The list is emptied rather than keeping the row from before the refresh.
			assertEquals(0, list.getChildCount());
		} finally {
			favourites.clear();
			favourites.addAll(before);
		}
	}

	@Test
	public void myTryReadsListTheUsersTrialBooks() {
		BookMainActivity main = drawerOf("zhangsan", "10001");
		RecyclerView tryReads = list(main, R.id.ll_my_try_read, R.id.iRecyclerView);
		// Only this user's one try-read book is listed.
		assertEquals(1, tryReads.getChildCount());
		assertEquals("系统解剖学", text(tryReads.getChildAt(0), R.id.tv_book_name));
	}
}
