/*
 * Contract for an activity hosting a SlidingMenu: setting the behind view from a layout id or a
 * view, reaching the menu, toggling it, and showing the content, the menu or the secondary menu.
 */
package com.elnelio.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

    public void setBehindContentView(int id);

    public void setBehindContentView(View v, ViewGroup.LayoutParams params);

    public void setBehindContentView(View v);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    public void setSlidingActionBarEnabled(boolean enabled);

}
