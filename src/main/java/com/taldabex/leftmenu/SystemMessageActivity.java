/*
 * Shows the logged-in user's system messages as a paged list with pull-down refresh and pull-up
 * paging. Each page is fetched through SystemMessageRequest, and onResult or onError handles the
 * reply. The fields offset, isLoad and isClearList are shared by the pull handlers and the reply
 * handlers. A pull sets them before a request, and an empty or failed page rolls them back.
 * Tapping a row remembers its position and opens SystemMessageDetailActivity for a result, so the
 * row is marked viewed when the detail loads. The read-all button asks for confirmation, sends
 * MessageRequest, and on success marks every loaded row viewed and posts ReadAllMessageEvent.
 */
package com.taldabex.leftmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.activity.BaseActivity;
import com.taldabex.adapter.BookSystemMessageAdapter;
import com.taldabex.bean.NewsBean;
import com.taldabex.bean.ReadAllMessageEvent;
import com.taldabex.request.MessageRequest;
import com.taldabex.request.SystemMessageRequest;
import com.taldabex.utils.BookShopConstants;
import com.elnelio.BaseApplication;
import com.elnelio.Loading;
import com.elnelio.recyclerview.CustomLinearLayoutManager;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.elnelio.widget.AlertDialog;
import com.taltevel.common.http.TaskEntity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's system messages page by page with pull-to-refresh and pull-up paging, and can
 * mark every message as read. Task ids tell the responses apart: SYSTEM_MESSAGE_TASK refresh,
 * SYSTEM_MESSAGE_MORE_TASK load more, SYSTEM_MESSAGE_READ_TASK mark all read.
 */
public class SystemMessageActivity extends BaseActivity implements TaskEntity.OnResultListener, View.OnClickListener {

    /**
     * Login user name, read once in onCreate and sent with every list and read-all request.
     */
    private String name;

    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshView;
    /**
     * Set to true only by a pull-down, and cleared when its reply is parsed or any request fails.
     */
    private boolean isRefreshing=false;//是否刷新
    private CustomLinearLayoutManager customLinearLayoutManager;
    private BookSystemMessageAdapter adapter;
    /**
     * Decides whether a SYSTEM_MESSAGE_TASK reply empties the list before adding rows. A pull-down
     * sets it to true and a pull-up sets it to false.
     */
    private boolean isClearList=true;//是否清空list
    /**
     * Zero-based number of the last page requested. Pull-up increments it before sending, and
     * empty or failed pages step it back, never below 0, so the next pull-up asks for the same
     * page again.
     */
    private int offset=0;//页数
    /**
     * Turned off by an empty or non-"1" page, which blocks pull-up in checkCanDoLoadMore until the
     * next pull-down sets it back to true.
     */
    private boolean isLoad=true;//是否继续加载
    /**
     * Rows shown by the adapter. Every change to this list is followed by
     * adapter.notifyDataSetChanged().
     */
    private List<NewsBean>  data =new ArrayList<>();
    private Loading                loader;              //加载动画
    private RelativeLayout loading;
    private ImageView backIv;
    private TextView readAll;

