/*
 * Draws a horizontal bar with evenly spaced dots, one per label, a label under each dot and a
 * larger thumb on the selected one, and turns touches into a selection. setAdapter resets the
 * selection to the first dot. onTouchEvent snaps the thumb to the dot nearest the finger on each
 * down or move, and tells the item listener only on release. dotX is the one place positions are
 * computed, so drawing and hit-testing share the same geometry.
 */
package com.elnelio.reader.comseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar with one labelled dot per item. Touching or dragging along the bar moves the thumb to
 * the nearest dot; on release the item listener gets that dot's position.
 */
public class ComboSeekBar extends View {

	private List<String> labels = new ArrayList<String>();
	private AdapterView.OnItemClickListener onItemClickListener;
	private int selected;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public ComboSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(3 * density);
		dotPaint.setColor(Color.WHITE);
		thumbPaint.setColor(Color.rgb(0x3C, 0xB3, 0x71));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(List<String> labels) {
		this.labels = labels;
		// Reset so the thumb index never points past the end of a shorter new list.
		selected = 0;
		invalidate();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Takes 48dp of height unless the parent fixes it; the width takes whatever the parent
		// offers.
		int height = resolveSize((int) (48 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private float padding() {
		return 16 * density;
	}

	private float dotX(int index) {
		float left = padding();
		float right = getWidth() - padding();
		// With one label or none there is no span to divide, so the dot sits in the middle; this
		// also keeps the division below from dividing by zero.
		if (labels.size() <= 1) {
			return (left + right) / 2;
		}
		// Example: width 400px at density 1 gives left 16 and right 384; with 5 labels, index 2
		// lands at 16 + 368 * 2 / 4 = 200.
		return left + (right - left) * index / (labels.size() - 1);
	}

	/**
	 * Linear scan that replaces the best dot only on a strictly smaller distance, so a tie goes to
	 * the lower index; with at most one label it returns 0.
	 */
	private int nearest(float x) {
		int best = 0;
		for (int i = 1; i < labels.size(); i++) {
			if (Math.abs(dotX(i) - x) < Math.abs(dotX(best) - x)) {
				best = i;
			}
		}
		return best;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (labels.isEmpty()) {
			return;
		}
		float lineY = getHeight() / 3f;
		canvas.drawLine(dotX(0), lineY, dotX(labels.size() - 1), lineY, linePaint);
		for (int i = 0; i < labels.size(); i++) {
			float x = dotX(i);
			canvas.drawCircle(x, lineY, 4 * density, dotPaint);
			canvas.drawText(labels.get(i), x, lineY + 20 * density, textPaint);
		}
		canvas.drawCircle(dotX(selected), lineY, 8 * density, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (labels.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Stops a scrolling parent from taking over while the thumb is being dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				selected = nearest(event.getX());
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				selected = nearest(event.getX());
				invalidate();
				if (onItemClickListener != null) {
					// The parent argument is null, and both position and id are the dot index.
					onItemClickListener.onItemClick(null, this, selected, selected);
				}
				return true;
			default:
				// Other actions, such as cancel or extra pointers, are consumed without changing
				// the selection or notifying.
				return true;
		}
	}
}
