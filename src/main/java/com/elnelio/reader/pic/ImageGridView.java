/*
 * Compound view that inflates a grid layout, fills it through a GridImageAdapter, and forwards
 * item taps as positions to an optional listener. setImgList hands the list to the adapter and
 * refreshes the grid. Every visibility change hides the keyboard and plays an open or close
 * animation.
 */
package com.elnelio.reader.pic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elnelio.reader.ImageBean;
import com.elnelio.shucheng.R;
import com.taltevel.common.util.CommonUtils;

import java.util.ArrayList;

public class ImageGridView extends LinearLayout {
	
	private Context mContext;
	private View layoutView;
	
	private ArrayList<ImageBean> imgList;
	
	// 展示视图
	private GridView gvImage;
	private GridImageAdapter gvAdapter;
	
	public interface OnGridItemClickListener{
		public void OnItemClick(int position);
	}
	
	// 图片点击事件
	private OnGridItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnGridItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public ImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imgList = new ArrayList<ImageBean>();
		this.mContext = context;
		// Inflated with no root, so layout params are set explicitly to fill this view before it
		// is added.
		layoutView = inflate(context, R.layout.view_mainreader_imggrid, null);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutView.setLayoutParams(layoutParams);
		this.addView(layoutView);

		initView();
	}
	
	public ArrayList<ImageBean> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<ImageBean> imgList) {
		this.imgList = imgList;
		// The adapter shares this list reference; notifyDataSetChanged is what makes the grid
		// redraw with it.
		gvAdapter.setmData(this.imgList);
		gvAdapter.notifyDataSetChanged();
	}

	private void initView() {
		gvImage = (GridView)layoutView.findViewById(R.id.gv_img);
		gvAdapter = new GridImageAdapter(mContext);
		gvImage.setAdapter(gvAdapter);
		gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored until a listener has been set.
				if(onItemClickListener != null){
					onItemClickListener.OnItemClick(position);
				}
			}
		});
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		CommonUtils.hideKeyboard(mContext, this);
		// Any value other than VISIBLE, whether INVISIBLE or GONE, plays the close animation. The
		// animation starts after the visibility has already been applied.
		if (visibility == View.VISIBLE) {
			startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.window_open));
		} else {
			startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.window_close));
		}
	}
}
