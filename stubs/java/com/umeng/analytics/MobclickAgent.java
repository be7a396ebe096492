// Stand-in for UMeng analytics' com.umeng.analytics.MobclickAgent (an analytics service, served by
// no registry): the calls the app makes are accepted and nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String uid) {
	}
}
