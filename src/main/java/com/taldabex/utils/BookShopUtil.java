/*
 * Static helpers for the book shop client that describe the device, read the current user from the
 * local database, send requests to the shop server and map replies into app objects. The request
 * helpers put the user name from getUserName and the array from getDeviceInfo into a params bean.
 * They serialize it with fastjson and post it through sendToServer as a single "json" body field.
 * Replies arrive asynchronously in a RequestCallBack. getOrderInfo then reports to a Handler with
 * the BookShopConstants.RQF_PAY_* codes. Login state is read from DBAdapter and mirrored in
 * BaseApplication, which isLoginLayout and Logout update. getGoodsInfo and getBookInfo turn reply
 * JSON into GoodsInfo.
 */
package com.taldabex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.taldabex.bean.DeviceInfo;
import com.taldabex.bean.GoodList;
import com.taldabex.bean.GoodsInfo;
import com.taldabex.bean.IndexPageImagePlayerParams;
import com.taldabex.bean.IndexRecommendListParams;
import com.taldabex.bean.OrderGenerateParams;
import com.taldabex.bean.OrderGenerateResult;
import com.taldabex.custom.view.GuideGallery;
import com.taldabex.login.LoginActivity;
import com.taldabex.server.callback.BookShopIndexCallBack;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.unity.Utils2_1;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltevel.common.util.DeviceUtil;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShopUtil {

	/**
	 * 获得设备信息
	 * 
	 * @return
	 */
	public static DeviceInfo[] getDeviceInfo() {
		// Builds a single DeviceInfo from app config and system properties and wraps it in a
		// one-element array, the form the params beans take through setDeviceInfo. The app id
		// depends on Utils2_1.isPad. The Mac field is filled from Utils2_1.getImei. Resolution
		// joins the screen size with "*": width 1080 and height 1920 give "1080*1920".
		DeviceInfo deviceinfo = new DeviceInfo();
		if (Utils2_1.isPad()) {
			deviceinfo.setAppId(BasicConfig.APPID_PAD);
		} else {
			deviceinfo.setAppId(BasicConfig.APPID_PHONE);
		}
		deviceinfo.setAppVersion(BaseApplication.VERSION_NAME);
		deviceinfo.setMac(Utils2_1.getImei(BaseApplication.getInstance()));
		deviceinfo.setNetType(Utils2_1.getNetType(BaseApplication.getInstance()));
		deviceinfo.setResolution((new StringBuilder())
				.append(DeviceUtil.SCREEN_WIDTH).append("*")
				.append(DeviceUtil.SCREEN_HEIGHT).toString());
		deviceinfo.setSiteId(BasicConfig.SITE_ID);
		deviceinfo.setSysVersion(android.os.Build.VERSION.SDK);
		deviceinfo.setTerminalModel(Build.PRODUCT);
		deviceinfo.setTerminalType("Android");

		DeviceInfo[] deArr = { deviceinfo };
		return deArr;
	}

	public static JSONArray getDeviceInfoObj() {

		// Carries the same device fields as getDeviceInfo, but as an org.json object under
		// capitalized keys inside a one-element JSONArray. If a put throws JSONException, the
		// object is never added and the array comes back empty.
		JSONObject contentJo = new JSONObject();
		JSONArray ja = new JSONArray();
		try {
			contentJo.put("SiteID", BasicConfig.SITE_ID);
			contentJo.put("AppVersion", BaseApplication.VERSION_NAME);
			contentJo.put("TerminalType", "Android");
			contentJo.put("SysVersion", android.os.Build.VERSION.SDK);
			contentJo.put("Mac", Utils2_1.getImei(BaseApplication.getInstance()));
			contentJo.put("NetType",
					Utils2_1.getNetType(BaseApplication.getInstance()));
			contentJo.put("TerminalModel", Build.PRODUCT);

			contentJo.put("Resolution", (new StringBuilder())
					.append(DeviceUtil.SCREEN_WIDTH).append("*")
					.append(DeviceUtil.SCREEN_HEIGHT).toString());

			ja.put(contentJo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		
		return ja;
	}

	/**
	 * 获取用户名
	 * 
	 * @return 用户名
	 */
	public static String getUserName() {
		// Returns null when no user record is stored, so requests built while logged out carry a
		// null user name.
		return DBAdapter.getInstance(BaseApplication.getInstance())
				.getUserInfoData() == null ? null
				: DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData().name;
  }

	/**
	 * 返回用户Id
	 * 
	 * @return 用户Id
	 */
	public static String getUserId() {
		// Requires a stored user: getUserInfoData() is dereferenced without the null check that
		// getUserName makes.
		return String.valueOf(DBAdapter.getInstance(
				BaseApplication.getInstance()).getUserInfoData().id);
	}

	/**
	 * 将网络链接图片显示到ImageView控件
	 * 
	 * @param imageUrl
	 *            网络链接图片地址
	 * @param imageView
	 *            图片显示控件
	 */
	public static void showAsUrlToImageView(String imageUrl,
			ImageView imageView) {
		// imageUrl is appended to SERVER_BASE_PATH as is, which already ends in "/", so it must be
		// a relative path without a leading slash.
		String url = BookShopConstants.SERVER_BASE_PATH + imageUrl;

		ImageLoader.getInstance().displayImage(url, imageView,
				BaseApplication.getInstance().options);
	}

	/**
	 * 请求
	 * 
	 * @param requestUrl
	 *            请求URL
	 * @param requestParams
	 *            请求参数
	 * @param requestCallBack
	 *            处理类
	 */
	public static void sendToServer(String requestUrl,
			NameValuePair requestParams, RequestCallBack<String> requestCallBack) {
		// A new HttpUtils is made on each call and the single name-value pair is the whole POST
		// body; the method returns at once and the outcome reaches only requestCallBack.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(requestParams);
		http.send(HttpRequest.HttpMethod.POST, requestUrl, params,
				requestCallBack);
	}

	public static boolean isEmpty(Object str) {
		// "".equals(str) is true only for a String of length zero, so whitespace, or an empty
		// non-String object such as a StringBuilder, counts as not empty.
		return str == null || "".equals(str) ? true : false;
	}

	public static boolean isNotEmpty(Object str) {
		return !(str == null || "".equals(str));
	}

	/**
	 * OK always dismisses the dialog; when isClose is true, mContext is cast to Activity and
	 * finished unless it is already finishing, so callers passing true must pass an Activity.
	 */
	public static void messageDialog(final Context mContext, String message,
			final boolean isClose) {
		new AlertDialog.Builder(mContext).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (isClose && !((Activity) mContext).isFinishing()) {
							((Activity) mContext).finish();
						}
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 给数据展示View设置宽高
	 * 
	 * @param view
	 *            目标视图
	 * @param dividendWidth
	 *            宽度的被除数
	 * @param saleHeight
	 *            高的被乘数
	 * @param dividentHeight
	 *            高度的被除数
	 * @param margin
	 *            两边的空间 pading之和
	 * @param childMargin
	 *            子控件之间的空间
	 */
	public static void setImageLayoutParams(final ImageView view,
			int dividendWidth, int saleHeight, int dividentHeight, int margin,
			int childMargin) {

		// The usable width is the screen width minus twice margin and twice childMargin, split
		// into dividendWidth columns with integer division. For example, screen 1080, margin 20,
		// childMargin 10 and dividendWidth 3 give (1080-40-20)/3 = 340. The height is
		// width*saleHeight/dividentHeight, multiplied first: with 4 and 3 that is 1360/3 = 453. A
		// zero divisor throws ArithmeticException.
		int width = (BaseApplication.getInstance().getScreenWidth()
				- margin * 2 - childMargin * 2)
				/ dividendWidth;
		int height = width * saleHeight / dividentHeight;
		// When the view has no layout params yet, the computed size is dropped and the view is
		// left unchanged.
		if (view.getLayoutParams() != null) {
			view.getLayoutParams().width = width;
			view.getLayoutParams().height = height;
		}

	}

	/**
	 * Returns true when a user is stored. Otherwise it opens LoginActivity and returns false.
	 * isLoginOpen records which branch ran, so callers should stop their action on false.
	 */
	public static boolean isLoginLayout(Context context) {

		if (DBAdapter.getInstance(BaseApplication.getInstance())
				.getUserInfoData() != null) {
			BaseApplication.getInstance().isLoginOpen = false;
			return true;
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			BaseApplication.getInstance().isLoginOpen = true;
			return false;

		}

	}
	
	/**
	 * Download work is paused and cleared first. Then the in-memory user info in BaseApplication
	 * is cleared, and last the stored user row is deleted through the given context.
	 */
	public static void Logout(Context mContext) {

		// 点击注销
		// 设置所有下载任务暂停
		DownloadManager.getInstance()
 .allWifiPause();

		// 在注销时暂停视频下载
		DownloadVideoManager.getInstance()
 .pauseDownload();

		// 清除视频下载器
		DownloadVideoManager.getInstance().clearDownloaders();

		// 移除解压线程
		DownloadManager.getInstance()
 .removeAllZipThread();

		// 清除下载列表
		DownloadManager.getInstance()
 .clearDownloadList();

		// 清除用户信息
		 BaseApplication.getInstance().cleanUserInfo();

		 // 删除DB中的用户信息
		 DBAdapter.getInstance(mContext).deleteUserInfoData();
	}

	/**
	 * 首页推荐、特价、排行列表 (old shop): dataType "recommend", "special", "click" or "sale". The
	 * reply (IndexRecommendListResult) goes to the callback.
	 */
	public static void getIndexRecommendList(String dataType, String pageIndex,
			String pageSize, RequestCallBack<String> requestCallBack) {
		// Posts to a fixed shop host rather than SERVER_BASE_PATH; pageIndex and pageSize are
		// passed through as strings such as BookShopConstants.PAGE_INDEX "0" and PAGE_SIZE "10",
		// and the user name may be null when logged out.
		IndexRecommendListParams params = new IndexRecommendListParams();
		params.setUserName(getUserName());
		params.setDataType(dataType);
		params.setPageIndex(pageIndex);
		params.setPageSize(pageSize);
		params.setDeviceInfo(getDeviceInfo());
		sendToServer("http://shop.example/" + BookShopConstants.INDEX_RECOMMENDLIST_URL,
				new BasicNameValuePair("json", JSON.toJSONString(params)), requestCallBack);
	}

	/**
	 * 首页图片轮播 (old shop): loads the index pictures into the gallery.
	 */
	public static void getIndexImagePlayer(GuideGallery imagesGa, Context context) {
		IndexPageImagePlayerParams params = new IndexPageImagePlayerParams();
		// The literal equals BookShopConstants.IMAGE_CODE; BookShopIndexCallBack receives the
		// reply together with the gallery and context given here.
		params.setImageCode("BooksIndexImage");
		params.setDeviceInfo(getDeviceInfo());
		sendToServer("http://shop.example/" + BookShopConstants.IMAGE_PLAYER_URL,
				new BasicNameValuePair("json", JSON.toJSONString(params)),
				new BookShopIndexCallBack(imagesGa, context));
	}

	/**
	 * Restarts the logged-in user's unfinished book downloads.
	 */
	public static void openRestartAllDownload() {
		// The download list is refreshed from storage before restartAllDownload runs over it.
		DownloadManager.getInstance().refreshDownloadList();
		DownloadManager.getInstance().restartAllDownload();
	}

	public static void getOrderInfo(String goodId, String eisbn, final Activity mContext,
			final Handler mHandler) {
		// Generates a one-item order for the given book and, on success, opens the Alipay payment
		// UI; every outcome other than the payment UI is reported to mHandler as a message whose
		// obj is a text.
		GoodList goodList = new GoodList();
		goodList.setGoodId(goodId);
		goodList.setEisbn(eisbn);
		OrderGenerateParams params = new OrderGenerateParams();
		params.setUserName(getUserName());
		params.setGoodLists(new GoodList[] { goodList });
		params.setDeviceInfo(getDeviceInfo());
		sendToServer("http://shop.example/" + BookShopConstants.ORDER_GENERATE_URL,
				new BasicNameValuePair("json", JSON.toJSONString(params)), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failure reaches mHandler as RQF_PAY_ERR with a fixed Chinese
						// message.
						mHandler.obtainMessage(BookShopConstants.RQF_PAY_ERR, "网络连接异常，请确认").sendToTarget();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						OrderGenerateResult result = JSON.toJavaObject(JSON.parseObject(responseInfo.result),
								OrderGenerateResult.class);
						// Only the result "1" continues; otherwise the server's own message goes
						// to mHandler as RQF_PAY_FAILURE and no payment starts.
						if (!"1".equals(result.getResult())) {
							mHandler.obtainMessage(BookShopConstants.RQF_PAY_FAILURE, result.getMessage()).sendToTarget();
							return;
						}
						try {
							// The payment fields are renamed from the reply: total money goes
							// under "price" and the seller id under "seller_email".
							JSONObject paymentInfo = new JSONObject().put("partner", result.getPartner())
									.put("out_trade_no", result.getOutTradeNo()).put("subject", result.getSubject())
									.put("price", result.getTotalMoney()).put("notify_url", result.getNotifyUrl())
									.put("seller_email", result.getSellerId());
							// The private key travels in a second JSONObject under "alipay_key",
							// separate from the payment fields.
							PayUtils.startAliPayUi(paymentInfo, new JSONObject().put("alipay_key", result.getPrivatekey()),
									mContext, mHandler);
						} catch (JSONException e) {
							e.printStackTrace();
							// A JSONException while building either object is reported as
							// RQF_PAY_ERR instead of starting payment.
							mHandler.obtainMessage(BookShopConstants.RQF_PAY_ERR, "订单信息有误，无法支付").sendToTarget();
						}
					}
				});
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public static String getNewOrderInfo(OrderGenerateResult orderResult) {
		// Builds key="value" pairs joined by "&", in a fixed field order. The fixed segments split
		// their quote marks across appends, so the output reads
		// ...&service="mobile.securitypay.pay"&_input_charset="UTF-8"&payment_type="1"&seller_id="...".
		// Only notify_url is URL-encoded, with the platform default charset. it_b_pay gets a "d"
		// suffix: ItBPay 30 gives it_b_pay="30d".
		StringBuilder orderInfo = new StringBuilder();
		// 签约合作者身份ID
		orderInfo.append("partner=").append("\"").append(orderResult.getPartner()).append("\"");

		// 订单号
		orderInfo.append("&out_trade_no=").append("\"").append(orderResult.getOutTradeNo()).append("\"");

		// 商品名称
		orderInfo.append("&subject=").append("\"").append(orderResult.getSubject()).append("\"");

		// 商 品描述
		orderInfo.append("&body=").append("\"").append(orderResult.getBody()).append("\"");

		// 商品价格
		orderInfo.append("&total_fee=").append("\"").append(orderResult.getTotalMoney()).append("\"");

		// 服务器异步通知页面路径
		orderInfo.append("&notify_url=").append("\"").append(URLEncoder.encode(orderResult.getNotifyUrl())).append("\"");

		// 服务接口名称， 固定值
		orderInfo.append("&service=\"mobile.securitypay.pay");

		// 参数编码， 固定值
		orderInfo.append("\"&_input_charset=\"UTF-8");

		// 支付类型， 固定值
		orderInfo.append("\"&payment_type=\"1");

		// 签约卖家支付宝账号
		orderInfo.append("\"&seller_id=").append("\"").append(orderResult.getSellerId()).append("\"");

		// 超时时间，单位为天
		orderInfo.append("&it_b_pay=").append("\"").append(orderResult.getItBPay()+"d").append("\"");

		return orderInfo.toString();
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public static String getSignType() {

		// Written in the same key="value" form that getNewOrderInfo produces.
		return "sign_type=\"RSA\"";
	}

	/**
	 * The pattern allows one fraction digit, but setMinimumFractionDigits(2) raises the maximum to
	 * two, so "12.5" gives "￥12.50", "3" gives "￥3.00" and "12.346" gives "￥12.35". The pattern
	 * has no grouping, so 1234.5 gives "￥1234.50". A null or non-numeric money string throws from
	 * Double.parseDouble.
	 */
	public static String formatMoney(String money) {
		NumberFormat nf = new DecimalFormat("￥##.#");
		nf.setMinimumFractionDigits(2);
		double formatDouble = Double.parseDouble(money);
		return nf.format(formatDouble);
	}

	/**
	 * Reads element i of the array. optString yields "" for missing keys. If i is out of range or
	 * the element is not an object, the JSONException is printed and the GoodsInfo is returned
	 * only partly filled, or empty.
	 */
	public static GoodsInfo getGoodsInfo(JSONArray arry, int i) {
		GoodsInfo info=new GoodsInfo();
		try {
			info.setId(arry.getJSONObject(i).optString("id"));
			info.setEisbn(arry.getJSONObject(i).optString("eisbn"));
			info.setTitle(arry.getJSONObject(i).optString("title"));
			info.setBodyText(arry.getJSONObject(i).optString("bodytext"));
			info.setBookSize(arry.getJSONObject(i).optString("booksize"));
			info.setPrice(arry.getJSONObject(i).optString("price"));
			info.setPublishDate(arry.getJSONObject(i).optString("publishdate"));
			info.setCoverPage(arry.getJSONObject(i).optString("coverpage"));
			info.setIsTryRead(arry.getJSONObject(i).optString("istryread"));
			info.setAuthor(arry.getJSONObject(i).optString("author"));
			info.setIsOwner(arry.getJSONObject(i).optString("isowner"));
			info.setIsComment(arry.getJSONObject(i).optString("iscomment"));
			info.setDisCountPrice(arry.getJSONObject(i).optString("discountprice"));
			// Optional keys are set only when present; when logofile is present it overwrites the
			// coverpage value set above.
			if(arry.getJSONObject(i).has("favordate")){
				info.setFavordate(arry.getJSONObject(i).optString("favordate"));
			}
			if(arry.getJSONObject(i).has("authorname")){
				info.setAuthorname(arry.getJSONObject(i).optString("authorname"));
			}
			if(arry.getJSONObject(i).has("bookname")){
				info.setBookname(arry.getJSONObject(i).optString("bookname"));
			}
			if(arry.getJSONObject(i).has("logofile")){
				info.setCoverPage(arry.getJSONObject(i).optString("logofile"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	/**
	 * Accepts two reply shapes by preferring the alternate key when present: name over title,
	 * introduction over bodytext, logofile over coverpage, authorname over author and cost over
	 * discountprice. Unlike getGoodsInfo, authorname fills the author field here.
	 */
	public static GoodsInfo getBookInfo(JSONObject obj) {
		GoodsInfo info=new GoodsInfo();
		info.setId(obj.optString("id"));
		info.setEisbn(obj.optString("eisbn"));
		if(obj.has("name")){
			info.setTitle(obj.optString("name"));
		}else{
			info.setTitle(obj.optString("title"));
		}
		if(obj.has("bookname")){
			info.setBookname(obj.optString("bookname"));
		}
		if(obj.has("introduction")){
			info.setBodyText(obj.optString("introduction"));
		}else{
			info.setBodyText(obj.optString("bodytext"));
		}
		info.setBookSize(obj.optString("booksize"));
		info.setPrice(obj.optString("price"));
		info.setPublishDate(obj.optString("publishdate"));
		if(obj.has("logofile")){
			info.setCoverPage(obj.optString("logofile"));
		}else{
			info.setCoverPage(obj.optString("coverpage"));
		}
		info.setIsTryRead(obj.optString("istryread"));
		if(obj.has("authorname")){
			info.setAuthor(obj.optString("authorname"));
		}else{
			info.setAuthor(obj.optString("author"));
		}
		info.setIsOwner(obj.optString("isowner"));
		info.setIsComment(obj.optString("iscomment"));
		if(obj.has("cost")){
			info.setDisCountPrice(obj.optString("cost"));
		}else{
			info.setDisCountPrice(obj.optString("discountprice"));
		}
		
		// Only this mapper reads hasfavor and ownertype; missing keys leave them as "".
		info.setHasfavor(obj.optString("hasfavor"));
		info.setOwnertype(obj.optString("ownertype"));
		return info;
	}

}
