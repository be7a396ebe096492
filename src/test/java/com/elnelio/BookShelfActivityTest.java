package com.elnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderActivity;
import com.elnelio.shucheng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {

	@Test
	public void cloudBookIsDownloadedOnWifiAndOpensInTheReader() {
		StandInServer.start();
		AppTest.login("zhangsan", "10001");
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		RecyclerView books = (RecyclerView) shelf.findViewById(R.id.iRecyclerView);
		// the user's books on the server: 内科学 (1001) and a preview of 1005
		AppTest.runUntil(() -> books.getChildCount() == 2);
		android.view.View row = row(books, "内科学");
		row.findViewById(R.id.rl_cloud).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.runUntil(() -> {
			BookBean saved = DBAdapter.getInstance(shelf).getBookBeanData("1001");
			return saved != null && saved.downstatus == 7;
		});
		AppTest.runFor(300);

		row(books, "内科学").findViewById(R.id.book_img1).performClick();
		Intent open = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1001", open.getStringExtra("bookId"));
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, open).setup().get();
		List<WebView> pages = new ArrayList<WebView>();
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

	private static android.view.View row(RecyclerView books, String name) {
		for (int i = 0; i < books.getChildCount(); i++) {
			android.view.View row = books.getChildAt(i);
			if (name.contentEquals(((android.widget.TextView) row.findViewById(R.id.tv_book_name)).getText())) {
				return row;
			}
		}
		throw new AssertionError(name + " is not on the shelf");
	}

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
