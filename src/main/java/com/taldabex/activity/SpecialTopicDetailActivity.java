/*
 * Shows one special topic: a cover image, an expandable introduction, a title and a list of goods,
 * loaded from the server for the topic id passed in the starting intent. onCreate picks the user
 * value sent with each request and calls findView, which wires the views, the adapter and the
 * pull-to-refresh handler, then posts an automatic refresh 100 ms later. Each refresh sets the two
 * flags and calls loadData, and the request reports back through onResult or onError. onResult
 * fills the header views and adds goods to the same data list the adapter was given.
 */
package com.taldabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.IRecyclerAdapter;
import com.taldabex.bean.GoodsInfo;
import com.taldabex.request.SpecialTopicDetailRequest;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.Loading;
import com.elnelio.recyclerview.CustomLinearLayoutManager;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.elnelio.unity.Utils2_1;
import com.elnelio.widget.ExpandableTextView;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.imagecache.ImageFetcher;
import com.taltevel.common.util.DeviceUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialTopicDetailActivity extends BaseActivity implements TaskEntity.OnResultListener, View.OnClickListener {
    private ImageView backIv;
    private TextView titleText;
    private ImageView rightIv;
    private RelativeLayout titleRl;
    private PtrClassicFrameLayout refreshView;
    private ImageView logo;
    private ExpandableTextView description;
    private RecyclerView recyclerView;
    private ScrollView scrollView;
    private RelativeLayout loading;
    private Loading loader;

    private CustomLinearLayoutManager customLinearLayoutManager;
    private IRecyclerAdapter adapter;
    /**
     * The adapter is given this list in findView; onResult clears and appends to it in place and
     * then notifies the adapter.
     */
    private List<GoodsInfo> data = new ArrayList<>();
    /**
     * Topic id read from the "specialId" intent extra; it is passed unchanged to every request.
     */
    private String id;
    /**
     * User value sent with each request: the login user's name, or the value of Utils2_1.getImei
     * when no user is logged in.
     */
    private String name;
    /**
     * Set when a refresh begins and cleared once a result, an error or a parse failure closes the
     * refresh header.
     */
    private boolean isRefreshing = false;
    /**
     * When true, a successful result empties data before the new goods are added; every refresh
     * sets it true, so each load replaces the list instead of growing it.
     */
    private boolean isClearList = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_special_detail);
        //获取登录用户
        if (BaseApplication.getInstance().getLoginUserData() != null) {
            name = BaseApplication.getInstance().getLoginUserData().name;
        } else {
            name = Utils2_1.getImei(BaseApplication.getInstance());
        }

        findView();
    }

    /**
     * 控件初始化
     */
    private void findView() {
        backIv = (ImageView) findViewById(R.id.title_back);
        titleRl = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        rightIv = (ImageView) findViewById(R.id.title_rightIcon);
        refreshView = (PtrClassicFrameLayout) findViewById(R.id.refreshView);
        logo = (ImageView) findViewById(R.id.iv_spcial_img);
        description = (ExpandableTextView) findViewById(R.id.tv_desc);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        customLinearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(customLinearLayoutManager);

        adapter = new IRecyclerAdapter(this);
        adapter.setData(data);
        recyclerView.setAdapter(adapter);

        id = getIntent().getStringExtra("specialId");

        backIv.setImageResource(R.drawable.nav_back);
        // The title bar stays hidden and the title text stays empty until onResult sets the topic
        // name.
        titleRl.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("");
        titleText.setTextColor(getResources().getColor(R.color.green_light));

        // The cover spans the screen width and is 30% of it tall: a 1080-pixel-wide screen gives
        // 1080 × 0.3 = 324 pixels, and the int cast drops any fraction.
        int SCREENWIDTH = DeviceUtil.SCREEN_WIDTH;
        int height = (int) (SCREENWIDTH * 0.3);
        logo.getLayoutParams().width = SCREENWIDTH;
        logo.getLayoutParams().height = height;

        //下拉刷新
        refreshView.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //加载最新数据
                isClearList = true;
                // Both flags are set before loadData so that onResult sees them when the response
                // arrives.
                isRefreshing = true;
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the content is at its top, using the library's
                // default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        //设参
        refreshView.setDurationToClose(200);
        refreshView.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the library starts the refresh when the header is released,
        // not while it is being pulled.
        refreshView.setPullToRefresh(false);
        //刷新时，保持内容不动，仅头部下移
        refreshView.setKeepHeaderWhenRefresh(true);
        //延迟自动刷新，首次载入数据
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.autoRefresh();
            }
        }, 100);

        adapter.setOnItemClickListener(new OnItemClickListener<GoodsInfo>() {
            @Override
            public void onItemClick(int position, GoodsInfo t, View v) {
                // The book detail screen receives the EISBN and book id of the tapped item.
                String eisbn = t.getEisbn();
                Intent intent = new Intent(SpecialTopicDetailActivity.this, BookDetailActivity.class);
                intent.putExtra("EISBN", eisbn);
                intent.putExtra("bookId", t.getId());
                startActivity(intent);
            }
        });

        backIv.setOnClickListener(this);

        loading = (RelativeLayout) findViewById(R.id.loading_loader);
        loader = new Loading(this, loading);
        // Content stays hidden until the first onResult shows it; the failure paths hide it again.
        scrollView.setVisibility(View.GONE);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // SPECIAL_DETAIL_TASK is the task id; onResult handles only that taskId, so both must match.
        SpecialTopicDetailRequest.sendRequest(id, name, BookShopConstants.SPECIAL_DETAIL_TASK, this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon registers this listener.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public void onResult(Object result) {
        // Every call hides the loader and shows the content, even for a null or failed result; the
        // failure branches below hide the content again.
        loader.hide();
        scrollView.setVisibility(View.VISIBLE);
        if (result != null) {
            TaskEntity entity = (TaskEntity) result;
            try {
                switch (entity.taskId) {
                    case BookShopConstants.SPECIAL_DETAIL_TASK:
                        if (entity.outObject != null) {
                            JSONObject object = new JSONObject(entity.outObject.toString());
                            // A result of "1" means success. Any other value hides the content and
                            // shows the server's "message" as a toast. A missing key throws
                            // JSONException, which is handled in the catch.
                            String res = object.getString("result");
                            if ("1".equals(res)) {
                                if (isClearList) {
                                    data.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                // The cover path from "speccover" is appended to a fixed image
                                // host prefix and loaded into the logo view.
                                ImageFetcher.getInstance(this).loadImage("http://images.example/" + object.getString("speccover"), logo);
                                description.setText(object.getString("intro"));
                                titleText.setText(object.getString("specialname"));
                                titleText.setMaxLines(1);
                                titleText.setMaxEms(10);
                                titleText.setEllipsize(TextUtils.TruncateAt.END);
                                JSONArray goodsList = object.getJSONArray("data");
                                // The adapter is notified again when at least one goods item was
                                // added.
                                if (goodsList != null && goodsList.length() > 0) {
                                    for (int i = 0; i < goodsList.length(); i++) {
                                        // Each JSON goods item is converted by
                                        // BookShopUtil.getBookInfo and appended in array order.
                                        GoodsInfo bookInfo = BookShopUtil.getBookInfo(goodsList.getJSONObject(i));
                                        data.add(bookInfo);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                scrollView.setVisibility(View.GONE);
                                Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            // The refresh header is closed here when outObject is non-null and
                            // parsing reaches this point; a JSONException closes it in the catch.
                            refreshView.refreshComplete();
                            if (isRefreshing) {
                                isRefreshing = false;
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                refreshView.refreshComplete();
                scrollView.setVisibility(View.GONE);
                isRefreshing = false;
            }
        }
    }

    @Override
    public void onError(Object result) {
        refreshView.refreshComplete();
        scrollView.setVisibility(View.GONE);
        if (!isFinishing()) {
            Toast.makeText(this, getString(R.string.check_network_tip), Toast.LENGTH_SHORT).show();
        }
        if (isRefreshing) {
            isRefreshing = false;
        }
    }
}
