package com.elnelio.bookcity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.AppTest;
import com.elnelio.shucheng.R;
import com.taldabex.activity.BookDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookCityActivityTest {

	/** The titles of the visible book cells of a book city list, three to a row. */
	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			for (int id : new int[] { R.id.jingpin_layout1, R.id.jingpin_layout2, R.id.jingpin_layout3 }) {
				View cell = list.getChildAt(i).findViewById(id);
				if (cell.getVisibility() == View.VISIBLE) {
					sb.append(((TextView) cell.findViewById(R.id.book_title)).getText()).append(';');
				}
			}
		}
		return sb.toString();
	}

	@Test
	public void chosenBooksOpenTheirDetailAndSearchListsTheMatches() {
		StandInServer.start();
		BookCityActivity city = Robolectric.buildActivity(BookCityActivity.class).setup().get();
		ListView chosen = (ListView) city.findViewById(R.id.jingpin_layout).findViewById(R.id.jingpin_list);
		// The chosen list fills from a network reply, so the click waits until at least one row
		// exists.
		AppTest.runUntil(() -> chosen.getChildCount() > 0);

		chosen.getChildAt(0).findViewById(R.id.jingpin_layout1).performClick();
		Intent detail = shadowOf(city).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9787117100059", detail.getStringExtra("EISBN"));

		EditText search = (EditText) city.findViewById(R.id.search_bt);
		search.setText("外科");
		// The search starts another activity rather than filling this one, so the result list is
		// built from the started intent.
		search.onEditorAction(EditorInfo.IME_NULL);
		BookListActivity results = Robolectric.buildActivity(BookListActivity.class,
				shadowOf(city).getNextStartedActivity()).setup().get();
		ListView found = (ListView) results.findViewById(R.id.shujilist_layout);
		AppTest.runUntil(() -> found.getChildCount() > 0);
		assertEquals("外科学;外科护理学;", titles(found));
	}

	@Test
	@Config(qualifiers = "w360dp-h780dp")
	public void newBooksListAsksForItsNextPageAtTheLastRowOfTenBooks() {
		// the stand-in's 11 books come as a page of 10 (four rows, the last with one book) and a page
		// of 1; on this tall screen all four rows fit
		StandInServer.start();
		BookCityActivity city = Robolectric.buildActivity(BookCityActivity.class).setup().get();
		ListView chosen = (ListView) city.findViewById(R.id.jingpin_layout).findViewById(R.id.jingpin_list);
		AppTest.runUntil(() -> chosen.getChildCount() > 0);
		city.findViewById(R.id.jingpin_layout).findViewById(R.id.zuixinmore_layout).performClick();
		BookListActivity newest = AppTest.opened(city);
		ListView rows = (ListView) newest.findViewById(R.id.shujilist_layout);
		// Exactly 10 titles means the first page is complete and the second has not arrived; the
		// second page would make 11.
		AppTest.runUntil(() -> titles(rows).split(";").length == 10);

		// the last row is on the screen, so the user drags the list up and lets go
		long t = SystemClock.uptimeMillis();
		// The drag: DOWN at y=600, MOVEs at 500, 400, 300 and 200, then UP at 200. That is 400
		// pixels upward, all events sharing one time stamp.
		for (int y = 600; y >= 200; y -= 100)
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 600 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 200, 0));
		AppTest.runUntil(() -> titles(rows).split(";").length == 11);
	}

	@Test
	public void categoryTappedWhileItsFirstPageLoadsShowsItsBooksOnce() {
		StandInServer.start();
		BookCityActivity city = Robolectric.buildActivity(BookCityActivity.class).setup().get();
		View tab = city.findViewById(R.id.leibie_layout);
		ListView left = (ListView) tab.findViewById(R.id.left_list);
		ListView right = (ListView) tab.findViewById(R.id.right_list);
		// the user taps the first category as soon as the categories show, while the first page of
		// its books, which the app asks for by itself, is still on its way (the tap is queued before
		// that page's reply can be)
		left.getAdapter().registerDataSetObserver(new DataSetObserver() {
			boolean tapped;

			@Override
			public void onChanged() {
				// Only the first change of the category list taps. Later changes do not, so at
				// most one tap is queued.
				if (!tapped) {
					tapped = true;
					new Handler(Looper.getMainLooper()).post(() -> left.performItemClick(null, 0, 0));
				}
			}
		});
		city.findViewById(R.id.leibie_bt).performClick();
		AppTest.runUntil(() -> right.getChildCount() > 0);
		AppTest.runFor(1000); // a second reply for page 1 would land here
		// Each of the three titles appears once; a first page applied twice would repeat them.
		assertEquals("外科学;内科学;诊断学;", titles(right));
	}
}
