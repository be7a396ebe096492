package com.taldabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.elnelio.AppTest;
import com.elnelio.shucheng.R;
import com.elnelio.unity.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookMainActivityTest {

	@Before
	public void startServer() {
		StandInServer.start();
	}

	private static BookMainActivity launch() {
		return Robolectric.buildActivity(BookMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	private static void texts(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void homeShowsTheServersRecommendedSpecialAndCatalogueBooks() {
		BookMainActivity main = launch();
		GridView recommend = (GridView) main.findViewById(R.id.gv_recommend);
		AppTest.runUntil(() -> recommend.getChildCount() > 0);
		AppTest.runFor(500);
		List<String> shown = new ArrayList<String>();
		texts(main.findViewById(R.id.scrollview), shown);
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
		assertEquals(1, guide.getChildCount());
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(5, pages.getAdapter().getCount());
		for (int i = 1; i < 5; i++) {
			pages.setCurrentItem(i, false);
			AppTest.runFor(50);
		}
		View start = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.step_start);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View candidate = pages.getChildAt(i).findViewById(R.id.step_start);
			if (candidate.getVisibility() == View.VISIBLE) {
				start = candidate;
			}
		}
		assertTrue(start.performClick());
		assertEquals(0, guide.getChildCount());
		assertTrue(!PreferenceUtil.getInstance(main).getBoolean(PreferenceUtil.FIRST_VIEW, true));

		BookMainActivity again = launch();
		assertEquals(0, ((FrameLayout) again.findViewById(R.id.rl_first_view)).getChildCount());
	}
}
