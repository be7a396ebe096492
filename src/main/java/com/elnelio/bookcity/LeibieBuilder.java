/*
 * Drives a two-pane category screen. The left list shows categories loaded by one HTTP task, and
 * the right list shows the selected category's books two per row, loaded page by page by a second
 * task. Both requests report back to this object through onResult or onError, which tell them
 * apart by task id and, for book pages, by the category id sent along as the entity object. Book
 * pages are cached per category id, so a reply for a category that is no longer selected is still
 * stored and is shown when that category is selected again. Each pane has its own loading and
 * failure overlays, toggled through setViewStatus and setViewRightStatus.
 */
package com.elnelio.bookcity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.HashMap;
import java.util.HashSet;

public class LeibieBuilder implements TaskEntity.OnResultListener {

	private Context mContext;
	private ListView lefList;
	private ListView rightList;
	
	private Handler mHandler;
	
	private ArrayList<LeibieBean> LeibieBeanList;
	private LeibieAdapter paihangAdapter;
	private View mView;
	
	private LeiBieBookAdapter leiBieBookAdapter;
	/**
	 * Maps a category id to every book received so far for it, with pages appended in arrival
	 * order.
	 */
	private HashMap<String,ArrayList<BookBean>> mBookBeanListMap = new HashMap<String,ArrayList<BookBean>>();
	/**
	 * Set while a scroll-triggered page request is outstanding, so later scroll events do not send
	 * duplicates. It is cleared by onResult for book pages and by onError.
	 */
	private boolean isRefresh=false;
	private String currentCId ;
	/**
	 * Maps a category id to the page number to request next; the entry is absent until the first
	 * page for that id arrives.
	 */
	private HashMap<String,Integer> numCidMap = new HashMap<String,Integer>();
	/**
	 * Category ids with a book request in flight. An id is added before sending and removed by
	 * either callback, which lets getBookData avoid a second page-1 request.
	 */
	private HashSet<String> pendingCidSet = new HashSet<String>();
	
	public LeibieBuilder() {
		
	}
	
	/**
	 * initView runs before mHandler is set and binds the left adapter to a category list that is
	 * still null, so both lists start empty until showListData loads data.
	 */
	public LeibieBuilder(Context context, View view, Handler handler) {
		mContext = context;
		initView(context,view);
		mHandler = handler;
	}
	
