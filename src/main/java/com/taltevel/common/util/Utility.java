package com.taltevel.common.util;

import android.content.Context;

public class Utility {
	public static int dip2pix(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
