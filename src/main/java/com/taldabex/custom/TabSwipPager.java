package com.taldabex.custom;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of tabs over a ViewPager of fragments, put into the given container. A tap on a tab
 * shows its page; swiping the pages marks the tab of the page shown.
 */
public class TabSwipPager {
	/**
	 * Text colour of the current tab and of the other tabs.
	 */
	private static final int COLOR_SELECTED = Color.parseColor("#3DB36B");
	private static final int COLOR_NORMAL = Color.parseColor("#333333");

	private Context context;
	private FragmentManager fragmentManager;
	private LinearLayout container;
	private LinearLayout tabLayout;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragmentList;
	private ArrayList<TextView> tabViews = new ArrayList<TextView>();

	public TabSwipPager(Context context, FragmentManager fragmentManager, LinearLayout container) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.container = container;
	}

	/**
	 * Builds the tabs and pages; false when there are no fragments or the number of tags does
	 * not match them.
	 */
	public boolean setFragmentList(ArrayList<Fragment> fragmentList, String[] tags) {
		// Bad input returns before the container is touched, so the views already there stay.
		if (fragmentList == null || fragmentList.size() == 0 || tags == null
				|| tags.length != fragmentList.size()) {
			return false;
		}
		this.fragmentList = fragmentList;
		container.setOrientation(LinearLayout.VERTICAL);
		// Calling again rebuilds everything instead of stacking a second row and pager.
		container.removeAllViews();

		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabLayout.setBackgroundColor(Color.WHITE);
		container.addView(tabLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// 10 dp in pixels: at density 2 that is 20 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		tabViews.clear();
		for (int i = 0; i < tags.length; i++) {
			// A final copy of i, so each listener keeps its own tab's index.
			final int index = i;
			TextView tab = new TextView(context);
			tab.setText(tags[i]);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Zero width with weight 1, so all tabs share the row evenly.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			tabViews.add(tab);
		}

		viewPager = new ViewPager(context);
		// FragmentPagerAdapter needs the pager to have an id, because it tags its fragments with
		// it. generateViewId needs API 17.
		viewPager.setId(View.generateViewId());
		// Zero height with weight 1 fills the space under the tab row.
		container.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// All pages are kept, so a page shown by a tap on a far tab is already added to its
		// activity when it becomes visible (the pages load their data then).
		viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
		// The same fragment instances are handed out by position. Reordering fragmentList
		// afterwards would mix up pages and tabs.
		viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int position) {
				return TabSwipPager.this.fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return TabSwipPager.this.fragmentList.size();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// onPageSelected is not called for the first page shown, so tab 0 is marked here.
		selectTab(0);
		return true;
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/**
	 * Null until setFragmentList has succeeded once.
	 */
	public ViewPager getViewPager() {
		return viewPager;
	}
}