	@Override
	public void onResult(Object result) {
		if(result!=null){
			TaskEntity mTaskEntity=(TaskEntity) result;
			if(mTaskEntity.taskId==BookCityActivity.task_id2){
				// The id is removed before the outObject check, so a reply without data still
				// frees it.
				pendingCidSet.remove(mTaskEntity.entityObject);
			}
			if(mTaskEntity.taskId==BookCityActivity.task_id1&&mTaskEntity.outObject!=null){//请求分类数据
				LeibieBeanList = LeiBieParser.getInstance().parseLeibieBean(mTaskEntity.outObject);
				paihangAdapter.setDataList(LeibieBeanList);
				if(LeibieBeanList.size()>0){
					currentCId = LeibieBeanList.get(0).cId;
					LeibieBeanList.get(0).isSelected = true;
					// The first category is selected and its page 1 fetched here, so the right
					// pane fills without a click.
					getLeibiebooksData(LeibieBeanList.get(0).cId,1);
					setViewStatus(SUCCESS);
				}else{
					setViewStatus(FAILLOUDING);
				}
			}else if(mTaskEntity.taskId==BookCityActivity.task_id2&&mTaskEntity.outObject!=null){//请求分类分页书籍数据
				isRefresh =false;
				// The first successful reply for an id stores 2 and each later reply adds 1, so
				// after pages 1 and 2 arrive the next request asks for page 3.
				if(numCidMap.containsKey(mTaskEntity.entityObject)){
					int num = numCidMap.get(mTaskEntity.entityObject);
					numCidMap.put((String)mTaskEntity.entityObject, ++num);//下一次请求的页码
				}else{
					numCidMap.put((String)mTaskEntity.entityObject, 2);
				}
				
				// Only the selected category's reply reaches the adapter; replies for other ids
				// are parsed and merged into the cache without touching the view.
				if(currentCId.equals(mTaskEntity.entityObject)){
					ArrayList<BookBean> mBookBeanData = BookParse.getInstance().parseBookBean(mTaskEntity.outObject);
					// Appending to the cached list keeps earlier pages above the new ones in the
					// right pane.
					if(mBookBeanListMap.containsKey(currentCId)){
						ArrayList<BookBean>beanList =mBookBeanListMap.get(currentCId);
						beanList.addAll(mBookBeanData);
						mBookBeanListMap.put(currentCId, beanList);
						leiBieBookAdapter.setDataList(beanList);
					}else{
						mBookBeanListMap.put(currentCId, mBookBeanData);
						leiBieBookAdapter.setDataList(mBookBeanData);
					}
					setViewRightStatus(SUCCESS);
				}else{
					ArrayList<BookBean> mData = BookParse.getInstance().parseBookBean(mTaskEntity.outObject);
					if(mBookBeanListMap.containsKey((String)mTaskEntity.entityObject)){
						ArrayList<BookBean>beanList =mBookBeanListMap.get((String)mTaskEntity.entityObject);
						beanList.addAll(mData);
						mBookBeanListMap.put((String)mTaskEntity.entityObject, beanList);
					}else{
						mBookBeanListMap.put((String)mTaskEntity.entityObject, mData);
					}
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		// Cleared unconditionally so that a failed page does not block later scroll-triggered
		// requests.
		isRefresh =false;
		if(result!=null){
			TaskEntity mTaskEntity=(TaskEntity) result;
			if(mTaskEntity.taskId==BookCityActivity.task_id2){
				pendingCidSet.remove(mTaskEntity.entityObject);
			}
			if(mTaskEntity.taskId==BookCityActivity.task_id1&&mTaskEntity.outObject!=null){
				setViewStatus(FAILLOUDING);
			}else if(mTaskEntity.taskId==BookCityActivity.task_id2&&mTaskEntity.outObject!=null){
				// A failed page for the selected category shows the failure overlay only when
				// nothing is cached for it; otherwise the books already loaded stay visible.
				if(currentCId.equals(mTaskEntity.entityObject)){
					ArrayList<BookBean>beanList =mBookBeanListMap.get(currentCId);
					if(beanList==null||beanList.size()==0){
						setViewRightStatus(FAILLOUDING);
					}else{
						setViewRightStatus(SUCCESS);
					}
				}
			}
		}
	}
	
	/**
	 * Clears every category's flag, so that after a click only one item is highlighted.
	 */
	private void resetLeiBie(){
		for(LeibieBean bean:LeibieBeanList){
			if(bean!=null){
				bean.isSelected=false;
			}
		}
	}
	
	private void initView(Context context,View view){
		mView = view;
		lefList = (ListView) view.findViewById(R.id.left_list);
		rightList = (ListView) view.findViewById(R.id.right_list);
		leiBieBookAdapter = new LeiBieBookAdapter(context);
		paihangAdapter = new LeibieAdapter(context);
		lefList.setAdapter(paihangAdapter);
		rightList.setAdapter(leiBieBookAdapter);
		
		paihangAdapter.setDataList(LeibieBeanList);
		lefList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The order matters: all flags are reset before the new item is marked, then the
				// adapter refresh repaints both the old and the new row.
				resetLeiBie();
				LeibieBean bean = LeibieBeanList.get(position);
				currentCId=bean.cId;
				bean.isSelected = true;
				getBookData(currentCId);
				paihangAdapter.notifyDataSetChanged();
			}
		});
		
		rightList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// One-based index of the last visible row, not counting header views.
				int position = rightList.getLastVisiblePosition()
						- rightList.getHeaderViewsCount()+1;
				if(mBookBeanListMap.containsKey(currentCId)){
					ArrayList<BookBean> mBookBeanData=  mBookBeanListMap.get(currentCId);
					// With 10 cached books there are 5 rows, so the next page is requested when
					// the last visible row is 4 or 5.
					if(!isRefresh && (position==mBookBeanData.size()/2||position==(mBookBeanData.size()/2-1)))//一行显示两本书，所以按行数比较
					{
						isRefresh = true;
						int num=0;
						// The page number comes from numCidMap; if the id has no entry, 0 is sent.
						if(numCidMap.containsKey(currentCId)){
							num = numCidMap.get(currentCId);
						}
						getLeibiebooksData(currentCId,num);
					}
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {}
		});
		
