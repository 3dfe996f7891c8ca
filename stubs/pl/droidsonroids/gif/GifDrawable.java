/*
 * Stand-in for GifDrawable of android-gif-drawable (pl.droidsonroids.gif), in the modified form this
 * app calls (recycled(), moSuspend(), moResume()). It decodes with the platform's own decoders
 * instead of the library's native one: android.graphics.Movie, which plays the animation in a loop
 * from creation on, or, where Movie cannot decode (as under a JVM host), BitmapFactory, which
 * gives the first frame as a still picture. Either is drawn scaled to the bounds.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {
    private static final long FRAME_DELAY_MS = 16;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Movie mMovie;
    private Bitmap mFirstFrame;
    private boolean mRecycled;
    private boolean mRunning = true;
    /** While running: uptime at which play position 0 was; while suspended: the play position. */
    private long mStartOrPosition = SystemClock.uptimeMillis();

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(assets.open(assetName));
    }

    public GifDrawable(String filePath) throws IOException {
        this(new FileInputStream(filePath));
    }

    private GifDrawable(InputStream in) throws IOException {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } finally {
            in.close();
        }
        mMovie = Movie.decodeByteArray(data, 0, data.length);
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            mMovie = null;
            mFirstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (mFirstFrame == null) throw new IOException("Cannot decode GIF");
        }
    }

    /** Frees the decoded picture; the drawable draws nothing afterwards. */
    public void recycle() {
        mRecycled = true;
        mRunning = false;
        mMovie = null;
        if (mFirstFrame != null) {
            mFirstFrame.recycle();
            mFirstFrame = null;
        }
        unscheduleSelf(mNextFrame);
    }

    public boolean recycled() {
        return mRecycled;
    }

    /** Holds the animation at its current frame. */
    public void moSuspend() {
        if (!mRunning) return;
        mStartOrPosition = SystemClock.uptimeMillis() - mStartOrPosition;
        mRunning = false;
        unscheduleSelf(mNextFrame);
    }

    /** Plays on from the frame where moSuspend held it. */
    public void moResume() {
        if (mRunning || mRecycled) return;
        mStartOrPosition = SystemClock.uptimeMillis() - mStartOrPosition;
        mRunning = true;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (mFirstFrame != null) {
            canvas.drawBitmap(mFirstFrame, null, bounds, mPaint);
            return;
        }
        Movie movie = mMovie;
        if (movie == null) return;
        long now = SystemClock.uptimeMillis();
        long position = mRunning ? now - mStartOrPosition : mStartOrPosition;
        int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) (position % duration) : 0);
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) movie.width(), bounds.height() / (float) movie.height());
        movie.draw(canvas, 0, 0, mPaint);
        canvas.restoreToCount(save);
        if (mRunning && duration > 0) {
            scheduleSelf(mNextFrame, now + FRAME_DELAY_MS);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mMovie != null ? mMovie.width() : mFirstFrame != null ? mFirstFrame.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mMovie != null ? mMovie.height() : mFirstFrame != null ? mFirstFrame.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
