/*
 * Either generates an order through orderGenerate (id 13) or weChatOrderGenerate (id 34), or
 * continues paying an order (id 51). Unlike the other requests here, the JSON body is
 * AES-encrypted through AESCrypt before it becomes the json form field.
 */
package com.taldabex.request;

import com.taldabex.utils.BookShopUtil;
import com.elnelio.unity.AESCrypt;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPayRequest
{
	public OrderPayRequest(){
		
	}
	/**
	 * 生成订单(支付宝/微信),继续支付;请求内容经AES加密
	 * @param datainfo
	 * @param userName
	 * @param orderno
	 * @param orderId
	 * @param amount
	 * @param paytype
	 * @param taskId
	 * @param onresultlistener
	 */
	public static void sendRequest(JSONArray datainfo,String userName,String orderno,String orderId,String amount,String paytype,
			int taskId,TaskEntity.OnResultListener onresultlistener) {
		String url = null;
		// Only ids 13 and 34 log the chosen URL. Any id other than 13, 34 or 51 leaves url null,
		// so the queue call throws into the catch.
		if(taskId==13 ){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=orderGenerate";
			Logg.d("ZFB_ORDER_TASK", "url:" + url);
			
		}else if(taskId==34){
			
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=weChatOrderGenerate";
			Logg.d("WX_ORDER_TASK", "url:" + url);
			
		}else if(taskId==51){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=continuePayOrder";
		}
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			// datainfo is inserted as a JSONArray, so it serializes as a nested array rather than
			// a quoted string.
			obj.put("goodslist", datainfo);
			obj.put("UserName", userName);
			obj.put("OrderNo", orderno);
			obj.put("OrderId", orderId);
			obj.put("Amount", amount);
			obj.put("PaymentType",paytype);
			obj.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			Logg.d("json", "encrypt:"+AESCrypt.getInstance("AES_KEY_16_BYTES").encrypt(obj.toString()));
			 // The server receives this ciphertext under the json name, not the plain JSON text.
			 NameValuePair pair = new BasicNameValuePair("json", AESCrypt.getInstance("AES_KEY_16_BYTES").encrypt(obj.toString()));
			param.add(pair);
			HttpUtil.AddTaskToQueueHead(url.toString(), param,
					taskId, null, onresultlistener);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
