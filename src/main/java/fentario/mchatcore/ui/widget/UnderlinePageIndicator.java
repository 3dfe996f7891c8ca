package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import fentario.mchatcore.R;

/**
 * Line under the current tab of a ViewPager, one page width wide, sliding along while the pages
 * are dragged. With fades on, it fades out a moment after the pager comes to rest. Page-change
 * events are passed on to the listener set here.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

    private static final int FADE_DELAY_MS = 300;
    private static final int FADE_LENGTH_MS = 400;
    private static final int FADE_FRAME_MS = 30;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mFades = true;
    private int mFadeBy = 0;

    private ViewPager mViewPager = null;
    private ViewPager.OnPageChangeListener mListener = null;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    private int mCurrentPage = 0;
    private float mPositionOffset = 0f;

    public UnderlinePageIndicator(Context context) {
        super(context);
        init(context);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mPaint.setColor(context.getResources().getColor(R.color.dj_underline_indicator_selected));
        mFadeBy = 0xFF / (FADE_LENGTH_MS / FADE_FRAME_MS);
    }

    public void setFades(boolean fades) {
        if (fades == mFades) {
            return;
        }
        mFades = fades;
        removeCallbacks(mFadeRunnable);
        if (mFades) {
            postDelayed(mFadeRunnable, FADE_DELAY_MS);
        } else {
            mPaint.setAlpha(0xFF);
            invalidate();
        }
    }

    private final Runnable mFadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mFades) {
                return;
            }
            int alpha = Math.max(mPaint.getAlpha() - mFadeBy, 0);
            mPaint.setAlpha(alpha);
            invalidate();
            if (alpha > 0) {
                postDelayed(this, FADE_FRAME_MS);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        // Pages may have been removed since the last page event.
        int page = Math.min(mCurrentPage, count - 1);
        int paddingLeft = getPaddingLeft();
        float pageWidth = (getWidth() - paddingLeft - getPaddingRight()) / (1f * count);
        float left = paddingLeft + pageWidth * (page + mPositionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
        if (mFades) {
            removeCallbacks(mFadeRunnable);
            postDelayed(mFadeRunnable, FADE_DELAY_MS);
        }
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        mCurrentPage = item;
        mPositionOffset = 0f;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPositionOffset = positionOffset;
        if (mFades) {
            // Visible again while moving; the fade starts once the pages rest.
            removeCallbacks(mFadeRunnable);
            mPaint.setAlpha(0xFF);
            if (positionOffsetPixels == 0) {
                postDelayed(mFadeRunnable, FADE_DELAY_MS);
            }
        }
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            // A jump without dragging moves the line at once.
            mCurrentPage = position;
            mPositionOffset = 0f;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFadeRunnable);
        super.onDetachedFromWindow();
    }
}
