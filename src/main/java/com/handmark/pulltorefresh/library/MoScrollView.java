/*
 * Extends ScrollView so that its vertical scroll bar can be drawn on the left side. This happens
 * when the isrtl XML attribute is true or when setIsRTL(true) is called. On API 11 and later,
 * moveVerticalScrollbarToTheLeft calls setVerticalScrollbarPosition with SCROLLBAR_POSITION_LEFT.
 * Any failure is logged and swallowed, leaving the bar on the right. While patchInvalidate is
 * true, invalidate rewrites a narrow full-height region at the right edge so that it starts at x =
 * 0.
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
import android.widget.ScrollView;

import java.lang.reflect.Field;

public class MoScrollView extends ScrollView {

    
    /**
     * The same tag string is used by the list and grid variants, so log output from all three
     * appears under one name.
     */
    private final static String TAG = "ListViewWithLeftScrollBar";
    
    /**
     * When false, every invalidate region reaches ScrollView as given.
     */
    private boolean patchInvalidate;
    
    
    public MoScrollView(Context context) {
        super(context);
        initListView(context, null);
    }
    
    public MoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListView(context, attrs);
    }

    public MoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListView(context, attrs);
    }
    
    /**
     * A null attrs, as from the single-argument constructor, skips the attribute read; such views
     * need setIsRTL to move the bar. The isrtl attribute defaults to false, and the TypedArray is
     * recycled right after it is read.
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
     * Passing false changes nothing; there is no path back to the right side.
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
        // Example: with a 320x480 view, invalidate(314, 0, 320, 480) has width 6 and is sent on as
        // invalidate(0, 0, 6, 480); a region 30 pixels or wider, or one not spanning the full
        // height, is left alone.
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
    
    /**
     * Throwable is caught rather than Exception, so errors such as NoSuchMethodError from the
     * framework call are also logged instead of crashing the view.
     */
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
        }
    }
    
    @SuppressLint("NewApi")
	private void tryApiLevel11() {
        // NewApi is suppressed because this method is reached only after the SDK_INT check in the
        // caller.
        setVerticalScrollbarPosition(SCROLLBAR_POSITION_LEFT);            
    }
    
    /**
     * Replaces the vertical thumb (mScrollCache.scrollBar.mVerticalThumb) through
     * reflection with a drawable that is drawn at the left edge.
     *
     * @throws Exception
     */
    @SuppressWarnings("unused")
	private void tryApiLevelPre11() throws Exception {
        Field f = null;
        Object scrollabilityCache = null;
        Object scrollBarDrawable = null;
        Object verticalScrollBar = null;
        
        f = View.class.getDeclaredField("mScrollCache");
        f.setAccessible(true);
        scrollabilityCache = f.get(this);

        log(TAG,"scrollCache: "+scrollabilityCache);

        f = scrollabilityCache.getClass().getDeclaredField("scrollBar");
        f.setAccessible(true);
        scrollBarDrawable = f.get(scrollabilityCache);

        log(TAG,"scrollBar: "+scrollBarDrawable);

        f = scrollBarDrawable.getClass().getDeclaredField("mVerticalThumb");
        f.setAccessible(true);
        verticalScrollBar = f.get(scrollBarDrawable);

        log(TAG,"verticalThumb: "+verticalScrollBar);

        f.set(scrollBarDrawable, new LayerDrawable(new Drawable[]{(Drawable) verticalScrollBar}){
            @Override
            public void setBounds(int left, int top, int right, int bottom) {
                int width = right-left;
                left = 0;
                right = left + width;
                super.setBounds(left, top, right, bottom);
            }
        });
    }
    
    
    /**
     * All messages are written at debug level under TAG.
     */
    private void log(String tag, String msg) {
            Log.d(tag, msg);
    }
}
