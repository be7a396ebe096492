/*
 * Robolectric tests of BookMainActivity and the screens its entries open: rankings, classify,
 * special topics, the more lists and search. All requests are answered by StandInServer, which a
 * @Before starts. Screens are followed with ShopScreens.next, and lists are read with titles,
 * which scrolls to every adapter position so that rows off screen count too. The network-failure
 * cases change the http.proxyPort system property, through AppTest.failNetwork or a silent
 * ServerSocket, and put the old value back in a finally block so later tests can reach the server
 * again.
 */
package com.taldabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnelio.AppTest;
import com.elnelio.shucheng.R;
import com.elnelio.unity.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookMainActivityTest {

	@Before
	public void startServer() {
		StandInServer.start();
	}

	private static BookMainActivity launch() {
		// The home is launched with an ACTION_MAIN intent and brought up to the resumed, visible
		// state.
		return Robolectric.buildActivity(BookMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	/** The book titles the rows of a goods list show, top down, scrolling it as a user would. */
	private static List<String> titles(RecyclerView list) {
		// This works from the adapter's item count, not from the children, so it covers rows
		// beyond the screen as well.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// The lambda below needs an effectively final copy of the loop index.
			int at = i;
			list.scrollToPosition(at);
			// After each scroll, it waits until the holder for that position is bound before
			// reading its title.
			AppTest.runUntil(() -> list.findViewHolderForAdapterPosition(at) != null);
			View row = list.findViewHolderForAdapterPosition(at).itemView;
			out.add(((TextView) row.findViewById(R.id.tv_book_name)).getText().toString());
		}
		return out;
	}

	/** The rankings opened from the home, their first ten books shown and scrolled to the end. */
	private static BookRankingActivity rankingScrolledToItsEnd() {
		BookMainActivity main = launch();
		main.findViewById(R.id.rl_rank).performClick();
		BookRankingActivity ranking = ShopScreens.next(main, BookRankingActivity.class);
		RecyclerView books = goods(ranking);
		// The first page of the rankings holds ten books.
		AppTest.runUntil(() -> books.getAdapter().getItemCount() == 10);
		books.scrollToPosition(9);
		// It waits until the list cannot scroll further down, so the last row is on screen and a
		// pull-up counts as asking for the next page.
		AppTest.runUntil(() -> !books.canScrollVertically(1));
		return ranking;
	}

	private static RecyclerView goods(Activity screen) {
		// Every list screen used here shows its books in iRecyclerView, and the helper returns
		// only once the first rows are laid out.
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.iRecyclerView);
		AppTest.runUntil(() -> list.getChildCount() > 0);
		return list;
	}

	@Test
	public void homeShowsTheServersRecommendedSpecialAndCatalogueBooks() {
		BookMainActivity main = launch();
		GridView recommend = (GridView) main.findViewById(R.id.gv_recommend);
		AppTest.runUntil(() -> recommend.getChildCount() > 0);
		// After the recommended grid fills, another 500 ms lets the special-offer and catalogue
		// blocks arrive.
		AppTest.runFor(500);
		List<String> shown = ShopScreens.texts(main.findViewById(R.id.scrollview));
		// the stand-in's recommended books, its special offers, and its catalogue blocks with their books
		assertTrue(shown.toString(), shown.contains("外科学"));
		assertTrue(shown.toString(), shown.contains("￥54.40"));
		assertTrue(shown.toString(), shown.contains("临床医学"));
		assertTrue(shown.toString(), shown.contains("主编：陈志强"));
		assertTrue(((GridView) main.findViewById(R.id.gv_special_offer)).getChildCount() > 0);
	}

	@Test
	public void firstRunGuidePagesThroughAndStaysClosedOnceStarted() {
		BookMainActivity main = launch();
		FrameLayout guide = (FrameLayout) main.findViewById(R.id.rl_first_view);
		// On a first run the guide frame holds the guide as its one child.
		assertEquals(1, guide.getChildCount());
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(5, pages.getAdapter().getCount());
		for (int i = 1; i < 5; i++) {
			// The guide pages through 1 to 4 without smooth scrolling, with 50 ms allowed for each
			// page to settle.
			pages.setCurrentItem(i, false);
			AppTest.runFor(50);
		}
		// The last child is the default, but a ViewPager's children need not follow page order.
		// The loop below therefore picks whichever step_start button is visible.
		View start = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.step_start);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View candidate = pages.getChildAt(i).findViewById(R.id.step_start);
			if (candidate.getVisibility() == View.VISIBLE) {
				start = candidate;
			}
		}
		// performClick returns true only if a click listener handled the tap.
		assertTrue(start.performClick());
		assertEquals(0, guide.getChildCount());
		// FIRST_VIEW defaults to true when it is unset, so reading false here proves the tap
		// stored it.
		assertTrue(!PreferenceUtil.getInstance(main).getBoolean(PreferenceUtil.FIRST_VIEW, true));

		// A fresh launch reads the stored flag and adds no guide.
		BookMainActivity again = launch();
		assertEquals(0, ((FrameLayout) again.findViewById(R.id.rl_first_view)).getChildCount());
	}

	@Test
	public void rankingWithACategoryChosenListsThatCategorysBestSellers() {
		BookMainActivity main = launch();
		main.findViewById(R.id.rl_rank).performClick();
		BookRankingActivity ranking = ShopScreens.next(main, BookRankingActivity.class);
		RecyclerView books = goods(ranking);
		ranking.findViewById(R.id.rl_category_sales).performClick();
		// The category list opens in a popup, which is the application's latest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		RecyclerView categories = (RecyclerView) popup.getContentView().findViewById(R.id.pop_listview);
		AppTest.runUntil(() -> ShopScreens.texts(categories).contains("基础医学"));
		ShopScreens.row(categories, "基础医学").performClick();
		// The chosen category has three books, so the test waits for the adapter to reach that
		// count.
		AppTest.runUntil(() -> books.getAdapter().getItemCount() == 3);
		// the catalogue's books, the best-selling first
		assertEquals(Arrays.asList("系统解剖学", "生理学", "局部解剖学"), titles(books));
		// The header takes the name of the chosen category.
		assertEquals("基础医学", ((TextView) ranking.findViewById(R.id.tv_category_sales)).getText().toString());
	}

	@Test
	public void rankingsSecondPageIsAppendedWhenPulledUpAtTheEnd() {
		BookRankingActivity ranking = rankingScrolledToItsEnd();
		RecyclerView books = goods(ranking);
		// The drag starts at 80% of the frame's height and moves 600 upwards, below the last row.
		ShopScreens.pullUp(ranking.findViewById(R.id.refreshView));
		// the eleventh book, the least sold, comes on the second page after the first ten
		AppTest.runUntil(() -> books.getAdapter().getItemCount() == 11);
		List<String> shown = titles(books);
		assertEquals("系统解剖学", shown.get(0));
		assertEquals("康复护理学", shown.get(10));
	}

	@Test
	public void rankingsPageThatFailedToLoadIsAskedForAgainOnTheNextPull() throws Exception {
		BookRankingActivity ranking = rankingScrolledToItsEnd();
		RecyclerView books = goods(ranking);
		// failNetwork returns the port in use before the failure, which the finally block
		// restores.
		String port = AppTest.failNetwork();
		try {
			ShopScreens.pullUp(ranking.findViewById(R.id.refreshView));
			// The failed page shows the check-network toast.
			AppTest.runUntil(() -> ranking.getString(R.string.check_network_tip).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		AppTest.runFor(1200);                           // the footer closes (durationToCloseHeader 1000)
		// This second pull must ask for the failed page again. If the failed page had been counted
		// as loaded, the eleventh book would never arrive.
		ShopScreens.pullUp(ranking.findViewById(R.id.refreshView));
		AppTest.runUntil(() -> books.getAdapter().getItemCount() == 11);
		assertEquals("康复护理学", titles(books).get(10));
	}

	@Test
	public void homeLeftWhileItsRequestsWaitSurvivesTheirFailure() throws Exception {
		// The current proxy port is saved so the finally block can point requests back at the
		// server.
		String port = System.getProperty("http.proxyPort");
		ActivityController<BookMainActivity> home;
		// a port that takes connections and never answers holds the home's requests
		try (ServerSocket silent = new ServerSocket(0)) {
			// ServerSocket(0) takes any free port. Pointing the proxy at it makes the home's
			// requests wait there.
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			home = Robolectric.buildActivity(BookMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
			AppTest.runFor(500);                        // the home sends its requests
			home.pause().stop().destroy();              // the user leaves
		} finally {                                     // closing the port fails the waiting requests
			// The socket was closed when the try block ended, before this line runs. So the held
			// requests fail while the activity is already destroyed.
			System.setProperty("http.proxyPort", port);
		}
		// This gives the failed requests time to reach the destroyed home. Any crash in their
		// handling would end the test here.
		AppTest.runFor(1000);
		assertTrue(home.get().isDestroyed());
	}

	@Test
	public void classifysSecondLevelOpensItsGoodsList() {
		BookMainActivity main = launch();
		main.findViewById(R.id.rl_classify).performClick();
		BookClassifyActivity classify = ShopScreens.next(main, BookClassifyActivity.class);
		// The second-level list of the classify screen fills in for the first catalogue once the
		// server answers.
		RecyclerView second = (RecyclerView) classify.findViewById(R.id.recyclerview_second);
		// the first catalogue, 临床医学, shows its second level: 内科学 and 外科学
		AppTest.runUntil(() -> ShopScreens.texts(second).contains("外科学"));
		ShopScreens.row(second, "外科学").performClick();
		// Tapping a second-level entry opens a BookMoreActivity for it, titled with the entry's
		// name.
		BookMoreActivity list = ShopScreens.next(classify, BookMoreActivity.class);
		assertEquals(Arrays.asList("外科学"), titles(goods(list)));
		assertEquals("外科学", ((TextView) list.findViewById(R.id.tv_title_text)).getText().toString());
	}

	@Test
	public void specialTopicShowsItsBooks() {
		BookMainActivity main = launch();
		main.findViewById(R.id.rl_special).performClick();
		BookSpecialActivity topics = ShopScreens.next(main, BookSpecialActivity.class);
		// The topic is picked by the text its row shows in the topics list.
		ShopScreens.row(goods(topics), "内科精选").performClick();
		SpecialTopicDetailActivity topic = ShopScreens.next(topics, SpecialTopicDetailActivity.class);
		RecyclerView books = (RecyclerView) topic.findViewById(R.id.recyclerview);
		AppTest.runUntil(() -> books.getChildCount() > 0);
		// titles reads every book of the topic, including books below the screen.
		assertEquals(Arrays.asList("内科学", "诊断学", "临床药物治疗学"), titles(books));
	}

	@Test
	public void moreListsSortOrderIsReversedByASecondTap() {
		BookMainActivity main = launch();
		main.findViewById(R.id.rl_special_offer).performClick();
		BookMoreActivity more = ShopScreens.next(main, BookMoreActivity.class);
		RecyclerView books = goods(more);
		// The first tap on the price header sorts the special offers one way, and the second tap
		// reverses them.
		more.findViewById(R.id.rl_price).performClick();
		// the special offers by price, the dearest first, then the cheapest first
		AppTest.runUntil(() -> "外科学".equals(titles(books).get(0)));
		more.findViewById(R.id.rl_price).performClick();
		AppTest.runUntil(() -> "基础护理学".equals(titles(books).get(0)));
		// The second row is checked too, so the test shows the reversed order beyond the first
		// book.
		assertEquals("生理学", titles(books).get(1));
	}

	@Test
	public void searchByATypedWordAndByAHotWordListsTheHits() {
		BookMainActivity main = launch();
		// The right-hand title icon of the home opens the search screen.
		main.findViewById(R.id.title_rightIcon).performClick();
		BookSearchActivity search = ShopScreens.next(main, BookSearchActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("解剖");
		search.findViewById(R.id.tv_search).performClick();
		// A typed word opens a BookMoreActivity with only the matching books.
		assertEquals(Arrays.asList("系统解剖学", "局部解剖学"), titles(goods(ShopScreens.next(search, BookMoreActivity.class))));

		View hotWords = search.findViewById(R.id.fl_hot_words);
		// Hot words come from the server, so the test waits until the chosen one is shown.
		AppTest.runUntil(() -> ShopScreens.texts(hotWords).contains("药理"));
		// Tapping a hot word searches for it and opens another more list.
		ShopScreens.withText(hotWords, "药理").performClick();
		assertEquals(Arrays.asList("药理学"), titles(goods(ShopScreens.next(search, BookMoreActivity.class))));
	}

	@Test
	public void searchThatFindsNothingSaysSo() {
		BookMainActivity main = launch();
		main.findViewById(R.id.title_rightIcon).performClick();
		BookSearchActivity search = ShopScreens.next(main, BookSearchActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("量子力学");
		search.findViewById(R.id.tv_search).performClick();
		BookMoreActivity none = ShopScreens.next(search, BookMoreActivity.class);
		TextView noData = (TextView) none.findViewById(R.id.tv_no_data);
		// The no-data text appears only after the empty answer arrives.
		AppTest.runUntil(() -> noData.isShown());
		assertEquals("抱歉，没有找到对应的图书", noData.getText().toString());
		// An empty answer leaves the list without rows.
		assertEquals(0, ((RecyclerView) none.findViewById(R.id.iRecyclerView)).getChildCount());
	}
}
