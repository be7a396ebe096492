/*
 * Setters for a loading layout's appearance: its last-updated, pull, refreshing and release
 * labels, the loading drawable, and the label typeface.
 */
package com.elnelio.pullrefreshview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	
	/**
	 * Sets the typeface of the labels.
	 * @param typeface
	 */
	public void setTextTypeface(Typeface typeface);
}
