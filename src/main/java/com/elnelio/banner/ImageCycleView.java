/*
 * Banner that pages through one ImageView per ADSInfo. setImageResources rebuilds the views and
 * dots, installs a new adapter and restarts the cycle. A Handler runnable advances the page every
 * CYCLE_DELAY ms and reposts itself. cycling together with stopImageCycle and startImageCycle
 * keeps at most one posting alive: touches, detaching and a new data set stop it, while release,
 * attaching and the end of setImageResources start it again. The page listener keeps the dot
 * colours in step with the page, whether it changed by timer or by a swipe.
 */
package com.elnelio.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldabex.bean.ADSInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: one picture per ADSInfo in a ViewPager with a row of dots at the bottom telling
 * which one shows. It moves on to the next picture every few seconds (after the last comes the
 * first again) and stands still while the user holds it. The listener loads each picture and
 * is told of clicks.
 */
public class ImageCycleView extends FrameLayout {
	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long CYCLE_DELAY = 3000;

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private List<ADSInfo> infoList = new ArrayList<ADSInfo>();
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private ImageCycleViewListener listener;
	private Handler handler = new Handler();
	/**
	 * Guards startImageCycle so repeated starts, such as an attach and then an ACTION_UP, never
	 * post cycleTask twice.
	 */
	private boolean cycling = false;

	private Runnable cycleTask = new Runnable() {
		@Override
		public void run() {
			// With one image or none the task does not repost, so cycling stops by itself.
			if (imageViews.size() > 1) {
				// Wraps to the first page: with 3 images and page 2 current, (2 + 1) % 3 = 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
				handler.postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageCycleView(Context context) {
		super(context);
		init(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		indicatorLayout.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		lp.bottomMargin = dip(8);
		addView(indicatorLayout, lp);
		// Fires for swipes as well as setCurrentItem, so the dots follow both.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	/**
	 * Shows the given pictures from the first one on; the listener loads each picture
	 * (displayImage with ADSInfo.getPath()) and gets the clicks.
	 */
	public void setImageResources(ArrayList<ADSInfo> infos, ImageCycleViewListener imageCycleViewListener) {
		// Removes any pending turn first, so an old posting cannot advance the new pages.
		stopImageCycle();
		listener = imageCycleViewListener;
		// Copied, so changes the caller makes to its list later do not shift the positions the
		// click handlers use.
		infoList = new ArrayList<ADSInfo>(infos);
		imageViews.clear();
		indicatorLayout.removeAllViews();
		for (int i = 0; i < infoList.size(); i++) {
			// Captured per iteration, so each click reports its own index into infoList.
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onImageClick(infoList.get(position), position, v);
					}
				}
			});
			imageViews.add(imageView);
			// Without a listener the ImageViews are added but stay empty.
			if (listener != null) {
				listener.displayImage(infoList.get(i).getPath(), imageView);
			}

			View dot = new View(getContext());
			LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dip(7), dip(7));
			dotLp.leftMargin = dip(3);
			dotLp.rightMargin = dip(3);
			indicatorLayout.addView(dot, dotLp);
		}
		// With one picture or none there is nothing to indicate, so the dots are hidden.
		indicatorLayout.setVisibility(infoList.size() > 1 ? View.VISIBLE : View.GONE);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(0);
		showIndicator(0);
		startImageCycle();
	}

	private void showIndicator(int position) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// The selected dot is white and the others are translucent grey. A new drawable is
			// made for every dot on every page change.
			dot.setColor(i == position ? Color.WHITE : Color.parseColor("#80808080"));
			indicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	private void startImageCycle() {
		if (!cycling && imageViews.size() > 1) {
			cycling = true;
			handler.postDelayed(cycleTask, CYCLE_DELAY);
		}
	}

	private void stopImageCycle() {
		cycling = false;
		handler.removeCallbacks(cycleTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Holding the banner stops the timer, and lifting or cancelling restarts it. The event
		// still goes on to super, so swipes and clicks keep working.
		if (action == MotionEvent.ACTION_DOWN) {
			stopImageCycle();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startImageCycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts after reattaching; onDetachedFromWindow stops it, so no turns are posted while
		// the view is off screen.
		startImageCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopImageCycle();
		super.onDetachedFromWindow();
	}

	private int dip(int dp) {
		// Rounds to the nearest pixel: with density 1.5, dip(7) is (int)(10.5 + 0.5) = 11.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages reuse the ImageViews built in setImageResources instead of creating new ones,
			// and destroyItem only detaches them. This lets a view be added again later.
			ImageView imageView = imageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Loads the banner pictures and hears the clicks on them.
	 */
	public interface ImageCycleViewListener {
		void onImageClick(ADSInfo info, int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}
}
