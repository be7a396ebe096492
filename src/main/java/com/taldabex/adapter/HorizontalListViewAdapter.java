/*
 * Supplies rows for an AdapterView from a list of goods using the convertView-and-tag holder
 * pattern. A new row is inflated and its child views cached in a ViewHolder stored as the view's
 * tag; a reused row reads that holder back. Each row gets a background colour that cycles through
 * three colour resources by position, a fixed book icon, and the item's title and price.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.bean.GoodsInfo;
import com.elnelio.shucheng.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter{

	private List<GoodsInfo> mData = new ArrayList<GoodsInfo>();
	private Context mContext;
	private LayoutInflater mInflater;
	public HorizontalListViewAdapter(Context context){
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(List<GoodsInfo> data) {
		// Keeps the caller's list. getCount calls size() on it directly, so it must not be null.
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position number itself, not the GoodsInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent view.
			convertView = mInflater.inflate(R.layout.layout_horizontal_listview_item, null);
			
			holder.bookIcon = (ImageView) convertView
					.findViewById(R.id.iv_book_icon);
			holder.bookName = (TextView) convertView
					.findViewById(R.id.tv_book_name);
			holder.bookPrice = (TextView) convertView
					.findViewById(R.id.tv_book_price);
			holder.bookBackground = (RelativeLayout) convertView.findViewById(R.id.rl_book_info);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Colours cycle by position modulo 3, so positions 0, 1, 2, 3 get item_1, item_2, item_3,
		// item_1. Every branch sets a colour, so a reused row never keeps its previous position's
		// colour.
		if (position % 3 == 1) {
			holder.bookBackground.setBackgroundColor(mContext.getResources().getColor(R.color.item_2));
		}else if (position % 3 == 2) {
			holder.bookBackground.setBackgroundColor(mContext.getResources().getColor(R.color.item_3));
		}else {
			holder.bookBackground.setBackgroundColor(mContext.getResources().getColor(R.color.item_1));
		}
		// Every row shows the same drawable; no cover is loaded for the item.
		holder.bookIcon.setImageResource(R.drawable.timg);
		holder.bookName.setText(mData.get(position).getTitle());
		holder.bookPrice.setText(mData.get(position).getPrice());

		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {

		private ImageView bookIcon;
		private TextView bookName;
		private TextView bookPrice;
		private RelativeLayout bookBackground;
	}

}
