/*
 * Holds one bound-device entry in public fields, and tells whether it is the current device by
 * comparing its mac with what Utils2_1.getImei returns for the application.
 */
package com.taldabex.bean;

import com.elnelio.BaseApplication;
import com.elnelio.unity.Utils2_1;

public class DevicemanagerItemBean {
	public static final String AVAILABLE = "AVAILABLE"; // 可用
	public static final String DISABLE = "DISABLE"; // 禁用

	public String id;
	public String mac;
	public String deviceType;
	public String platform;
	public String status;
	public String bindDate;
	public String userName;

	// 是否我的设备，根据mac判断
	public boolean isMyDevice() {
		// Throws NullPointerException when mac is null; a null getImei result just gives false.
		return mac.equals(Utils2_1.getImei(BaseApplication.getInstance()));
	}

}
