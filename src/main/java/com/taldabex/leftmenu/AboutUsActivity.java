/*
 * Shows the app's version name under a restyled shared title bar, and closes when the back arrow
 * is tapped. onCreate inflates the layout, then findView binds, styles and fills the views, then
 * setListener wires the back arrow; the views must be found before any listener can be attached.
 */
package com.taldabex.leftmenu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.activity.BaseActivity;
import com.elnelio.shucheng.R;

public class AboutUsActivity extends BaseActivity {
	
	private RelativeLayout toolBarRl;//标题栏
	//标题栏板块
	private ImageView backIv;//返回按钮
	private RelativeLayout titleRl;//标题背景Rl
	private TextView titleText;//标题
	private ImageView rightIv;//右侧按钮
	private TextView version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_us);
		findView();
		setListener();
	}
	
	private void findView(){
		toolBarRl = (RelativeLayout) findViewById(R.id.title_bar);
		backIv = (ImageView)findViewById(R.id.title_back);
		titleRl = (RelativeLayout)findViewById(R.id.rl_title);
		titleText = (TextView)findViewById(R.id.tv_title_text);
		rightIv = (ImageView)findViewById(R.id.title_rightIcon);
		version = (TextView) findViewById(R.id.tv_version);
		try {
			// Flags 0 ask only for basic info about this app's own package. If the lookup throws,
			// the version text keeps its layout default and only a stack trace is printed.
			PackageInfo packageInfoa = this.getPackageManager().getPackageInfo(  
			    this.getPackageName(), 0);  
			version.setText("版本V"+packageInfoa.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		
		toolBarRl.setBackgroundColor(getResources().getColor(R.color.green_light));
		backIv.setImageResource(R.drawable.nav_back_white);
		// The title block and right icon are hidden so the bar shows only the white back arrow and
		// the plain "about us" text.
		titleRl.setVisibility(View.GONE);
		rightIv.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getString(R.string.about_us));
		titleText.setTextColor(getResources().getColor(R.color.white));
	}
	
	private void setListener(){

		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AboutUsActivity.this.finish();
			}
		});
	}

}
