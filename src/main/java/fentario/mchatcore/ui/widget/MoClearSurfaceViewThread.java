/*
 * Runs a drawing loop on a SurfaceHolder that lets the user drag one of a set of registered views,
 * stretches an elastic connector between the view's home position and the finger, and either
 * deletes the view or springs it back on release. The touch methods select an ItemDataNode, move
 * mStopPoint and switch mCurrentStatus. run() reads that state about every 33 ms and paints the
 * connector and bitmap snapshots. When the AutoMoveData spring ends, run() posts TASK_RESTORE and
 * handlerTask shows the real view again. OnSurfaceListener hides, shows and deletes the real
 * views, and it must be set before any item is touched.
 */
package fentario.mchatcore.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;

import fentario.mchatcore.Configs;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.BitmapUtil;

/**
 * This is a separate thread. The constructor leaves isRun false, so it must be set true before
 * start(), and set false to end the loop.
 */
public class MoClearSurfaceViewThread extends Thread implements ITaskHandler {
	
	/**
	 * Each callback receives the item's parent view, view and position. onHideWidget fires when an
	 * item is picked up. onShowWidget fires whenever the real view should reappear. doDelete fires
	 * right after onShowWidget when an item is released beyond mMaxConnectLength.
	 */
	public interface OnSurfaceListener{
		public void doDelete(View parentView, View view, int id);
		public void onHideWidget(View parentView, View view, int id);
		public void onShowWidget(View parentView, View view, int id);
	}
	/**
	 * run() checks this before each frame, so clearing it ends the loop after the frame in
	 * progress.
	 */
	public boolean isRun = false; //是否执行绘制
	private SurfaceHolder holder;
	
	MoPoint mStopTempPoint = null;
	/**
	 * The radius of the home bubble, recomputed every frame from the drag length.
	 */
	float mCalcRadius = 0;
	
	/**
	 * ENonStatus is idle. EManualMoving means the finger drags within range. EAutoRestore is the
	 * spring animation after release. EQuickRestore means the item was dragged beyond range, and
	 * the connector stays hidden until release.
	 */
	private TCurrentStatus mCurrentStatus = TCurrentStatus.ENonStatus;
	/**
	 * The constructor replaces this with 150 times the screen density, e.g. 300 px at density 2.
	 * Beyond this distance from the home point the connector breaks.
	 */
	private int mMaxConnectLength = 700;
	private ArrayList<ItemDataNode> mItemDataNodeArrayList = new ArrayList<ItemDataNode>();
	private OnSurfaceListener mOnSurfaceListener = null;
	private AutoMoveData mAutoMoveData = new AutoMoveData();
	private Paint mPaint = new Paint();
	private PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	/**
	 * These scratch points are rewritten every frame to build the connector geometry.
	 */
	private MoPoint centerPoint = new MoPoint();
	private MoPoint centerBottom = new MoPoint();
	private MoPoint centerTop = new MoPoint();
	private MoPoint centerParallelTop = new MoPoint();
	private MoPoint centerParallelBootom = new MoPoint();
	private MoPoint startParallelTop = new MoPoint();
	private MoPoint startParallelBootom = new MoPoint();
	private MoPoint stopParallelTop = new MoPoint();
	private MoPoint stopParallelBootom = new MoPoint();
	private int mColor = Color.argb(255, 238, 82, 77);
	private float mOldTouchEventX = 0;
	private float mOldTouchEventY = 0;
	private ItemDataNode mCurrentItemDataNode = null;
	/**
	 * Guards mCurrentItemDataNode and mCurrentBitmap, which the touch methods and handlerTask set
	 * to null while run() may be drawing from them.
	 */
	private final Object mItemDataLockObject = new Object();
	/**
	 * A snapshot of the current item's view, taken in onTouchDown and drawn while the real view is
	 * hidden.
	 */
	private Bitmap mCurrentBitmap = null;
	/**
	 * The current drag position of the item's center. It equals mStartPoint when the item is at
	 * home.
	 */
	MoPoint mStopPoint = new MoPoint();
	
	public MoClearSurfaceViewThread(SurfaceHolder holder) {
		this.holder  = holder;
		isRun = false;
		mMaxConnectLength = (int) (Configs.GetScreenDensity()*150);
	}
	
