/*
 * Sends an add-goods-comment request: the comment fields and device info go into one JSON object,
 * which is posted as a single form parameter. The request goes to HttpUtil.AddTaskToQueueHead
 * along with the caller's taskId and listener, so the reply comes back through onResultListener
 * under that id.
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

public class SendCommentRequest {
	/**
	 * 发送评论请求
	 * @param eISBN		电子版编号
	 * @param goodsId 		商品编号
	 * @param userName 		用户名
	 * @param content  		评论内容
	 * @param addTime  		时间
	 * @param taskId  		任务的唯一标识
	 * @param onResultListener	监听器
	 */
	public static void sendRequest(String eISBN, String goodsId,String userName,
			String content, String addTime,int taskId,final TaskEntity.OnResultListener onResultListener) {
		StringBuffer url = new StringBuffer();
		List<NameValuePair> param = new ArrayList<NameValuePair>(); 
		url.append("http://api.bookstore.example/books/ebooks_mobile.zaction?command=addGoodsComment");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("EISBN", eISBN);
			jsonObject.put("GoodID", goodsId);
			jsonObject.put("UserName", userName);
			jsonObject.put("Content", content);
			jsonObject.put("AddTime", addTime);
			// Device info from BookShopUtil is nested as its own value inside the JSON body, next
			// to the comment fields.
			jsonObject.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			// The whole JSON object is serialized into one form field named json; the server
			// receives no other parameters.
			BasicNameValuePair basicNameValuePair = new BasicNameValuePair("json", jsonObject.toString());
			param.add(basicNameValuePair);
			HttpUtil.AddTaskToQueueHead(url.toString(), param,taskId, null,onResultListener); 
		} catch (Exception e) {
			// Any exception while building or queuing is only printed, and nothing is reported
			// back to the caller.
			e.printStackTrace();
		}
	}
}
