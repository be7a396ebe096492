/*
 * Parses a device list response from a JSON string into DevicemanagerItemBean objects. When
 * BasicConfig.IS_FINAL_HOST is set, a result of 0 returns the message String instead of a list, so
 * callers must check which type came back. Any exception is logged and the list built so far is
 * returned, which is null if the failure came before the list was created.
 */
package com.taldabex.bean;

import android.text.TextUtils;

import com.elnelio.BasicConfig;
import com.taltevel.common.http.ParseInfo;
import com.taltevel.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceManagerParse  implements ParseInfo {

	@Override
	public Object parseInBackgroud(Object data) {
		List<DevicemanagerItemBean> items = null;
		JSONArray ja = null;
		try {
			String dataString = (String) data;

			Logg.d("DeviceManagerParse", dataString);
			JSONObject jobj = new JSONObject(dataString);
			if(BasicConfig.IS_FINAL_HOST) {
				if (jobj.getInt("result") == 0) {
					// 错误信息
					return jobj.optString("message");
				} else {
					JSONObject json = new JSONObject(dataString);
					String dataStr = json.getString("List");
					ja = new JSONArray(dataStr);

					items = new ArrayList<DevicemanagerItemBean>();
				}
			}

			// A field from each element is copied only when its key is present, so a missing key
			// leaves that bean field at its default.
			if (ja.length() > 0) {
				int addIndex = 0;
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					DevicemanagerItemBean item = new DevicemanagerItemBean();

					if (jo.has("id")) {
						item.id = jo.optString("id");
					}
					if (jo.has("mac")) {
						item.mac = jo.optString("mac");
					}
					if (jo.has("deviceinfojson")) { // 获得终端类型
						// deviceinfojson holds JSON as a string, and only its TerminalModel value
						// is taken as deviceType; an empty string is skipped before parsing.
						String deviceInfo = jo.optString("deviceinfojson");
						if (!TextUtils.isEmpty(deviceInfo)) {
							JSONObject json = new JSONObject(deviceInfo);
							if (json.has("TerminalModel")) {
								item.deviceType = json
										.optString("TerminalModel");
							}
						}
					}
					if (jo.has("username")) {
						item.userName = jo.optString("username");
					}
					if (jo.has("platform")) { // 获得终端类型
						item.platform = jo.optString("platform");
					}
					if (jo.has("addtime")) {
						item.bindDate = jo.getString("addtime");
					}
					if (jo.has("status")) {
						item.status = jo.getString("status");
					}


					// available devices are kept at the front of the list
					if("AVAILABLE".equals(item.status)){
						// Tracing the statuses X, AVAILABLE, Y, AVAILABLE: X is appended, the
						// first AVAILABLE goes to index 0, Y is appended, and the second AVAILABLE
						// goes to index 1, giving A1, A2, X, Y.
						items.add(addIndex,item);
						addIndex++;
					}else{
						items.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

}
