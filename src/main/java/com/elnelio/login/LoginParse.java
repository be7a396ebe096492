/*
 * Turns a server login reply in JSON into a UserBean, in one of two reply formats. Both methods
 * return null for empty input or when parsing throws, and when result is false the bean carries
 * only result and any message.
 */
package com.elnelio.login;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 用户信息解析
 */
public class LoginParse {

	/**
	 * Reads result as a boolean, then copies each profile field that is present.
	 */
	public UserBean parseData(String strResult){
		if (TextUtils.isEmpty(strResult)) {
			return null;
		}
		UserBean data =new UserBean();

		try {
			JSONObject jObject = new JSONObject(strResult);
			data.result = jObject.getBoolean("result");

			if (jObject.has("message")) {
				data.message = jObject.getString("message");
			}

			if (data.result) {

				if (jObject.has("age")) {
					data.age = jObject.getString("age");
				}

				if (jObject.has("downLoadNum")) {
					data.downLoadNum = jObject.getInt("downLoadNum");
				}

				if (jObject.has("sex")) {
					data.sex = jObject.getString("sex");
				}

				if (jObject.has("email")) {
					data.email = jObject.getString("email");
				}

				if (jObject.has("phone")) {
					data.phone = jObject.getString("phone");
				}

				if (jObject.has("ticket")) {
					data.ticket = jObject.getString("ticket");
				}

				if (jObject.has("name")) {
					data.name = jObject.getString("name");
				}

				if (jObject.has("id")) {
					data.id = jObject.getInt("id");
				}

			}
			return data;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}


	/**
	 * Reads result as an integer where only 1 means success; e.g. {"result":1,"UID":42} gives id
	 * 42 and ticket "42".
	 */
	public UserBean parseData1(String strResult){
		if (TextUtils.isEmpty(strResult)) {
			return null;
		}
		UserBean data =new UserBean();

		try {
			JSONObject jObject = new JSONObject(strResult);
			data.result = jObject.getInt("result") == 1;

			if (jObject.has("message")) {
				data.message = jObject.getString("message");
			}

			if (data.result) {

				if (jObject.has("UserName")) {
					data.name = jObject.getString("UserName");
				}

				if (jObject.has("UID")) {
					// optInt yields 0 for a non-numeric UID, which gives the ticket "0".
					data.id = jObject.optInt("UID");
					data.ticket = data.id + "";
				}

			}
			return data;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

}
