package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose bitmap can be zoomed. The bitmap is first placed by a base matrix (fitted and
 * centred in the view, or left at its own size when computeBaseMatrixByViewSize says no); zooming
 * is kept in a second matrix on top of it. The image is kept centred or, when larger than the
 * view, without gaps at its edges.
 */
public abstract class ImageViewTouchBase extends ImageView {

    /** A bitmap is fitted into the view but never enlarged more than this. */
    private static final float MAX_FIT_SCALE = 2f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private final RectF mBitmapRect = new RectF();

    private Bitmap mBitmap = null;
    private float mMaxZoom = 1f;
    /** Set when a bitmap arrives before the view has a size; run at the next layout. */
    private Runnable mOnLayoutRunnable = null;

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Whether zooming stops at a maximum (four times the zoom at which the bitmap fills the view).
     */
    protected boolean hasMaxZoom() {
        return true;
    }

    /**
     * Whether the bitmap is first fitted into the view; otherwise it starts at its own size at the
     * top left.
     */
    protected boolean computeBaseMatrixByViewSize() {
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable runnable = mOnLayoutRunnable;
        if (runnable != null) {
            mOnLayoutRunnable = null;
            runnable.run();
        } else if (changed && mBitmap != null) {
            computeBaseMatrix(mBitmap, mBaseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Shows the bitmap placed by a new base matrix.
     *
     * @param resetSupportMatrix true drops the current zoom as well
     */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupportMatrix) {
        if (getWidth() <= 0) {
            // The base matrix needs the view size; try again once it is laid out.
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupportMatrix);
                }
            };
            return;
        }
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            computeBaseMatrix(bitmap, mBaseMatrix);
        } else {
            mBaseMatrix.reset();
        }
        if (resetSupportMatrix) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        mMaxZoom = computeMaxZoom();
    }

    /**
     * Zooms about the view centre to the given factor of the base placement.
     */
    protected void zoomTo(float scale) {
        if (mBitmap == null || scale <= 0f) {
            return;
        }
        if (hasMaxZoom() && scale > mMaxZoom) {
            scale = mMaxZoom;
        }
        float deltaScale = scale / getScale();
        mSuppMatrix.postScale(deltaScale, deltaScale, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(getImageViewMatrix());
        center();
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    private Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    private void computeBaseMatrix(Bitmap bitmap, Matrix matrix) {
        matrix.reset();
        if (!computeBaseMatrixByViewSize()) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.min(Math.min(viewWidth / width, viewHeight / height), MAX_FIT_SCALE);
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
    }

    private float computeMaxZoom() {
        if (mBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        float fw = (float) mBitmap.getWidth() / getWidth();
        float fh = (float) mBitmap.getHeight() / getHeight();
        return Math.max(1f, Math.max(fw, fh)) * 4f;
    }

    /**
     * A side smaller than the view is centred; a larger side is moved so no gap shows at its edges.
     */
    private void center() {
        mBitmapRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        getImageViewMatrix().mapRect(mBitmapRect);
        float deltaX = centerDelta(mBitmapRect.left, mBitmapRect.right, getWidth());
        float deltaY = centerDelta(mBitmapRect.top, mBitmapRect.bottom, getHeight());
        if (deltaX != 0f || deltaY != 0f) {
            mSuppMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(getImageViewMatrix());
        }
    }

    private static float centerDelta(float start, float end, int viewSize) {
        float size = end - start;
        if (size < viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0f;
    }
}
