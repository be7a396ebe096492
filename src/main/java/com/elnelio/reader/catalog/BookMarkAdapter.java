/*
 * List adapter for the bookmark tab, showing each BookMarkBean's title and creation time in a
 * recycled adapter_bookmark row. The data list is replaced by setmData, and the caller must notify
 * the list to redraw.
 */
package com.elnelio.reader.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnelio.shucheng.R;

import java.util.ArrayList;

/**
 * Rows of the catalog's bookmark tab: the article title and when the bookmark was made.
 */
public class BookMarkAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Starts empty, so the list shows no rows until setmData is called.
	 */
	private ArrayList<BookMarkBean> mData = new ArrayList<BookMarkBean>();

	public BookMarkAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setmData(ArrayList<BookMarkBean> mData) {
		// The caller's list is kept itself, not copied, so later changes to it show after the next
		// notify.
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
		// Reuses a recycled row when the list passes one in. The row is inflated without
		// attaching, so the ListView can add it itself.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_bookmark, parent, false);
		}
		BookMarkBean item = mData.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.title);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(item.createAt);
		return convertView;
	}
}
