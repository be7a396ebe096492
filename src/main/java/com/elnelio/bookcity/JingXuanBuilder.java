/*
 * Fills a featured book section inside a given view with a banner image and two three-book rows,
 * one for picked books and one for new books. The constructor wires the views, the adapters and
 * the "more" links that open BookListActivity, then shows the loading overlay; nothing is fetched
 * until showListData queues the banner, picked and new-book requests. Results come back by task id
 * through onResult, and only a non-empty picked list hides the overlay. onError shows the retry
 * overlay while that list is empty, and tapping it calls showListData again.
 */
package com.elnelio.bookcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BookBean;
import com.elnelio.MainActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.imagecache.ImageFetcher;
import com.taltevel.common.util.Utility;

import java.util.ArrayList;

public class JingXuanBuilder implements TaskEntity.OnResultListener{
	
	/**
	 * Overlay states passed to setViewStatus.
	 */
	private static final int LOADING = 0;
	private static final int FAILLOUDING = 1;
	private static final int SUCCESS = 2;
	
	private Context mContext;
	private Handler mHandler;
	private View mView;
	private LayoutInflater mInflater;
	private RelativeLayout jingpinmoreLayout;
	private RelativeLayout zuixinmoreLayout;
	private ListView jingpinList;
	private ListView zuixinList;
	private BookAdapter jinpinBookAdapter;
	private BookAdapter zuixinBookAdapter;
	/**
	 * Replaced with a newly parsed list on each result, not appended to as in the paged list
	 * screen.
	 */
	private ArrayList<BookBean>  mJingpinData;
	private ArrayList<BookBean>  mZuixinData;
	private ImageView focusimg;
	/**
	 * Caches the banner URL, so that later reloads fetch only the image.
	 */
	private String imgUrl;
	
