/*
 * Stand-in for GifDrawable of android-gif-drawable (pl.droidsonroids.gif), in the modified form this
 * app calls (recycled(), moSuspend(), moResume()). It decodes with the platform's own GIF decoder,
 * android.graphics.Movie, instead of the library's native one, and plays the animation in a loop
 * from creation on, scaled to its bounds.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {
    private static final long FRAME_DELAY_MS = 16;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Movie mMovie;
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
        InputStream in = assets.open(assetName);
        try {
            mMovie = decode(in);
        } finally {
            in.close();
        }
    }

    public GifDrawable(String filePath) throws IOException {
        mMovie = Movie.decodeFile(filePath);
        if (mMovie == null) throw new IOException("Cannot decode GIF " + filePath);
    }

    private static Movie decode(InputStream in) throws IOException {
        Movie movie = Movie.decodeStream(new BufferedInputStream(in));
        if (movie == null) throw new IOException("Cannot decode GIF");
        return movie;
    }

    /** Frees the decoded animation; the drawable draws nothing afterwards. */
    public void recycle() {
        mMovie = null;
        mRunning = false;
        unscheduleSelf(mNextFrame);
    }

    public boolean recycled() {
        return mMovie == null;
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
        if (mRunning || mMovie == null) return;
        mStartOrPosition = SystemClock.uptimeMillis() - mStartOrPosition;
        mRunning = true;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Movie movie = mMovie;
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) return;
        long now = SystemClock.uptimeMillis();
        long position = mRunning ? now - mStartOrPosition : mStartOrPosition;
        int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) (position % duration) : 0);
        Rect bounds = getBounds();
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
        return mMovie != null ? mMovie.width() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mMovie != null ? mMovie.height() : -1;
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
