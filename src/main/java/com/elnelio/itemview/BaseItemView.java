package com.elnelio.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * Base of the shelf item views: the constructor builds the views through initView(), and
 * applyData binds one entity to them.
 */
public abstract class BaseItemView extends LinearLayout {

	protected LayoutInflater	mInflater;
	protected Context			mContext;

	public BaseItemView(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Runs during the constructor, before subclass field initialisers. Those run afterwards
		// and overwrite anything initView assigned to those fields.
		initView();
	}

	protected abstract void initView();

	public abstract void applyData(Object entity);
}
