/*
 * Shows the logged-in user's try-read books, titled from R.string.my_review, in a paged
 * pull-to-refresh list. findView binds an IRecyclerAdapter to data and installs a pull handler. A
 * pull-down sends page 0 with code 17; a pull-up advances offset and sends code 42. A first
 * refresh starts 100 ms after setup. onResult parses each reply as a JSON array and turns every
 * element into a GoodsInfo through BookShopUtil.getBookInfo, appending it to data. onResult and
 * onError then undo offset when a page comes back empty or fails.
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
import com.taldabex.activity.BookDetailActivity;
import com.taldabex.adapter.IRecyclerAdapter;
import com.taldabex.bean.GoodsInfo;
import com.taldabex.request.BookCommentRequest;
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

public class MyTryReadActivity extends BaseActivity implements TaskEntity.OnResultListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private CustomLinearLayoutManager customLinearLayoutManager;
    private IRecyclerAdapter adapter;
    /**
     * The same list instance is given to the adapter, so changes followed by notifyDataSetChanged
     * show on screen.
     */
    private List<GoodsInfo> data = new ArrayList<>();
    // 标题栏
    private ImageView rightIv;
    private ImageView backIv;
    private RelativeLayout ToolBarRl;
    private TextView titleText;
    private RelativeLayout titleRl;

    private PtrClassicFrameLayout refreshView;
    private RelativeLayout loading;
    private Loading loader;
    private String name;
    private boolean isRefreshing = false;
    private boolean isClearList = true;
    private int offset = 0;
    /**
     * Cleared when a page returns no books; checkCanDoLoadMore uses it to block pull-up until the
     * next refresh.
     */
    private boolean isLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_try_read_activity);
        name = BaseApplication.getInstance().getLoginUserData().name;
        findView();
    }

    private void findView(){
        recyclerView = (RecyclerView) findViewById(R.id.iRecyclerView);
        ToolBarRl = (RelativeLayout) findViewById(R.id.title_bar);
        backIv = (ImageView) findViewById(R.id.title_back);
        titleRl = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        rightIv = (ImageView) findViewById(R.id.title_rightIcon);
        refreshView = (PtrClassicFrameLayout) findViewById(R.id.refreshView);
        customLinearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(customLinearLayoutManager);
        adapter = new IRecyclerAdapter(this);
        adapter.setData(data);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<GoodsInfo>() {
            @Override
            public void onItemClick(int position, GoodsInfo t, View v) {
                Intent intent = new Intent(MyTryReadActivity.this, BookDetailActivity.class);
                intent.putExtra("bookId", t.getId());
                intent.putExtra("EISBN", t.getEisbn());
                startActivity(intent);
            }
        });
        refreshView.setPtrHandler(new PtrDefaultHandler2() {
                                      @Override
                                      public void onRefreshBegin(PtrFrameLayout frame) {
                                          offset = 0;
                                          isLoad = true;
                                          isClearList = true;
                                          isRefreshing = true;
                                          // Code 17 marks a refresh reply in onResult; the page is
                                          // always "0".
                                          loadData("0", 17);
                                      }

                                      @Override
                                      public void onLoadMoreBegin(PtrFrameLayout frame) {
                                          if (isLoad) {
                                              offset += 1;
                                              isClearList = false;
                                              isRefreshing = false;
                                              // Example: after a refresh offset becomes 1 and
                                              // pageNo "1" is sent with code 42.
                                              loadData(String.valueOf(offset), 42);
                                          } else {
                                              // No request is sent when paging has ended, so the
                                              // footer is released after 200 ms instead.
                                              refreshView.postDelayed(
                                                      new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              refreshView.refreshComplete();
                                                          }
                                                      }, 200);
                                          }
                                      }

                                      @Override
                                      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                                          return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
                                      }

                                      @Override
                                      public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                                          // isLoad stops pull-up once the last page has been
                                          // reached.
                                          return PtrDefaultHandler2.checkContentCanBePulledUp(frame, recyclerView, footer) && isLoad;
                                      }
                                  }
        );
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh runs onRefreshBegin, so the first load follows the manual pull-down
                // path.
                refreshView.autoRefresh();
            }
        }, 100);

        ToolBarRl.setBackgroundColor(getResources().getColor(R.color.white));
        backIv.setImageResource(R.drawable.nav_back);
        titleRl.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.my_review));
        titleText.setTextColor(getResources().getColor(R.color.green_light));
        backIv.setOnClickListener(this);
        loading = (RelativeLayout) findViewById(R.id.loading_loader);
        loader = new Loading(this, loading);
    }

    private void loadData(String pageNo, int code) {
        // Only the user name and page are varied; page size is fixed at "10" and the first two
        // arguments are null.
        BookCommentRequest.sendRequest(null, null, name, pageNo, "10", code, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResult(Object result) {
        loader.hide();
        if (result != null) {
            TaskEntity entity = (TaskEntity) result;
            if (entity.taskId == 17 && entity.outObject != null) {
                try {
                    JSONArray obj = new JSONArray(entity.outObject.toString());
                    // Cleared after parsing. If the JSON is invalid, the old rows are kept.
                    if (isClearList) {
                        data.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // An empty reply shows a "no try-read books yet" toast and stops paging. After
                    // a refresh, offset is already 0 and is left as it is.
                    if (obj.length() > 0) {
                        for (int i = 0; i < obj.length(); i++) {
                            data.add(BookShopUtil.getBookInfo(obj.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, "你还没有试读的书", Toast.LENGTH_SHORT).show();
                        isLoad = false;
                        if (offset != 0)
                            offset--;
                    }
                    // Released after both the non-empty and the empty branch so the header or
                    // footer never stays open.
                    refreshView.refreshComplete();
                    if (isRefreshing) {
                        isRefreshing = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshView.refreshComplete();
                    isRefreshing = false;
                }
            } else if (entity.taskId == 42 && entity.outObject != null) {
                try {
                    JSONArray obj = new JSONArray(entity.outObject.toString());
                    if (obj.length() > 0) {
                        for (int i = 0; i < obj.length(); i++) {
                            data.add(BookShopUtil.getBookInfo(obj.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Example: if page 3 is empty, offset returns to 2 and pull-up is
                        // disabled.
                        isLoad = false;
                        if (offset != 0) {
                            offset--;
                        }
                    }
                    refreshView.refreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (offset != 0) {
                        offset--;
                    }
                    refreshView.refreshComplete();
                }
            }
        }
    }

    @Override
    public void onError(Object result) {
        refreshView.refreshComplete();
        if (!isFinishing()) {
            Toast.makeText(this, getString(R.string.check_network_tip), Toast.LENGTH_SHORT).show();
        }
        if (isRefreshing) {
            isRefreshing = false;
        }
        // Only a load-more (isClearList false) advanced offset, so only that case is rolled back;
        // a failed refresh leaves offset at 0.
        if (!isClearList && offset != 0) {
            offset--;
        }
    }
}
