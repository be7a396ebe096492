/*
 * Fetches a paged list from one of two server commands, chosen by taskId. The system-message tasks
 * use systemMessageList and the collection tasks use userFavorList. Query, user name, page index
 * and page size go as one JSON form field and are queued with the caller's listener.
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

public class SystemMessageRequest {
	public static void sendRequest(String messageQuery,String userName,String pageIndex,String pageSize,int taskId,final TaskEntity.OnResultListener onResultListener) {
		   String url = null;
		   List<NameValuePair> param = new ArrayList<NameValuePair>(); 
		   // taskId selects the endpoint as well as tagging the reply, so the "more" variants
		   // reach the same command as the first page. Any other id leaves url null, and
		   // url.toString() then throws; the catch prints it and nothing is queued.
		   if (taskId == BookShopConstants.SYSTEM_MESSAGE_TASK||taskId == BookShopConstants.SYSTEM_MESSAGE_MORE_TASK) {
			   url = "http://api.bookstore.example/books/ebooks_mobile.zaction?command=systemMessageList";
		   }else if(taskId == BookShopConstants.MY_COLLETION_TASK||taskId == BookShopConstants.MY_COLLETION_MORE_TASK){
			   url = "http://api.bookstore.example/books/ebooks_mobile.zaction?command=userFavorList";
		   }
		   JSONObject jsonObject = new JSONObject();
		   try {
			 jsonObject.put("MessageQuery", messageQuery);
			 jsonObject.put("UserName", userName);
			 // Page index and size are sent as strings exactly as the caller passed them.
			 jsonObject.put("PageIndex", pageIndex);
			 jsonObject.put("PageSize", pageSize);
			 jsonObject.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			 BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("json", jsonObject.toString());
			 param.add(basicNameValuePair2);
			 HttpUtil.AddTaskToQueueHead(url.toString(), param,taskId, null,onResultListener); 
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
