/*
 * A reader panel that lists users who shared notes on a book and fetches the notes of the user
 * picked. loadShareUser stores the book's eisbn and identifier and queues an AES-encrypted JSON
 * request. onResult fills the list from the response, and tapping a row calls getShareDetail with
 * the stored values and that user's name. The detail result empties the user list and hands the
 * notes and user name to the registered OnItemClickListener, while "my note" hands control back
 * through myNote. Showing or hiding the panel animates it and toggles ReaderActivity's page-number
 * view the opposite way.
 */
package com.elnelio.reader.sharenote;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.parse.ShareDetailParse;
import com.elnelio.parse.ShareUserParse;
import com.elnelio.reader.NoteBean;
import com.elnelio.reader.ReaderActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShareView extends RelativeLayout implements
		TaskEntity.OnResultListener {

	/**
	 * These task ids are what onResult and onError use to tell which request a response belongs
	 * to.
	 */
	public static final int GET_SHARE_USER_LIST = 0;
	public static final int GET_SHARE_DETAIL_LIST = 1;
	private View layoutView;
	private ListView lvSearch;
	/**
	 * The adapter reads this list. It is replaced by the parsed list when user-list results
	 * arrive.
	 */
	private ArrayList<ShareUser> mData = new ArrayList<ShareUser>();
	private ShareAdapter mAdapter;
	private Context mContext;
	private TextView tvBack;
	private TextView tvMyNote;

	/**
	 * mEisbn and mIdentifier are set only by loadShareUser and reused for every row tap, so they
	 * are null until that method has run.
	 */
	private String mEisbn;
	private String mIdentifier;
	private List<NoteBean> noteList = new ArrayList<NoteBean>();

	private ProgressDialog progressDialog;
	/**
	 * Set when a row is tapped, passed to the listener with the notes, and cleared when "my note"
	 * is chosen.
	 */
	private String shareUserName;

	/**
	 * Creates one dialog lazily and reuses it, so repeated calls only change the message rather
	 * than stacking dialogs.
	 */
	public void showProgressDialog(String str) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		progressDialog.setMessage(str);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * The context must be a ReaderActivity, because setVisibility casts it to reach mContent.
	 */
	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		layoutView = inflate(context, R.layout.view_mainreader_share, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		layoutView.setLayoutParams(layoutParams);
		addView(layoutView);
		initView();
	}

	private void initView() {
		tvBack = (TextView) layoutView.findViewById(R.id.tv_back);
		lvSearch = (ListView) layoutView.findViewById(R.id.lv_share);
		mAdapter = new ShareAdapter(mContext);
		mAdapter.setmData(mData);
		lvSearch.setAdapter(mAdapter);
		tvMyNote = (TextView) layoutView.findViewById(R.id.tv_my_note);

		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mData, the same list the adapter was last given.
				ShareUser item = mData.get(position);
				getShareDetail(mEisbn, mIdentifier, item.userName);
				shareUserName = item.userName;
			}
		});
		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
		
		tvMyNote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, tapping "my note" does nothing at all and the panel stays
				// open.
				if(onItemClickListener!=null){
					onItemClickListener.myNote();
					shareUserName = null;
					setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * 获取分享笔记用户列表
	 * @param eisbn
	 * @param identifier
	 */
	public void loadShareUser(String eisbn, String identifier) {
		// JSONObject.put declares JSONException, which this catch logs.
		try {
			mEisbn = eisbn;
			mIdentifier = identifier;
			showProgressDialog(mContext.getString(R.string.loading));
			// A request is queued only when BasicConfig.IS_FINAL_HOST is true.
			if (BasicConfig.IS_FINAL_HOST) {
				List<NameValuePair> param = new ArrayList<NameValuePair>();// 参数
				// The request body has the form {"UserName", "PageIndex", "PageSize",
				// "BookInfo":[{"server_book_eisbn","Identifier"}], "deviceinfo"}. It is encrypted
				// and sent as a single "json" parameter.
				JSONArray ja = new JSONArray();
				JSONObject joBookInfo = new JSONObject();
				joBookInfo.put("server_book_eisbn", mEisbn);
				joBookInfo.put("Identifier", mIdentifier);

				ja.put(joBookInfo);

				JSONObject jsonObj = new JSONObject();
				jsonObj.put("UserName", DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().name);
				// Page 0 with size 100000 asks for every shared user in one page. Both numbers are
				// sent as strings.
				jsonObj.put("PageIndex", "0");
				jsonObj.put("PageSize", "100000");
				jsonObj.put("BookInfo", ja);
				jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
				BasicNameValuePair json = new BasicNameValuePair("json", AESCrypt.getInstance("REPLACE_WITH_KEY").encrypt(jsonObj.toString()));

				param.add(json);

				// Queued at the head with GET_SHARE_USER_LIST and ShareUserParse, so the parsed
				// result comes back to this view's onResult or onError.
				HttpUtil.AddTaskToQueueHead(BasicConfig.SHARE_USER_LIST, param,
						GET_SHARE_USER_LIST, new ShareUserParse(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 获取分享笔记详细
	 * @param mEisbn
	 * @param identifier
	 * @param shareUserName 
	 */
	public void getShareDetail(String mEisbn,
			String identifier, String shareUserName) {
		try {
			showProgressDialog(mContext.getString(R.string.loading));
			if (BasicConfig.IS_FINAL_HOST) {
				List<NameValuePair> param = new ArrayList<NameValuePair>();// 参数
				JSONArray ja = new JSONArray();
				JSONObject joBookInfo = new JSONObject();
				joBookInfo.put("server_book_eisbn", mEisbn);
				joBookInfo.put("Identifier", identifier);
				// The detail request is the user-list request plus shared_userName inside the book
				// info object.
				joBookInfo.put("shared_userName", shareUserName);

				ja.put(joBookInfo);

				JSONObject jsonObj = new JSONObject();
				jsonObj.put("UserName", DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().name);
				jsonObj.put("PageIndex", "0");
				jsonObj.put("PageSize", "100000");
				jsonObj.put("BookInfo", ja);
				jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
				BasicNameValuePair json = new BasicNameValuePair("json", AESCrypt.getInstance("REPLACE_WITH_KEY").encrypt(jsonObj.toString()));

				param.add(json);

				// Tagged GET_SHARE_DETAIL_LIST and parsed by ShareDetailParse, so onResult treats
				// its output as a list of NoteBean.
				HttpUtil.AddTaskToQueueHead(BasicConfig.SHARE_DETAIL_LIST, param,
						GET_SHARE_DETAIL_LIST, new ShareDetailParse(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		CommonUtils.hideKeyboard(mContext, this);
		if (visibility == View.VISIBLE) {
			startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.window_open));
			((ReaderActivity) mContext).mContent.refreshPageNumView(View.GONE);
		} else {
			startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.window_close));
			((ReaderActivity) mContext).mContent
					.refreshPageNumView(View.VISIBLE);
		}
	}

	@Override
	public void onResult(Object result) {
		dismissProgressDialog();
		// A null result is ignored apart from closing the dialog.
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == GET_SHARE_USER_LIST) {
				// A non-list outObject, including null, is cast to String and shown as a toast
				// message.
				if (entity.outObject != null
						&& entity.outObject instanceof ArrayList) {
					mData.clear();
					// The parsed list replaces mData and is handed to the adapter, so later row
					// taps index the new list.
					mData = (ArrayList<ShareUser>) entity.outObject;
					mAdapter.setmData(mData);
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, (String) entity.outObject,
							Toast.LENGTH_SHORT).show();
				}
			}
			if (entity.taskId == GET_SHARE_DETAIL_LIST) {
				if (entity.outObject != null
						&& entity.outObject instanceof ArrayList) {
					// The user list is emptied before the notes are forwarded, so the panel no
					// longer shows the old users.
					mData.clear();
					mAdapter.notifyDataSetChanged();
					noteList.clear();
					noteList = (ArrayList<NoteBean>) entity.outObject;
					if(onItemClickListener!=null){
						// Passes the name stored when the row was tapped, so the listener knows
						// whose notes these are.
						onItemClickListener.OnItemClick(noteList, shareUserName);
					}
				} else {
					Toast.makeText(mContext, (String) entity.outObject,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		dismissProgressDialog();
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == GET_SHARE_USER_LIST) {
				Toast.makeText(mContext, mContext.getString(R.string.load_failed),
						Toast.LENGTH_SHORT).show();
			}
			if (entity.taskId == GET_SHARE_DETAIL_LIST) {
				Toast.makeText(mContext, mContext.getString(R.string.load_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * OnItemClick receives a shared user's notes and name, and myNote is called when the reader
	 * asks for their own notes.
	 */
	public interface OnItemClickListener {
		void OnItemClick(List<NoteBean> list, String shareUserName);
		void myNote();
	}
}
