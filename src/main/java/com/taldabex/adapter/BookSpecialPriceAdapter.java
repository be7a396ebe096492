/*
 * Shows discounted books in half-width cells, with cover, text, prices and a buy button per item.
 * Each book shows its discount price, and its original price struck through only when the two
 * differ. An item whose owner flag is "Y" gets a grey, non-clickable button. Any other item gets a
 * clickable button that, after a login check, shows a progress dialog and requests an order
 * through BookShopUtil.getOrderInfo. The result comes back to mHandler. clickBuyPos ties the
 * tapped item to the handler's reply, which on success marks that item owned and rebinds the list.
 */
package com.taldabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.bean.Type;
import com.taldabex.custom.view.CustomProgressDialog;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.shucheng.R;

import java.util.List;

/**
 * 限时特价列表的适配器
 *
 */
public class BookSpecialPriceAdapter extends BaseAdapter {
	private List<Type> dataList;
	private Activity mContext;
	private LayoutInflater mInflater;
	private ViewHolder viewHolder;
	/**
	 * May be null or replaced; stopProgressDialog nulls it, and startProgressDialog creates a
	 * fresh one when needed.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * Set on each buy tap and read later in mHandler, so the handler always updates the most
	 * recently tapped item.
	 */
	private int clickBuyPos;
	private AbsListView.LayoutParams lp;
	/**
	 * Cell width is half of the screen minus the margin on both sides. For example, a 1080px
	 * screen with a 20px margin gives (1080 - 40) / 2 = 520.
	 */
	private int lyWidth=0;

