/*
 * Full-screen guide of five swipeable pages, built once at construction. initViewpagerViews
 * inflates one page per index, taking pad or phone layouts, images and sizes from
 * Utils2_1.isPad(), and appends each page to the list the adapter already holds. The pager and a
 * circle indicator then display that list. A start button on the last page hides the view and
 * stores false under the preference key first_view_2.1. Every setVisibility call returns to page 0
 * and reports show or dismiss to the registered FirstViewListener.
 */
package com.elnelio.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnelio.shucheng.R;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils2_1;
import com.elnelio.viewpagerindicator.CirclePageIndicator;
import com.elnelio.viewpagerindicator.PageIndicator;
import com.taltevel.common.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class FirstView extends LinearLayout {

	
	/**
	 * Callbacks fired from setVisibility: onShowListener for VISIBLE, onDismissListener for any
	 * other value.
	 */
	public interface FirstViewListener{
		void onDismissListener();
		void onShowListener();
	}

	private Context mContext;
	private View layoutView;

	private ImageView imStart;
	private int imContentWidth = 0;
	private int imContentHeight = 0;
	private int[] pics;
	private int[] titlePics;
	/**
	 * Must not exceed 5, the length of every resource array below, since page index i reads all of
	 * them.
	 */
	private int pageSize = 5;
	private int[] pics_pad = new int[] { R.drawable.guid1_content,R.drawable.guid2_content,R.drawable.guid3_content,R.drawable.guid4_content,R.drawable.guid5_content };
	private int[] titlePics_pad = new int[] { R.drawable.guid1_title,R.drawable.guid2_title,R.drawable.guid3_title,R.drawable.guid4_title,R.drawable.guid5_title };
	private int[] colors = new int[] { R.color.guid_color_1,R.color.guid_color_2,R.color.guid_color_3,R.color.guid_color_4,R.color.guid_color_5 };
	private int[] pics_phone = new int[] { R.drawable.guid1_content_phone,R.drawable.guid2_content_phone,R.drawable.guid3_content_phone,R.drawable.guid4_content_phone,R.drawable.guid5_content_phone };
	private int[] titlePics_phone = new int[] { R.drawable.guid1_title_phone,R.drawable.guid2_title_phone,R.drawable.guid3_title_phone,R.drawable.guid4_title_phone,R.drawable.guid5_title_phone };
	private List<View> views;
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private PageIndicator mIndicator;

	public FirstViewListener getFistViewListener() {
		return fistViewListener;
	}

	public void setFistViewListener(FirstViewListener fistViewListener) {
		this.fistViewListener = fistViewListener;
	}

	private FirstViewListener fistViewListener;

    public FirstView(Context context) {
		super(context);
		mContext = context;
		initView();
    }

    public FirstView(Context context, AttributeSet attrs){
        super(context, attrs);
		mContext = context;
        initView();
	}

    public FirstView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
		mContext = context;
        initView();
    }

	private void initView() {
    	layoutView = View.inflate(mContext, R.layout.view_first, null);
		addView(layoutView);

		views = new ArrayList<View>();
		vp = (ViewPager) findViewById(R.id.viewpager);
        // The adapter keeps this same list object, so pages appended by initViewpagerViews become
        // its items. The list is filled before setAdapter, so the count is already 5 when the
        // pager first reads it.
        vpAdapter = new ViewPagerAdapter(views);

        initViewpagerViews();

        vp.setAdapter(vpAdapter);

		// The pager already has its adapter when it is handed to the indicator. The cast requires
		// the layout's indicator view to be a CirclePageIndicator.
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(vp);
    }

    private void initViewpagerViews() {
		for (int i = 0; i<pageSize; i++) {
			View view;
			if (Utils2_1.isPad()){
				view = inflate(mContext, R.layout.view_firstview_item_pad, null);
				pics = pics_pad;
				titlePics = titlePics_pad;
				// Pad sizing: the image is two thirds of the screen wide and 14/25 of it tall. For
				// example, 1200x1920 gives 1200 - 400 = 800 by 26880 / 25 = 1075 in integer math.
				imContentWidth = DeviceUtil.SCREEN_WIDTH - DeviceUtil.SCREEN_WIDTH / 3;
				imContentHeight = DeviceUtil.SCREEN_HEIGHT * 14 / 25;
			} else {
				view = inflate(mContext, R.layout.view_firstview_item_phone, null);
				pics = pics_phone;
				titlePics = titlePics_phone;
				// Phone sizing: the image width is the screen minus 7/50 of it, for example 1080 -
				// 7560 / 50 = 1080 - 151 = 929, and its height is half the screen.
				imContentWidth = DeviceUtil.SCREEN_WIDTH - DeviceUtil.SCREEN_WIDTH*7/50;
				imContentHeight = DeviceUtil.SCREEN_HEIGHT/2;
			}
    		ImageView iv = (ImageView) view.findViewById(R.id.im_first);
			final ImageView imTitle = (ImageView) view.findViewById(R.id.im_first_title);
			RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_parent);
			// The title width is two thirds of the screen on both device types.
			imTitle.getLayoutParams().width = DeviceUtil.SCREEN_WIDTH - DeviceUtil.SCREEN_WIDTH / 3;
			iv.getLayoutParams().width = imContentWidth;
			iv.getLayoutParams().height = imContentHeight;

    		imTitle.setImageResource(titlePics[i]);
    		iv.setImageResource(pics[i]);
			rl.setBackgroundColor(mContext.getResources().getColor(colors[i]));
			imStart = (ImageView) view.findViewById(R.id.step_start);
			// Only the last page, index 4, shows the start button. imStart is overwritten on each
			// iteration, so afterwards it refers to that last page's button.
			if (i == pics.length - 1) {
				imStart.setVisibility(View.VISIBLE);
				imStart.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Goes through the overridden setVisibility, which resets the pager to
						// page 0 and fires onDismissListener.
						setVisibility(View.GONE);
						PreferenceUtil.getInstance(mContext).putBoolean("first_view_2.1", false);
					}
				});
			} else {
				imStart.setVisibility(View.GONE);
			}

    		views.add(view);
    	}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			// Both branches return to the first page, so the guide reopens at page 0.
			setCurView(0);
			if (fistViewListener != null) {
				fistViewListener.onShowListener();
			}
		} else {
			setCurView(0);
			if (fistViewListener != null) {
				fistViewListener.onDismissListener();
			}
		}
	}

	private void setCurView(int position) {
		// Ignores positions outside 0..pics.length - 1, that is 0..4.
		if (position < 0 || position >= pics.length) {
			return;
		}

		vp.setCurrentItem(position);
	}

	public class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewPagerAdapter (List<View> views){
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));

        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }

}
