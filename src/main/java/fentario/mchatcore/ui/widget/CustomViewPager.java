package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager NOTICE: -if the touch is in a certain region, scroll prefer to
 * child
 * 
 */
public class CustomViewPager extends ViewPager
{
	private boolean	mIsCanScroll	= true;

	public CustomViewPager(Context context)
	{
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// childId 0 means no preferred child. Touches inside that child's hit rect are not
		// intercepted, so the child keeps the gesture.
		if (childId > 0) {
		    View preferChild = this.findViewById(childId);
		    if (preferChild != null) {
		        // -if in the prefer child Rect
				Rect rect = new Rect();
				// The hit rect is in this view's coordinates, the same space as the event's x and
				// y here.
				preferChild.getHitRect(rect);
				if(rect.contains((int)ev.getX(), (int)ev.getY()))
				{
				    // -child needs to scroll
				    return false;
				}
			}
		}
		// -check if it is ViewPager's page-scroll
		return super.onInterceptTouchEvent(ev);
	}
	
	private int childId;
	private void setChildId(int preferWhichChild) {
	     childId = preferWhichChild;
	  }
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Any nested ViewPager other than this one counts as scrollable, so the outer pager leaves
		// horizontal drags to the inner one.
		if ((v != this && v instanceof ViewPager) || super.canScroll(v, checkV, dx, x, y)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * setting whether can scroll , if you want to set your child scroll and not
	 * work for widget , try to call this setScrollAble(false)
	 * 
	 * @param isCanScroll
	 */
	public void setScrollAble(boolean isCanScroll)
	{
		mIsCanScroll = isCanScroll;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// When disabled, nothing is dispatched, so children get no touches either.
		if (mIsCanScroll)
			return super.dispatchTouchEvent(event);
		else
			return false;
	}

}
