/*
 * Static screen that fills the shared text-page layout with the about title and the about text,
 * the latter formatted with BaseApplication.VERSION_NAME. Back closes it.
 */
package com.elnelio.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnelio.BaseApplication;
import com.elnelio.shucheng.R;

/**
 * The "about" screen: the app's name, version and what it does.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as StatementActivity. The version name, read in BaseApplication.onCreate, is
		// the format argument of about_text.
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.about_title);
		((TextView) findViewById(R.id.tv_text)).setText(getString(R.string.about_text, BaseApplication.VERSION_NAME));
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
