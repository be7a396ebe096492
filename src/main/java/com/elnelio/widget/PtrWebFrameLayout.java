package com.elnelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnelio.shucheng.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * The reader's pull frame around the article's WebView: pulled down at the top of the article it
 * opens the chapter before, pulled up at its bottom the chapter after. The header and footer say
 * which.
 */
public class PtrWebFrameLayout extends PtrClassicFrameLayout {

	public PtrWebFrameLayout(Context context) {
		super(context);
	}

	public PtrWebFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PtrWebFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onPtrStateChanged(boolean atFooter, int state) {
		// The same handler serves both ends; atFooter picks the footer's text.
		TextView text = atFooter ? mFooterText : mHeaderText;
		switch (state) {
			case STATE_RELEASE:
				text.setText(atFooter ? R.string.ptr_release_next : R.string.ptr_release_pre);
				break;
			case STATE_LOADING:
				text.setText(R.string.ptr_loading_chapter);
				break;
			// Every state but release and loading shows the pull prompt.
			default:
				text.setText(atFooter ? R.string.ptr_pull_next : R.string.ptr_pull_pre);
				break;
		}
	}
}
