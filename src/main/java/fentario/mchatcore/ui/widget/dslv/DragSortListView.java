package fentario.mchatcore.ui.widget.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.MoListView;

import fentario.mchatcore.R;

/**
 * List whose rows can be dragged to a new place by their drag handle (the visible view with id
 * drag_handle) and removed by a tap on their remove button (id click_remove). While a row is
 * dragged a copy of it follows the finger, a line marks where it will land, and the list scrolls
 * when the finger nears its top or bottom. Listeners get adapter positions (headers not counted);
 * they change the data themselves.
 */
public class DragSortListView extends MoListView {

    private static final int COLOR_DROP_LINE = 0xFF3DB36B;
    private static final int FLOAT_ALPHA = 0xD0;

    private DropListener mDropListener = null;
    private RemoveListener mRemoveListener = null;
    private final int mTouchSlop;
    private final float mDensity;

    private boolean mIsDragging = false;
    private Bitmap mFloatBitmap = null;
    private int mFloatTop = 0;
    private int mTouchOffsetY = 0;
    private int mLastTouchY = 0;
    /** List positions (headers counted) of the dragged row and of its landing place. */
    private int mDragPosition = INVALID_POSITION;
    private int mDropPosition = INVALID_POSITION;

    /** List position whose remove button was pressed, until the finger lifts. */
    private int mRemovePosition = INVALID_POSITION;
    private float mDownX = 0;
    private float mDownY = 0;

    private final Paint mFloatPaint = new Paint();
    private final Paint mLinePaint = new Paint();

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = context.getResources().getDisplayMetrics().density;
        mFloatPaint.setAlpha(FLOAT_ALPHA);
        mLinePaint.setColor(COLOR_DROP_LINE);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    private boolean isAdapterRow(int position) {
        ListAdapter adapter = getAdapter();
        return position != INVALID_POSITION && adapter != null
                && position >= getHeaderViewsCount() && position < adapter.getCount() - getFooterViewsCount();
    }

    private View getRow(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    /**
     * Whether the point lies on the visible view with this id inside the row.
     */
    private boolean isOnView(View row, int viewId, int x, int y) {
        if (row == null) {
            return false;
        }
        View view = row.findViewById(viewId);
        if (view == null || view.getVisibility() != VISIBLE || !view.isShown()) {
            return false;
        }
        int left = 0;
        int top = 0;
        View current = view;
        while (current != null && current != this) {
            left += current.getLeft() - current.getScrollX();
            top += current.getTop() - current.getScrollY();
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (isAdapterRow(position)) {
                View row = getRow(position);
                if (mDropListener != null && isOnView(row, R.id.drag_handle, x, y)) {
                    startDrag(row, position, y);
                    return true;
                }
                if (mRemoveListener != null && isOnView(row, R.id.click_remove, x, y)) {
                    mRemovePosition = position;
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (mIsDragging) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    updateDrag((int) ev.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    updateDrag((int) ev.getY());
                    endDrag(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endDrag(false);
                    break;
            }
            return true;
        }
        if (mRemovePosition != INVALID_POSITION) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                        // Moved off: no longer a tap on the button.
                        mRemovePosition = INVALID_POSITION;
                    }
                    break;
                case MotionEvent.ACTION_UP: {
                    int position = mRemovePosition;
                    mRemovePosition = INVALID_POSITION;
                    if (isAdapterRow(position) && mRemoveListener != null) {
                        mRemoveListener.remove(position - getHeaderViewsCount());
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    mRemovePosition = INVALID_POSITION;
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(View row, int position, int y) {
        if (row.getWidth() <= 0 || row.getHeight() <= 0) {
            return;
        }
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        mTouchOffsetY = y - row.getTop();
        mFloatTop = row.getTop();
        mLastTouchY = y;
        mDragPosition = position;
        mDropPosition = position;
        mIsDragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        post(mAutoScrollRunnable);
        invalidate();
    }

    private void updateDrag(int y) {
        mLastTouchY = y;
        int floatHeight = mFloatBitmap.getHeight();
        mFloatTop = Math.max(0, Math.min(y - mTouchOffsetY, getHeight() - floatHeight));
        updateDropPosition();
        invalidate();
    }

    /**
     * The landing place is the row under the middle of the dragged copy, kept within the adapter
     * rows.
     */
    private void updateDropPosition() {
        int center = mFloatTop + mFloatBitmap.getHeight() / 2;
        int position = pointToPosition(getWidth() / 2, center);
        if (position == INVALID_POSITION) {
            return;
        }
        int first = getHeaderViewsCount();
        int last = getAdapter().getCount() - getFooterViewsCount() - 1;
        mDropPosition = Math.max(first, Math.min(position, last));
    }

    private void endDrag(boolean drop) {
        mIsDragging = false;
        removeCallbacks(mAutoScrollRunnable);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        if (mFloatBitmap != null) {
            mFloatBitmap.recycle();
            mFloatBitmap = null;
        }
        int from = mDragPosition - getHeaderViewsCount();
        int to = mDropPosition - getHeaderViewsCount();
        mDragPosition = INVALID_POSITION;
        mDropPosition = INVALID_POSITION;
        invalidate();
        if (drop && mDropListener != null && from != to && from >= 0 && to >= 0) {
            mDropListener.drop(from, to);
        }
    }

    /**
     * Scrolls while the finger is in the top or bottom sixth of the list during a drag.
     */
    private final Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsDragging) {
                return;
            }
            int edge = getHeight() / 6;
            int step = (int) (6 * mDensity);
            if (mLastTouchY < edge && canScrollList(-1)) {
                scrollListBy(-step);
                updateDropPosition();
                invalidate();
            } else if (mLastTouchY > getHeight() - edge && canScrollList(1)) {
                scrollListBy(step);
                updateDropPosition();
                invalidate();
            }
            postDelayed(this, 16);
        }
    };

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mIsDragging) {
            // The dragged row's place stays empty; recycled rows are shown again.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int visibility = (getFirstVisiblePosition() + i == mDragPosition) ? INVISIBLE : VISIBLE;
                if (child.getVisibility() != visibility) {
                    child.setVisibility(visibility);
                }
            }
        }
        super.dispatchDraw(canvas);
        if (mIsDragging && mFloatBitmap != null) {
            View target = getRow(mDropPosition);
            if (target != null && mDropPosition != mDragPosition) {
                // The line goes above the target when moving up, below it when moving down.
                int lineY = mDropPosition < mDragPosition ? target.getTop() : target.getBottom();
                float half = Math.max(1f, mDensity);
                canvas.drawRect(0, lineY - half, getWidth(), lineY + half, mLinePaint);
            }
            canvas.drawBitmap(mFloatBitmap, 0, mFloatTop, mFloatPaint);
        }
    }

    public interface DropListener {
        /** The row at adapter position from was dropped at adapter position to. */
        void drop(int from, int to);
    }

    public interface RemoveListener {
        /** The remove button of the row at this adapter position was tapped. */
        void remove(int which);
    }
}
