/*
 * Shows one shelf row of up to three book cells side by side. initView inflates the cells once and
 * sizes them from the screen width. applyData takes a list of BookBean, binds each of the first
 * entries to its cell through a new BaseItemViewManager, and hides cells that have no book.
 */
package com.elnelio.itemview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.elnelio.BookBean;
import com.elnelio.shucheng.R;
import com.taltevel.common.util.Utility;

import java.util.ArrayList;

public class BookDownItemView extends BaseItemView{

	private Holder						holder;
	private BaseItemViewManager viewDelegated;
	private View contentView;
	public BookDownItemView(Context context) {
		super(context);
	}

	/**
	 * Number of cells in a row; applyData uses at most this many list entries.
	 */
	public static final int pageSize = 3;
	private ArrayList<View>				childHolderList;
	
	private class Holder {
		LinearLayout	childLayout;

	}
	
	/**
	 * Horizontal margin in dp taken from the screen width before it is split among the cells.
	 */
	public static int dValue = 100 ;
	@Override
	protected void initView() {
		contentView = mInflater.inflate(R.layout.bookdown_itemview, null);
		addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		holder = new Holder();
		holder.childLayout = (LinearLayout) contentView.findViewById(R.id.child_layout);
		holder.childLayout.removeAllViews();
		childHolderList = new ArrayList<View>();
		for(int i = 0; i < pageSize; i++){
			View childView = mInflater.inflate(R.layout.main_base_item_view, holder.childLayout,
					false);
			holder.childLayout.addView(childView);
			childHolderList.add(childView);
			childView.setVisibility(View.INVISIBLE);
			setLayoutScale(childView);
		}
	}
	private ArrayList<BookBean>		itemBeanList;
	/**
	 * Both flags are handed to each manager at bind time, so they must be set before applyData.
	 */
	boolean isEditStates = false;
	boolean isLocal = true;
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	@Override
	public void applyData(Object entity) {
		// A null entity hides every cell rather than clearing them.
		if (entity == null) {
			for (View v : childHolderList) {
				v.setVisibility(View.INVISIBLE);
			}
			return;
		}
		int i = 0;
		itemBeanList = (ArrayList<BookBean>) entity;
		for (View v : childHolderList) {
			if (itemBeanList != null && itemBeanList.size() > i) {
				BookBean itemBean = itemBeanList.get(i);
				// A new manager is created for each filled cell on every bind.
				viewDelegated = new BaseItemViewManager(mContext,v);
				viewDelegated.setLocal(isLocal);
				viewDelegated.setFlag(isEditStates);
				viewDelegated.applyData(itemBean);
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.INVISIBLE);
			}
			i++;
		}
	}
	public void setFlag(boolean b) {
		this.isEditStates = b;
	}
	
	private void setLayoutScale(View view){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		// Requires the view to have been created with an Activity context.
		Activity act = (Activity) mContext;
		int width=act.getWindowManager().getDefaultDisplay().getWidth();
		width -= Utility.dip2pix(mContext, dValue);
		 width = width/3;
		 Log.d("", "width  "+width+"  "+view.getWidth());
		// Cells keep a 163:230 width-to-height ratio. For example, a 1080 px screen with 100 dp
		// equal to 300 px gives (1080 − 300) / 3 = 260 px wide and 260 × 230 / 163 = 366 px high.
		params.height =  width* 230/163; 
		params.width =  width;
		params.weight = 1.f;
		view.setLayoutParams(params);
	}
}
