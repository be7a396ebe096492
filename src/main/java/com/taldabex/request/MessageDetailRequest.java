/*
 * Serves two lookups with one body, picked by task id: a system message's detail and the list of
 * hot search words. Both send ID, UserName and deviceinfo inside a single json form field.
 */
package com.taldabex.request;

import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MessageDetailRequest
{
	public MessageDetailRequest(){
		
	}
	/**
	 * 消息查看详情,获取检索热词
	 * @param id
	 * @param username
	 * @param taskid
	 * @param onResultListener
	 */
	public static void sendRequest(String id,String username,int taskid,TaskEntity.OnResultListener onResultListener) {
		String url = null;
		
		// Any other task id leaves url null. url.toString() in the queue call then throws into the
		// catch, so nothing is queued.
		if(taskid==BookShopConstants.MESSAGE_DETAIL_TASK ){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=systemMessageDetail";
		}else if(taskid==BookShopConstants.GET_HOT_WORDS_TASK){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=retrievalHotWord";
		}
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			// A null id leaves out the ID key, since org.json removes keys put with null.
			obj.put("ID", id);
			obj.put("UserName", username);
			obj.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			NameValuePair pair = new BasicNameValuePair("json", obj.toString());
			param.add(pair);
			
			HttpUtil.AddTaskToQueueHead(url.toString(), param,
					taskid, null, onResultListener);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
