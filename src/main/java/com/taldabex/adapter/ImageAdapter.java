/*
 * Feeds a Gallery with images from a list of BookShopImageInfo. It reports Integer.MAX_VALUE items
 * so the gallery can keep scrolling, while every position maps back into the list by modulo.
 * getView caches the row's ImageView as the view's tag and loads the image path through
 * BookShopUtil. The static imageLength is set to the list size whenever getCount sees a non-empty
 * list.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.taldabex.bean.BookShopImageInfo;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.shucheng.R;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	/**
	 * Shared by all instances. It is updated by getCount and keeps its last value when the list is
	 * null or empty.
	 */
	public static int imageLength = 0;
	private List<BookShopImageInfo> imageUrls;
	private Context context;
	private ImageView imageView;

	public ImageAdapter(List<BookShopImageInfo> imageUrls, Context context) {
		this.imageUrls = imageUrls;
		this.context = context;
	}

	@Override
	public int getCount() {
		int index;
		if (imageUrls != null && imageUrls.size() != 0) {
			imageLength = imageUrls.size();
			// Any position then wraps into the list; with 4 images, position 10 shows image 10 % 4
			// = 2.
			index = Integer.MAX_VALUE;
		} else {
			index = 0;
		}

		return index;
	}

	@Override
	public Object getItem(int position) {
		if (imageUrls != null && imageUrls.size() != 0) {
			return imageUrls.get(position % imageUrls.size());
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_ad_item, null);

			// Gives the row wrap-content Gallery layout params, so it is sized to its content.
			Gallery.LayoutParams lp = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The position is reduced modulo the list size before indexing, the same way getItem does
		// it.
		BookShopUtil.showAsUrlToImageView(imageUrls.get(position % imageUrls.size()).getPath(), imageView);

		return convertView;
	}
}
