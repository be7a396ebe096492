/*
 * Shows a paged list of book goods for the catalog named in the launching Intent, fetching five
 * items per request from the server. onCreate wires the list, pull-to-refresh and item clicks,
 * then requests page 0; onScrollStateChanged requests the next page when scrolling stops on the
 * last row. Both paths go through getCatalogGoodsList, whose callback replaces or appends items
 * and rolls offset back when a page fails or comes back empty. The callers set the shared flags
 * offset, isLoad, isClearList and isRefreshing before each request, because the callback reads
 * them to decide whether to clear the list and whether to end the refresh animation.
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
import com.taldabex.adapter.BookGoodsInfoAdapter;
import com.taldabex.bean.CatalogGoodsListParams;
import com.taldabex.bean.CatalogGoodsListResult;
import com.taldabex.bean.GoodsInfo;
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
 * 根据catalogId 和catalogInnercode 获取图书商城中图书分页列表activity
 * 
 */
public class BookShopCatalogGoodsListActivity extends Activity implements
		AbsListView.OnScrollListener
{
	private TextView bookShelf;
	private TextView search;// 跳转搜索页
	private TextView title; // 中间标题
	private TextView persional;// 跳转个人中心
	private ListView listView;
	private CustomProgressDialog progressDialog;
	
	private RefreshableView refreshableView;//自定义刷新组件
	private BookGoodsInfoAdapter goodsInfoAdapter;
	private List<GoodsInfo> goodsInfoList;
	
	/**
	 * Incremented before a next-page request and decremented by the callback when that page fails
	 * or is empty, so it ends up naming the last page that actually arrived; for example, 3 falls
	 * back to 2 after an empty reply.
	 */
	private int offset = 0;// 当前页码值，从0开始
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount;// 当前窗口可见项总数
	/**
	 * Becomes false once a page returns no goods or a result other than "1". Only onRefresh or a
	 * non-empty page sets it back to true, so scroll paging stops at the end of the catalog.
	 */
	private boolean isLoad = true;// 是否可以加载

	private String catalogId;
	private String catalogInnercode;
	private String titleName;// 标题
	
	/**
	 * True for the first load and for refresh, so the callback replaces the list contents; scroll
	 * paging sets it false so that pages are appended.
	 */
	private boolean isClearList =true;//用于判断是否需要执行list.clear()
	/**
	 * Tells the callback to call finishRefreshing on the pull-down view, and is reset there on
	 * both success and failure.
	 */
	private boolean isRefreshing =false;//用于判断下拉刷新

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_listview_common);

		Intent intent = getIntent();
		if (intent.getExtras() != null)
		{
			titleName = intent.getExtras().getString("catalogName");
			catalogInnercode = intent.getExtras().getString("catalogInnerCode");
			catalogId = intent.getExtras().getString("catalogId");
		}

		bookShelf = (TextView) findViewById(R.id.bookShelf);// 书架
		search = (TextView) findViewById(R.id.search);// 搜索
		title = (TextView) findViewById(R.id.title);// 标题
		persional = (TextView) findViewById(R.id.persional);// 个人中心

		listView = (ListView) findViewById(R.id.commonList);
		refreshableView = (RefreshableView) findViewById(R.id.refreshView);
		
		// Routes the list's touches to the refreshable view so a pull-down at the top can start a
		// refresh.
		listView.setOnTouchListener(refreshableView);
		
		listView.setOnScrollListener(this);
		goodsInfoList = new ArrayList<GoodsInfo>();
		// The adapter shares this list instance; the callback mutates it in place and then
		// notifies the adapter, so the field must not be reassigned.
		goodsInfoAdapter = new BookGoodsInfoAdapter(goodsInfoList, this);
		listView.setAdapter(goodsInfoAdapter);
		
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Resets all paging state, so page 0 replaces the list and loading is re-enabled
				// even after the end was reached.
				offset = 0;									// 下拉刷新 重新置为0
				isLoad = true;								// 是否可以加载
				isClearList =true;							//用于判断是否需要执行list.clear()
				isRefreshing =true;							//用于判断下拉刷新
				getCatalogGoodsList("0");
			}
		});
		
		// 每项某本书的点击事件(详情页)
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The ids are read from the TextViews in the clicked row, not from goodsInfoList.
				TextView eisbn = (TextView) view.findViewById(R.id.eisbn);
				TextView goodId = (TextView) view.findViewById(R.id.goodId);
				Intent intent = new Intent(BookShopCatalogGoodsListActivity.this,
						BookShopDetailActivity.class);
				intent.putExtra("eisbn", eisbn.getText().toString());
				intent.putExtra("goodId", goodId.getText().toString());
				BookShopCatalogGoodsListActivity.this.startActivity(intent);
			}
		});

		bookShelf.setText(getResources().getString(R.string.shop_return));
		bookShelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search.setVisibility(View.GONE); // 搜索按钮
		title.setVisibility(View.VISIBLE);
		title.setText(titleName);
		persional.setVisibility(View.INVISIBLE);

		startProgressDialog("正在加载中...");
		// This first request runs with isClearList true and isRefreshing false; the callback fills
		// the list and dismisses the dialog shown above.
		getCatalogGoodsList("0");
	}

	/**
	 * 获取图书分页列表的方法
	 * 
	 */
	private void getCatalogGoodsList(String pageIndex)
	{
		// 发送请求实体
		CatalogGoodsListParams catalogGoodsListParams = new CatalogGoodsListParams();
		catalogGoodsListParams.setCatalogID(catalogId);
		catalogGoodsListParams.setCatalogInnerCode(catalogInnercode);
		catalogGoodsListParams.setPageIndex(pageIndex);
		catalogGoodsListParams.setPageSize("5");
		catalogGoodsListParams.setUserName(BookShopUtil.getUserName());
		catalogGoodsListParams.setDeviceInfo(BookShopUtil.getDeviceInfo());

		// 构建发送参数
		NameValuePair jsonParam = new BasicNameValuePair("json",
				JSON.toJSONString(catalogGoodsListParams));
		String url = "http://books.example/books/mobile.zaction?command=catalogGoodsList";

		Log.d("catalogGoodsList_param", JSON.toJSONString(catalogGoodsListParams));
		Log.d("catalogGoodsList_URL", url);
		
		// Runs asynchronously, so offset and the flags may change before the reply arrives.
		BookShopUtil.sendToServer(url, jsonParam,
				new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException error, String msg)
					{
						stopProgressDialog();
						// Undoes the increment made by scroll paging so the same page is requested
						// again when the list next reaches its end.
						if (offset != 0)
						{
							offset--;
						}
						// Skips the error dialog when the activity is closing, so no dialog is
						// attached to a window that is going away.
						if(!isFinishing())
						{
							BookShopUtil.messageDialog(BookShopCatalogGoodsListActivity.this, "网络连接异常，请确认", true);
						}

						if (isRefreshing)
						{
							refreshableView.finishRefreshing();
							isRefreshing =false;
						}
						Log.d("error", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						Log.d("catalogGoodsList_result", responseInfo.result);
						//解析数据
						CatalogGoodsListResult catalogGoodsListResult = JSON.toJavaObject(JSON.parseObject(responseInfo.result),CatalogGoodsListResult.class);

						if("1".equals(catalogGoodsListResult.getResult()))
						{
							//列表正常加载
							if(catalogGoodsListResult.getGoodsInfoList() != null && catalogGoodsListResult.getGoodsInfoList().size() > 0)
							{
								isLoad = true;
								if (isClearList)
								{
									goodsInfoList.clear();
								}
								
								goodsInfoList.addAll(catalogGoodsListResult.getGoodsInfoList());
								goodsInfoAdapter.notifyDataSetChanged();
							}
							else//列表加载完毕
							{
								// An empty page marks the end of the list; the pre-incremented
								// offset is rolled back.
								isLoad = false;
								if (offset != 0)
								{
									offset--;
								}
							}
						}
						else	//列表加载完毕
						{
							isLoad = false;
							if (offset != 0)
							{
								offset--;
							}
						}
						// Every success path dismisses the dialog and ends any running refresh.
						stopProgressDialog();
						if (isRefreshing)
						{
							refreshableView.finishRefreshing();
							isRefreshing =false;
						}
					}
				});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		this.visibleItemCount = visibleItemCount;
		// If the first visible item is 6 and 5 items are visible, the last visible index is 10.
		visibleLastIndex = firstVisibleItem + this.visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		int itemsLastIndex = goodsInfoAdapter.getCount() - 1; // 数据集最后一项的索引
		// Loads only when scrolling has stopped and the last adapter row is visible; with 10
		// items, that requires visibleLastIndex to be 9.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex)
		{ // 滚动到最后一项时自动加载下一页
			if (isLoad)
			{
				offset++;//页标自加
				// A next page is appended rather than replacing the list, and it does not end a
				// pull-down refresh.
				isClearList =false;
				isRefreshing =false;
				getCatalogGoodsList(String.valueOf(offset));
			}
		}
	}
	
	/**
	 * 显示加载进度框
	 */
	private void startProgressDialog(String msg)
	{
		// The dialog is created once with the given message and reused until stopProgressDialog
		// clears it.
		if (progressDialog == null)
		{
			progressDialog = CustomProgressDialog
					.createDialog(BookShopCatalogGoodsListActivity.this);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
	
	/**
	 * 取消加载进度框
	 */
	private void stopProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			// Clearing the field lets the next startProgressDialog build a new dialog with a new
			// message.
			progressDialog = null;
		}
	}

}
