/*
 * Contract for a pager indicator that binds to a ViewPager, optionally at a start page, and also
 * receives page-change callbacks.
 */
package com.elnelio.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator  extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);


    void setViewPager(ViewPager view, int initialPosition);


    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener);
}
