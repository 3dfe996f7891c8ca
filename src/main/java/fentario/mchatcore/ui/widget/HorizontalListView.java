package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * List that lays its items out in one row and scrolls sideways, recycling the views that leave the
 * screen. Items are as tall as the list (or their own fixed height) and as wide as they measure. Taps report item clicks;
 * drags and flings scroll, and scrollTo(x) scrolls smoothly to a position in pixels from the
 * start of the row. setSelection only remembers the selected position (getSelectedView).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter = null;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    /** Adapter position of the first child. */
    private int mFirstPosition = 0;
    /** Left of the first child, relative to the content start, at the current scroll. */
    private int mDisplayOffset = 0;
    /** Current and wanted scroll positions, in pixels from the start of the row. */
    private int mCurrentX = 0;
    private int mNextX = 0;
    /** Largest scroll position; unknown (MAX_VALUE) until the last item has been laid out. */
    private int mMaxX = Integer.MAX_VALUE;
    private boolean mDataChanged = false;
    private boolean mIsBeingDragged = false;
    private int mSelectedPosition = INVALID_POSITION;

    private final ArrayList<LinkedList<View>> mRecycledViews = new ArrayList<LinkedList<View>>();

    private OnScrollStateChangedListener mOnScrollStateChangedListener = null;
    private OnScrollStateChangedListener.ScrollState mScrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, mOnGesture);
        setWillNotDraw(false);
    }

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            resetList();
            mNextX = 0;
            invalidate();
            requestLayout();
        }
    };

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        resetList();
        mNextX = 0;
        mRecycledViews.clear();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getChild(mSelectedPosition);
    }

    @Override
    public void setSelection(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    /**
     * The shown view of the item at this adapter position, or null when it is off screen.
     */
    public View getChild(int position) {
        int index = position - mFirstPosition;
        if (index < 0 || index >= getChildCount()) {
            return null;
        }
        return getChildAt(index);
    }

    /**
     * Scrolls smoothly so the row starts x pixels before the left edge.
     */
    public void scrollTo(int x) {
        mScroller.forceFinished(true);
        mScroller.startScroll(mNextX, 0, x - mNextX, 0);
        setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
        requestLayout();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mOnScrollStateChangedListener = listener;
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        if (mOnScrollStateChangedListener != null) {
            mOnScrollStateChangedListener.onScrollStateChanged(state);
        }
    }

    private void resetList() {
        // After a data change the shown positions may hold items of another type, so nothing is kept.
        for (int i = 0; !mDataChanged && i < getChildCount(); i++) {
            recycleView(getChildAt(i), mFirstPosition + i);
        }
        removeAllViewsInLayout();
        mFirstPosition = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller.forceFinished(true);
    }

    private void recycleView(View view, int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        int type = mAdapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        while (mRecycledViews.size() <= type) {
            mRecycledViews.add(new LinkedList<View>());
        }
        mRecycledViews.get(type).add(view);
    }

    private View obtainView(int position) {
        View convertView = null;
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mRecycledViews.size()) {
            convertView = mRecycledViews.get(type).poll();
        }
        return mAdapter.getView(position, convertView, this);
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void measureChild(View child, int height) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int widthSpec = (params != null && params.width > 0)
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Items fill the list's height unless they ask for a fixed height of their own.
        int heightSpec;
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height >= 0 ? Math.min(params.height, height) : params.height, MeasureSpec.EXACTLY);
        } else if (height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    private void addChild(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        measureChild(child, contentHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the list is as tall as its first item.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View child = obtainView(0);
            if (child.getLayoutParams() == null) {
                child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            measureChild(child, -1);
            recycleView(child, 0);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged || changed) {
            // Rebuilt from the start, keeping the scroll position.
            int oldX = mCurrentX;
            resetList();
            mDataChanged = false;
            mNextX = oldX;
        }
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        layoutItems();
        if (mNextX > mMaxX) {
            // The row turned out shorter than the wanted position; end at its last item.
            mNextX = mMaxX;
            mScroller.forceFinished(true);
            layoutItems();
        }

        if (!mScroller.isFinished()) {
            post(mRequestLayoutRunnable);
        } else if (mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private final Runnable mRequestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    /**
     * Moves the row from mCurrentX to mNextX: drops the items that left the screen, adds the ones
     * that came in, and places them all.
     */
    private void layoutItems() {
        if (mNextX < 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        int width = contentWidth();
        int dx = mCurrentX - mNextX;

        // Items entirely left or right of the screen after the move are recycled.
        while (getChildCount() > 0) {
            View first = getChildAt(0);
            if (mDisplayOffset + first.getMeasuredWidth() + dx > 0) {
                break;
            }
            mDisplayOffset += first.getMeasuredWidth();
            recycleView(first, mFirstPosition);
            removeViewInLayout(first);
            mFirstPosition++;
        }
        int rightEdge = mDisplayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            rightEdge += getChildAt(i).getMeasuredWidth();
        }
        while (getChildCount() > 0) {
            View last = getChildAt(getChildCount() - 1);
            if (rightEdge - last.getMeasuredWidth() + dx < width) {
                break;
            }
            rightEdge -= last.getMeasuredWidth();
            recycleView(last, mFirstPosition + getChildCount() - 1);
            removeViewInLayout(last);
        }

        // Items coming in at the right end, then at the left end.
        int count = mAdapter.getCount();
        int position = mFirstPosition + getChildCount();
        while (rightEdge + dx < width && position < count) {
            View child = obtainView(position);
            addChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            position++;
        }
        if (position >= count) {
            // The last item is in place, so the end of the row is known.
            mMaxX = Math.max(0, mCurrentX + rightEdge - width);
        }
        while (mDisplayOffset + dx > 0 && mFirstPosition > 0) {
            View child = obtainView(mFirstPosition - 1);
            addChild(child, 0);
            mDisplayOffset -= child.getMeasuredWidth();
            mFirstPosition--;
        }

        mDisplayOffset += dx;
        mCurrentX = mNextX;
        int childLeft = getPaddingLeft() + mDisplayOffset;
        int childTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + child.getMeasuredHeight());
            childLeft += childWidth;
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event passes here exactly once, so the gestures are read here.
        mGestureDetector.onTouchEvent(ev);
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsBeingDragged = false;
            if (mScroller.isFinished()) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the row is being dragged the items lose the gesture.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mIsBeingDragged && Math.abs(distanceX) < Math.abs(distanceY)) {
                return false;
            }
            if (!mIsBeingDragged) {
                mIsBeingDragged = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!mIsBeingDragged) {
                return false;
            }
            int maxX = mMaxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : mMaxX;
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int index = childIndexAt(e);
            if (index >= 0) {
                int position = mFirstPosition + index;
                performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = childIndexAt(e);
            OnItemLongClickListener listener = getOnItemLongClickListener();
            if (index >= 0 && listener != null) {
                int position = mFirstPosition + index;
                listener.onItemLongClick(HorizontalListView.this, getChildAt(index), position, mAdapter.getItemId(position));
            }
        }
    };

    private int childIndexAt(MotionEvent e) {
        if (mAdapter == null) {
            return -1;
        }
        int x = (int) e.getX();
        int y = (int) e.getY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }
}
