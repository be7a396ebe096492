/*
 * Syncs the signed-in user's reading notes, deleted shelf books and device binding with a server
 * through queued HTTP tasks, and shows a progress dialog while each task runs. Each request method
 * builds a payload and queues it with a task id and this object as listener. On the non-final host
 * the payload is a plain form map; on the final host it is one AES-encrypted JSON field. onResult
 * and onError branch on that id, and some results start the next step. A note upload that succeeds
 * clears local notes and downloads them again, and a shelf deletion that succeeds reruns
 * simultDelteBook, which then downloads the shelf.
 */
package com.taldabex.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.taldabex.utils.BookShopUtil;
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
 * Results come back to this same instance, which is why cacheNoteList still holds upload-time data
 * when the download result arrives.
 */
public class SyncDataUtil implements TaskEntity.OnResultListener {
	private ProgressDialog progressDialog;
	/**
	 * Task ids compared with entity.taskId in both callbacks; they must stay distinct.
	 */
	public static final int SYNC_NOTE_UPLOAD = 1;
	public static final int SYNC_NOTE_DOWNLOAD = 2;
    public static final int DELELT_BOOKBEAN = 3;
    public static final int SIMULT_BOOKBEAN = 4;
    public static final int UNBIND_DEVICE = 5;
    
	/**
	 * Static, so building any instance replaces the context every instance uses for dialogs,
	 * toasts, strings and the Activity cast on unbind.
	 */
	static Context mContext;
	static SyncDataUtil instance;
	
	public SyncDataUtil(Context context) {
		mContext = context;
	}

