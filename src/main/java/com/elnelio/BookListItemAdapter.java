/*
 * Shelf adapter that shows one BookListItemView per book. setData takes a copy of the list along
 * with the edit and local flags, and getView builds a fresh row from them for each position.
 */
package com.elnelio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnelio.itemview.BookListItemView;

import java.util.ArrayList;

/**
 * List-style shelf adapter: one book a row.
 */
public class BookListItemAdapter extends BaseAdapter {
	private ArrayList<BookBean> mData;

	private Context mContext;
	private boolean isEditStates = false;
	private boolean isLocal = true;

	public BookListItemAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setData(ArrayList<BookBean> mData, boolean isEditStates, boolean isLocal) {
		// clone is a shallow copy: later adds or removals on the caller's list do not change the
		// rows, but the BookBean objects themselves are shared.
		this.mData = (ArrayList<BookBean>) mData.clone();
		this.isEditStates = isEditStates;
		this.isLocal = isLocal;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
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
		// convertView is ignored, so a new row view is built on every call, with the flags applied
		// before the data is bound.
		BookListItemView view = new BookListItemView(mContext);
		view.setLocal(isLocal);
		view.setFlag(isEditStates);
		view.applyData(getItem(position));

		return view;
	}
}
