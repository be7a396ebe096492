/*
 * Robolectric tests of BookShopMainActivity, with its tab pager, search, a book detail's favourite
 * and the card exchange in the personal popup. Before each test, the server is started, the user
 * is logged in, and a fresh shop is set up in the shop field. shownWith waits until a view's texts
 * include an expected title and then returns all of them. message waits for an AlertDialog other
 * than the latest one at the time of the call. So it needs the dialog to appear after the call, as
 * one shown when a server reply arrives does. The network-failure tests restore http.proxyPort in
 * a finally block.
 */
package com.taldabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elnelio.AppTest;
import com.elnelio.shucheng.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInServer;

/** The old shop: its four tabs, search, a book's favourite and the personal menu's card exchange. */
@RunWith(RobolectricTestRunner.class)
public class BookShopMainActivityTest {
	/**
	 * This is a fresh shop for each test, set up by openTheShop after the login.
	 */
	private BookShopMainActivity shop;

	@Before
	public void openTheShop() {
		// The server is started first and the user logged in before the shop is built, so its
		// first requests are sent as that user.
		StandInServer.start();
		AppTest.login("zhangsan", "10001");
		shop = Robolectric.buildActivity(BookShopMainActivity.class).setup().get();
	}

	/** The texts a view shows once they include expected. */
	private static List<String> shownWith(View view, String expected) {
		// Lists fill asynchronously, so the texts are read only once the expected one is present.
		AppTest.runUntil(() -> ShopScreens.texts(view).contains(expected));
		return ShopScreens.texts(view);
	}

	/** The message of the dialog the app shows next. */
	private static String message() {
		// The dialog that is latest before the wait is kept, so a new one can be told apart from
		// it by identity.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		AppTest.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void eachTabListsItsBooks() {
		// Tabs are found by the label they show inside the tab pager.
		View tabs = shop.findViewById(R.id.llTabSwipPager);
		// home: the recommended books, the newest first
		List<String> home = shownWith(shop.findViewById(R.id.home_listview), "临床药物治疗学");
		// The check covers both a book that must be listed and one that must not be.
		assertTrue(home.toString(), home.contains("系统解剖学") && !home.contains("诊断学"));
		ShopScreens.withText(tabs, "特价").performClick();
		// special price: the four newest cut-price books
		List<String> special = shownWith(shop.findViewById(R.id.special_listview), "内科学");
		// The special tab shows only its four cut-price books, so these two titles must be absent.
		assertTrue(special.toString(), !special.contains("系统解剖学") && !special.contains("诊断学"));
		ShopScreens.withText(tabs, "分类").performClick();
		List<String> classify = shownWith(shop.findViewById(R.id.classify1), "护理学");
		assertTrue(classify.toString(), classify.contains("临床医学") && classify.contains("药学"));
		// the first catalogue's second level
		shownWith(shop.findViewById(R.id.classify2), "外科学");
		ShopScreens.withText(tabs, "排行").performClick();
		// the most clicked first
		List<String> ranking = shownWith(shop.findViewById(R.id.bookRankingList), "系统解剖学");
		// A lower index means a higher rank.
		assertTrue(ranking.toString(), ranking.indexOf("系统解剖学") < ranking.indexOf("内科学"));
	}

