/*
 * Fetches either a page of catalogsales results (task ids 31 and 49) or a catalog's children
 * through syncCatalogList (id 36). The catalog code, paging values and user name go in one JSON
 * field.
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

public class RankingBookRequest
{
	public RankingBookRequest(){
		
	}
	/**
	 * 排行榜获取菜单列表
	 * @param ClassifyTitle 目录内部编码
	 * @param pageindex
	 * @param pagesize
	 * @param username
	 * @param taskid
	 * @param onResultListener
	 */
	public static void sendRequest(String ClassifyTitle,String pageindex,String pagesize,String username,int taskid,TaskEntity.OnResultListener onResultListener) {
		String url = null;
		
		// Ids 31 and 49 share the sales command. Any id outside 31, 49 and 36 leaves url null, so
		// the queue call throws and the catch prints it.
		if(taskid==31 ||taskid==49 ){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=catalogsales";
		}else if(taskid==36){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=syncCatalogList";
		}
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			// The ClassifyTitle argument is sent under the key CatalogInnerCode.
			obj.put("CatalogInnerCode", ClassifyTitle);
			obj.put("PageIndex", pageindex);
			obj.put("PageSize", pagesize);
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
