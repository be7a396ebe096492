/*
 * Shows a paged list of special topics that the user refreshes by pulling down and extends by
 * pulling up. Both gestures go through loadData, and each reply comes back to onResult or onError.
 * The page index (offset) and the more-pages flag (isLoad) are shared between the pull handler and
 * these callbacks. A page that fails or comes back empty steps offset back, so the next pull asks
 * for the same page again. The first load is not started in onCreate; it is triggered by a posted
 * autoRefresh that runs the same refresh path.
 */
package com.taldabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.taldabex.adapter.BookSpecialListAdapter;
import com.taldabex.bean.SpecialBooksListResult;
import com.taldabex.bean.SpecialGoodsInfo;
import com.taldabex.request.UserOrderReqeust;
import com.taldabex.utils.BookShopConstants;
import com.elnelio.BaseApplication;
import com.elnelio.Loading;
import com.elnelio.recyclerview.CustomLinearLayoutManager;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.TaskEntity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表. Pull down loads page 0 of the special topics (SPECIAL_LIST_TASK, specialTopicTables),
 * pull up the next page (SPECIAL_LOAD_MORE_TASK), 10 a page. A topic opens
 * SpecialTopicDetailActivity with its id.
 */
public class BookSpecialActivity extends BaseActivity implements TaskEntity.OnResultListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private BookSpecialListAdapter adapter;
    /**
     * The adapter gets this list in findView; onResult changes it in place and then calls
     * notifyDataSetChanged, so the list must only be changed on the thread that calls onResult.
     */
    private List<SpecialGoodsInfo> data = new ArrayList<SpecialGoodsInfo>();
    // 标题栏
    private ImageView rightIv;
    private ImageView backIv;
    private RelativeLayout ToolBarRl;
    private TextView titleText;
    private RelativeLayout titleRl;

    private PtrClassicFrameLayout refreshView;
    private RelativeLayout loading;
    private Loading loader;
    /**
     * Sent as the user argument of every page request.
     */
    private String name;
    /** Zero-based page index of the last page asked for. */
    private int offset = 0;
    /** False after an empty page, until the next refresh. */
    private boolean isLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_try_read_activity);
        // With no logged-in user, the value from Utils2_1.getImei is used instead of a user name.
        if (BaseApplication.getInstance().getLoginUserData() != null) {
            name = BaseApplication.getInstance().getLoginUserData().name;
        } else {
            name = Utils2_1.getImei(BaseApplication.getInstance());
        }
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
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        adapter = new BookSpecialListAdapter(this);
        adapter.setData(data);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<SpecialGoodsInfo>() {
            @Override
            public void onItemClick(int position, SpecialGoodsInfo t, View v) {
                Intent intent = new Intent(BookSpecialActivity.this, SpecialTopicDetailActivity.class);
                intent.putExtra("specialId", t.getId());
                startActivity(intent);
            }
        });
        refreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting both fields lets a refresh after an empty last page turn pull-up
                // loading back on.
                offset = 0;
                isLoad = true;
                // Page "0" with the list task makes onResult clear the old rows before adding the
                // new ones.
                loadData("0", BookShopConstants.SPECIAL_LIST_TASK);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                if (isLoad) {
                    // The index is raised before the request is sent; onResult or onError lower it
                    // again if that page brings nothing.
                    offset += 1;
                    loadData(String.valueOf(offset), BookShopConstants.SPECIAL_LOAD_MORE_TASK);
                } else {
                    // No request is made, so the footer is released here, because onResult will
                    // not be called.
                    refreshView.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // When isLoad is false, the footer cannot be pulled at all, not just left without
                // a request.
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, recyclerView, footer) && isLoad;
            }
        });
        // Posting the call makes it run after onCreate returns; autoRefresh then calls
        // onRefreshBegin, which loads page 0.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.autoRefresh();
            }
        }, 100);

        ToolBarRl.setBackgroundColor(getResources().getColor(R.color.white));
        backIv.setImageResource(R.drawable.nav_back);
        titleRl.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.special_topic));
        titleText.setTextColor(getResources().getColor(R.color.green_light));
        backIv.setOnClickListener(this);
        loading = (RelativeLayout) findViewById(R.id.loading_loader);
        loader = new Loading(this, loading);
    }

    private void loadData(String pageNo, int taskId) {
        // pageNo is the zero-based page index as text and "10" is the page size; the reply comes
        // back to this activity's onResult or onError.
        UserOrderReqeust.sendRequest(null, name, pageNo, "10", taskId, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * SPECIAL_LIST_TASK replaces the list, SPECIAL_LOAD_MORE_TASK appends to it. Reply:
     * {result:"1", message, data:[{id, specialname, intro, listcover}]}.
     */
    @Override
    public void onResult(Object result) {
        // The loader and the header or footer spinner are stopped first, so they stop even when
        // the reply is null or cannot be parsed.
        loader.hide();
        refreshView.refreshComplete();
        if (result == null) {
            return;
        }
        TaskEntity entity = (TaskEntity) result;
        // Replies for any other task id, or with no body, are ignored.
        if ((entity.taskId == BookShopConstants.SPECIAL_LIST_TASK || entity.taskId == BookShopConstants.SPECIAL_LOAD_MORE_TASK) && entity.outObject != null) {
            try {
                // fastjson parses the body; on malformed JSON the exception is caught below and
                // the list stays as it was.
                SpecialBooksListResult resultBean = JSON.toJavaObject(
                        JSON.parseObject(entity.outObject.toString()), SpecialBooksListResult.class);
                if ("1".equals(resultBean.getResult())) {
                    if (entity.taskId == BookShopConstants.SPECIAL_LIST_TASK) {
                        // The list is cleared only for a page-0 refresh, after a success reply, so
                        // a failed refresh keeps the old rows on screen.
                        data.clear();
                    }
                    List<SpecialGoodsInfo> list = resultBean.getGoodsInfoList();
                    if (list != null && list.size() > 0) {
                        data.addAll(list);
                    } else {
                        // Example: pages 0 and 1 are shown and a pull-up asks for page 2. It comes
                        // back empty, so offset goes back to 1 and isLoad becomes false. No more
                        // pull-ups are possible until the next refresh.
                        isLoad = false;
                        if (offset != 0) {
                            offset--;
                        }
                        if (entity.taskId == BookShopConstants.SPECIAL_LIST_TASK) {
                            // The empty-state text appears only when the first page has nothing;
                            // an empty later page just ends loading.
                            loader.showNoDataStatus("暂无专题");
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // The failed page is handed back so a retry asks for it again; offset stays 0
                    // when it was a refresh that failed.
                    if (offset != 0) {
                        offset--;
                    }
                    Toast.makeText(this, resultBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Object result) {
        refreshView.refreshComplete();
        // Applies the same roll-back as a failed reply, so the next pull-up retries the page that
        // could not be fetched.
        if (offset != 0) {
            offset--;
        }
        // The toast is skipped once the activity is closing, since the reply may arrive after the
        // user has left.
        if (!isFinishing()) {
            Toast.makeText(this, getString(R.string.check_network_tip), Toast.LENGTH_SHORT).show();
        }
    }
}
