/*
 * Lists the user's earlier feedback with its replies and lets the user submit new feedback.
 * initView binds the views, wires the commit button and pull-to-refresh, and auto-refreshes after
 * 100 ms, which calls getFeedBackInfo. The commit button checks the text, builds a FeedBackBean
 * and passes it to addConsult. Both requests go through HttpUtil with this activity as listener,
 * and onResult tells them apart by taskId. The list reply arrives parsed by FeedBackParse, while
 * the add reply arrives as a raw JSON string. The bean field links the click handler to onResult,
 * which puts the new entry at the top of the list once the server reports success.
 */
package com.taldabex.leftmenu;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.activity.BaseActivity;
import com.taldabex.adapter.FeedBackAdapter;
import com.taldabex.bean.FeedBackBean;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.Logg;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity implements TaskEntity.OnResultListener
{
	private RecyclerView recyclerView;// 列表view
	private FeedBackAdapter adapter;
	private ImageView backIv;// 返回按钮
	private EditText tvEdit;// 评论编辑框
	private TextView commit;// 提交按钮
	/**
	 * Given to the adapter once in initView; onResult changes it in place, so notifyDataSetChanged
	 * is enough to show the changes.
	 */
	private List<FeedBackBean> mData = new ArrayList<>();
	/**
	 * Last submitted entry, kept until the ADD_FEED_BACK reply arrives so it can be shown without
	 * reloading.
	 */
	private FeedBackBean bean = null;

	/**
	 * Ids travel with each request and come back as entity.taskId to route the reply in onResult.
	 */
	private static final int GET_FEED_BACK_LIST = 1;// 获取反馈列表
	private static final int ADD_FEED_BACK = 2;// 添加反馈

	private boolean isRefreshing = false;
	private boolean isClearList = true;

	private PtrClassicFrameLayout refreshView;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout depends on the device type; both layouts must contain every view id looked up
		// in initView.
		if(Utils2_1.isPad()){
			setContentView(R.layout.fragment_feed_back_pad);
		}else {
			setContentView(R.layout.fragment_feed_back_phone);
		}
		initView();
	}

	private void initView()
	{
		backIv = (ImageView)findViewById(R.id.title_back);
		recyclerView = (RecyclerView)findViewById(R.id.iRecyclerView);
		tvEdit = (EditText)findViewById(R.id.tv_edit);
		refreshView = (PtrClassicFrameLayout)findViewById(R.id.refreshView);
		adapter = new FeedBackAdapter(this);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter.setData(mData);
		recyclerView.setAdapter(adapter);

		backIv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FeedBackActivity.this.finish();
			}
		});
		commit = (TextView)findViewById(R.id.tv_commit);
		commit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logg.d("click", "提交");

				String content = tvEdit.getText().toString();
				// Empty text only shows a toast; no request is sent.
				if (TextUtils.isEmpty(content))
				{
					Toast.makeText(FeedBackActivity.this,
							R.string.not_input_feedback_content,
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Limit check: 299 characters pass, 300 or more are refused with a toast.
					if (content.length() >= 300)
					{
						Toast.makeText(FeedBackActivity.this,
								R.string.input_feedback_content_too_long,
								Toast.LENGTH_SHORT).show();
						return;
					}
					bean = new FeedBackBean();
					bean.content = content;
					bean.replyCount = 0;
					// Time and user name are filled in locally; addConsult sends the same values,
					// and the same bean is shown as the new row.
					bean.time = Utils2_1.getSystemDate();
					bean.userName = BaseApplication.getInstance()
							.getLoginUserData().name;

					addConsult(bean);
				}
			}
		});

		refreshView.setPtrHandler(new PtrHandler()
		{

			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				isClearList = true;
				isRefreshing = true;
				getFeedBackInfo();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
											 View header)
			{
				// Refresh is allowed only when the content view cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		refreshView.setDurationToClose(200);
		refreshView.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh starts on release rather than as soon as the pull
		// is far enough.
		refreshView.setPullToRefresh(false);
		refreshView.setKeepHeaderWhenRefresh(true);
		refreshView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				refreshView.autoRefresh();
			}
		}, 100);
	}

	/**
	 * 获取意见反馈信息数据
	 */
	private void getFeedBackInfo()
	{
		String url = "http://shop.example/books/textbooks_mobile.zaction?command=consultList";
		// Final hosts get the user name and device info as AES-encrypted, URL-encoded JSON; other
		// hosts get the numeric user id.
		if (BasicConfig.IS_FINAL_HOST)
		{
			org.json.JSONObject feedBackObj = new org.json.JSONObject();
			try
			{
				feedBackObj.put("UserName", BaseApplication.getInstance()
						.getLoginUserData().name);
				feedBackObj.put("deviceinfo", Utils2_1.getDeviceInfo());
				Logg.d("GET_FEED_BACK_LIST", "params: json: "
						+ feedBackObj.toString());
				url += "&json="
						+ URLEncoder.encode(AESCrypt.getInstance(
								"YOUR_AES_KEY").encrypt(
								feedBackObj.toString()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			url += "&userid="
					+ String.valueOf(DBAdapter.getInstance(
							getApplicationContext()).getUserInfoData().id);
		}

		// FeedBackParse returns either a list of entries or the server's message string.
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_FEED_BACK_LIST,
				new FeedBackParse(), FeedBackActivity.this);
	}

	/**
	 * 添加反馈意见
	 */
	private void addConsult(FeedBackBean bean)
	{
		// Same URL scheme as getFeedBackInfo, with the feedback text, a fixed title and the time
		// added to the JSON.
		String url = "http://shop.example/books/textbooks_mobile.zaction?command=addConsult";
		if (BasicConfig.IS_FINAL_HOST)
		{
			org.json.JSONObject feedBackObj = new org.json.JSONObject();
			try
			{
				feedBackObj.put("UserName", bean.userName);
				feedBackObj.put("ConsultInfo", bean.content);
				feedBackObj.put("Title", "Android客户端用户反馈");
				feedBackObj.put("AddTime", bean.time);
				feedBackObj.put("deviceinfo", Utils2_1.getDeviceInfo());

				Logg.d("ADD_FEED_BACK", "params: json: "
						+ feedBackObj.toString());
				url += "&json="
						+ URLEncoder.encode(AESCrypt.getInstance(
								"YOUR_AES_KEY").encrypt(
								feedBackObj.toString()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			url += "&userid="
					+ String.valueOf(DBAdapter.getInstance(
							getApplicationContext()).getUserInfoData().id);
		}

		// No parser is given, so the raw response string arrives as outObject and is read as JSON
		// in onResult.
		HttpUtil.AddTaskToQueueHead(url.toString(), ADD_FEED_BACK, null,
				FeedBackActivity.this);
	}

	public void onResult(Object result)
	{
		if (result == null)
		{
			return;
		}
		TaskEntity entity = (TaskEntity)result;
		// A List means FeedBackParse succeeded; otherwise the next branch only closes the header.
		if (entity.taskId == GET_FEED_BACK_LIST
				&& entity.outObject instanceof List<?>)
		{
			if (isClearList)
			{
				mData.clear();
			}
			List<FeedBackBean> loadList = (List<FeedBackBean>)entity.outObject;
			// A null or empty list leaves mData as it was after the optional clear, so a refresh
			// can end with no rows.
			if (loadList != null && loadList.size() > 0)
			{
				mData.addAll(loadList);
			}
			adapter.setData(mData);
			adapter.notifyDataSetChanged();
			refreshView.refreshComplete();
			if (isRefreshing)
			{
				isRefreshing = false;
			}
		}
		else if (entity.taskId == GET_FEED_BACK_LIST)
		{
			// Covers a message string or null from the parser: the rows stay as they were and the
			// header closes.
			refreshView.refreshComplete();
			isRefreshing = false;
		}
		else if (entity.taskId == ADD_FEED_BACK && entity.outObject != null)
		{
			String json = (String)entity.outObject;
			JSONObject jo = null;
			String message = null;
			int intResult = 0;
			try
			{
				jo = new JSONObject(json);
				// A result of 0 means the server refused, and its message, null if the key is
				// absent, is toasted; any other value counts as success.
				intResult = jo.getInt("result");
				if (jo.has("message"))
				{
					message = jo.getString("message");
				}
				if (intResult == 0)
				{
					Utils2_1.showToastInMainThread(this, message);
				}
				else
				{
					Utils2_1.showToastInMainThread(this,
							getString(R.string.commit_feedback_success));
					tvEdit.setText("");
					// Index 0 puts the new entry first without another request.
					mData.add(0, bean);
					adapter.notifyDataSetChanged();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void onError(Object result)
	{
		// No task check here, so a failed add also just closes the header and shows nothing.
		refreshView.refreshComplete();
		if (isRefreshing)
		{
			isRefreshing = false;
		}
	}

}
