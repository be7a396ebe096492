package com.elnelio.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text that shows its first lines folded, ending in an ellipsis; a tap unfolds the whole text
 * and the next tap folds it again.
 */
public class FolderTextView extends TextView {
	private static final int FOLD_LINES = 4;
	private boolean folded = true;

	public FolderTextView(Context context) {
		super(context);
		init();
	}

	public FolderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FolderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Starts folded at 4 lines, cut with a trailing ellipsis.
		setMaxLines(FOLD_LINES);
		setEllipsize(TextUtils.TruncateAt.END);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				folded = !folded;
				// Integer.MAX_VALUE lifts the limit; the ellipsis shows only while the text is
				// cut.
				setMaxLines(folded ? FOLD_LINES : Integer.MAX_VALUE);
			}
		});
	}
}