		// The left-pane failure view retries the category list, and the right-pane one below
		// requests the selected category's books again.
		mView.findViewById(R.id.fullscreen_failloading).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showListData();
			}
		});
		mView.findViewById(R.id.fullscreen_failloading1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBookData(currentCId);
			}
		});
	}
	
	
	/**
	 * There are three cases. Cached books are shown at once; an id with no request in flight gets
	 * page 1 requested; an id already being fetched only shows the right loading overlay and waits
	 * for the reply.
	 */
	private void getBookData(String cid){
		if(mBookBeanListMap.containsKey(cid)){
			ArrayList<BookBean>mBookBeanData =mBookBeanListMap.get(cid);
			leiBieBookAdapter.setDataList(mBookBeanData);
			setViewRightStatus(SUCCESS);
			setViewStatus(SUCCESS);
		}else if(!pendingCidSet.contains(cid)){
			getLeibiebooksData(cid,1);
		}else{
			setViewRightStatus(LOADING);
		}
	}
	
	/**
	 * Fetches categories only when none are loaded, so repeated calls after a success do nothing.
	 */
	public void showListData() {
		if (LeibieBeanList == null || LeibieBeanList.size() == 0) {
			getLeibieData();
		}
	}
	
	/**
	 * Queues the category task at the head of HttpUtil's queue with this object as listener, and
	 * the left pane shows loading until onResult or onError answers.
	 */
	private void getLeibieData() {
		StringBuffer url=new StringBuffer();
		url.append("http://books.example/clientServer.htm?method=getBookTypes&");
		//创建一个任务
		HttpUtil.AddTaskToQueueHead(url.toString(),BookCityActivity.task_id1,
				null, this);
		
		setViewStatus(LOADING);
	}
	
	/**
	 * Marks the id pending before queueing so that getBookData can see the request. The id rides
	 * along as the task's entity object so the reply can be routed to the right cache entry, and
	 * each request asks for at most 10 books.
	 */
	private void getLeibiebooksData(String cId , int pageNum) {
		setViewRightStatus(LOADING);
		pendingCidSet.add(cId);
		StringBuffer url=new StringBuffer();
		url.append("http://books.example/clientServer.htm?method=getBooksByTypeId&")
		.append("maxPageSize=10")
		.append("&pageNum=").append(pageNum)
		.append("&typeId=").append(cId);
		HttpUtil.AddTaskToQueueHeadWithObject(url.toString(),BookCityActivity.task_id2,
				null, this,cId);
	}
	/**
	 * Sizes a cover to a third of the screen width minus a dip margin, with width and height in a
	 * 2:3 ratio; for example, a 1080 px screen and a 60 px margin give 340 by 510.
	 */
	private void setImageViewScale(View imView) {
		ViewGroup.LayoutParams layoutParams = imView.getLayoutParams();  
        int screenWidth = ((Activity) mContext).getWindowManager()  
                .getDefaultDisplay().getWidth();  
          
        int margin = Utility.dip2pix(mContext, MainActivity.dValue);  
        int width=(screenWidth-margin)/3;
        layoutParams.height = width * 3 / 2;
        layoutParams.width = width;
        imView.setLayoutParams(layoutParams);  
	}
	
	 /**
	  * Adapter for the left category list; setDataList swaps the list reference and repaints.
	  */
	 public class LeibieAdapter extends BaseAdapter {
			private ArrayList<LeibieBean> LeibieBeanList;

			private LayoutInflater mInflater;

			public LeibieAdapter(Context context) {
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			public void setDataList(ArrayList<LeibieBean> mData) {
				this.LeibieBeanList = mData;
				this.notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return LeibieBeanList!=null?LeibieBeanList.size():0;
			}

			@Override
			public Object getItem(int arg0) {
				return LeibieBeanList.size() > arg0 ? LeibieBeanList.get(arg0) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder = new Holder();
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.paihang_item, null);
					holder.titleTxt = (TextView) convertView.findViewById(R.id.title_txt);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
			
				LeibieBean bean = (LeibieBean) getItem(position);
				if (bean != null) {
					holder.titleTxt.setText(bean.cName);
				}
				// Selected categories get the selected text colour and background, and all others
				// the normal pair, so a recycled view never keeps an old highlight.
				if(bean.isSelected){
					holder.titleTxt.setTextColor(mContext.getResources().getColor(R.color.pic_navigation_selecte_color));
					convertView.setBackgroundResource(R.drawable.sub_more_list_item_selected);
				}else{
					holder.titleTxt.setTextColor(mContext.getResources().getColor(R.color.pic_navigation_unselecte_color));
					convertView.setBackgroundResource(R.drawable.more_sub_item_layout);
				}
				
				return convertView;
			}

			private class Holder {
				TextView titleTxt;

			}

		}
	 
	 /**
	  * Adapter for the right pane that lays books out two per row, using the cached list for the
	  * selected category.
	  */
	 public class LeiBieBookAdapter extends BaseAdapter{
		private ArrayList<BookBean> mDataList;
		private LayoutInflater mInflater;

		
		public LeiBieBookAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setDataList(ArrayList<BookBean> mData){
			mDataList = mData;
			this.notifyDataSetChanged();
		}
		
		
		@Override
		public int getCount() {
			// The row count is half the book count rounded up: 7 books give 3 rows plus 1, so 4
			// rows.
			int i = 0;
			if (mDataList != null) {
				int yushu = mDataList.size() % 2;
				if (yushu == 0) {
					i = mDataList.size() / 2;
				} else if (yushu >= 0) {
					i = mDataList.size() / 2 + 1;
				} else {
					i = mDataList.size() / 2 +2;
				}
			}
			return i;
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null past the end of the list, which setInfo treats as an empty cell.
			return  mDataList.size()>arg0?mDataList.get(arg0):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookHolder holder = new BookHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.jingpin_item, null);
				holder.Holder1.jingpinLayout=(LinearLayout) convertView.findViewById(R.id.jingpin_layout1);
				holder.Holder2.jingpinLayout=(LinearLayout) convertView.findViewById(R.id.jingpin_layout2);
				holder.Holder3.jingpinLayout=(LinearLayout) convertView.findViewById(R.id.jingpin_layout3);
				// The row layout has three cells but only two are filled, so the third is removed
				// from the layout.
				holder.Holder3.jingpinLayout.setVisibility(View.GONE);
				
				holder.Holder1.bookTitle=(TextView) holder.Holder1.jingpinLayout.findViewById(R.id.book_title);
				holder.Holder1.bookImg=(ImageView) holder.Holder1.jingpinLayout.findViewById(R.id.book_img);
				holder.Holder2.bookTitle=(TextView) holder.Holder2.jingpinLayout.findViewById(R.id.book_title);
				holder.Holder2.bookImg=(ImageView) holder.Holder2.jingpinLayout.findViewById(R.id.book_img);
			
				convertView.setTag(holder);
			
			} else {
				holder = (BookHolder) convertView.getTag();
			}
			
			// Row p shows books 2p and 2p+1, so on the last row of an odd-sized list the second
			// lookup returns null.
			BookBean bookBean = (BookBean) getItem(position*2);
			setInfo(bookBean, holder.Holder1);
			bookBean = (BookBean) getItem(position*2+1);
			setInfo(bookBean, holder.Holder2);
			
			return convertView;
		}
		
		/**
		 * Fills one cell, or makes the cell invisible for a null book so that it still keeps its
		 * space in the row.
		 */
		private void setInfo(final BookBean bookBean,final Holder holder){
			if (bookBean!=null) {
				setImageViewScale(holder.bookImg);
				holder.jingpinLayout.setVisibility(View.VISIBLE);
				holder.bookTitle.setText(bookBean.bookName);
				ImageFetcher.getInstance(mContext).loadImage(bookBean.cover,
						holder.bookImg);
				// The click listener is set on every bind, so a recycled cell opens the book it
				// now shows.
				holder.jingpinLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils2_1.jumpToBookDetail(mContext,bookBean);
					}
				});
			}else{
				holder.jingpinLayout.setVisibility(View.INVISIBLE);
			}
		}

		
		private class Holder {
			LinearLayout jingpinLayout;
			TextView bookTitle;
			ImageView bookImg;
		}
		private class BookHolder {
			Holder Holder1 = new Holder();
			Holder Holder2 = new Holder();
			Holder Holder3 = new Holder();
		}
	}
	 
	 /**
	  * Sets the left-pane overlays to one of three states: LOADING shows the spinner, FAILLOUDING
	  * shows the tappable retry view, and SUCCESS hides both.
	  */
	 private void setViewStatus(int type) {
			switch (type) {
			case LOADING:
				mView.findViewById(R.id.fullscreen_loading).setVisibility(
						View.VISIBLE);
				mView.findViewById(R.id.fullscreen_failloading)
						.setVisibility(View.GONE);
				break;
			case FAILLOUDING:
				mView.findViewById(R.id.fullscreen_loading).setVisibility(
						View.GONE);
				mView.findViewById(R.id.fullscreen_failloading).setVisibility(
						View.VISIBLE);
				break;
			case SUCCESS:
				mView.findViewById(R.id.fullscreen_loading).setVisibility(
						View.GONE);
				mView.findViewById(R.id.fullscreen_failloading)
						.setVisibility(View.GONE);
				break;
			}

		}
	 /**
	  * Applies the same three states to the right-pane overlays, whose retry view requests the
	  * selected category's books again.
	  */
	 private void setViewRightStatus(int type) {
			switch (type) {
			case LOADING:
				mView.findViewById(R.id.fullscreen_loading1).setVisibility(
						View.VISIBLE);
				mView.findViewById(R.id.fullscreen_failloading1)
						.setVisibility(View.GONE);
				break;
			case FAILLOUDING:
				mView.findViewById(R.id.fullscreen_loading1).setVisibility(
						View.GONE);
				mView.findViewById(R.id.fullscreen_failloading1).setVisibility(
						View.VISIBLE);
				break;
			case SUCCESS:
				mView.findViewById(R.id.fullscreen_loading1).setVisibility(
						View.GONE);
				mView.findViewById(R.id.fullscreen_failloading1)
						.setVisibility(View.GONE);
				break;
			}

		}
	 /**
	  * State codes shared by setViewStatus and setViewRightStatus.
	  */
	 private  final static int LOADING = 0;
	 private final static int FAILLOUDING = 1;
	 private final static int SUCCESS = 2;
}
