// Stand-in for UMeng share's com.umeng.socialize.UMShareAPI (sign-in and share services, served by
// no registry): no platform app is ever installed, so isInstall answers false and a sign-in
// (getPlatformInfo) answers onError with UMeng's "not installed" code 2008.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static UMShareAPI instance;

	private UMShareConfig config = new UMShareConfig();

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void setShareConfig(UMShareConfig config) {
		this.config = config;
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return false;
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onError(platform, 0, new Throwable("错误码：2008 错误信息：没有安装应用"));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
