/*
 * Handles two member commands that share one body, picked by task id: editMemberLogo for a new
 * avatar and loadMemberInfo for member info. The avatar data, its file type and the user name are
 * put into the JSON in both cases.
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

public class ChangeUserLogoRequest
{
	public ChangeUserLogoRequest(){
		
	}
	/**
	 * 修改用户头像,获取用户资料
	 * @param coldeLogo
	 * @param fileType
	 * @param username
	 * @param taskid
	 * @param onResultListener
	 */
	public static void sendRequest(String coldeLogo,String fileType,String username,int taskid,
			TaskEntity.OnResultListener onResultListener) {
		String url = null;
		
		// Any other task id leaves url null. The url.toString() in the second Log.d then throws,
		// the catch prints it, and nothing is queued.
		if(taskid==BookShopConstants.CHANGE_USER_LOGO_TASK ){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=editMemberLogo";
		}else if(taskid==BookShopConstants.GET_USER_INFO_TASK){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=loadMemberInfo";
		}
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			// The coldeLogo argument goes out under the key CodeOfLogo.
			obj.put("CodeOfLogo", coldeLogo);
			obj.put("FileType", fileType);
			obj.put("UserName", username);
			obj.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			NameValuePair pair = new BasicNameValuePair("json", obj.toString());
			param.add(pair);
			Log.d("request_debug", obj.toString());
			Log.d("request_debug", url.toString());
			HttpUtil.AddTaskToQueueHead(url.toString(), param,
					taskid, null, onResultListener);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
