package com.elnelio;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Setting the content view runs the screen's findView, setListener and initData, in that order.
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after the layout is set, so findView can look up the subclass's views and initData
		// can fill them.
		init();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		init();
	}

	private void init() {
		findView();
		setListener();
		initData();
	}

	protected abstract void findView();

	protected abstract void setListener();

	protected abstract void initData();
}
