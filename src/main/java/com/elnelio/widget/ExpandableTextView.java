/*
 * Compound view that pairs a content TextView with a toggle label, which expands the text to 100
 * lines or collapses it to 3. setText fills the content and shows the toggle if the text is
 * non-empty. Half a second later it keeps the toggle only if the text spans three or more lines.
 * Each click flips isExpand and calls expandText or closeText.
 */
package com.elnelio.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnelio.shucheng.R;

public class ExpandableTextView extends LinearLayout {
	private View layoutView;
	private Context mContext;
	private TextView tvContent;
	private TextView tvOption;
	private boolean isExpand;
	private String mText;
	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public ExpandableTextView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		layoutView = View.inflate(mContext, R.layout.view_expandable_textview, null);

		tvContent = (TextView)layoutView.findViewById(R.id.tv_content);
		tvOption = (TextView)layoutView.findViewById(R.id.tv_option);
		tvOption.setVisibility(View.GONE);

		addView(layoutView);
		tvOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isExpand starts false, so the first click expands; the flag flips after the
				// call, so it then matches the new state.
				if(isExpand) {
					closeText();
				} else {
					expandText();
				}
				isExpand = !isExpand;
			}
		});
	}

	public void setText(String txt) {
		mText = txt;
		tvContent.setText(mText);
		if (TextUtils.isEmpty(mText)) {
			tvOption.setVisibility(View.GONE);
		} else {
			tvOption.setVisibility(View.VISIBLE);
		}
		
		// The line count is read later because getLineCount returns 0 until the TextView has been
		// laid out. The Handler binds to the calling thread's Looper, so setText must run on a
		// thread that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if(tvContent.getLineCount()>=3) {
					tvOption.setVisibility(View.VISIBLE);
				} else {
					tvOption.setVisibility(View.GONE);
				}	
			}
		}, 500);
		
	}

	public void expandText() {
		tvContent.setMaxLines(100);
		tvContent.setText(mText);
		tvOption.setText("收起↑");
	}

	public void closeText() {
		tvContent.setMaxLines(3);
		tvContent.setText(mText);
		tvOption.setVisibility(View.VISIBLE);
		tvOption.setText("显示全部↓");
	}
}
