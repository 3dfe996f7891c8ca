package fentario.mchatcore.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.MoListView;

/**
 * Contact list beside the letter index bar. It tells its listener whether the index is worth
 * showing: only when the list has rows and they do not all fit on screen.
 */
public class PinyinListView extends MoListView {

    private OnShowKeyMapChanged mOnShowKeyMapChanged = null;
    /** Last state sent to the listener; null until the first layout. */
    private Boolean mIsShowKeyMap = null;

    public PinyinListView(Context context) {
        super(context);
    }

    public PinyinListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinyinListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnShowKeyMapChanged(OnShowKeyMapChanged listener) {
        mOnShowKeyMapChanged = listener;
        mIsShowKeyMap = null;
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        updateShowKeyMap();
    }

    private void updateShowKeyMap() {
        int count = getCount();
        boolean isShow = false;
        if (count > 0 && getChildCount() > 0) {
            boolean allVisible = getFirstVisiblePosition() == 0 && getLastVisiblePosition() == count - 1
                    && getChildAt(0).getTop() >= getListPaddingTop()
                    && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getListPaddingBottom();
            isShow = !allVisible;
        }
        if (mIsShowKeyMap != null && mIsShowKeyMap == isShow) {
            return;
        }
        mIsShowKeyMap = isShow;
        if (mOnShowKeyMapChanged != null) {
            mOnShowKeyMapChanged.onShowKeyMapChanged(isShow);
        }
    }

    public interface OnShowKeyMapChanged {
        void onShowKeyMapChanged(boolean isShow);
    }
}