	/**
	 * Builds a new object on every call, so an earlier instance's dialog and cache are not reused.
	 */
	public synchronized static SyncDataUtil getInstance(Context context) {
		instance = new SyncDataUtil(context);
		return instance;
	}
	/**
	 * Keyed by note uuid and holding only notes with a non-empty picTime or audioTime; it is
	 * filled before upload, read then cleared on download, and cleared on any error.
	 */
	private HashMap<String, NoteBean> cacheNoteList = new HashMap<String, NoteBean>();
	/**
	 * One dialog per instance; when it is already showing only the message changes, so chained
	 * steps swap text without stacking dialogs.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	/**
	 * Does nothing when no dialog was ever created.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * 上传本地笔记，上传成功后重新下载服务器笔记
	 */
	public void uploadNoteList() {
		// Any exception, including JSON errors, is printed and swallowed, so no callback runs for
		// that attempt.
		try {
			// 获取本地数据库笔记
			ArrayList<NoteBean> noteList = DBAdapter.getInstance(mContext).getNoteList(String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id));
			// With nothing to upload, local notes are cleared and the server copy is fetched
			// straight away.
			if(noteList == null || noteList.size() == 0){
				DBAdapter.getInstance(mContext).deleteNote();
				downloadNoteList();
				return;
			}
			// 将服务器请求前，本地笔记的图片和音频时间戳缓存起来
			cacheNoteList.clear();
			// The payload carries neither picTime nor audioTime, so these are kept here to be put
			// back onto the downloaded notes.
			for(NoteBean note : noteList){
				if((note.picTime != null  && !note.picTime.isEmpty()) || (note.audioTime != null && !note.audioTime.isEmpty()))
					cacheNoteList.put(note.uuid, note);
			}
			showProgressDialog(mContext.getString(R.string.uploading_date));
			// Non-final host: URL-encoded text in a plain form map with the session ticket; final
			// host: an encrypted JSON body with more book and user fields.
			if(!BasicConfig.IS_FINAL_HOST){
				JSONArray jsonArray = new JSONArray();
				for (NoteBean bean : noteList) {
					bean.toString();
					 JSONObject jo = new JSONObject();
					 jo.put("uuid", bean.uuid);
				     jo.put("server_book_id", bean.mBookId);
				     jo.put("server_note_id", bean.noteId);
				     jo.put("selected_text", URLEncoder.encode(bean.selectedText));
				     // The part after "CHP" is sent, so "CHP12" becomes "12"; an index without it is
				     // sent unchanged.
				     jo.put("page_index", bean.pageIndex.contains("CHP") ? bean.pageIndex.split("CHP")[1] : bean.pageIndex);
				     // 0 maps to type_front and 2 to type_back; any other value, including 1, maps
				     // to type_body.
				     if (bean.articleType ==0){
				    	 jo.put("article_type","type_front");
				     }else if(bean.articleType ==2){
				    	 jo.put("article_type","type_back");
				     }else
				     {
				    	 jo.put("article_type","type_body");
				     }
				     
				     jo.put("user_id", bean.userId);
				     jo.put("note_content", URLEncoder.encode(bean.noteContent));
				     // Booleans go as "1" or "0", and status as its decimal string.
				     jo.put("is_highlight", bean.isHighLight ? "1" : "0");
				     jo.put("serializeSelection", bean.serializeSelection);
				     jo.put("status", String.valueOf(bean.status));
				     jo.put("create_at", bean.createdAt);
				     jo.put("color", bean.color);
				     jsonArray.put(jo);
				}
				Map<String, String> map = new HashMap<String, String>();
		    	map.put("notejson", jsonArray.toString());
		    	map.put("ticket",DBAdapter.getInstance(mContext).getUserInfoData().ticket);
		    	HttpUtil.AddTaskToQueueHead(BasicConfig.SYNC_NOTE_URL, map, SYNC_NOTE_UPLOAD,
						new SyncResultParse(), this);
			}else{
				JSONArray jsonArray = new JSONArray();
				for (NoteBean bean : noteList) {
					bean.toString();
					 JSONObject jo = new JSONObject();
					 jo.put("uuid", bean.uuid);
				     jo.put("server_book_id", bean.mBookId);
				     // A note with no server id yet is sent with "-1".
				     jo.put("server_note_id", bean.noteId.isEmpty() ? "-1" :bean.noteId);
				     jo.put("server_book_eisbn", bean.eisbn);
				     jo.put("Title", bean.title);
				     // Null and empty belongTitle both send an empty string.
				     jo.put("Belong_Title", (bean.belongTitle == null || bean.belongTitle.isEmpty()) ? "" : bean.belongTitle);
				     // Every note carries the same user name, read from stored user info.
				     jo.put("UserName", DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData().name);
				     jo.put("Identifier", bean.identifier);
				     jo.put("selected_text", bean.selectedText);
				     jo.put("page_index", bean.pageIndex.contains("CHP") ? bean.pageIndex.split("CHP")[1] : bean.pageIndex);

				     if (bean.articleType ==0){
				    	 jo.put("article_type","type_front");
				     }else if(bean.articleType ==2){
				    	 jo.put("article_type","type_back");
				     }else
				     {
				    	 jo.put("article_type","type_body");
				     }
				     jo.put("user_id", bean.userId);
				     jo.put("note_content", bean.noteContent);
				     jo.put("is_highlight", bean.isHighLight ? "1" : "0");
				     jo.put("serializeSelection", bean.serializeSelection);
				     jo.put("status", String.valueOf(bean.status));
				     jo.put("create_at", bean.createdAt);
				     jo.put("color", bean.color);
				     jsonArray.put(jo);
				}
				// Body is a single "json" form field holding the encrypted object with keys Notes
				// and deviceinfo.
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("Notes", jsonArray);
				jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
				BasicNameValuePair json = new BasicNameValuePair("json",AESCrypt.getInstance( "AES_KEY_PLACEHOLDER").encrypt(jsonObj.toString()));
				param.add(json);
				HttpUtil.AddTaskToQueueHead(BasicConfig.SYNC_NOTE_URL, param, SYNC_NOTE_UPLOAD,
						new SyncResultParse(), this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Called directly or after a successful upload; the SYNC_NOTE_DOWNLOAD branch of onResult
	 * saves the result.
	 */
	public void downloadNoteList() {
		try {
			showProgressDialog(mContext.getString(R.string.downloading_date));
			if(!BasicConfig.IS_FINAL_HOST){
				String url =  BasicConfig.DOWNLOAD_NOTE_URL;
				Map<String, String> map = new HashMap<String, String>();
				// Both ids come from the stored user record.
				map.put("userid", String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id));
				map.put("ticket", DBAdapter.getInstance(mContext).getUserInfoData().ticket);
				HttpUtil.AddTaskToQueueHead(url,map, SYNC_NOTE_DOWNLOAD,new DownloadNoteParse(), this);
			}else{
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("UserName", DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().name);
				// Asks from id 0 with a page size of 100000, so the whole note set comes back in
				// one page.
				jsonObj.put("LastMaxID", "0");
				jsonObj.put("PageSize", "100000");
				jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
				BasicNameValuePair json = new BasicNameValuePair("json",AESCrypt.getInstance( "AES_KEY_PLACEHOLDER").encrypt(jsonObj.toString()));
				param.add(json);
				HttpUtil.AddTaskToQueueHead(BasicConfig.DOWNLOAD_NOTE_URL,param, SYNC_NOTE_DOWNLOAD,new DownloadNoteParse(), this);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
    
	
	/**
	 * 书单同步
	 */
	public  void simultDelteBook(){
		try {
			// Ids of books deleted locally and not yet reported to the server.
			ArrayList<String> list = DBAdapter.getInstance(mContext).getDeleteBookBeansData();
			if(list !=null && list.size()>0){
				String url = "http://shop.example/clientServer.htm?method=deleteUserBooks"; //删除服务器数据
				String encryptStr = "";
				Map<String, String> map = new HashMap<String, String>();
				String userId = String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id);
				// Builds a comma-terminated list and prefixes the user id, e.g. user 42 with ids 7
				// and 9 gives "42&&7,9," before encryption.
				for(String deletebookId : list){
					encryptStr = encryptStr + deletebookId + ",";
				}
				encryptStr = AESCrypt.getInstance( "AES_KEY_PLACEHOLDER").encrypt(userId+ "&&"+encryptStr);
				map.put("deleteInfo", encryptStr);
				HttpUtil.AddTaskToQueueHead(url,map, DELELT_BOOKBEAN, new SyncResultParse(),this);
				// Shown after the task is queued; onResult dismisses it.
				showProgressDialog("正在上传书架数据..");
              }else{
            	  // Also reached on the call that follows successful deletions, once the pending
            	  // list is empty.
            	  showProgressDialog("正在下载书架数据..");
            	  downloadUserBookList();
              }
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	/**
	 * 下载书架数据
	 */
	private void downloadUserBookList(){
		String url = BasicConfig.SIMULTUSERRBOOKS_URL;
		// Appended with "&", so it joins whatever query string the configured URL already has.
		url = url + "&userId="
				+ String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id);
		// No dialog is opened here; simultDelteBook shows one before calling.
		HttpUtil.AddTaskToQueueHead(url, SIMULT_BOOKBEAN,new BookParse(), this);
	}
	
		/**
     * 用户解绑
     */
    public void  unBindDevices(){
		String url = BasicConfig.UNBINDDEVICES_URL;
		showProgressDialog(mContext.getString(R.string.unbinding_machine));
		if(!BasicConfig.IS_FINAL_HOST){
			String userId = String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id);
			String imei = Utils2_1.getImei(mContext);
			Map<String, String> map = new HashMap<String, String>();
			try {
				// Non-final host sends "userId&&imei" encrypted as unbindInfo.
				String encryptUnbind = AESCrypt.getInstance( "AES_KEY_PLACEHOLDER").encrypt(userId + "&&" + imei);
				map.put("unbindInfo", encryptUnbind);
				HttpUtil.AddTaskToQueueHead(url, map, UNBIND_DEVICE, new SyncResultParse(), this);
			} catch (Exception e) {
				e.printStackTrace();
			}  
			
		}else{
			try {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("UserName", DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().name);
				// The Mac field carries the value from getImei.
				jsonObj.put("Mac", Utils2_1.getImei(BaseApplication.getInstance()));
				jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
				BasicNameValuePair json = new BasicNameValuePair("json",AESCrypt.getInstance( "AES_KEY_PLACEHOLDER").encrypt(jsonObj.toString()));
				param.add(json);
				HttpUtil.AddTaskToQueueHead(url,param, UNBIND_DEVICE, new SyncResultParse(), this);
			} catch (Exception e) {
				e.printStackTrace();
			}  
		}	
	}

	@Override
	public void onResult(Object result) {
		// Dismissed first because every task opens the dialog; a chained step opens it again.
		dismissProgressDialog();
		if(result!=null){
			TaskEntity entity = (TaskEntity) result;
			//上传同步数据
			if (entity.taskId == SYNC_NOTE_UPLOAD) {
				// Only a Boolean true counts as success; local notes are deleted before
				// downloading so the server list replaces them.
				if(entity.outObject !=null && entity.outObject instanceof Boolean && (Boolean) entity.outObject){
					DBAdapter.getInstance(mContext).deleteNote();
					downloadNoteList();
				}else{
					// Shows the server's message when the result is a String, otherwise a generic
					// failure.
					Toast.makeText(mContext, entity.outObject instanceof String ? (String) entity.outObject : mContext.getString(R.string.upload_data_failed), Toast.LENGTH_SHORT).show();
				}
			}
			//下载同步数据
			if(entity.taskId == SYNC_NOTE_DOWNLOAD){
				if(entity.outObject !=null && entity.outObject instanceof ArrayList){
					ArrayList<NoteBean> noteList = (ArrayList<NoteBean>) entity.outObject;
					// Puts cached timestamps back by uuid, e.g. a local note with uuid u and
					// picTime t gets t again after download.
					for(NoteBean note : noteList){
						if(cacheNoteList.containsKey(note.uuid)){
							note.picTime = cacheNoteList.get(note.uuid).picTime;
							note.audioTime = cacheNoteList.get(note.uuid).audioTime;
						}
					}
					// Cleared so a later sync cannot reuse these timestamps.
					cacheNoteList.clear();
					// An empty list saves nothing but still reports success.
					if(noteList != null && noteList.size() > 0){
						DBAdapter.getInstance(mContext).saveNoteList(noteList);
					}
					Toast.makeText(mContext, mContext.getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
				}else{
					// Any result that is not a list is shown as a String message.
					Toast.makeText(mContext, (String) entity.outObject, Toast.LENGTH_SHORT).show();
				}
			}
			//获取同步书籍数据
			if(entity.taskId == SIMULT_BOOKBEAN){
				if(entity.outObject !=null){
					ArrayList<BookBean>  list = (ArrayList<BookBean>) entity.outObject;
					if(list !=null && list.size()>0){
						for(BookBean bean : list){
							// Each book is merged into the local database one at a time.
							DBAdapter.getInstance(mContext).simultBookBeanData(bean);
						}
					}
				}
			}
			
			//上传本地删除书籍
			if(entity.taskId == DELELT_BOOKBEAN){
				if(entity.outObject !=null){
					// A null-free result that is not a Boolean counts as failure.
					boolean  syncResult = entity.outObject instanceof Boolean && (Boolean) entity.outObject;
					if(syncResult){
						// Pending deletions are cleared before rerunning, so the rerun finds none
						// and moves on to downloading the shelf.
						DBAdapter.getInstance(mContext).cleardeleteBookDb();
						simultDelteBook();
					}else{
						Toast.makeText(mContext, "同步书架数据时网络发生错误...", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			
			// On true the user is logged out, the context is finished as an Activity, then stored
			// user info is deleted; false shows nothing.
			if(entity.taskId == UNBIND_DEVICE){
				if(entity.outObject !=null && entity.outObject instanceof Boolean){
				    boolean  syncResult = (Boolean) entity.outObject;
						if(syncResult){
							BookShopUtil.Logout(mContext);
							Toast.makeText(mContext, mContext.getString(R.string.unbind_success), Toast.LENGTH_SHORT).show();
							((Activity)mContext).finish();
							DBAdapter.getInstance(mContext).deleteUserInfoData();
						}
				}else{
					// A null or non-Boolean result is shown as a String message.
					Toast.makeText(mContext, (String) entity.outObject, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		dismissProgressDialog();
		// The cache is cleared so timestamps cannot carry over to the next sync; each task id then
		// gets its own failure toast.
		cacheNoteList.clear();
		if(result!=null){
			TaskEntity entity =(TaskEntity) result;
			if (entity.taskId == SYNC_NOTE_UPLOAD) {
				Toast.makeText(mContext, mContext.getString(R.string.upload_data_failed), Toast.LENGTH_SHORT).show();
			}
			if(entity.taskId == SYNC_NOTE_DOWNLOAD){
				Toast.makeText(mContext, mContext.getString(R.string.download_data_failed), Toast.LENGTH_SHORT).show();
			}
			
			if(entity.taskId == SIMULT_BOOKBEAN){
				Toast.makeText(mContext, mContext.getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
			}
			
			if(entity.taskId == DELELT_BOOKBEAN){
				Toast.makeText(mContext, mContext.getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
			}
			
			if(entity.taskId == UNBIND_DEVICE){
				Toast.makeText(mContext, mContext.getString(R.string.unbind_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
