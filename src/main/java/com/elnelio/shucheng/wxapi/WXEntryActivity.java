/*
 * Empty activity; all callback handling comes from Umeng's WXCallbackActivity, which it extends.
 */
package com.elnelio.shucheng.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
