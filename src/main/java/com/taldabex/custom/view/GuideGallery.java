package com.taldabex.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.taldabex.fragment.BaseIndexFragment;

/**
 * The shop's picture gallery. While the user touches it, it holds the page's automatic advance
 * (the page's timer thread lets it go on again afterwards).
 */
public class GuideGallery extends Gallery {
	/**
	 * Without setImageActivity, touches go to the gallery and the advance is never held.
	 */
	private BaseIndexFragment imageActivity;

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageActivity(BaseIndexFragment imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (imageActivity != null) {
			// Set false on every touch event, the lifting of the finger included; nothing here
			// sets it back.
			imageActivity.timeFlag = false;
			// The timer task may not exist yet, for example before the images have loaded.
			if (imageActivity.timeTaks != null) {
				// No notify is needed here, because the task only waits while this is false.
				imageActivity.timeTaks.timeCondition = false;
			}
		}
		return super.onTouchEvent(event);
	}
}
