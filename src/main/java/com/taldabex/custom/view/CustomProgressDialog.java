/*
 * Provides a loading dialog built in code, with no layout resource. Callers get one from
 * createDialog, set its text with setMessage and call show on it; BaseIndexFragment creates one
 * lazily and reuses it.
 */
package com.taldabex.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: a spinning progress bar with a message under it.
 */
public class CustomProgressDialog extends Dialog {
	private TextView messageView;

	/**
	 * Private, so createDialog is the only way to get an instance.
	 */
	private CustomProgressDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Converts 16 dp to pixels; for example, a display density of 2.0 gives 32 px of padding
		// on each side.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		layout.addView(messageView);
		setContentView(layout);
		// A touch outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
