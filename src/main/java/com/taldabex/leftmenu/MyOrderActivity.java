/*
 * Shows the logged-in user's orders in a pull-to-refresh list that loads one page at a time.
 * findView binds the adapter to goodsList and installs a pull handler that resets or advances
 * offset before calling loadData. It also starts a refresh 100 ms after setup. onResult parses the
 * JSON reply and hands each order array to parseData, which appends rows to goodsList. onError
 * rolls the page back. The flags isClearList, isRefreshing and isLoad, together with offset, are
 * set in the pull callbacks and read in the result callbacks. The activity is registered with
 * EventBus between onCreate and onDestroy, so a successful WXPayEvent reloads the list.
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
import com.taldabex.adapter.BookUserOrderAdapter;
import com.taldabex.bean.UserOrderBean;
import com.taldabex.fragment.BookShopFragment;
import com.taldabex.request.UserOrderReqeust;
import com.elnelio.BaseApplication;
import com.elnelio.Loading;
import com.elnelio.WXPayEvent;
import com.elnelio.recyclerview.CustomLinearLayoutManager;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.Logg;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener,TaskEntity.OnResultListener{
    // 标题栏
    private ImageView rightIv;
    private ImageView backIv;
    private RelativeLayout toolBarRl;
    private TextView titleText;
    private RelativeLayout titleRl;

    private RecyclerView recyclerView;
    private CustomLinearLayoutManager customLinearLayoutManager;
    private BookUserOrderAdapter adapter;
    /**
     * Flattened rows: for each order, one header bean followed by one bean per order item. The
     * adapter is given this same list instance, so clearing or appending here and then calling
     * notifyDataSetChanged updates the screen.
     */
    private List<UserOrderBean> goodsList = new ArrayList<UserOrderBean>();
    private List<UserOrderBean> order = new ArrayList<UserOrderBean>();
    private List<List<UserOrderBean>> orders = new ArrayList<List<UserOrderBean>>();
    private PtrClassicFrameLayout refreshView;
    private RelativeLayout loading;
    private Loading loader;
    private String name;
    private boolean isRefreshing = false;
    /**
     * True for a pull-down refresh, so a successful task-11 reply clears goodsList before
     * appending; load-more sets it false so pages accumulate.
     */
    private boolean isClearList = true;
    /**
     * Zero-based page index sent as pageNo. It is incremented before a load-more request and
     * decremented when that page returns nothing or fails, so the next pull asks for the same page
     * again.
     */
    private int offset = 0;
    /**
     * Cleared once a page comes back empty or unsuccessful; checkCanDoLoadMore then blocks pull-up
     * until the next refresh sets it true.
     */
    private boolean isLoad = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_order);
        // Read once here and sent with every request, so the user name is fixed for this activity
        // instance.
        name = BaseApplication.getInstance().getLoginUserData().name;
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to a
        // finished activity.
        EventBus.getDefault().register(this);
        findView();
    }
    private void findView(){
        toolBarRl = (RelativeLayout) findViewById(R.id.title_bar);
        backIv = (ImageView) findViewById(R.id.title_back);
        titleRl = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        rightIv = (ImageView) findViewById(R.id.title_rightIcon);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshView= (PtrClassicFrameLayout) findViewById(R.id.refreshView);
        recyclerView.setVisibility(View.VISIBLE);
        customLinearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(customLinearLayoutManager);
        adapter = new BookUserOrderAdapter(this);
        adapter.setData(goodsList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<String>() {

            @Override
            public void onItemClick(int position, String type, View v) {
                // Header rows of type TITLE_ITEM are not clickable. parseInt throws if the adapter
                // passes a type that is not numeric.
                if (Integer.parseInt(type)!=(BookShopFragment.ITEM_TYPE.TITLE_ITEM.ordinal())){
                    Intent intent = new Intent(MyOrderActivity.this, BookDetailActivity.class);
                    // position indexes goodsList directly, which holds headers and items in the
                    // same order the adapter shows them.
                    intent.putExtra("EISBN", goodsList.get(position).getProductitemsn());
                    intent.putExtra("bookId",goodsList.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        refreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                if(isLoad) {
                    offset +=1;
                    isClearList=false;
                    isRefreshing = false;
                    // Example: after a refresh offset is 0, so the first pull-up requests pageNo
                    // "1" with code 40, which is the number onResult treats as a load-more reply.
                    loadData(null,String.valueOf(offset),40);
                } else {
                    // With nothing more to load, no request is sent, but the footer still has to
                    // be released; it is released after 200 ms.
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.refreshComplete();
                        }
                    }, 200);
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                offset=0;
                isLoad = true;
                isClearList=true;
                isRefreshing = true;
                // Code 11 is the number onResult treats as a refresh reply; the page is always
                // "0".
                loadData(null,"0",11);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // isLoad stops pull-up entirely once the last page has been reached.
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, recyclerView, footer) && isLoad;
            }
        });
        // autoRefresh runs onRefreshBegin, so the first page loads through the same path as a
        // manual pull-down.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.autoRefresh();
            }
        },100);
        toolBarRl.setBackgroundColor(getResources().getColor(R.color.white));
        backIv.setImageResource(R.drawable.nav_back);
        titleRl.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("我的订单");
        titleText.setTextColor(getResources().getColor(R.color.green_light));
        backIv.setOnClickListener(this);
        loading = (RelativeLayout) findViewById(R.id.loading_loader);
        loader = new Loading(this,loading);
    }
    /**
     * Page size is fixed at "10". Every call in this class passes null for eisbn.
     */
    private void loadData(String eisbn, String pageNo, int code) {
        UserOrderReqeust.sendRequest(eisbn, name, pageNo, "10", code, this);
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

    /**
     * Reloads the whole list from page 0 rather than removing a single row, then scrolls back to
     * the top.
     */
    public void deleteOrder(int posiiton){
        isClearList = true;
        refreshView.autoRefresh();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onResult(Object result) {
        loader.hide();
        if(result != null){
            TaskEntity entity = (TaskEntity) result;
            try {
                // Refresh reply. The body is a JSON object with "result", "data" and, on failure,
                // "message".
                if(entity.taskId==11&&entity.outObject!=null) {
                    Logg.d("result="+entity.outObject.toString());
                    JSONObject obj = new JSONObject(entity.outObject.toString());
                    String res=obj.getString("result");
                    if ("1".equals(res)) {
                        refreshView.refreshComplete();
                        // Clearing happens only after a successful result, so a failed refresh
                        // keeps the rows already shown.
                        if (isClearList){
                            goodsList.clear();
                        }
                        JSONArray order = obj.getJSONArray("data");
                        if (order.length() > 0) {
                            parseData(order);
                        } else {
                            Toast.makeText(this,"你还没有订单",Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                            // Example: if page 2 comes back empty, offset drops back to 1 and
                            // paging stops. If page 0 comes back empty, offset stays 0.
                            isLoad = false;
                            if (offset!=0)
                                offset--;
                        }
                    } else {
                        isLoad = false;
                        if (offset!=0)
                            offset--;
                        refreshView.refreshComplete();
                        Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    if(isRefreshing){
                        isRefreshing = false;
                    }
                } else
                if(entity.taskId==40&&entity.outObject!=null){
                    JSONObject obj = new JSONObject(entity.outObject.toString());
                    String res = obj.getString("result");
                    if ("1".equals(res)) {
                        JSONArray order = obj.getJSONArray("data");
                        if (order.length()>0) {
                            parseData(order);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        isLoad = false;
                        if (offset != 0) {
                            offset--;
                        }
                        Toast.makeText(this,obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // As for task 11, the footer is released here even when the server reports
                    // failure.
                    refreshView.refreshComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                refreshView.refreshComplete();
            }
        }
    }

    /**
     * Each order object becomes one header bean holding status, time, ids, amount, payment type
     * and the raw orderitem array. That header is followed by one bean per item, which carries its
     * parent orderid as deleteId. Example: two orders with 3 and 1 items append 2 + 4 = 6 rows. A
     * missing key throws JSONException, caught below, and rows added before it stay in the list.
     */
    private void parseData(JSONArray info) {
        try {
            for (int i=0;i<info.length();i++){
                UserOrderBean bean = new UserOrderBean();
                bean.setPaymentStatusName(info.getJSONObject(i).getString("paymentstatusname"));
                bean.setAddtime(info.getJSONObject(i).getString("addtime"));
                bean.setOrderid(info.getJSONObject(i).getString("orderid"));
                bean.setOrderno(info.getJSONObject(i).getString("orderno"));
                bean.setOrderamount(info.getJSONObject(i).getString("orderamount"));
                bean.setPaymentType(info.getJSONObject(i).getString("paymenttype"));
                JSONArray data  = info.getJSONObject(i).getJSONArray("orderitem");
                bean.data = data;
                goodsList.add(bean);
                for (int j=0;j<data.length();j++){
                    UserOrderBean b = new UserOrderBean();
                    b.setGoodsname(data.getJSONObject(j).getString("goodsname"));
                    b.setGoodsamount(data.getJSONObject(j).getString("goodsamount"));
                    b.setGoodspricecount(data.getJSONObject(j).getString("goodspricecount"));
                    b.setId(data.getJSONObject(j).getString("id"));
                    b.setLogofile(data.getJSONObject(j).getString("logofile"));
                    b.setDeleteId(info.getJSONObject(i).getString("orderid"));
                    b.setSerialnum(data.getJSONObject(j).getString("serialnum"));
                    b.setProductitemsn(data.getJSONObject(j).getString("productitemsn"));
                    goodsList.add(b);
                    order.add(b);
                }
                orders.add(order);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Object result) {
        refreshView.refreshComplete();
        if(!isFinishing()) {
            Toast.makeText(this,getString(R.string.check_network_tip),Toast.LENGTH_SHORT).show();
        }
        // For a refresh, only the flag is cleared. For a load-more, the page is rolled back; for
        // example, a failed page 3 leaves offset at 2 so the next pull retries page 3.
        if(isRefreshing){
            isRefreshing = false;
        } else if (offset != 0) {
            offset--;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread with priority 100. A successful payment reloads the orders;
     * otherwise the adapter closes its dialog.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WXPayEvent event) {
        boolean isSuccess = event.isSuccess();
        if (isSuccess) {
            refreshView.autoRefresh();
        } else {
            adapter.dismissDialog();
        }
    }
}