	/**
	 * Shows any dragged item's real view again before dropping the selection, so a view hidden by
	 * onTouchDown does not stay invisible. The list itself is cleared after the lock is released.
	 */
	public void clearItems(){
		synchronized(mItemDataLockObject){
			if(mCurrentItemDataNode != null){
				mCurrentStatus = TCurrentStatus.ENonStatus;
				mOnSurfaceListener.onShowWidget(mCurrentItemDataNode.mParentView, mCurrentItemDataNode.mView, mCurrentItemDataNode.mItemPosition);
			}
			mCurrentItemDataNode = null;
			mCurrentBitmap = null;		
		}		
		mItemDataNodeArrayList.clear();
	}
	
	/**
	 * Does the same restore as clearItems, then refills the internal list with the given elements.
	 * The argument list object itself is not kept.
	 */
	public void resetItems(ArrayList<ItemDataNode> itemDataNodeArrayList){
		synchronized(mItemDataLockObject){
			if(mCurrentItemDataNode != null){
				mCurrentStatus = TCurrentStatus.ENonStatus;
				mOnSurfaceListener.onShowWidget(mCurrentItemDataNode.mParentView, mCurrentItemDataNode.mView, mCurrentItemDataNode.mItemPosition);
			}
			mCurrentItemDataNode = null;
			mCurrentBitmap = null;
		}
		mItemDataNodeArrayList.clear();
		mItemDataNodeArrayList.addAll(itemDataNodeArrayList);
	}
	
	public void setOnSurfaceListener(OnSurfaceListener onSurfaceListener){
		mOnSurfaceListener = onSurfaceListener;
	}
	
