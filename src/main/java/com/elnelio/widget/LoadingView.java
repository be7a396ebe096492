/*
 * Loading screen that inflates loading_view and adds it as a full-size child. It keeps references
 * to that root, the progress bar and the app-name text.
 */
package com.elnelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.shucheng.R;

public class LoadingView extends RelativeLayout {
	
	private RelativeLayout father;
	
	private TextView textName;
	private ProgressBar progressBar;
	private Context context;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.loading_view, null);
        addView(view, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
		father=view;
		// The lookups run on this container and find ids inside the child added just above.
		progressBar = (ProgressBar) findViewById(R.id.fullLoadingPageProBar);
		textName = (TextView) findViewById(R.id.fullLoading_appname);

	}

}
