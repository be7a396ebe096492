/*
 * Turns a reply string into a ThirdpartBean, accepting both the capitalized and lowercase key sets
 * servers use here. Missing keys leave the bean's defaults. Any JSONException makes the method
 * return null instead of a half-filled bean.
 */
package com.taldabex.thirdpart.login;

import com.taldabex.login.UserBean;
import com.taltevel.common.http.ParseInfo;
import com.taltevel.common.util.Logg;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdpardParse implements ParseInfo {
	public ThirdpardParse(){
		
	}
	@Override
	public Object parseInBackgroud(Object outObject) {	
		ThirdpartBean bean = null;
		String result = (String) outObject;
		try {
			bean = new ThirdpartBean();
			Logg.d("result json", result);
			JSONObject object = new JSONObject(result);
			// Without Success the field keeps its default false, so callers see failure.
			if (object.has("Success")) {
				bean.success = object.getBoolean("Success");
			}
			// _Status wins when both keys are present; result is read only when _Status is absent.
			if (object.has("_Status")) {
				bean.states = object.getString("_Status");
			}else if (object.has("result")) {
				bean.states = object.getString("result");
			}
			if (object.has("Message")) {
				bean.msg = object.getString("Message");
			}else if (object.has("message")) {
				bean.msg = object.getString("message");
			}
			// userBean is created only when UserData exists and stays null otherwise.
			if (object.has("UserData")) {
                   bean.userBean=new UserBean();
				JSONObject json = object.getJSONObject("UserData");
				if (json.has("UID")) {
					bean.userBean.id=json.optString("UID");
					// The ticket is a string copy of the UID value just read.
					bean.userBean.ticket=String.valueOf(bean.userBean.id);
				}
				if (json.has("UserName")) {
					bean.userBean.name=json.getString("UserName");
				}
				if (json.has("NickName")) {
					bean.userBean.nickName=json.getString("NickName");
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse errors are reported to the caller as a null return.
			bean = null;
		}

		return bean;
	}
}
