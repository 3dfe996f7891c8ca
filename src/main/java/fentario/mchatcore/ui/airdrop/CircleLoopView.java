/*
 * Draws a looping ripple of white ring outlines on a translucent SurfaceView that sits above other
 * layers, centred horizontally and mMarginBottom pixels above the bottom edge. Rings are added on
 * the UI thread by KTask callbacks into handlerTask, as a chain of three: the first at once, the
 * second 367 ms later and the third 734 ms after that. Meanwhile CircleLoopViewThread calls doDraw
 * and then doUpdate about every 33 ms. Each CircleData grows its radius and stroke while fading
 * out over about 1.2 s, and doUpdate drops faded rings and starts a new chain 700 ms after the
 * last one goes. The ring list is shared by both threads under a lock on itself, and a chain adds
 * rings only while mIsShowing is true.
 */
package fentario.mchatcore.ui.airdrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;

public class CircleLoopView extends SurfaceView implements  SurfaceHolder.Callback, ITaskHandler {
    /**
     * Message codes given to KTask and switched on in handlerTask; each step of the three-ring
     * chain posts the next code.
     */
    private static final int MDG_CREATE_NEW_CIRCLE_1 = 8193;
    private static final int MDG_CREATE_NEW_CIRCLE_2 = 8194;
    private static final int MDG_CREATE_NEW_CIRCLE_3 = 8195;

    private float mMarginBottom;
    private float mBeginRadius;

    /**
     * Final radius of every ring, 200 times the screen density in pixels, read once when the class
     * is initialised.
     */
    private static final float D_MAX_CICLE_SIZE = Configs.GetScreenDensity() * 200;

    /**
     * Set in surfaceChanged; doDraw uses its size to place the ring centre.
     */
    private Rect mRect = null;
    /**
     * Render thread for the current surface; it is non-null only between surfaceCreated and
     * surfaceDestroyed, which startShow uses to tell whether a surface exists.
     */
    private CircleLoopViewThread ballThread;
    /**
     * Live rings, read by doDraw and changed by doUpdate on the render thread and by handlerTask
     * on the UI thread; every access locks on this list.
     */
    private final ArrayList<CircleData> mRadiusValueArrayList = new ArrayList<CircleData>();

    private boolean mIsShowing = false;

    /**
     * Handles to queued chain steps, kept so they can be cancelled.
     */
    KTask mKTaskCreateNew_1 = null;
    KTask mKTaskCreateNew_2 = null;
    KTask mKTaskCreateNew_3 = null;

    public CircleLoopView(Context context) {
        super(context);
        init();
    }