	@Test
	public void classifyTabClosesItsLoadingDialogWhenTheNetworkFails() throws Exception {
		shownWith(shop.findViewById(R.id.home_listview), "临床药物治疗学");   // the shop's first load is done
		// From here on, requests fail until the finally block puts the port back.
		String port = AppTest.failNetwork();
		try {
			ShopScreens.withText(shop.findViewById(R.id.llTabSwipPager), "分类").performClick();
			Dialog loading = ShadowDialog.getLatestDialog();
			// The tab shows its loading dialog at once on the tap.
			assertTrue(loading.isShowing());
			// The test waits until the failed request closes the loading dialog.
			AppTest.runUntil(() -> !loading.isShowing());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void searchListsTheHitsOrSaysThereIsNone() {
		shop.findViewById(R.id.search).performClick();
		BookShopSearchActivity search = ShopScreens.next(shop, BookShopSearchActivity.class);
		EditText word = (EditText) search.findViewById(R.id.searchEdit);
		word.setText("外科");
		// An ENTER key-down in the field starts the search, with no button involved.
		word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		List<String> hits = shownWith(search.findViewById(R.id.searchInfoList), "外科护理学");
		assertTrue(hits.toString(), hits.contains("外科学") && !hits.contains("内科学"));

		// The same search screen is reused, and the empty text quotes the word that was searched.
		word.setText("量子力学");
		word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TextView empty = (TextView) search.findViewById(R.id.emptyText);
		AppTest.runUntil(() -> empty.isShown());
		assertEquals("没有找到拥有\"量子力学\"标签的书籍", empty.getText().toString());
	}

	@Test
	public void aFailedRefreshOfTheSearchListClosesItsHeader() throws Exception {
		shownWith(shop.findViewById(R.id.home_listview), "临床药物治疗学");   // the shop's first load is done
		shop.findViewById(R.id.search).performClick();
		BookShopSearchActivity search = ShopScreens.next(shop, BookShopSearchActivity.class);
		EditText word = (EditText) search.findViewById(R.id.searchEdit);
		word.setText("外科");
		word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		View list = search.findViewById(R.id.searchInfoList);
		shownWith(list, "外科护理学");
		// the refresh view's header is its first child
		TextView header = (TextView) ((ViewGroup) search.findViewById(R.id.refreshView)).getChildAt(0);
		String port = AppTest.failNetwork();
		try {
			AppTest.drag(list, 0.2f, 600);   // a finger pulls the list down
			// While the request is pending, the header shows the refreshing text.
			assertEquals("正在刷新...", header.getText().toString());
			// The failure shows the network error dialog.
			assertEquals("网络连接异常，请确认", message());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// After the failure the header goes back to its pull-to-refresh text.
		assertEquals("下拉可以刷新", header.getText().toString());
	}

	@Test
	public void favouriteFromABooksDetailIsKeptOnTheServer() {
		GridView home = (GridView) shop.findViewById(R.id.home_listview);
		shownWith(home, "临床药物治疗学");
		View book = ShopScreens.row(home, "临床药物治疗学");
		// The row's child index is used as its position, which holds while the grid shows its
		// first item at the top.
		home.performItemClick(book, home.indexOfChild(book), 0);
		BookShopDetailActivity detail = ShopScreens.next(shop, BookShopDetailActivity.class);
		TextView favour = (TextView) detail.findViewById(R.id.favor);
		// The detail shows the not-favourited label only once it has loaded the book, so the tap
		// waits for that.
		AppTest.runUntil(() -> detail.getString(R.string.shop_shoucang).contentEquals(favour.getText()));
		favour.performClick();
		assertEquals("收藏成功", message());
		assertEquals(detail.getString(R.string.shop_al_shoucang), favour.getText().toString());
		// The book at that row is 1009, and the server now holds it as the user's favourite.
		assertTrue(ShopScreens.serverHas("favourites", "zhangsan", "1009"));
	}

	@Test
	public void cardExchangeTakesOnlyAValidUnusedCard() {
		shop.findViewById(R.id.persional).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.shopChangeCard).performClick();
		// The card form opens in a new popup, which replaces the menu as the latest popup window.
		View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText number = (EditText) card.findViewById(R.id.changeCardNo);
		// Each of the three rejected card numbers gets its own message, covering invalid, expired
		// and already used cards.
		number.setText("CARD9999");
		card.findViewById(R.id.btn_change).performClick();
		assertEquals("该兑换卡无效了，请重新输入有效的兑换卡号", message());
		number.setText("CARD0003");
		card.findViewById(R.id.btn_change).performClick();
		assertEquals("该兑换卡已经过期了，请重新输入未兑换卡号", message());
		number.setText("CARD0002");
		card.findViewById(R.id.btn_change).performClick();
		assertEquals("该兑换卡已经兑换了，请重新输入未兑换卡号", message());

		number.setText("CARD0001");
		card.findViewById(R.id.btn_change).performClick();
		TextView name = (TextView) card.findViewById(R.id.bookName);
		// A valid card first shows the book it grants, and the exchange happens only on the
		// confirm tap.
		AppTest.runUntil(() -> name.isShown());
		assertEquals("药理学", name.getText().toString());
		card.findViewById(R.id.btn_sure_change).performClick();
		assertEquals("兑换成功", message());
		// A file type of 0 means the book is now on the user's server shelf as bought.
		assertEquals(0, ShopScreens.shelved("zhangsan", "1008"));
	}
}
