/*
 * Searches the shop's goods by a typed word and shows the matches in a paged list. Pressing Enter
 * in the search box, pulling the list down, or scrolling to its last row all call getSearchInfo,
 * which posts the word, a page index and a fixed page size of five to the server. Each caller
 * first sets the shared fields offset, isLoad, isClearList and isRefreshing, and the response
 * callback reads them to decide whether to replace or append rows, whether more pages may be
 * fetched and whether to end the refresh animation. Tapping a row opens the detail screen with
 * that row's identifiers.
 */
package com.taldabex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldabex.adapter.BookSearchAdapter;
import com.taldabex.bean.SearchGoodsListParams;
import com.taldabex.bean.SearchGoodsListResult;
import com.taldabex.bean.SearchInfo;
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

public class BookShopSearchActivity extends Activity implements
		AbsListView.OnScrollListener {

	private EditText searchEdit;
	private TextView back;
	private TextView searchLb;
	private TextView emptyText;
	private ListView searchInfoListView;
	private List<SearchInfo> searchInfoList;
	private BookSearchAdapter bookSearchAdapter;
	private RefreshableView refreshableView;

	/**
	 * Page index of the latest request. It rises by one before each next-page fetch and is stepped
	 * back when that page fails or comes back empty, so the same page is asked for again later.
	 */
	private int offset = 0;
	/**
	 * Last non-empty word submitted from the search box; pull-to-refresh and next-page loads reuse
	 * it.
	 */
	private String searchStr = null;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * Cleared once a page returns no rows, which stops scroll-triggered loading until a new search
	 * or a refresh sets it again.
	 */
	private boolean isLoad = true; // 是否加载下一页

	/**
	 * When true, a successful response replaces the list; when false, as for a next-page load, the
	 * new rows are appended.
	 */
	private boolean isClearList = true; // 是否清除List
	private boolean isRefreshing = false; // 是否刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_search);

		searchEdit = (EditText) findViewById(R.id.searchEdit);
		back = (TextView) findViewById(R.id.back);
		searchLb = (TextView) findViewById(R.id.searchLb);
		emptyText = (TextView) findViewById(R.id.emptyText);
		searchInfoListView = (ListView) findViewById(R.id.searchInfoList);
		refreshableView = (RefreshableView)findViewById(R.id.refreshView);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookShopSearchActivity.this.finish();
			}
		});

		searchInfoList = new ArrayList<SearchInfo>();
		bookSearchAdapter = new BookSearchAdapter(searchInfoList, this);
		searchInfoListView.setAdapter(bookSearchAdapter);
		searchInfoListView.setEmptyView(emptyText);
		searchInfoListView.setOnScrollListener(this);
		// Touches on the list are passed to the refreshable container so it can detect a pull-down
		// gesture.
		searchInfoListView.setOnTouchListener(this.refreshableView);

		searchInfoListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent intent = new Intent(BookShopSearchActivity.this,
								BookShopDetailActivity.class);
						// The identifiers for the detail screen are read from text views inside
						// the tapped row rather than from searchInfoList.
						TextView eisbn = (TextView) view.findViewById(R.id.eisbn);
						TextView goodId  = (TextView) view.findViewById(R.id.goodId);
						intent.putExtra("eisbn", eisbn.getText().toString());
						intent.putExtra("goodId", goodId.getText().toString());
						BookShopSearchActivity.this.startActivity(intent);

					}
				});

		searchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter runs a search, so the matching key-up does not send a
                // second request; returning false also leaves the key to the default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                	InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                	if(imm.isActive()){
                		imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
                	}
                	EditText editText = (EditText) v;
                	String str = editText.getText().toString();
                	// An empty box starts no search and keeps the current results.
                	if(BookShopUtil.isNotEmpty(str)){
                		searchStr = str;
                		isLoad = true;
        				isClearList = true;
        				isRefreshing = false;
        				// A new search starts at page zero, and its rows replace the old ones once
        				// results arrive.
        				offset = 0;
        				getSearchInfo(String.valueOf(offset), searchStr);
                	}
                }
				return false;
			}
		});
		
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			
			@Override
			public void onRefresh() {
				offset = 0;
				isLoad = true;
				isClearList = true;
				isRefreshing = true;

				// Refresh reloads page zero of the current word; isRefreshing tells the callback
				// to end the refresh animation.
				getSearchInfo("0", searchStr);
			}
		});
	}

	private void getSearchInfo(String pageIndex, String searchWord) {

		SearchGoodsListParams searchListParams = new SearchGoodsListParams();
		searchListParams.setSearchWord(searchWord);
		searchListParams.setPageIndex(pageIndex);
		searchListParams.setPageSize("5");
		searchListParams.setUserName(BookShopUtil.getUserName());
		searchListParams.setDeviceInfo(BookShopUtil.getDeviceInfo());

		// All parameters, page index and size included, are sent as strings inside one JSON form
		// field named json.
		NameValuePair pa = new BasicNameValuePair("json",
				JSON.toJSONString(searchListParams));
		String url = "http://shop.example/books/mobile.zaction?command=searchGoodsList";

		Log.d("search_params", JSON.toJSONString(searchListParams));
		Log.d("search_URL", url);

		BookShopUtil.sendToServer(url, pa, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The dialog is shown only while the activity is still alive, because showing one
				// on a finishing activity's window can fail.
				if (!BookShopSearchActivity.this.isFinishing()){
					searchLb.setVisibility(View.GONE);
					BookShopUtil.messageDialog(BookShopSearchActivity.this, "网络连接异常，请确认", true);
				}
				// A failed next-page fetch steps offset back so the next scroll to the bottom asks
				// for the same page again; page zero stays at zero.
				if(offset != 0){
					offset--;
				}
				if(isRefreshing){
					refreshableView.finishRefreshing();
					isRefreshing = false;
				}
				Log.d("error", msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("search_result", responseInfo.result);
				SearchGoodsListResult searchGoodsListResult = JSON.toJavaObject(JSON.parseObject(responseInfo.result), SearchGoodsListResult.class);
				// A result code of "1" with at least one row counts as a hit; any other code is
				// handled like an empty page.
				if("1".equals(searchGoodsListResult.getResult())){
					if (searchGoodsListResult.getSearchInfo() != null && searchGoodsListResult.getSearchInfo().size() != 0){
						if(isClearList){
							searchInfoList.clear();
						}
						isLoad = true;
						searchLb.setText("拥有\"" + searchStr + "\"标签的书籍");
						searchLb.setVisibility(View.VISIBLE);
						searchInfoList.addAll(searchGoodsListResult.getSearchInfo());
						bookSearchAdapter.notifyDataSetChanged();
					}else{
						searchLb.setVisibility(View.GONE);
						// An empty later page marks the end of the results, so loading stops and
						// the rows already shown stay. An empty first page instead clears the
						// list, so the empty view shows the not-found message.
						if(offset != 0){
							isLoad = false;
							offset--;
						}else {
							isLoad = false;
							searchInfoList.clear();
							if(BookShopUtil.isNotEmpty(searchStr)){
								emptyText.setText("没有找到拥有" + "\"" + searchStr + "\"标签的书籍");
							}
							bookSearchAdapter.notifyDataSetChanged();
						}
					}
				}else{
					if(offset != 0){
						isLoad = false;
						offset--;
					}else {
						isLoad = false;
						searchInfoList.clear();
						if(BookShopUtil.isNotEmpty(searchStr)){
							emptyText.setText("没有找到拥有" + "\"" + searchStr + "\"标签的书籍");
						}
						bookSearchAdapter.notifyDataSetChanged();
					}
				}
				
				// Runs after every outcome of a successful request, so a pull-down animation
				// always ends.
				if(isRefreshing){
					refreshableView.finishRefreshing();
					isRefreshing = false;
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: with the first visible row at 3 and 5 rows visible, the last visible index is
		// 7.
		visibleLastIndex = firstVisibleItem + this.visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Continuing the example, with 8 rows loaded the last index is also 7, so once scrolling
		// stops there the next page is requested and appended.
		int itemsLastIndex = bookSearchAdapter.getCount() - 1; // 数据集最后一项的索引
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex && isLoad) {
			offset++;
			isClearList = false;
			isRefreshing = false;
			getSearchInfo(String.valueOf(offset), searchStr);
		}
	}

}
