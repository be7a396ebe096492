/*
 * Requests one page of goods inside a selected catalog using the fixed catalogGoodsList command.
 * Catalog identifiers, paging, sort fields and the user name are packed into one JSON form field.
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
import org.json.JSONObject;

public class CatalogGoodsListRequest
{
	public CatalogGoodsListRequest(){
		
	}
	/**
	 * 获取目录选中书籍列表
	 * @param classifyTitle 目录ID
	 * @param catalogInnerCode
	 * @param name
	 * @param pageSize
	 * @param pageIndex
	 * @param order
	 * @param orderby
	 * @param taskid
	 * @param onResultListener
	 */
	public static void sendRequest(String classifyTitle,String catalogInnerCode,String name,
			String pageSize,String pageIndex,String order,String orderby,int taskid,TaskEntity.OnResultListener onResultListener) {
		String url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=catalogGoodsList";
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			// The classifyTitle argument is sent as CatalogID, and catalogInnerCode travels
			// separately. Paging and sort values go as JSON strings, so a pageIndex of "1" is sent
			// as "1", not 1.
			obj.put("CatalogID", classifyTitle);
			obj.put("CatalogInnerCode",catalogInnerCode);
			obj.put("PageIndex", pageIndex);
			obj.put("PageSize", pageSize);	
			obj.put("Order",order);
			obj.put("OrderBy",orderby);
			obj.put("UserName", name);
			obj.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			NameValuePair pair = new BasicNameValuePair("json", obj.toString());
			param.add(pair);
			// Because url is a literal here, any exception caught below comes from building the
			// JSON, device info, logging or queueing, not from a missing URL.
			Log.d("request_debug", obj.toString());
			Log.d("request_debug", url.toString());
			HttpUtil.AddTaskToQueueHead(url.toString(), param,
					taskid, null, onResultListener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
