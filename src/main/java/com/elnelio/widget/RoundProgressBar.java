/*
 * Draws a grey ring, a green arc for progress / max and the whole percentage in the middle, all
 * sized from the smaller side of the view. The setters are synchronized and redraw through
 * postInvalidate, which may be called off the UI thread.
 */
package com.elnelio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress grows, with the percentage in its
 * middle (download progress of a book).
 */
public class RoundProgressBar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public synchronized void setMax(int max) {
		// A max of 0 or less is ignored, which keeps the divisions in onDraw from dividing by
		// zero.
		if (max > 0) {
			this.max = max;
			postInvalidate();
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		// Clamps progress into 0..max using the max at the time of the call.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float ringWidth = 3 * density;
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		// The radius is pulled in by half the ring width so the stroke stays inside the view.
		float radius = centre - ringWidth / 2;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.parseColor("#D6D6D6"));
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);

		paint.setColor(Color.parseColor("#3DB36B"));
		oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(Color.parseColor("#3DB36B"));
		// The text size is 60% of half the smaller side, for example 30 px in a 100 px view.
		paint.setTextSize(centre * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The percentage is truncated: a progress of 2 with a max of 3 shows 66%.
		String percent = (int) (100f * progress / max) + "%";
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(percent, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, paint);
	}
}
