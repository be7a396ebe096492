/*
 * Syncs the logged-in user's reading notes and bookshelf with a server, and unbinds the device
 * from the account. Each request goes through HttpUtil's queue with this object as listener, and
 * every reply comes back to onResult or onError, told apart by its task id. Note sync is a chain:
 * uploadNoteList sends local notes, a successful upload clears them and calls downloadNoteList,
 * and the downloaded list is saved after picTime and audioTime are restored from cacheNoteList.
 * Bookshelf sync sends pending deletions first, then downloads the shelf once none remain.
 * isShowProgress and mHandler are set only by uploadNoteList, so the note chain should start
 * there.
 */
package com.elnelio.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.taldabex.login.LoginActivity;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.BookBean;
import com.elnelio.bookcity.BookParse;
import com.elnelio.db.DBAdapter;
import com.elnelio.parse.DownloadNoteParse;
import com.elnelio.parse.SyncResultParse;
import com.elnelio.reader.NoteBean;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.Logg;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance receives the replies to every request it queues, so the task id constants below are
 * what separate them in the callbacks.
 */
public class SyncDataUtil implements TaskEntity.OnResultListener {
	/**
	 * Static, so each new instance replaces the context used by all instances.
	 */
	static Context mContext;
	/**
	 * Holds the most recent instance built by getInstance.
	 */
	static SyncDataUtil instance;
	
	//同步笔记上传
	public static final int SYNC_NOTE_UPLOAD = 1;
	
	//同步笔记下载
	public static final int SYNC_NOTE_DOWNLOAD = 2;
	
	//删除书架图书
	public static final int DELELT_BOOKBEAN = 3;
	
	// 同步书架图书
	public static final int SIMULT_BOOKBEAN = 4;
	
	//解除设备和账号绑定
	public static final int UNBIND_DEVICE = 5;
	
	/**
	 * Not a task id: it is the message sent to mHandler after downloaded notes are saved.
	 */
	public static final int SYNC_NOTE_FINISH = 6;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Set only in uploadNoteList and kept afterwards; it decides whether the note chain shows
	 * dialogs and its success and failure toasts.
	 */
	private boolean isShowProgress;
	
	/**
	 * May be null, in which case no finish message is sent.
	 */
	private Handler mHandler;
	
	/**
	 * Keyed by uuid; holds only local notes with a non-empty picTime or audioTime so those values
	 * can be copied onto the downloaded notes. Cleared after a download and on any error.
	 */
	private HashMap<String, NoteBean> cacheNoteList = new HashMap<String, NoteBean>();

	/**
	 * Builds a new instance on every call, so dialog and cache state never carry over from an
	 * earlier call.
	 */
	public static synchronized SyncDataUtil getInstance(Context context) {
		instance = new SyncDataUtil(context);
		return instance;
	}
	
	public SyncDataUtil(Context context) {
		this.mContext = context;
	}
	
