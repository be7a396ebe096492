/*
 * Shows books three to a list row, filled by one of three server requests chosen from the URL that
 * the launching Intent carries. initData picks a keyword search, the user's cloud book list, or a
 * paged listing of ten books per page that asks for more when scrolling reaches the end. Each
 * request reports back through onResult or onError, which append to the shared mData list that the
 * adapter holds by reference and draws. A progress dialog spans each request, and initData relies
 * on the views that findView looks up.
 */
package com.elnelio.bookcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.BasicConfig;
import com.elnelio.BookBean;
import com.elnelio.MainActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.shucheng.R;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.imagecache.ImageFetcher;
import com.taltevel.common.imagecache.ImageWorker;
import com.taltevel.common.util.ImageUtil;
import com.taltevel.common.util.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookListActivity extends BaseActivity implements TaskEntity.OnResultListener {

    /**
     * Intent extra keys: URL_PATH selects the mode and base URL, and PARAMS holds the search
     * condition.
     */
    public static  String URL_PATH = "urlPath";
    public static  String PARAMS = "params";
    /**
     * The paged mode appends "maxPageSize=10" straight onto this value, so it must already end
     * with a query separator such as "&".
     */
    public                String baseUrlPath = "";
    public                String params;
    private               TextView backBt;
    private 			  ListView shujilistLayout;
    private BookListAdapter bookListAdapter;
    private ProgressDialog progressDialog;
    /**
     * Held by reference by bookListAdapter and only ever appended to, so each page adds to what is
     * already shown.
     */
    private ArrayList<BookBean> mData=new ArrayList<BookBean>();
    /**
     * Set true only by the scroll listener and cleared by onResult or onError, so only one
     * scroll-started page request is pending at a time.
     */
    protected boolean isRefresh=false;
    /**
     * Starts at 1 and moves on only after a non-null result, so a failed page is asked for again
     * on the next trigger.
     */
    private int numPage=1;

    @Override
    public void onResult(Object result) {
        // The dialog and the flag are reset before result is checked, so a null result or an
        // unknown task id still re-enables paging.
        dismissProgressDialog();
        isRefresh=false;
        if (result != null) {
            TaskEntity entity = (TaskEntity) result;
            if (entity.taskId == BookCityActivity.task_id1) {
                if(entity.outObject!= null) {
                    numPage++;
                    ArrayList<BookBean>  moreData = BookParse.getInstance().parseBookBean(entity.outObject);
                    mData.addAll(moreData);
                    // The adapter already holds mData, so this call mainly runs
                    // notifyDataSetChanged to redraw the rows.
                    bookListAdapter.setDataList(mData);
                }
            }else if(entity.taskId == BookCityActivity.task_id2) {
            	if(entity.outObject!= null) {
                    // paged loading also uses this task id, so advance to the next page
                    numPage++;
                    ArrayList<BookBean> moreData;
            		// The parser has to match the request format that getCloudBooks builds under
            		// the same flag.
            		if(BasicConfig.IS_FINAL_HOST) {
                        moreData = BookParse.getInstance().parseCloudBookBean1(entity.outObject);
            		}else {
                    	moreData = BookParse.getInstance().parseBookBean(entity.outObject);
            		}
            		// An empty page leaves the list and view unchanged, although numPage has
            		// already moved on.
            		if(moreData.size()!=0) {
            		mData.addAll(moreData);
            		bookListAdapter.setDataList(mData);
            		}
            	}
            }
        }
    }

    @Override
    public void onError(Object result) {
        // numPage is not advanced here, so the next request asks for the same page again.
        isRefresh=false;
        dismissProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws when the window is set
        // up.
        getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.booklist_layout);
    }

    @Override
    protected void findView() {
        backBt = (TextView) findViewById(R.id.back_bt);
        shujilistLayout=(ListView) findViewById(R.id.shujilist_layout);
    }

    @Override
    protected void setListener() {
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        backBt.setText(R.string.mybookshelf);
        bookListAdapter=new BookListAdapter(this);
        bookListAdapter.setDataList(mData);
        shujilistLayout.setAdapter(bookListAdapter);
        // The launching Intent must carry URL_PATH, because equals is called on it directly below.
        baseUrlPath = getIntent().getStringExtra(URL_PATH);
        params = getIntent().getStringExtra(PARAMS);
        // An exact string match picks the mode, and only the final branch installs the scroll
        // listener that pages.
        if(baseUrlPath.equals("http://shop.example/clientServer.htm?method=getBooksByCondition&")) {
        	searthBookList();
        } else if(baseUrlPath.equals(BasicConfig.SIMULTUSERRBOOKS_URL)) {
            getCloudBooks();
        } else {
            getMoreBooks();
            shujilistLayout.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // This is a one-based row number that ignores headers; for example, if the
                    // last visible index is 9 and there are no headers, the result is 10.
                    int position=shujilistLayout.getLastVisiblePosition()-shujilistLayout.getHeaderViewsCount()+1;
                    // It is compared against the row count, rounded up, or one less. With 30
                    // books that is row 10 or 9, which means the last or next-to-last row. The
                    // check only runs when the scroll state changes, so resting on another row
                    // fetches nothing. The isRefresh flag blocks duplicate requests until onResult
                    // or onError clears it.
                    if (!isRefresh&&(position==(mData.size()+2)/3||position==((mData.size()+2)/3-1))) {
                        isRefresh = true;
                        getMoreBooks();
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    /**
     * params is appended exactly as given, so any URL encoding is up to the caller.
     */
    private void searthBookList() {
        showProgressDialog(getString(R.string.loading));
        StringBuffer url = new StringBuffer();
        url.append(baseUrlPath).append("&condition=").append(params);
        HttpUtil.AddTaskToQueueHead(url.toString(), BookCityActivity.task_id1, null, this);
    }

    /**
     * In final-host mode a single request carries the user name, a page size of 10000, page index
     * 0 and device info as URL-encoded JSON. Otherwise only the numeric user id is sent. Both use
     * task_id2, so onResult picks the parser by the same flag.
     */
    private void getCloudBooks() {
        showProgressDialog(getString(R.string.loading));
        String url = BasicConfig.SIMULTUSERRBOOKS_URL;
        if(BasicConfig.IS_FINAL_HOST) {
            JSONObject loginObj = new JSONObject();
            try {
                loginObj.put("UserName", DBAdapter.getInstance(getApplicationContext()).getUserInfoData().name);
                loginObj.put("PageSize", 10000);
                loginObj.put("PageIndex", 0);
                loginObj.put("deviceinfo", Utils2_1.getDeviceInfo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url+="&json="+URLEncoder.encode(loginObj.toString());
        } else {
            url+="&userid="+String.valueOf(DBAdapter.getInstance(getApplicationContext()).getUserInfoData().id);
        }
        HttpUtil.AddTaskToQueueHead(url.toString(), BookCityActivity.task_id2, null, this);
    }

    /**
     * Asks for page numPage with ten books; the number only moves on in onResult.
     */
    private void getMoreBooks() {
        showProgressDialog(getString(R.string.loading));
        StringBuffer url = new StringBuffer();
        url.append(baseUrlPath).append("maxPageSize=10").append("&pageNum=").append(numPage);
        HttpUtil.AddTaskToQueueHead(url.toString(), BookCityActivity.task_id2, null, this);
    }

    /**
     * Sizes a cover to a third of the screen width less the margin, with a 2:3 width-to-height
     * ratio. With a 1080px screen and a 30px margin, the width is (1080-30)/3 = 350 and the height
     * is 350*3/2 = 525.
     */
    private void setImageViewScale(View imView) {
        ViewGroup.LayoutParams layoutParams=imView.getLayoutParams();
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int margin = Utility.dip2pix(this, MainActivity.dValue);
        int width = (screenWidth - margin) / 3;
        layoutParams.height = width * 3 / 2;
        layoutParams.width = width;
        imView.setLayoutParams(layoutParams);
    }

    /**
     * The dialog is created once and reused, and repeat calls only change its message.
     */
    public void showProgressDialog(String message){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    public void dismissProgressDialog(){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    /**
     * Each list row shows three books, so list position r covers data indices 3r to 3r+2.
     */
    public class BookListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<BookBean> mDataList;

        public BookListAdapter(Context context){
            mInflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setDataList(ArrayList<BookBean> mData){
            mDataList = mData;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Rounds the book count up to whole rows: 7 books give 7/3+1 = 3 rows, and 6 give
            // exactly 2.
            int count = 0;
            if(mDataList != null){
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
            // Returns null past the end of the list, which marks the empty slots of a partly
            // filled last row.
            return mDataList.size() > position ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is built on every call, but for a recycled row it is replaced by the
            // one stored in the tag.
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
            // With 7 books, row 2 asks for indices 6, 7 and 8; only 6 exists, so the other two
            // slots get null and are hidden.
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
         * Binds one slot of a row; because views are recycled, every visible field and the click
         * target are reset here.
         */
        private void setInfo(final BookBean bookBean1,final Holder holder) {
            if (bookBean1 != null) {
                setImageViewScale(holder.bookImg);
                holder.jingpinLayout.setVisibility(View.VISIBLE);
                holder.bookTitle.setText(bookBean1.bookName);
                ImageFetcher.getInstance(BookListActivity.this).loadImage(bookBean1.cover, holder.bookImg, new ImageWorker.SimpleProcessCallback() {

                    @Override
                    public Bitmap resizerBitmap(Bitmap bmp) {
                        // Before layout the view has no size, so the bitmap is returned unscaled.
                        if (holder.bookImg.getWidth() > 0 && holder.bookImg.getHeight() > 0) {
                            return ImageUtil.imageZoom(bmp, holder.bookImg.getWidth(), holder.bookImg.getHeight());
                        }
                        return bmp;
                    }
                });
                // Replacing the listener on each bind makes a recycled slot open the book now
                // shown, not an earlier one.
                holder.jingpinLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils2_1.jumpToBookDetail(BookListActivity.this, bookBean1);
                    }
                });
            } else {
                // INVISIBLE keeps the slot's space, so the filled slots keep their columns.
                holder.jingpinLayout.setVisibility(View.INVISIBLE);
            }
        }

    }
}
