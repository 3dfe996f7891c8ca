/*
 * Extends GridView so that its vertical scroll bar can be drawn on the left side. This happens
 * when the isrtl XML attribute is true or when setIsRTL(true) is called. On API 11 and later,
 * moveVerticalScrollbarToTheLeft asks the framework for SCROLLBAR_POSITION_LEFT, and any failure
 * is logged and swallowed so the grid still works with the bar on the right. While patchInvalidate
 * is true, invalidate remaps a narrow full-height strip at the right edge to the left edge.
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
import android.widget.GridView;

import java.lang.reflect.Field;

public class MoGridView extends GridView {

	private final static String TAG = "ListViewWithLeftScrollBar";

    
	/**
	 * While false, invalidate forwards every region to GridView unchanged.
	 */
	private boolean patchInvalidate;


	public MoGridView(Context context) {
	    super(context);
	    initListView(context, null);
	}

	public MoGridView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initListView(context, attrs);
	}

	public MoGridView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initListView(context, attrs);
	}

	/**
	 * Views built in code pass null attrs and keep the default side, so they need setIsRTL. A
	 * missing isrtl attribute reads as false, and the TypedArray is recycled before any move.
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
	 * False is a no-op; this never moves the bar back to the right.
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
	    // Example: on a 400x600 grid, invalidate(394, 0, 400, 600) has width 6 and becomes
	    // invalidate(0, 0, 6, 600); wider or partial-height regions pass through as given.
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
	 * Any Throwable, including a missing method, is caught here, so a failed move only leaves the
	 * bar on the right and never breaks inflation.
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
		// Annotated NewApi because setVerticalScrollbarPosition exists only from API 11, which the
		// caller checks first.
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

		f.set(scrollBarDrawable, new LayerDrawable(new Drawable[]{(Drawable) verticalScrollBar}){
		    @Override
		    public void setBounds(int left, int top, int right, int bottom) {
		        log(TAG,"setBounds original: " + left + ", " + top + ", " + right + ", " + bottom);
		        int width = right-left;
		        left = 0;
		        right = left + width;
		        log(TAG,"setBounds patched:  " + left + ", " + top + ", " + right + ", " + bottom);
		        super.setBounds(left, top, right, bottom);
		    }
		});
	}

	/**
	 * Debug level; messages go under TAG, the same tag string that the list and scroll variants
	 * use, so their output mixes in the log.
	 */
	private void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
