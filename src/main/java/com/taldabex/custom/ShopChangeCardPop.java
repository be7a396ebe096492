/*
 * Shows a centred popup that redeems an exchange card number for a book in two steps. The first
 * button checks the typed number and the stored user name, then posts the number with device info
 * to a card-query command. On an unredeemed result, it swaps the input layout for a confirmation
 * layout showing the book's title, author and cover. The second button posts the cardNo saved at
 * the first step, with the user name, to an exchange command, and closes the popup whatever the
 * answer. Network failures are only logged, so the user sees no message for them.
 */
package com.taldabex.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldabex.bean.BookShopBaseResult;
import com.taldabex.bean.ExchangeCardsGoodsParams;
import com.taldabex.bean.QueryCardsInfoParams;
import com.taldabex.bean.QueryCardsInfoResult;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.shucheng.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopChangeCardPop extends PopupWindow implements View.OnClickListener{
	
	private EditText changeCardNo;
	private Button btnChange;
	private Context context;
	/**
	 * Two layouts are shown one at a time: the input layout first, then the confirmation layout
	 * after a successful query.
	 */
	private RelativeLayout changeCardLy;
	private RelativeLayout sureChangeLy;
	private TextView bookName;
	private TextView bookAuthor;
	private ImageView bookImg;
	private Button btnSureChange;
	/**
	 * The number read at the query step and reused by the confirm step, so the exchange request
	 * sends the number that was queried even if the text box changes later.
	 */
	private String cardNo;
	
	@SuppressWarnings("deprecation")
	public ShopChangeCardPop(Context mContext, View parent) {
		// The popup shows itself from the constructor, centred over the parent's window; callers
		// do not call a show method.
		super(mContext);
		this.context = mContext;
		View view = View.inflate(mContext, R.layout.shop_change_card, null);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// ADJUST_PAN pans the popup window so that the focused card field stays visible above the
		// soft keyboard.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.update();
		changeCardNo = (EditText) view.findViewById(R.id.changeCardNo);
		btnChange = (Button) view.findViewById(R.id.btn_change);
		btnChange.setOnClickListener(this);
		changeCardLy = (RelativeLayout) view.findViewById(R.id.changeCardLy);
		sureChangeLy = (RelativeLayout) view.findViewById(R.id.sureChangeLy);
		bookName = (TextView) view.findViewById(R.id.bookName);
		bookAuthor = (TextView) view.findViewById(R.id.bookAuthor);
		bookImg = (ImageView) view.findViewById(R.id.bookImg);
		btnSureChange = (Button) view.findViewById(R.id.btn_sure_change);
		btnSureChange.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_change:
			cardNo = changeCardNo.getText().toString();
			// Empty input stops here with a dialog, before the login check and before any request.
			if (BookShopUtil.isEmpty(cardNo)) {
				BookShopUtil.messageDialog(context,
						"请输入兑换卡号", false);
				return;
			}
			
			if (BookShopUtil.isEmpty(BookShopUtil.getUserName())) {
				BookShopUtil.messageDialog(context,
						"请先登录，再进行该操作", false);
				return;
			}
			
			QueryCardsInfoParams queryCardParams = new QueryCardsInfoParams();
			queryCardParams.setCardNo(cardNo);
			queryCardParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
			// The request body is a single form field named json that holds the serialized params,
			// for example the card number and the device info as one JSON object string.
			NameValuePair paa = new BasicNameValuePair("json",JSON.toJSONString(queryCardParams));
			String url_queryCard = "http://store.example/books/mobile.zaction?command=queryCardsInfo";
			// sendToServer returns before the answer arrives; the views change only inside
			// onSuccess.
			BookShopUtil.sendToServer(url_queryCard, paa, new RequestCallBack<String>(){
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.d("error", msg);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.d("queryCard_result", responseInfo.result);
					QueryCardsInfoResult queryCardResult = JSON.toJavaObject(JSON.parseObject(responseInfo.result), QueryCardsInfoResult.class);
					// The status text picks the branch. Only 未兑换 (not redeemed) fills in the book
					// details and cover and replaces the input layout with the confirmation one.
					// 已兑换 (redeemed) and 已过期 (expired) each get their own dialog. Any other
					// status, or a null parse, is reported as an invalid card, and the input stays
					// visible.
					if (queryCardResult!= null && "未兑换".equals(queryCardResult.getIsChage())) {
						bookName.setText(queryCardResult.getTitle());
						bookAuthor.setText(queryCardResult.getAuthor());
						BookShopUtil.setImageLayoutParams(bookImg, 5, 4, 3, 0, 0);
						BookShopUtil.showAsUrlToImageView(queryCardResult.getCoverPage(), bookImg);
						sureChangeLy.setVisibility(View.VISIBLE);
						changeCardLy.setVisibility(View.GONE);
					}else if (queryCardResult!= null && "已兑换".equals(queryCardResult.getIsChage())) {
						BookShopUtil.messageDialog(context,
								"该兑换卡已经兑换了，请重新输入未兑换卡号", false);
					}else if (queryCardResult!= null && "已过期".equals(queryCardResult.getIsChage())) {
						BookShopUtil.messageDialog(context,
								"该兑换卡已经过期了，请重新输入未兑换卡号", false);
					}else {
						BookShopUtil.messageDialog(context,
								"该兑换卡无效了，请重新输入有效的兑换卡号", false);
					}
				}
			});
			break;
		case R.id.btn_sure_change:
			// Nothing is checked again here; the request uses cardNo from the last query step and
			// the current user name.
			ExchangeCardsGoodsParams exchangeCardParams = new ExchangeCardsGoodsParams();
			exchangeCardParams.setUserName(BookShopUtil.getUserName());
			exchangeCardParams.setCardNo(cardNo);
			exchangeCardParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
			NameValuePair pa = new BasicNameValuePair("json",JSON.toJSONString(exchangeCardParams));
			String url = "http://store.example/books/mobile.zaction?command=exchangeCardsGoods";
			BookShopUtil.sendToServer(url, pa, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.d("error", msg);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.d("queryCard_result", responseInfo.result);
					BookShopBaseResult baseResult = JSON.toJavaObject(JSON.parseObject(responseInfo.result), BookShopBaseResult.class);
					// Success means a result field equal to the string "1". Anything else,
					// including a null parse, counts as failure. Both branches dismiss the popup
					// before showing their dialog.
					if(baseResult != null && "1".equals(baseResult.getResult())){
						dismiss();
						BookShopUtil.messageDialog(context,
								"兑换成功", false);
					}else {
						dismiss();
						BookShopUtil.messageDialog(context,
								"兑换失败", false);
					}
				}
			});
			break;
		default:
			break;
		}
		
	}

}
