// Stand-in for UMeng share's com.umeng.socialize.media.WBShareCallBackActivity (the Weibo share
// callback screen, served by no registry): no Weibo app answers here, so it shows nothing and
// closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
