/*
 * Extends ExpandableListView so that its vertical scroll bar can be drawn on the left side. This
 * happens when the isrtl XML attribute is true or when setIsRTL(true) is called. On API 11 and
 * later it asks the framework for SCROLLBAR_POSITION_LEFT. On older versions it uses reflection to
 * swap the framework's private vertical thumb for a drawable that shifts its bounds to x = 0, then
 * sets patchInvalidate so that invalidate redraws that strip on the left instead of the right. A
 * failure on either path is logged and leaves the bar where it was.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import java.lang.reflect.Field;

/**
 * ExpandableListView that can show its vertical scroll bar on the left side.
 */
public class MoExpandableListView extends ExpandableListView {
    
    private final static String TAG = "ListViewWithLeftScrollBar";
    
    /**
     * Set only after the pre-11 reflection succeeds; while it is false, invalidate passes every
     * region through unchanged.
     */
    private boolean patchInvalidate;
    
    public MoExpandableListView(Context context) {
        super(context);
        initListView(context, null);
    }
    
    public MoExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListView(context, attrs);
    }

    public MoExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListView(context, attrs);
    }
    

    /**
     * Views built in code get null attrs and keep the default side, so they must call setIsRTL. A
     * missing isrtl attribute reads as false, and the TypedArray is recycled before the move.
     */
    private void initListView(Context context, AttributeSet attrs) {
    	if (attrs != null) {
	    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IsRtl);
	    	boolean isRtl = a.getBoolean(R.styleable.IsRtl_isrtl, false);
	        a.recycle();
	        if (isRtl)
	        	moveVerticalScrollbarToTheLeft();
    	}
    }
    
    /**
     * This only moves the bar to the left; passing false does not move it back to the right.
     */
    public void setIsRTL(boolean isrtl) {
    	if (isrtl)
    		moveVerticalScrollbarToTheLeft();
    }
    
    @Override
    public void invalidate(Rect rect) {
        invalidate(rect.left, rect.top, rect.right, rect.bottom);
    }
    
    @Override
    public void invalidate(int l, int t, int r, int b) {
        // Example: on a 480x800 view, invalidate(474, 0, 480, 800) has width 6 and becomes
        // invalidate(0, 0, 6, 800); the 30-pixel cap leaves wider full-height regions untouched.
        int rectWidth = r-l;
        // With the pre-11 hack active, a narrow full-height region at the right edge
        // is the scroll bar; redraw it at the left edge instead.
        if (patchInvalidate && r == getWidth() && t == 0 && b == getHeight() && rectWidth < 30) {
            l = 0;
            r = rectWidth;
            log(TAG, "invalidate patched  w:" + getWidth() + " h:" + getHeight() + "  rect:" + l + ", " + t + ", " + r + ", " + b);
        }
        super.invalidate(l, t, r, b);
    }
    
    private void moveVerticalScrollbarToTheLeft() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Android 3.0 and later
            try {
                log(TAG,"moveVerticalScrollbarToTheLeft: Trying API Level >=11");
                tryApiLevel11();
                log(TAG,"moveVerticalScrollbarToTheLeft: API Level >=11 success");
            } catch (Throwable t) {
                log(TAG,"moveVerticalScrollbarToTheLeft: API Level >=11 FAILED");
                t.printStackTrace();
            }
        } else {
            // Android 2.x and below
            try {
                log(TAG,"moveVerticalScrollbarToTheLeft: Trying hack for API Level <11");
                tryApiLevelPre11();
                // Set after the hack returns, so a failed reflection does not shift the redraw
                // regions of a thumb that is still drawn on the right.
                patchInvalidate=true;
                log(TAG,"moveVerticalScrollbarToTheLeft: API Level <11 hack success");
            } catch (Throwable t) {
                log(TAG,"moveVerticalScrollbarToTheLeft: API Level <11 hack FAILED");
                t.printStackTrace();
            }
        }
    }
    
    @SuppressLint("NewApi")
	private void tryApiLevel11() {
        setVerticalScrollbarPosition(SCROLLBAR_POSITION_LEFT);            
    }
    
    /**
     * Replaces the vertical thumb (mScrollCache.scrollBar.mVerticalThumb) through
     * reflection with a drawable that is drawn at the left edge.
     *
     * @throws Exception
     */
    private void tryApiLevelPre11() throws Exception {
        // If mScrollCache has not been created yet, the getClass call below throws
        // NullPointerException, which moveVerticalScrollbarToTheLeft catches and logs.
        Field f = View.class.getDeclaredField("mScrollCache");
        f.setAccessible(true);
        Object scrollabilityCache = f.get(this);

        log(TAG,"scrollCache: "+scrollabilityCache);

        f = scrollabilityCache.getClass().getDeclaredField("scrollBar");
        f.setAccessible(true);
        Object scrollBarDrawable = f.get(scrollabilityCache);

        log(TAG,"scrollBar: "+scrollBarDrawable);

        f = scrollBarDrawable.getClass().getDeclaredField("mVerticalThumb");
        f.setAccessible(true);
        Object verticalScrollBar = f.get(scrollBarDrawable);

        log(TAG,"verticalThumb: "+verticalScrollBar);

        // The wrapper keeps the original thumb as its only layer, so it looks the same. f still
        // refers to mVerticalThumb, so set writes the wrapper back in the thumb's place.
        f.set(scrollBarDrawable, new LayerDrawable(new Drawable[]{(Drawable) verticalScrollBar}){
            @Override
            public void setBounds(int left, int top, int right, int bottom) {
                // Keeps the width but starts at x = 0, so bounds (474, 0, 480, 800) become (0, 0,
                // 6, 800), matching the patched invalidate region.
                int width = right-left;
                left = 0;
                right = left + width;
                super.setBounds(left, top, right, bottom);
            }
        });
    }
    
    
    private void log(String tag, String msg) {
            Log.d(tag, msg);
    }
}
