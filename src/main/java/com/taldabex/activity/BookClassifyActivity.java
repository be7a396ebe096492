/*
 * Drives a two-pane category browser. Start-up shows the loader and requests the top-level
 * categories (GET_CLASSIFY_TASK). onResult fills the left list from that response and then at once
 * requests the sub-categories of the first entry (GET_SENCOND_CLASSIFY_TASK). That second response
 * fills the right list, together with a parallel list that holds each sub-category's children.
 * Both request kinds go through loadData and return to the same onResult, which tells them apart
 * by taskId. A left tap either reloads the right pane or opens BookMoreActivity, a right tap on a
 * leaf opens BookMoreActivity, and any failure shows the loader's network error with a retry that
 * restarts from the top level.
 */
package com.taldabex.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.BookClassifyClassFirstAdapter;
import com.taldabex.adapter.BookClassifySecondAdapter;
import com.taldabex.bean.ClassifyBean;
import com.taldabex.request.ClassifyRequest;
import com.taldabex.utils.BookShopConstants;
import com.elnelio.BaseApplication;
import com.elnelio.Loading;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.elnelio.unity.Utils2_1;
import com.elnelio.widget.FlowLayout;
import com.taltevel.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own back-button click listener and its own ClassifyRequest result listener,
 * so every response and failure arrives at onResult or onError below.
 */
