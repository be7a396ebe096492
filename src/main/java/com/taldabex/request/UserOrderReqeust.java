/*
 * Sends an order-related list request whose server command depends on taskId. Order ids, user
 * name, paging values and device info go into one JSON form field, and the request is queued at
 * the head with the caller's listener.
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

public class UserOrderReqeust {
	/**
	 * 获取订单表列表信息
	 * @param taskId
	 */
		public static void sendRequest(String orderIds,String userName,String pageIndex,String pageSize,int taskId,final TaskEntity.OnResultListener onResultListener) {
		   String url = null;
		   List<NameValuePair> param = new ArrayList<NameValuePair>(); 
		   // The numeric ids map to commands: 11 or 40 give userOrder, 12 gives delOrder, and 14
		   // or 41 give specialTopicTables. Any other id leaves url null, so url.toString() throws
		   // inside the try and the request is dropped after the stack trace prints.
		   if (taskId == 11||taskId == 40) {
			   url = "http://api.bookstore.example/books/ebooks_mobile.zaction?command=userOrder";
		   }else if(taskId == 12){
			   url = "http://api.bookstore.example/books/ebooks_mobile.zaction?command=delOrder";
		   }else if(taskId == 14||taskId == 41){
			   url = "http://api.bookstore.example/books/ebooks_mobile.zaction?command=specialTopicTables";
		   }
		   JSONObject jsonObject = new JSONObject();
		   try {
			 // The same body fields are sent for every command, including paging for delOrder.
			 jsonObject.put("OrderIDs", orderIds);
			 jsonObject.put("UserName", userName);
			 jsonObject.put("PageIndex", pageIndex);
			 jsonObject.put("PageSize", pageSize);
			 jsonObject.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			 BasicNameValuePair basicNameValuePair = new BasicNameValuePair("json", jsonObject.toString());
			 param.add(basicNameValuePair);
			 HttpUtil.AddTaskToQueueHead(url.toString(), param,taskId, null,onResultListener); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
