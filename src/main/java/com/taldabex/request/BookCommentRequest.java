/*
 * Builds and queues a request for either a book's comment list or the user's try-read books,
 * choosing the server command from the task id. The paging, filter and user values, plus device
 * info, go into one JSON object that is sent as the single form parameter named json.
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

public class BookCommentRequest
{
	public BookCommentRequest(){
		
	}
	/**
	 * 教材评论,用户试读书籍
	 * @param eisbn
	 * @param onlymine
	 * @param username
	 * @param pageIndex
	 * @param pageSize
	 * @param taskId
	 * @param onResultListener
	 */
	public static void sendRequest(String eisbn,String onlymine,String username,String pageIndex,String pageSize,
			int taskId,TaskEntity.OnResultListener onResultListener) {
		String url = null;
		
		// Both comment task ids share one command, and ids 17 and 42 select the try-read list. Any
		// other id leaves url null, so url.toString() below throws. The catch prints the trace and
		// nothing is queued.
		if(taskId==BookShopConstants.BOOK_COMMENT_TASK||taskId==BookShopConstants.BOOK_COMMENT_MORE_TASK){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=bookCommentList";
		}else if(taskId==17||taskId==42){	
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=userTryBooks";
		}
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			obj.put("EISBN", eisbn);
			obj.put("OnlyMine", onlymine);
			obj.put("UserName", username);
			obj.put("PageIndex", pageIndex);
			obj.put("PageSize", pageSize);	
			obj.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			NameValuePair pair = new BasicNameValuePair("json", obj.toString());
			param.add(pair);
			HttpUtil.AddTaskToQueueHead(url.toString(), param,
					taskId, null, onResultListener);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
