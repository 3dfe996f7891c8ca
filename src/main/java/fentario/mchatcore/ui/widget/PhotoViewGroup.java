/*
 * Pages children horizontally, one page per view width, and moves between pages by scrolling its
 * own content. Touch events go to a GestureDetector: a drag scrolls the content directly, a fast
 * enough fling starts an animated move one page over, and a release with no fling snaps to the
 * nearest page. Each page move goes through scrollToScreen, which starts the Scroller;
 * computeScroll then applies its position on each frame. Listeners are told the new index when the
 * move starts, not when the animation ends. A start page set through setInitIndex is applied at
 * the next layout.
 */
package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.HashSet;
import java.util.Set;

import fentario.mchatcore.util.MoLog;

public class PhotoViewGroup extends ViewGroup {
    private static final String TAG = "PhotoViewGroup";
    private Scroller scroller;
    private GestureDetector gestureDetector;
    /**
     * Index of the page the view is at or moving to; it is set as soon as scrollToScreen starts a
     * move.
     */
    private int currentScreenIndex;
    /**
     * Set by onFling and read and cleared on ACTION_UP, so a fling's one-page move is not replaced
     * by a snap.
     */
    private boolean fling;
    /**
     * A set, so a listener added twice is stored and called only once.
     */
    private Set<OnScrollListener> mListeners;
    /**
     * A page index waiting for the next layout, when the width needed to turn it into a scroll
     * offset is known; 0 means nothing is pending.
     */
    private int initIndex = 0;

    public interface OnScrollListener {
        void onViewScrollFinished(int currentIndex);
    }

    public PhotoViewGroup(Context context) {
        super(context);
        mListeners = new HashSet<OnScrollListener>();
        initView(context);
    }

    public PhotoViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListeners = new HashSet<OnScrollListener>();
        initView(context);
    }

    public PhotoViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mListeners = new HashSet<OnScrollListener>();
        initView(context);
    }

    public Scroller getScroller() {
        return scroller;
    }

    private void initView(final Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                    float distanceY) {
                // distanceX > 0 means the finger moves left. Dragging forward stops at the last
                // page's offset, and dragging back stops at scrollX 0.
                if ((distanceX > 0 && getScrollX() < (getChildCount() - 1) * getWidth())
                        || (distanceX < 0 && getScrollX() > 0)) {
                    // The min only limits forward drags so they stop on the last page. With 3
                    // children, width 1000, scrollX 1990 and distanceX 30, it scrolls by 10 to
                    // land on 2000.
                    scrollBy((int) Math.min(distanceX,
                            (getChildCount() - 1) * getWidth() - getScrollX()), 0);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                final float xVelocity = Math.abs(velocityX);
                // Flings slower than the system's scaled minimum are ignored here, so fling stays
                // false and ACTION_UP snaps instead.
                int velcityXThreshold = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

                if (xVelocity > velcityXThreshold) {
                    // A positive velocityX means the finger moved right, which goes back one page.
                    // A fling at the first or last page changes nothing and falls through to the
                    // snap.
                    if ((velocityX > 0 && (currentScreenIndex > 0))) {
                        MoLog.d(TAG, ">>>>fling to left, currentScreenIndex = " + currentScreenIndex);
                        fling = true;
                        scrollToScreen(currentScreenIndex - 1);
                    } else if (velocityX < 0 && (currentScreenIndex < getChildCount() - 1)) {
                        MoLog.d(TAG, ">>>>fling to right, currentScreenIndex = " + currentScreenIndex);
                        fling = true;
                        scrollToScreen(currentScreenIndex + 1);

                    }
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(View.VISIBLE);
            child.measure(r - l, b - t);
            // Child i covers the horizontal range i*width to (i+1)*width, so page i is shown when
            // scrollX equals i*width.
            child.layout(i * getWidth() + 0, 0, getWidth() + i * getWidth(), this.getHeight());
        }

        if (initIndex > 0) {
            scrollTo(initIndex * getWidth(), 0);
            invalidate();
            currentScreenIndex = initIndex;
            // Reset so later layouts do not jump back to the start page.
            initIndex = 0;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Asks for another frame, which calls computeScroll again until the Scroller is
            // finished.
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs before the ACTION_UP check so that onFling, which fires on the up
        // event, has already set fling.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!fling) {
                    snapToDestination();
                }
                fling = false;
                break;
        }
        // Returns true so that the rest of the gesture keeps coming to this view.
        return true;
    }

    /**
     * Scrolls from the current position to the given page.
     */
    public void scrollToScreen(int whichScreen) {
        // Focus is cleared only when leaving a page whose child holds focus.
        if (getFocusedChild() != null && whichScreen != currentScreenIndex
                && getFocusedChild() == getChildAt(currentScreenIndex)) {
            getFocusedChild().clearFocus();
        }
        int min = getWidth() * whichScreen;
        int dis = min - getScrollX();
        // Duration is 2 ms per pixel. From scrollX 400 to page 1 at width 1000, dis is 600 and the
        // animation runs 1200 ms.
        scroller.startScroll(getScrollX(), 0, dis, 0, Math.abs(dis) * 2);
        invalidate();
        currentScreenIndex = whichScreen;
        for (OnScrollListener listener : mListeners) {
            listener.onViewScrollFinished(currentScreenIndex);
        }
    }

    private void snapToDestination() {
        // Rounds to the nearest page. At width 1000, scrollX 1400 gives 1900/1000 = page 1, and
        // scrollX 1600 gives page 2.
        scrollToScreen((getScrollX() + (getWidth() / 2)) / getWidth());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child is drawn in its own try, so one child that throws does not stop the
            // others being drawn.
            try {
                drawChild(canvas, getChildAt(i), drawingTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        mListeners.remove(listener);
    }

    public void setInitIndex(int index) {
        initIndex = index;
    }

    public int getCurrentScreenIndex() {
        return currentScreenIndex;
    }

}
