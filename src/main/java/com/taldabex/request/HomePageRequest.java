/*
 * Loads one of three home-screen feeds: the image player, the recommend list or the top-level
 * catalog list. The task id chooses the command, and each one gets the same Num, UserName and
 * deviceinfo body.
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

public class HomePageRequest
{
	public HomePageRequest(){
		
	}
	/**
	 * 主界面请求
	 * @param num
	 * @param username
	 * @param taskid
	 * @param onresultlistener
	 */
	public static void sendRequest(String num,String username,int taskid,TaskEntity.OnResultListener onresultlistener) {
		String url = null;
		
		// An id outside these three leaves url null. The debug log prints only the body, so the
		// failure surfaces at url.toString() in the queue call and is printed by the catch.
		if(taskid==BookShopConstants.ADS_TASK ){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=indexPageImagePlayer";
		}else if(taskid==BookShopConstants.RECOMMEND_ADN_SPECIAL_TASK){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=indexRecommendList";
		}else if(taskid==BookShopConstants.HOME_PAGE_OTHERS_TASK){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=stairCatalogList";
			
		}
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			// Num is sent unchanged for every command; the body does not vary with the task id.
			obj.put("Num", num);
			obj.put("UserName", username);
			obj.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			NameValuePair pair = new BasicNameValuePair("json", obj.toString());
			Log.d("request_debug", obj.toString());
			param.add(pair);
			HttpUtil.AddTaskToQueueHead(url.toString(), param,
					taskid, null, onresultlistener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
