package com.taldabex.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Pull-to-refresh frame of the old shop pages. It holds its content under a hidden header. The
 * content views pass their touches here (setOnTouchListener(refreshableView)): pulling down while
 * the content is at its top shows the header, letting go far enough calls the listener's
 * onRefresh and keeps the header until finishRefreshing() is called.
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
	/**
	 * Only DONE, PULL and RELEASE occur while a finger is down; REFRESHING lasts until
	 * finishRefreshing().
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_DONE = 3;

	private PullToRefreshListener listener;
	private TextView header;
	private LayoutParams headerParams;
	private int headerHeight;
	private int touchSlop;
	private int status = STATUS_DONE;
	private float yDown;
	private boolean pulling = false;

	public RefreshableView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50 dp in pixels, rounded: density 2 gives 100 px.
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.parseColor("#666666"));
		headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative top margin of its own height keeps the header just above the content.
		headerParams.topMargin = -headerHeight;
		header.setText("下拉可以刷新");
		addView(header, 0, headerParams);
	}

	public void setOnRefreshListener(PullToRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Ends a refresh: hides the header again.
	 */
	public void finishRefreshing() {
		status = STATUS_DONE;
		header.setText("下拉可以刷新");
		setHeaderTop(-headerHeight);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While refreshing, touches go to the content, and no second refresh can start.
		if (status == STATUS_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float distance = event.getRawY() - yDown;
			if (!pulling) {
				// A pull begins only once the finger has moved down past the touch slop with the
				// content at its top. Until then the content scrolls as usual.
				if (distance < touchSlop || !isAtTop(v)) {
					return false;
				}
				pulling = true;
			}
			// The header moves half as far as the finger. With headerHeight 100, a 300 px drag
			// gives top 50.
			int top = (int) (distance / 2) - headerHeight;
			// Clamped so an upward drag never lifts the header above its hidden place.
			setHeaderTop(Math.max(top, -headerHeight));
			// Release arms the refresh only once the header is fully shown (top > 0), i.e. a drag
			// of more than twice its height.
			status = top > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			header.setText(status == STATUS_RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉可以刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A touch that never became a pull returns false, so taps and scrolls still reach the
			// content.
			if (!pulling) {
				return false;
			}
			pulling = false;
			if (status == STATUS_RELEASE_TO_REFRESH) {
				status = STATUS_REFRESHING;
				// The header stays fully shown until finishRefreshing() is called.
				setHeaderTop(0);
				header.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				finishRefreshing();
			}
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * True when the touched view shows its first row (or its top) and so can be pulled down.
	 */
	private boolean isAtTop(View v) {
		if (v instanceof AbsListView) {
			AbsListView list = (AbsListView) v;
			View first = list.getChildAt(0);
			// An empty list counts as at the top. Otherwise the first row must be visible and not
			// scrolled under the top padding.
			return first == null
					|| (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		if (v instanceof ScrollView) {
			return v.getScrollY() == 0;
		}
		// Other views can always be pulled.
		return true;
	}

	private void setHeaderTop(int top) {
		headerParams.topMargin = top;
		header.setLayoutParams(headerParams);
	}

	/**
	 * Told when the user has pulled far enough and let go.
	 */
	public interface PullToRefreshListener {
		void onRefresh();
	}
}
