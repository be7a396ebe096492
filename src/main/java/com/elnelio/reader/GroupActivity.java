/*
 * Shows one group of articles from a book in a WebView. onCreate reads the book id, eisbn, title
 * and paths from the intent and builds the ReaderUtil and WebViewWrapper. It then loads the
 * group's article list off the main thread and wraps it in an ArticleBean. A ParseContentTask
 * turns that article into HTML and reports back through the two callbacks this class implements,
 * and onPostExecute loads the HTML into the WebView. Touch coordinates are forwarded to the
 * wrapper for pop-up placement, and the MediaPlayer shared with the wrapper is released in
 * onDestroy.
 */
package com.elnelio.reader;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BaseActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.Utils2_1;

public class GroupActivity extends BaseActivity implements ParseContentTask.ParseContentCallBack {

	private View rootView;
	private RelativeLayout back;
	private TextView title;
	private WebView webView;
	private ReaderUtil util;
	private String titleName;
	private String mBookId;
	private String mEisbn;
	private String groupPath;
	private String relativePath;
	private ProgressDialog progressDialog;
	private WebViewWrapper webViewWrapper;
	private String groupContent;
	/**
	 * Created with the activity, handed to the wrapper in onCreate, and released only in
	 * onDestroy.
	 */
	private MediaPlayer player = new MediaPlayer();
	private TextView tvPopText;

	@Override
	protected void findView() {
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.view_mainreader_group, null);
        setContentView(rootView);
		mBookId = getIntent().getStringExtra("bookId");
		mEisbn = getIntent().getStringExtra("eisbn");
		titleName = getIntent().getStringExtra("name");
		groupPath = getIntent().getStringExtra("groupPath");
		relativePath = getIntent().getStringExtra("relativePath");
		// An empty or null relativePath selects the non-XML loading branch in the background task
		// below.
		util = new ReaderUtil(relativePath);
		title = (TextView) findViewById(R.id.tv_name);
		title.setText(titleName);
		back = (RelativeLayout) findViewById(R.id.rl_back);
        webView = (WebView) findViewById(R.id.web_view);
        
        tvPopText = (TextView) findViewById(R.id.tv_pop_text);
        webViewWrapper = new WebViewWrapper(this, webView, mBookId, mEisbn, rootView, new Handler(), tvPopText, relativePath);
        webViewWrapper.setPlayer(player);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The progress dialog opens in onPreExecute and is dismissed before the result is checked,
		// so it closes on both success and failure.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				// With no relative path the group is read by id and group path; otherwise
				// groupPath is appended to the book's directory to form the XML file path.
				if(TextUtils.isEmpty(GroupActivity.this.relativePath)){
					groupContent = util.getGroupArticleList(mBookId, groupPath);
				}else{
					groupContent = util.getXmlArticleList(mBookId, util.getBookPathByBookId(mBookId) + groupPath);
				}

				return groupContent;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressDialog(getString(R.string.loading));
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dismissProgressDialog();
				// If the activity is finishing while the load completes, the result is dropped and
				// nothing further starts.
				if (isFinishing()) {
					return;
				}

				if (TextUtils.isEmpty(result)) {  // 如果没有这一节的内容，代表解析数据失败
					Toast.makeText(getApplicationContext(), getString(R.string.parse_faild_context_wrong), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					ArticleBean article = new ArticleBean();
					article.content = result;
					article.title = titleName;
					article.eisbn = mEisbn;
					// The wrapper gets the same article instance that is then passed to the parse
					// task.
					webViewWrapper.setCurrentArticle(article);
					ParseContentTask task = new ParseContentTask(GroupActivity.this, article, true, relativePath);
					task.setParseContentCallBack(GroupActivity.this);
					task.execute(mBookId);
				}
			}
		}.execute();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Every touch, including touches on child views, updates the wrapper's pop-up position
		// before normal dispatch.
		int mPopPositionY = (int) ev.getY();
		int mPopPositionX = (int) ev.getX();
		if (webViewWrapper != null){
			webViewWrapper.setPopPosXAndY(mPopPositionX, mPopPositionY);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 显示进度条
	 * 
	 */
	public void showProgressDialog(final String messageString) {
		// The dialog is created lazily on first use and then reused; later calls only change its
		// message and show it again if it is hidden.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(GroupActivity.this);
				}
				progressDialog.setMessage(messageString);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	/**
	 *  取消进度条
	 */
	public void dismissProgressDialog() {
		// Posted like the show call, so it is queued after any pending show and does not run ahead
		// of it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onPreExecute(boolean isMustOpen) {
		// The dialog is shown only when the parse task asks for it.
		if(isMustOpen){
			 showProgressDialog(getString(R.string.loading));
		}
		
	}

	@Override
	public void onPostExecute(String content, ArticleBean currentArticle) {
		dismissProgressDialog();
		// The book's resource path is the base URL, so relative links inside the HTML resolve
		// against the book's files.
		String componentPath = util.getBookResourcePathById(mBookId);
		webView.loadDataWithBaseURL(componentPath, content, "text/html", "UTF-8", null);
		
		// Night mode dims the screen to 0.5 brightness; otherwise it is set to 0.75.
		if(Utils2_1.isNightMode(this)){
			Utils2_1.setScreenBrightness(0.5f, this, null);
		}else{
			Utils2_1.setScreenBrightness(0.75f, this, null);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webViewWrapper != null){
			// Videos are paused through the wrapper before the shared player is released.
			webViewWrapper.pauseAllVideo();
		}
		player.release();
	}

}
