// Stand-in for UMeng share's com.umeng.socialize.UMShareConfig (a sign-in service, served by no
// registry): the sign-in option the app sets; it is only kept.
package com.umeng.socialize;

public class UMShareConfig {

	boolean needAuthOnGetUserInfo;

	public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
		needAuthOnGetUserInfo = need;
		return this;
	}
}
