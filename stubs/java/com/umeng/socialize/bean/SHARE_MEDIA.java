// Stand-in for UMeng share's com.umeng.socialize.bean.SHARE_MEDIA (a sign-in and share service,
// served by no registry): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
