/*
 * Drives CircleLoopView's animation: each pass locks the canvas, draws, sleeps out a 33 ms frame,
 * posts the canvas, then calls doUpdate.
 */
package fentario.mchatcore.ui.airdrop;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.Date;

public class CircleLoopViewThread extends Thread {
    private final SurfaceHolder mSurfaceHolder;
    private CircleLoopView mCircleLoopView;
    /**
     * Volatile so a stop from the UI thread is seen.
     */
    private volatile boolean mIsRunning = false;

    public CircleLoopViewThread(SurfaceHolder SurfaceHolder, CircleLoopView ballView) {
        mSurfaceHolder = SurfaceHolder;
        mCircleLoopView = ballView;
    }

    public void setRunnable(boolean isRunning) {
        mIsRunning = isRunning;
    }

    @Override
    public void run() {
        while (mIsRunning) {
            Canvas c = null;

            Date currentDate = new Date();
            try {
                c = mSurfaceHolder.lockCanvas(null);
                synchronized (mSurfaceHolder) {
                    mCircleLoopView.doDraw(c);
                }
                long requestTime = 33;
                // Sleeps 33 ms minus the time already spent, e.g. 23 ms after a 10 ms draw, or 0
                // if over budget; exceptions are printed and the loop continues.
                Thread.sleep(Math.max(0, requestTime - (new Date().getTime() - currentDate.getTime())));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    mSurfaceHolder.unlockCanvasAndPost(c);
                }
            }
            mCircleLoopView.doUpdate();
        }
    }
}
