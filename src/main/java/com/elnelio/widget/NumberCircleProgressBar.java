/*
 * Draws a grey full ring, a coloured arc for the progress and the percentage text centred in it.
 * setProgress clamps the value to 0..100 and asks for a redraw, and onDraw sizes the ring to the
 * smaller side of the view.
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
 * A ring that fills clockwise with the progress (0 to 100), with the number in its middle.
 */
public class NumberCircleProgressBar extends View {

	private int progress;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public NumberCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(4 * density);
		ringPaint.setColor(Color.LTGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(4 * density);
		progressPaint.setColor(Color.rgb(0x3C, 0xB3, 0x71));
		textPaint.setColor(Color.rgb(0x3C, 0xB3, 0x71));
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		// Clamps the value, so 130 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = ringPaint.getStrokeWidth();
		// Inset by one full stroke width so the half of the stroke lying outside the oval stays in
		// view. Example: a 100 x 80 view with an 8 px stroke gives size 72 and an oval from (14,
		// 4) to (86, 76).
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// -90 degrees starts the arc at the top; a progress of 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
		// Moves the baseline by half of ascent plus descent, so the text's vertical middle sits at
		// the view's centre.
		float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(progress + "%", getWidth() / 2f, textY, textPaint);
	}
}
