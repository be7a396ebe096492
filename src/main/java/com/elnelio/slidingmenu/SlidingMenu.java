/*
 * Lays out the menu and the content at the same origin: the content at full width, and the menu
 * behind it at the width minus behindOffset. Sliding changes only mOffset, and applyOffset turns
 * it into the translationX of both children and the menu's visibility. showMenu, showContent and
 * toggle animate mOffset through slideTo. finishSlide settles the end value and calls the open or
 * close listener only when the shown state changed. A touch accepted by touchAllowed becomes a
 * drag once it passes the slop horizontally, and on release a fast fling or the halfway point
 * picks the final state.
 */
package com.elnelio.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A content view with a menu behind it, on its left. The content slides right to show the menu,
 * leaving behindOffset pixels of it on screen, and slides back to hide it. The menu moves with
 * the content at behindScrollScale of its speed, is darkened by fadeDegree while it is covered,
 * and the shadow drawable is drawn along the content's left edge.
 */
public class SlidingMenu extends ViewGroup {

	/** The content can be dragged open from its left margin only. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** The content cannot be dragged; the menu opens only from code. */
	public static final int TOUCHMODE_NONE = 1;

	/**
	 * Width, in dp, of the left strip from which a closed menu can be dragged open.
	 */
	private static final int MARGIN_DP = 48;
	/**
	 * Slide animation length in milliseconds.
	 */
	private static final int DURATION = 250;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View mMenu;
	private View mContent;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	/**
	 * Fraction of the content's movement that the menu follows; 0.33 moves the menu a third as
	 * far.
	 */
	private float mScrollScale = 0.33f;
	private float mFadeDegree;
	private boolean mSlidingEnabled = true;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	/** How far the content is slid to the right, 0 (closed) to the menu width (open). */
	private int mOffset;
	/**
	 * Target state: set as soon as a slide starts, before its animation ends.
	 */
	private boolean mMenuShowing;
	private ValueAnimator mAnimator;

	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private final int mMargin;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	private boolean mTracking;
	private VelocityTracker mVelocityTracker;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
		mFadePaint.setColor(Color.BLACK);
	}

	public void setContent(View content) {
		if (mContent != null) {
			// The new content is added last, so it draws above the menu, which setMenu always
			// inserts at index 0.
			removeView(mContent);
		}
		mContent = content;
		addView(mContent);
	}

	public View getContent() {
		return mContent;
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		// the menu lies behind the content
		addView(mMenu, 0);
		// Places the new menu at the current offset and visibility at once.
		applyOffset();
	}

	public View getMenu() {
		return mMenu;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		// The menu width is derived from this value, so layout is redone.
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		// getDimension returns pixels, which are truncated to int.
		setBehindOffset((int) getContext().getResources().getDimension(resId));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = (int) getContext().getResources().getDimension(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
		applyOffset();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		slideTo(true);
	}

	public void showContent() {
		slideTo(false);
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int getMenuWidth() {
		// Before the first layout the screen width is used, so a slide requested early still has a
		// target. Example: width 1080 with behindOffset 200 gives 880; an offset wider than the
		// view gives 0.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - mBehindOffset);
	}

	private void slideTo(final boolean open) {
		// Cancelling a running slide sets its cancelled flag, so it never calls finishSlide, and
		// the new slide starts from wherever mOffset stopped.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Computed before the state is overwritten, so calling showMenu on an already open menu
		// fires no listener.
		final boolean changed = open != mMenuShowing;
		mMenuShowing = open;
		int target = open ? getMenuWidth() : 0;
		// Already at the target: settle at once, with no animation.
		if (target == mOffset) {
			finishSlide(changed);
			return;
		}
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffset = (Integer) animation.getAnimatedValue();
				applyOffset();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// Kept per animation because onAnimationEnd also runs after a cancel.
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					finishSlide(changed);
				}
			}
		});
		if (mMenu != null) {
			// Shown before the animation starts, so the menu is visible as soon as the content
			// begins to move.
			mMenu.setVisibility(View.VISIBLE);
		}
		mAnimator.start();
	}

	private void finishSlide(boolean changed) {
		mAnimator = null;
		// Snaps to the exact end value, which also accounts for a width change during the
		// animation.
		mOffset = mMenuShowing ? getMenuWidth() : 0;
		applyOffset();
		if (changed) {
			if (mMenuShowing && mOpenListener != null) {
				mOpenListener.onOpen();
			} else if (!mMenuShowing && mCloseListener != null) {
				mCloseListener.onClose();
			}
		}
	}

	private void applyOffset() {
		if (mContent != null) {
			mContent.setTranslationX(mOffset);
		}
		if (mMenu != null) {
			// The menu starts shifted left and reaches 0 when fully open. Example: menu width 880,
			// scale 0.33 and offset 440 give (440 - 880) * 0.33 = -145.2.
			mMenu.setTranslationX((mOffset - getMenuWidth()) * mScrollScale);
			// Invisible when fully closed, so the covered menu neither draws nor receives touches.
			mMenu.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes all the space offered. Both children get exact sizes, with the menu narrower by
		// behindOffset and never negative.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mContent != null) {
			mContent.layout(0, 0, width, height);
		}
		if (mMenu != null) {
			mMenu.layout(0, 0, Math.max(0, width - mBehindOffset), height);
		}
		// Outside an animation the offset is rebuilt from the state, so a resize keeps an open
		// menu fully open.
		if (mAnimator == null) {
			mOffset = mMenuShowing ? getMenuWidth() : 0;
		}
		applyOffset();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		// Runs right after the menu is drawn and before the content, so the fade and the shadow
		// lie over the menu and under the content.
		if (child == mMenu && mOffset > 0) {
			int menuWidth = getMenuWidth();
			if (mFadeDegree > 0 && menuWidth > 0) {
				// The fade is strongest when the menu is barely open. Example: fadeDegree 0.5,
				// menu width 800 and offset 200 give closed 0.75 and alpha 0.5 * 255 * 0.75 = 95.
				float closed = 1f - (float) mOffset / menuWidth;
				mFadePaint.setAlpha((int) (mFadeDegree * 255 * closed));
				canvas.drawRect(0, 0, mOffset, getHeight(), mFadePaint);
			}
			if (mShadowDrawable != null && mShadowWidth > 0) {
				// The shadow strip ends at the content's left edge, which sits at mOffset.
				mShadowDrawable.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
				mShadowDrawable.draw(canvas);
			}
		}
		return result;
	}

	/** Whether a touch going down at x may start a drag or a close. */
	private boolean touchAllowed(float x) {
		if (!mSlidingEnabled) {
			return false;
		}
		if (mMenuShowing) {
			// with the menu shown, the visible strip of the content takes the touch
			return x >= mOffset;
		}
		// Example: at density 2 the margin is 96px, so a touch going down at x = 120 on a closed
		// menu is not tracked.
		return mTouchMode == TOUCHMODE_MARGIN && x <= mMargin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A down resets the gesture. Returning true here sends this down and the rest of
				// the gesture to onTouchEvent, with mTracking already set.
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				mTracking = touchAllowed(ev.getX());
				// a touch on the content while the menu is open closes the menu
				return mTracking && mMenuShowing;
			case MotionEvent.ACTION_MOVE:
				// Taking the gesture once a drag starts sends the children a cancel and routes
				// later moves to onTouchEvent.
				if (mTracking && startDragIfMoved(ev)) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clears tracking for gestures that ended without being taken, so the next down is
				// judged afresh.
				mTracking = false;
				break;
		}
		return false;
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// A drag needs horizontal movement beyond the slop that also exceeds the vertical
		// movement, so vertical scrolling inside the content is left alone.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
			// The delta restarts here, so the slop distance is not added to the offset.
			mLastX = ev.getX();
			// Stopping a running slide lets the finger take over from the current offset.
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
			if (mMenu != null) {
				mMenu.setVisibility(View.VISIBLE);
			}
			// Keeps ancestors from taking the gesture once the drag has begun.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sets up the gesture for a down that has not already started tracking, using the same
		// rules as the intercept step.
		if (!mTracking && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mTracking = touchAllowed(ev.getX());
		}
		if (!mTracking) {
			return false;
		}
		// One tracker per gesture, recycled in endTouch.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!mDragging) {
					startDragIfMoved(ev);
				}
				if (mDragging) {
					int menuWidth = getMenuWidth();
					// Follows the finger by the change since the last move, clamped between closed
					// and fully open. Example: offset 300, a 50px move right and menu width 880
					// give 350.
					mOffset = (int) Math.max(0, Math.min(menuWidth, mOffset + ev.getX() - mLastX));
					mLastX = ev.getX();
					applyOffset();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mVelocityTracker.computeCurrentVelocity(1000);
					float velocity = mVelocityTracker.getXVelocity();
					int minFling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
					boolean open;
					// A fling faster than four times the system minimum decides by its direction;
					// a slower release settles at the nearer end. Example: with menu width 880, a
					// slow release at offset 500 opens and one at 400 closes.
					if (Math.abs(velocity) > minFling * 4) {
						open = velocity > 0;
					} else {
						open = mOffset > getMenuWidth() / 2;
					}
					slideTo(open);
				} else if (mMenuShowing) {
					showContent();
				}
				endTouch();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					// A cancelled drag returns to the state held before the drag.
					slideTo(mMenuShowing);
				}
				endTouch();
				break;
		}
		return true;
	}

	private void endTouch() {
		mTracking = false;
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
