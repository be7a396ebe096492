package com.taldabex.fragment;

import com.taldabex.custom.ImageTimerTask;
import com.taldabex.custom.view.CustomProgressDialog;

/**
 * A shop page with a loading dialog and an auto-advancing image gallery: timeTaks advances it,
 * and timeFlag is false while the user holds the gallery.
 */
public abstract class BaseIndexFragment extends BaseFragment {
	protected CustomProgressDialog progressDialog;
	/**
	 * Public so GuideGallery can hold the advance while it is touched.
	 */
	public ImageTimerTask timeTaks;
	/**
	 * Written by GuideGallery on the touch thread.
	 */
	public boolean timeFlag = true;

	protected void startProgressDialog() {
		// Built once, bound to the activity of the first call, and shown again on later calls.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
}