	public BookSpecialPriceAdapter(List<Type> dataList, Activity context, CustomProgressDialog progressDialog) {
		this.dataList = dataList;
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.progressDialog = progressDialog;
		int margin = (int)context.getResources().getDimension(R.dimen.shop_spectial_margin);
		lyWidth=(BaseApplication.getInstance().getScreenWidth()-margin*2)/2;
		lp = new AbsListView.LayoutParams(lyWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public int getCount() {
		if (dataList == null || dataList.size() == 0) {
			return 0;
		}
		return dataList.size();
	}

	public Object getItem(int position) {
		if (dataList == null || dataList.size() == 0) {
			return null;
		}
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.shop_special_price_item, null);
			viewHolder = new ViewHolder();

			viewHolder.specialPriceLy = (RelativeLayout)convertView.findViewById(R.id.specialPriceLy);
			// One LayoutParams instance is shared by every cell, fixing each cell to lyWidth.
			viewHolder.specialPriceLy.setLayoutParams(lp);

			viewHolder.bookImg = (ImageView) convertView.findViewById(R.id.bookImg);
			BookShopUtil.setImageLayoutParams(viewHolder.bookImg, 5, 10, 7, 0, 0);

			viewHolder.bookName = (TextView) convertView.findViewById(R.id.bookName);
			viewHolder.bookAuthor = (TextView) convertView.findViewById(R.id.bookAuthor);
			viewHolder.bookIntroduction = (TextView) convertView.findViewById(R.id.bookIntroduction);
			viewHolder.discountprice = (TextView) convertView.findViewById(R.id.discountprice);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.clickBuy = (TextView) convertView.findViewById(R.id.clickBuy);
			viewHolder.eisbn = (TextView) convertView.findViewById(R.id.eisbn);
			viewHolder.goodId = (TextView) convertView.findViewById(R.id.goodId);
			viewHolder.contentLy = (LinearLayout) convertView.findViewById(R.id.contentLy);
			// Makes the text column as tall as the cover, whose size
			// BookShopUtil.setImageLayoutParams set just above; this order is needed.
			viewHolder.contentLy.getLayoutParams().height=viewHolder.bookImg.getLayoutParams().height;

			convertView.setTag(viewHolder);
		}

		Type type = dataList.get(position);
		BookShopUtil.showAsUrlToImageView(type.getCoverPage(), viewHolder.bookImg);
		viewHolder.bookName.setText(type.getTitle());
		viewHolder.bookAuthor.setText(type.getAuthor());
		viewHolder.bookIntroduction.setText(type.getBodyText());
		String price = BookShopUtil.formatMoney(type.getPrice());// 原价
		String discountPrice = BookShopUtil.formatMoney(type.getDiscountPrice());// 折扣价，无折扣即为原价
		// Compares the formatted strings, so prices that format alike, for example both "9.90",
		// hide the original-price line.
		if (price.equals(discountPrice)) {
			viewHolder.price.setVisibility(View.GONE);
		} else {
			viewHolder.price.setText(price);
			viewHolder.price.setVisibility(View.VISIBLE);
			viewHolder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		viewHolder.discountprice.setText(discountPrice);
		viewHolder.eisbn.setText(type.getEisbn());
		viewHolder.goodId.setText(type.getId());
		// Only the exact string "Y" counts as owned; any other value, including null, shows the
		// buy state.
		if ("Y".equals(type.getIsOwner())) {
			viewHolder.clickBuy.setBackgroundResource(R.drawable.text_view_border_grey);
			viewHolder.clickBuy.setText(mContext.getResources().getString(R.string.shop_is_owner));
			int white = mContext.getResources().getColor(R.color.white);
			viewHolder.clickBuy.setTextColor(white);
			viewHolder.clickBuy.setClickable(false);
			viewHolder.clickBuy.setTag(position);
		} else {
			viewHolder.clickBuy.setBackgroundResource(R.drawable.text_view_border_left);
			viewHolder.clickBuy.setText(mContext.getResources().getString(R.string.shop_now_buy));
			int black = mContext.getResources().getColor(R.color.black);
			viewHolder.clickBuy.setTextColor(black);
			viewHolder.clickBuy.setClickable(true);
			// The click handler reads the position back from this tag rather than capturing it,
			// because the view is recycled.
			viewHolder.clickBuy.setTag(position);

			// A new listener replaces the previous one on every bind of this row.
			viewHolder.clickBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickBuyPos = (Integer) v.getTag();
					if (BookShopUtil.isLoginLayout(mContext)) {
						// 生成订单：
						startProgressDialog();
						// Order data is requested for the item's id and ISBN, and getOrderInfo
						// reports back by posting to mHandler.
						BookShopUtil.getOrderInfo(dataList.get(clickBuyPos).getId(),dataList.get(clickBuyPos).getEisbn(),mContext, mHandler);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Created with no Looper argument, so it handles messages on the thread that constructs the
	 * adapter.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// In every branch the progress dialog is dismissed first; only the remaining actions
			// differ.
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				// Marking the item owned and refreshing rebinds its row into the grey,
				// non-clickable owned state.
				dataList.get(clickBuyPos).setIsOwner("Y");
				BookSpecialPriceAdapter.this.notifyDataSetChanged();
				BookShopUtil.messageDialog(mContext, (String) msg.obj, false);
				break;

			case 2:
				stopProgressDialog();
				BookShopUtil.messageDialog(mContext, (String) msg.obj, false);
				break;

			case 3:
				stopProgressDialog();
				BookShopUtil.messageDialog(mContext, (String) msg.obj, false);
				break;

			default:
				stopProgressDialog();
				break;
			}
		}
	};
	private void startProgressDialog() {
		// Lazily creates the dialog. Because stopProgressDialog clears the field, every buy after
		// the first creates a new dialog here.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(mContext);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		// Dismisses and drops the dialog so the next startProgressDialog builds a new one; a
		// second call does nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	private class ViewHolder {
		ImageView bookImg;
		TextView bookName;
		TextView bookAuthor;
		TextView bookIntroduction;
		TextView eisbn;// 图书ISBN
		TextView clickBuy;
		TextView discountprice;
		TextView price;
		TextView goodId;
		RelativeLayout specialPriceLy;
		LinearLayout contentLy;
	}
}
