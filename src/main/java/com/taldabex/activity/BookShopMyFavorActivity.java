/*
 * Shows the favourite books of the user named by BookShopUtil.getUserName, five per page, with
 * pull-to-refresh and load-more on scroll. onCreate shows the loading dialog, and init wires the
 * header, list, adapter and refresh view. Page 0 is then requested through getMyFavorInfo, which
 * posts the parameters as JSON and fills favorInfoList from the reply. offset, isLoad, isClearList
 * and isRefreshing are set by the refresh listener and onScrollStateChanged before each request.
 * The callback reads them to replace or append rows, roll back the page and close the refresh
 * header.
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
import com.taldabex.adapter.BooKUserFavorListAdapter;
import com.taldabex.bean.FavorInfo;
import com.taldabex.bean.UserFavorListParams;
import com.taldabex.bean.UserFavorListResult;
import com.taldabex.custom.view.CustomProgressDialog;
import com.taldabex.custom.view.RefreshableView;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.shucheng.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的收藏图书列表
 * 
 */
public class BookShopMyFavorActivity extends Activity implements
		AbsListView.OnScrollListener {

	private TextView bookShelf;
	private TextView search;
	private TextView title;
	private TextView persional;
	private ListView myFavorList;
	private BooKUserFavorListAdapter userFavorListAdapter;
	private List<FavorInfo> favorInfoList;
	private CustomProgressDialog progressDialog;
	private RefreshableView refreshableView;

	/**
	 * Zero-based page index. It is raised before a load-more and lowered when that page fails, is
	 * not accepted or is empty, so the same page is asked for again.
	 */
	private int offset = 0; // 页标
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * Cleared when a page brings no favourites or fails the result check. Only a refresh sets it
	 * back and allows more paging.
	 */
	private boolean isLoad = true;
	private boolean isRefreshing = false; // 是否是刷新
	private boolean isClearList = true; // list中避免录入多余数据的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_listview_common);
		// Only this call shows the dialog; stopProgressDialog nulls it, so refreshes and later
		// pages load without it.
		startProgressDialog("正在加载中...");
		init();
		getMyFavorInfo("0");
	}

	/**
	 * 初始化
	 */
	private void init() {
		bookShelf = (TextView) findViewById(R.id.bookShelf);
		search = (TextView) findViewById(R.id.search);
		title = (TextView) findViewById(R.id.title);
		persional = (TextView) findViewById(R.id.persional);
		myFavorList = (ListView) findViewById(R.id.commonList);
		bookShelf.setText(getResources().getString(R.string.shop_return));
		bookShelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.myFavorList));
		persional.setVisibility(View.INVISIBLE);

		favorInfoList = new ArrayList<FavorInfo>();
		userFavorListAdapter = new BooKUserFavorListAdapter(favorInfoList, this);
		myFavorList.setAdapter(userFavorListAdapter);

		refreshableView = (RefreshableView) findViewById(R.id.refreshView);
		myFavorList.setOnTouchListener(refreshableView);

		myFavorList.setOnScrollListener(this);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Resets paging so the callback replaces the rows with page 0 and closes the
				// refresh header.
				offset = 0;
				isLoad = true;
				isClearList = true;
				isRefreshing = true;
				getMyFavorInfo("0");
			}
		});

		myFavorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Rows from BooKUserFavorListAdapter must contain TextViews with these ids,
				// because their text becomes the extras for the detail screen.
				TextView eisbn = (TextView) v.findViewById(R.id.eisbn);
				TextView goodId = (TextView) v.findViewById(R.id.goodId);
				Intent intent = new Intent(BookShopMyFavorActivity.this,
						BookShopDetailActivity.class);
				intent.putExtra("eisbn", eisbn.getText().toString());
				intent.putExtra("goodId", goodId.getText().toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取我的收藏列表信息
	 * 
	 * @param pageIndex
	 */
	private void getMyFavorInfo(String pageIndex) {
		// 上传数据
		UserFavorListParams favorListParams = new UserFavorListParams();
		favorListParams.setUserName(BookShopUtil.getUserName());
		favorListParams.setPageIndex(pageIndex);
		favorListParams.setPageSize("5");
		favorListParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
		// User name, page, page size and device info travel as one JSON string in a form field
		// named json.
		NameValuePair pa = new BasicNameValuePair("json",
				JSON.toJSONString(favorListParams));
		String url = "http://books.shop.example/books/mobile.zaction?command=userFavorList";
		BookShopUtil.sendToServer(url, pa, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				stopProgressDialog();
				// Undoes the increment from onScrollStateChanged; page 0 stays at zero.
				if (offset != 0) {
					offset--;
				}
				if (isRefreshing) {
					refreshableView.finishRefreshing();
				}
				if (!isFinishing()) {
					BookShopUtil.messageDialog(BookShopMyFavorActivity.this,
							"网络连接异常，请确认", true);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("myFavor_result", responseInfo.result);
				JSONObject jsonObject = JSON.parseObject(responseInfo.result);
				UserFavorListResult userFavorListResult = JSON.toJavaObject(
						jsonObject, UserFavorListResult.class);
				// 返回可能有数据不存在或者服务器问题等等
				if ("1".equals(userFavorListResult.getResult())) {
					// Old rows are replaced only when a non-empty page arrives. An empty page
					// still empties the list when isClearList is set, as on a refresh.
					if (userFavorListResult.getFavorInfo().size() > 0) {
						isLoad = true;
						if (isClearList) {
							favorInfoList.clear();
						}
						favorInfoList.addAll(userFavorListResult.getFavorInfo());
						userFavorListAdapter.notifyDataSetChanged();
					} else {
						isLoad = false;
						if (isClearList) {
							favorInfoList.clear();
							userFavorListAdapter.notifyDataSetChanged();
						}
						if (offset != 0) {
							offset--;
						}
					}
				} else {
					// A result other than "1" leaves the rows as they are, but stops paging and
					// rolls back the page.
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
		});

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, firstVisibleItem 2 with 3 visible rows gives 4, the last index of a
		// five-row list. An empty list gives -1, which matches itemsLastIndex.
		visibleLastIndex = firstVisibleItem + this.visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = userFavorListAdapter.getCount() - 1; // 数据集最后一项的索引
		// Scroll state 0 is idle, so the next page is requested only once scrolling stops with the
		// last row shown and isLoad still true.
		if (scrollState == 0 && visibleLastIndex == itemsLastIndex && isLoad) {
			offset++;
			isClearList = false;
			isRefreshing = false;
			getMyFavorInfo(String.valueOf(offset));
		}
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
