/*
 * Supplies at most the first four goods of its list to an AdapterView. Each row shows the title,
 * the body text as a description, the discount price with a ￥ prefix, and a cover loaded through
 * ImageFetcher. Rows reuse convertView with a Holder stored in the view's tag, and the holder
 * field is reassigned on every getView call.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldabex.bean.GoodsInfo;
import com.elnelio.shucheng.R;
import com.taltevel.common.imagecache.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class SpecialOfferGridViewAdapter extends BaseAdapter{

	private List<GoodsInfo> mData = new ArrayList<GoodsInfo>();
	private Context mContext;
	private LayoutInflater mInflater;
	private Holder holder;
	public SpecialOfferGridViewAdapter(Context context){
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Keeps the caller's list; getCount treats null as zero rows.
	 */
	public void setData(List<GoodsInfo> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {

		// Caps the count at pageSize: 6 items give 4 rows, 3 items give 3, and a null list gives
		// 0.
		int pageSize = 4;
		if (mData == null) {
			return 0;
		}else if (mData.size()<=pageSize) {
			return mData.size();
		}else {
			return pageSize;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the GoodsInfo itself, unlike getItemId, which returns the position.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The item is read before the row is inflated or reused.
		GoodsInfo item = mData.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_special_offer_item, null);
			holder  = new Holder();
			holder.imBookCover =  (ImageView) convertView
					.findViewById(R.id.iv_book_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_book_name);
			holder.bookPriceTv = (TextView)convertView.findViewById(R.id.tv_book_price);
			holder.bookDes = (TextView)convertView.findViewById(R.id.tv_book_description);
			
			// The holder travels with the view, so a reused convertView skips the four lookups.
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(item.getTitle());
		holder.bookDes.setText(item.getBodyText());
		// The discount price is shown as given, with only the currency sign added and no
		// formatting.
		holder.bookPriceTv.setText("￥"+item.getDisCountPrice());
		// Each bind requests the cover URL built from the fixed prefix and the item's cover path.
		ImageFetcher.getInstance(mContext).loadImage("http://covers.shop.example/"+ item.getCoverPage(), holder.imBookCover);
		return convertView;
	}

	
	class Holder {
		
		ImageView imBookCover;
		TextView name;
		TextView bookPriceTv;
		TextView bookDes;
	}

	

	
}
