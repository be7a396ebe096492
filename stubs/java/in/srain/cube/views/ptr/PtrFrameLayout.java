// Stand-in for in.srain.cube.views.ptr.PtrFrameLayout of the ultra-pull-to-refresh library with
// load-more (ultra-ptr 1.0.11, the only served version, has no load-more): a ViewGroup holding one
// content child (declared in the layout) and an optional header above it and footer below it.
// Dragging down while the handler's checkCanDoRefresh allows it moves the content down and shows
// the header; released beyond the header's height (or at once, with setPullToRefresh(true)) it
// calls onRefreshBegin. Dragging up while a PtrHandler2's checkCanDoLoadMore allows it shows the
// footer the same way and calls onLoadMoreBegin. refreshComplete() ends either and scrolls the
// content back.
package in.srain.cube.views.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PtrFrameLayout extends ViewGroup {

    /** Nothing pulled. */
    protected static final int STATE_IDLE = 0;
    /** Pulled, not far enough yet. */
    protected static final int STATE_PULL = 1;
    /** Pulled far enough: releasing starts the refresh or the load. */
    protected static final int STATE_RELEASE = 2;
    /** Refreshing (header) or loading more (footer) until refreshComplete(). */
    protected static final int STATE_LOADING = 3;

    private static final float RESISTANCE = 1.7f;

    private View mHeaderView;
    private View mFooterView;
    private View mContent;
    private PtrHandler mPtrHandler;

    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    private boolean mPullToRefresh = false;
    private boolean mKeepHeaderWhenRefresh = true;

    private int mState = STATE_IDLE;
    /** Which end the current pull or load is at: false the header (top), true the footer (bottom). */
    private boolean mAtFooter;
    /** Content displacement: > 0 the header shows, < 0 the footer shows. */
    private int mOffset;
    private float mOffsetF;

    private final int mTouchSlop;
    private final int mDefaultThreshold;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    // ---- set-up --------------------------------------------------------------------------------

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    /** Duration of the scroll back after a release. */
    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    /** Duration of the scroll back after refreshComplete(). */
    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    /** true: the refresh starts as soon as the pull passes the threshold; false: on release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    /** true: the header (or footer) stays shown while refreshing; false: it scrolls away. */
    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        mKeepHeaderWhenRefresh = keepOrNot;
    }

    /** The view shown above the content while pulling down (null for none). */
    public void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        if (header != null) {
            addView(header, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The view shown below the content while pulling up (null for none). */
    public void setFooterView(View footer) {
        if (mFooterView != null) {
            removeView(mFooterView);
        }
        mFooterView = footer;
        if (footer != null) {
            addView(footer, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Called when the header's (atFooter false) or the footer's (atFooter true) state changes. */
    protected void onPtrStateChanged(boolean atFooter, int state) {
    }

    // ---- refresh / load more ---------------------------------------------------------------------

    /** Starts a refresh as if pulled down: shows the header and calls onRefreshBegin. */
    public void autoRefresh() {
        if (mState == STATE_LOADING || mPtrHandler == null) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mDragging = false;
        mAtFooter = false;
        startLoading();
    }

    /** Ends the refresh or the load more and scrolls the content back. */
    public void refreshComplete() {
        if (mState != STATE_LOADING) {
            return;
        }
        setState(STATE_IDLE);
        animateOffsetTo(0, mDurationToCloseHeader);
    }

    private void startLoading() {
        setState(STATE_LOADING);
        animateOffsetTo(mKeepHeaderWhenRefresh ? keepOffset() : 0, mDurationToClose);
        // The handler may call refreshComplete() at once; the state is already set for it.
        if (mAtFooter) {
            ((PtrHandler2) mPtrHandler).onLoadMoreBegin(this);
        } else {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            onPtrStateChanged(mAtFooter, state);
        }
    }

    private int keepOffset() {
        if (mAtFooter) {
            return mFooterView == null ? 0 : -mFooterView.getMeasuredHeight();
        }
        return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
    }

    private int threshold() {
        int keep = Math.abs(keepOffset());
        return keep > 0 ? keep : mDefaultThreshold;
    }

    // ---- moving the content -------------------------------------------------------------------

    private void setOffset(int offset) {
        int delta = offset - mOffset;
        if (delta == 0) {
            return;
        }
        mOffset = offset;
        mOffsetF = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }

    private void animateOffsetTo(int target, int duration) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mOffset == target) {
            return;
        }
        if (duration <= 0 || getWindowToken() == null) {
            setOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    // ---- touch ------------------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also reached when no child takes the touch: the drag can start here too.
        handleTouch(ev);
        return mPtrHandler != null;
    }

    /** Follows one gesture; answers true while this layout drags the content. */
    private boolean handleTouch(MotionEvent ev) {
        if (mPtrHandler == null || getContentView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                if (mOffset != 0 && mState != STATE_LOADING) {
                    // Caught while scrolling back: go on dragging from where it is.
                    if (mAnimator != null) {
                        mAnimator.cancel();
                        mAnimator = null;
                    }
                    mAtFooter = mOffset < 0;
                    mDragging = true;
                }
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    if (mState == STATE_LOADING) {
                        return false;
                    }
                    float dy = ev.getY() - mDownY;
                    float dx = ev.getX() - mDownX;
                    if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
                        return false;
                    }
                    if (dy > 0 && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
                        mAtFooter = false;
                    } else if (dy < 0 && mPtrHandler instanceof PtrHandler2
                            && ((PtrHandler2) mPtrHandler).checkCanDoLoadMore(this, mContent, mFooterView)) {
                        mAtFooter = true;
                    } else {
                        return false;
                    }
                    mDragging = true;
                    mLastY = ev.getY();
                    setState(STATE_PULL);
                    return true;
                }
                float next = mOffsetF + (ev.getY() - mLastY) / RESISTANCE;
                mLastY = ev.getY();
                next = mAtFooter ? Math.min(0, next) : Math.max(0, next);
                setOffset((int) next);
                mOffsetF = next;
                if (mState != STATE_LOADING) {
                    if (Math.abs(mOffset) >= threshold()) {
                        setState(STATE_RELEASE);
                        if (mPullToRefresh) {
                            startLoading();
                        }
                    } else {
                        setState(STATE_PULL);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                if (mState == STATE_RELEASE) {
                    startLoading();
                } else if (mState == STATE_LOADING) {
                    animateOffsetTo(mKeepHeaderWhenRefresh ? keepOffset() : 0, mDurationToClose);
                } else {
                    setState(STATE_IDLE);
                    animateOffsetTo(0, mDurationToClose);
                }
                return true;
            default:
                return mDragging;
        }
    }

    // ---- measure / layout ---------------------------------------------------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getContentView();
    }

    /** The child that is neither the header nor the footer. */
    private View getContentView() {
        if (mContent == null || mContent.getParent() != this) {
            mContent = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView && child != mFooterView) {
                    mContent = child;
                }
            }
        }
        return mContent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View content = getContentView();
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
        int edgeSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        if (mHeaderView != null) {
            measureChild(mHeaderView, childWidthSpec, edgeSpec);
        }
        if (mFooterView != null) {
            measureChild(mFooterView, childWidthSpec, edgeSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        View content = getContentView();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
        }
        if (mHeaderView != null) {
            mHeaderView.layout(0, top - mHeaderView.getMeasuredHeight(),
                    mHeaderView.getMeasuredWidth(), top);
        }
        if (mFooterView != null) {
            int footerTop = getMeasuredHeight() - getPaddingBottom() + mOffset;
            mFooterView.layout(0, footerTop, mFooterView.getMeasuredWidth(),
                    footerTop + mFooterView.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
