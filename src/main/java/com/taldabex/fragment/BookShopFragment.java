/*
 * Builds the book shop home screen: a banner carousel, three navigation tiles, recommend and
 * special-offer grids, and a list of catalogs with their books. A pull-to-refresh starts on its
 * own shortly after the view is created and calls loadData. loadData sends three requests, and
 * every reply comes back to onResult, which tells them apart by task id, parses the JSON and feeds
 * the matching adapter or the banner. The scroll view stays hidden until the first reply reaches
 * onResult. Clicks on tiles, grid cells, list rows and banner images open other activities,
 * passing ids read by position from the same lists the adapters show, so those lists must stay in
 * step with what is displayed.
 */
package com.taldabex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.taldabex.activity.BookClassifyActivity;
import com.taldabex.activity.BookDetailActivity;
import com.taldabex.activity.BookMoreActivity;
import com.taldabex.activity.BookRankingActivity;
import com.taldabex.activity.BookSpecialActivity;
import com.taldabex.activity.SpecialTopicDetailActivity;
import com.taldabex.adapter.BookHomePageRecyclerViewAdapter;
import com.taldabex.adapter.RecommendGridViewAdapter;
import com.taldabex.adapter.SpecialOfferGridViewAdapter;
import com.taldabex.bean.ADSInfo;
import com.taldabex.bean.GoodsInfo;
import com.taldabex.login.UserBean;
import com.taldabex.request.HomePageRequest;
import com.taldabex.request.RecommendAndSpecialRequest;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.Loading;
import com.elnelio.banner.ImageCycleView;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.imagecache.ImageFetcher;
import com.taltevel.common.util.DeviceUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BookShopFragment extends BaseIndexFragment implements
		View.OnClickListener, TaskEntity.OnResultListener {
	/**
	 * Host activity saved in onAttach and used as the context for intents and adapters, so it is
	 * only usable after attach.
	 */
	private Activity mActivity;
	private RelativeLayout rankingRl;
	private RelativeLayout classifyRl;
	private RelativeLayout specialRl;

	private RelativeLayout recommendRl;
	private GridView recommendGv;
	private RecommendGridViewAdapter recommendAdapter;
	private RelativeLayout specialOfferRl;

	private RelativeLayout shopFragment;
	private GridView specialOfferGv;
	private SpecialOfferGridViewAdapter specialOfferAdapter;
	/**
	 * Grid data lists; onResult clears and refills these same instances and then notifies the
	 * adapters, and the grid click handlers index them by position.
	 */
	List<GoodsInfo> recommendData = new ArrayList<GoodsInfo>();
	List<GoodsInfo> specialOfferData = new ArrayList<GoodsInfo>();
	private ScrollView scrollView;
	private PtrClassicFrameLayout refreshView;
	private ImageCycleView mAdView;
	/**
	 * Banner entries; the banner click handler looks up the tapped entry here by position.
	 */
	private ArrayList<ADSInfo> infos = new ArrayList<ADSInfo>();
	private RecyclerView recyclerView;
	private BookHomePageRecyclerViewAdapter adapter;
	/**
	 * Flattened catalog list holding, for each catalog, a title entry followed by its books; it
	 * stays null until a catalog reply with at least one catalog arrives.
	 */
	private ArrayList<GoodsInfo> allGoodsList;
	/**
	 * True from the start of a pull-to-refresh until a reply or error comes back.
	 */
	private boolean isRefreshing = false;
	/**
	 * When true, the banner reply replaces the existing entries instead of appending to them; set
	 * at every refresh start.
	 */
	private boolean isClearList = true;
	private RelativeLayout loading;
	private Loading loader;
	/**
	 * Logged-in user, re-read in onResume; loadData takes the request name from it.
	 */
	private UserBean bean;
	private String name;

	/**
	 * The list adapter's click callback passes the item type as a string, which is compared
	 * against these ordinals: 0 for a catalog title, 1 for a book.
	 */
	public enum ITEM_TYPE {
		TITLE_ITEM, LIST_ITEM;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_bookshop_fragment,
				container, false);
		// Clears stored user info when there is no login data; only a logged-in user gets the
		// reader root path set up and the background task started.
		if (BaseApplication.getInstance().getLoginUserData() == null) {
			BaseApplication.getInstance().cleanUserInfo();
		}
		if (BaseApplication.getInstance().getLoginUserData() != null) {
			// 初始化根目录
			ReaderUtil.initRootPath();
			// 开启后台任务
			BaseApplication.getInstance().startTask();
		}

		shopFragment = (RelativeLayout) view.findViewById(R.id.shop_fragment);
		refreshView = (PtrClassicFrameLayout) view
				.findViewById(R.id.refreshView);

		rankingRl = (RelativeLayout) view.findViewById(R.id.rl_rank);
		classifyRl = (RelativeLayout) view.findViewById(R.id.rl_classify);
		specialRl = (RelativeLayout) view.findViewById(R.id.rl_special);

		scrollView = (ScrollView) view.findViewById(R.id.scrollview);

		rankingRl.setOnClickListener(this);
		classifyRl.setOnClickListener(this);
		specialRl.setOnClickListener(this);
		// 先隐藏整个ScrollView,数据请求到了之后显示
		scrollView.setVisibility(View.GONE);

		recommendRl = (RelativeLayout) view.findViewById(R.id.rl_recommed);
		recommendGv = (GridView) view.findViewById(R.id.gv_recommend);
		recommendAdapter = new RecommendGridViewAdapter(mActivity);
		recommendGv.setAdapter(recommendAdapter);
		recommendAdapter.setData(recommendData);
		recommendRl.setOnClickListener(this);

		specialOfferRl = (RelativeLayout) view.findViewById(R.id.rl_special_offer);
		specialOfferGv = (GridView) view.findViewById(R.id.gv_special_offer);
		specialOfferAdapter = new SpecialOfferGridViewAdapter(mActivity);
		specialOfferGv.setAdapter(specialOfferAdapter);
		specialOfferAdapter.setData(specialOfferData);
		specialOfferRl.setOnClickListener(this);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		mAdView = (ImageCycleView) view.findViewById(R.id.ad_view);// bannerView
		mAdView.setVisibility(View.VISIBLE);

		// banner高度为屏幕宽度的0.4倍
		int screenWidth = DeviceUtil.SCREEN_WIDTH;
		// Example: a 1080-pixel-wide screen gives a 432-pixel-high banner, because the int cast
		// truncates the product.
		int screenHeight = (int) (screenWidth * 0.4);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.width = screenWidth;
		layoutParams.height = screenHeight;

		mAdView.setLayoutParams(layoutParams);

		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setHasFixedSize(true);
		// Nested scrolling is off so the list moves with the enclosing scroll view instead of
		// scrolling on its own.
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new BookHomePageRecyclerViewAdapter(getActivity());
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnItemClickListener<String>() {
			@Override
			public void onItemClick(int position, String t, View view) {
				// position indexes allGoodsList directly, because title entries sit in the same
				// list as the books. A title row opens the catalog's full list, and a book row
				// opens its detail page.
				if (Integer.parseInt(t) == ITEM_TYPE.TITLE_ITEM.ordinal()) {
					// 更多
					Intent intent = new Intent(mActivity,
							BookMoreActivity.class);
					intent.putExtra("catalogId", allGoodsList.get(position)
							.getCatalogid());
					intent.putExtra("catalogInnerCode", allGoodsList.get(
							position).getCatalogInnercode());
					intent.putExtra("titleName", allGoodsList.get(position)
							.getCatalogName());
					startActivity(intent);
				} else {
					// 详情
					Intent intent = new Intent(mActivity,
							BookDetailActivity.class);
					intent.putExtra("EISBN", allGoodsList.get(position)
							.getEisbn());
					intent.putExtra("bookId", allGoodsList.get(position)
							.getId());
					startActivity(intent);
				}
			}
		});

		// 添加下拉刷新
		refreshView.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Runs for the automatic refresh below as well as for a manual pull, so the first
				// load also resets isClearList.
				isClearList = true;
				isRefreshing = true;
				loadData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler
						.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// Header timing and behaviour come from the pull-to-refresh library; keeping the header
		// during refresh shows it until refreshComplete is called in onResult or onError.
		refreshView.setDurationToClose(200);
		refreshView.setDurationToCloseHeader(1000);
		refreshView.setPullToRefresh(false);
		refreshView.setKeepHeaderWhenRefresh(true);

		// autoRefresh is posted with a 100 ms delay rather than called directly. It runs
		// onRefreshBegin, which performs the first loadData.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView.autoRefresh();
			}
		}, 100L);

		setOnClickListener();

		loading = (RelativeLayout) view.findViewById(R.id.loading_loader);
		loader = new Loading(getActivity(), loading);

		return view;
	}

	/**
	 * 请求数据
	 */
	private void loadData() {
		// The request name is the login name when a user is known, otherwise the device id
		// returned by Utils2_1.getImei.
		if (bean != null)
			name = bean.name;
		else
			name = Utils2_1.getImei(BaseApplication.getInstance());

		// The three requests go out without waiting on one another, so replies can arrive in any
		// order; each one is handled independently in onResult.
		HomePageRequest.sendRequest("4", name, BookShopConstants.HOME_PAGE_OTHERS_TASK, this);
		HomePageRequest.sendRequest(null, name, BookShopConstants.ADS_TASK, this);
		RecommendAndSpecialRequest.sendRequest(null, name, null, null, null,
				null, getDataInfo(), BookShopConstants.RECOMMEND_ADN_SPECIAL_TASK, this);
	}

	/**
	 * 设置参数
	 *
	 * @return
	 */
	public static JSONArray getDataInfo() {
		// Builds the query for the recommend and special requests. Each object asks for 4 items,
		// newest first by publishdate, and special is put ahead of recommend, giving
		// [{Type:special,Count:4,Order:desc,OrderBy:publishdate},{Type:recommend,...}]. A
		// JSONException is only printed, so the array returned may be partly filled.
		JSONObject recommendInfo = new JSONObject();
		JSONObject specialInfo = new JSONObject();
		JSONArray ja = new JSONArray();
		try {
			recommendInfo.put("Type", "recommend");
			recommendInfo
					.put("Count", "4");
			recommendInfo.put("Order", "desc");
			recommendInfo.put("OrderBy", "publishdate");

			specialInfo.put("Type", "special");
			specialInfo
					.put("Count", "4");
			specialInfo.put("Order", "desc");
			specialInfo.put("OrderBy", "publishdate");

			ja.put(specialInfo);
			ja.put(recommendInfo);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ja;

	}

	@Override
	public void onClick(View v) {
		// The recommend and special-offer headers both open BookMoreActivity, and the "where"
		// extra tells it which list to show.
		switch (v.getId()) {
		case R.id.rl_rank:
			Intent rankIt = new Intent(mActivity, BookRankingActivity.class);
			startActivity(rankIt);
			break;
		case R.id.rl_classify:
			Intent classifyIt = new Intent(mActivity, BookClassifyActivity.class);
			startActivity(classifyIt);
			break;
		case R.id.rl_special:
			Intent spIt = new Intent(mActivity, BookSpecialActivity.class);
			startActivity(spIt);
			break;
		case R.id.rl_recommed:
			Intent reIt = new Intent(mActivity, BookMoreActivity.class);

			reIt.putExtra("where", "recommend");
			reIt.putExtra("titleName", getString(R.string.recommend));
			startActivity(reIt);
			break;
		case R.id.rl_special_offer:
			Intent specialIt = new Intent(mActivity, BookMoreActivity.class);
			specialIt.putExtra("where", "special");
			specialIt.putExtra("titleName", getString(R.string.special_offer));
			startActivity(specialIt);
			break;
		default:
			break;
		}
	}

	private void setOnClickListener() {
		// position maps straight into recommendData, which is in the same order the grid shows.
		recommendGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到书籍详情页面
				Intent intent = new Intent(mActivity, BookDetailActivity.class);
				intent.putExtra("EISBN", recommendData.get(position).getEisbn());
				intent.putExtra("bookId", recommendData.get(position).getId());
				startActivity(intent);
			}
		});
		// Same as above for the special-offer grid, indexing specialOfferData.
		specialOfferGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到书籍详情页面
				Intent intent = new Intent(mActivity, BookDetailActivity.class);
				intent.putExtra("EISBN", specialOfferData.get(position)
						.getEisbn());
				intent.putExtra("bookId", specialOfferData.get(position)
						.getId());
				startActivity(intent);
			}
		});

	}

	/**
	 * Left empty because loading is driven by the pull-to-refresh rather than by visibility
	 * changes.
	 */
	@Override
	protected void lazyLoad() {
	}

	@Override
	protected void onInvisibleMethod() {
	}

	@Override
	public void onResult(Object result) {
		/**
		 * 请求返回后显示整个scrollview
		 */
		scrollView.setVisibility(View.VISIBLE);
		// A null result only reveals the scroll view. Otherwise the task id picks the branch, and
		// a branch runs only when outObject is present.
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			// Three requests share this listener and are told apart by taskId: HOME_PAGE_OTHERS_TASK
			// is the catalog list, ADS_TASK the banner, RECOMMEND_ADN_SPECIAL_TASK the recommend and
			// special-offer grids. Each reply that parses ends the pull-to-refresh, so the header
			// closes on the first one to return.
			if (entity.taskId == BookShopConstants.HOME_PAGE_OTHERS_TASK
					&& entity.outObject != null) {
				try {
					JSONObject obj = new JSONObject(entity.outObject.toString());
					// getString throws when "result" is missing, which lands in the catch below;
					// only "1" counts as success.
					String res = obj.getString("result");
					if ("1".equals(res)) {
						JSONArray catalogInfo = obj
								.getJSONArray("catalogInfo");
						if (catalogInfo.length() != 0) {
							// A fresh list is built each time, so a refresh replaces the catalogs
							// instead of appending; an empty catalogInfo leaves the previous list
							// and adapter as they were. Example: catalogs with 3 and 2 books give
							// 7 entries: title with size 3, three books, title with size 2, two
							// books.
							allGoodsList = new ArrayList<GoodsInfo>();

							for (int i = 0; i < catalogInfo.length(); i++) {

								JSONArray goodsInfo = catalogInfo.getJSONObject(i)
										.getJSONArray("goodsInfo");

								// 分类标题项
								GoodsInfo bean = new GoodsInfo();
								bean.setCatalogName(catalogInfo.getJSONObject(i)
										.optString("catalogname"));
								bean.setCatalogid(catalogInfo.getJSONObject(i)
										.optString("catalogid"));
								bean.setCatalogInnercode(catalogInfo.getJSONObject(
										i).optString("cataloginnercode"));
								// Records how many book entries follow this title in the flattened
								// list.
								bean.setSize(goodsInfo.length());
								allGoodsList.add(bean);

								for (int j = 0; j < goodsInfo.length(); j++) {
									allGoodsList.add(BookShopUtil.getGoodsInfo(
											goodsInfo, j));
								}
							}
							adapter.setData(allGoodsList);
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getActivity(),
								obj.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
					// The refresh ends whether or not the server reported success.
					refreshView.refreshComplete();
					if (isRefreshing) {
						isRefreshing = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					refreshView.refreshComplete();
				}
			} else if (entity.taskId == BookShopConstants.ADS_TASK
					&& entity.outObject != null) {
				try {
					JSONObject obj = new JSONObject(entity.outObject.toString());
					String res = obj.getString("result");
					// A result other than "1" changes nothing in the banner; only the refresh is
					// ended below.
					if ("1".equals(res)) {

						JSONArray imagesInfo = obj
								.getJSONArray("imagesInfo");

						if (imagesInfo != null && imagesInfo.length() > 0) {
							// Dropping the old entries first keeps a refresh from showing each
							// banner twice.
							if (isClearList)
								infos.clear();

							for (int i = 0; i < imagesInfo.length(); i++) {
								ADSInfo info = new ADSInfo();
								info.setTitle(imagesInfo.getJSONObject(i)
										.optString("title"));// 标题
								info.setPath(imagesInfo.getJSONObject(i)
										.optString("path"));// 路径
								info.setType(imagesInfo.getJSONObject(i)
										.optString("type"));// 类型：catalog {
																	// 书籍目录
																	// }，special
																	// {
																	// 专题
																	// }，book
																	// {
																	// 书籍
																	// EISBN
																	// }
								info.setPoint(imagesInfo.getJSONObject(i)
										.optString("point"));// 点
								infos.add(info);
							}
							// The same listener is handed over each time; it reads infos directly,
							// so infos must match what the banner was given.
							mAdView.setImageResources(infos, mAdCycleViewListener);
						} else {
							// 如果没有请求到banner的数据，默认显示一张图片
							ADSInfo info = new ADSInfo();
							info.setTitle("");// 标题
							info.setPath("http://");// 路径
							infos.add(info);
							mAdView.setImageResources(infos, mAdCycleViewListener);
						}
					}
					refreshView.refreshComplete();
					if (isRefreshing) {
						isRefreshing = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					refreshView.refreshComplete();
				}
			} else if (entity.taskId == BookShopConstants.RECOMMEND_ADN_SPECIAL_TASK
					&& entity.outObject != null) {
				try {
					JSONObject obj = new JSONObject(entity.outObject.toString());
					String res = obj.getString("result");
					if ("1".equals(res)) {
						// Both lists are cleared before parsing, so a refresh replaces the grids.
						// getJSONArray throws when "recommend" or "special" is missing, which ends
						// the refresh through the catch.
						recommendData.clear();
						specialOfferData.clear();
						JSONArray recommendInfo = obj.getJSONArray("recommend");
						if (recommendInfo != null && recommendInfo.length() > 0) {
							for (int i = 0; i < recommendInfo.length(); i++) {
								recommendData.add(BookShopUtil.getGoodsInfo(
										recommendInfo, i));

							}
						}
						JSONArray specialInfo = obj.getJSONArray("special");
						if (specialInfo != null && specialInfo.length() > 0) {
							for (int i = 0; i < specialInfo.length(); i++) {
								specialOfferData.add(BookShopUtil.getGoodsInfo(
										specialInfo, i));
							}
						}
						recommendAdapter.notifyDataSetChanged();
						specialOfferAdapter.notifyDataSetChanged();
					} else {
						// A server-side failure here is shown as a dialog, whereas the catalog
						// branch uses a toast.
						BookShopUtil.messageDialog(mActivity,
								obj.getString("message"), true);
					}
					refreshView.refreshComplete();
					if (isRefreshing) {
						isRefreshing = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					refreshView.refreshComplete();
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
        // Ends the refresh without revealing the scroll view. The toast is shown only while the
        // fragment has an activity that is not finishing.
        refreshView.refreshComplete();
		if (getActivity() != null && !getActivity().isFinishing()) {
			Toast.makeText(getActivity(), getString(R.string.check_network_tip),
					Toast.LENGTH_SHORT).show();
		}
		if (isRefreshing) {
			isRefreshing = false;
		}
	}

	/**
	 * 图片轮播图
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADSInfo info, int postion, View imageView) {
			// The entry is looked up in infos by position rather than taken from the info
			// argument. Its type chooses the target: book opens the detail page with point as the
			// EISBN, catalog opens the more list with point as the inner code, and special opens
			// the topic detail with point as its id. Any other type does nothing.
			ADSInfo adInfo = infos.get(postion);
			String type = adInfo.getType();

			if ("book".equals(type)) {// 点击书籍:书籍详情
				Intent intent = new Intent(getActivity(),
                        BookDetailActivity.class);
				intent.putExtra("EISBN", adInfo.getPoint());
				startActivity(intent);
			} else if ("catalog".equals(type)) {// 点击目录
				Intent intent = new Intent(getActivity(), BookMoreActivity.class);
				intent.putExtra("catalogInnerCode", adInfo.getPoint());
				intent.putExtra("titleName", adInfo.getTitle());
				startActivity(intent);
			} else if ("special".equals(type)) {// 点击专题
				Intent intent = new Intent(getActivity(),
                        SpecialTopicDetailActivity.class);
				intent.putExtra("specialId", adInfo.getPoint());
				startActivity(intent);
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// A local drawable is shown first, then ImageFetcher loads the image from the fixed
			// host with imageURL appended as a relative path.
			imageView.setImageResource(R.drawable.timg);
			ImageFetcher.getInstance(mActivity).loadImage("http://images.bookshop.example/"+imageURL, imageView);
		}
	};

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so the next loadData uses the current login state.
        bean=BaseApplication.getInstance().getLoginUserData();
    }
}
