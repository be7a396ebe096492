/*
 * Either gets the unread system-message count or updates message read status, depending on the
 * task id. The body carries only the user name and device info.
 */
package com.taldabex.request;

import android.util.Log;

import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MessageRequest
{
	public MessageRequest(){
		
	}
	/**
	 * 未阅读消息数,更新消息的阅读状态
	 * @param username
	 * @param taskid
	 * @param onResultListener
	 */
	public static void sendRequest(String username,int taskid,TaskEntity.OnResultListener onResultListener) {
		String url = null;
		
		// With any other id, url stays null. The second Log.d then throws on url.toString() before
		// the task is queued, and the catch prints the trace.
		if(taskid==BookShopConstants.GET_SYSTEM_MESSAGE_COUNT_TASK ){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=systemMessageCount";
		}else if(taskid==BookShopConstants.SYSTEM_MESSAGE_READ_TASK){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=updateMsgStatus";
		}
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			// UserName is the only field the caller supplies.
			obj.put("UserName", username);
			
			obj.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			NameValuePair pair = new BasicNameValuePair("json", obj.toString());
			// Both the body and the URL are logged under request_debug, each with a marker prefix,
			// before queueing.
			Log.d("request_debug", "obj==========" +obj.toString());
			Log.d("request_debug", "url==========" +url.toString());
			param.add(pair);
			HttpUtil.AddTaskToQueueHead(url.toString(), param,
					taskid, null, onResultListener);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
