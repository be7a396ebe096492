/*
 * Sends either the sMSSend or the mobileRegist command, chosen by task id. Both use one body of
 * mobile, SMS code, password and device info.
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

public class PhoneRegisterRequest
{
	public PhoneRegisterRequest(){
		
	}
	/**
	 * 发送短信验证码,手机注册
	 * @param mobile
	 * @param smscode
	 * @param password
	 * @param taskid
	 * @param onResultListener
	 */
	public static void sendRequest(String mobile,String smscode,String password,int taskid,TaskEntity.OnResultListener onResultListener) {
		String url = null;
		
		// Any other id leaves url null. url.toString() in the queue call then throws, the catch
		// prints it, and nothing is queued.
		if(taskid==BookShopConstants.SEND_SMS_TASK ){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=sMSSend";
		}else if(taskid==BookShopConstants.PHONE_REGISTER_TASK){
			url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=mobileRegist";
		}
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			obj.put("Mobile", mobile);
			// SMSCode and Password are put for both commands. When a caller passes null for
			// either, org.json leaves that key out.
			obj.put("SMSCode", smscode);
		      obj.put("Password", password);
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
