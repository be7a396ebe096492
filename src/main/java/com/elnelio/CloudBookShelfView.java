/*
 * Shows the user's cloud bookshelf in two ListViews, a grid of three-book rows and a plain list,
 * with only one visible at a time. The refresh icon and notifyCloudShelfData start an HTTP request
 * and show a progress dialog. onResult parses the reply and replaces the cached books. It marks
 * books found in the local database and then passes the cache to both adapters through
 * notifyCloudShelfData. The grid adapter gets the books regrouped into rows by dataTypeConversion,
 * and the list adapter gets the flat cache.
 */
package com.elnelio;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnelio.bookcity.BookParse;
import com.elnelio.db.DBAdapter;
import com.elnelio.shucheng.R;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云书架
 * 
 */
public class CloudBookShelfView extends LinearLayout implements TaskEntity.OnResultListener {

	private View layoutView;
	private ListView lvCloudGrid = null;
	private ListView lvCloudList = null;
	private BookListItemAdapter mBookListAdapter;
	private BookAdapter bookAdapter;
	/**
	 * Cache of cloud books, filled only by onResult and reused by notifyCloudShelfData until it is
	 * cleared or refreshed.
	 */
	private ArrayList<BookBean> mData = new ArrayList<BookBean>();
	private Context mContext;
	private ImageView imRefresh;

	private ProgressDialog progressDialog;

	public CloudBookShelfView(Context context) {
		super(context);
		this.mContext = context;
		initView();
		this.addView(layoutView);
	}

	public CloudBookShelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
		this.addView(layoutView);
	}

	public CloudBookShelfView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
		this.addView(layoutView);
	}

	/**
	 * Only the cache is cleared; the adapters keep their rows, and the next notifyCloudShelfData
	 * fetches again because the cache is empty.
	 */
	public void clearData() {
		this.mData.clear();
	}

	private void initView() {
		layoutView = inflate(mContext, R.layout.view_cloud_book_shelf_layout, null);
		// fills this view, so the lists get a fixed height and bind only the rows they show
		layoutView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		lvCloudGrid = (ListView) layoutView.findViewById(R.id.lv_cloud_grid);
		lvCloudList = (ListView) layoutView.findViewById(R.id.lv_cloud_list);
		imRefresh = (ImageView) layoutView.findViewById(R.id.im_refresh);
		bookAdapter = new BookAdapter(mContext);
		mBookListAdapter = new BookListItemAdapter(mContext);
		lvCloudGrid.setAdapter(bookAdapter);
		lvCloudList.setAdapter(mBookListAdapter);

		imRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getCloudBooks();
			}
		});
	}

	private void showProgressDialog(String str) {
		// One dialog is created lazily and reused; a second request while it is showing only
		// changes its message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		progressDialog.setMessage(str);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * 获取云书架数据
	 */
	private void getCloudBooks() {
		showProgressDialog(mContext.getString(R.string.loading));
		// BasicConfig.IS_FINAL_HOST chooses the request form: a URL-encoded json parameter
		// carrying the user name and device info, or a plain userid parameter.
		StringBuilder url = new StringBuilder(String.valueOf(BasicConfig.SIMULTUSERRBOOKS_URL));
		if(BasicConfig.IS_FINAL_HOST){
			JSONObject loginObj = new JSONObject();
			try {
				loginObj.put("UserName", DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().name);
				// PageSize 10000 with PageIndex 0 asks for the whole shelf as a single page.
				loginObj.put("PageSize", 10000);
				loginObj.put("PageIndex", 0);
				loginObj.put("deviceinfo", Utils2_1.getDeviceInfo());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			url.append("&").append("json").append("=").append(URLEncoder.encode(loginObj.toString()));
		}else{
			url.append("&").append("userid").append("=").append(String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id));
		}
		// The reply arrives in onResult or onError, tagged with TASK_ID1, which onResult checks
		// before parsing.
		HttpUtil.AddTaskToQueueHead(url.toString(), BasicConfig.TASK_ID1, null, this);
	}

	/**
	 * Groups books three to a row. For example, 7 books become rows of 3, 3 and 1, and 6 become 3
	 * and 3 because the full last row is added after the loop. An empty list yields one empty row.
	 */
	private ArrayList<BookAdpterBean> dataTypeConversion(ArrayList<BookBean> mData) {
		ArrayList<BookAdpterBean> list = new ArrayList<BookAdpterBean>();
		int index = 0;
		BookAdpterBean bean = new BookAdpterBean();
		for (BookBean entity : mData) {
			if (index > 2) {
				list.add(bean);
				bean = new BookAdpterBean();
				index = 0;
			}
			bean.itemBeanList.add(entity);
			index++;
		}
		list.add(bean);
		return list;
	}

	/**
	 * 展示云书架界面
	 * isForceRefresh 为 true 时重新获取云端数据而非使用已缓存的数据
	 */
	public void notifyCloudShelfData(boolean isForceRefresh) {

		// The new-purchase flag defaults to true and is cleared before the fetch starts, so the
		// later call from onResult shows the data instead of fetching again.
		if (PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_book_new_buy", true)) {
			isForceRefresh = true;
			// 重置新购书籍标记
			PreferenceUtil.getInstance(BaseApplication.getInstance()).putBoolean("is_book_new_buy", false);
		}
		// Without a forced refresh, a non-empty cache is shown with no network call.
		if (isForceRefresh || mData == null || mData.size() <= 0) {

			getCloudBooks();
		} else {

			bookAdapter.setData(dataTypeConversion(mData), false, false);
			mBookListAdapter.setData(mData, false, false);
			bookAdapter.notifyDataSetChanged();
			mBookListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 切换云书架显示风格
	 * 
	 * @param style
	 *            3:九宫格显示 非3 为列表显示
	 */
	public void notifyCloudShelfStyle(int style) {
		if (style == 3) {
			lvCloudGrid.setVisibility(View.VISIBLE);
			lvCloudList.setVisibility(View.GONE);
		} else {
			lvCloudGrid.setVisibility(View.GONE);
			lvCloudList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResult(Object result) {
		dismissProgressDialog();
		// A null result, another task id, a null body or an empty parsed list leaves the cached
		// books and both adapters unchanged.
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == BasicConfig.TASK_ID1) {
				if (entity.outObject != null) {
					ArrayList<BookBean> moreData;
					if(BasicConfig.IS_FINAL_HOST){
						moreData = BookParse.getInstance().parseCloudBookBean1(entity.outObject);
					}else{
						moreData = BookParse.getInstance().parseCloudBookBean(entity.outObject);
					}
					
					if (moreData.size() != 0) {
						mData.clear();
						mData.addAll(moreData);
						// 本地已存在的书籍标记为已下载
						for (BookBean item : mData) {
							// One local database lookup is made per book, keyed by bookId.
							BookBean localBean = DBAdapter.getInstance(mContext).getBookBeanData(item.bookId);
							if (localBean != null) {
								item.downstatus = 3;
							}
						}
						notifyCloudShelfData(false);
					}
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		dismissProgressDialog();
	}

}
