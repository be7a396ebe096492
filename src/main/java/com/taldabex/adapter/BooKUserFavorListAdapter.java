/*
 * Lists the user's favourite books and lets each row cancel its favourite. Each row's cancel
 * button keeps its list position as a tag. A tap shows a progress dialog and posts the user id,
 * the book identifiers and the device info to the server. On a "1" result the position goes to
 * mHandler, which removes that row and closes the dialog; on failure or any other result the
 * dialog closes and the row stays.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldabex.bean.BookShopBaseResult;
import com.taldabex.bean.CancleGoodsFavorParams;
import com.taldabex.bean.FavorInfo;
import com.taldabex.custom.view.CustomProgressDialog;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.shucheng.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BooKUserFavorListAdapter extends BaseAdapter {

	private List<FavorInfo> dataList;
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder viewHolder;
	private CustomProgressDialog progressDialog;
	private View clickView;

	public BooKUserFavorListAdapter(List<FavorInfo> dataList, Context mContext) {
		this.dataList = dataList;
		this.mContext = mContext;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows.
		return null == dataList || dataList.size() == 0 ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null == dataList || dataList.size() == 0 ? null : dataList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows already carry their ViewHolder as a tag, so the child views are looked up
		// only once per inflated row.
		if (convertView != null) { // 可复用
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.shop_myfavor_item, null);
			viewHolder = new ViewHolder();

			viewHolder.bookName = (TextView) convertView
					.findViewById(R.id.bookName);
			viewHolder.favorDate = (TextView) convertView
					.findViewById(R.id.favorDate);
			viewHolder.eisbn = (TextView) convertView.findViewById(R.id.eisbn);
			viewHolder.goodId = (TextView) convertView.findViewById(R.id.goodId);
			viewHolder.cancelFavor = (Button) convertView
					.findViewById(R.id.cancel_favor);
			convertView.setTag(viewHolder);
		}

		final FavorInfo favorInfo = this.dataList.get(position);
		viewHolder.bookName.setText(favorInfo.getTitle());
		viewHolder.favorDate.setText(favorInfo.getFavorDate());
		viewHolder.eisbn.setText(favorInfo.getEisbn());
		// The goodId view is filled with the favourite's id, which the cancel request also sends
		// as the good id.
		viewHolder.goodId.setText(favorInfo.getFavoritesId());

		// The position stored on the button is read back when it is clicked and again when the
		// server replies.
		viewHolder.cancelFavor.setTag(position);

		viewHolder.cancelFavor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startProgressDialog("处理中...");
				// The clicked button is kept in a field so the success callback can read the same
				// position tag for the removal message.
				clickView = v;
				int position = (Integer) clickView.getTag();

				CancleGoodsFavorParams cancelFavorParams = new CancleGoodsFavorParams();
				cancelFavorParams.setUserId(BookShopUtil.getUserId());
				cancelFavorParams.setEisbn(dataList.get(position).getEisbn());
				cancelFavorParams
						.setGoodId(dataList.get(position).getFavoritesId());
				cancelFavorParams.setDeviceInfo(BookShopUtil.getDeviceInfo());

				NameValuePair pa = new BasicNameValuePair("json",
						JSON.toJSONString(cancelFavorParams));
				String url = "http://shop.example/books/mobile.zaction?command=cancleGoodsFavor";

				Log.d("cancel_favor_param", JSON.toJSONString(cancelFavorParams));
				Log.d("cancel_favor_URL", url);

				BookShopUtil.sendToServer(url, pa,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								stopProgressDialog();
								BookShopUtil.messageDialog(mContext, "网络连接异常，请确认",
										false);
								Log.d("error", msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.d("cancel_favor_result", responseInfo.result);
								BookShopBaseResult baseResult = JSON.toJavaObject(JSON.parseObject(responseInfo.result),
										BookShopBaseResult.class);
								if("1".equals(baseResult.getResult())){
									// On success the progress dialog stays up; mHandler closes it
									// after removing the row.
									BookShopUtil.messageDialog(mContext, baseResult.getImagesInfo(), false);
									Message msg = new Message();
									msg.what = 1;
									msg.obj = clickView.getTag();
									mHandler.sendMessage(msg);
								}else{
									stopProgressDialog();
									BookShopUtil.messageDialog(mContext, baseResult.getImagesInfo(), false);
								}
							}
						});
			}
		});
		return convertView;
	}

	/**
	 * The dialog is created once and reused until stopProgressDialog drops it; the message is set
	 * only when a new dialog is created.
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(mContext);
			progressDialog.setMessage(message);
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next start create a fresh dialog.
			progressDialog = null;
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Every message sent here carries the row position as an Integer in obj, and it is
			// unboxed before the switch.
			int position = (Integer) msg.obj;

			switch (msg.what) {

			case 1:
				// Because position is an int here, remove(int) removes by index rather than by
				// matching an object.
				dataList.remove(position);
				notifyDataSetChanged();
				stopProgressDialog();
				break;

			default:
				break;
			}

		}
	};

	private class ViewHolder {
		TextView bookName;
		TextView favorDate;
		TextView eisbn;
		TextView goodId;
		Button cancelFavor;
	}
}
