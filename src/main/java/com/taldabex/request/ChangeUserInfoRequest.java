/*
 * Submits edited member details through the editMemberInfo command. Profile fields, the current
 * and new password, and the user name go into one JSON object sent as the json form parameter.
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

public class ChangeUserInfoRequest
{
	public ChangeUserInfoRequest(){
		
	}
	/**
	 * 修改用户资料
	 * @param realname
	 * @param mobile
	 * @param tel
	 * @param address
	 * @param email
	 * @param password
	 * @param newpassword
	 * @param username
	 * @param taskid
	 * @param onResultListener
	 */
	public static void sendRequest(String realname,String mobile,String tel,String address,
			String email,String password,String newpassword,String username,int taskid,TaskEntity.OnResultListener onResultListener) {
		String url = "http://api.readershop.example/books/ebooks_mobile.zaction?command=editMemberInfo";
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			obj.put("RealName", realname);
			obj.put("Mobile", mobile);
			obj.put("Tel",tel);
			obj.put("Email", email);
			obj.put("Address", address);
			// Both the current Password and NewPassword travel in the same body. A null
			// newpassword leaves that key out entirely, since org.json removes a key put with a
			// null value.
			obj.put("Password", password);
			obj.put("NewPassword", newpassword);
			obj.put("UserName", username);
			obj.put("deviceinfo", BookShopUtil.getDeviceInfoObj());
			NameValuePair pair = new BasicNameValuePair("json", obj.toString());
			param.add(pair);
			HttpUtil.AddTaskToQueueHead(url.toString(), param,
					taskid, null, onResultListener);
			
		} catch (Exception e) {
			// A failure is only printed. sendRequest returns normally, so the caller gets no
			// exception and nothing is queued.
			e.printStackTrace();
		}
	}
}
