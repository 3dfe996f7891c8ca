/*
 * A range selector on a horizontal strip. A left handle and a right handle are placed by their
 * leftMargin inside a RelativeLayout, with a center view between them. An ACTION_DOWN on a handle,
 * its touch area or the center chooses a move mode. This view's onTouch then applies each move's x
 * delta to the left handle, the right handle or both, clamped between 0 and the total length, and
 * reports the new positions to OnVideoTimeSelectChanged. Positions are pixel offsets from zero. A
 * one-time pre-draw pass sets the initial range once sizes are known, and clear removes that
 * listener.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;

public class VideoSelectView extends LinearLayout implements View.OnTouchListener {
	private View mIcSliderLeftLayout = null;
	private View mIcSliderRightLayout = null;
	private ImageView mIcSliderLeftImageView = null;
	private View mCenterMoveView = null;
	
	/**
	 * Set by the first child handler that sees ACTION_DOWN while the mode is EMoveNone; onTouch
	 * sets it back to EMoveNone on any action other than down or move.
	 */
	private enum TCurrentMovingType{
		EMoveLeft,
		EMoveRight,
		EMoveWhole,
		EMoveNone,
	}
	
	private TCurrentMovingType mCurrentMovingType = TCurrentMovingType.EMoveNone;
	/**
	 * The last x in this view's coordinates; each move uses the delta from it and then updates it,
	 * so dragging is incremental.
	 */
	private float mPreviousX = 0.0f;
	
	/**
	 * Layout params of the two handles, changed in place and set again to move the handles. The
	 * casts require the handles' parent to be a RelativeLayout.
	 */
	private RelativeLayout.LayoutParams mLeftParams = null;
	private RelativeLayout.LayoutParams mRightParams = null;
	
	private OnVideoTimeSelectChanged mOnVideoTimeSelectChanged = null;
	
	/**
	 * Fraction of the total length that the initial range covers. For example, 15000 ms allowed
	 * out of 60000 ms gives 0.25.
	 */
	private double mMaxPercentage = 1.0;
	
	/**
	 * Makes the pre-draw reset run once. If the total length is still not positive on that pass,
	 * nothing is set and there is no retry.
	 */
	private boolean mIsHasRestVideoSelector = false;
	
	public static interface OnVideoTimeSelectChanged{
		public void onVideoTimeSelectChanged(int startTime, int endTime, int totalTime);
	}
	
	public VideoSelectView(Context context) {
		super(context);
		initUI(context);
	}

	@SuppressLint("NewApi")
	public VideoSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public VideoSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}
	
	private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// The first pass resets the range and returns false, which cancels that frame so the
			// next draw uses the new margins. Later passes return true.
			if (!mIsHasRestVideoSelector){
				mIsHasRestVideoSelector = true;
				resetSelectData();
				return false;
			}
			return true;
		}
	};
	
	public void setMaxSelectLen(long maxSelectMillSec, long totalMillSec){
		// Both values are widened to double, so a totalMillSec of 0 gives Infinity or NaN instead
		// of throwing. The range is then reset at once.
		mMaxPercentage = ((double)maxSelectMillSec)/(double)totalMillSec;
		resetSelectData();
	}
	
	/**
	 * INVISIBLE keeps the views' space, so the layout and the total length do not change.
	 */
	public void setSelectEnable(boolean enable){
		if (enable){
			mIcSliderLeftLayout.setVisibility(View.VISIBLE);
			mIcSliderRightLayout.setVisibility(View.VISIBLE);
			mCenterMoveView.setVisibility(View.VISIBLE);
		}else{
			mIcSliderLeftLayout.setVisibility(View.INVISIBLE);
			mIcSliderRightLayout.setVisibility(View.INVISIBLE);
			mCenterMoveView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Detaches the pre-draw listener added in initUI.
	 */
	public void clear(){
		getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
	}
	
	public void setOnVideoTimeSelectChanged(OnVideoTimeSelectChanged listen){
		this.mOnVideoTimeSelectChanged = listen;
	}

	private void initUI(Context context) {
		addView(CoreApp.Inflate(context, R.layout.video_select_time_layout),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.MATCH_PARENT));
		
		mIcSliderLeftLayout = findViewById(R.id.ic_sliderleft_layout);
		mIcSliderRightLayout = findViewById(R.id.ic_sliderright_layout);
		mIcSliderLeftImageView = (ImageView)findViewById(R.id.ic_sliderleft_imageview);
		ImageView ic_sliderright_imageview = (ImageView)findViewById(R.id.ic_sliderright_imageview);
		mCenterMoveView = findViewById(R.id.center_move_view);
		
		mIcSliderLeftLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					if (mCurrentMovingType == TCurrentMovingType.EMoveNone){
						// The left handle takes the drag only when the gap between the two margins
						// is wider than the handle. With a width of 30 and margins 0 and 25 it
						// does not take it, which leaves the touch areas or the center to pick the
						// mode.
						if (mRightParams.leftMargin - mLeftParams.leftMargin > mIcSliderLeftLayout.getWidth()){
							mCurrentMovingType = TCurrentMovingType.EMoveLeft;
						}
					}
				}
				return false;
			}
		});
		
		mIcSliderRightLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					if (mCurrentMovingType == TCurrentMovingType.EMoveNone){
						// The same gap test as for the left handle, using the left handle's width.
						if (mRightParams.leftMargin - mLeftParams.leftMargin > mIcSliderLeftLayout.getWidth()){
							mCurrentMovingType = TCurrentMovingType.EMoveRight;
						}
					}
				}
				return false;
			}
		});
		
		// The separate touch areas choose a mode without any gap test.
		findViewById(R.id.ic_sliderleft_touch_view).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					if (mCurrentMovingType == TCurrentMovingType.EMoveNone){
						mCurrentMovingType = TCurrentMovingType.EMoveLeft;
					}
				}
				return false;
			}
		});
		
		findViewById(R.id.ic_sliderright_touch_view).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					if (mCurrentMovingType == TCurrentMovingType.EMoveNone){
						mCurrentMovingType = TCurrentMovingType.EMoveRight;
					}
				}
				return false;
			}
		});
		
		mCenterMoveView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					if (mCurrentMovingType == TCurrentMovingType.EMoveNone){
						mCurrentMovingType = TCurrentMovingType.EMoveWhole;
					}
				}
				return false;
			}
		});
		
		// Child handlers return false, so unless a child consumes the down, it reaches this
		// listener, which records mPreviousX.
		setOnTouchListener(this);
		
		// Must run after inflation, because these are the inflated handles' own params.
		mLeftParams = (RelativeLayout.LayoutParams)mIcSliderLeftLayout.getLayoutParams();
		mRightParams = (RelativeLayout.LayoutParams)mIcSliderRightLayout.getLayoutParams();
		
		//视图刷新后
		getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
		
		//计算最大时长百分比
		setMaxSelectLen(100, 100);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN){
			mPreviousX = e.getX();
		}else if (e.getAction() == MotionEvent.ACTION_MOVE){
			switch (mCurrentMovingType) {
			case EMoveLeft:{
				float xDistance = e.getX() - mPreviousX;
				mPreviousX = e.getX();
				resetLeftSliderMargin(xDistance);
			}
				break;
			case EMoveRight:{
				float xDistance = e.getX() - mPreviousX;
				mPreviousX = e.getX();
				resetRightSliderMargin(xDistance);
			}
				break;
			case EMoveWhole:{
				float xDistance = e.getX() - mPreviousX;
				mPreviousX = e.getX();
				resetLeftAndRightSliderMargin(xDistance);
			}
				break;
			default:
				break;
			}
		}else{
			// Up, cancel or any other action ends the drag.
			mCurrentMovingType = TCurrentMovingType.EMoveNone;
		}
		// Always consuming keeps the rest of the gesture coming to this view.
		return true;
	}
	
	private void callOnSelectChanged(){
		if (mOnVideoTimeSelectChanged != null){
			// Passes pixel offsets as startTime, endTime and totalTime.
			mOnVideoTimeSelectChanged.onVideoTimeSelectChanged(getLeftSliderMarginFromZero(), getRightSliderMarginFromZero(), getTotalLenFromZero());
		}
	}
	
	private void resetLeftSliderMargin(float x){
		// Keeps left within [0, right]. With left 40 and right 100: x -50 gives 0, x +70 gives
		// 100, and x +10.6 gives (int)50.6, which is 50.
		if (getLeftSliderMarginFromZero() + x <= 0){
			setLeftSliderMarginFromZero(0);
		}else if (getLeftSliderMarginFromZero() + x >= getRightSliderMarginFromZero()){
			setLeftSliderMarginFromZero(getRightSliderMarginFromZero());
		}else{
			setLeftSliderMarginFromZero((int)(getLeftSliderMarginFromZero() + x));
		}
		callOnSelectChanged();
	}
	
	private void resetRightSliderMargin(float x){
		// Keeps right within [left, total]. With left 20, right 280 and total 300, x +40 gives
		// 300.
		if (getRightSliderMarginFromZero() + x >= getTotalLenFromZero()){
			setRightSliderMarginFromZero(getTotalLenFromZero());
		}else if (getRightSliderMarginFromZero() + x <= getLeftSliderMarginFromZero()){
			setRightSliderMarginFromZero(getLeftSliderMarginFromZero());
		}else{
			setRightSliderMarginFromZero((int)(getRightSliderMarginFromZero() + x));
		}
		callOnSelectChanged();
	}
	
	private void resetLeftAndRightSliderMargin(float x){
		// Moves the whole range and keeps its width. Right is set first because it uses the old
		// left. Left 20, right 80, x -30 gives right 60 and left 0.
		if (getLeftSliderMarginFromZero() + x <= 0){
			setRightSliderMarginFromZero(getRightSliderMarginFromZero() - getLeftSliderMarginFromZero());
			setLeftSliderMarginFromZero(0);
		}else if (getRightSliderMarginFromZero() + x >= getTotalLenFromZero()){
			// Total 300, left 200, right 280, x +40 gives left 300-80=220 and right 300.
			setLeftSliderMarginFromZero(getTotalLenFromZero() - (getRightSliderMarginFromZero() - getLeftSliderMarginFromZero()));
			setRightSliderMarginFromZero(getTotalLenFromZero());
		}else{
			// Both margins are integers and both sums stay positive here, so truncation drops the
			// same fraction from each and the width is kept.
			setLeftSliderMarginFromZero((int)(getLeftSliderMarginFromZero() + x));
			setRightSliderMarginFromZero((int)(getRightSliderMarginFromZero() + x));
		}
		callOnSelectChanged();
	}
	
	private void resetSelectData(){
		// Skipped before layout, when widths are still zero. With a total of 640 and
		// mMaxPercentage 0.25, the range becomes 0 to 160.
		if (getTotalLenFromZero() > 0){
			setLeftSliderMarginFromZero(0);
			setRightSliderMarginFromZero((int)(mMaxPercentage * ((double)getTotalLenFromZero())));
			callOnSelectChanged();
		}
	}
	
	private int getTotalLenFromZero(){
		// The usable track is the view width minus both touch areas, for example 720 - 40 - 40 =
		// 640.
		return getWidth()-findViewById(R.id.ic_sliderleft_touch_view).getWidth()-findViewById(R.id.ic_sliderright_touch_view).getWidth();
	}
	
	private int getLeftSliderMarginFromZero(){
		return mLeftParams.leftMargin;
	}
	
	private int getRightSliderMarginFromZero(){
		// The right handle's margin includes the left image's width, so that width is subtracted
		// to put both ends on the same scale. With an image width of 30, a margin of 130 gives
		// 100.
		return mRightParams.leftMargin - mIcSliderLeftImageView.getWidth();
	}
	
	private void setLeftSliderMarginFromZero(int x){
		// Only the left margin changes; setting the params again triggers a new layout.
		mLeftParams.setMargins(x, mLeftParams.topMargin, mLeftParams.rightMargin, mLeftParams.bottomMargin);
		mIcSliderLeftLayout.setLayoutParams(mLeftParams);
	}
	
	private void setRightSliderMarginFromZero(int x){
		// The inverse of getRightSliderMarginFromZero: adds the left image's width back before
		// storing the margin.
		mRightParams.setMargins(x + mIcSliderLeftImageView.getWidth(), mRightParams.topMargin, mRightParams.rightMargin, mRightParams.bottomMargin);
		mIcSliderRightLayout.setLayoutParams(mRightParams);
	}
	
}
