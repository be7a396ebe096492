/*
 * Shows a paged ranking of books with pull-down refresh and pull-up load-more, optionally filtered
 * by a catalog picked from a dropdown popup. A refresh or a catalog pick sends task 31 for page
 * "0". Load-more sends task 49 with the next offset. The first opening of the popup sends task 36
 * for the catalog list. All three answers come back to onResult, which branches on taskId, and the
 * fields innerCode, offset, isLoad and isClearList carry state from the callback that starts a
 * request to the result that finishes it.
 */
package com.taldabex.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.BookPopuWindowListAdapter;
import com.taldabex.adapter.IRecyclerAdapter;
import com.taldabex.bean.CatalogInfo;
import com.taldabex.bean.GoodsInfo;
import com.taldabex.request.RankingBookRequest;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.Loading;
import com.elnelio.recyclerview.CustomLinearLayoutManager;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.DeviceUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener on every RankingBookRequest, so onResult and onError must handle
 * all three task ids.
 */
public class BookRankingActivity extends BaseActivity implements
		TaskEntity.OnResultListener {
	// title views
	private ImageView backIv, rightIv;
	private RelativeLayout titleRl;
	private TextView titleText;

	// content view
	private LinearLayout salesLL;
	private RelativeLayout salesCharts;
	private TextView salesChartsTv;
	private RelativeLayout categorySales;
	private TextView catagorySalesTv;
	private ImageView catagorySalesIv;
	private PtrClassicFrameLayout refreshView;

	private BookPopuWindowListAdapter listAdapter;
	private RecyclerView listView;
	private PopupWindow popupWindow;
	private View popupWindowView;
	/**
	 * Catalog filter sent with every goods request; null means the overall ranking, set by a popup
	 * pick and cleared by the sales-charts tab.
	 */
	private String innerCode;

	private RecyclerView recyclerView;
	private IRecyclerAdapter adapter;
	/**
	 * The same list instance is given to the recycler adapter, so it is changed in place and
	 * followed by notifyDataSetChanged.
	 */
	private List<GoodsInfo> data = new ArrayList<GoodsInfo>();
	private List<CatalogInfo> catalogData = new ArrayList<CatalogInfo>();
	private boolean isRefreshing = false;
	/**
	 * True for a refresh, so a successful task 31 result replaces the rows instead of appending to
	 * them.
	 */
	private boolean isClearList = true;
	/**
	 * Page index of the last load-more; onError steps it back so a failed page is requested again.
	 */
	private int offset = 0;
	/**
	 * Gates load-more in both checkCanDoLoadMore and onLoadMoreBegin; it turns false on an empty
	 * or unsuccessful page and becomes true again only on refresh.
	 */
	private boolean isLoad = true;
	/**
	 * The logged-in user's name, or the device IMEI when nobody is logged in; it is sent with
	 * every request.
	 */
	private String name;
	/**
	 * True while a catalog filter is applied, which tells the sales-charts tab that it has to
	 * reload.
	 */
	private boolean isCatalogSales = false;
	private Loading loader;
	private RelativeLayout loading;
	private CustomLinearLayoutManager customLinearLayoutManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ranking);

		if (BaseApplication.getInstance().getLoginUserData() != null) {
			name = BaseApplication.getInstance().getLoginUserData().name;
		} else {
			name = Utils2_1.getImei(BaseApplication.getInstance());
		}
		// The views must be looked up first, because setClickListener dereferences them.
		findView();
		setClickListener();
	}

	private void findView() {
		// title views
		backIv = (ImageView) findViewById(R.id.title_back);
		titleRl = (RelativeLayout) findViewById(R.id.rl_title);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		rightIv = (ImageView) findViewById(R.id.title_rightIcon);

		// content views
		salesLL = (LinearLayout) findViewById(R.id.ll_ranking);
		salesCharts = (RelativeLayout) findViewById(R.id.rl_sales_charts);
		salesChartsTv = (TextView) findViewById(R.id.tv_sales_charts);
		categorySales = (RelativeLayout) findViewById(R.id.rl_category_sales);
		catagorySalesTv = (TextView) findViewById(R.id.tv_category_sales);
		catagorySalesIv = (ImageView) findViewById(R.id.iv_categori_sales);

		refreshView = (PtrClassicFrameLayout) findViewById(R.id.refreshView);
		// list pop window
		popupWindowView = getLayoutInflater().inflate(
				R.layout.layout_popuwindow, null, false);

		recyclerView = (RecyclerView) findViewById(R.id.iRecyclerView);

		recyclerView.setVisibility(View.VISIBLE);
		customLinearLayoutManager = new CustomLinearLayoutManager(this);
		recyclerView.setLayoutManager(customLinearLayoutManager);
		adapter = new IRecyclerAdapter(this);
		adapter.setData(data);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnItemClickListener<GoodsInfo>() {

			@Override
			public void onItemClick(int position, GoodsInfo t, View v) {
				Intent intent = new Intent(BookRankingActivity.this,
						BookDetailActivity.class);
				// Reads the clicked row from data by position instead of using the passed item.
				intent.putExtra("EISBN", data.get(position).getEisbn());
				intent.putExtra("bookId", data.get(position).getId());
				startActivity(intent);
			}
		});

		refreshView.setPtrHandler(new PtrDefaultHandler2() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Tests the recycler view rather than the content view the library passes in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						recyclerView, header);
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame,
					View content, View footer) {
				// Pull-up is accepted only while more pages are expected.
				return PtrDefaultHandler2.checkContentCanBePulledUp(frame,
						recyclerView, footer) && isLoad;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Restarts paging at page 0; the old rows are cleared only when the result
				// arrives.
				offset = 0;
				isLoad = true;
				isClearList = true;
				isRefreshing = true;
				loadData(innerCode, "0", 31);
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				if (isLoad) {
					offset++;
					isClearList = false;
					isRefreshing = false;
					// Example: with offset 0, the first load-more requests page "1".
					loadData(innerCode, String.valueOf(offset), 49);
				} else {
					// With no more pages, no request is sent; the footer is closed after 200 ms so
					// the load-more state still ends.
					refreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshView.refreshComplete();
						}
					}, 200);
				}
			}

		});
		refreshView.setDurationToClose(200);
		refreshView.setDurationToCloseHeader(1000);
		refreshView.setPullToRefresh(false);
		refreshView.setKeepHeaderWhenRefresh(true);
		// This triggers onRefreshBegin, which performs the first load once the layout is up.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView.autoRefresh();
			}
		}, 100);

		backIv.setImageResource(R.drawable.nav_back);
		titleRl.setVisibility(View.GONE);
		rightIv.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getString(R.string.ranking));
		titleText.setTextColor(getResources().getColor(R.color.green_light));

		loading = (RelativeLayout) findViewById(R.id.loading_loader);
		loader = new Loading(this, loading);
	}

	/**
	 * The page size is fixed at "10", and the task id picks the branch in onResult.
	 */
	private void loadData(String catalogInnerCode, String pageIndex, int task) {
		RankingBookRequest.sendRequest(catalogInnerCode, pageIndex, "10", name,
				task, this);
	}

	private void setClickListener() {
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		salesCharts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salesLL.setBackgroundResource(R.drawable.left_select);
				salesChartsTv
						.setTextColor(getResources().getColor(R.color.white));
				catagorySalesIv.setImageResource(R.drawable.down_arrow_black);
				catagorySalesTv.setTextColor(getResources().getColor(
						R.color.blackdd));
				// Switching to the overall ranking reloads only when a catalog filter was active;
				// otherwise just the tab styling changes.
				innerCode = null;

				if (isCatalogSales) {
					recyclerView.scrollToPosition(0);
					isCatalogSales = false;
					refreshView.autoRefresh();
					// Position -1 removes the highlight from the previously picked catalog.
					listAdapter.setPosition(-1);
					catagorySalesTv
							.setText(getString(R.string.category_sales_charts));
					listAdapter.notifyDataSetChanged();
				}

			}
		});

		categorySales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salesLL.setBackgroundResource(R.drawable.rank_top_bg);
				salesChartsTv
						.setTextColor(getResources().getColor(R.color.blackdd));
				catagorySalesIv.setImageResource(R.drawable.down_arrow_white);
				catagorySalesTv
						.setTextColor(getResources().getColor(R.color.white));

				alertDialog(v);
			}
		});
	}

	protected void alertDialog(View parent) {
		// The popup, its adapter and the task 36 catalog request are created once, so the catalog
		// list is fetched only on the first opening.
		if (null == popupWindow) {
			// Fixed size of 140 by 145 dp, converted to pixels.
			popupWindow = new PopupWindow(popupWindowView,
					DeviceUtil.dip2px(140), DeviceUtil.dip2px(145));
			listView = (RecyclerView) popupWindowView
					.findViewById(R.id.pop_listview);

			RankingBookRequest.sendRequest(null, null, null, name, 36, this);

			listAdapter = new BookPopuWindowListAdapter(this);
			CustomLinearLayoutManager listManager = new CustomLinearLayoutManager(
					this);
			listView.setLayoutManager(listManager);
			listAdapter.setData(catalogData);
			listView.setAdapter(listAdapter);
			listAdapter
					.setOnItemClickListener(new OnItemClickListener<CatalogInfo>() {

						@Override
						public void onItemClick(int position, CatalogInfo t,
								View v) {
							// Sets the filter, closes the popup, and autoRefresh then runs
							// onRefreshBegin, which sends task 31 with the new innerCode.
							isCatalogSales = true;
							listAdapter.setPosition(position);
							innerCode = t.getCatalogInnerCode();
							recyclerView.scrollToPosition(0);
							catagorySalesTv.setText(catalogData.get(position)
									.getCatalogName());
							popupWindow.dismiss();
							refreshView.autoRefresh();

						}
					});
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that touches outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, -DeviceUtil.dip2px(0),
				DeviceUtil.dip2px(5));

	}

	@Override
	public void onResult(Object result) {
		// Hidden for every task, including the catalog request.
		loader.hide();
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			try {
				// A task 31 result either replaces the rows or appends to them, depending on
				// isClearList.
				if (entity.taskId == 31 && entity.outObject != null) {
					JSONObject obj = new JSONObject(entity.outObject.toString());
					String res = obj.getString("result");
					if ("1".equals(res)) {
						// Clearing happens only after the server reports success, so a failed
						// refresh keeps the old rows visible.
						if (isClearList)
							data.clear();
						JSONArray goodsInfo = obj.getJSONArray("goodsInfo");
						if (goodsInfo != null && goodsInfo.length() > 0) {
							for (int i = 0; i < goodsInfo.length(); i++) {
								data.add(BookShopUtil.getGoodsInfo(goodsInfo, i));
							}

							adapter.notifyDataSetChanged();
						} else {

							// An empty page shows a "no related books" notice and stops further
							// load-more.
							loader.showNoDataStatus("没有相关图书");
							adapter.notifyDataSetChanged();
							isLoad = false;
							if (offset != 0)
								offset -= 1;
						}
					} else {
						isLoad = false;
						if (offset != 0)
							offset -= 1;
					}
					// The header or footer is closed in every outcome of this branch.
					refreshView.refreshComplete();
					if (isRefreshing == true) {
						isRefreshing = false;
					}
				} else if (entity.taskId == 49 && entity.outObject != null) {

					// A task 49 result only appends rows; a non-"1" result shows the server's
					// message field.
					JSONObject obj = new JSONObject(entity.outObject.toString());
					String res = obj.getString("result");
					if ("1".equals(res)) {

						JSONArray goodsInfo = obj.getJSONArray("goodsInfo");
						if (goodsInfo != null && goodsInfo.length() > 0) {
							for (int i = 0; i < goodsInfo.length(); i++) {
								data.add(BookShopUtil.getGoodsInfo(goodsInfo, i));
							}

							adapter.notifyDataSetChanged();
						} else {
							isLoad = false;
						}
					} else {
						isLoad = false;
						Toast.makeText(this, obj.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
					refreshView.refreshComplete();
				} else if (entity.taskId == 36 && entity.outObject != null) {

					// A task 36 result builds a CatalogInfo from five string fields of each entry
					// and appends it to the popup list.
					JSONObject obj = new JSONObject(entity.outObject.toString());
					String res = obj.getString("result");
					if ("1".equals(res)) {
						JSONArray catalogInfo = obj.getJSONArray("catalogInfo");
						if (catalogInfo != null && catalogInfo.length() > 0) {
							for (int i = 0; i < catalogInfo.length(); i++) {
								CatalogInfo info = new CatalogInfo();
								info.setCatalogInnerCode(catalogInfo
										.getJSONObject(i).getString(
												"cataloginnercode"));
								info.setCatalogId(catalogInfo.getJSONObject(i)
										.getString("catalogid"));
								info.setBookNum(catalogInfo.getJSONObject(i)
										.getString("booknum"));
								info.setIsLeaf(catalogInfo.getJSONObject(i)
										.getString("isleaf"));
								info.setCatalogName(catalogInfo
										.getJSONObject(i).getString(
												"catalogname"));
								catalogData.add(info);
							}
							listAdapter.notifyDataSetChanged();
						}
					}

				}
			} catch (JSONException e) {
				// The refresh is still closed after a parse failure so the indicator does not stay
				// open.
				e.printStackTrace();
				refreshView.refreshComplete();
			}

		}

	}

	@Override
	public void onError(Object result) {
		// Every failed task closes the refresh indicator; the toast is skipped once the activity
		// is finishing.
		refreshView.refreshComplete();
		if (!isFinishing())
			Toast.makeText(this,
					getString(R.string.check_network_tip),
					Toast.LENGTH_SHORT).show();
		if (isRefreshing == true) {
			isRefreshing = false;
		}
		// Undoes the load-more increment. Example: offset 2 becomes 3 for the request, the error
		// sets it back to 2, and the next pull asks for page 3 again.
		if (((TaskEntity) result).taskId == 49 && offset != 0) {
			offset -= 1;
		}
	}

}
