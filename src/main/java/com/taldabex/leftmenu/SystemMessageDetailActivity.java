/*
 * Shows one system message in full, using the "id" extra sent by SystemMessageActivity. The
 * message is requested with MessageDetailRequest, and the reply fills the title, type, business
 * type, time and content views. Only a reply with result "1" sets RESULT_OK, which makes the list
 * mark that row viewed. Otherwise the activity finishes with the default RESULT_CANCELED.
 */
package com.taldabex.leftmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.activity.BaseActivity;
import com.taldabex.request.MessageDetailRequest;
import com.taldabex.utils.BookShopConstants;
import com.elnelio.BaseApplication;
import com.elnelio.shucheng.R;
import com.taltevel.common.http.TaskEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageDetailActivity extends BaseActivity implements TaskEntity.OnResultListener {

    private ImageView backIv;
    private ImageView  rightIv;
    private RelativeLayout ToolBarRl;
    private RelativeLayout titleRl;
    private TextView titleText;
    private TextView newsTitle;
    private TextView businessType;
    private TextView messageType;
    private TextView sendTime;
    private TextView    contentEt;
    private LinearLayout contentRl;

    /**
     * Login user name, sent together with the message id.
     */
    private String  name;
    /**
     * Message id taken from the launching intent. It is null when no "id" extra was given.
     */
    private String  id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_detail_activity);
        this.name= BaseApplication.getInstance().getLoginUserData().name;
        // Order matters: findView reads id from the intent, and loadData needs that id.
        findView();
        loadData();
        setListener();
    }

    private void findView(){
        ToolBarRl= (RelativeLayout) findViewById(R.id.title_bar);
        backIv= (ImageView) findViewById(R.id.title_back);
        titleRl= (RelativeLayout) findViewById(R.id.rl_title);
        titleText= (TextView) findViewById(R.id.tv_title_text);
        rightIv= (ImageView) findViewById(R.id.title_rightIcon);
        newsTitle= (TextView) findViewById(R.id.message_title);
        messageType= (TextView) findViewById(R.id.message_type);
        businessType= (TextView) findViewById(R.id.business_type);
        sendTime= (TextView) findViewById(R.id.message_addtime);
        contentEt= (TextView) findViewById(R.id.message_content);
        contentRl= (LinearLayout) findViewById(R.id.rl_content);

        // Read here rather than in onCreate, so id is set before loadData runs.
        id=getIntent().getStringExtra("id");
        ToolBarRl.setBackgroundColor(getResources().getColor(R.color.white));
        backIv.setImageResource(R.drawable.nav_back);
        // The title bar hides its layout title and right icon, and shows the plain text title
        // instead.
        titleRl.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.message_detail));
        titleText.setTextColor(getResources().getColor(R.color.green_light));
    }

    // MESSAGE_DETAIL_TASK: 消息详情
    private void loadData(){
        // This activity is the listener. onResult only acts on MESSAGE_DETAIL_TASK replies.
        MessageDetailRequest.sendRequest(id,name, BookShopConstants.MESSAGE_DETAIL_TASK,this);
    }

    private void setListener(){
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMessageDetailActivity.this.finish();
            }
        });
    }

    @Override
    public void onResult(Object result) {
        // The content area is made visible on any reply, even a failed or empty one, before any
        // field is filled.
        contentRl.setVisibility(View.VISIBLE);
        if (result != null){
            TaskEntity task = (TaskEntity)result;

            if(task.taskId==BookShopConstants.MESSAGE_DETAIL_TASK) {
                if (task.outObject != null){
                    try {
                        JSONObject jsonobj =new JSONObject(task.outObject.toString());
                        String returnResult=jsonobj.getString("result");
                        // optString yields an empty string for any missing key. Keys are matched
                        // exactly as written, including "TItle".
                        if("1".equals(returnResult)) {
                            newsTitle.setText(jsonobj.optString("TItle"));
                            messageType.setText(jsonobj.optString("TypeName"));
                            businessType.setText(jsonobj.optString("BusinessTypeName"));
                            sendTime.setText(jsonobj.optString("AddTime"));
                            contentEt.setText(jsonobj.optString("Content"));
                            Intent in=new Intent();
                            // The result intent carries no extras, because SystemMessageActivity
                            // checks only the result code.
                            setResult(RESULT_OK,in);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onError(Object result) {
        // On a network error the screen shows only the toast, and no result is set.
        if (!isFinishing()){
            Toast.makeText(this,getString(R.string.check_network_tip),Toast.LENGTH_SHORT).show();
        }
    }
}
