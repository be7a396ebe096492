// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (a billing service, served by no
// registry): no payment is ever made, so pay() answers that the user cancelled (unpaid, status
// 6001). Only a test's own call to setPaidForTest(true) makes it answer paid (status 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paidForTest;

	public PayTask(Activity activity) {
	}

	/** For tests only: true makes pay() answer paid, false (the default) unpaid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
