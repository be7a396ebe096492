/*
 * Requests the detail of one special topic. It sends the topic id, user name and device info as
 * one JSON form field named json, and passes the caller's taskId and listener to
 * HttpUtil.AddTaskToQueueHead.
 */
package com.taldabex.request;

import com.taldabex.utils.BookShopUtil;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SpecialTopicDetailRequest {
   public static void sendRequest(String specialId,String userName,int taskId,final TaskEntity.OnResultListener onResultListener) {
	   StringBuffer url = new StringBuffer();
	   List<NameValuePair> param = new ArrayList<NameValuePair>(); 
	   url.append("http://api.bookstore.example/books/ebooks_mobile.zaction?command=specialTopicDetail");
	   JSONObject jsonObject = new JSONObject();
	   try {
		 jsonObject.put("SpecialID", specialId);
		 jsonObject.put("UserName", userName);
		 jsonObject.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
		 BasicNameValuePair basicNameValuePair = new BasicNameValuePair("json", jsonObject.toString());
		 param.add(basicNameValuePair);
		 HttpUtil.AddTaskToQueueHead(url.toString(), param,taskId, null,onResultListener); 
	   } catch (Exception e) {
		// A failure here is only printed, so the caller gets no sign that the request was never
		// queued.
		e.printStackTrace();
	   }
   }
}
