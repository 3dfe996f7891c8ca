package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots, centred, the current page drawn with the highlight. Without drawables the dots
 * are plain circles. With fade-out on, the row fades away a moment after each page change.
 */
public class HorizontalPageIndicator extends View {

    private static final int COLOR_DOT_SELECTED = 0xFF3DB36B;
    private static final int COLOR_DOT_NORMAL = 0xFFBDBDBD;
    private static final long FADE_DELAY_MS = 1000;
    private static final long FADE_LENGTH_MS = 500;

    private int mNumPages = 1;
    private int mCurrentPage = 0;
    /** Dot radius in pixels. */
    private int mOvalRadius = 3;
    private boolean mShowSpace = true;
    private boolean mFadeOut = false;
    private Drawable mSelectedDrawable = null;
    private Drawable mNormalDrawable = null;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalPageIndicator(Context context) {
        super(context);
    }

    public HorizontalPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFadeOut(boolean fadeOut) {
        mFadeOut = fadeOut;
        if (!mFadeOut) {
            removeCallbacks(mFadeRunnable);
            animate().cancel();
            setAlpha(1f);
        }
    }

    /**
     * With space, dots are one dot apart; without, they touch.
     */
    public void setShowSpace(boolean showSpace) {
        mShowSpace = showSpace;
        requestLayout();
        invalidate();
    }

    public void SetOvalRadius(int radius) {
        mOvalRadius = Math.max(radius, 1);
        requestLayout();
        invalidate();
    }

    public void setNumPages(int numPages) {
        mNumPages = Math.max(numPages, 0);
        if (mCurrentPage >= mNumPages) {
            mCurrentPage = Math.max(mNumPages - 1, 0);
        }
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
        if (mFadeOut) {
            // Shown fully again, then faded after a pause.
            removeCallbacks(mFadeRunnable);
            animate().cancel();
            setAlpha(1f);
            postDelayed(mFadeRunnable, FADE_DELAY_MS);
        }
    }

    /**
     * @param selected drawable of the current page's dot
     * @param normal   drawable of the other dots
     */
    public void setDrawable(Drawable selected, Drawable normal) {
        mSelectedDrawable = selected;
        mNormalDrawable = normal;
        invalidate();
    }

    private final Runnable mFadeRunnable = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(FADE_LENGTH_MS);
        }
    };

    private int getStep() {
        int diameter = mOvalRadius * 2;
        return mShowSpace ? diameter * 2 : diameter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = mOvalRadius * 2;
        int width = getPaddingLeft() + getPaddingRight() + (mNumPages > 0 ? getStep() * (mNumPages - 1) + diameter : 0);
        int height = getPaddingTop() + getPaddingBottom() + diameter;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFadeRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNumPages <= 0) {
            return;
        }
        int diameter = mOvalRadius * 2;
        int step = getStep();
        int totalWidth = step * (mNumPages - 1) + diameter;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int left = getPaddingLeft() + (contentWidth - totalWidth) / 2;
        int top = getPaddingTop() + (contentHeight - diameter) / 2;
        for (int i = 0; i < mNumPages; i++) {
            boolean isCurrent = i == mCurrentPage;
            int x = left + i * step;
            Drawable drawable = isCurrent ? mSelectedDrawable : mNormalDrawable;
            if (drawable != null) {
                drawable.setBounds(x, top, x + diameter, top + diameter);
                drawable.draw(canvas);
            } else {
                mPaint.setColor(isCurrent ? COLOR_DOT_SELECTED : COLOR_DOT_NORMAL);
                canvas.drawCircle(x + mOvalRadius, top + mOvalRadius, mOvalRadius, mPaint);
            }
        }
    }
}