    public CircleLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleLoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all constructors; the translucent format lets the pixels cleared in doDraw show
     * the layers beneath.
     */
    void init() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);// this can let surfaceview draw on the top of other layers
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Starts the render loop, then cancels queued steps and empties the list so a new surface
     * begins with one fresh chain; the first step is posted untracked and adds rings only if
     * mIsShowing is already true.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        ballThread = new CircleLoopViewThread(holder, this);
        ballThread.setRunnable(true);
        ballThread.start();

        if (mKTaskCreateNew_1 != null) {
            mKTaskCreateNew_1.RemoveFromUI();
            mKTaskCreateNew_1 = null;
        }
        if (mKTaskCreateNew_2 != null) {
            mKTaskCreateNew_2.RemoveFromUI();
            mKTaskCreateNew_2 = null;
        }
        if (mKTaskCreateNew_3 != null) {
            mKTaskCreateNew_3.RemoveFromUI();
            mKTaskCreateNew_3 = null;
        }
        synchronized (mRadiusValueArrayList) {
            mRadiusValueArrayList.clear();
        }
        new KTask(this, MDG_CREATE_NEW_CIRCLE_1).PostToUI(null);
    }

    /**
     * setRunnable(false) ends the loop after its current pass, and join blocks until the thread
     * exits; an interrupt during join is ignored and the field is still cleared.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mKTaskCreateNew_1 != null) {
            mKTaskCreateNew_1.RemoveFromUI();
            mKTaskCreateNew_1 = null;
        }
        if (mKTaskCreateNew_2 != null) {
            mKTaskCreateNew_2.RemoveFromUI();
            mKTaskCreateNew_2 = null;
        }
        if (mKTaskCreateNew_3 != null) {
            mKTaskCreateNew_3.RemoveFromUI();
            mKTaskCreateNew_3 = null;
        }
        synchronized (mRadiusValueArrayList) {
            mRadiusValueArrayList.clear();
        }
        ballThread.setRunnable(false);
        try {
            ballThread.join();
        } catch (InterruptedException e) {
        }
        ballThread = null;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mRect = new Rect(0, 0, width, height);
    }

    /**
     * Called from the render thread with the locked canvas; returns false without drawing when
     * lockCanvas gave null.
     */
    protected boolean doDraw(Canvas canvas) {
        if (canvas == null) {
            return false;
        }

        // Cleared to transparent each frame so rings from the previous frame leave no trails.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        synchronized (mRadiusValueArrayList) {
            for (CircleData circleData : mRadiusValueArrayList) {
                // Each ring is white with its own alpha and stroke width, and all share the centre
                // (width / 2, height - mMarginBottom), e.g. (540, 1620) on a 1080x1920 surface
                // with a margin of 300.
                Paint paint = new Paint();
                paint.setColor(Color.argb((int) circleData.mCurrentStrokenAlpha, 255, 255, 255));
                paint.setStrokeWidth(circleData.mCurrentStrokenValue);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(mRect.width() / 2.0F, mRect.height() - mMarginBottom, circleData.mCurrentRadius, paint);
            }
        }
        return true;
    }

    protected void doUpdate() {
        synchronized (mRadiusValueArrayList) {
            // Iterates backwards so remove(i) doesn't shift rings not yet visited. With alpha
            // falling about 7.0 per update, a ring reaches zero or below and is dropped after 37
            // updates.
            for (int i = mRadiusValueArrayList.size() - 1; i >= 0; i--) {
                mRadiusValueArrayList.get(i).doNextUpdate();
                if (mRadiusValueArrayList.get(i).mCurrentStrokenAlpha <= 0) {
                    mRadiusValueArrayList.remove(i);
                }

                // Checked inside the loop, so a chain is scheduled only on the update that removes
                // the last ring; an already empty list schedules nothing, which is how the
                // animation stops once hidden steps stop adding rings.
                if (mRadiusValueArrayList.size() <= 0) {
                    if (mKTaskCreateNew_1 != null) {
                        mKTaskCreateNew_1.RemoveFromUI();
                        mKTaskCreateNew_1 = null;
                    }
                    mKTaskCreateNew_1 = new KTask(this, MDG_CREATE_NEW_CIRCLE_1);
                    mKTaskCreateNew_1.PostToUI(null, 700);
                }
            }
        }
    }

    /**
     * Sets the centre's offset from the bottom edge and the starting radius of rings created
     * afterwards; both stay 0 until this is called.
     */
    public void initUI(float marginBottom, float initRadius) {
        mMarginBottom = marginBottom;
        mBeginRadius = initRadius;
    }

    /**
     * If the surface does not exist yet, no chain is posted here; surfaceCreated posts the first
     * step. Calling this again while showing does nothing.
     */
    public void startShow() {
        boolean wasShowing = mIsShowing;
        mIsShowing = true;
        // If the surface already exists, its first ring task may have run while not showing.
        if (!wasShowing && ballThread != null) {
            if (mKTaskCreateNew_1 != null) {
                mKTaskCreateNew_1.RemoveFromUI();
            }
            mKTaskCreateNew_1 = new KTask(this, MDG_CREATE_NEW_CIRCLE_1);
            mKTaskCreateNew_1.PostToUI(null);
        }
    }

    /**
     * Rings already drawn keep fading out, later chain steps add nothing, and once the list is
     * empty no new chain is scheduled.
     */
    public void stopShow() {
        mIsShowing = false;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public void handlerTask(int what, int arg1, int arg2, Object obj) {
        if (mKTaskCreateNew_1 != null) {
            mKTaskCreateNew_1.RemoveFromUI();
            mKTaskCreateNew_1 = null;
        }
        if (mKTaskCreateNew_2 != null) {
            mKTaskCreateNew_2.RemoveFromUI();
            mKTaskCreateNew_2 = null;
        }
        if (mKTaskCreateNew_3 != null) {
            mKTaskCreateNew_3.RemoveFromUI();
            mKTaskCreateNew_3 = null;
        }

        // All three steps add identical rings: radius from mBeginRadius to D_MAX_CICLE_SIZE,
        // stroke from 2 to 4 times the density, alpha from 255 to 0 over 1202 ms. While hidden, a
        // step adds nothing and queues nothing, ending the chain.
        switch (what) {
            case MDG_CREATE_NEW_CIRCLE_1:
                if (mIsShowing) {
                    synchronized (mRadiusValueArrayList) {
                        mRadiusValueArrayList.add(new CircleData(mBeginRadius, D_MAX_CICLE_SIZE, 2 * Configs.GetScreenDensity(), 4 * Configs.GetScreenDensity(), 255, 0, 1202));
                    }
                    mKTaskCreateNew_2 = new KTask(this, MDG_CREATE_NEW_CIRCLE_2);
                    mKTaskCreateNew_2.PostToUI(null, 367);
                }
                break;
            case MDG_CREATE_NEW_CIRCLE_2:
                if (mIsShowing) {
                    synchronized (mRadiusValueArrayList) {
                        mRadiusValueArrayList.add(new CircleData(mBeginRadius, D_MAX_CICLE_SIZE, 2 * Configs.GetScreenDensity(), 4 * Configs.GetScreenDensity(), 255, 0, 1202));
                    }
                    mKTaskCreateNew_3 = new KTask(this, MDG_CREATE_NEW_CIRCLE_3);
                    mKTaskCreateNew_3.PostToUI(null, 734);
                }
                break;
            case MDG_CREATE_NEW_CIRCLE_3:
                if (mIsShowing) {
                    synchronized (mRadiusValueArrayList) {
                        mRadiusValueArrayList.add(new CircleData(mBeginRadius, D_MAX_CICLE_SIZE, 2 * Configs.GetScreenDensity(), 4 * Configs.GetScreenDensity(), 255, 0, 1202));
                    }
                }
                break;
        }
    }

    /**
     * Linear animation of one ring's radius, stroke width and alpha, with per-update steps derived
     * from a duration in ms on the assumption of one update every 33 ms.
     */
    class CircleData {
        private float mStartRadius;
        private float mTargetRadius;
        private float mStartStrokenValue;
        private float mTargetStrokenValue;
        private float mStartStrokenAlpha;
        private float mTargetStrokenAlpha;
        private long mLastTime;
        private float mRadiusStep;
        private float mStrokenValueStep;
        private float mStrokenAlphaStep;

        public float mCurrentRadius;
        public float mCurrentStrokenValue;
        public float mCurrentStrokenAlpha;

        public CircleData(float startRadius, float targetRadius, float startStrokenValue, float targetStrokenValue, float startStrokenAlpha, float targetStrokenAlpha, long lastTime) {
            mStartRadius = startRadius;
            mTargetRadius = targetRadius;
            mStartStrokenValue = startStrokenValue;
            mTargetStrokenValue = targetStrokenValue;
            mStartStrokenAlpha = startStrokenAlpha;
            mTargetStrokenAlpha = targetStrokenAlpha;

            mLastTime = lastTime;

            // Step = (target - start) / duration * 33, e.g. alpha (0 - 255) / 1202 * 33 ≈ -7.0.
            // Values are not clamped and keep moving past their targets until the ring is removed.
            mRadiusStep = (mTargetRadius - mStartRadius) / mLastTime * 33;
            mStrokenValueStep = (mTargetStrokenValue - mStartStrokenValue) / mLastTime * 33;
            mStrokenAlphaStep = (mTargetStrokenAlpha - mStartStrokenAlpha) / mLastTime * 33;

            mCurrentRadius = mStartRadius;
            mCurrentStrokenValue = mStartStrokenValue;
            mCurrentStrokenAlpha = mStartStrokenAlpha;
        }

        /**
         * Called once per frame by doUpdate under the list's lock.
         */
        public void doNextUpdate() {
            mCurrentRadius += mRadiusStep;
            mCurrentStrokenValue += mStrokenValueStep;
            mCurrentStrokenAlpha += mStrokenAlphaStep;
        }
    }
}
