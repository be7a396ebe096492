/*
 * Drives a two-pane ranking screen: the left ListView shows ranking categories fetched from the
 * server, and the right ListView shows the books of the selected category, two per row, loaded
 * page by page. Requests go through HttpUtil with this object as listener, so onResult and onError
 * receive every response and tell them apart by task id. Book responses carry their cId back as
 * entityObject. Per-category state lives in three collections keyed by cId: cached books, the next
 * page number, and pending first-page requests. currentCId ties the selection, scroll paging and
 * the retry overlay together, and is set before the first book request is sent.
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

public class PaihangBuilder implements TaskEntity.OnResultListener{
	private ArrayList<PaiHangBean> paiHangBeanList;
	private ListView leftlist;
	private ListView rightList;
	private BookAdapter bookAdapter ;
	private PaiHangAdapter paiHangAdapter;
	private Context mContext;
	private View mView;
	/**
	 * Cached books per cId; later pages are appended to the same list, so switching back to a
	 * category shows what was already loaded without a new request.
	 */
	private HashMap<String,ArrayList<BookBean>> mBookBeanListMap = new HashMap<String, ArrayList<BookBean>>();
	private Handler mHandler ;
	private static final int LOADING = 0;
	private static final int FAILLOUDING = 1;
	private static final int SUCCESS = 2;
	private String currentCId ;
	/**
	 * Keeps the scroll listener to one next-page request at a time; cleared when a book page
	 * arrives with data or whenever onError runs.
	 */
	private boolean isRefresh = false;
	public PaihangBuilder(){
		
	}
	public PaihangBuilder(Context context,View contentView,Handler handler){
		this.mContext = context;
		initView(context,contentView);
		mHandler = handler;
	}
	/**
	 * Next page number to request per cId: the first successful page stores 2 and each later one
	 * adds 1, so after pages 1 and 2 the value is 3. A cId missing here makes the scroll listener
	 * ask for page 0.
	 */
	private HashMap<String, Integer> numCidMap = new HashMap<String, Integer>();
	/** cIds whose page 1 request has been sent and has not yet answered. */
	private HashSet<String> mPendingFirstPage = new HashSet<String>();
	/**
	 * For the category list it parses the categories, selects the first one and requests its page
	 * 1; an empty list shows the left failure overlay, while a null body changes nothing. For a
	 * book page it advances the page counter and appends the parsed books to that cId's cache. The
	 * right list is refreshed only when the page belongs to the category now selected, so late
	 * answers for other categories are cached silently.
	 */
	@Override
	public void onResult(Object result) {
   		if (result != null) {
			TaskEntity res = (TaskEntity) result;
			if(res.taskId == BookCityActivity.task_id1){//获得完整家有错排行列表后的操作
				if (res.outObject != null) {
					paiHangBeanList = PaihangParser.getInstance().parsePaohangBean(res.outObject);
					paiHangAdapter.setDataList(paiHangBeanList);
					if(paiHangBeanList.size()>0){
						paiHangBeanList.get(0).isSelected = true;
						currentCId = paiHangBeanList.get(0).cId;
						getPaihangbooksData(paiHangBeanList.get(0).cId, 1);
						setViewStatus(SUCCESS);
					}else{
						setViewStatus(FAILLOUDING);
						
					}
				}
			}else if(res.taskId == BookCityActivity.task_id2){//获得完整的榜的书列表后的操作
				// Cleared before the body check, so a later getBookData for this cId sends a new
				// request instead of only showing the loading overlay.
				mPendingFirstPage.remove(res.entityObject);
				if (res.outObject != null) {
					isRefresh = false;
					if(numCidMap.containsKey(res.entityObject)){
						int num = numCidMap.get(res.entityObject);
						numCidMap.put((String)res.entityObject, num+1);
					}else{
						numCidMap.put((String)res.entityObject, 2);
						if(mBookBeanListMap.containsKey(currentCId)){
							mBookBeanListMap.remove(res.entityObject);
						}
					}
					if(currentCId.equals(res.entityObject)){
						ArrayList<BookBean> mBookBeanData = BookParse.getInstance().parseBookBean(res.outObject);
						if(mBookBeanListMap.containsKey(currentCId)){
							ArrayList<BookBean> beanList = mBookBeanListMap.get(currentCId);
							// Appending keeps earlier pages, and the adapter receives that same
							// list object, so it shows all pages combined.
							beanList.addAll(mBookBeanData);
							mBookBeanListMap.put(currentCId, beanList);
							bookAdapter.setDataList(beanList);
						}else{
							mBookBeanListMap.put(currentCId, mBookBeanData);
							bookAdapter.setDataList(mBookBeanData);
						}
						setViewRightStatus(SUCCESS);
					}else{
						ArrayList<BookBean> mData = BookParse.getInstance().parseBookBean(res.outObject);
						if(mBookBeanListMap.containsKey((String)res.entityObject)){
							ArrayList<BookBean> beanList = mBookBeanListMap.get((String)res.entityObject);
							beanList.addAll(mData);
							mBookBeanListMap.put((String)res.entityObject, beanList);
						}else{
							mBookBeanListMap.put((String)res.entityObject, mData);
						}
					}
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		// Cleared first so that scrolling can request the next page again after a failure.
		isRefresh = false;
		if (result != null) {
			TaskEntity res = (TaskEntity) result;
			if(res.taskId == BookCityActivity.task_id1){//网络访问错误，获取排行列表错误
				if (res.outObject != null) {
					setViewStatus(FAILLOUDING);
				}
			}else if(res.taskId == BookCityActivity.task_id2){//访问某一榜的数据明显
				mPendingFirstPage.remove(res.entityObject);
				if (res.outObject != null) {
					if(currentCId.equals(res.entityObject)){
						ArrayList<BookBean> beanList = mBookBeanListMap.get(currentCId);
						if(beanList == null || beanList.size() == 0){
							setViewRightStatus(FAILLOUDING);
						}else{
							setViewRightStatus(SUCCESS);
						}
					}
				}
			
			}
		}
	}
	/**
	 * Clears every selection flag so that after a click only the tapped category is highlighted.
	 */
	private void resetPaihang(){
		for(PaiHangBean bean:paiHangBeanList){
			if(bean!=null){
				bean.isSelected = false;
			}
		}
	}
	/**
	 * paiHangBeanList is still null here, so the left list starts empty until the category
	 * response arrives.
	 */
	private void initView(Context context,View contentView){
		this.mView = contentView;
		leftlist = (ListView) contentView.findViewById(R.id.left_list);
		rightList = (ListView) contentView.findViewById(R.id.right_list);
		bookAdapter = new BookAdapter(context);
		paiHangAdapter = new PaiHangAdapter(context);
		leftlist.setAdapter(paiHangAdapter);
		rightList.setAdapter(bookAdapter);
		paiHangAdapter.setDataList(paiHangBeanList);
		leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				resetPaihang();
				PaiHangBean bean = paiHangBeanList.get(position);
				currentCId = bean.cId;
				bean.isSelected = true;
				// Shows cached books at once or requests page 1; the adapter refresh afterwards
				// redraws the highlight.
				getBookData(currentCId);
				paiHangAdapter.notifyDataSetChanged();
			}
		});
		rightList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Number of rows up to and including the last visible one. Example: 10 cached
				// books make 5 rows; when row index 4 is visible, position is 5, which equals
				// 10/2, so the page stored in numCidMap (2 after the first page) is requested. Row
				// index 3 (position 4, which is 10/2-1) also triggers.
				int position = (rightList.getLastVisiblePosition() - rightList.getHeaderViewsCount()) + 1;
				if(mBookBeanListMap.containsKey(currentCId)){
					ArrayList<BookBean> mBookBeanData = mBookBeanListMap.get(currentCId);
					// each row holds two books; request the next page when the last rows come into view
					if ((!isRefresh) && (position == mBookBeanData.size()/2 || position == mBookBeanData.size()/2-1)){
						isRefresh = true;
						int num = 0;
						if(numCidMap.containsKey(currentCId)){
							num = numCidMap.get(currentCId);
						}
						getPaihangbooksData(currentCId, num);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		// Tapping the left failure overlay retries the category request.
		mView.findViewById(R.id.fullscreen_failloading).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showListData();
			}
		});
		// Tapping the right failure overlay retries the selected category through the same cache
		// and pending checks as a click.
		mView.findViewById(R.id.fullscreen_failloading1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getBookData(currentCId);
			}
		});
	}
	
	/**
	 * Picks one of three outcomes for a category: cached books are shown with no request; a page 1
	 * already in flight only shows the loading overlay, so no duplicate is sent; otherwise page 1
	 * is requested.
	 */
	private void getBookData(String cid){
		if(mBookBeanListMap.containsKey(cid)){
			ArrayList<BookBean> mBookBeanData = mBookBeanListMap.get(cid);
			bookAdapter.setDataList(mBookBeanData);
			setViewRightStatus(SUCCESS);
		}else if(mPendingFirstPage.contains(cid)){
			setViewRightStatus(LOADING);
		}else{
			getPaihangbooksData(cid,1);
		}
	}
	/**
	 * Requests categories only while none are loaded; once they have arrived, calling it again has
	 * no effect.
	 */
	public void showListData(){
		if(paiHangBeanList == null || paiHangBeanList.size() == 0){
			getPaihangData();
			setViewStatus(LOADING);
		}
	}
	private void getPaihangData(){
		StringBuffer url = new StringBuffer();
		url.append("http://books.example/clientServer.htm?method=getPaiHang").append("&");
		// Queued at the head with this object as listener; the answer returns through onResult or
		// onError under task_id1.
		HttpUtil.AddTaskToQueueHead(url.toString(), BookCityActivity.task_id1, null, this);
	}
	/**
	 * Requests one page of ten books for a category. The cId is attached to the task, which is how
	 * onResult and onError read it back as entityObject. Only page 1 is recorded as pending,
	 * because getBookData checks pending state only for categories with no cached books. Every
	 * call shows the right loading overlay, including scroll-triggered next pages.
	 */
	private void getPaihangbooksData(String cId,int pageNum){
		StringBuffer url = new StringBuffer();
		url.append("http://books.example/clientServer.htm?method=getPaiHangBooks").append("&");
		url.append("maxPageSize=10").append("&").append("pageNum=").append(pageNum).append("&");
		url.append("typeId=").append(cId);
		HttpUtil.AddTaskToQueueHeadWithObject(url.toString(), BookCityActivity.task_id2, null, this, cId);
		if(pageNum == 1){
			mPendingFirstPage.add(cId);
		}
		setViewRightStatus(LOADING);

	}
	/**
	 * Holds the same list object the builder owns, so setting isSelected on a bean and then
	 * calling notifyDataSetChanged redraws the highlight.
	 */
	public class PaiHangAdapter extends BaseAdapter {
		private ArrayList<PaiHangBean> paiHangBeanList;
		private LayoutInflater mInflater;

		public PaiHangAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setDataList(ArrayList<PaiHangBean> mData) {
			this.paiHangBeanList = mData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			
			return paiHangBeanList!=null?paiHangBeanList.size():0;
		}

		@Override
		public Object getItem(int position) {

			// Returns null for positions past the end instead of throwing.
			return paiHangBeanList.size() > position ? paiHangBeanList.get(position) : null;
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
				holder.titleTxt = (TextView)convertView.findViewById(R.id.title_txt);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			PaiHangBean bean = (PaiHangBean) getItem(position);
			if(bean!=null){
				holder.titleTxt.setText(bean.cName);
			}
			// Both branches set both the colour and the background, so a recycled row never keeps
			// a stale highlight.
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
	 * Each row shows two books, so row indexes and book indexes differ: getCount counts rows while
	 * getItem takes a book index.
	 */
	public class BookAdapter extends BaseAdapter {
		private ArrayList<BookBean> mDataList;
		private LayoutInflater mInflater;
		public BookAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setDataList(ArrayList<BookBean> mData) {
			this.mDataList = mData;
			notifyDataSetChanged();
		}

		/**
		 * Rows needed for the books, rounded up: 7 books give 7/2+1 = 4 rows, and 10 give 5.
		 */
		@Override
		public int getCount() {
			int i = 0;
			if (mDataList != null) {
				int yushu = mDataList.size() % 2;
				if (yushu == 0) {
					i = mDataList.size() / 2;
				} else if (yushu >= 0) {
					i = mDataList.size() / 2 + 1;
				} else {
					i = mDataList.size() / 2 + 2;
				}
			}
			return i;
		}

		@Override
		public Object getItem(int position) {

			return mDataList.size() > position ? mDataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row r shows books 2r and 2r+1; the layout's third slot is hidden once, when the row
			// view is first inflated.
			BookHolder holder = new BookHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.jingpin_item, null);
				holder.Holder1.jingpinLayout = (LinearLayout) convertView.findViewById(R.id.jingpin_layout1);
				holder.Holder2.jingpinLayout = (LinearLayout) convertView.findViewById(R.id.jingpin_layout2);
				holder.Holder3.jingpinLayout = (LinearLayout) convertView.findViewById(R.id.jingpin_layout3);
				holder.Holder3.jingpinLayout.setVisibility(View.GONE);
				holder.Holder1.bookTitle = (TextView)holder.Holder1.jingpinLayout.findViewById(R.id.book_title);
				holder.Holder1.bookImg = (ImageView)holder.Holder1.jingpinLayout.findViewById(R.id.book_img);

				holder.Holder2.bookTitle = (TextView)holder.Holder2.jingpinLayout.findViewById(R.id.book_title);
				holder.Holder2.bookImg = (ImageView)holder.Holder2.jingpinLayout.findViewById(R.id.book_img);
				convertView.setTag(holder);
			} else {
				holder = (BookHolder) convertView.getTag();
			}
			BookBean bookBean1 = (BookBean) getItem(position * 2);
			setInfo(bookBean1, holder.Holder1);

			// On the last row of an odd count this index is past the end, so getItem returns null
			// and setInfo hides the slot.
			BookBean bookBean2 = (BookBean) getItem(position * 2 + 1);
			setInfo(bookBean2, holder.Holder2);
			return convertView;
		}

		private class BookHolder {
			Holder Holder1 = new Holder();
			Holder Holder2 = new Holder();
			Holder Holder3 = new Holder();	
		}
		
		private class Holder {
			LinearLayout jingpinLayout;
			TextView bookTitle;
			ImageView bookImg;
		}
		
		/**
		 * Fills one slot or hides it; INVISIBLE rather than GONE keeps the slot's space in the
		 * row. The click listener is set on every bind, so a recycled row opens the book it now
		 * shows.
		 */
		private void setInfo(final BookBean bookBean, Holder holder) {
			if (bookBean != null) {
				setImageViewScale(holder.bookImg);
				holder.jingpinLayout.setVisibility(View.VISIBLE);
				holder.bookTitle.setText(bookBean.bookName);
				ImageFetcher.getInstance(mContext).loadImage(bookBean.cover,holder.bookImg);
				holder.jingpinLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils2_1.jumpToBookDetail(mContext,bookBean);
					}
				});
			} else {
				holder.jingpinLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Sizes a cover to a third of the screen width minus a margin converted from dip, at a 2:3
	 * width-to-height ratio. Example: a 1080 px screen and a 60 px margin give width 340 and
	 * height 510. mContext must be an Activity for the cast.
	 */
	private void setImageViewScale(View imView)  { 
		ViewGroup.LayoutParams layoutParams = imView.getLayoutParams();
		int screenWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		int margin = Utility.dip2pix(mContext, MainActivity.dValue);
		int width = (screenWidth-margin)/3;
		layoutParams.height = width * 3 / 2;
		layoutParams.width = width;
		imView.setLayoutParams(layoutParams);
	}
	/**
	 * SUCCESS hides both overlays of the category column; values other than the three states
	 * change nothing.
	 */
	private void setViewStatus(int status){
		switch (status) {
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
		default:
			break;
		}
	}
	/**
	 * Same three states for the book column's overlays, which use the ids ending in 1.
	 */
	private void setViewRightStatus(int status){
		switch (status) {
		case LOADING:
			mView.findViewById(R.id.fullscreen_loading1).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.fullscreen_failloading1).setVisibility(View.GONE);
			break;
		case FAILLOUDING:
			mView.findViewById(R.id.fullscreen_loading1).setVisibility(View.GONE);
			mView.findViewById(R.id.fullscreen_failloading1).setVisibility(View.VISIBLE);
			break;
		case SUCCESS:
			mView.findViewById(R.id.fullscreen_loading1).setVisibility(View.GONE);
			mView.findViewById(R.id.fullscreen_failloading1).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
