package com.taldabex.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnelio.AppTest;

import java.util.ArrayList;
import java.util.List;

/**
 * What the shop tests share: reading and tapping the views a screen shows, the screens it opens,
 * and what the stand-in server holds.
 */
final class ShopScreens {

	/** The texts the TextViews under view show, in order. */
	static List<String> texts(View view) {
		// Depth-first: a view's own text comes before its children's, and EditTexts and Buttons
		// count as TextViews.
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** The TextView under root that shows text. */
	static TextView withText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		// The instanceof test in the condition ends the loop at once for a view that has no
		// children.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// Returns null when nothing matches. Callers that click the result then fail with a
		// NullPointerException.
		return null;
	}

	/** The child of list (a row) that shows text. */
	static View row(ViewGroup list, String text) {
		// Only direct children are rows, but each is matched against every text beneath it.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " is not in " + texts(list));
	}

	/** The screen that from opened last, checked to be of type, started with the intent from built. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		T next = AppTest.opened(from);
		// The class must match exactly; a subclass fails.
		assertEquals(type, next.getClass());
		return next;
	}

	/** A list of the stand-in server's data as it holds it now (favourites, users, cards...). */
	static JSONArray server(String name) {
		return AppTest.held(name);
	}

	/** Whether the server holds an entry of its list name with the given user and book. */
	static boolean serverHas(String name, String user, String book) {
		for (Object entry : server(name)) {
			// A missing key reads as null, and equals on the expected value then gives false.
			if (user.equals(((JSONObject) entry).getString("user")) && book.equals(((JSONObject) entry).getString("book"))) {
				return true;
			}
		}
		return false;
	}

	/** The file type (0 bought, 1 try-read) of a book on a user's server shelf; -1 when it is not there. */
	static int shelved(String user, String book) {
		for (Object entry : server("users")) {
			if (user.equals(((JSONObject) entry).getString("name"))) {
				for (Object shelved : ((JSONObject) entry).getJSONArray("books")) {
					if (book.equals(((JSONObject) shelved).getString("id"))) {
						return ((JSONObject) shelved).getIntValue("filetype");
					}
				}
			}
		}
		return -1;
	}

	/** A finger dragging the content of a pull frame up from near its bottom, as to load more. */
	static void pullUp(View frame) {
		// Starts at 80% of the frame's height and moves 600 px up.
		AppTest.drag(frame, 0.8f, -600);
	}
}
