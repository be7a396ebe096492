package com.taltevel.common.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elnelio.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Loads images into views, handing on to Universal Image Loader (set up by BaseApplication).
 */
public class ImageFetcher extends ImageWorker {
	private static ImageFetcher instance;

	public static synchronized ImageFetcher getInstance(Context context) {
		if (instance == null) {
			instance = new ImageFetcher();
		}
		return instance;
	}

	public void loadImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, BaseApplication.getInstance().options);
	}

	public void loadImage(String url, final ImageView imageView, final SimpleProcessCallback callback) {
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView) {
			@Override
			public boolean setImageBitmap(Bitmap bitmap) {
				return super.setImageBitmap(callback == null ? bitmap : callback.resizerBitmap(bitmap));
			}
		}, BaseApplication.getInstance().options);
	}
}