	@Override
	public void run() {
		// Each pass renders one frame, then sleeps for the rest of a 33 ms budget, about 30 frames
		// per second. A frame that took 40 ms sleeps 0.
		while (isRun) {
			Date dateStart = new Date();				
			Canvas c = null;
			try{
				synchronized (holder) {
					c = holder.lockCanvas();
					// With no canvas, continue skips drawing and sleeping. The finally block sees
					// c as null and posts nothing.
					if(c == null){
						continue;
					}
					// Each frame starts from a fully transparent canvas, so nothing from the
					// previous frame remains.
					c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	
					c.setDrawFilter(mPaintFlagsDrawFilter);			
					
					// The unlocked test skips the lock on idle frames. The test is repeated under
					// the lock because another thread may null these fields in between.
					if(mCurrentItemDataNode != null && mCurrentBitmap != null){					
						synchronized(mItemDataLockObject){
						if(mCurrentItemDataNode != null && mCurrentBitmap != null){
						// During the spring animation each frame moves mStopPoint by one
						// AutoMoveData step. Once the steps run out, the item is pinned home and
						// showing the real view is left to handlerTask through TASK_RESTORE.
						if(mCurrentStatus == TCurrentStatus.EAutoRestore){
							if(mAutoMoveData.getIsHasNextStep()){
								mStopPoint.set(mAutoMoveData.getStepMove(mCurrentItemDataNode.mStartPoint, mStopPoint));								
							}else{
								mCurrentStatus = TCurrentStatus.ENonStatus;	
								mStopPoint.x = mCurrentItemDataNode.mStartPoint.x;
								mStopPoint.y = mCurrentItemDataNode.mStartPoint.y;
								mStopTempPoint = null;	
								new KTask(this, TASK_RESTORE).PostToUI(null);
							}
						}
					
						// The home bubble shrinks as the drag lengthens. rate is capped at 0.6, so
						// the radius never drops below 40% of the original. E.g. with an original
						// radius of 20, a length at 30% of mMaxConnectLength gives 14, and 60% or
						// more gives 8.
						float length = getLength(mCurrentItemDataNode.mStartPoint, mStopPoint);	
						float rate = length/mMaxConnectLength;						
						if(rate > 0.6f){
							rate = 0.6f;
						}
						mCalcRadius = mCurrentItemDataNode.mOriginalRadius-rate*mCurrentItemDataNode.mOriginalRadius;
						
						// The midpoint between home and the drag position.
						centerPoint.set(mStopPoint.x+(mCurrentItemDataNode.mStartPoint.x-mStopPoint.x)/2.0f, mStopPoint.y+(mCurrentItemDataNode.mStartPoint.y-mStopPoint.y)/2.0f);
						
						//大调移
						centerBottom.set(mStopPoint.x+(centerPoint.x-mStopPoint.x)/2.0f, mStopPoint.y+(centerPoint.y-mStopPoint.y)/2.0f);
						centerTop.set(centerPoint.x+(mCurrentItemDataNode.mStartPoint.x-centerPoint.x)/2.0f, centerPoint.y+(mCurrentItemDataNode.mStartPoint.y-centerPoint.y)/2.0f);
						
						// With a zero factor, both curve control points coincide with centerPoint,
						// so the two curved edges of the connector pinch toward the axis in the
						// middle.
						float ABrate = (mCalcRadius * 0)/length;
						centerParallelTop.set(centerPoint.x-(mStopPoint.y-mCurrentItemDataNode.mStartPoint.y)*ABrate, centerPoint.y+(mStopPoint.x-mCurrentItemDataNode.mStartPoint.x)*ABrate);
						centerParallelBootom.set(centerPoint.x+(mStopPoint.y-mCurrentItemDataNode.mStartPoint.y)*ABrate, centerPoint.y-(mStopPoint.x-mCurrentItemDataNode.mStartPoint.x)*ABrate);
						
						//小调移
						ABrate = (mCalcRadius)/length;
						// (-dy, dx) scaled by r/length is a perpendicular of length r. This gives
						// edge points at distance r on each side of the axis: the shrunken
						// mCalcRadius at home and the full mOriginalRadius at the drag point. E.g.
						// axis (30,40), length 50 and r 10 give offsets (-8,6) and (8,-6).
						startParallelTop.set(mCurrentItemDataNode.mStartPoint.x-(mStopPoint.y-mCurrentItemDataNode.mStartPoint.y)*ABrate, mCurrentItemDataNode.mStartPoint.y+(mStopPoint.x-mCurrentItemDataNode.mStartPoint.x)*ABrate);
						startParallelBootom.set(mCurrentItemDataNode.mStartPoint.x+(mStopPoint.y-mCurrentItemDataNode.mStartPoint.y)*ABrate, mCurrentItemDataNode.mStartPoint.y-(mStopPoint.x-mCurrentItemDataNode.mStartPoint.x)*ABrate);
						ABrate = (mCurrentItemDataNode.mOriginalRadius)/length;
						stopParallelTop.set(mStopPoint.x-(mStopPoint.y-mCurrentItemDataNode.mStartPoint.y)*ABrate, mStopPoint.y+(mStopPoint.x-mCurrentItemDataNode.mStartPoint.x)*ABrate);
						stopParallelBootom.set(mStopPoint.x+(mStopPoint.y-mCurrentItemDataNode.mStartPoint.y)*ABrate, mStopPoint.y-(mStopPoint.x-mCurrentItemDataNode.mStartPoint.x)*ABrate);						
						
						// The connector is a closed band: straight across the home end, curved to
						// the drag end, straight across it, then curved back. It is skipped once
						// the drag passes the limit or the state is EQuickRestore.
						if(mMaxConnectLength >= length && mCurrentStatus != TCurrentStatus.EQuickRestore){
							mPaint.reset();
							mPaint.setAntiAlias(true);
							mPaint.setStyle(Paint.Style.FILL_AND_STROKE); 
							mPaint.setColor(mColor);
							Path path=new Path();
							path.moveTo(startParallelTop.x, startParallelTop.y);
							path.lineTo(startParallelBootom.x, startParallelBootom.y);
							path.quadTo(centerParallelBootom.x, centerParallelBootom.y, stopParallelBootom.x, stopParallelBootom.y);
							path.lineTo(stopParallelTop.x, stopParallelTop.y);
							path.quadTo(centerParallelTop.x, centerParallelTop.y, startParallelTop.x, startParallelTop.y);
							path.close();
							c.drawPath(path, mPaint);
						}		
						
						// The shrunken snapshot stays at home while the item is dragged or springs
						// back.
						if(mCurrentStatus == TCurrentStatus.EManualMoving || mCurrentStatus == TCurrentStatus.EAutoRestore){
							mPaint.reset();
							mPaint.setAntiAlias(true);
							c.drawBitmap(mCurrentBitmap, mCurrentItemDataNode.mBitmapRect, mCurrentItemDataNode.getStartShowRect(mCalcRadius), mPaint);
						}
						
						// The full-size snapshot follows mStopPoint in every active state,
						// including EQuickRestore, where it is drawn alone.
						if(mCurrentStatus != TCurrentStatus.ENonStatus){
							mPaint.reset();
							mPaint.setAntiAlias(true);
							c.drawBitmap(mCurrentBitmap, mCurrentItemDataNode.mBitmapRect, mCurrentItemDataNode.getStopShowRect(mStopPoint), mPaint);
						}
						}
											
						}
						Thread.sleep(Math.max(0, 33 - (new Date().getTime()-dateStart.getTime())));
					}else{
						// Idle frames still clear the canvas and keep the same frame pacing.
						Thread.sleep(Math.max(0, 33 - (new Date().getTime()-dateStart.getTime())));
					}				
				}				
			}catch(Exception e){
				// An exception ends only the current frame. The loop keeps running while isRun is
				// true.
				e.printStackTrace();
			}finally {
				if (c != null) { 
					// Posting in finally releases any locked canvas, even when drawing threw.
					holder.unlockCanvasAndPost(c);
				}
			}
		

			
		}
	}
	
