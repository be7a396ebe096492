/*
 * Base class for the request beans here, holding the DeviceInfo array that each request sends
 * under the key deviceinfo.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class BookShopBaseParams {

	private DeviceInfo[] deviceInfo;

	@JSONField(name = "deviceinfo")
	public DeviceInfo[] getDeviceInfo() {
		return deviceInfo;
	}

	@JSONField(name = "deviceinfo")
	public void setDeviceInfo(DeviceInfo[] deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

}
