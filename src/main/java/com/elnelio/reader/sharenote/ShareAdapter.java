/*
 * List adapter over ShareUser items that shows one name per row. setmData replaces the whole list
 * and does not call notifyDataSetChanged itself, so the caller must do that to refresh the list.
 */
package com.elnelio.reader.sharenote;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnelio.shucheng.R;

import java.util.ArrayList;

/**
 * Rows of the users who share notes on the current article: the real name, else the account.
 */
public class ShareAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<ShareUser> mData = new ArrayList<ShareUser>();

	public ShareAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setmData(ArrayList<ShareUser> mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused and only new ones are inflated, so each call must set every field the
		// row shows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_share_user, parent, false);
		}
		ShareUser item = mData.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		// A null or empty realName falls back to userName.
		tvName.setText(TextUtils.isEmpty(item.realName) ? item.userName : item.realName);
		return convertView;
	}
}
