/*
 * Supplies a ListView with rows of grouped books, drawing each row as a BookDownItemView that gets
 * that row's book list and the local and edit flags. It always reports at least three rows, even
 * when there is little or no data.
 */
package com.elnelio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnelio.itemview.BookDownItemView;

import java.util.ArrayList;

public class BookAdapter extends BaseAdapter {
	private ArrayList<BookAdpterBean> mData;
	private int minLine = 3;

	private Context mContext;
	private boolean isEditStates = false;
	private boolean isLocal = true;

	public BookAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setData(ArrayList<BookAdpterBean> mData, boolean isEditStates, boolean isLocal) {
		// Stores a shallow copy of the list, so later changes to the caller's list show up only
		// after setData runs again; a null list throws here.
		this.mData = (ArrayList<BookAdpterBean>) mData.clone();
		this.isEditStates = isEditStates;
		this.isLocal = isLocal;
	}

	@Override
	public int getCount() {
		// With one row this returns 3, so positions 1 and 2 get null from getItem and are drawn as
		// empty rows.
		return mData != null && mData.size() > minLine ? mData.size() : minLine;
	}

	@Override
	public Object getItem(int position) {
		return mData != null && mData.size() > position ? mData.get(position).itemBeanList : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on each call; convertView is not reused.
		BookDownItemView view = new BookDownItemView(mContext);
		view.setLocal(isLocal);
		view.setFlag(isEditStates);
		view.applyData(getItem(position));

		return view;
	}
}
