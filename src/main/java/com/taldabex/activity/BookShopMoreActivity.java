/*
 * Shows a paged list of books of the kind named by the dataType extra, five per request, with
 * pull-to-refresh and load-more on scroll. onCreate wires the header, list and refresh view, then
 * requests page 0. The refresh listener and onScrollStateChanged both go through
 * getIndexRecommendList, whose callback fills typeList and notifies bookListAdapter. offset,
 * isLoad, isClearList and isRefreshing are shared state. Each trigger sets them before its
 * request, and the callback reads them to decide whether to replace or append rows, roll back the
 * page and close the refresh header.
 */
package com.taldabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldabex.adapter.BookListAdapter;
import com.taldabex.bean.IndexRecommendListResult;
import com.taldabex.bean.Type;
import com.taldabex.custom.view.CustomProgressDialog;
import com.taldabex.custom.view.RefreshableView;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.shucheng.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多书籍页面
 * 
 */
public class BookShopMoreActivity extends Activity implements AbsListView.OnScrollListener {

	private TextView bookShelf; // 我的书架
	private TextView search; // 搜索
	private TextView persional;
	private TextView title; // title信息
	private ListView listView;
	private BookListAdapter bookListAdapter;
	private List<Type> typeList;
	private String titleName;
	private String dataType; // 类型

	private CustomProgressDialog progressDialog;
	/**
	 * Zero-based page sent to the server. It is raised before a load-more request and lowered
	 * again when that page fails or comes back empty, so the next scroll asks for the same page.
	 */
	private int offset = 0; // 初始页标默认为0
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * Set to false once a page fails the result check or returns no books, which blocks further
	 * load-more until a refresh sets it back to true.
	 */
	private boolean isLoad = true;
	/**
	 * When true, the next successful page replaces typeList instead of being appended to it. Only
	 * the first load and a refresh leave it true.
	 */
	private boolean isClearList = true; // list中避免录入多余数据的
	private boolean isRefreshing = false; // 是否是刷新
	private RefreshableView refreshableView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_listview_common);
		// The dialog is shown only here; stopProgressDialog nulls it, so refreshes and later pages
		// load without it.
		startProgressDialog("正在加载中...");
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			this.titleName = intent.getExtras().getString("titleName");
			this.dataType = intent.getExtras().getString("dataType");
		}
		bookShelf = (TextView) findViewById(R.id.bookShelf);
		search = (TextView) findViewById(R.id.search);
		title = (TextView) findViewById(R.id.title);
		persional = (TextView) findViewById(R.id.persional);
		listView = (ListView) findViewById(R.id.commonList);
		refreshableView = (RefreshableView) findViewById(R.id.refreshView);

		typeList = new ArrayList<Type>();
		bookListAdapter = new BookListAdapter(typeList, this);
		listView.setAdapter(bookListAdapter);
		listView.setOnScrollListener(this);
		listView.setOnTouchListener(refreshableView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Each row layout from BookListAdapter must hold TextViews with these ids, because
				// the detail screen is opened with their text.
				TextView eisbn = (TextView) v.findViewById(R.id.eisbn);
				TextView goodId = (TextView) v.findViewById(R.id.goodId);
				Intent intent = new Intent(BookShopMoreActivity.this,
						BookShopDetailActivity.class);
				intent.putExtra("eisbn", eisbn.getText().toString());
				intent.putExtra("goodId", goodId.getText().toString());
				startActivity(intent);
			}
		});

		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Resets paging before asking for page 0 again, so the callback clears the list
				// and closes the refresh header.
				offset = 0;
				isLoad = true;
				isClearList = true;
				isRefreshing = true;
				getIndexRecommendList("0");
			}
		});

		bookShelf.setText(getResources().getString(R.string.shop_return));
		bookShelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setText(titleName);
		persional.setVisibility(View.INVISIBLE);
		getIndexRecommendList("0");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, firstVisibleItem 1 with 4 visible rows gives 4, the last index of a
		// five-book list. With no rows it gives -1, which matches an empty adapter.
		visibleLastIndex = firstVisibleItem + this.visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = bookListAdapter.getCount() - 1; // 数据集最后一项的索引
		// Scroll state 0 is idle, so a load starts only when scrolling stops with the last row on
		// screen and more pages are allowed.
		if (scrollState == 0 && visibleLastIndex == itemsLastIndex && isLoad) {
			this.offset++;
			this.isClearList = false;
			this.isRefreshing = false;
			getIndexRecommendList(String.valueOf(offset));
		}
	}

	/**
	 * 加载更多
	 * 
	 * @param pageIndex
	 */
	private void getIndexRecommendList(String pageIndex) {
		BookShopUtil.getIndexRecommendList(dataType, pageIndex, "5",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						stopProgressDialog();
						// Rolls back the page raised by onScrollStateChanged; page 0 never goes
						// below zero.
						if (offset != 0) {
							offset--;
						}
						if (isRefreshing) {
							refreshableView.finishRefreshing();
						}
						if (!isFinishing()) {
							BookShopUtil
									.messageDialog(BookShopMoreActivity.this,
											"网络连接异常，请确认", false);
						}
						Log.d("error", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("more_result", responseInfo.result);
						JSONObject jsonObject = JSON.parseObject(responseInfo.result);
						IndexRecommendListResult resultBean = JSON
								.toJavaObject(jsonObject,
										IndexRecommendListResult.class);
						// Only a result of "1" is read as data. Any other value stops paging and
						// rolls back the page without touching the list.
						if ("1".equals(resultBean.getResult())) {
							blindData(resultBean);
						} else {
							isLoad = false;
							if (offset != 0) {
								offset--;
							}

						}
						stopProgressDialog();
						if (isRefreshing) {
							refreshableView.finishRefreshing();
						}
					}

					/**
					 * 列表数据加载图书列表
					 * 
					 * @param resultBean
					 */
					private void blindData(IndexRecommendListResult resultBean) {
						// On the first load or a refresh, the old rows are dropped before the new
						// page is checked, so an empty page 0 leaves the list empty.
						if (isClearList) {
							typeList.clear();
							bookListAdapter.notifyDataSetChanged();
						}

						// dataType picks which list of the response is used. For any other value
						// the rows are only cleared, if isClearList is set, and isLoad keeps its
						// value.
						if ("recommend".equals(dataType)) {
							// 加载推荐书籍
							if (resultBean.getRecommentList().size() > 0) {
								isLoad = true;
								typeList.addAll(resultBean.getRecommentList());
								bookListAdapter.notifyDataSetChanged();
							} else {
								if (offset != 0) {
									offset--;
								}
								isLoad = false;
							}
						} else if ("special".equals(dataType)) {
							// 加载专题推荐
							if (resultBean.getSpecialList().size() > 0) {
								isLoad = true;
								typeList.addAll(resultBean.getSpecialList());
								bookListAdapter.notifyDataSetChanged();
							} else {
								if (offset != 0) {
									offset--;
								}
								isLoad = false;
							}
						}
					}
				});
	}

	/**
	 * 启动progressDialog
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	/**
	 * 结束progressDialog
	 */
	private void stopProgressDialog() {
		// The null check lets both success and failure call this. Nulling the field makes every
		// later call do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
