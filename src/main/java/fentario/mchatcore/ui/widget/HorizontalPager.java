package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Lays its children out side by side, one page each as wide as the pager, and lets the user swipe
 * between them. A swipe snaps to the next page when fast or past half a page, otherwise back.
 * Listeners hear every scroll step, the page reached when a snap ends, and swipes beyond the first
 * or last page.
 */
public class HorizontalPager extends ViewGroup {

    private static final int SNAP_VELOCITY = 600;
    private static final int SNAP_DURATION_MAX = 400;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker = null;
    private final int mTouchSlop;
    private final int mMinimumVelocity;

    private int mCurrentPage = 0;
    private boolean mIsBeingDragged = false;
    private float mLastMotionX = 0;
    private float mDownMotionX = 0;
    private float mDownMotionY = 0;
    /** Page the last snap was started for; reported when the scroller finishes. */
    private int mSnapTargetPage = -1;

    private boolean mIsWrapHeight = false;
    private boolean mIsLayoutChildrenWithSameHeight = false;

    private final ArrayList<OnScrollListener> mOnScrollListeners = new ArrayList<OnScrollListener>();

    public HorizontalPager(Context context) {
        this(context, null);
    }

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        mMinimumVelocity = (int) (SNAP_VELOCITY * density);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        if (listener != null && !mOnScrollListeners.contains(listener)) {
            mOnScrollListeners.add(listener);
        }
    }

    /**
     * With wrap height the pager is as tall as its tallest page instead of filling the height it
     * is given.
     */
    public void SetWrapHeight(boolean isWrapHeight) {
        mIsWrapHeight = isWrapHeight;
        requestLayout();
    }

    /**
     * Every page is stretched to the height of the tallest one, so all pages line up.
     */
    public void SetLayoutChildrenWidthSameHeight(boolean isSameHeight) {
        mIsLayoutChildrenWithSameHeight = isSameHeight;
        requestLayout();
    }

    /**
     * Back to the first page at once, without animation.
     */
    public void Reset() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mSnapTargetPage = -1;
        mCurrentPage = 0;
        scrollTo(0, 0);
    }

    /**
     * Ends a running snap where it was heading.
     */
    public void AbortAnimation() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            scrollTo(mScroller.getFinalX(), 0);
            onSnapFinished();
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        int childHeightSpec;
        if (mIsWrapHeight || heightMode == MeasureSpec.UNSPECIFIED) {
            childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        }

        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        if (mIsLayoutChildrenWithSameHeight) {
            int sameHeightSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(childWidthSpec, sameHeightSpec);
            }
        }

        int height;
        if (mIsWrapHeight || heightMode == MeasureSpec.UNSPECIFIED) {
            height = resolveSize(maxChildHeight, heightMeasureSpec);
            if (heightMode == MeasureSpec.EXACTLY) {
                height = heightSize;
            }
        } else {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = i * width;
            child.layout(left, 0, left + width, child.getMeasuredHeight());
        }
        // A resize keeps the current page in view.
        if (mScroller.isFinished()) {
            mCurrentPage = Math.max(0, Math.min(mCurrentPage, getChildCount() - 1));
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownMotionX = mLastMotionX = ev.getX();
                mDownMotionY = ev.getY();
                // A touch during a snap catches the pages where they are.
                mIsBeingDragged = !mScroller.isFinished();
                if (mIsBeingDragged) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownMotionX);
                float dy = Math.abs(ev.getY() - mDownMotionY);
                if (dx > mTouchSlop && dx > dy) {
                    mIsBeingDragged = true;
                    mLastMotionX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownMotionX = mLastMotionX = ev.getX();
                mDownMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                if (!mIsBeingDragged && Math.abs(x - mDownMotionX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mIsBeingDragged) {
                    int deltaX = (int) (mLastMotionX - x);
                    mLastMotionX = x;
                    int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
                    int newScrollX = getScrollX() + deltaX;
                    if (newScrollX < 0 || newScrollX > maxScrollX) {
                        // The pages stop at the ends.
                        newScrollX = Math.max(0, Math.min(newScrollX, maxScrollX));
                        for (OnScrollListener listener : mOnScrollListeners) {
                            listener.onScrollToBoundaries();
                        }
                    }
                    scrollTo(newScrollX, 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    int width = Math.max(getWidth(), 1);
                    int nearestPage = (getScrollX() + width / 2) / width;
                    if (velocityX > mMinimumVelocity && mCurrentPage > 0) {
                        snapToPage(Math.min(nearestPage, mCurrentPage - 1));
                    } else if (velocityX < -mMinimumVelocity && mCurrentPage < getChildCount() - 1) {
                        snapToPage(Math.max(nearestPage, mCurrentPage + 1));
                    } else {
                        snapToPage(nearestPage);
                    }
                }
                endDrag();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    snapToPage(mCurrentPage);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void snapToPage(int page) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        mSnapTargetPage = page;
        int delta = page * getWidth() - getScrollX();
        int duration = getWidth() > 0 ? Math.min(SNAP_DURATION_MAX, Math.abs(delta) * 2 * SNAP_DURATION_MAX / getWidth()) : 0;
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.max(duration, 1));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        } else if (mSnapTargetPage >= 0) {
            onSnapFinished();
        }
    }

    private void onSnapFinished() {
        if (mSnapTargetPage < 0) {
            return;
        }
        mCurrentPage = mSnapTargetPage;
        mSnapTargetPage = -1;
        for (OnScrollListener listener : mOnScrollListeners) {
            listener.onViewScrollFinished(mCurrentPage);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : mOnScrollListeners) {
            listener.onScroll(l);
        }
    }

    public interface OnScrollListener {
        /** Every change of the horizontal scroll position, in pixels. */
        void onScroll(int scrollX);

        /** A snap ended on this page. */
        void onViewScrollFinished(int currentPage);

        /** The user swiped past the first or the last page. */
        void onScrollToBoundaries();
    }
}
