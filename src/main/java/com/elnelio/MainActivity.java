/*
 * Hosts the bookshelf screen, switching between a local shelf read from the database and a cloud
 * shelf view, each shown as a grid or a list. SHELF_MODE and SHELF_STYLE hold the current choice;
 * each button handler changes one of them and calls notifyShelfMode, which redraws the screen from
 * those two fields. A receiver for the delete-book broadcast reloads the local list, and grid data
 * is regrouped into rows of three books before it reaches the grid adapter. Reading start and end
 * times are taken in onCreate and onDestroy and sent as a client log when a user is cached.
 */
package com.elnelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldabex.activity.BookShopMainActivity;
import com.elnelio.bookcity.BookCityActivity;
import com.elnelio.bookcity.BookManger;
import com.elnelio.db.DBAdapter;
import com.elnelio.login.LoginActivity;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.log.DataSendUtil;
import com.elnelio.shucheng.R;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.util.DeviceUtil;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

	public static final String ACITON_DELETEBOOK = "cn.deletebook.action.broadcast";
	public static final int SHELF_LOCAL = 1;
	public static final int SHELF_CLOUD = 2;
	public static final int SHELF_STYLE_GRID = 3;
	public static final int SHELF_STYLE_LIST = 4;
	public static MainActivity instance;

	/**
	 * Current shelf, SHELF_LOCAL or SHELF_CLOUD; read by notifyShelfMode and passed to both
	 * adapters as a local-shelf flag.
	 */
	public int SHELF_MODE = SHELF_LOCAL;
	/**
	 * Current layout, SHELF_STYLE_GRID or SHELF_STYLE_LIST; in local mode it picks which ListView
	 * is visible, and in cloud mode it is forwarded to the cloud view.
	 */
	public int SHELF_STYLE = SHELF_STYLE_GRID;
	public static int dValue = 150;

	private TextView shujiaLayout;

	/**
	 * Last loaded local book list, shared by the edit toggle, the delete receiver and
	 * notifyShelfMode; it stays null until one of the latter two loads it.
	 */
	private ArrayList<BookBean> bookBeanListData;
	private ListView lvLocalGrid, lvLocalList;
	private TextView tvEdit;
	private ImageView imSetting;
	private ImageButton imCloud, imLocal, imGrid, imList;
	private View viewLocal;
	private CloudBookShelfView viewCloud;
	private TextView tvTitle;
	private BookAdapter bookAdapter;
	private BookListItemAdapter mBookListAdapter;

	/** 阅读时间 */
	public String beginTime;
	public String endTime;
	/** 是否退出 */
	private boolean isClose = true;
	/** 是否是编辑模式 */
	private boolean isEditStates = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beginTime = ReaderUtil.getDateFromat(System.currentTimeMillis());
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Screens up to 1300 pixels wide get the phone layout, e.g. a width of 1080 uses
		// activity_main_phone while 1600 uses activity_main.
		if (DeviceUtil.SCREEN_WIDTH <= 1300) {
			setContentView(R.layout.activity_main_phone);// 话机
		} else {
			setContentView(R.layout.activity_main);// 布局
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACITON_DELETEBOOK);
		// Registered here and unregistered at the start of onDestroy, so the receiver is active
		// from creation until destruction.
		registerReceiver(mainActivitybBroacast, intentFilter);
		instance = this;
		// Records the first launch date only once; later launches keep the stored value, which
		// onDestroy sends with each reading log.
		if (!PreferenceUtil.getInstance(instance).contain("first_time")) {
			PreferenceUtil.getInstance(instance).putString("first_time",
					Utils2_1.getSystemDate());
		}
		// With no stored user, login is opened and isClose is cleared so that the next onResume
		// refreshes the shelf instead of finishing the activity.
		if (DBAdapter.getInstance(getApplicationContext()).getUserInfoData() == null) {
			isClose = false;
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

	}

	@Override
	protected void findView() {
		lvLocalGrid = (ListView) findViewById(R.id.lv_local_grid);
		lvLocalList = (ListView) findViewById(R.id.lv_local_list);
		shujiaLayout = (TextView) findViewById(R.id.shujia_id);
		// The book city entry is made visible only for site id "34"; otherwise it keeps the
		// visibility set in the layout.
		if (BasicConfig.SITE_ID.equals("34")) {
			shujiaLayout.setVisibility(View.VISIBLE);
		}
		tvEdit = (TextView) findViewById(R.id.bianji_id);
		imSetting = (ImageView) findViewById(R.id.im_setting);
		imCloud = (ImageButton) findViewById(R.id.im_cloud);
		imLocal = (ImageButton) findViewById(R.id.im_local);
		imGrid = (ImageButton) findViewById(R.id.im_grid);
		imList = (ImageButton) findViewById(R.id.im_list);
		viewLocal = findViewById(R.id.rl_local);
		viewCloud = (CloudBookShelfView) findViewById(R.id.cloud_view);
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A resume with no stored user finishes the activity unless onCreate cleared isClose; that
		// one time it is reset to true and the shelf is shown, so a later resume without a user
		// still closes the screen.
		if (DBAdapter.getInstance(getApplicationContext()).getUserInfoData() == null
				&& isClose) {
			this.finish();
		} else if (isClose == false) {
			isClose = true;
			notifyShelfMode();
		} else {
			notifyShelfMode();
		}
	}

	@Override
	protected void setListener() {
		shujiaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// IS_FINAL_HOST chooses between the built-in book city, started for a result with
				// request code 100, and the BookShopMainActivity store screen.
				if (BasicConfig.IS_FINAL_HOST == false) {
					Intent intent = new Intent(MainActivity.this,
							BookCityActivity.class);
					startActivityForResult(intent, 100);
				} else {
					Intent intent = new Intent(MainActivity.this, BookShopMainActivity.class);
					startActivity(intent);
				}

			}
		});
		tvEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label shows what the next tap does: while editing it reads complete,
				// otherwise edit.
				if (isEditStates) {
					tvEdit.setText(R.string.edit);
				} else {
					tvEdit.setText(R.string.complete);
				}
				isEditStates = !isEditStates;
				// Adapters get the new edit flag only when books are loaded; with an empty or
				// unloaded list they are just redrawn.
				if (bookBeanListData != null && bookBeanListData.size() > 0) {
					bookAdapter.setData(
							dataTypeConversion(bookBeanListData), isEditStates,
							SHELF_MODE == SHELF_LOCAL ? true : false);
					mBookListAdapter.setData(
							bookBeanListData,
							isEditStates,
							SHELF_MODE == SHELF_LOCAL ? true : false);
				}
				bookAdapter.notifyDataSetChanged();
				mBookListAdapter.notifyDataSetChanged();
			}
		});

		imSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});

		imCloud.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The cloud shelf needs a stored user; without one login is opened and SHELF_MODE
				// stays unchanged.
				if (DBAdapter.getInstance(getApplicationContext())
						.getUserInfoData() != null) {
					SHELF_MODE = SHELF_CLOUD;
					notifyShelfMode();
				} else {
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		imLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SHELF_MODE = SHELF_LOCAL;
				notifyShelfMode();
			}
		});
		imGrid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SHELF_STYLE = SHELF_STYLE_GRID;
				notifyShelfMode();
			}
		});
		imList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SHELF_STYLE = SHELF_STYLE_LIST;
				notifyShelfMode();
			}
		});
	}

	@Override
	protected void initData() {
		// Caches the stored user on the application object, where onSaveInstanceState and
		// onDestroy read it.
		BaseApplication.getInstance().userBean = DBAdapter.getInstance(this)
				.getUserInfoData();
		// notifyShelfMode and the receiver use both adapters, so they must exist before either
		// runs.
		bookAdapter = new BookAdapter(this);
		mBookListAdapter = new BookListItemAdapter(this);
		lvLocalGrid.setAdapter(bookAdapter);
		lvLocalList.setAdapter(mBookListAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("userBean", BaseApplication.getInstance().userBean);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public BroadcastReceiver mainActivitybBroacast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the delete action is handled; the list is reloaded through BookManger's
			// download-status update.
			if (intent.getAction().equals(ACITON_DELETEBOOK)) {
				bookBeanListData = BookManger.getInstance()
						.updateDownLoadStatus(getApplicationContext());
				// When the last book is gone, edit mode is left and the label reset, since nothing
				// remains to edit.
				if (bookBeanListData != null
						&& bookBeanListData.size() == 0) {
					isEditStates = false;
					tvEdit.setText(R.string.edit);
				}
				bookAdapter.setData(
						dataTypeConversion(bookBeanListData), isEditStates,
						SHELF_MODE == SHELF_LOCAL ? true : false);
				bookAdapter.notifyDataSetChanged();
				mBookListAdapter.setData(
						bookBeanListData,
						isEditStates,
						SHELF_MODE == SHELF_LOCAL ? true : false);
				mBookListAdapter.notifyDataSetChanged();
			}
		}
	};

	// 网格模式下的数据转换
	private ArrayList<BookAdpterBean> dataTypeConversion(
			ArrayList<BookBean> mData) {
		// Packs books into rows of three for the grid: a row is closed when it already holds three
		// books and another arrives, e.g. seven books give rows of 3, 3 and 1. The last row is
		// always appended, so an empty list yields one row with no books.
		ArrayList<BookAdpterBean> adpterData = new ArrayList<BookAdpterBean>();
		// 三个书为对象
		int fg = 0;
		BookAdpterBean itmeView = new BookAdpterBean();
		for (BookBean entity : mData) {
			if (fg > 2) {
				adpterData.add(itmeView);
				itmeView = new BookAdpterBean();
				fg = 0;
			}
			itmeView.itemBeanList.add(entity);
			fg++;
		}
		adpterData.add(itmeView);
		return adpterData;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mainActivitybBroacast);
		// The log is sent only when both time strings are non-empty and a user is cached; the
		// first-launch date falls back to the text "null" when it is missing.
		endTime = ReaderUtil.getDateFromat(System.currentTimeMillis());
		if (beginTime != null && endTime != null && !beginTime.isEmpty()
				&& !endTime.isEmpty()
				&& BaseApplication.getInstance().userBean != null) {
			DataSendUtil.getInstance(this).createClientLogAndSend(
					PreferenceUtil.getInstance(instance).getString(
							"first_time", "null"), beginTime, endTime);
		}
		super.onDestroy();
	}

	/**
	 * refresh the shelf ui for the current mode and style
	 */
	public void notifyShelfMode() {
		// Local mode reloads books from the database on every call, pushes them to both adapters
		// and shows only the ListView for the current style.
		if (SHELF_MODE == SHELF_LOCAL) {
			tvTitle.setText(getString(R.string.mybookshelf));
			imLocal.setSelected(true);
			imCloud.setSelected(false);
			tvEdit.setVisibility(View.VISIBLE);
			viewCloud.setVisibility(View.GONE);
			viewLocal.setVisibility(View.VISIBLE);
			bookBeanListData = DBAdapter.getInstance(getApplicationContext())
					.getBookBeansData();
			bookAdapter.setData(dataTypeConversion(bookBeanListData),
					isEditStates, SHELF_MODE == SHELF_LOCAL ? true : false);
			mBookListAdapter.setData(bookBeanListData, isEditStates, SHELF_MODE == SHELF_LOCAL ? true : false);
			bookAdapter.notifyDataSetChanged();
			mBookListAdapter.notifyDataSetChanged();
			if (SHELF_STYLE == SHELF_STYLE_GRID) {
				imGrid.setSelected(true);
				imList.setSelected(false);
				lvLocalGrid.setVisibility(View.VISIBLE);
				lvLocalList.setVisibility(View.GONE);
			} else {
				imGrid.setSelected(false);
				imList.setSelected(true);
				lvLocalGrid.setVisibility(View.GONE);
				lvLocalList.setVisibility(View.VISIBLE);
			}
		} else {
			// Cloud mode hides the edit button and the local views; the cloud view refreshes its
			// own data and receives the style rather than this class switching lists.
			tvTitle.setText(getString(R.string.shujilist));
			imLocal.setSelected(false);
			imCloud.setSelected(true);
			tvEdit.setVisibility(View.GONE);
			viewCloud.setVisibility(View.VISIBLE);
			viewLocal.setVisibility(View.GONE);
			viewCloud.notifyCloudShelfData(false);
			if (SHELF_STYLE == SHELF_STYLE_GRID) {
				imGrid.setSelected(true);
				imList.setSelected(false);
			} else {
				imGrid.setSelected(false);
				imList.setSelected(true);
			}
			viewCloud.notifyCloudShelfStyle(SHELF_STYLE);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
}