    /**
     * Starts from the "isAllRead" intent extra and becomes true after a successful read-all. While
     * it is true, the read-all button only shows a toast.
     */
    private boolean isAllRead; //是否全部已读
    /**
     * Request code for the detail screen, matched again in onActivityResult.
     */
    private int READ_MESSAGE_CODE=1001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_system_message_activity);
        this.name= BaseApplication.getInstance().getLoginUserData().name;
        // Defaults to false when the caller passed no extra, so the read-all button will send a
        // request.
        this.isAllRead=getIntent().getBooleanExtra("isAllRead",false);
        findView();
    }

    private void  findView(){
        recyclerView= (RecyclerView) findViewById(R.id.iRecyclerView);
        backIv= (ImageView) findViewById(R.id.title_back);
        readAll= (TextView) findViewById(R.id.tv_read_all);
        refreshView= (PtrClassicFrameLayout) findViewById(R.id.refreshView);
        customLinearLayoutManager=new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(customLinearLayoutManager);
        adapter=new BookSystemMessageAdapter(this);
        adapter.setData(data);
        // The data list is attached before setAdapter, so the adapter never sees a null list.
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<NewsBean>() {
            @Override
            public void onItemClick(int position, NewsBean newsBean, View view) {
                // Saved before launching the detail screen, because onActivityResult gets no
                // position back and uses this field to find the row to mark.
                setReadMessagePosition(position);
                Intent in = new Intent(SystemMessageActivity.this, SystemMessageDetailActivity.class);
                // SystemMessageDetailActivity reads this with getStringExtra("id") and sends it to
                // the server.
                in.putExtra("id",newsBean.getId());
                startActivityForResult(in,READ_MESSAGE_CODE);
            }
        });


        refreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {

                // When paging is off, no request is sent, so nothing else would call
                // refreshComplete. It is posted after 200 ms here to release the pull-up footer.
                if(isLoad) {
                    // Example: with page 0 shown, a pull-up requests "1". If page 1 comes back
                    // empty, offset returns to 0 and isLoad turns false.
                    offset=offset+1;
                    isClearList=false;
                    isRefreshing=false;
                    loadData(String.valueOf(offset),BookShopConstants.SYSTEM_MESSAGE_MORE_TASK);
                }else{
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.refreshComplete();
                        }
                    }, 200);
                }
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout ptrFrameLayout, View content, View footer) {
                // Pull-up is allowed only when the RecyclerView itself can be pulled up and more
                // pages are expected.
                return PtrDefaultHandler2.checkContentCanBePulledUp(ptrFrameLayout, recyclerView, footer) && isLoad;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Tests the RecyclerView rather than the content view passed in, so refresh starts
                // only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Resets every paging flag, so a pull-down always reloads from page 0, re-enables
                // pull-up and clears the old rows.
                offset=0;
                isLoad=true;
                isClearList=true;
                isRefreshing=true;
                loadData("0",BookShopConstants.SYSTEM_MESSAGE_TASK);
            }
        });
        // The first load runs by triggering the pull-down handler, so the initial page goes
        // through onRefreshBegin like any manual refresh.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.autoRefresh();
            }
        }, 100);

        backIv.setOnClickListener(this);
        readAll.setOnClickListener(this);

        // 启动动画
        loading = (RelativeLayout) findViewById(R.id.loading_loader);
        // Created synchronously in findView, before the posted autoRefresh runs, so the loader
        // exists by the time onResult calls loader.hide().
        loader  = new Loading(this, loading);

    }

    private void loadData(String offset,int taskId){
        // Page number and "10" are sent as strings. This activity is the listener, and taskId
        // tells onResult which branch parses the reply.
        SystemMessageRequest.sendRequest(null,name,offset,"10",taskId,this);
    }

    @Override
    public void onClick(View view) {
        int id= view.getId();
        switch (id){
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_read_all:
                // When everything is already read, no dialog or request is made.
                if(isAllRead){
                    Toast.makeText(this,"没有未读消息",Toast.LENGTH_SHORT).show();
                }else{
                    new AlertDialog(this).builder().setMsg("是否设置所有消息为全部已读?").setPositiveButton("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the "是" button sends the request. The "否" button just closes
                            // the dialog.
                            sendReadedRequest();
                        }
                    }).setNegativeButton("否", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
                break;
        }
    }

    //已读请求
    private void sendReadedRequest(){
        // The reply is handled in onResult under SYSTEM_MESSAGE_READ_TASK.
        MessageRequest.sendRequest(name, BookShopConstants.SYSTEM_MESSAGE_READ_TASK,this);
    }


    /**
     * Row index of the last tapped message, consumed by onActivityResult.
     */
    private int position;
    private void setReadMessagePosition(int position){
     this.position=position;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         if(requestCode==READ_MESSAGE_CODE){
             if(resultCode==RESULT_OK){
                 // The parameter named data hides the field, hence this.data. The row gets the
                 // same "已查看" status text that read-all writes.
                 this.data.get(position).setStatusname("已查看");
                 adapter.notifyDataSetChanged();
             }
         }
    }

    @Override
    public void onResult(Object result) {
        // The loading animation is hidden on every reply, before the task id is checked.
        loader.hide();
        if (result != null){
            TaskEntity task = (TaskEntity)result;

            // SYSTEM_MESSAGE_TASK: 刷新列表, SYSTEM_MESSAGE_MORE_TASK: 加载更多, SYSTEM_MESSAGE_READ_TASK: 全部已读
            if(task.taskId==BookShopConstants.SYSTEM_MESSAGE_TASK) {
                if (task.outObject != null){
                    try {
                        // On a pull-down reply, the old rows are removed before the new page is
                        // appended, so the list then holds exactly page 0.
                        if(isClearList){
                            data.clear();
                            adapter.notifyDataSetChanged();
                        }
                        JSONObject jsonobj =new JSONObject(task.outObject.toString());
                        String returnResult=jsonobj.getString("result");
                        // Only result "1" counts as success. Any other value shows the server's
                        // "message" and stops paging.
                        if("1".equals(returnResult)){
                            JSONArray listArr=jsonobj.getJSONArray("List");
                            // An empty first page turns paging off and leaves offset at 0, because
                            // of the guard below.
                            if(listArr.length() > 0 ){
                                for(int i=0;i<listArr.length();i++) {
                                    NewsBean newsBean=new NewsBean();
                                    newsBean.setAddtime(listArr.getJSONObject(i).optString("addtime"));
                                    newsBean.setTitle(listArr.getJSONObject(i).optString("title"));
                                    newsBean.setId(listArr.getJSONObject(i).optString("id"));
                                    newsBean.setStatusname(listArr.getJSONObject(i).optString("statusname"));
                                    newsBean.setBusinesstypename(listArr.getJSONObject(i).optString("businesstypename"));
                                    newsBean.setBusinesstype(listArr.getJSONObject(i).optString("businesstype"));
                                    data.add(newsBean);
                                }
                                adapter.notifyDataSetChanged();
                            }else{
                                isLoad=false;
                                if(offset!=0) {
                                    offset = offset - 1;
                                }
                            }

                        }else{
                            Toast.makeText(SystemMessageActivity.this, jsonobj.getString("message"), Toast.LENGTH_SHORT).show();
                            isLoad=false;
                            if(offset!=0) {
                                offset = offset - 1;
                            }
                        }
                        // The pull header is released on every parsed reply, success or failure. A
                        // JSONException releases it in the catch.
                        refreshView.refreshComplete();
                        // Marks the pull-down as finished, so a later error does not treat it as
                        // still running.
                        if(isRefreshing){
                            isRefreshing=false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        refreshView.refreshComplete();
                    }
                }
            } else if(task.taskId==BookShopConstants.SYSTEM_MESSAGE_MORE_TASK) {
                if (task.outObject != null){
                    try {
                        // Load-more replies never clear the list. Their rows are always appended
                        // after the existing ones.
                        JSONObject jsonobj =new JSONObject(task.outObject.toString());
                        String returnResult=jsonobj.getString("result");
                        if("1".equals(returnResult)){
                            JSONArray listArr=jsonobj.getJSONArray("List");
                            // An empty load-more page turns off isLoad and steps back the offset,
                            // the same way the refresh branch does.
                            if(listArr.length() > 0 ){
                                for(int i=0;i<listArr.length();i++) {
                                    NewsBean newsBean=new NewsBean();
                                    newsBean.setAddtime(listArr.getJSONObject(i).optString("addtime"));
                                    newsBean.setTitle(listArr.getJSONObject(i).optString("title"));
                                    newsBean.setId(listArr.getJSONObject(i).optString("id"));
                                    newsBean.setStatusname(listArr.getJSONObject(i).optString("statusname"));
                                    newsBean.setBusinesstypename(listArr.getJSONObject(i).optString("businesstypename"));
                                    newsBean.setBusinesstype(listArr.getJSONObject(i).optString("businesstype"));
                                    data.add(newsBean);
                                }
                                adapter.notifyDataSetChanged();
                            }else{
                                isLoad=false;
                                if(offset!=0) {
                                    offset = offset - 1;
                                }
                            }
                        }else{
                            // A non-"1" load-more reply stops paging silently, without the toast
                            // the refresh branch shows.
                            isLoad=false;
                            if(offset!=0) {
                                offset = offset - 1;
                            }
                        }
                        refreshView.refreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable page steps offset back but leaves isLoad on. For example,
                        // if page 3 fails to parse, offset drops to 2 and the next pull-up asks
                        // for page 3 again.
                        if(offset!=0) {
                            offset = offset - 1;
                        }
                        refreshView.refreshComplete();
                    }
                }
            }else if(task.taskId==BookShopConstants.SYSTEM_MESSAGE_READ_TASK) {
                if (task.outObject != null){
                    try {
                        JSONObject jsonobj =new JSONObject(task.outObject.toString());
                        String returnResult=jsonobj.getString("result");
                        if("1".equals(returnResult)){
                            // Later taps on the read-all button only show the "no unread" toast.
                            isAllRead=true;
                            // Lets other screens subscribed on the default EventBus react to
                            // everything being read.
                            EventBus.getDefault().post(new ReadAllMessageEvent(true));
                            // Only rows already loaded are updated locally. Pages fetched later
                            // carry the status the server sends.
                            for (int i=0; i<data.size(); i++){
                                data.get(i).setStatusname("已查看");
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            isLoad=false;
                            if(offset!=0) {
                                offset = offset - 1;
                            }
                            // On failure, the server's own message text is shown to the user.
                            Toast.makeText(SystemMessageActivity.this, jsonobj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        refreshView.refreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onError(Object result) {
        // Any failed request releases the pull header or footer, so the list can be pulled again.
        refreshView.refreshComplete();
        // The toast is skipped when the activity is already closing.
        if (!isFinishing()){
            Toast.makeText(this,getString(R.string.check_network_tip),Toast.LENGTH_SHORT).show();
        }
        if(isRefreshing){
            isRefreshing=false;
        }
        // Only a failed load-more steps offset back, so retrying asks for the same page. Example:
        // a failed request for page 2 leaves offset at 1.
        if(((TaskEntity)result).taskId==BookShopConstants.SYSTEM_MESSAGE_MORE_TASK && offset!=0) {
            offset = offset - 1;
        }
    }

}
