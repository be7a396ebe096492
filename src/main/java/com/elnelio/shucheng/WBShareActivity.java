/*
 * Empty activity; all share callback handling comes from the Umeng WBShareCallBackActivity it
 * extends.
 */
package com.elnelio.shucheng;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
