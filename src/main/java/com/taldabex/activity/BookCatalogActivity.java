/*
 * Shows the table of contents of one book. onCreate picks the name to send with the request: the
 * logged-in user's name, or the value from Utils2_1.getImei when no one is logged in. It then
 * builds the views and adapter and sends the catalog request for the bookId taken from the intent.
 * onResult parses the response's "data" array into CatalogBean rows, appends them to the list the
 * adapter was given and refreshes it. onError shows a network toast.
 */
package com.taldabex.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.BookCatalogAdapter;
import com.taldabex.bean.CatalogBean;
import com.taldabex.request.BookDetailRequest;
import com.taldabex.utils.BookShopConstants;
import com.elnelio.BaseApplication;
import com.elnelio.Loading;
import com.elnelio.recyclerview.CustomLinearLayoutManager;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录
 */
public class BookCatalogActivity extends BaseActivity implements TaskEntity.OnResultListener {

	private RecyclerView recyclerView;
	private ImageView backIv, rightIv;
	private RelativeLayout ToolBarRl, titleRl, loading;
	private TextView titleText;
	private BookCatalogAdapter adapter;
	private CustomLinearLayoutManager customLinearLayoutManager;
	/**
	 * This list object is passed to the adapter in findView, so appending to it and then calling
	 * notifyDataSetChanged is how rows reach the screen.
	 */
	private List<CatalogBean> catalogData = new ArrayList<CatalogBean>();
	/**
	 * bookId is read from the launching intent's "bookId" extra in findView; name is set in
	 * onCreate and sent with the request.
	 */
	private String bookId, name;
	private Loading loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_book_catalog);
		if (BaseApplication.getInstance().getLoginUserData() != null) {
			name = BaseApplication.getInstance().getLoginUserData().name;
		} else {
			name = Utils2_1.getImei(BaseApplication.getInstance());
		}
		// findView must run before loadData because it reads bookId and creates the adapter that
		// onResult refreshes; setListener needs backIv, which findView also sets.
		findView();
		loadData();
		setListener();
	}

	private void findView() {
		ToolBarRl = (RelativeLayout) findViewById(R.id.title_bar);
		backIv = (ImageView) findViewById(R.id.title_back);
		titleRl = (RelativeLayout) findViewById(R.id.rl_title);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		rightIv = (ImageView) findViewById(R.id.title_rightIcon);
		// 初始化
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

		loading = (RelativeLayout) findViewById(R.id.loading_loader);
		loader = new Loading(this, loading);
		customLinearLayoutManager = new CustomLinearLayoutManager(this);
		recyclerView.setLayoutManager(customLinearLayoutManager);
		adapter = new BookCatalogAdapter(this);
		adapter.setData(catalogData);
		recyclerView.setAdapter(adapter);
		// The listener body is empty, so tapping a catalog row does nothing.
		adapter.setOnItemClickListener(new OnItemClickListener<CatalogBean>() {
			@Override
			public void onItemClick(int position, CatalogBean t, View v) {
			}
		});
		// If the intent has no "bookId" extra this is null, and the null is passed on to the
		// request unchanged.
		bookId = getIntent().getStringExtra("bookId");

		ToolBarRl.setBackgroundColor(getResources().getColor(R.color.white));
		backIv.setImageResource(R.drawable.nav_back);
		titleRl.setVisibility(View.GONE);
		rightIv.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setTextColor(getResources().getColor(R.color.green_light));
		titleText.setText(getString(R.string.catalog_detail));
	}

	private void loadData() {
		// BOOK_CATALOG_TASK tags this request; onResult ignores any result with another taskId.
		BookDetailRequest.sendRequest(null, null, bookId, null, name, BookShopConstants.BOOK_CATALOG_TASK, this);
	}

	private void setListener() {
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	public void onResult(Object object) {
		if (object != null) {
			TaskEntity task = (TaskEntity) object;
			// Only results for the catalog request (id BOOK_CATALOG_TASK) are handled.
			if (task.taskId == BookShopConstants.BOOK_CATALOG_TASK) {
				if (task.outObject != null) {
					JSONObject obj = null;
					try {
						// A missing "result", "data", "bookid", "contenttext" or "eisbn" key makes
						// a get call throw JSONException, which is only logged; rows parsed before
						// that stay in catalogData, but notifyDataSetChanged is not reached.
						obj = new JSONObject(task.outObject.toString());
						String res = obj.getString("result");
						// Success is only the exact string "1"; any other result shows the
						// response's "message" field as a toast instead of adding rows.
						if ("1".equals(res)) {
							if (obj != null) {
								JSONArray data = obj.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									CatalogBean bean = new CatalogBean();
									bean.setBookid(data.getJSONObject(i)
											.getString("bookid"));
									bean.setContenttext(data
											.getJSONObject(i).getString("contenttext"));
									bean.setEisbn(data.getJSONObject(i)
											.getString("eisbn"));
									catalogData.add(bean);
								}
								// A single refresh after the loop redraws every appended row at
								// once; the rows are appended to any already in catalogData.
								adapter.notifyDataSetChanged();
							} else {
								loader.showNoDataStatus("暂无目录");
							}
						} else {
							Toast.makeText(this, obj.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}

	@Override
	public void onError(Object object) {
		// The isFinishing check keeps the toast from showing once the activity is closing, for
		// example after the back arrow has called finish().
		if (!isFinishing()) {
			Toast.makeText(this, getString(R.string.check_network_tip),
					Toast.LENGTH_SHORT).show();
		}
	}
}
