/*
 * Zooms an image so that it covers the whole view. It keeps the pixel size of the last non-null
 * bitmap it was given, and reZoom picks the factor that stretches the side falling shortest to
 * fill the view.
 */
package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class PullToScaleImageView extends ImageViewTouchBase {

	 private int mBitmapWidth = 0;
 	 private int mBitmapHeight = 0;

	protected boolean hasMaxZoom() {
		return false;
	}
	
	protected boolean computeBaseMatrixByViewSize() {
		return false;
	}

	public PullToScaleImageView(Context context) {
		super(context);
	}

	public PullToScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Takes the larger of the two shortfall ratios, plus 1. For a 1080x800 view and a 720x600
	 * bitmap, the ratios are 0.5 and 0.33, so the result is 1.5. A bitmap that is at least as
	 * large on both sides gives 1.
	 */
	private float getScaleSize() {
		int left = getWidth() - mBitmapWidth;
		int top = getHeight() - mBitmapHeight;
		float scale = 0f;
		float scaleLeft = 0f;
		float scaleTop = 0f;
		if (left > 0) {
			scaleLeft = (left / (float)mBitmapWidth);
			scale = scaleLeft;
		}
		if (top > 0) {
			scaleTop = (top / (float)mBitmapHeight);
			if (scaleTop > scale)
				scale = scaleTop;
		}
		
		return scale+1;
	}

	public void reZoom() {
		float maxZoomLevel = getScaleSize();
		zoomTo(maxZoomLevel);	
	}

	public interface OnFinishInflateListener
	{
		public void OnFinishInflate();
	}
	
	@Override
	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupportMatrix) {
    	super.setImageBitmapResetBase(bitmap, resetSupportMatrix);
    	// A null bitmap leaves the previously stored size in place.
    	if (bitmap != null ) {
            mBitmapHeight = bitmap.getHeight();
            mBitmapWidth = bitmap.getWidth();
        }
    }
}
