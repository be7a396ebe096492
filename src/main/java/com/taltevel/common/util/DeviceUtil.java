package com.taltevel.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

/**
 * Screen size (filled by BaseApplication at start), dp conversion and the device's id.
 */
public class DeviceUtil {
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	public static int dip2px(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The device's id, at least 16 characters: it is the AES key text of data kept on this device.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		StringBuilder sb = new StringBuilder(id == null ? "" : id);
		while (sb.length() < 16) {
			sb.append('0');
		}
		return sb.toString();
	}
}
