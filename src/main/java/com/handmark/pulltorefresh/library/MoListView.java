package com.handmark.pulltorefresh.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

/**
 * ListView that can place its vertical scroll bar on the left when the isrtl attribute or setIsRTL
 * asks for it, as MoScrollView does. The app's own list views build on it.
 */
public class MoListView extends ListView {

    private final static String TAG = "ListViewWithLeftScrollBar";

    public MoListView(Context context) {
        super(context);
        initListView(context, null);
    }

    public MoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListView(context, attrs);
    }

    public MoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListView(context, attrs);
    }

    private void initListView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IsRtl);
            boolean isRtl = a.getBoolean(R.styleable.IsRtl_isrtl, false);
            a.recycle();
            if (isRtl)
                moveVerticalScrollbarToTheLeft();
        }
    }

    public void setIsRTL(boolean isrtl) {
        // A false argument is a no-op; nothing restores the right-side bar.
        if (isrtl)
            moveVerticalScrollbarToTheLeft();
    }

    /**
     * The NewApi warning is suppressed because the call is guarded by the SDK_INT check.
     */
    @SuppressLint("NewApi")
    private void moveVerticalScrollbarToTheLeft() {
        // Below API 11 nothing happens and the bar stays on the right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                setVerticalScrollbarPosition(SCROLLBAR_POSITION_LEFT);
            } catch (Throwable t) {
                Log.d(TAG, "moveVerticalScrollbarToTheLeft: API Level >=11 FAILED");
                t.printStackTrace();
            }
        }
    }
}
