/*
 * Search screen. On creation it asks for the hot-word list, sending the logged-in user's name or,
 * with nobody logged in, the value of Utils2_1.getImei. When the reply arrives through onResult, a
 * FlowLayout is filled with one tappable tag per word. Pressing search on the keyboard, tapping
 * the search text or tapping a tag all go through search(). search() rejects a blank word and
 * otherwise opens BookMoreActivity with where, searchText and titleName. The hot-words title stays
 * hidden until at least one word is shown.
 */
package com.taldabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.bean.HotWordsBean;
import com.taldabex.request.MessageDetailRequest;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.shucheng.R;
import com.elnelio.unity.Utils2_1;
import com.elnelio.widget.FlowLayout;
import com.taltevel.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索. Shows the hot search words (GET_HOT_WORDS_TASK, retrievalHotWord) and a search box.
 * Searching a typed or tapped word opens BookMoreActivity with where="search" and searchText.
 */
public class BookSearchActivity extends BaseActivity implements TaskEntity.OnResultListener, View.OnClickListener {
    private ImageView backIv;
    private EditText searchEt;
    private TextView searchTv;
    private TextView hotWordsTitle;
    private FlowLayout hotWordsLayout;
    /**
     * Filled by onResult and read by showHotWords; replaced after each accepted reply.
     */
    private List<HotWordsBean> hotWords = new ArrayList<HotWordsBean>();
    /**
     * The identity sent with the hot-words request.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_book_search);
        if (BaseApplication.getInstance().getLoginUserData() != null) {
            name = BaseApplication.getInstance().getLoginUserData().name;
        } else {
            name = Utils2_1.getImei(BaseApplication.getInstance());
        }
        findView();
        // The reply comes back to this activity's onResult or onError.
        MessageDetailRequest.sendRequest(null, name, BookShopConstants.GET_HOT_WORDS_TASK, this);
    }

    private void findView() {
        backIv = (ImageView) findViewById(R.id.title_back);
        searchEt = (EditText) findViewById(R.id.et_search);
        searchTv = (TextView) findViewById(R.id.tv_search);
        hotWordsTitle = (TextView) findViewById(R.id.tv_hot_words);
        hotWordsLayout = (FlowLayout) findViewById(R.id.fl_hot_words);
        // Stays hidden until showHotWords has at least one word to show.
        hotWordsTitle.setVisibility(View.GONE);
        backIv.setOnClickListener(this);
        searchTv.setOnClickListener(this);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard's search action or a hardware Enter key-down. Any
                // other action returns false, so the editor handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(searchEt.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    private void search(String word) {
        // A word that BookShopUtil.isEmpty rejects shows a prompt and opens nothing.
        if (BookShopUtil.isEmpty(word)) {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, BookMoreActivity.class);
        intent.putExtra("where", "search");
        intent.putExtra("searchText", word);
        // The word is passed twice, as the query and as the next screen's title.
        intent.putExtra("titleName", word);
        startActivity(intent);
    }

    private void showHotWords() {
        // Clears the earlier tags, so a repeated reply does not add them twice.
        hotWordsLayout.removeAllViews();
        for (int i = 0; i < hotWords.size(); i++) {
            // Declared final so the click listener below can capture this word.
            final String word = hotWords.get(i).getHotword();
            LinearLayout v = (LinearLayout) View.inflate(this, R.layout.layout_classify_keywords, null);
            // The click listener goes on the inner text view, not on the inflated row around it.
            TextView tv = (TextView) v.findViewById(R.id.text_tv);
            tv.setText(word);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Puts the tapped word in the box before searching, so it is still there on
                    // return.
                    searchEt.setText(word);
                    search(word);
                }
            });
            hotWordsLayout.addView(v);
        }
        hotWordsTitle.setVisibility(hotWords.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_search:
                search(searchEt.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * Reply to GET_HOT_WORDS_TASK: {result:"1", message, data:[{hotword}]}.
     */
    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        // The cast expects every non-null result to be a TaskEntity.
        TaskEntity entity = (TaskEntity) result;
        if (entity.taskId == BookShopConstants.GET_HOT_WORDS_TASK && entity.outObject != null) {
            try {
                JSONObject obj = new JSONObject(entity.outObject.toString());
                // Only a result of "1" is accepted; any other reply leaves the shown tags as they
                // are.
                if ("1".equals(obj.optString("result"))) {
                    JSONArray arr = obj.optJSONArray("data");
                    // The list is cleared only after the reply is accepted.
                    hotWords.clear();
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            HotWordsBean bean = new HotWordsBean();
                            // A data item without a hotword key still becomes a tag, carrying
                            // optString's default text.
                            bean.setHotword(arr.getJSONObject(i).optString("hotword"));
                            hotWords.add(bean);
                        }
                    }
                    showHotWords();
                }
            } catch (Exception e) {
                // Malformed JSON, or an array item that is not an object, is logged, and
                // showHotWords is skipped, so the tags on screen stay unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Object result) {
        // Skips the network toast once the screen is closing.
        if (!isFinishing()) {
            Toast.makeText(this, getString(R.string.check_network_tip), Toast.LENGTH_SHORT).show();
        }
    }
}
