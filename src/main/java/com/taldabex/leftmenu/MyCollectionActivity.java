/*
 * Shows the logged-in user's favourite books in a RecyclerView backed by the shared data list,
 * requesting pages of "10" through SystemMessageRequest. Before each request, the pull handler
 * sets offset, isClearList, isRefreshing and isLoad. onResult and onError then read those same
 * fields to decide whether to replace or append the page, whether to stop load-more, and whether
 * to step offset back. An automatic refresh shortly after the views are built fetches the first
 * page. Tapping an item opens the book detail screen, and a RESULT_OK return removes the tapped
 * row.
 */
package com.taldabex.leftmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.activity.BaseActivity;
import com.taldabex.activity.BookDetailActivity;
import com.taldabex.adapter.IRecyclerAdapter;
import com.taldabex.bean.GoodsInfo;
import com.taldabex.request.SystemMessageRequest;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.Loading;
import com.elnelio.recyclerview.CustomLinearLayoutManager;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.taltevel.common.http.TaskEntity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of the user's favourite books with pull-to-refresh and pull-up load-more.
 * MY_COLLETION_TASK is a full reload and MY_COLLETION_MORE_TASK appends the next page.
 */
public class MyCollectionActivity extends BaseActivity implements TaskEntity.OnResultListener,View.OnClickListener {

