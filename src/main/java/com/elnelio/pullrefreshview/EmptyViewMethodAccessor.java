package com.elnelio.pullrefreshview;

import android.view.View;

/**
 * Implemented by views whose empty view can be set by the pull-to-refresh
 * views.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the empty view directly on the implementing view.
	 */
	void setEmptyViewInternal(View emptyView);

	/**
	 * Sets the empty view.
	 * 
	 * @param view
	 *            - View to set empty-view to
	 */
	void setEmptyView(View view);

}