	private float getLength(MoPoint point1, MoPoint point2){
		return (float) Math.sqrt((point2.x-point1.x)*(point2.x-point1.x)+(point2.y-point1.y)*(point2.y-point1.y));
	}
	
	/**
	 * A drag starts only from idle. The first item whose response rect contains the touch
	 * (coordinates truncated to int) becomes current. Its view is snapshotted as a bitmap and then
	 * hidden through the listener. Returns true on a hit. Returns false on a miss or while another
	 * drag or animation is running.
	 */
	public boolean onTouchDown(MotionEvent event){
		if(event.getAction() != MotionEvent.ACTION_DOWN){
			return false;
		}
		
		if(mCurrentStatus != TCurrentStatus.ENonStatus){
			return false;
		}
		mOldTouchEventX = event.getX();
		mOldTouchEventY = event.getY();
		for(ItemDataNode itemData : mItemDataNodeArrayList){
			if(itemData.mRectResponse.contains((int)event.getX(), (int)event.getY())){
				synchronized(mItemDataLockObject){
					// A node can still be set when a TASK_RESTORE has not been handled yet. Its
					// real view is shown before the node is replaced.
					if(mCurrentItemDataNode != null){
						mOnSurfaceListener.onShowWidget(mCurrentItemDataNode.mParentView, mCurrentItemDataNode.mView, mCurrentItemDataNode.mItemPosition);
					}
					mCurrentItemDataNode = itemData;
					mCurrentBitmap = BitmapUtil.convertViewToDrawable(mCurrentItemDataNode.mView);		
				}

				// The drag begins at the item's display center, the same point as mStartPoint.
				mStopPoint.set(mCurrentItemDataNode.mRectShow.centerX(), mCurrentItemDataNode.mRectShow.centerY());
				mCurrentStatus = TCurrentStatus.EManualMoving;
				mOnSurfaceListener.onHideWidget(mCurrentItemDataNode.mParentView, mCurrentItemDataNode.mView, mCurrentItemDataNode.mItemPosition);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Moves mStopPoint by the finger's change since the last event rather than to the finger, so
	 * the item keeps its offset from where it was grabbed.
	 */
	public void onTouchMove(MotionEvent event){
		if(event.getAction() != MotionEvent.ACTION_MOVE){
			return;
		}
		
		if(mCurrentItemDataNode == null){
			return;
		}
		mStopPoint.x = mStopPoint.x + event.getX()-mOldTouchEventX;
		mStopPoint.y = mStopPoint.y + event.getY()-mOldTouchEventY;		
		
		mOldTouchEventX = event.getX();
		mOldTouchEventY = event.getY();
		
		float length = getLength(mCurrentItemDataNode.mStartPoint, mStopPoint);	
		
		// Once past the limit, the state stays EQuickRestore for the rest of the gesture, even if
		// the finger comes back within range.
		if(mMaxConnectLength < length){
			mCurrentStatus = TCurrentStatus.EQuickRestore;
		}		
	}
	
	/**
	 * Applies the final finger change, then picks one of three outcomes. Beyond the limit, the
	 * item is deleted. Back in range after breaking, it snaps home at once. Still attached, the
	 * spring animation starts.
	 */
	public void onTouchUp(MotionEvent event){
		if(event.getAction() != MotionEvent.ACTION_UP){
			return;
		}
		
		if(mCurrentItemDataNode == null){
			return;
		}
		
		mStopPoint.x = mStopPoint.x + event.getX()-mOldTouchEventX;
		mStopPoint.y = mStopPoint.y + event.getY()-mOldTouchEventY;		
		mOldTouchEventX = event.getX();
		mOldTouchEventY = event.getY();
		
		float length = getLength(mCurrentItemDataNode.mStartPoint, mStopPoint);
		if(mMaxConnectLength < length){				
			mCurrentStatus = TCurrentStatus.ENonStatus;
			mOnSurfaceListener.onShowWidget(mCurrentItemDataNode.mParentView, mCurrentItemDataNode.mView, mCurrentItemDataNode.mItemPosition);
			// onShowWidget runs before doDelete. The selection is then cleared, so run() stops
			// drawing the snapshot.
			mOnSurfaceListener.doDelete(mCurrentItemDataNode.mParentView, mCurrentItemDataNode.mView, mCurrentItemDataNode.mItemPosition);
			synchronized(mItemDataLockObject){
				mCurrentItemDataNode = null;	
				mCurrentBitmap = null;	
			}	
		}else if(mCurrentStatus == TCurrentStatus.EQuickRestore){
			mCurrentStatus = TCurrentStatus.ENonStatus;
			mOnSurfaceListener.onShowWidget(mCurrentItemDataNode.mParentView, mCurrentItemDataNode.mView, mCurrentItemDataNode.mItemPosition);	
			mStopPoint.x = mCurrentItemDataNode.mStartPoint.x;
			mStopPoint.y = mCurrentItemDataNode.mStartPoint.y;	
			synchronized(mItemDataLockObject){
				mCurrentItemDataNode = null;	
				mCurrentBitmap = null;	
			}		
		}else if(mCurrentStatus == TCurrentStatus.EManualMoving){		
			mCurrentStatus = TCurrentStatus.EAutoRestore;				
			// The spring amplitude is the release offset from home, e.g. (90,0) when released 90
			// px to the right.
			mAutoMoveData.resetData(mStopPoint.x-mCurrentItemDataNode.mStartPoint.x, mStopPoint.y-mCurrentItemDataNode.mStartPoint.y);	
		}
	}

	/**
	 * A mutable point. Each drawing field reuses one instance across frames.
	 */
	private static class MoPoint{
		public float x;
		public float y;
		
		public MoPoint(){}
		
		public MoPoint(float paramX, float paramY){
			this.x = paramX;
			this.y = paramY;
		}
		
		public void set(float paramX, float paramY){
			this.x = paramX;
			this.y = paramY;
		}
		
		public void set(MoPoint calcPoint){
			this.x= calcPoint.x;
			this.y = calcPoint.y;
		}
	}

	/**
	 * One draggable item. mRectResponse is hit-tested on touch and mRectShow is where the view is
	 * drawn. The constructor derives the home center, radius and bitmap source rect from
	 * mRectShow.
	 */
	public static class ItemDataNode{
		View mParentView;
		View mView;
		int mItemPosition;
		int mOriginalRadius;
		Rect mRectResponse;
		Rect mRectShow;
		MoPoint mStartPoint = new MoPoint();		
		Rect mBitmapRect;	
		
		public ItemDataNode(View parentView, View view, int itemPosition, Rect rectResponse, Rect rectShow){
			this.mParentView = parentView;
			this.mView = view;
			this.mItemPosition = itemPosition;
			this.mRectResponse = rectResponse;
			this.mRectShow = rectShow;
			// Half the shorter side, by integer division: a 40x30 rect gives 15.
			mOriginalRadius = (mRectShow.width()>mRectShow.height()?mRectShow.height() : mRectShow.width())/2;
			this.mStartPoint.set(mRectShow.centerX(), mRectShow.centerY());	
			// The source rect covers a bitmap of mRectShow's size from its origin.
			mBitmapRect = new Rect(0, 0, mRectShow.width(), mRectShow.height());
		}
	
		/**
		 * Scales mRectShow about the home center by radius/mOriginalRadius. A 40x30 rect with
		 * radius 9 of 15 gives 24x18.
		 */
		public Rect getStartShowRect(float radius){
			float rate = radius / mOriginalRadius;
			float half_width = mRectShow.width()*rate/2.0f;
			float half_height = mRectShow.height()*rate/2.0f;
			return new Rect((int)(mStartPoint.x - half_width), (int)(mStartPoint.y - half_height),
					 		(int)(mStartPoint.x + half_width), (int)(mStartPoint.y + half_height));
		}
		
		/**
		 * Moves mRectShow by the drag offset and keeps its full size.
		 */
		public Rect getStopShowRect(MoPoint stopPoint){
			float offsetX = stopPoint.x - mStartPoint.x;
			float offsetY = stopPoint.y - mStartPoint.y;
			return new Rect((int)(mRectShow.left +offsetX ),
							(int)(mRectShow.top + offsetY), 
							(int)(mRectShow.right + offsetX),
							(int)(mRectShow.bottom + offsetY));
		}
	} 
	
	/**
	 * The phases of the spring animation in order, each lasting three frames.
	 */
	private enum TCurrentStep{
		EStep0_back,
		EStep1_go,
		EStep1_back,
		EStep2_go,
		EStep2_back,
		EStep3_go,
		EStep3_back,
	}
	
	/**
	 * The class is non-static so getStepMove can offset the outer mStopPoint, the same object
	 * run() passes in as stopPoint.
	 */
	private class AutoMoveData{
		float mTotalIntervalX = 0; 
		float mTotalIntervalY = 0;
		
		private TCurrentStep mCurrentStep = TCurrentStep.EStep0_back;
		private int mCurrentStepIndex = 0;
		private static final float D_MOVER_COUNTER = 3.0f;
		/**
		 * Phase amplitudes as fractions of the release offset: 1, 1/4, 1/8 and 1/12.
		 */
		private static final float Step_0_percentage = 1.0f/1.0f;
		private static final float Step_1_percentage = 1.0f/4.0f;
		private static final float Step_2_percentage = 1.0f/8.0f;
		private static final float Step_3_percentage = 1.0f/12.0f;
		
		/**
		 * Called on release with the offset from home. It restarts the animation at the first
		 * phase.
		 */
		public void resetData(float paramTotalIntervalX, float paramTotalIntervalY){
			mTotalIntervalX = paramTotalIntervalX;
			mTotalIntervalY = paramTotalIntervalY;
			mCurrentStep = TCurrentStep.EStep0_back;
			mCurrentStepIndex = 0;
		}
		
		/**
		 * Returns the next drag position. Each phase moves by amplitude/3 per frame. A back phase
		 * moves for only two frames and snaps home on its third. For a release 90 px to the right
		 * the x offsets are 60, 30, 0, then -7.5, -15, -22.5, -15, -7.5, 0, then 3.75, 7.5, 11.25,
		 * 7.5, 3.75, 0, then -2.5, -5, -7.5, -5, -2.5, 0.
		 */
		public MoPoint getStepMove(MoPoint startPoint, MoPoint stopPoint){
			float calcX = 0;
			float calcY = 0;
			if(mCurrentStep == TCurrentStep.EStep0_back){
				if(mCurrentStepIndex < D_MOVER_COUNTER){					
					++mCurrentStepIndex;
					if(mCurrentStepIndex >= D_MOVER_COUNTER){
						mCurrentStep = TCurrentStep.EStep1_go;
						mCurrentStepIndex = 0;
						return new MoPoint(startPoint.x, startPoint.y);
					}else{
						calcX = -mTotalIntervalX*Step_0_percentage/D_MOVER_COUNTER;
						calcY = -mTotalIntervalY*Step_0_percentage/D_MOVER_COUNTER;
					}
				}
			}else if(mCurrentStep == TCurrentStep.EStep1_go){
				if(mCurrentStepIndex < D_MOVER_COUNTER){					
					++mCurrentStepIndex;
					if(mCurrentStepIndex >= D_MOVER_COUNTER){
						mCurrentStep = TCurrentStep.EStep1_back;
						mCurrentStepIndex = 0;
					}
					calcX = -mTotalIntervalX*Step_1_percentage/D_MOVER_COUNTER;
					calcY = -mTotalIntervalY*Step_1_percentage/D_MOVER_COUNTER;
				}
			}else if(mCurrentStep == TCurrentStep.EStep1_back){
				if(mCurrentStepIndex < D_MOVER_COUNTER){					
					++mCurrentStepIndex;
					if(mCurrentStepIndex >= D_MOVER_COUNTER){
						mCurrentStep = TCurrentStep.EStep2_go;
						mCurrentStepIndex = 0;
						return new MoPoint(startPoint.x, startPoint.y);
					}else{
						calcX = mTotalIntervalX*Step_1_percentage/D_MOVER_COUNTER;
						calcY = mTotalIntervalY*Step_1_percentage/D_MOVER_COUNTER;
					}
				}
			}else if(mCurrentStep == TCurrentStep.EStep2_go){
				if(mCurrentStepIndex < D_MOVER_COUNTER){					
					++mCurrentStepIndex;
					if(mCurrentStepIndex >= D_MOVER_COUNTER){
						mCurrentStep = TCurrentStep.EStep2_back;
						mCurrentStepIndex = 0;
					}
					calcX = mTotalIntervalX*Step_2_percentage/D_MOVER_COUNTER;
					calcY = mTotalIntervalY*Step_2_percentage/D_MOVER_COUNTER;
				}
			}else if(mCurrentStep == TCurrentStep.EStep2_back){
				if(mCurrentStepIndex < D_MOVER_COUNTER){					
					++mCurrentStepIndex;
					if(mCurrentStepIndex >= D_MOVER_COUNTER){
						mCurrentStep = TCurrentStep.EStep3_go;
						mCurrentStepIndex = 0;
						return new MoPoint(startPoint.x, startPoint.y);
					}else{
						calcX = -mTotalIntervalX*Step_2_percentage/D_MOVER_COUNTER;
						calcY = -mTotalIntervalY*Step_2_percentage/D_MOVER_COUNTER;
					}
				}
			}else if(mCurrentStep == TCurrentStep.EStep3_go){
				if(mCurrentStepIndex < D_MOVER_COUNTER){					
					++mCurrentStepIndex;
					if(mCurrentStepIndex >= D_MOVER_COUNTER){
						mCurrentStep = TCurrentStep.EStep3_back;
						mCurrentStepIndex = 0;
					}
					calcX = -mTotalIntervalX*Step_3_percentage/D_MOVER_COUNTER;
					calcY = -mTotalIntervalY*Step_3_percentage/D_MOVER_COUNTER;
				}
			}else if(mCurrentStep == TCurrentStep.EStep3_back){
				if(mCurrentStepIndex < D_MOVER_COUNTER){					
					++mCurrentStepIndex;
					if(mCurrentStepIndex >= D_MOVER_COUNTER){						
						// The last frame leaves mCurrentStepIndex at 3, which getIsHasNextStep
						// reports as finished.
						return new MoPoint(startPoint.x, startPoint.y);
					}else{
						calcX = mTotalIntervalX*Step_3_percentage/D_MOVER_COUNTER;
						calcY = mTotalIntervalY*Step_3_percentage/D_MOVER_COUNTER;
					}
				}
			}else{
				return new MoPoint(startPoint.x, startPoint.y);
			}
			
			// A phase with no frames left keeps calcX and calcY at zero and returns the current
			// position unchanged.
			return new MoPoint(mStopPoint.x+calcX, mStopPoint.y+calcY);
		}
		
		/**
		 * Returns false only after the final home snap, so run() spends one more frame to end the
		 * animation and post TASK_RESTORE.
		 */
		public boolean getIsHasNextStep(){
			if(mCurrentStep == TCurrentStep.EStep3_back && mCurrentStepIndex >= D_MOVER_COUNTER){
				return false;
			}else{
				return true;
			}
		}

		
	}
	
	private enum TCurrentStatus{
		ENonStatus,
		EManualMoving,
		EAutoRestore,
		EQuickRestore,
	}

	@Override
	public void handlerTask(int what_id, int arg1, int arg2, Object obj) {
		// Handles the TASK_RESTORE that run() posts. The ENonStatus check keeps it from clearing
		// an item picked up by a new touch in the meantime, because onTouchDown sets
		// EManualMoving.
		if(what_id == TASK_RESTORE && mCurrentItemDataNode != null && mCurrentStatus == TCurrentStatus.ENonStatus){
			mOnSurfaceListener.onShowWidget(mCurrentItemDataNode.mParentView, mCurrentItemDataNode.mView, mCurrentItemDataNode.mItemPosition);
			synchronized(mItemDataLockObject){
				mCurrentItemDataNode = null;	
				mCurrentBitmap = null;	
			}
		}
	}
	
	/**
	 * The task id matched in handlerTask.
	 */
	private static final int TASK_RESTORE = 1024*8;
}
