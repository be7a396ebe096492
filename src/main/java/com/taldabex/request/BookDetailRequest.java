/*
 * Sends one of six book-level commands, chosen by task id: basic info, catalog, add or cancel
 * favourite, addTryRead for id 10, and related books. Every command gets the same JSON body of
 * book and user identifiers, and the same id goes to the queue with the listener.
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

public class BookDetailRequest
{
	public BookDetailRequest(){
		
	}
	/**
	 * 书籍详情
	 * @param eisbn
	 * @param userid
	 * @param bookid
	 * @param goodid
	 * @param username
	 * @param taskid
	 * @param onresultlistener
	 */
	public static void sendRequest(String eisbn,String userid,String bookid,String goodid,
			String username,int taskid,TaskEntity.OnResultListener onresultlistener) {
		String url = null;
		
		// An id outside these six branches leaves url null. The first Log.d then throws on
		// url.toString(), the catch prints it, and no task is queued.
		if(taskid==BookShopConstants.BOOK_DETAIL_TASK ){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=bookBasicInfo";
		}else if(taskid==BookShopConstants.BOOK_CATALOG_TASK){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=getCatalog";
		}else if(taskid==BookShopConstants.BOOK_COLLECTION_TASK){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=addGoodsFavor";
			
		}else if(taskid==BookShopConstants.CANCEL_COLLECTION_TASK){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=cancleGoodsFavor";
			
		}else if(taskid==10){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=addTryRead";
			
		}else if(taskid==BookShopConstants.RELATED_BOOKS_TASK){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=RelatedBooks";
			
		}
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		
		JSONObject obj = new JSONObject();
		try {
			// Every field is sent whichever command is chosen. org.json removes a key whose value
			// is put as null, so a null goodid, for example, is simply absent from the body.
			obj.put("EISBN", eisbn);
			obj.put("UserID", userid);
			obj.put("BookID", bookid);
		    obj.put("GoodID", goodid);
			obj.put("UserName", username);
			obj.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			// The whole object is serialized into one form value, so the server gets a single json
			// field rather than one parameter per key.
			NameValuePair pair = new BasicNameValuePair("json", obj.toString());
			param.add(pair);
			Log.d("request_debug", url.toString());
			Log.d("request_debug", obj.toString());
			HttpUtil.AddTaskToQueueHead(url.toString(), param,
					taskid, null, onresultlistener);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
