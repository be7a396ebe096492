/*
 * Displays an image through its own Matrix. setDefaultScale resets the matrix to fit the whole
 * image into the frame and centre it, and remembers that scale as fitScale. A pinch scales about
 * the fingers' focus, clamped between fitScale and four times fitScale. A one-finger drag moves
 * the image only while it is zoomed past the fit. After each change keepInFrame corrects the
 * translation and setImageMatrix applies the result, and the fit is recomputed whenever a bitmap
 * is set or the view's size changes.
 */
package com.elnelio.reader.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted and centred in a frame of the given width and height, which two fingers zoom
 * (up to four times) and one finger moves while it is zoomed.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private int frameWidth;
	private int frameHeight;
	/**
	 * Scale at which the whole image fits: the lower bound for pinching and the reference for
	 * deciding whether the image is zoomed.
	 */
	private float fitScale = 1f;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private boolean moving;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the resulting scale, then turns it back into a factor relative to the
				// current scale. Example: fitScale 0.5, current 1.8 and gesture factor 1.5 give
				// 2.7, which is clamped to 2.0, so the applied factor is 2.0 / 1.8, about 1.11.
				float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
				factor = target / scale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInFrame();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/**
	 * Frame size used only while the view has no laid-out width or height; see getFrameWidth.
	 */
	public void setWidth(int width) {
		frameWidth = width;
	}

	public void setHeight(int height) {
		frameHeight = height;
	}

	/**
	 * Fits the whole image in the frame and centres it.
	 */
	public void setDefaultScale() {
		Drawable d = getDrawable();
		int width = getFrameWidth();
		int height = getFrameHeight();
		matrix.reset();
		// Without a drawable of known size or a non-zero frame, the matrix stays identity and
		// fitScale keeps its previous value.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			// Example: a 1000x500 image in a 400x400 frame gives min(0.4, 0.8) = 0.4, so it shows
			// at 400x200 and is moved down by (400 - 200) / 2 = 100.
			fitScale = Math.min((float) width / dw, (float) height / dh);
			matrix.postScale(fitScale, fitScale);
			matrix.postTranslate((width - dw * fitScale) / 2, (height - dh * fitScale) / 2);
		}
		setImageMatrix(matrix);
	}

	private int getFrameWidth() {
		return getWidth() > 0 ? getWidth() : frameWidth;
	}

	private int getFrameHeight() {
		return getHeight() > 0 ? getHeight() : frameHeight;
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// This class applies only uniform scales and translations, so the X scale entry stands for
		// both axes.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		setDefaultScale();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setDefaultScale();
	}

	/** Keeps the image over the frame where it is larger, and centred where it is smaller. */
	private void keepInFrame() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		int width = getFrameWidth();
		int height = getFrameHeight();
		float dx = 0, dy = 0;
		// Along each axis, an image narrower than the frame is centred, and a wider one has any
		// gap at its leading or trailing edge pushed back out.
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first so a pinch can begin; the zoom test below reads the
		// scale after any change it made.
		scaleDetector.onTouchEvent(event);
		// The 1% tolerance keeps float rounding at fitScale from counting as zoomed.
		boolean zoomed = getScale() > fitScale * 1.01f;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				moving = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// two fingers: the pager must not take the gesture
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (zoomed && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					getParent().requestDisallowInterceptTouchEvent(true);
					// The first qualifying move is only recorded, so a pan delta always comes from
					// two moves that both passed the test, not from a position taken during a
					// pinch.
					if (moving) {
						matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
						keepInFrame();
						setImageMatrix(matrix);
					}
					moving = true;
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				moving = false;
				break;
		}
		// Always consumes the events, so later moves and a second finger keep arriving here.
		return true;
	}
}
