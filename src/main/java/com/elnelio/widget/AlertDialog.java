/*
 * Builds a confirm dialog in code rather than from a layout. builder() creates a white vertical
 * panel holding a centred message and a row of two equal-width text buttons, both hidden, and
 * wraps it in a title-less Dialog. setMsg and the two button setters fill in text and reveal a
 * button, and show() opens the dialog. builder() must run before any other method, since they all
 * use the views and the dialog it creates; each setter returns this for chaining.
 */
package com.elnelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog: a message over a negative and a positive button. Either button runs its
 * listener and closes the dialog. Use: new AlertDialog(ctx).builder().setMsg(..)
 * .setPositiveButton(..).setNegativeButton(..).show().
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView msgView;
	private LinearLayout buttonRow;
	private TextView negativeButton;
	private TextView positiveButton;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		int pad = dip(16);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		// At least 260 dp wide, so a short message does not shrink the dialog.
		content.setMinimumWidth(dip(260));

		msgView = new TextView(context);
		msgView.setTextColor(Color.BLACK);
		msgView.setTextSize(16);
		msgView.setGravity(Gravity.CENTER);
		// The message gets twice as much padding above and below as at its sides.
		msgView.setPadding(pad, pad * 2, pad, pad * 2);
		content.addView(msgView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		content.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Negative is added first, so it sits on the left and positive on the right.
		negativeButton = button(Color.parseColor("#666666"));
		positiveButton = button(Color.parseColor("#3DB36B"));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		return this;
	}

	/**
	 * Width 0 with weight 1 shares the row equally among the visible buttons. A GONE button takes
	 * no share, so a single button that has been set fills the whole row.
	 */
	private TextView button(int textColor) {
		TextView button = new TextView(context);
		button.setTextColor(textColor);
		button.setTextSize(16);
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, dip(12), 0, dip(12));
		button.setVisibility(View.GONE);
		buttonRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public AlertDialog setMsg(String msg) {
		msgView.setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		setButton(positiveButton, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		setButton(negativeButton, text, listener);
		return this;
	}

	/**
	 * Calling a setter again replaces both the text and the click handler.
	 */
	private void setButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the button still works and only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismisses after the caller's listener has run, so that listener runs while the
				// dialog is still showing.
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}

	private int dip(int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
