/*
 * Runs a paged keyword search with the fixed searchGoodsList command. The search word, page size
 * and index, user name and device info are sent as one JSON form field.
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

public class SearchByHotWordsRequest
{
	public SearchByHotWordsRequest(){
		
	}
	
	/**
	 * 热词搜索列表
	 * @param searchword
	 * @param name
	 * @param pageIndex
	 * @param pageSize
	 * @param taskid
	 * @param onResultListener
	 */
	public static void sendRequest(String searchword,String name,String pageIndex,String pageSize,int taskid,TaskEntity.OnResultListener onResultListener) {
		String url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=searchGoodsList";
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			// searchword is sent as given, with no trimming here. BasicNameValuePair holds the
			// whole serialized JSON as one value.
			obj.put("SearchWord", searchword);
			obj.put("PageSize", pageSize);
			obj.put("PageIndex", pageIndex);
			obj.put("UserName", name);
			obj.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			NameValuePair pair = new BasicNameValuePair("json", obj.toString());
			param.add(pair);
			HttpUtil.AddTaskToQueueHead(url.toString(), param,
					taskid, null, onResultListener);
		
		} catch (Exception e) {
			// Failures are only printed, so an exception leaves the search unqueued and the caller
			// uninformed.
			e.printStackTrace();
		}
	}
}
