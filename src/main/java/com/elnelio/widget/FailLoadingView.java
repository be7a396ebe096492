/*
 * Failure screen that inflates loadfailed_layout and adds it so it fills this RelativeLayout. It
 * then makes that root visible, looks up the status icon, status text and set_net_button, and
 * attaches a click listener to the button.
 */
package com.elnelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.shucheng.R;

public class FailLoadingView extends RelativeLayout {

	private Context context;
	private LinearLayout father;
	private ImageView netstate_icon;
	private TextView net_state_text;
	private Button set_net_button;

	public FailLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Inflated with a null root, so the layout's own root params are dropped and addView
		// supplies MATCH_PARENT for both sizes.
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.loadfailed_layout, null);
		addView(view, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		father = view;
		father.setVisibility(View.VISIBLE);

		// These lookups depend on the child having been added first, since findViewById searches
		// this view's tree.
		netstate_icon = (ImageView) findViewById(R.id.netstate_icon);
		net_state_text = (TextView) findViewById(R.id.net_state_text);
		set_net_button = (Button) findViewById(R.id.set_net_button);

		setListener(context);
	}

	private void setListener(Context context) {
		set_net_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

}
