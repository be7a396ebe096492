/*
 * Shows a paged, pull-to-refresh list of books, and the intent's "where" extra picks the source:
 * catalog, search, recommend/special, or none. A pull-down refresh resets the page counter and
 * requests the first page; an automatic refresh runs once shortly after creation. A pull-up
 * requests the next page. loadData picks the request type, and each request reports back to this
 * activity's onResult or onError. The task id saved in taskLoad or taskLoadMore tells onResult
 * whether to rebuild or extend the data list the adapter shows. The sort bar's three columns set
 * orderBy and order and then trigger a refresh, so the list is fetched again from the first page
 * in the new order.
 */
package com.taldabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.IRecyclerAdapter;
import com.taldabex.bean.GoodsInfo;
import com.taldabex.request.CatalogGoodsListRequest;
import com.taldabex.request.RecommendAndSpecialRequest;
import com.taldabex.request.SearchByHotWordsRequest;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.Loading;
import com.elnelio.recyclerview.CustomLinearLayoutManager;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.TaskEntity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMoreActivity extends BaseActivity implements TaskEntity.OnResultListener {

	private RelativeLayout ToolBarRl;//标题头部
	private ImageView backIv;//返回
	private RelativeLayout titleRl;//标题logo
	private TextView titleText;//标题
	private ImageView rightIv;//搜索
	private RelativeLayout loading;//加載條

	/**
	 * The adapter is given this same list, so onResult fills it in place and calls
	 * notifyDataSetChanged; the item click handler also reads positions from it.
	 */
	private List<GoodsInfo> data = new ArrayList<GoodsInfo>();
	private RecyclerView recyclerView;
	private IRecyclerAdapter adapter;
	private CustomLinearLayoutManager customLinearLayoutManager;
	private PtrClassicFrameLayout refreshView;
	private Loading loader;

	/**
	 * User identifier sent with every request, taken from the logged-in user if there is one.
	 */
	private String name;
	/**
	 * List source from the intent; it decides whether the sort bar is shown, which task ids and
	 * request are used, and which JSON array key onResult reads.
	 */
	private String where = null;
	
	/**
	 * Set on refresh and cleared when a refresh result or error arrives.
	 */
	private boolean isRefreshing = false;
	/**
	 * True for a refresh, so onResult empties data before adding the new page; false for a
	 * load-more, so results are appended.
	 */
	private boolean isClearList = true;
	/**
	 * Page counter, not an item count: 0 on refresh and plus 1 on each load-more, sent as text
	 * alongside the fixed page size "10".
	 */
	private int offset = 0;
	/**
	 * Cleared when a page comes back empty or fails; while false, checkCanDoLoadMore blocks
	 * pull-up until the next refresh sets it again.
	 */
	private boolean isLoad = true;
	private ArrayList<GoodsInfo> goodsList = new ArrayList<>();

	/**
	 * Task id of the last refresh request, compared with TaskEntity.taskId in onResult.
	 */
	private int taskLoad;
	/**
	 * Task id of the last load-more request; it differs per source from the refresh id, so
	 * onResult can tell the two replies apart.
	 */
	private int taskLoadMore;
	private LinearLayout oderByLL;// 排序布局
	private RelativeLayout salesRl;// 销量
	private TextView salesTv;// 销量
	private ImageView salesIv;// 销量升降
	private RelativeLayout priceRl;// 价格
	private TextView priceTv;// 价格
	private ImageView priceIv;// 价格升降
	private RelativeLayout groundingRl;// 上架时间
	private TextView groundingTv;// 上架时间
	private ImageView groundingIv;// 上架时间升降
	/**
	 * Current sort field and direction sent with catalog and recommend requests; the sort bar
	 * handlers rewrite both before refreshing.
	 */
	private String orderBy = "counteisbn";
	private String order = "desc";
	/**
	 * Which sort column is highlighted: "sales", "price" or "publishdate".
	 */
	private String SELECTED_NAME = "sales";// 设置默认的选中
	private boolean SALES_SELECTED = true;// 销量选中
	/**
	 * Each column keeps its own direction, so switching away and back restores it instead of
	 * resetting to "desc".
	 */
	private String salesOrder = "desc";
	private boolean PRICE_SELECTED = false;// 价格选中
	private String priceOrder = "desc";
	private boolean PUBLISH_SELECTED = false;// 上架时间选中
	private String publishOrder = "desc";
	private String titleName;
	private String catalogId;
	private String catalogInnerCode;
	private String searchText;

	/**
	 * Fixes the user identifier and reads the list's source, title and query extras before the
	 * views are built. findView schedules the first load, so these fields must already be set when
	 * it runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_goods_list);

		// Without a logged-in user, the value from Utils2_1.getImei is used as the identifier
		// instead.
		if (BaseApplication.getInstance().getLoginUserData() != null) {
			name = BaseApplication.getInstance().getLoginUserData().name;
		} else {
            name = Utils2_1.getImei(BaseApplication.getInstance());
		}
		where = getIntent().getStringExtra("where");//获取列表来源
		titleName = getIntent().getStringExtra("titleName");//get标题
		catalogId = getIntent().getStringExtra("catalogId");
		catalogInnerCode = getIntent().getStringExtra("catalogInnerCode");
		searchText=getIntent().getStringExtra("searchText");
		
		/* 寻找所有的控件 */
		findView();
		/* 设置所有控件的监听 */
		setOnClickListener();
	}

	/**
	 * Binds the views, links the adapter to data, installs the pull handlers and the toolbar, and
	 * schedules the first automatic refresh.
	 */
	private void findView() {
		oderByLL = (LinearLayout) findViewById(R.id.ll_oderby);

		recyclerView = (RecyclerView) findViewById(R.id.iRecyclerView);

		ToolBarRl = (RelativeLayout) findViewById(R.id.title_bar);// 标题
		
		backIv = (ImageView) findViewById(R.id.title_back);
		titleRl = (RelativeLayout) findViewById(R.id.rl_title);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		rightIv = (ImageView) findViewById(R.id.title_rightIcon);// 头部右键“搜索”
		
		refreshView = (PtrClassicFrameLayout) findViewById(R.id.refreshView);

		// 排序一栏
		salesRl = (RelativeLayout) findViewById(R.id.rl_sales);
		priceRl = (RelativeLayout) findViewById(R.id.rl_price);
		groundingRl = (RelativeLayout) findViewById(R.id.rl_grounding);
		salesTv = (TextView) findViewById(R.id.tv_sales);
		priceTv = (TextView) findViewById(R.id.tv_price);
		groundingTv = (TextView) findViewById(R.id.tv_grounding);
		salesIv = (ImageView) findViewById(R.id.iv_sales_volume_arrow);
		priceIv = (ImageView) findViewById(R.id.iv_price_arrow);
		groundingIv = (ImageView) findViewById(R.id.iv_grounding_arrow);

		recyclerView.setVisibility(View.VISIBLE);
		customLinearLayoutManager = new CustomLinearLayoutManager(this);
		recyclerView.setLayoutManager(customLinearLayoutManager);
		// Every branch below gives the adapter the same list; only the sort bar and the default
		// sort field differ.
		adapter = new IRecyclerAdapter(this);
		
		// 搜索和推荐列表隐藏排序栏
		if(BookShopUtil.isEmpty(where)){
			this.adapter.setData(this.data);
			oderByLL.setVisibility(View.VISIBLE);
		} else {
			// Search and recommend lists hide the sort bar and sort by publish date. "special"
			// keeps the bar and the default sales order.
			if (where.equals("search")||where.equals("recommend")) {
				this.adapter.setData(this.data);
				orderBy = "publishdate";
				oderByLL.setVisibility(View.GONE);
			} else {
				this.adapter.setData(this.data);
				oderByLL.setVisibility(View.VISIBLE);
			}
		}
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnItemClickListener<GoodsInfo>() {
			@Override
			public void onItemClick(int position, GoodsInfo t, View v) {
				Intent intent = new Intent(BookMoreActivity.this,BookDetailActivity.class);// 跳转到图书详情界面
				// The book is read from data by position rather than from the item passed in.
				intent.putExtra("EISBN",data.get(position).getEisbn());
				intent.putExtra("bookId", data.get(position).getId());
				startActivity(intent);
			}
		});

		// Refresh and load-more share the same state fields. A refresh always restarts at page
		// "0", and a load-more uses the incremented offset, for example 0 then 1 then 2 across two
		// pulls.
		refreshView.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
			
				// An empty "where" uses the home-page task ids, but loadData still sends a catalog
				// request for it.
				if(BookShopUtil.isEmpty(where)){
					offset = 0;
					isLoad = true;
					isClearList = true;
					isRefreshing = true;
					taskLoad = BookShopConstants.HOME_PAGE_OTHER_MORE_TASK;
					loadData("0", taskLoad, order, orderBy);
				} else {
					offset = 0;
					isLoad = true;
					isClearList = true;
					isRefreshing = true;

					if (where.equals("catalog")) {
						taskLoad = BookShopConstants.GET_CATALOG_GOODS_TASK;
						loadData("0", taskLoad, order, orderBy);
					} else if (where.equals("search")) {
						taskLoad = BookShopConstants.SEARCH_BOOKS_BY_HOTWORDS_TASK;
						loadData("0", taskLoad, order, orderBy);
					}  else if (where.equals("recommend") || where.equals("special")) {
						taskLoad = BookShopConstants.RECOMMEND_BOOK_MORE_TASK;
						loadData("0", taskLoad, order, orderBy);
					}
				}
			
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				if(BookShopUtil.isEmpty(where)){
					if (isLoad) {
						// The offset is advanced before sending; onError, and an empty or failed
						// refresh reply, step it back so the same page can be asked for again.
						offset += 1;
						isClearList = false;
						isRefreshing = false;
						taskLoadMore = BookShopConstants.HOME_PAGE_OTHERS_MORE_TASK;
						loadData((offset) + "", taskLoadMore, order, orderBy);
					} else {
						refreshView.refreshComplete();
					}
				} else {
					if (isLoad) {
						offset += 1;
						isClearList = false;
						isRefreshing = false;
						if (where.equals("catalog")) {
							taskLoadMore = BookShopConstants.GET_CATALOG_GOODS_MORE_TASK;
							loadData((offset) + "", taskLoadMore, order, orderBy);
						} else if (where.equals("search")) {
							taskLoadMore = BookShopConstants.SEARCH_BY_HOTWORDS_MORE_TASK;
							loadData((offset) + "", taskLoadMore, order, orderBy);
						} else if (where.equals("recommend") || where.equals("special")) {
							taskLoadMore = BookShopConstants.RECOMMEND_MORE_TASK;
							loadData((offset) + "", taskLoadMore, order, orderBy);
						}
					} else {
						// The short delay lets the footer animation settle before it closes when
						// nothing more can load.
						refreshView.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshView.refreshComplete();
							}
						}, 200);
					}
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,View content, View header) {
				// Checks the RecyclerView itself rather than the content view passed in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,recyclerView, header);
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame,View content, View footer) {
				// Pull-up is allowed only at the bottom of the list and while more pages may
				// exist.
				return PtrDefaultHandler2.checkContentCanBePulledUp(frame,recyclerView, footer) && isLoad;
			}
		});

		refreshView.setDurationToClose(200);
		refreshView.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, a refresh starts on release rather than while still pulling.
		refreshView.setPullToRefresh(false);
		refreshView.setKeepHeaderWhenRefresh(true);
		
		// Deferred by 100 ms, so the first load starts after onCreate has finished and the loader
		// below exists.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView.autoRefresh();
			}
		}, 100);

		ToolBarRl.setBackgroundColor(getResources().getColor(R.color.white));
		backIv.setImageResource(R.drawable.nav_back);
		titleRl.setVisibility(View.GONE);
		rightIv.setVisibility(View.GONE);
		
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(titleName);
		titleText.setTextColor(getResources().getColor(R.color.green_light));

		// Loading view used by onResult to hide the spinner or show the no-data message.
		loading = (RelativeLayout) findViewById(R.id.loading_loader);
		loader = new Loading(this, loading);

	}

	/**
	 * Sends one page request for the current source; the parameters shadow the fields of the same
	 * name. Example: where "search" and offset "2" sends the search text, the user, "2" and page
	 * size "10"; that request takes no sort arguments.
	 */
	private void loadData(String offset, int taskId, String order, String orderBy) {
		if (!BookShopUtil.isEmpty(where) && where.equals("catalog")) {
			CatalogGoodsListRequest.sendRequest(catalogId, catalogInnerCode,name, "10",offset, order, orderBy, taskId, this);
		} else if (!BookShopUtil.isEmpty(where) && where.equals("search")) {
			// This request takes the offset before the page size, the opposite of the catalog
			// call.
			SearchByHotWordsRequest.sendRequest(searchText,name, offset, "10", taskId, this);
		} else if (!BookShopUtil.isEmpty(where) && (where.equals("recommend") || where.equals("special"))) {
			// The source name itself ("recommend" or "special") is passed as the list type.
			RecommendAndSpecialRequest.sendRequest(where,name, "10", offset, order, orderBy, null, taskId,this);
		} else {
			// An empty or unrecognised "where" falls back to the catalog request.
			CatalogGoodsListRequest.sendRequest(catalogId, catalogInnerCode,name, "10", offset, order, orderBy, taskId, this);
		}
	}

	/**
	 * Back closes the activity. Each sort column handler follows the same pattern: the first click
	 * only selects a column, and a second click on the selected column flips its direction.
	 */
	private void setOnClickListener() {
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Example: price is selected and salesOrder is "desc". A click keeps "desc", shows the
		// blue down arrow, greys the price arrow and refetches by sales descending.
		salesRl.setOnClickListener(new View.OnClickListener() { // 销量
			@Override
			public void onClick(View v) {

				// First paints this column's arrow blue in its stored direction; the block below
				// may flip it.
				if (salesOrder.equals("desc")) {
					salesIv.setImageResource(R.drawable.down_blue_arrow);
				} else {
					salesIv.setImageResource(R.drawable.up_blue_arrow);
				}				
				
				// Already selected, so the direction flips and the arrow is redrawn to match.
				if (SELECTED_NAME.equals("sales")) {
					if (salesOrder.equals("desc")) {
						salesOrder = "asc";
						salesIv.setImageResource(R.drawable.up_blue_arrow);
					} else {
						salesOrder = "desc";
						salesIv.setImageResource(R.drawable.down_blue_arrow);
					}
				} else if (SELECTED_NAME.equals("price")) {
					// Otherwise the previously selected column's arrow goes back to black, still
					// showing its own stored direction.
					if (priceOrder.equals("desc")) {
						priceIv.setImageResource(R.drawable.down_arrow_black);
					} else {
						priceIv.setImageResource(R.drawable.up_arrow_black);
					}
				} else {
					if (publishOrder.equals("desc")) {
						groundingIv.setImageResource(R.drawable.down_arrow_black);
					} else {
						groundingIv.setImageResource(R.drawable.up_arrow_black);
					}
				}

				salesTv.setTextColor(getResources().getColor(R.color.green_light));
				priceTv.setTextColor(getResources().getColor(R.color.blackdd));
				groundingTv.setTextColor(getResources().getColor(R.color.blackdd));

				// order and orderBy must be set before autoRefresh, because onRefreshBegin reads
				// them when it builds the request.
				orderBy = "counteisbn";
				recyclerView.scrollToPosition(0);
				order = salesOrder;
				refreshView.autoRefresh();
				SELECTED_NAME = "sales";
			}
		});
		// Same pattern as the sales column, sorting by "price" with priceOrder.
		priceRl.setOnClickListener(new View.OnClickListener() { // 价格
			@Override
			public void onClick(View v) {

				if (priceOrder.equals("desc")) {
					priceIv.setImageResource(R.drawable.down_blue_arrow);
				} else {
					priceIv.setImageResource(R.drawable.up_blue_arrow);
				}				
				
				if (SELECTED_NAME.equals("price")) {
					if (priceOrder.equals("desc")) {
						priceOrder = "asc";
						priceIv.setImageResource(R.drawable.up_blue_arrow);
					} else {
						priceOrder = "desc";
						priceIv.setImageResource(R.drawable.down_blue_arrow);
					}
				} else if (SELECTED_NAME.equals("sales")) {
					if (salesOrder.equals("desc")) {
						salesIv.setImageResource(R.drawable.down_arrow_black);
					} else {
						salesIv.setImageResource(R.drawable.up_arrow_black);
					}
				} else {
					if (publishOrder.equals("desc")) {
						groundingIv.setImageResource(R.drawable.down_arrow_black);
					} else {
						groundingIv.setImageResource(R.drawable.up_arrow_black);
					}
				}
				
				salesTv.setTextColor(getResources().getColor(R.color.blackdd));
				priceTv.setTextColor(getResources().getColor(R.color.green_light));
				groundingTv.setTextColor(getResources().getColor(R.color.blackdd));


				orderBy = "price";
				order = priceOrder;
				recyclerView.scrollToPosition(0);
				refreshView.autoRefresh();
				SELECTED_NAME = "price";
			}
		});
		// Same pattern as the sales column, sorting by "publishdate" with publishOrder.
		groundingRl.setOnClickListener(new View.OnClickListener() { // 上架时间
			@Override
			public void onClick(View v) {
				
				if (publishOrder.equals("desc")) {
					groundingIv.setImageResource(R.drawable.down_blue_arrow);
				} else {
					groundingIv.setImageResource(R.drawable.up_blue_arrow);
				}	

				// The else branch below covers a previous "price" selection.
				if (SELECTED_NAME.equals("publishdate")) {
					if (publishOrder.equals("desc")) {
						publishOrder = "asc";
						groundingIv.setImageResource(R.drawable.up_blue_arrow);
					} else {
						publishOrder = "desc";
						groundingIv.setImageResource(R.drawable.down_blue_arrow);
					}
				} else if (SELECTED_NAME.equals("sales")) {
					if (salesOrder.equals("desc")) {
						salesIv.setImageResource(R.drawable.down_arrow_black);
					} else {
						salesIv.setImageResource(R.drawable.up_arrow_black);
					}
				} else {
					if (priceOrder.equals("desc")) {
						priceIv.setImageResource(R.drawable.down_arrow_black);
					} else {
						priceIv.setImageResource(R.drawable.up_arrow_black);
					}
				}


				salesTv.setTextColor(getResources().getColor(R.color.blackdd));
				priceTv.setTextColor(getResources().getColor(R.color.blackdd));
				groundingTv.setTextColor(getResources().getColor(R.color.green_light));

				orderBy = "publishdate";
				order = publishOrder;
				recyclerView.scrollToPosition(0);
				refreshView.autoRefresh();
				SELECTED_NAME = "publishdate";
			}
		});

    }

	/**
	 * Handles replies to both refresh and load-more requests. A reply whose task id matches
	 * neither is ignored.
	 */
	@Override
	public void onResult(Object result) {
		loader.hide();
		if (result == null)
			return;
		TaskEntity task = (TaskEntity) result;
		try {
			// A refresh reply is parsed only if it has content; a reply with result "1" counts as
			// success.
			if (task.taskId == taskLoad && task.outObject != null) {// 刷新
				JSONObject obj = new JSONObject(task.outObject.toString());
				String res = obj.getString("result");
				if ("1".equals(res)) {
					JSONArray bookList = null;
					// The array key depends on the source: "goodsInfo" for catalog or none,
					// "searchInfo" for search, and otherwise the "where" value itself.
					if(BookShopUtil.isEmpty(where)){
						bookList = obj.getJSONArray("goodsInfo");
					} else {
						if(where.equals("catalog")){
							bookList = obj.getJSONArray("goodsInfo");
						}else if(where.equals("search")){
							bookList = obj.getJSONArray("searchInfo");
							}else{
							bookList = obj.getJSONArray(where);
						}
					}
					
					// Clearing happens before the new page is added, so a refresh replaces the
					// list rather than appending to it.
					if (isClearList) {
						data.clear();
						adapter.notifyDataSetChanged();
					}
					if (bookList.length() > 0 && bookList != null) {
						for (int i = 0; i < bookList.length(); i++) {
							data.add(BookShopUtil.getGoodsInfo(bookList, i));
						}
						adapter.notifyDataSetChanged();
					} else {
						// An empty page shows the no-data message and stops further load-more.
						loading.setVisibility(View.VISIBLE);
						loader.showNoDataStatus("抱歉，没有找到对应的图书");
						isLoad = false;// 没有更多数据
						// On a refresh the offset is already 0, so this step-back changes nothing.
						if (offset != 0)
							offset = offset - 1;
					}
					
				} else {
					// A non-"1" result stops load-more and shows the server's message.
					isLoad = false;
					if (offset != 0)
						offset = offset - 1;

					Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
				}
				// Closes the refresh header whatever the outcome.
				refreshView.refreshComplete();
				if (isRefreshing == true) {
					isRefreshing = false;
				}
			}else if (task.taskId == taskLoadMore && task.outObject != null) {
				// A load-more reply only appends. An empty page stops further load-more but leaves
				// offset as it is.
				JSONObject obj = new JSONObject(task.outObject.toString());
				String res = obj.getString("result");
				if ("1".equals(res)) {
					JSONArray moreBook = null;
					if(BookShopUtil.isEmpty(where)){
						moreBook = obj.getJSONArray("goodsInfo");
					} else {
						if(where.equals("catalog")){
							moreBook = obj.getJSONArray("goodsInfo");
						}else if(where.equals("search")){
							moreBook = obj.getJSONArray("searchInfo");
							}else{
							moreBook = obj.getJSONArray(where);
						}
					}

					if (moreBook.length() > 0 && moreBook != null) {
						
						for (int i = 0; i < moreBook.length(); i++) {
							data.add(BookShopUtil.getGoodsInfo(moreBook, i));
						}
						adapter.notifyDataSetChanged();
					} else {
						isLoad = false;// 没有更多数据
					}
				} else {
					isLoad = false;
					Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
				}
				refreshView.refreshComplete();
			}

		} catch (JSONException e) {
			// A missing key or malformed body still closes the pull animation, so the list does
			// not stay stuck refreshing.
			e.printStackTrace();
			refreshView.refreshComplete();
		}
	}

	/**
	 * On a network failure the pull animation is closed, and a toast is shown unless the activity
	 * is finishing.
	 */
	@Override
	public void onError(Object result) {
		refreshView.refreshComplete();
		if (!this.isFinishing()) {
			Toast.makeText(this, getString(R.string.check_network_tip), Toast.LENGTH_SHORT).show();
		}
		if (isRefreshing == true) {
			isRefreshing = false;
		}
		// A failed load-more rolls the page back, for example offset 2 becomes 1, so the next pull
		// asks for page 2 again.
		if (!isClearList && offset != 0) {
			offset -= 1;
		}
	}

}
