/*
 * Shows two ranked book lists, "click" (popularity) and "sale" (sales), in one ListView, fetched
 * five at a time through BookShopUtil.getIndexRecommendList with a zero-based page number. Both
 * adapters wrap the single dataList, so a tab switch, a pull-to-refresh or the first lazy load
 * clears it and asks for page "0", while scrolling to the last row appends the next page. offset,
 * isLoad, isClearList and isRefreshing are shared state: each trigger sets them before calling
 * getClickAndSaleList, and the response callbacks read them and roll them back. Tapping a row
 * opens BookShopDetailActivity with that row's eisbn and goodId.
 */
package com.taldabex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldabex.activity.BookShopDetailActivity;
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

public class ShopRankingFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private ListView bookList;
	/**
	 * Page number last requested for the current tab, sent as pageIndex; it is stepped back (never
	 * below 0) when a request fails or returns no rows, so the next scroll asks for the same page
	 * again.
	 */
	private int offset = 0;
	private TextView popularityList;
	private TextView salesList;
	private String dataType;// click为人气榜,sale为销售榜
	private List<Type> dataList;
	private BookListAdapter clickAdapter;
	private BookListAdapter saleAdapter;
	private int visibleItemCount;// 当前窗口可见项总数
	private int visibleLastIndex = 0;// 最后一个可见的item
	private boolean isLoad = true;// 是否可加载更多
	private boolean isClearList = true;// 是否清楚图书列表数据
	private RefreshableView refreshableView;// 刷新view
	private boolean isRefreshing = false;// 是否刷新
	private CustomProgressDialog progressDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_ranking, container, false);
		bookList = (ListView) view.findViewById(R.id.bookRankingList);
		popularityList = (TextView) view.findViewById(R.id.popularityList);
		salesList = (TextView) view.findViewById(R.id.salesList);
		popularityList.setOnClickListener(this);
		salesList.setOnClickListener(this);
		dataList = new ArrayList<Type>();
		clickAdapter = new BookListAdapter(dataList, getActivity());
		// Both adapters share dataList, so whichever is attached shows the same rows; that is why
		// every tab switch clears the list and reloads page 0.
		saleAdapter = new BookListAdapter(dataList, getActivity());
		bookList.setOnScrollListener(this);
		refreshableView = (RefreshableView) view.findViewById(R.id.refreshView);
		// Touches on the list are forwarded to the RefreshableView so it can detect the pull-down
		// gesture.
		bookList.setOnTouchListener(refreshableView);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts paging at page 0 and replaces the list; isRefreshing tells the
				// callbacks to call finishRefreshing.
				isClearList = true;
				isRefreshing = true;
				offset = 0;
				getClickAndSaleList(dataType, "0");
				isLoad = true;
			}
		});
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 按每个点击事件
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), BookShopDetailActivity.class);
				// Book identity is read from TextViews inside the tapped row view, not from
				// dataList by position.
				TextView eisbn = (TextView) view.findViewById(R.id.eisbn);
				TextView goodId = (TextView) view.findViewById(R.id.goodId);
				intent.putExtra("eisbn", eisbn.getText().toString());
				intent.putExtra("goodId", goodId.getText().toString());
				startActivity(intent);
			}
		});
		bookList.setAdapter(clickAdapter);
		return view;
	}

	@Override
	protected void lazyLoad() {
		startProgressDialog();
		// The popularity tab is the default, matching clickAdapter being attached in onCreateView.
		dataType = "click";
		getClickAndSaleList(dataType, "0");
	}

	@Override
	protected void onInvisibleMethod() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popularityList:
			bookList.setAdapter(clickAdapter);
			dataType = "click";
			popularityList.setTextAppearance(getActivity(), R.style.shopChoiseLfStyle);
			popularityList.setBackgroundResource(R.drawable.intro_choise_left);
			salesList.setTextAppearance(getActivity(), R.style.shopNotChoiseRtStyle);
			salesList.setBackgroundResource(R.drawable.intro_not_choise_right);
			// Resets paging so the new tab starts from page 0 with a cleared list; isRefreshing
			// stays false because no pull-to-refresh is in progress.
			isLoad = true;
			isClearList = true;
			isRefreshing = false;
			offset = 0;
			getClickAndSaleList(dataType, "0");
			break;
		case R.id.salesList:
			bookList.setAdapter(saleAdapter);
			dataType = "sale";
			popularityList.setTextAppearance(getActivity(), R.style.shopNotChoiseLfStyle);
			popularityList.setBackgroundResource(R.drawable.intro_not_choise_left);
			salesList.setTextAppearance(getActivity(), R.style.shopChoiseRtStyle);
			salesList.setBackgroundResource(R.drawable.intro_choise_right);
			isLoad = true;
			isClearList = true;
			isRefreshing = false;
			offset = 0;
			getClickAndSaleList(dataType, "0");
			break;
		default:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last row on screen; e.g. first visible 10 with 6 visible gives 15, which
		// onScrollStateChanged compares with the adapter's last index.
		visibleLastIndex = firstVisibleItem + this.visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = 0;
		if ("click".equals(dataType)) {
			itemsLastIndex = clickAdapter.getCount() - 1;
		} else {
			itemsLastIndex = saleAdapter.getCount() - 1;
		}
		// Loads more only once scrolling has stopped on the final row and paging is still allowed;
		// e.g. with pages 0–2 loaded (15 rows, offset 2), resting with row 14 visible raises
		// offset to 3 and appends page "3".
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex && isLoad) {
			offset++;
			isClearList = false;
			isRefreshing = false;
			getClickAndSaleList(dataType, String.valueOf(offset));
		}
	}

	/**
	 * 获取人气榜和销售榜数据
	 * 
	 * @param dataType
	 *            click为人气榜,sale为销售榜
	 * @param pageIndex
	 */
	private void getClickAndSaleList(String dataType, String pageIndex) {
		BookShopUtil.getIndexRecommendList(dataType, pageIndex, "5", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				stopProgressDialog();
				// Undoes the increment made for a next-page request so a later scroll retries the
				// same page; page 0 is left as is.
				if (offset != 0) {
					offset--;
				}
				if (getActivity() != null) {
					BookShopUtil.messageDialog(getActivity(), "网络连接异常，请确认", false);
				}
				if (isRefreshing) {
					refreshableView.finishRefreshing();
				}
				Log.d("error", msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Drops a response for a tab that is no longer selected, because dataList now
				// belongs to the other tab; the left side is the request's own parameter, the
				// right side the current tab.
				if (!dataType.equals(ShopRankingFragment.this.dataType)) {
					return;
				}
				Log.d("ranking_result", responseInfo.result);
				IndexRecommendListResult resultBean = JSON.toJavaObject(JSON.parseObject(responseInfo.result),
						IndexRecommendListResult.class);
				// Any result other than "1" stops further paging until a refresh or tab switch
				// sets isLoad again.
				if ("1".equals(resultBean.getResult())) {
					blindData(resultBean);
				} else {
					if (offset != 0) {
						offset--;
					}
					isLoad = false;
				}
				// dataType here is the tab this request was made for, which is still the one
				// shown, so its adapter is refreshed.
				if ("click".equals(dataType)) {
					clickAdapter.notifyDataSetChanged();
				} else {
					saleAdapter.notifyDataSetChanged();
				}
				stopProgressDialog();
				if (isRefreshing) {
					refreshableView.finishRefreshing();
				}
			}

			private void blindData(IndexRecommendListResult resultBean) {
				// isClearList is true for page-0 loads and false for scroll appends.
				if (isClearList) {
					dataList.clear();
				}
				// Only the list matching the requested tab is read; an empty page rolls offset
				// back and marks the end of data.
				if ("sale".equals(dataType)) {
					if (resultBean.getSaleList().size() > 0) {
						dataList.addAll(resultBean.getSaleList());
					} else {
						if (offset != 0) {
							offset--;
						}
						isLoad = false;
					}
				} else if ("click".equals(dataType)) {
					if (resultBean.getClickList().size() > 0) {
						dataList.addAll(resultBean.getClickList());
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
	 * 启动进度条（耗时加载）
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * 关闭进度条（耗时加载）
	 */
	private void stopProgressDialog() {
		// Nulling the field makes the next startProgressDialog create a fresh dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
