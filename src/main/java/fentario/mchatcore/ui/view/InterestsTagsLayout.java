package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import fentario.mchatcore.Configs;
import fentario.mchatcore.ui.adapter.TagsAdapter;

/**
 * Shows the tags of a TagsAdapter side by side, wrapping onto a new line when a row is full. Rows
 * start at the right edge in right-to-left languages. The adapter calls refresh whenever its tags
 * change, and the views are then rebuilt.
 */
public class InterestsTagsLayout extends ViewGroup {

    /** Gap between two tags and between two rows, 8dp. */
    private int mSpacing;

    private TagsAdapter mAdapter = null;

    public InterestsTagsLayout(Context context) {
        super(context);
        init();
    }

    public InterestsTagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public InterestsTagsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mSpacing = (int) (8 * Configs.GetScreenDensity());
    }

    /**
     * Observes the new adapter instead of the old one and shows its tags at once.
     */
    public void setAdapter(TagsAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unRegisterOberver(this);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataOberver(this);
        }
        refresh();
    }

    /**
     * Rebuilds one view per displayed tag, so selection changes in the data show up.
     */
    public void refresh() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            addView(mAdapter.getView(i), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Without a width limit everything goes onto one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(maxLineWidth, 0),
                    widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + mSpacing + childWidth > maxLineWidth) {
                // The tag does not fit: the current row is closed and the tag starts the next.
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + mSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? mSpacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = totalHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean isRtl = Configs.IsRTL();
        int maxLineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int lineStart = 0;
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (lineStart > 0 && lineStart + childWidth > maxLineWidth) {
                top += lineHeight + mSpacing;
                lineStart = 0;
                lineHeight = 0;
            }
            int left;
            if (isRtl) {
                left = r - l - getPaddingRight() - lineStart - childWidth;
            } else {
                left = getPaddingLeft() + lineStart;
            }
            child.layout(left, top, left + childWidth, top + childHeight);
            lineStart += childWidth + mSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