public class BookClassifyActivity extends BaseActivity implements View.OnClickListener, TaskEntity.OnResultListener {
    private RecyclerView firstRecyclerView, secondRecyclerView;
    private ImageView backIv, rightIv;
    private RelativeLayout titleRl;
    private TextView titleText;
    private BookClassifyClassFirstAdapter firstAdapter;
    private BookClassifySecondAdapter secondAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * This object is given to firstAdapter, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<ClassifyBean> classifyData = new ArrayList<ClassifyBean>();
    /**
     * The two lists are index-aligned: thirdClassifyDatas.get(i) holds the children of
     * secondClassifyData.get(i), and an empty list is added for an entry that has none.
     */
    private List<ClassifyBean> secondClassifyData = new ArrayList<ClassifyBean>();
    private List<List<ClassifyBean>> thirdClassifyDatas = new ArrayList<List<ClassifyBean>>();
    private String name;
    private Loading loader;
    private RelativeLayout loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_classify);
        // The logged-in user's name is used when present; otherwise the value from
        // Utils2_1.getImei is sent as the name with every ClassifyRequest.
        if (BaseApplication.getInstance().getLoginUserData() != null) {
            name = BaseApplication.getInstance().getLoginUserData().name;
        } else {
            name = Utils2_1.getImei(BaseApplication.getInstance());
        }
        findView();
    }

    private void findView() {
        backIv = (ImageView) findViewById(R.id.title_back);
        titleRl = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        rightIv = (ImageView) findViewById(R.id.title_rightIcon);
        backIv.setOnClickListener(this);
        // This manager goes to the right list. The left list gets a separate instance because a
        // LinearLayoutManager can be attached to only one RecyclerView.
        linearLayoutManager = new LinearLayoutManager(this);

        // 初始化
        firstRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_first);
        firstRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        firstAdapter = new BookClassifyClassFirstAdapter(this);
        firstAdapter.setData(classifyData);
        firstRecyclerView.setAdapter(firstAdapter);

        secondRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_second);
        secondRecyclerView.setLayoutManager(linearLayoutManager);
        secondAdapter = new BookClassifySecondAdapter(this);
        // onResult clears and refills these two lists and then calls notifyDataSetChanged on this
        // adapter.
        secondAdapter.setData(secondClassifyData, thirdClassifyDatas);
        secondRecyclerView.setAdapter(secondAdapter);

        firstAdapter.setOnItemClickListener(new OnItemClickListener<ClassifyBean>() {
            @Override
            public void onItemClick(int position, ClassifyBean bean, View v) {
                //记录左侧哪一项被选中
                firstAdapter.setClickPosition(position);

                // An isleaf of "0" means the category has children, so the right pane is reloaded
                // with GET_SENCOND_CLASSIFY_TASK. Any other value opens the book list for that
                // category directly.
                if ("0".equals(classifyData.get(position).getIsleaf())) {
                    loadData(classifyData.get(position).getCataloginnercode(), BookShopConstants.GET_SENCOND_CLASSIFY_TASK);
                } else {
                    // 点击跳转至分类对应的书籍列表
                    Intent intent = new Intent(BookClassifyActivity.this, BookMoreActivity.class);
                    // The same four extras (where="catalog", catalogId, catalogInnerCode,
                    // titleName) are sent from the right pane and from the flow-layout tags, so
                    // BookMoreActivity is opened the same way from all three places.
                    intent.putExtra("where", "catalog");
                    intent.putExtra("catalogId", classifyData.get(position).getCatalogid());
                    intent.putExtra("catalogInnerCode", classifyData.get(position).getCataloginnercode());
                    intent.putExtra("titleName", classifyData.get(position).getCatalogname());
                    BookClassifyActivity.this.startActivity(intent);
                }

            }
        });
        secondAdapter.setOnItemClickListener(new OnItemClickListener<ClassifyBean>() {
            @Override
            public void onItemClick(int position, ClassifyBean t, View v) {
                // Only an isleaf of exactly "1" opens the book list here, while the left pane
                // treats any value other than "0" as a leaf. For example, an isleaf of "" opens
                // books on the left but does nothing on the right.
                if ("1".equals(t.getIsleaf())) {
                    // 点击跳转至分类对应的书籍列表
                    Intent intent = new Intent(BookClassifyActivity.this, BookMoreActivity.class);
                    intent.putExtra("where", "catalog");
                    intent.putExtra("catalogId", t.getCatalogid());
                    intent.putExtra("catalogInnerCode", t.getCataloginnercode());
                    intent.putExtra("titleName", t.getCatalogname());
                    BookClassifyActivity.this.startActivity(intent);
                }
            }
        });

        backIv.setImageResource(R.drawable.nav_back);
        titleRl.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.shop_classify));
        titleText.setTextColor(getResources().getColor(R.color.green_light));
        // The loader is shown before the first request and stays visible until onResult hides it
        // or onError switches it to the error state.
        loading = (RelativeLayout) findViewById(R.id.loading_loader);
        loader = new Loading(this, loading);
        loader.show();
        // GET_CLASSIFY_TASK with no inner code fetches the top-level categories. Its result then
        // triggers GET_SENCOND_CLASSIFY_TASK for the first category.
        loadData(null, BookShopConstants.GET_CLASSIFY_TASK);
    }

    /**
     * The taskId is passed through to the request so that onResult can tell top-level results
     * (GET_CLASSIFY_TASK) from sub-category results (GET_SENCOND_CLASSIFY_TASK).
     */
    private void loadData(String catalogInnerCode, int taskId) {
        ClassifyRequest.sendRequest(catalogInnerCode, name, taskId, this);
    }

    @Override
    public void onClick(View v) {
        // title_back is the only id this activity registers itself for; any other view id falls
        // through to default and does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.title_back:
                finish();
                break;

            default:
                break;
        }
    }

    //标签
    public void initFlowLayout(FlowLayout view, final List<ClassifyBean> list) {
        // Clearing first means that calling this method again replaces the tags instead of adding
        // to them; a null list leaves the layout empty.
        view.removeAllViews();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Each category gets its own inflated tag view. Only its text_tv child receives
                // the text and the click listener.
                LinearLayout v = (LinearLayout) View.inflate(this, R.layout.layout_classify_keywords, null);
                TextView tv = (TextView) v.findViewById(R.id.text_tv);

                try {
                    tv.setText(list.get(i).getCatalogname());

                    // The index is copied into a final local so that the listener can capture it.
                    // The entry is looked up in list only when the tag is tapped.
                    final int position = i;
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击跳转
                            Intent intent = new Intent(BookClassifyActivity.this, BookMoreActivity.class);
                            intent.putExtra("where", "catalog");
                            intent.putExtra("catalogId", list.get(position).getCatalogid());
                            intent.putExtra("catalogInnerCode", list.get(position).getCataloginnercode());
                            intent.putExtra("titleName", list.get(position).getCatalogname());
                            BookClassifyActivity.this.startActivity(intent);
                        }
                    });
                    view.addView(v);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }

    }

    // 用来实现标签的边框弧度
    public static Drawable getShape(int borderColor, int fillColor) {
        // setStroke and setCornerRadius take raw pixels, so this gives a 1 px border and a 10 px
        // corner radius whatever the screen density.
        GradientDrawable gd = new GradientDrawable(); // 创建drawable
        gd.setColor(fillColor);
        int strokeWidth = 1;                           //设置描边的宽度
        gd.setStroke(strokeWidth, borderColor);
        gd.setCornerRadius(10);                        //设置弧度
        return gd;
    }

    @Override
    public void onResult(Object object) {
        // The loader is hidden for every result, including results with another taskId and ones
        // whose parsing then fails.
        loader.hide();
        if (object != null) {
            TaskEntity task = (TaskEntity) object;
            try {
                // classifyData is cleared before the rows of a non-empty GET_CLASSIFY_TASK result
                // are added, so a reload replaces the rows instead of adding to them.
                if (task.taskId == BookShopConstants.GET_CLASSIFY_TASK) {
                    if (task.outObject != null) {
                        JSONObject obj = new JSONObject(task.outObject.toString());
                        String res = obj.getString("result");
                        if ("1".equals(res)) {
                            JSONArray catalogInfo = obj.getJSONArray("catalogInfo");
                            // An empty catalogInfo array leaves the current left list as it was
                            // and sends no sub-category request; a missing key would already have
                            // thrown at getJSONArray.
                            if (catalogInfo.length() > 0 && catalogInfo!=null) {
                                classifyData.clear();
                                for (int i = 0; i < catalogInfo.length(); i++) {
                                    ClassifyBean bean = new ClassifyBean();
                                    // optString turns a missing field into an empty string, so an
                                    // incomplete row still becomes a bean instead of aborting the
                                    // loop.
                                    bean.setBooknum(catalogInfo.getJSONObject(i).optString("booknum"));
                                    bean.setCatalogid(catalogInfo.getJSONObject(i).optString("catalogid"));
                                    bean.setCataloginnercode(catalogInfo.getJSONObject(i).optString("cataloginnercode"));
                                    bean.setCatalogname(catalogInfo.getJSONObject(i).optString("catalogname"));
                                    bean.setIsleaf(catalogInfo.getJSONObject(i).optString("isleaf"));

                                    classifyData.add(bean);
                                }
                                firstAdapter.notifyDataSetChanged();
                                // Entry 0 is safe to read because this branch only runs with at
                                // least one row, and this call fills the right pane for the first
                                // category without a tap.
                                loadData(classifyData.get(0).getCataloginnercode(), BookShopConstants.GET_SENCOND_CLASSIFY_TASK);
                            }
                        } else {
                            // The failure toast shows the response's "status" field.
                            Toast.makeText(this, obj.getString("status"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (task.taskId == BookShopConstants.GET_SENCOND_CLASSIFY_TASK) {
                    if (task.outObject != null) {
                        JSONObject obj = new JSONObject(task.outObject.toString());
                        String res = obj.getString("result");
                        if ("1".equals(res)) {
                            // Both right-side lists are cleared before parsing, so each
                            // GET_SENCOND_CLASSIFY_TASK result replaces what the previous
                            // selection showed.
                            secondClassifyData.clear();
                            thirdClassifyDatas.clear();
                            JSONArray catalogInfo = obj.getJSONArray("catalogInfo");
                            // With an empty array both right-side lists stay empty after the
                            // clears above, so the refresh below shows an empty right pane.
                            if (catalogInfo.length() > 0 && catalogInfo!=null) {
                                for (int i = 0; i < catalogInfo.length(); i++) {
                                    List<ClassifyBean> thirdClassifyData = new ArrayList<ClassifyBean>();
                                    ClassifyBean bean = new ClassifyBean();
                                    bean.setBooknum(catalogInfo.getJSONObject(i).optString("booknum"));
                                    bean.setCatalogid(catalogInfo.getJSONObject(i).optString("catalogid"));
                                    bean.setCataloginnercode(catalogInfo.getJSONObject(i).optString("cataloginnercode"));
                                    bean.setCatalogname(catalogInfo.getJSONObject(i).optString("catalogname"));
                                    bean.setIsleaf(catalogInfo.getJSONObject(i).optString("isleaf"));

                                    secondClassifyData.add(bean);

                                    // getJSONArray throws if an entry has no "children" key. The
                                    // catch below then ends the parse, so the lists are left
                                    // partly filled and this refresh is not reached.
                                    JSONArray children = catalogInfo.getJSONObject(i).getJSONArray("children");
                                    if (children != null && children.length() > 0) {
                                        for (int j = 0; j < children.length(); j++) {
                                            // Child beans get no booknum; only id, inner code,
                                            // name and isleaf are copied.
                                            ClassifyBean b = new ClassifyBean();
                                            b.setCatalogid(children.getJSONObject(j).optString("catalogid"));
                                            b.setCataloginnercode(children.getJSONObject(j).optString("cataloginnercode"));
                                            b.setCatalogname(children.getJSONObject(j).optString("catalogname"));
                                            b.setIsleaf(children.getJSONObject(j).optString("isleaf"));
                                            thirdClassifyData.add(b);
                                        }
                                    }
                                    // A grandchild list is appended for every entry, even an
                                    // empty one, so thirdClassifyDatas stays aligned with
                                    // secondClassifyData.
                                    thirdClassifyDatas.add(thirdClassifyData);
                                }

                            }
                            secondAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, obj.getString("status"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Object object) {
        // Retry always restarts from the top-level request (GET_CLASSIFY_TASK), even when the
        // failed call was a sub-category load.
        loader.setListenToRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the loader again covers the screen until the retried request reaches
                // onResult or onError.
                loader.show();
                loadData(null, BookShopConstants.GET_CLASSIFY_TASK);
            }
        });
        // The retry listener is registered before the error state is shown, and onError replaces
        // it on every failure.
        loader.showInternetError();
    }
}
