/*
 * A HorizontalScrollView with no fading edge that claims every ACTION_MOVE, so child views get
 * down and up events but never drags. For other actions, it intercepts only when both the standard
 * scroll-view check and a gesture detector agree. The detector uses XScrollDetector, which reports
 * a scroll when horizontal movement outweighs vertical.
 */
package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class CustomHScrollView extends HorizontalScrollView{
	
	/**
	 * Created at field initialisation, so it already exists when each constructor builds the
	 * GestureDetector.
	 */
	XScrollDetector mDetector = new XScrollDetector();
	private GestureDetector mGestureDetector;
	private ViewGroup mParent;
	
	public void setParentViewGroup(ViewGroup pParent)
	{
		mParent = pParent;
	}
	
	public CustomHScrollView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, mDetector);
		this.setFadingEdgeLength(0);
	}

	public CustomHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, mDetector);
		this.setFadingEdgeLength(0);
	}

	public CustomHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(context, mDetector);
		this.setFadingEdgeLength(0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer-index bits so multi-touch move events still match
		// ACTION_MOVE.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if(mParent != null)
			{
				event.getX();
			}
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			return true;
		}
		else
		{
			boolean originResult = super.onInterceptTouchEvent(event);
			// The detector's result is true only when its listener handles the event. Both results
			// must be true to intercept.
			return (mGestureDetector.onTouchEvent(event) && originResult);
		}
	}
	
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return Math.abs(distanceY) > Math.abs(distanceX);
		}

	}
	
	class XScrollDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Example: distanceX 12 and distanceY 5 returns true; equal distances return false.
			return Math.abs(distanceX) > Math.abs(distanceY);
		}
	}

}
