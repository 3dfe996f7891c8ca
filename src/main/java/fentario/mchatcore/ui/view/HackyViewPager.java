/*
 * A ViewPager that records whether a child has asked it not to intercept touches, and lifts that
 * request while dispatching multi-pointer events.
 */
package fentario.mchatcore.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	private boolean mIsDisallowIntercept = false;

	public HackyViewPager(Context context) {
		super(context);
	}
	
	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void requestDisallowInterceptTouchEvent(boolean isdisallowIntercept) {
		mIsDisallowIntercept = isdisallowIntercept;
		super.requestDisallowInterceptTouchEvent(isdisallowIntercept);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A new gesture starts on ACTION_DOWN, so any request from the previous gesture is
		// cleared.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mIsDisallowIntercept = false;
		}
		if ((event.getPointerCount() > 1) && mIsDisallowIntercept) {
			// Interception is allowed only while this event is dispatched. The child's request is
			// then restored for the events that follow.
			requestDisallowInterceptTouchEvent(false);
			boolean handled = super.dispatchTouchEvent(event);

			requestDisallowInterceptTouchEvent(true);
			return handled;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

}
