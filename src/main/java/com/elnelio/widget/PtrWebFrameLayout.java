package com.elnelio.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.elnelio.shucheng.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * The reader's pull frame around the article's WebView: pulled down at the top of the article it
 * opens the chapter before, pulled up at its bottom the chapter after. The header and footer say
 * which.
 */
public class PtrWebFrameLayout extends PtrFrameLayout {

	private TextView mHeaderText;
	private TextView mFooterText;

	public PtrWebFrameLayout(Context context) {
		this(context, null);
	}

	public PtrWebFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrWebFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHeaderText = createText(context);
		mFooterText = createText(context);
		setHeaderView(mHeaderText);
		setFooterView(mFooterText);
		onPtrStateChanged(false, STATE_IDLE);
		onPtrStateChanged(true, STATE_IDLE);
	}

	private static TextView createText(Context context) {
		TextView text = new TextView(context);
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		text.setPadding(0, padding, 0, padding);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		return text;
	}

	@Override
	protected void onPtrStateChanged(boolean atFooter, int state) {
		TextView text = atFooter ? mFooterText : mHeaderText;
		if (text == null) {
			return;
		}
		switch (state) {
			case STATE_RELEASE:
				text.setText(atFooter ? R.string.ptr_release_next : R.string.ptr_release_pre);
				break;
			case STATE_LOADING:
				text.setText(R.string.ptr_loading_chapter);
				break;
			default:
				text.setText(atFooter ? R.string.ptr_pull_next : R.string.ptr_pull_pre);
				break;
		}
	}
}
