/*
 * Builds a SlidingMenu by hand on a plain activity, with a content view, a behind view and a
 * 100-pixel offset, then opens and closes it. showMenu and toggle both move the menu over time, so
 * each step runs the looper for 600 ms before isMenuShowing and the listener counters are checked.
 */
package com.elnelio.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.elnelio.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {
	/**
	 * Count calls to the open and close listeners, so each transition is seen to fire exactly
	 * once.
	 */
	private int opened;
	private int closed;

	@Test
	public void menuSlidesOpenAndShut() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setContent(new View(activity));
		View behind = new View(activity);
		menu.setMenu(behind);
		menu.setBehindOffset(100);
		menu.setOnOpenListener(() -> opened++);
		menu.setOnCloseListener(() -> closed++);
		activity.setContentView(menu);
		assertFalse(menu.isMenuShowing());

		menu.showMenu();
		AppTest.runFor(600);
		assertTrue(menu.isMenuShowing());
		assertEquals(View.VISIBLE, behind.getVisibility());
		assertEquals(1, opened);

		menu.toggle();
		AppTest.runFor(600);
		assertFalse(menu.isMenuShowing());
		assertEquals(1, closed);
	}
}
