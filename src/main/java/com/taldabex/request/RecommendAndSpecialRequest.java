/*
 * Requests a page from the fixed indexRecommendList command, which HomePageRequest also uses for
 * its recommend task. This version adds a data type, paging, sort order and an extra datainfo
 * array to the body.
 */
package com.taldabex.request;

import android.util.Log;

import com.taldabex.utils.BookShopUtil;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendAndSpecialRequest
{
	public RecommendAndSpecialRequest(){
		
	}
	/**
	 * 主页推荐和专题请求
	 * @param datatype
	 * @param name
	 * @param pagesize
	 * @param pageindex
	 * @param order
	 * @param orderby
	 * @param datainfo
	 * @param taskid
	 * @param onresultlistener
	 */
	public static void sendRequest(String datatype,String name,String pagesize,String pageindex,String order,
			String orderby,JSONArray datainfo,int taskid,TaskEntity.OnResultListener onresultlistener) {
		String url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=indexRecommendList";
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			obj.put("DataType", datatype);
			obj.put("PageIndex", pageindex);
			obj.put("PageSize", pagesize);	
			obj.put("Order",order);
			obj.put("OrderBy",orderby);
			// datainfo goes in as a nested JSON array. A null array removes the key from the body.
			obj.put("datainfo", datainfo);
			// The name argument is sent as UserName. PageIndex and PageSize stay strings, so a
			// pagesize of "20" appears as "20" in the body.
			obj.put("UserName", name);
			obj.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			NameValuePair pair = new BasicNameValuePair("json", obj.toString());
			param.add(pair);
			Log.d("request_debug", obj.toString());
			Log.d("request_debug", url.toString());
			HttpUtil.AddTaskToQueueHead(url.toString(), param,
					taskid, null, onresultlistener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
