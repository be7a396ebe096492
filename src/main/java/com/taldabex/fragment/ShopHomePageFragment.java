/*
 * Runs the shop home page: an image gallery that rotates automatically above a grid of recommended
 * books, both loaded through BookShopUtil. onCreateView inflates the view, and init wires clicks
 * and pull-to-refresh before starting the first load. A Timer runs an ImageTimerTask every 30
 * seconds, which posts positions to autoGalleryHandler. A background thread wakes that task
 * through its monitor. lazyLoad reloads only after init has run, and onDestroyView stops the
 * thread and replaces the timer.
 */
package com.taldabex.fragment;

import android.content.Intent;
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
import com.elnelio.shucheng.R;

import java.util.Timer;

public class ShopHomePageFragment extends BaseIndexFragment {

	public GuideGallery imagesGa;
	private GridView mGridView;
	private RefreshableView refreshableView;

	/**
	 * A cancelled java.util.Timer cannot schedule again, so onDestroyView swaps in a new one for
	 * the next onCreateView.
	 */
	private Timer autoGallery = new Timer();
	private Thread timeThread = null;
	private boolean isExit = false;
	int gallerypisition = 0;
	private View view = null;
	/**
	 * Set at the end of init so lazyLoad does nothing before the views and gallery exist.
	 */
	private boolean isLoad = false;
	// 自动轮播时切换到指定图片
	final Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				imagesGa.setSelection(message.getData().getInt("pos"));
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shop_home_page, container,false);
		// The dialog is started before init so the first recommendation callback is given it to
		// dismiss.
		startProgressDialog();
		init();
		timeTaks = new ImageTimerTask(imagesGa,autoGalleryHandler,gallerypisition);
		// The first run is 30 seconds after creation, then every 30 seconds at a fixed rate.
		autoGallery.scheduleAtFixedRate(timeTaks,30000,30000);
		// Every 1.5 s, if timeFlag is false, wakes the gallery task by setting timeCondition and
		// notifying on the task object, then sets timeFlag back to true. The loop runs until
		// isExit becomes true or the thread is interrupted when the view is destroyed.
		timeThread = new Thread(){
			@Override
			public void run() {
				while(!isExit){
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						// An interrupt from onDestroyView ends the thread. One arriving outside
						// sleep leaves the interrupt flag set, so the next sleep throws at once.
						return;
					}
					// notifyAll needs the task's monitor, so the flag change and the notify are
					// done while holding it.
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
		refreshableView = (RefreshableView) view.findViewById(R.id.refreshView);
		mGridView = (GridView) view.findViewById(R.id.home_listview);
		TextView more = (TextView) view.findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),BookShopMoreActivity.class);
				intent.putExtra("titleName", getResources().getString(R.string.today_recommend));
				intent.putExtra("dataType", "recommend");
				startActivity(intent);
			}
		});

		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				BookShopUtil.getIndexImagePlayer(imagesGa, getActivity());
				// Refresh requests the first 6 recommendations again with no dialog. The pull
				// animation ends at once, without waiting for either response.
				BookShopUtil.getIndexRecommendList("recommend", "0", "6", new RecommendAndSpecialCallBack("recommend",mGridView, getActivity(),false, false,null));
				refreshableView.finishRefreshing();
			}
		});
		// Touches on the grid go to refreshableView so the pull gesture works over it.
		mGridView.setOnTouchListener(refreshableView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The book's eisbn and goodId are read from the clicked item's own TextViews and
				// passed to the detail screen.
				TextView eisbn = (TextView) view.findViewById(R.id.eisbn);
				TextView goodId = (TextView) view.findViewById(R.id.goodId);
				String eisbnStr = eisbn.getText().toString();
				String goodIdStr = goodId.getText().toString();
				Intent intent = new Intent(getActivity(),BookShopDetailActivity.class);
				intent.putExtra("eisbn", eisbnStr);
				intent.putExtra("goodId", goodIdStr);
				startActivity(intent);
			}
		});
		DisplayMetrics dm=new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight=dm.heightPixels;
		imagesGa = (GuideGallery) view.findViewById(R.id.image_wall_gallery);
		imagesGa.setImageActivity(this);
		if(imagesGa.getLayoutParams() != null){
			// The gallery gets a quarter of the screen height, for example 480 pixels on a
			// 1920-pixel screen; this is done only if layout params are already set.
			imagesGa.getLayoutParams().height = screenHeight*1/4;
		}
		BookShopUtil.getIndexImagePlayer(imagesGa,getActivity());
		BookShopUtil.getIndexRecommendList("recommend", "0", "6",new RecommendAndSpecialCallBack("recommend",mGridView, getActivity(),false,false,progressDialog));
		isLoad = true;
	}
	@Override
	protected void lazyLoad() {
		if(isLoad){
			startProgressDialog();
			BookShopUtil.getIndexImagePlayer(imagesGa, getActivity());
			BookShopUtil.getIndexRecommendList("recommend", "0", "6", new RecommendAndSpecialCallBack("recommend",mGridView, getActivity(),false,false,progressDialog));
		}
	}

	@Override
	public void onDestroyView() {
		if (timeThread != null) {
			// The interrupt stops the wake-up loop. onCreateView starts a fresh thread if the view
			// is made again.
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

}
