package com.taldabex.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.taldabex.bean.OrderGenerateResult;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.json.JSONObject;

/**
 * Alipay payment: builds the order string as BookShopUtil.getNewOrderInfo does, signs it with the
 * merchant key the server sent (RSA, SHA1), hands it to Alipay's PayTask on a background thread
 * and reports through the handler: 4 = show loading (before paying), then 1 = paid, 2 = not paid
 * (cancelled, failed), 3 = error; the message text is the obj.
 */
public class PayUtils {

	/**
	 * @param paymentInfo partner, out_trade_no, subject, price, notify_url, seller_email
	 * @param payInfo     alipay_key (the RSA private key, PKCS8 in Base64)
	 */
	public static void startAliPayUi(JSONObject paymentInfo, JSONObject payInfo,
			final Activity activity, final Handler handler) {
		final String payString;
		try {
			OrderGenerateResult order = new OrderGenerateResult();
			order.setPartner(paymentInfo.getString("partner"));
			order.setOutTradeNo(paymentInfo.getString("out_trade_no"));
			order.setSubject(paymentInfo.getString("subject"));
			order.setBody(paymentInfo.getString("subject"));
			order.setTotalMoney(paymentInfo.getString("price"));
			order.setNotifyUrl(paymentInfo.getString("notify_url"));
			order.setSellerId(paymentInfo.getString("seller_email"));
			order.setItBPay("1");
			String orderInfo = BookShopUtil.getNewOrderInfo(order);
			String sign = sign(orderInfo, payInfo.getString("alipay_key"));
			payString = orderInfo + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&"
					+ BookShopUtil.getSignType();
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(BookShopConstants.RQF_PAY_ERR, "订单信息有误，无法支付").sendToTarget();
			return;
		}

		handler.sendEmptyMessage(4);
		new Thread() {
			@Override
			public void run() {
				try {
					String result = new PayTask(activity).pay(payString, true);
					String resultStatus = getValue(result, "resultStatus");
					if (BookShopConstants.PAY_SUCCESS_CODE.equals(resultStatus)) {
						handler.obtainMessage(BookShopConstants.RQF_PAY_SUCCESS, MessageUtil.PAY_SUCCESS)
								.sendToTarget();
					} else {
						String memo = getValue(result, "memo");
						handler.obtainMessage(BookShopConstants.RQF_PAY_FAILURE,
								BookShopUtil.isEmpty(memo) ? "支付失败" : memo).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(BookShopConstants.RQF_PAY_ERR, "支付出错，请稍后重试").sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * RSA (SHA1withRSA) signature of content with a PKCS8 private key given in Base64, as Base64.
	 */
	private static String sign(String content, String privateKey) throws Exception {
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(key);
		signature.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/**
	 * Reads one field of Alipay's answer, e.g. "resultStatus={9000};memo={};result={...}".
	 */
	private static String getValue(String result, String key) {
		if (result == null) {
			return null;
		}
		String start = key + "={";
		int from = result.indexOf(start);
		if (from < 0) {
			return null;
		}
		from += start.length();
		int to = result.indexOf("}", from);
		return to < 0 ? result.substring(from) : result.substring(from, to);
	}
}
