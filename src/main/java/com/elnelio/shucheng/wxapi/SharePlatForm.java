package com.elnelio.shucheng.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnelio.shucheng.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share of a page: a list of the share platforms to choose from. The chosen platform's app must be
 * installed; when it is, the link goes to it as text, otherwise the listener gets an error.
 */
public class SharePlatForm {

	/**
	 * The order must match the R.array.share_platforms entries, because one dialog index picks
	 * both.
	 */
	private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};

	private Activity mActivity;
	private UMShareListener mListener;

	public SharePlatForm(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Shows the platforms; the chosen one gets the title and the url.
	 */
	public void addPlatFormDisplay(final String url, final String title) {
		final String[] names = mActivity.getResources().getStringArray(R.array.share_platforms);
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.share_to)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The string array must not have more entries than PLATFORMS.
						share(PLATFORMS[which], names[which], url, title);
					}
				})
				.show();
	}

	public void addUMShareListener(UMShareListener listener) {
		mListener = listener;
	}

	private void share(SHARE_MEDIA platform, String name, String url, String title) {
		if (mListener != null) {
			// onStart always comes first, followed by either onError or onResult.
			mListener.onStart(platform);
		}
		// If the app is not installed, nothing is sent and the error message carries the
		// platform's display name.
		if (!UMShareAPI.get(mActivity).isInstall(mActivity, platform)) {
			if (mListener != null) {
				mListener.onError(platform, new Throwable(name + "未安装"));
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The shared text is the title, a space, then the url. The chooser, titled with the
		// platform name, picks the receiving app.
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		mActivity.startActivity(Intent.createChooser(intent, name));
		// This is reported as soon as the chooser opens, not when the share is finished.
		if (mListener != null) {
			mListener.onResult(platform);
		}
	}
}
