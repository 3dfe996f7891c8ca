/*
 * A MapView that reports the new map center once the map has settled after moving. computeScroll
 * compares the current center with the last one reported. When it differs and no finger is down,
 * it restarts a Timer that calls ScrolledCallback after CALL_BACK_DELAY milliseconds, so a run of
 * changes ends in one callback. ACTION_DOWN triggers StartScrollCallback and sets isTouched until
 * ACTION_UP or ACTION_CANCEL. ScrolledCallback runs on the Timer's background thread, not the UI
 * thread.
 */
package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Timer;
import java.util.TimerTask;

public class MyMapView extends MapView {
	
	/***
	 *  when scrolled , use CALL_BACK_DELAY let ScrolledCallback has delay time  
	 */
	private long CALL_BACK_DELAY = 500;
	private ScrolledCallback mScrolledCallback ;
	private StartScrollCallback mStartScrollCallback ;
	private Timer mScrollCallbackDelay = new Timer();
	private GeoPoint mLastCenterPoint ;
	/**
	 * Suppresses the settle check while a finger is down, so the callback only fires after release
	 * and fling.
	 */
	private boolean isTouched ;

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLastCenterPoint =getMapCenter() ;
	}

	public MyMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLastCenterPoint =getMapCenter() ;
	}

	public MyMapView(Context context, String apiKey) {
		super(context, apiKey);
		mLastCenterPoint =getMapCenter() ;
	}
	
	public void setScrolledCallback(ScrolledCallback scrolledCallback){
		mScrolledCallback = scrolledCallback ;
	} 
	
	public interface ScrolledCallback{
		public void onScrolled(GeoPoint centerPoint);
	}
	
	public void setStartScrollCallback(StartScrollCallback startscrolledCallback){
		mStartScrollCallback = startscrolledCallback ;
	}
	
	public interface StartScrollCallback{
		public void onStartScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels any pending settle callback so it does not fire after the view leaves the
		// window.
		mScrollCallbackDelay.cancel();
		super.onDetachedFromWindow();
	}
	
	public boolean onTouchEvent(MotionEvent ev) { 
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(mStartScrollCallback!=null)
				mStartScrollCallback.onStartScroll();
			isTouched = true ;
		}if (ev.getAction() == MotionEvent.ACTION_UP||ev.getAction() == MotionEvent.ACTION_CANCEL){ 
			isTouched = false ;
		}
		return super.onTouchEvent(ev);
	} 
	
	public void computeScroll(){
			super.computeScroll();
		//judge where the map move , after the scroll has finished
			if(!mLastCenterPoint.equals(getMapCenter())&&!isTouched){
				mLastCenterPoint = getMapCenter() ;
				// A cancelled Timer cannot take new tasks, so each restart drops the pending
				// callback and creates a fresh Timer.
				mScrollCallbackDelay.cancel();
				mScrollCallbackDelay = new Timer();
				mScrollCallbackDelay.schedule(new TimerTask(){
					@Override
					public void run() {
						// finished move map
						if(mScrolledCallback!=null)
						mScrolledCallback.onScrolled(getMapCenter());
					}
				}, CALL_BACK_DELAY);
			}
	}; 

}
