/*
 * Stand-in for PullToRefreshBase of the Android-PullToRefresh library (com.handmark.pulltorefresh.library),
 * as this app's copy of it is called. A vertical layout of a header, the refreshable view and a
 * footer: pulling the view down past its start (or up past its end) shows the header (footer) with
 * the pull label, then the release label once far enough; letting go there, or calling
 * setRefreshing(), starts a refresh that the listener hears, and onRefreshComplete() ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the view may be pulled to refresh. */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsStart() {
            return this != PULL_FROM_END;
        }

        boolean permitsEnd() {
            return this != PULL_FROM_START;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** The header or footer grows by half the finger's travel. */
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final int mTouchSlop;
    private final int mReleaseHeight;
    private Mode mMode = Mode.BOTH;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    /** The header or footer being pulled, null when no pull is under way. */
    private LoadingLayout mPulled;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mReleaseHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mHeader = new LoadingLayout(context);
        mFooter = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        // The view was built from this layout's attributes; it must not share this layout's id.
        if (mRefreshableView.getId() == getId()) mRefreshableView.setId(View.NO_ID);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Children declared inside this layout in XML belong to the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("The refreshable view takes no children");
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** The frame round the refreshable view, where a subclass may put views over it. */
    protected final FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public ILoadingLayout getHeadLayout() {
        return mHeader;
    }

    public ILoadingLayout getFootLayout() {
        return mFooter;
    }

    public ILoadingLayout getHeadLoadingLayout() {
        return mHeader;
    }

    public ILoadingLayout getFootLoadingLayout() {
        return mFooter;
    }

    /** Sets the labels and colour of the header and the footer together. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                mHeader.setPullLabel(pullLabel);
                mFooter.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                mHeader.setRefreshingLabel(refreshingLabel);
                mFooter.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                mHeader.setReleaseLabel(releaseLabel);
                mFooter.setReleaseLabel(releaseLabel);
            }

            @Override
            public void setTextColor(int color) {
                mHeader.setTextColor(color);
                mFooter.setTextColor(color);
            }
        };
    }

    /**
     * Starts a refresh as if the start were pulled (the end, when only the end may be pulled), and
     * tells the listener. Does nothing while a refresh is under way.
     */
    public void setRefreshing() {
        if (!mRefreshing) {
            startRefreshing(mMode.permitsStart() ? mHeader : mFooter);
        }
    }

    /** Ends the refresh or pull under way and hides the header and footer. */
    public void onRefreshComplete() {
        mRefreshing = false;
        mPulled = null;
        mHeader.hide();
        mFooter.hide();
    }

    private void startRefreshing(LoadingLayout layout) {
        mRefreshing = true;
        layout.showRefreshing();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (layout == mHeader) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** Begins a pull when the finger has moved past the touch slop towards an end that is showing. */
    private boolean startPull(float y) {
        if (mRefreshing || mPulled != null) return mPulled != null;
        float dy = y - mDownY;
        if (dy > mTouchSlop && mMode.permitsStart() && isReadyForPullStart()) {
            mPulled = mHeader;
        } else if (-dy > mTouchSlop && mMode.permitsEnd() && isReadyForPullEnd()) {
            mPulled = mFooter;
        }
        return mPulled != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulled = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY());
            default:
                return mPulled != null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                if (!startPull(ev.getY())) return !mRefreshing;
                float travel = mPulled == mHeader ? ev.getY() - mDownY : mDownY - ev.getY();
                int height = Math.max(0, (int) (travel / FRICTION));
                mPulled.showPulled(height, height >= mReleaseHeight);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LoadingLayout pulled = mPulled;
                mPulled = null;
                if (pulled == null) return false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled.getLayoutParams().height >= mReleaseHeight) {
                    startRefreshing(pulled);
                } else {
                    pulled.hide();
                }
                return true;
            default:
                return mPulled != null;
        }
    }

    /** A header or footer: one line of text whose height follows the pull. */
    private static final class LoadingLayout extends TextView implements ILoadingLayout {
        private CharSequence mPullLabel = "Pull to refresh";
        private CharSequence mReleaseLabel = "Release to refresh";
        private CharSequence mRefreshingLabel = "Loading...";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextColor(Color.GRAY);
            setVisibility(GONE);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        void showPulled(int height, boolean armed) {
            setText(armed ? mReleaseLabel : mPullLabel);
            show(height);
        }

        void showRefreshing() {
            setText(mRefreshingLabel);
            show(Math.max(getLayoutParams().height, (int) (56 * getResources().getDisplayMetrics().density)));
        }

        void hide() {
            setVisibility(GONE);
            getLayoutParams().height = 0;
            requestLayout();
        }

        private void show(int height) {
            setVisibility(VISIBLE);
            getLayoutParams().height = height;
            requestLayout();
        }
    }
}