    private RecyclerView recyclerView;
    private IRecyclerAdapter adapter;
    private CustomLinearLayoutManager customLinearLayoutManager;
    private PtrClassicFrameLayout refreshView;
    private boolean isRefreshing = false;
    /**
     * True when the next MY_COLLETION_TASK result should replace the list rather than append to
     * it; onError also reads it to tell a failed load-more from a failed refresh.
     */
    private boolean isClearList = true;
    /**
     * Zero-based page index sent as the request index. It is incremented before each load-more and
     * stepped back when that page comes back empty or fails, so the next pull asks for the same
     * page again. Example: pages 0 and 1 loaded gives offset 1, a pull-up makes it 2, and an empty
     * reply restores 1.
     */
    private int offset = 0;
    /**
     * Gates load-more in both checkCanDoLoadMore and onLoadMoreBegin; cleared when a page has no
     * items or a full reload fails, and set again only by onRefreshBegin.
     */
    private boolean isLoad = true;
    /**
     * The adapter holds this same list, so it is changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    private List<GoodsInfo> data = new ArrayList<>();
    private TextView titleText;
    private RelativeLayout ToolBarRl,titleRl,loading;
    private ImageView backIv,rightIv;
    private Loading loader;
    /**
     * Request code for the detail screen; onActivityResult reacts only to this code.
     */
    private int CACLE_COLLECTION_CODE = 1001;
    /**
     * Adapter position of the last tapped item, used to remove that row when the detail screen
     * returns RESULT_OK.
     */
    private int position;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_try_read_activity);
        // Read once here and sent with every collection request.
        name = BaseApplication.getInstance().getLoginUserData().name;
        findView();

    }

    private void findView() {
        recyclerView = (RecyclerView) findViewById(R.id.iRecyclerView);

        ToolBarRl = (RelativeLayout)findViewById(R.id.title_bar);
        backIv = (ImageView)findViewById(R.id.title_back);
        titleRl = (RelativeLayout)findViewById(R.id.rl_title);
        titleText = (TextView)findViewById(R.id.tv_title_text);
        rightIv = (ImageView)findViewById(R.id.title_rightIcon);
        refreshView = (PtrClassicFrameLayout) findViewById(R.id.refreshView);
        customLinearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(customLinearLayoutManager);
        adapter = new IRecyclerAdapter(this);
        adapter.setData(data);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<GoodsInfo>() {
            @Override
            public void onItemClick(int position,GoodsInfo t, View v) {
                // Stored before the detail screen starts, because the result arrives later in
                // onActivityResult without the position.
                setClickPosition(position);
                Intent intent = new Intent(MyCollectionActivity.this,BookDetailActivity.class);
                intent.putExtra("bookId",t.getId());
                intent.putExtra("EISBN",t.getEisbn());
                startActivityForResult(intent,CACLE_COLLECTION_CODE);
            }
        });
        refreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh starts again at page index 0 and re-enables load-more. isClearList
                // makes the MY_COLLETION_TASK handler replace the list.
                offset = 0;
                isLoad = true;
                isClearList = true;
                isRefreshing = true;
                loadData("0",BookShopConstants.MY_COLLETION_TASK);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,recyclerView,header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, recyclerView, footer) && isLoad;
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // If paging has stopped, the pull-up gesture still shows the footer, so it is
                // dismissed after 200 ms without sending a request.
                if (isLoad) {
                    offset++;
                    isClearList = false;
                    isRefreshing = false;
                    loadData(String.valueOf(offset),BookShopConstants.MY_COLLETION_MORE_TASK);

                } else {
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.refreshComplete();
                        }
                    }, 200);
                }
            }
        });
        // The first load goes through autoRefresh, which calls onRefreshBegin, so the initial load
        // and a manual pull share one code path.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.autoRefresh();
                
            }
        },100);


        ToolBarRl.setBackgroundColor(getResources().getColor(R.color.white));
        backIv.setImageResource(R.drawable.nav_back);
        titleRl.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        ///我的收藏
        titleText.setText(getString(R.string.my_collection));
        titleText.setTextColor(getResources().getColor(R.color.green_light));
        backIv.setOnClickListener(this);
        loading = (RelativeLayout)findViewById(R.id.loading_loader);
        loader = new Loading(this,loading);
    }

    private void loadData(String index,int task) {
       SystemMessageRequest.sendRequest(null,name,index,"10",task,this);
    }

    @Override
    public void onResult(Object result) {
        // Hidden for every result, whichever task it belongs to.
        loader.hide();
        if(result!=null){
            TaskEntity entity=(TaskEntity)result;
            if(entity.taskId== BookShopConstants.MY_COLLETION_TASK&&entity.outObject!=null){
                JSONObject obj;
                try {
                    obj = new JSONObject(entity.outObject.toString());
                    if("1".equals(obj.getString("result"))){
                        // The list is cleared only after the "1" result check, so a failed refresh
                        // keeps the rows already shown.
                        if(isClearList){
                            data.clear();
                            adapter.notifyDataSetChanged();
                        }
                        JSONArray favorInfo = obj.getJSONArray("favorInfo");
                        // An empty first page shows a toast and disables load-more.
                        if(favorInfo.length()>0){

                            for(int i = 0;i<favorInfo.length();i++){
                                data.add(BookShopUtil.getGoodsInfo(favorInfo,i));
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                            ///你还没有收藏
                            Toast.makeText(this,"你还没有收藏",Toast.LENGTH_SHORT).show();
                            isLoad = false;
                            // Guarded so offset never drops below zero.
                            if(offset != 0){
                                offset--;
                            }
                        }
                    }else {
                        isLoad = false;
                        if(offset != 0){
                            offset--;
                        }
                        Toast.makeText(this,obj.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                    // Called after both result branches so the refresh header retracts whether or
                    // not items arrived.
                    refreshView.refreshComplete();
                    if(isRefreshing){
                        isRefreshing = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshView.refreshComplete();
                }
            }else if(entity.taskId == BookShopConstants.MY_COLLETION_MORE_TASK&&entity.outObject!=null){
                JSONObject obj;
                try {
                    obj = new JSONObject(entity.outObject.toString());
                    // A result other than "1" here leaves isLoad and offset unchanged; only
                    // refreshComplete runs.
                    if("1".equals(obj.getString("result"))){
                        JSONArray favorInfo = obj.getJSONArray("favorInfo");
                        if(favorInfo.length()>0){
                            for(int i = 0;i<favorInfo.length();i++){
                                data.add(BookShopUtil.getGoodsInfo(favorInfo,i));
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                            // An empty page ends paging, and the step back leaves offset on the
                            // last page that actually loaded.
                            isLoad = false;
                            if(offset != 0){
                                offset--;
                            }
                        }
                    }
                    refreshView.refreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the page index is rolled back, so the next pull-up
                    // requests the same page.
                    if(offset != 0){
                        offset--;
                    }
                    refreshView.refreshComplete();
                }
            }
        }
    }

    @Override
    public void onError(Object result) {
        // The header or footer is released first, so the pull UI never stays stuck after a network
        // error.
        refreshView.refreshComplete();
        if(!isFinishing()){
            Toast.makeText(this,getString(R.string.check_network_tip),Toast.LENGTH_SHORT).show();
        }
        if(isRefreshing){
            isRefreshing = false;
        }
        // Only a failed load-more steps back, because a refresh always starts at offset 0.
        if(!isClearList && offset != 0){
            offset--;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.title_back:
                finish();
                break;
        }
    }

    private void setClickPosition(int p){
        position = p;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode == CACLE_COLLECTION_CODE && resultCode == Activity.RESULT_OK){
            // this.data is needed because the Intent parameter is also named data; the row at the
            // stored tap position is removed without reloading from the server.
            this.data.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
