/*
 * Static screen that fills the shared text-page layout with the statement title and text; back
 * closes it.
 */
package com.elnelio.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnelio.shucheng.R;

/**
 * The statement screen: the terms under which the books are read.
 */
public class StatementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as AboutActivity, with a fixed text and no format argument.
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.statement_title);
		((TextView) findViewById(R.id.tv_text)).setText(R.string.statement_text);
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
