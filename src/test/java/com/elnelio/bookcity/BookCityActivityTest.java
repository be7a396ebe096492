package com.elnelio.bookcity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		// The list fills after the server replies; a click before a row exists would throw.
		AppTest.runUntil(() -> chosen.getChildCount() > 0);

		chosen.getChildAt(0).findViewById(R.id.jingpin_layout1).performClick();
		Intent detail = shadowOf(city).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9787117100059", detail.getStringExtra("EISBN"));

		EditText search = (EditText) city.findViewById(R.id.search_bt);
		search.setText("外科");
		// IME_NULL reaches the field's editor-action handling as an Enter press would. The search
		// screen it starts is only recorded, so it is built below from that intent.
		search.onEditorAction(EditorInfo.IME_NULL);
		BookListActivity results = Robolectric.buildActivity(BookListActivity.class,
				shadowOf(city).getNextStartedActivity()).setup().get();
		ListView found = (ListView) results.findViewById(R.id.shujilist_layout);
		AppTest.runUntil(() -> found.getChildCount() > 0);
		// Exactly these two titles in this order; any other shown cell changes the string.
		assertEquals("外科学;外科护理学;", titles(found));
	}
}
