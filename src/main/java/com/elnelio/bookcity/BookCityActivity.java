/*
 * Shows the book city screen with three tab panels for featured, ranking and category lists, a
 * search field, and buttons to return to the shelf or log in. Each panel is filled by its own
 * builder created in findView, and the featured builder is loaded at once so that tab shows data
 * on opening. A tab click shows its panel, hides the other two, asks that builder for its list and
 * restyles all three tab buttons so only the active one is highlighted. Submitting the search
 * opens BookListActivity with the typed text.
 */
package com.elnelio.bookcity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.login.LoginActivity;
import com.elnelio.shucheng.R;

public class BookCityActivity extends BaseActivity {
	private TextView shujiaBt;
	private ImageView loginBt;
	private TextView jingpinBt;
	private TextView paihangBt;
	private TextView leibieBt;
	private EditText searchBt;
	private RelativeLayout jingpinLayout;
	private RelativeLayout leibieLayout;
	private RelativeLayout paihangLayout;
	private JingXuanBuilder jingXuanBuilder;
	private PaihangBuilder paihangBuilder;
	private LeibieBuilder leibieBuilder;
	
	public static int task_id1 = 1;
	public static int task_id2 = 2;
	public static int task_id3 = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookcity);		
	}

	@Override
	protected void findView() {
		shujiaBt = (TextView) findViewById(R.id.shujia_id);
		loginBt = (ImageView) findViewById(R.id.login_bt);
		jingpinBt = (TextView) findViewById(R.id.jingpin_bt);
		paihangBt = (TextView) findViewById(R.id.paihang_bt);
		leibieBt = (TextView) findViewById(R.id.leibie_bt);
		searchBt = (EditText) findViewById(R.id.search_bt);
		jingpinLayout = (RelativeLayout) findViewById(R.id.jingpin_layout);
		leibieLayout = (RelativeLayout) findViewById(R.id.leibie_layout);
		paihangLayout = (RelativeLayout) findViewById(R.id.paihang_layout);
		//参数2存放精选用的布局
		jingXuanBuilder = new JingXuanBuilder(this, jingpinLayout,null);
		//参数2存放排行用的布局
		paihangBuilder = new PaihangBuilder(this, paihangLayout,null);
		//参数2存放类别用的布局
		leibieBuilder=new LeibieBuilder(this, leibieLayout,null);
		// Featured is the tab shown first, so only its builder loads at creation; the other two
		// load when their tab is clicked.
		jingXuanBuilder.showListData();
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setListener() {
		// 返回书架
		shujiaBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returning to the shelf just closes this screen, which MainActivity starts for a
				// result.
				BookCityActivity.this.finish();
			}
		});
		// 登录
		loginBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookCityActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
		//精选
		jingpinBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab handler follows the same pattern: the chosen panel becomes visible and
				// its builder reloads its list on every click, then its button gets the
				// highlighted background and white text while the other two get a transparent
				// background and the tab color.
				jingpinLayout.setVisibility(View.VISIBLE);
				leibieLayout.setVisibility(View.GONE);
				paihangLayout.setVisibility(View.GONE);
				jingXuanBuilder.showListData();
				jingpinBt.setBackgroundResource(R.drawable.tab_bar_bgl);
				jingpinBt.setTextColor(getResources().getColor(R.color.white));
				leibieBt.setBackgroundResource(R.drawable.transparent);
				paihangBt.setBackgroundResource(R.drawable.transparent);
				leibieBt.setTextColor(getResources().getColor(R.color.tab_color));
				paihangBt.setTextColor(getResources().getColor(R.color.tab_color));
			}
		});
		//类别
		leibieBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leibieLayout.setVisibility(View.VISIBLE);
				jingpinLayout.setVisibility(View.GONE);
				paihangLayout.setVisibility(View.GONE);
				leibieBuilder.showListData();
				leibieBt.setBackgroundResource(R.drawable.tab_bar_bgl);
				leibieBt.setTextColor(getResources().getColor(R.color.white));
				jingpinBt.setBackgroundResource(R.drawable.transparent);
				paihangBt.setBackgroundResource(R.drawable.transparent);
				jingpinBt.setTextColor(getResources().getColor(R.color.tab_color));
				paihangBt.setTextColor(getResources().getColor(R.color.tab_color));
			}
		});
		//排行
		paihangBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leibieLayout.setVisibility(View.GONE);
				jingpinLayout.setVisibility(View.GONE);
				paihangLayout.setVisibility(View.VISIBLE);
				paihangBuilder.showListData();
				paihangBt.setBackgroundResource(R.drawable.tab_bar_bgl);
				paihangBt.setTextColor(getResources().getColor(R.color.white));
				jingpinBt.setBackgroundResource(R.drawable.transparent);
				leibieBt.setBackgroundResource(R.drawable.transparent);
				jingpinBt.setTextColor(getResources().getColor(R.color.tab_color));
				leibieBt.setTextColor(getResources().getColor(R.color.tab_color));
			}
		});
		// 搜索
		searchBt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// Only action id 0 (EditorInfo.IME_NULL) starts a search; for other actions false
				// is returned so the event is not consumed.
				if (actionId == 0) {
					String condition = searchBt.getText().toString();
					Intent intent = new Intent(BookCityActivity.this,BookListActivity.class);
					// The typed text is passed unchanged as PARAMS next to the base URL; an empty
					// field still opens the list screen.
					intent.putExtra(BookListActivity.URL_PATH,"http://shop.example/clientServer.htm?method=getBooksByCondition&");
					intent.putExtra(BookListActivity.PARAMS, condition);
					startActivity(intent);
					flag = true;
				}
				return flag;
			}
		});
	}
}
