/*
 * Shows a list of ImageBean entries as grid cells, each an 80dp square ImageView filled with a
 * picture decrypted from the entry's imgPath. The list reference is replaced through setmData, and
 * the caller must then call notifyDataSetChanged (ImageGridView does both) before the grid
 * redraws. Cells are reused by getView, so each call resets the picture, scale type and padding on
 * whichever view it gets.
 */
package com.elnelio.reader.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnelio.reader.ImageBean;
import com.elnelio.unity.ImageDecryptUtil;
import com.taltevel.common.util.ImageUtil;
import com.taltevel.common.util.Utility;

import java.util.ArrayList;

public class GridImageAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 until setmData is called; setmData stores the caller's
	 * list reference itself.
	 */
	private ArrayList<ImageBean> mData = new ArrayList<ImageBean>();
	private Context mContext;

	public GridImageAdapter(Context context) {
		this.mContext = context;
	}

	public ArrayList<ImageBean> getmData() {
		return mData;
	}

	public void setmData(ArrayList<ImageBean> mData) {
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
		String imgUrl = mData.get(position).imgPath;
        // Only newly built cells get layout params here; a recycled convertView keeps the 80dp
        // size it was created with.
        if (convertView == null) { 
            convertView = new ImageView(mContext);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
            		Utility.dip2pix(mContext, 80), Utility.dip2pix(mContext, 80));
            convertView.setLayoutParams(lp); // 设置ImageView对象布局
        }
        ImageView imPic = (ImageView)convertView;
        imPic.setScaleType(ImageView.ScaleType.CENTER_CROP); // 设置填充样式

        Bitmap bm = null;
        // The decrypted result is Base64-decoded and then turned into a bitmap. Any failure leaves
        // bm null, and setImageBitmap(null) then clears a recycled cell instead of leaving the
        // previous item's picture in it.
        try {
        	bm = ImageUtil.Bytes2Bimap(Base64.decode(
    					ImageDecryptUtil.decryptImageToByte(imgUrl),Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        imPic.setImageBitmap(bm);

        imPic.setPadding(0,0,0,
        		 Utility.dip2pix(mContext, 5)); // 设置内距
        return convertView;
	}
	

}
