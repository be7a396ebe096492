// Stand-in for UMeng share's com.umeng.weixin.callback.WXCallbackActivity (the WeChat sign-in and
// share callback screen, served by no registry): no WeChat app answers here, so it shows nothing
// and closes at once.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
