/*
 * Shows a "today special" grid of four books under an image carousel, reloading both through
 * BookShopUtil on lazy load, on pull-to-refresh, and on each resume unless
 * BaseApplication.isLoginOpen is set. A Timer runs an ImageTimerTask every 30 seconds that drives
 * the carousel through autoGalleryHandler, and a helper thread checks every 1.5 seconds whether to
 * wake threads waiting on that task. onDestroyView stops the thread and replaces the cancelled
 * Timer so a recreated view can schedule again. Grid taps open BookShopDetailActivity, and "more"
 * opens BookShopMoreActivity for "special".
 */
package com.taldabex.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.taldabex.activity.BookShopDetailActivity;
import com.taldabex.activity.BookShopMoreActivity;
import com.taldabex.custom.ImageTimerTask;
import com.taldabex.custom.view.GuideGallery;
import com.taldabex.custom.view.RefreshableView;
import com.taldabex.server.callback.RecommendAndSpecialCallBack;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.shucheng.R;

import java.util.Timer;

public class ShopSpecialPriceFragment extends BaseIndexFragment {
	private GridView mGridView;
	private TextView titleItem;
	public GuideGallery imagesGa;
	/**
	 * A java.util.Timer cannot schedule again once cancelled, hence the fresh instance created in
	 * onDestroyView.
	 */
	private Timer autoGallery = new Timer();
	private Thread timeThread = null;
	/**
	 * volatile so the helper thread sees the stop flag set from onDestroyView.
	 */
	private volatile boolean isExit = false;
	// 图片动画索引
	int gallerypisition = 0;
	private View view = null;
	private RefreshableView refreshableView;// 刷新view
	// 图片轮播切换
	final Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// Messages with what 1 carry the carousel position to select under "pos"; other codes
			// are ignored.
			switch (message.what) {
			case 1:
				imagesGa.setSelection(message.getData().getInt("pos"));
				break;
			default:
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shop_special_price, container, false);
		// init must run first because it assigns imagesGa, which the timer task is given.
		init();
		isExit = false;
		timeTaks = new ImageTimerTask(imagesGa, autoGalleryHandler, gallerypisition);
		// First carousel step after 30 s, then every 30 s.
		autoGallery.scheduleAtFixedRate(timeTaks, 30 * 1000, 30 * 1000);
		timeThread = new Thread() {
			public void run() {
				while (!isExit) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt from onDestroyView ends the thread even before isExit is
						// seen.
						return;
					}
					// Under the task's monitor, setting timeCondition and calling notifyAll wakes
					// threads waiting on timeTaks; this happens only when timeFlag is false, and
					// the loop then sets it true, so a further wake-up needs timeFlag cleared
					// again.
					synchronized (timeTaks) {
						if (!timeFlag) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}
					timeFlag = true;
				}
			}
		};
		timeThread.start();
		return view;
	}

	private void init() {
		BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		refreshableView = (RefreshableView) view.findViewById(R.id.refreshView);
		mGridView = (GridView) view.findViewById(R.id.special_listview);
		titleItem = (TextView) view.findViewById(R.id.title_item);
		titleItem.setText(getResources().getString(R.string.today_special));
		TextView more = (TextView) view.findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BookShopMoreActivity.class);
				intent.putExtra("titleName", getResources().getString(R.string.today_special));
				intent.putExtra("dataType", "special");
				startActivity(intent);
			}
		});
		mGridView.setOnTouchListener(refreshableView);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// 图片轮播
				BookShopUtil.getIndexImagePlayer(imagesGa, getActivity());
				// 获取数据
				BookShopUtil.getIndexRecommendList("special", "0", "4",
						new RecommendAndSpecialCallBack("special", mGridView, getActivity(), false, false, null));
				// finishRefreshing is called as soon as both requests are issued; this callback
				// gets no progress dialog to close.
				refreshableView.finishRefreshing();
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 按每个点击事件
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView eisbn = (TextView) view.findViewById(R.id.eisbn);
				TextView goodId = (TextView) view.findViewById(R.id.goodId);
				String eisbnStr = eisbn.getText().toString();
				String goodIdStr = goodId.getText().toString();
				Intent intent = new Intent(getActivity(), BookShopDetailActivity.class);
				intent.putExtra("eisbn", eisbnStr);
				intent.putExtra("goodId", goodIdStr);
				startActivity(intent);
			}
		});

		DisplayMetrics dm = new DisplayMetrics();   
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
        // 屏幕高度   
        int screenHeight = dm.heightPixels;   
        imagesGa = (GuideGallery) view.findViewById(R.id.image_wall_gallery);
		imagesGa.setImageActivity(this);
		if (imagesGa.getLayoutParams() != null) {
			// A quarter of the screen height in whole pixels, e.g. 1920 gives 480 and 1281 gives
			// 320.
			imagesGa.getLayoutParams().height = screenHeight *1/4;
		}
	}

	@Override
	protected void lazyLoad() {
		startProgressDialog();
		// 图片轮播
		BookShopUtil.getIndexImagePlayer(imagesGa, getActivity());
		// 获取数据
		BookShopUtil.getIndexRecommendList("special", "0", "4",
				new RecommendAndSpecialCallBack("special", mGridView, getActivity(), false, false, progressDialog));
	}

	@Override
	public void onDestroyView() {
		// The stop flag plus the interrupt let the sleeping thread exit; cancelling the Timer
		// drops the scheduled carousel task.
		isExit = true;
		if (timeThread != null) {
			timeThread.interrupt();
			timeThread = null;
		}
		autoGallery.cancel();
		autoGallery = new Timer();
		super.onDestroyView();
	}

	@Override
	protected void onInvisibleMethod() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// When isLoginOpen is set, this resume skips the reload once and clears the flag so the
		// next resume reloads.
		if(!BaseApplication.getInstance().isLoginOpen){
			startProgressDialog();
			// 图片轮播
			BookShopUtil.getIndexImagePlayer(imagesGa, getActivity());
			// 获取数据
			BookShopUtil.getIndexRecommendList("special", "0", "4",
					new RecommendAndSpecialCallBack("special", mGridView, getActivity(), false, false, progressDialog));
		}else{
			BaseApplication.getInstance().isLoginOpen = false;
		}
	}
}
