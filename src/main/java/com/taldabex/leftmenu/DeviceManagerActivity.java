/*
 * Shows the signed-in user's device list in a pull-to-refresh RecyclerView. findView binds the
 * views and installs a refresh handler, then schedules an automatic refresh so the first load
 * starts without a pull. Each refresh calls loadData, which builds the request URL and hands it to
 * HttpUtil.AddTaskToQueueHead with a DeviceManagerParse and this activity as listener. The reply
 * comes back through onResult or onError, which give the list to the adapter or show a toast, then
 * close the refresh header. The refresh handler sets the isRefreshing and isClearList flags, and
 * the callbacks read them.
 */
package com.taldabex.leftmenu;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.activity.BaseActivity;
import com.taldabex.adapter.DeviceManagerAdapter;
import com.taldabex.bean.DeviceManagerParse;
import com.taldabex.bean.DevicemanagerItemBean;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备管理
 *
 */

public class DeviceManagerActivity extends BaseActivity implements TaskEntity.OnResultListener {

    private RecyclerView recyclerView;
    private RelativeLayout ToolBarRl, titleRl;
    private ImageView backIv, rightIv;
    private TextView titleText;

    /**
     * Task id sent with the request and compared against entity.taskId in both callbacks to
     * recognise the device-list reply.
     */
    public static final int GET_DEVICE_INFO_LIST = 1;
    /**
     * Data shown by the adapter, replaced by the parsed list on each successful load.
     */
    private List<DevicemanagerItemBean> mData = new ArrayList<DevicemanagerItemBean>();

    /**
     * Set when a refresh starts and cleared in both callbacks after the header closes.
     */
    private boolean isRefreshing = false;
    /**
     * Set on every refresh so onResult drops old rows before showing new ones.
     */
    private boolean isClearList = true;
    private PtrClassicFrameLayout refreshView;
    private DeviceManagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_device_manager_activity);
        findView();
    }

    private void findView() {
        recyclerView = (RecyclerView) findViewById(R.id.iRecyclerView);
        ToolBarRl = (RelativeLayout) findViewById(R.id.title_bar);
        backIv = (ImageView) findViewById(R.id.title_back);
        titleRl = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        rightIv = (ImageView) findViewById(R.id.title_rightIcon);

        refreshView = (PtrClassicFrameLayout) findViewById(R.id.refreshView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceManagerAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is allowed only when the RecyclerView is at its top, so pulling down
                // mid-list scrolls instead of reloading.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isClearList = true;
                isRefreshing = true;
                DeviceManagerActivity.this.loadData();
            }
        });

        //更新控件
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after setup; autoRefresh opens the header and fires onRefreshBegin,
                // which makes the first loadData call.
                refreshView.autoRefresh();
            }
        }, 100);

        ToolBarRl.setBackgroundColor(getResources().getColor(R.color.white));
        backIv.setImageResource(R.drawable.nav_back);
        // The title area is hidden and the plain titleText below is used in its place.
        titleRl.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);

        titleText.setText("设备管理");
        titleText.setTextColor(getResources().getColor(R.color.green_light));
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 加载设备列表
     */
    private void loadData() {
        String url = "http://shop.example/books/ebooks_mobile.zaction?command=getEquipmentList";
        // Final hosts send the user name and device info as AES-encrypted, URL-encoded JSON in a
        // json parameter; other hosts send the numeric user id as userid.
        if (BasicConfig.IS_FINAL_HOST) {
            org.json.JSONObject loginObj = new org.json.JSONObject();
            try {
                loginObj.put("UserName", DBAdapter.getInstance(this)
                        .getUserInfoData().name);
                loginObj.put("deviceinfo", Utils2_1.getDeviceInfo());
                url += "&json=" + URLEncoder.encode(AESCrypt.getInstance(
                        "YOUR_AES_KEY").encrypt(loginObj.toString()));

            } catch (Exception e) {
                // If building or encrypting the JSON fails, the request is still sent, without the
                // json parameter.
                e.printStackTrace();
            }
        } else {
            url += "&userid="
                    + String.valueOf(DBAdapter.getInstance(
                    getApplicationContext()).getUserInfoData().id);
        }
        // DeviceManagerParse turns the response into entity.outObject before onResult sees it.
        HttpUtil.AddTaskToQueueHead(url.toString(), GET_DEVICE_INFO_LIST,
                new DeviceManagerParse(),this);
    }

    @Override
    public void onResult(Object result) {
        if (result != null) {
            TaskEntity entity = (TaskEntity) result;
            if (entity.taskId == GET_DEVICE_INFO_LIST) {
                // A List means the parse succeeded; any other outObject is cast to String and
                // shown as a toast.
                if (entity.outObject != null && entity.outObject instanceof List<?>) {
                    if (this.isClearList) {
                        mData.clear();
                    }
                    // The parsed list becomes both mData and the adapter's data, replacing
                    // whatever was shown.
                    mData = (List<DevicemanagerItemBean>) entity.outObject;
                    adapter.setData(mData);
                    adapter.notifyDataSetChanged();
                } else {
                    Utils2_1.showToastInMainThread(this, (String) entity.outObject);
                }
            }
            // Runs for any non-null result, whatever its task id, so the header always closes.
            refreshView.refreshComplete();
            if (isRefreshing) {
                isRefreshing = false;
            }
        }
    }

    @Override
    public void onError(Object result) {
        // Done before the null check so the header closes even when no entity is delivered.
        refreshView.refreshComplete();
        if (isRefreshing) {
            isRefreshing = false;
        }
        if (result != null) {
            TaskEntity entity = (TaskEntity) result;
            if (entity.taskId == GET_DEVICE_INFO_LIST) {
                Utils2_1.showToastInMainThread(this,
                        getString(R.string.load_device_faild));
            }
        }
    }
}