	@Override
	public void onResult(Object result) {
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			Log.d("JingXuan", "id=" + entity.taskId);
			if (entity.taskId == BookCityActivity.task_id1) {
				if (entity.outObject != null) {
					mJingpinData = BookParse.getInstance().parseBookBean(
							entity.outObject);
					// The adapter gets the new list instance; the old one is dropped.
					jinpinBookAdapter.setDataList(mJingpinData);
                    if (mJingpinData != null && mJingpinData.size() > 0) {
                        // Only the picked list can switch the overlay to success, so new books or
                        // a banner alone leave the loading view up.
                        setViewStatus(SUCCESS);
                    }
				}
			} else if (entity.taskId == BookCityActivity.task_id2) {
				if (entity.outObject != null) {
					Log.d("JingXuan", "entity.outObject=" + entity.outObject);
					mZuixinData = BookParse.getInstance().parseBookBean(
							entity.outObject);
					zuixinBookAdapter.setDataList(mZuixinData);
				}
			}else if (entity.taskId == BookCityActivity.task_id3) {
				if (entity.outObject != null) {
					// The banner task is expected to return the image URL as a String.
					imgUrl = (String) ((TaskEntity) result).outObject;
					ImageFetcher.getInstance(mContext).loadImage(imgUrl, focusimg);
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		// result is cast without a null check, so it is expected to be a TaskEntity.
		TaskEntity entity = (TaskEntity) result;
		Log.d("JingXuan", "onError id=" + entity.taskId);
		// An error from any task shows the retry view, but only while no picked books are shown,
		// so later errors leave loaded content in place.
		if((mJingpinData == null || mJingpinData.size() == 0)){
			setViewStatus(FAILLOUDING);
		}
	}

	/**
	 * Sets no fields, so the view methods cannot be used on an instance made this way.
	 */
	public JingXuanBuilder(){
		
	}
	
	/**
	 * context must be an Activity, because setFocusImageViewScale casts it to read the screen
	 * width.
	 */
	public JingXuanBuilder(Context context, View view,Handler handler){
		mContext=context;
		initView(view);
		mHandler=handler;
	}
	
	private void initView(View view) {
		mJingpinData=new ArrayList<BookBean>();
		mZuixinData=new ArrayList<BookBean>();
		mInflater = LayoutInflater.from(mContext);
		mView=view;
		jingpinmoreLayout=(RelativeLayout) mView.findViewById(R.id.jingpinmore_layout);
		zuixinmoreLayout=(RelativeLayout) mView.findViewById(R.id.zuixinmore_layout);
		jingpinList = (ListView) mView.findViewById(R.id.jingpin_list);
		zuixinList = (ListView) mView.findViewById(R.id.zuixin_list);
		jinpinBookAdapter = new BookAdapter(mContext);
		jinpinBookAdapter.setDataList(mJingpinData);
		jingpinList.setAdapter(jinpinBookAdapter);
		zuixinBookAdapter = new BookAdapter(mContext);
		zuixinBookAdapter.setDataList(mZuixinData);
		zuixinList.setAdapter(zuixinBookAdapter);
		focusimg=(ImageView) mView.findViewById(R.id.focusimg);
		setFocusImageViewScale(focusimg);

        // The URLs end with "&" because BookListActivity appends its paging parameters directly,
        // and they match neither of its search or cloud URLs, so it pages.
        jingpinmoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, BookListActivity.class);
                intent.putExtra(BookListActivity.URL_PATH, "http://shop.example/clientServer.htm?method=getJinPin&");
                mContext.startActivity(intent);
            }
        });
        
        zuixinmoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(mContext, BookListActivity.class);
                intent.putExtra(BookListActivity.URL_PATH, "http://shop.example/clientServer.htm?method=getXinShu&");
                mContext.startActivity(intent);
			}
		});

        // Tapping the retry view runs the whole load again.
        mView.findViewById(R.id.fullscreen_failloading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListData();
            }
        });

        setViewStatus(LOADING);
    }
	
	/**
	 * The banner URL is requested only until one has arrived, while both book lists are fetched
	 * again on every call.
	 */
	public void showListData(){
		if(imgUrl == null){
			getBannerUrl();
		}else{
			ImageFetcher.getInstance(mContext).loadImage(imgUrl, focusimg);
		}
		if (mJingpinData != null && mJingpinData.size() == 0) {

		}
		getJingpinData();

		if (mZuixinData != null && mZuixinData.size() == 0) {

		}
		getZuixinData();
	}
	
    private void getBannerUrl()
    {
    	String url = "http://shop.example/clientServer.htm?method=getBanner&";
    	HttpUtil.AddTaskToQueueHead(url, BookCityActivity.task_id3, null, this);
    }
	
    /**
     * One page of three books fills exactly one row.
     */
    private void getJingpinData() {
        StringBuffer url = new StringBuffer();
        url.append("http://shop.example/clientServer.htm?method=getJinPin&").append("maxPageSize=3").append("&pageNum=1");
        HttpUtil.AddTaskToQueueHead(url.toString(), BookCityActivity.task_id1, null, this);
    }

    private void getZuixinData() {
        StringBuffer url = new StringBuffer();
        url.append("http://shop.example/clientServer.htm?method=getXinShu&").append("maxPageSize=3").append("&pageNum=1");
        HttpUtil.AddTaskToQueueHead(url.toString(), BookCityActivity.task_id2, null, this);
    }
    
    /**
     * The banner spans the screen less 10dp on each side and is two fifths as tall as it is wide.
     * If each margin comes to 30px on a 1080px screen, it is 1020 wide and 408 high.
     */
    private void setFocusImageViewScale(View imView){
		ViewGroup.LayoutParams layoutParams=imView.getLayoutParams();
		int screenWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		int marginLeft = Utility.dip2pix(mContext, 10);
		int marginRight = Utility.dip2pix(mContext, 10);
		int width=screenWidth-marginLeft-marginRight;
		layoutParams.height=width*2/5;
		layoutParams.width=width;
		imView.setLayoutParams(layoutParams);
	}
    
	/**
	 * Same cover sizing as in the paged list screen: a third of the screen width less the margin,
	 * at a 2:3 ratio.
	 */
	private void setImageViewScale(View imView){
		ViewGroup.LayoutParams layoutParams=imView.getLayoutParams();
		int screenWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		int margin = Utility.dip2pix(mContext, MainActivity.dValue);
		int width=(screenWidth-margin)/3;
		layoutParams.height=width*3/2;
		layoutParams.width=width;
		imView.setLayoutParams(layoutParams);
	}
	
	  /**
	   * Lays out three books per row in the same way as the paged list adapter; a three-book
	   * result gives one row.
	   */
	  public class BookAdapter extends BaseAdapter {
	        private LayoutInflater mInflater;
	        private ArrayList<BookBean> mDataList;

	        public BookAdapter(Context context){
	            mInflater = (LayoutInflater)context.getSystemService(
	                    Context.LAYOUT_INFLATER_SERVICE);
	        }

	        public void setDataList(ArrayList<BookBean> mData){
	            mDataList = mData;
	            notifyDataSetChanged();
	        }

	        @Override
	        public int getCount() {
	            int count = 0;
	            if(mDataList != null){
	                // Rounds up to whole rows: 3 books give 1 row, and 4 give 2.
	                int yushu=mDataList.size()%3;
	                if(yushu==0){
	                    count=mDataList.size()/3;
	                }else if(yushu>=0){
	                    count=mDataList.size()/3+1;
	                }else{
	                    count=mDataList.size()/3+2;
	                }
	            }
	            return count;
	        }

	        @Override
	        public Object getItem(int position) {
	            // Null past the end marks slots to hide in a partly filled row.
	            return mDataList.size() > position ? mDataList.get(position) : null;
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // On recycled rows this fresh holder is replaced by the one in the tag.
	            BookHolder holder = new BookHolder();
	            if(convertView == null){
	                convertView = mInflater.inflate(R.layout.jingpin_item, null);
	                holder.Holder1.jingpinLayout=(LinearLayout) convertView.findViewById(R.id.jingpin_layout1);
	                holder.Holder2.jingpinLayout=(LinearLayout) convertView.findViewById(R.id.jingpin_layout2);
	                holder.Holder3.jingpinLayout=(LinearLayout) convertView.findViewById(R.id.jingpin_layout3);
	                holder.Holder1.bookTitle=(TextView) holder.Holder1.jingpinLayout.findViewById(R.id.book_title);
	                holder.Holder1.bookImg=(ImageView) holder.Holder1.jingpinLayout.findViewById(R.id.book_img);
	                holder.Holder2.bookTitle=(TextView) holder.Holder2.jingpinLayout.findViewById(R.id.book_title);
	                holder.Holder2.bookImg=(ImageView) holder.Holder2.jingpinLayout.findViewById(R.id.book_img);
	                holder.Holder3.bookTitle=(TextView) holder.Holder3.jingpinLayout.findViewById(R.id.book_title);
	                holder.Holder3.bookImg=(ImageView) holder.Holder3.jingpinLayout.findViewById(R.id.book_img);
	                convertView.setTag(holder);
	            }else {
	                holder = (BookHolder) convertView.getTag();
	            }
	            final BookBean bookBean1=(BookBean) getItem(position*3);
	            setInfo(bookBean1,holder.Holder1);
	            final BookBean bookBean2=(BookBean) getItem(position*3+1);
	            setInfo(bookBean2,holder.Holder2);
	            final BookBean bookBean3=(BookBean) getItem(position*3+2);
	            setInfo(bookBean3,holder.Holder3);
	            return convertView;
	        }

	        private class BookHolder{
	            Holder Holder1=new Holder();
	            Holder Holder2=new Holder();
	            Holder Holder3=new Holder();
	        }
	        private class Holder{
	            LinearLayout jingpinLayout;
	            ImageView bookImg;
	            TextView bookTitle;
	        }

	        /**
	         * Loads the cover without a resize callback, unlike the paged list adapter, and resets
	         * the click target on each bind.
	         */
	        private void setInfo(final BookBean bookBean1,final Holder holder) {
	            if (bookBean1 != null) {
	            	setImageViewScale(holder.bookImg);
	                holder.jingpinLayout.setVisibility(View.VISIBLE);
	                holder.bookTitle.setText(bookBean1.bookName);
	                ImageFetcher.getInstance(mContext).loadImage(bookBean1.cover, holder.bookImg);
	                holder.jingpinLayout.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        Utils2_1.jumpToBookDetail(mContext, bookBean1);
	                    }
	                });
	            } else {
	                // INVISIBLE keeps the empty slot's width, so the remaining books stay in their
	                // columns.
	                holder.jingpinLayout.setVisibility(View.INVISIBLE);
	            }
	        }

	    }
	  
	    /**
	     * The loading and retry overlays are never shown together, SUCCESS hides both, and an
	     * unknown flag changes nothing.
	     */
	    private void setViewStatus(int flag) {
			switch (flag) {
			case LOADING:
				mView.findViewById(R.id.fullscreen_loading).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.fullscreen_failloading).setVisibility(View.GONE);
				break;
			case FAILLOUDING:
				mView.findViewById(R.id.fullscreen_loading).setVisibility(View.GONE);
				mView.findViewById(R.id.fullscreen_failloading).setVisibility(View.VISIBLE);
				break;
			case SUCCESS:
                mView.findViewById(R.id.fullscreen_loading).setVisibility(View.GONE);
                mView.findViewById(R.id.fullscreen_failloading).setVisibility(View.GONE);
                break;
			}
		}
}
