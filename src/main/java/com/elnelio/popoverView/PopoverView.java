/*
 * Overlay shown over a whole ViewGroup, holding a white rounded bubble that wraps an inflated
 * layout. showPopoverFromRectInViewGroup works out the bubble's size, picks a side of the target
 * rectangle from the allowed direction flags, clamps the bubble inside the group, builds the arrow
 * path and adds the overlay to the group. dispatchDraw paints the arrow over the children. A click
 * on the overlay itself dismisses it, while the clickable bubble keeps its own taps.
 */
package com.elnelio.popoverView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A bubble holding a layout, shown over a ViewGroup next to a rectangle of it, with an arrow
 * pointing at the rectangle. A tap outside the bubble closes it.
 */
public class PopoverView extends RelativeLayout {

	/** Arrow directions, which can be combined; 15 allows any. */
	public static final int PopoverArrowDirectionUp = 1;
	/**
	 * Bits that are ORed together: Up | Left = 5 allows the bubble below or to the right of the
	 * rectangle. The flag names the way the arrow points, not the side the bubble is on.
	 */
	public static final int PopoverArrowDirectionDown = 2;
	public static final int PopoverArrowDirectionLeft = 4;
	public static final int PopoverArrowDirectionRight = 8;

	private final View popoverView;
	private final FrameLayout bubble;
	private Point contentSize;
	private final float density;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Built anew by each show call and drawn in dispatchDraw; null until the first show.
	 */
	private Path arrow;

	public PopoverView(Context context, int layoutId) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		popoverView = LayoutInflater.from(context).inflate(layoutId, null);
		bubble = new FrameLayout(context);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		// A stroke one density unit wide, matching strokePaint, so the arrow's outline joins the
		// bubble's border.
		background.setStroke((int) density, Color.GRAY);
		background.setCornerRadius(6 * density);
		bubble.setBackground(background);
		int padding = (int) (8 * density);
		bubble.setPadding(padding, padding, padding, padding);
		bubble.addView(popoverView);
		// taps on the bubble stay in it
		bubble.setClickable(true);
		addView(bubble);
		fillPaint.setColor(Color.WHITE);
		strokePaint.setColor(Color.GRAY);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
		setWillNotDraw(false);
		// The overlay fills the group, so this catches every tap outside the bubble.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopover();
			}
		});
	}

	public void setContentSizeForViewInPopover(Point size) {
		contentSize = size;
	}

	public View getPopoverView() {
		return popoverView;
	}

	/**
	 * Does nothing when the popover is not attached.
	 */
	public void dismissPopover() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirections, boolean animated) {
		// The 8dp padding set in the constructor, added to both sides of the content.
		int padding = bubble.getPaddingLeft();
		int arrowSize = (int) (10 * density);
		// Without a size the content is 240dp wide and wraps its height.
		int contentWidth = contentSize != null && contentSize.x > 0 ? contentSize.x : (int) (240 * density);
		int contentHeight = contentSize != null && contentSize.y > 0 ? contentSize.y : ViewGroup.LayoutParams.WRAP_CONTENT;
		popoverView.setLayoutParams(new FrameLayout.LayoutParams(contentWidth, contentHeight));
		int width = contentWidth + 2 * padding;
		// A wrapped height is not known yet, so placement assumes 48dp.
		int height = contentHeight > 0 ? contentHeight + 2 * padding : (int) (48 * density);
		int groupWidth = group.getWidth();
		int groupHeight = group.getHeight();

		int left;
		int top;
		arrow = new Path();
		// Below is tried first, when Up is allowed and the bubble fits under the rectangle. Above
		// comes next, when Down is allowed and it fits over the rectangle.
		boolean below = (arrowDirections & PopoverArrowDirectionUp) != 0
				&& rect.bottom + arrowSize + height <= groupHeight;
		boolean above = !below && (arrowDirections & PopoverArrowDirectionDown) != 0
				&& rect.top - arrowSize - height >= 0;
		// The vertical branch is also taken when neither Left nor Right is allowed, even if
		// nothing fitted; the bubble then goes below, clamped into the group.
		if (below || above || (arrowDirections & (PopoverArrowDirectionLeft | PopoverArrowDirectionRight)) == 0) {
			int centerX = rect.centerX();
			// Centres the bubble on the rectangle and keeps it inside: with groupWidth 1080, width
			// 500 and centerX 1000 this gives min(750, 580) = 580.
			left = Math.max(0, Math.min(centerX - width / 2, groupWidth - width));
			if (above) {
				top = rect.top - arrowSize - height;
				arrow.moveTo(centerX - arrowSize, top + height);
				arrow.lineTo(centerX, rect.top);
				arrow.lineTo(centerX + arrowSize, top + height);
			} else {
				// Once clamped, the bubble can overlap the rectangle and the arrow's tip is no
				// longer at rect.bottom.
				top = Math.max(0, Math.min(rect.bottom + arrowSize, groupHeight - height));
				arrow.moveTo(centerX - arrowSize, top);
				arrow.lineTo(centerX, top - arrowSize);
				arrow.lineTo(centerX + arrowSize, top);
			}
		} else {
			int centerY = rect.centerY();
			top = Math.max(0, Math.min(centerY - height / 2, groupHeight - height));
			// The bubble goes right of the rectangle when Left is allowed and it fits. Otherwise
			// it goes left, clamped at 0.
			boolean right = (arrowDirections & PopoverArrowDirectionLeft) != 0
					&& rect.right + arrowSize + width <= groupWidth;
			if (right) {
				left = rect.right + arrowSize;
				arrow.moveTo(left, centerY - arrowSize);
				arrow.lineTo(left - arrowSize, centerY);
				arrow.lineTo(left, centerY + arrowSize);
			} else {
				left = Math.max(0, rect.left - arrowSize - width);
				arrow.moveTo(left + width, centerY - arrowSize);
				arrow.lineTo(left + width + arrowSize, centerY);
				arrow.lineTo(left + width, centerY + arrowSize);
			}
		}

		// A wrapped height keeps WRAP_CONTENT here, even though placement used the 48dp estimate.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
				contentHeight > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = left;
		params.topMargin = top;
		bubble.setLayoutParams(params);

		// Detaches from any earlier group first, because adding a view that still has a parent
		// throws.
		dismissPopover();
		group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (animated) {
			// Fades in over 200 ms from fully transparent.
			setAlpha(0f);
			animate().alpha(1f).setDuration(200).start();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the arrow overlaps the bubble's edge: first filled white,
		// then outlined grey.
		super.dispatchDraw(canvas);
		if (arrow != null) {
			canvas.drawPath(arrow, fillPaint);
			canvas.drawPath(arrow, strokePaint);
		}
	}
}
