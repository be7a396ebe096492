package com.taltevel.common.imagecache;

import android.graphics.Bitmap;

public class ImageWorker {

	/** A hook that may resize the decoded bitmap before it is shown; by default it is kept. */
	public static class SimpleProcessCallback {
		public Bitmap resizerBitmap(Bitmap src) {
			return src;
		}
	}
}
