/*
 * Draws an on/off switch itself instead of using drawables. init() makes the view clickable and
 * focusable and clears the background and button drawables. onMeasure asks for a 48 x 28 dp box
 * plus padding, and onDraw paints a pill-shaped track coloured by isChecked() with a white knob at
 * the matching end. Toggling on click and the listener call come from CompoundButton, and onDraw
 * reads the checked state on each pass.
 */
package com.elnelio.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round knob, knob on the right and green track when
 * checked, knob on the left and grey track when not. A tap toggles it and tells the
 * OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		setFocusable(true);
		setBackgroundDrawable(null);
		setButtonDrawable(null);
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: at density 2.0, dip(48) = (int) (96 +
	 * 0.5) = 96.
	 */
	private int dip(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the wanted size unless the spec is EXACTLY or an AT_MOST limit smaller
		// than it.
		int width = resolveSize(dip(48) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(dip(28) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		// Half the inner height makes both ends of the track full semicircles; a 28 dp box at
		// density 2 with no padding gives a radius of 28 px.
		float radius = (bottom - top) / 2;
		track.set(left, top, right, bottom);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked() ? Color.parseColor("#3DB36B") : Color.parseColor("#CCCCCC"));
		canvas.drawRoundRect(track, radius, radius, paint);

		// The knob is 2 dp smaller than the track's radius, leaving a 2 dp rim of track colour
		// around it. Its centre sits one track radius in from the chosen end, so it is concentric
		// with that rounded end.
		float knobRadius = radius - dip(2);
		float cx = isChecked() ? right - radius : left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, knobRadius, paint);
	}
}
