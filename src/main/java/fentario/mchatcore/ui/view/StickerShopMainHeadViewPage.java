/*
 * A ViewPager that lets a touch gesture drive paging only after the finger has moved mostly
 * sideways from where it went down. When it claims a drag, it asks its ancestors not to intercept
 * and tells a listener to turn automatic page changes off. The claim is held for the rest of the
 * gesture. On up or cancel the claim is cleared and the listener gets true again.
 */
package fentario.mchatcore.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fentario.mchatcore.Configs;

public class StickerShopMainHeadViewPage extends ViewPager{
	
	/**
	 * Set by the first move that passes the sideways test and kept until ACTION_UP or
	 * ACTION_CANCEL, so later moves skip the test.
	 */
	private boolean mIsViewPagerSroll = false;
	/**
	 * Screen coordinates from getRawX/getRawY at ACTION_DOWN, so the pager's own scrolling does
	 * not shift the reference point.
	 */
	private float mXDown;
	private float mYDown;
	
	public StickerShopMainHeadViewPage(Context context) {
		super(context);
	}

	public StickerShopMainHeadViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private OnAutoChangeSelectEnable mOnAutoChangeSelectEnable = null;
	public void setOnAutoChangeSelectEnable(OnAutoChangeSelectEnable listen){mOnAutoChangeSelectEnable = listen;};
	
	/**
	 * Gets false when a sideways drag is claimed and true when the gesture ends.
	 */
	public static interface OnAutoChangeSelectEnable{
		public void onAutoChangeSelectEnable(boolean enable);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN){
			mXDown = ev.getRawX();
			mYDown = ev.getRawY();
		}else if (ev.getAction() == MotionEvent.ACTION_MOVE){
			//做联动效果
			float moveX = ev.getRawX();
			float moveY = ev.getRawY();
			
			// After the claim, every move asks the parent again not to intercept and goes straight
			// to the pager.
			if (mIsViewPagerSroll){
				getParent().requestDisallowInterceptTouchEvent(true);
				return super.dispatchTouchEvent(ev);
			}
			
			// The thresholds scale with density. At density 2 both are 20 px, so a move of 30 px
			// across and 5 px down is claimed, while 15 px across is not.
			if (Math.abs(moveY - mYDown) < 10f * Configs.GetScreenDensity()
					&& Math.abs(moveX - mXDown) > 10f * Configs.GetScreenDensity()){
				mIsViewPagerSroll = true;
				if (mOnAutoChangeSelectEnable != null){
					mOnAutoChangeSelectEnable.onAutoChangeSelectEnable(false);
				}
			}else{
				// Returning false without calling super keeps the move from the pager, so it does
				// not scroll until the drag is claimed.
				return false;
			}
		}else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
			// ACTION_UP or ACTION_CANCEL clears the claim and turns automatic page changes back on.
			mIsViewPagerSroll = false;
			if (mOnAutoChangeSelectEnable != null){
				mOnAutoChangeSelectEnable.onAutoChangeSelectEnable(true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
    
}