	/**
	 * One dialog per instance is reused; later phases only swap its message, and show is skipped
	 * while it is already visible.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		
		progressDialog.setMessage(message);
		if(!progressDialog.isShowing())
		progressDialog.show();
	}
	
	/**
	 * Does nothing if no dialog was ever created.
	 */
	public void dismissProgressDialog () {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	
	//同步笔记
	public void uploadNoteList(boolean isShowProgress,Handler mHandler){
		try {
			this.isShowProgress = isShowProgress;
			this.mHandler = mHandler;
			// Only notes of the user id stored in the local user info are sent.
			ArrayList<NoteBean> noteList = DBAdapter.getInstance(mContext).getNoteList(String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id));
			// With no local notes there is nothing to upload, so the note table is cleared and the
			// download starts directly, which shows its own dialog.
			if(noteList == null || noteList.size() == 0) {
				DBAdapter.getInstance(mContext).deleteNote();
				downloadNoteList();
				return;
			}
			
			// Cleared first so only this sync's notes are merged after download.
			cacheNoteList.clear();
			for(NoteBean note : noteList) {
				
				// A note with neither value has nothing to restore: picTime "" and audioTime null
				// is skipped, while picTime "12" is cached.
				if((note.picTime == null || note.picTime.isEmpty()) && (note.audioTime == null || note.audioTime.isEmpty())){
					continue;
				}
				
				cacheNoteList.put(note.uuid, note);
			}
		
			if (isShowProgress)
				showProgressDialog(mContext.getString(R.string.uploading_date));
			
			// Two request formats exist: when IS_FINAL_HOST is false, a plain form map with
			// URL-encoded text plus the ticket; otherwise one AES-encrypted JSON field.
			if(!BasicConfig.IS_FINAL_HOST){
				JSONArray jsonArray = new JSONArray();
				for(NoteBean note : noteList) {
					note.toString();
					JSONObject jo = new JSONObject();
					jo.put("uuid", note.uuid);
					jo.put("server_book_id", note.mBookId);
					jo.put("server_note_id", note.noteId);
					jo.put("selected_text", URLEncoder.encode(note.selectedText));
					// Only the part after "CHP" is sent, so "3CHP12" gives "12"; values without
					// "CHP" go unchanged.
					jo.put("page_index", note.pageIndex.contains("CHP") ? note.pageIndex.split("CHP")[1] : note.pageIndex);
					// articleType 0 maps to front, 2 to back, and any other value to body.
					if(note.articleType == 0){
						jo.put("article_type", "type_front");
					}else if(note.articleType == 2){
						jo.put("article_type", "type_back");
					}else{
						jo.put("article_type", "type_body");
					}
					jo.put("user_id", note.userId);
					jo.put("note_content", URLEncoder.encode(note.noteContent));
					jo.put("is_highlight", (note.isHighLight ? "1" : "0"));
					jo.put("serializeSelection", note.serializeSelection);
					jo.put("status", String.valueOf(note.status));
					jo.put("create_at", note.createdAt);
					jo.put("color", note.color);
					jsonArray.put(jo);
				}
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("notejson", jsonArray.toString());
				map.put("ticket", DBAdapter.getInstance(mContext).getUserInfoData().ticket);
				//异步网络请求
				HttpUtil.AddTaskToQueueHead(BasicConfig.SYNC_NOTE_URL, map, SYNC_NOTE_UPLOAD,
						new SyncResultParse(), this);
				// Returns so the encrypted format below is not sent as well.
				return;
			}
			
			JSONArray jsonArray = new JSONArray();
			for(NoteBean note : noteList) {
				note.toString();
				JSONObject jo = new JSONObject();
				jo.put("uuid", note.uuid);
				jo.put("server_book_id", note.mBookId);
				// An empty noteId is sent as "-1".
				jo.put("server_note_id", note.noteId.isEmpty() ? "-1" : note.noteId);
				jo.put("server_book_eisbn", note.eisbn);
				jo.put("Title", note.title);
				jo.put("Belong_Title", (note.belongTitle == null || note.belongTitle.isEmpty()) ? "" : note.belongTitle);
				// The user name is read through the application-wide context.
				jo.put("UserName", DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData().name);
				jo.put("Identifier", note.identifier);
				jo.put("selected_text", note.selectedText);
				jo.put("page_index", note.pageIndex.contains("CHP") ? note.pageIndex.split("CHP")[1] : note.pageIndex);
				if(note.articleType == 0){
					jo.put("article_type", "type_front");
				}else if(note.articleType == 2){
					jo.put("article_type", "type_back");
				}else{
					jo.put("article_type", "type_body");
				}
				jo.put("user_id", note.userId);
				jo.put("note_content", note.noteContent);
				jo.put("is_highlight", (note.isHighLight ? "1" : "0"));
				jo.put("serializeSelection", note.serializeSelection);
				jo.put("status", String.valueOf(note.status));
				jo.put("create_at", note.createdAt);
				jo.put("color", note.color);
				jsonArray.put(jo);
			}
		
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			JSONObject jsonObj = new JSONObject();
			// The Notes array and device info are encrypted as one object and sent as the single
			// "json" parameter.
			jsonObj.put("Notes", jsonArray);
			jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
			NameValuePair json = new BasicNameValuePair("json", AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(jsonObj.toString()));
			param.add(json);
			//异步网络请求
			HttpUtil.AddTaskToQueueHead(BasicConfig.SYNC_NOTE_URL, param, SYNC_NOTE_UPLOAD,
					new SyncResultParse(), this);
		
		} catch (Exception e) {
			// A failure while building the request is only printed; no request is queued, so no
			// callback follows.
			e.printStackTrace();
		}
	}
	
	
	//同步笔记下载
	public void downloadNoteList(){
		try {
			// Uses the isShowProgress left by the last uploadNoteList call.
			if (isShowProgress)
				showProgressDialog(mContext.getString(R.string.downloading_date));
			
			if(!BasicConfig.IS_FINAL_HOST){
				String url = BasicConfig.DOWNLOAD_NOTE_URL;
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id));
				map.put("ticket", DBAdapter.getInstance(mContext).getUserInfoData().ticket);
				//异步网络请求
				HttpUtil.AddTaskToQueueHead(url, map, SYNC_NOTE_DOWNLOAD,
						new DownloadNoteParse(), this);
			}else{
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("UserName", DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().name);
				// Asks from ID "0" with a page size of 100000 in one request.
				jsonObj.put("LastMaxID", "0");
				jsonObj.put("PageSize", "100000");
				jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
				NameValuePair json = new BasicNameValuePair("json", AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(jsonObj.toString()));
				param.add(json);
				//异步网络请求
				HttpUtil.AddTaskToQueueHead(BasicConfig.DOWNLOAD_NOTE_URL, param, SYNC_NOTE_DOWNLOAD,
						new DownloadNoteParse(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//同步书架删除
	public void simultDelteBook(){
		// 同步书架
				try {
					// Book ids deleted locally but not yet reported to the server.
					ArrayList<String>  list = DBAdapter.getInstance(mContext).getDeleteBookBeansData();
					if(list != null && list.size() > 0){
						Map<String, String> map = new HashMap<String, String>();
						// Each id is followed by a comma, so ids 7 and 9 with user 42 give
						// "42&&7,9," before encryption.
						String param = "";
						String userId = String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id);
						for(String bookid : list){
							param = param + bookid + ",";
						}
						param = AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(userId +"&&" +param);
						map.put("deleteInfo", param);
						HttpUtil.AddTaskToQueueHead("http://sync.example/clientServer.htm?method=deleteUserBooks", map, DELELT_BOOKBEAN,
								new SyncResultParse(), this);
						// Shown after queuing; onResult or onError dismisses it.
						showProgressDialog("正在上传书架数据..");

					}else{
						// No pending deletions, so the shelf is downloaded straight away.
						showProgressDialog("正在下载书架数据..");
						downloadUserBookList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	}
	
	//同步书架下载
		private void downloadUserBookList() {
			String url = BasicConfig.SIMULTUSERRBOOKS_URL;
			url += "&userId=" + String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id);
			// This overload sends no parameter map; the user id travels in the URL.
			HttpUtil.AddTaskToQueueHead(url, SIMULT_BOOKBEAN,
					new BookParse(), this);//异步网络请求
		}
		
		//解除图书设备和用户号绑定
		public void unBindDevices(){
			String url = BasicConfig.UNBINDDEVICES_URL;
			showProgressDialog(mContext.getString(R.string.unbinding_machine));
			// Like the note requests: the plain format encrypts "userId&&imei" into one field, the
			// other sends encrypted JSON.
			if(!BasicConfig.IS_FINAL_HOST){
				String userId = String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id);
				String imei = Utils2_1.getImei(mContext);
				Map<String, String> map = new HashMap<String, String>();
				try {
					String param = AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(userId +"&&" +imei);
					map.put("unbindInfo", param);
					HttpUtil.AddTaskToQueueHead(url, map, UNBIND_DEVICE, new SyncResultParse(), this);// 异步网络请求
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}else{
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("UserName", DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().name);
					// The Mac field is filled with the IMEI.
					jsonObj.put("Mac",Utils2_1.getImei(BaseApplication.getInstance()));
					jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
					NameValuePair json = new BasicNameValuePair("json", AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(jsonObj.toString()));
					param.add(json);
					//异步网络请求
					HttpUtil.AddTaskToQueueHead(url, param, UNBIND_DEVICE,
							new SyncResultParse(), this);
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
		
	@Override
	public void onResult(Object result) {
		// Every reply dismisses the dialog first; a follow-up request in the chain shows it again.
		dismissProgressDialog();
		if(result != null) {
			TaskEntity entity = (TaskEntity) result;
			if(entity.taskId == SYNC_NOTE_UPLOAD){
				// Only a Boolean true counts as success; the local notes are then cleared and the
				// server copy is downloaded as the new local set.
				if(entity.outObject != null && entity.outObject instanceof Boolean && (Boolean) entity.outObject) {
					DBAdapter.getInstance(mContext).deleteNote();
					downloadNoteList();
				} else {
					if(isShowProgress){
						// A String result is shown as the message; anything else gets the generic
						// failure text.
						Toast.makeText(mContext, entity.outObject instanceof String ? (String)entity.outObject : mContext.getString(R.string.upload_data_failed), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			if (entity.taskId == SYNC_NOTE_DOWNLOAD) {
				if (entity.outObject != null && entity.outObject instanceof ArrayList) {
					ArrayList<NoteBean> noteList = (ArrayList<NoteBean>) entity.outObject;
					Logg.d("SYNC_NOTE_DOWNLOAD", "result: " + noteList.toString());
					for (NoteBean note : noteList) {
						// Matching uuids get back the locally cached picTime and audioTime before
						// saving.
						if (cacheNoteList.containsKey(note.uuid)) {
							note.picTime = cacheNoteList.get(note.uuid).picTime;
							note.audioTime = cacheNoteList.get(note.uuid).audioTime;
						}
					}
					cacheNoteList.clear();
					// An empty list saves nothing, but the finish message and success toast still
					// follow.
					if(noteList != null && noteList.size() > 0){
						DBAdapter.getInstance(mContext).saveNoteList(noteList);
					}
					if(mHandler != null)
					mHandler.sendEmptyMessage(SYNC_NOTE_FINISH);
					if(isShowProgress){
						Toast.makeText(mContext, mContext.getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
					}
				}else {
					if(isShowProgress){
						Toast.makeText(mContext, (String)entity.outObject, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			if (entity.taskId == SIMULT_BOOKBEAN) {
				if(entity.outObject != null){
					// Each BookBean is merged into the local shelf one at a time.
					ArrayList<BookBean> list = (ArrayList<BookBean>)entity.outObject;
					if(list != null && list.size() > 0){
						for(BookBean bb : list){
							DBAdapter.getInstance(mContext).simultBookBeanData(bb);
						}
					}
				}
			}
			
			if(entity.taskId == DELELT_BOOKBEAN){
				if(entity.outObject != null){
					boolean t = entity.outObject instanceof Boolean && (Boolean)entity.outObject;
					// Success clears the pending deletions and runs simultDelteBook again, which
					// now finds none and downloads the shelf.
					if(t){
						DBAdapter.getInstance(mContext).cleardeleteBookDb();
						simultDelteBook();
					}else{
						// Shown whatever isShowProgress holds.
						Toast.makeText(mContext, "同步书架数据时网络发生错误...", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			if (entity.taskId == UNBIND_DEVICE) {
				if (entity.outObject != null && entity.outObject instanceof Boolean) {
					boolean success = (Boolean) entity.outObject;
					// On success the stored user info is deleted and the login screen opened;
					// false ends with nothing else done.
					if (success) {
						DBAdapter.getInstance(mContext).deleteUserInfoData();
						Toast.makeText(mContext, mContext.getString(R.string.unbind_success), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					}
				}else {
					Toast.makeText(mContext, (String)entity.outObject, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}

	@Override
	public void onError(Object result) {
		// Dropping the cache here means a failed download loses the picTime and audioTime captured
		// for that sync.
		dismissProgressDialog();
		cacheNoteList.clear();
		if(result != null) {
			TaskEntity entity = (TaskEntity) result;
			// Error toasts are shown regardless of isShowProgress.
			if(entity.taskId == SYNC_NOTE_UPLOAD){
				Toast.makeText(mContext, mContext.getString(R.string.upload_data_failed), Toast.LENGTH_SHORT).show();
			}
			if (entity.taskId == SYNC_NOTE_DOWNLOAD) {
				Toast.makeText(mContext, mContext.getString(R.string.download_data_failed), Toast.LENGTH_SHORT).show();
			}
			
			if (entity.taskId == SIMULT_BOOKBEAN) {
				Toast.makeText(mContext, mContext.getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
			}
			
			if(entity.taskId == DELELT_BOOKBEAN){
				Toast.makeText(mContext, mContext.getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
			}
			
			if (entity.taskId == UNBIND_DEVICE) {
				Toast.makeText(mContext, mContext.getString(R.string.unbind_failed), Toast.LENGTH_SHORT).show();
			}

		}
	}

}
