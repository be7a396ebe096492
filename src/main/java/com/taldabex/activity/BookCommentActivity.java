/*
 * Shows a paged list of comments for the book named by the "eisbn" extra and lets the user post a
 * new one. A pull-to-refresh layout drives paging: pull-down reloads page 0 and clears the list,
 * and pull-up asks for the next page. Both pulls, and a posted comment, send requests whose
 * replies all arrive in onResult, which tells them apart by task id. The pull handlers set offset,
 * isLoad, isClearList and isRefreshing before calling loadData, and onResult and onError read and
 * correct those fields afterwards.
 */
package com.taldabex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.BookCommendListAdapter;
import com.taldabex.bean.CommentsInfo;
import com.taldabex.request.BookCommentRequest;
import com.taldabex.request.SendCommentRequest;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.Loading;
import com.elnelio.shucheng.R;
import com.taltevel.common.http.TaskEntity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCommentActivity extends BaseActivity implements
		TaskEntity.OnResultListener, View.OnClickListener {

	private RecyclerView recyclerView;
	private BookCommendListAdapter commentAdapter;
	private RelativeLayout ToolBarRl;
	private ImageView backIv;
	private RelativeLayout titleRl;
	private TextView titleText;
	private ImageView rightIv;
	/**
	 * This one instance is handed to the adapter in findView; onResult clears and appends to it in
	 * place and then notifies the adapter.
	 */
	private List<CommentsInfo> commentList = new ArrayList<CommentsInfo>();

	private PtrClassicFrameLayout refreshView;
	// 是否刷新
	private boolean isRefreshing = false;
	// 是否清空数据
	private boolean isClearList = true;
	// 页码
	private int offset = 0;
	// 是否能获取更多的数据
	private boolean isLoad = true;

	private EditText commentEt;
	private RelativeLayout replyRl;
	private TextView sendTv;
	private RelativeLayout loading;

	private String eisbn;
	private String goodsId;
	/**
	 * "Y" makes the reply bar visible after each result; it is set to "N" after a successful post.
	 */
	private String isComment;
	/**
	 * Kept from onClick so the send response can use the same text and time that were posted.
	 */
	private String content;
	private String date;

	private Loading loader;
	/**
	 * This field, not the inherited Activity constant, is the result code the caller gets after a
	 * successful post.
	 */
	private int RESULT_OK = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_commemt_activity);
		// getStringExtra yields null for a missing extra, and that null is passed on to the
		// requests.
		eisbn = getIntent().getStringExtra("eisbn");
		goodsId = getIntent().getStringExtra("goodsId");
		isComment  = getIntent().getStringExtra("isComment");
		findView();
	}

	@SuppressLint("NewApi")
	private void findView() {
		recyclerView = (RecyclerView) findViewById(R.id.iRecyclerView);
		ToolBarRl = (RelativeLayout) findViewById(R.id.title_bar);
		backIv = (ImageView) findViewById(R.id.title_back);
		titleRl = (RelativeLayout) findViewById(R.id.rl_title);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		rightIv = (ImageView) findViewById(R.id.title_rightIcon);
		refreshView = (PtrClassicFrameLayout) findViewById(R.id.refreshView);
		commentEt = (EditText) findViewById(R.id.et_reply);
		sendTv = (TextView) findViewById(R.id.tv_reply);
		replyRl = (RelativeLayout) findViewById(R.id.rl_reply);
		loading = (RelativeLayout)findViewById(R.id.loading_loader);
		
		loader = new Loading(BookCommentActivity.this, loading);
		
		// The bar starts hidden; onResult decides its visibility from isComment once the first
		// response arrives.
		replyRl.setVisibility(View.GONE);
		
		recyclerView.setLayoutManager(new LinearLayoutManager(
				BookCommentActivity.this));
		commentAdapter = new BookCommendListAdapter(BookCommentActivity.this);
		commentAdapter.setData(commentList);
		commentAdapter.setIsMore(true);
		recyclerView.setAdapter(commentAdapter);

		refreshView.setPtrHandler(new PtrDefaultHandler2() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Tests the RecyclerView itself rather than the content view passed in, so
				// pull-down starts only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						recyclerView, header);
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame,
					View content, View footer) {
				// Pull-up is refused once isLoad is false, that is, after an empty or failed page.
				return PtrDefaultHandler2.checkContentCanBePulledUp(frame,
						recyclerView, footer) && isLoad;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting offset to 0 makes the next load-more ask for page 1.
				offset = 0;
				isLoad = true;
				isClearList = true;
				isRefreshing = true;
				loadData("0", BookShopConstants.BOOK_COMMENT_TASK);
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				if (isLoad) {
					// Offset is raised before the request, so after a refresh the first pull-up
					// asks for page "1".
					offset += 1;
					isClearList = false;
					isRefreshing = false;
					loadData(String.valueOf(offset), BookShopConstants.BOOK_COMMENT_MORE_TASK);
				} else {
					// No more data: the footer is closed after 200 ms without a request.
					refreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshView.refreshComplete();
						}
					}, 200);
				}
			}
		});

		// The delayed autoRefresh runs onRefreshBegin, which performs the first load of page 0.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView.autoRefresh();
			}
		}, 100);

		ToolBarRl.setBackgroundColor(getResources()
				.getColor(R.color.green_light));
		backIv.setImageResource(R.drawable.nav_back_white);

		titleRl.setVisibility(View.GONE);
		rightIv.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getString(R.string.comment_list));
		titleText.setTextColor(getResources().getColor(R.color.white));

		backIv.setOnClickListener(this);
		sendTv.setOnClickListener(this);
	}

	private void loadData(String pageIndex, int taskId) {
		// The task id travels with the request and comes back in the TaskEntity, which is how
		// onResult routes the reply.
		BookCommentRequest.sendRequest(eisbn, "N", BaseApplication
				.getInstance().getLoginUserData().name, pageIndex, "10", taskId,
				this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_reply:
			{
				// The trimmed text is what gets checked and sent.
				content = commentEt.getText().toString().trim();
				if (BookShopUtil.isEmpty(content)) {
				Toast.makeText(BookCommentActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				} else {
					// Local time in second precision, sent with the comment and kept in date.
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					date = sDateFormat.format(new Date());
					
					// Task id SEND_COMMENT_TASK identifies the send response in onResult.
					SendCommentRequest.sendRequest(
							eisbn,
							goodsId,
							BaseApplication.getInstance().getLoginUserData().name,
							content, date, BookShopConstants.SEND_COMMENT_TASK, BookCommentActivity.this);
			}
		}
			break;

		case  R.id.title_back:
			finish();
			break;
		}
	}
	
	@Override
	public void onResult(Object result) {
		// Recomputed on every result, whatever its task, so the bar follows isComment after each
		// response.
		if ("Y".equals(isComment)) {
			replyRl.setVisibility(View.VISIBLE);
		} else {
			replyRl.setVisibility(View.GONE);
		}
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			try {
				if (entity.taskId == BookShopConstants.BOOK_COMMENT_TASK) {
					if (entity.outObject != null) {
						// Any result other than "1" also ends load-more and shows the server
						// message. A missing key throws JSONException, which is logged and ends
						// the pull indicator.
						JSONObject obj = new JSONObject(
								entity.outObject.toString());
						String res = obj.getString("result");
						if ("1".equals(res)) {
							// Only a refresh clears, and only once a successful reply arrives, so
							// a failed refresh leaves the old list on screen.
							if (isClearList) {
								commentList.clear();
								commentAdapter.notifyDataSetChanged();
							}
							JSONArray commentArr = obj
									.getJSONArray("commentsInfo");

							if (commentArr != null && commentArr.length() > 0) {
								for (int i = 0; i < commentArr.length(); i++) {
									CommentsInfo comment = new CommentsInfo();
									comment.setContent(commentArr
											.getJSONObject(i).getString(
													"content"));
									comment.setCommentUser(commentArr
											.getJSONObject(i).getString(
													"commentuser"));
									comment.setCommentDate(commentArr
											.getJSONObject(i).getString(
													"commentdate"));
									commentList.add(comment);
								}
								commentAdapter.notifyDataSetChanged();
							} else {
								// An empty page stops further pull-ups and undoes the increment; a
								// refresh at offset 0 leaves it at 0.
								isLoad = false;
								if (offset != 0) {
									offset--;
								}
							}
						} else {
							isLoad = false;
							if (offset != 0) {
								offset--;
							}
							Toast.makeText(BookCommentActivity.this,
									obj.getString("message"), Toast.LENGTH_SHORT)
									.show();
						}
						// Closes the pull indicator for any parsed reply, success or not.
						refreshView.refreshComplete();
						if (isRefreshing) {
							isRefreshing = false;
						}
					}
				} else if (entity.taskId == BookShopConstants.BOOK_COMMENT_MORE_TASK) {
					// A load-more with a non-"1" result does not clear isLoad or step the offset
					// back. The next pull therefore asks for the page after it.
					if (entity.outObject != null) {
						JSONObject obj = new JSONObject(
								entity.outObject.toString());
						String res = obj.getString("result");
						if ("1".equals(res)) {
							JSONArray commentArr = obj
									.getJSONArray("commentsInfo");

							if (commentArr != null && commentArr.length() > 0) {
								for (int i = 0; i < commentArr.length(); i++) {
									CommentsInfo comment = new CommentsInfo();
									comment.setContent(commentArr
											.getJSONObject(i).getString(
													"content"));
									comment.setCommentUser(commentArr
											.getJSONObject(i).getString(
													"commentuser"));
									comment.setCommentDate(commentArr
											.getJSONObject(i).getString(
													"commentdate"));
									commentList.add(comment);
								}

								commentAdapter.notifyDataSetChanged();
							} else {
								// For example, an empty page 3 sets offset back to 2 and blocks
								// pull-ups until a refresh resets isLoad.
								isLoad = false;
								if (offset != 0) {
									offset--;
								}
							}
						}
						// This runs even when the result is not "1", so the footer never stays
						// open.
						refreshView.refreshComplete();
					}
				} else if (entity.taskId == BookShopConstants.SEND_COMMENT_TASK) {
					if (entity.outObject != null) {
						JSONObject obj = new JSONObject(
								entity.outObject.toString());
						String res = obj.getString("result");
						if ("1".equals(res)) {
							// On success the input is cleared and isComment becomes "N", so the
							// bar stays hidden on later results; autoRefresh reloads page 0 from
							// the server to show the new comment.
							replyRl.setVisibility(View.GONE);
							commentEt.setText("");
							
							CommentsInfo comment = new CommentsInfo();
							comment.setContent(content);
							comment.setCommentUser(BaseApplication
									.getInstance().getLoginUserData().name);
							comment.setCommentDate(date);
							
							isComment = "N";
							refreshView.autoRefresh();
							recyclerView.scrollToPosition(0);

							//设置，评论成功
							Intent intent = new  Intent();
							// Tells the launching activity that a comment was posted.
							setResult(RESULT_OK, intent);
						} 
						
						//隐藏输入法
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						// The keyboard is hidden and the server message shown whether or not the
						// post succeeded.
						imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
						
						Toast.makeText(BookCommentActivity.this,
								obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				// Raised by malformed JSON or a missing key; closing the indicator keeps the pull
				// from spinning.
				e.printStackTrace();
				refreshView.refreshComplete();
			}
		}
	}

	@Override
	public void onError(Object result) {
		// A failed load-more steps offset back so the same page is asked for again: offset 2
		// fails, becomes 1, and the next pull requests 2.
		refreshView.refreshComplete();
		if (isRefreshing) {
			isRefreshing = false;
		}
		if (((TaskEntity) result).taskId == BookShopConstants.BOOK_COMMENT_MORE_TASK && offset != 0) {
			offset--;
		}
		// No toast while the activity is closing.
		if (!isFinishing()) {
			Toast.makeText(BookCommentActivity.this,
					getString(R.string.check_network_tip), Toast.LENGTH_SHORT)
					.show();
		}
	}

}
