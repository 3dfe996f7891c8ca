/*
 * Draws an image view's bitmap in one of two ways chosen by a flag: repeated edge to edge across
 * the view, or a top slice stretched over the whole view. The slice height comes from the
 * full-height value given to setImageFullHeight. Without a drawable, the normal image view drawing
 * is used.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WallpaperImage extends ImageView {
	private Paint mPaint = new Paint();
	/**
	 * False makes onDraw repeat the bitmap across the view; true makes it stretch a top slice
	 * instead.
	 */
	boolean mIsUseTile = false;
	/**
	 * Height the slice is scaled against. It is used only when mIsUseTile is true.
	 */
	int mFullHeight = 0;

	public WallpaperImage(Context context) {
		super(context);
	}

	public WallpaperImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WallpaperImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIsDrawWithTile(boolean is) {
		mIsUseTile = is;
	}

	public void setImageFullHeight(int fullHeight) {
		mFullHeight = fullHeight;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable dra = getDrawable();
		if (dra != null) {

			// Adds anti-aliasing and bitmap filtering to every draw on this canvas. The reset on
			// mPaint below clears its own flags.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			Bitmap bmp = ((BitmapDrawable) dra).getBitmap();
			if (bmp != null) {
				mPaint.reset();
				if (mIsUseTile == false) {
					Rect rect1 = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
					// Copies are placed at steps of the bitmap size from the top-left corner. The
					// last column and row may run past the view edge and are clipped.
					for (int i = 0; i < getWidth(); i += bmp.getWidth()) {
						for (int j = 0; j < getHeight(); j += bmp.getHeight()) {

							Rect rect2 = new Rect(i, j, i + bmp.getWidth(), j + bmp.getHeight());
							canvas.drawBitmap(bmp, rect1, rect2, mPaint);
						}
					}
				} else {
					// Source height is the bitmap height times viewHeight / mFullHeight. For a
					// bitmap 1000 high, a view 400 high and a full height of 800, rows 0 to 500
					// are stretched to fill the view.
					Rect rect1 = new Rect(0, 0, bmp.getWidth(), (int) ((float) bmp.getHeight() * (float) getHeight() / mFullHeight));
					Rect rect2 = new Rect(0, 0, getWidth(), getHeight());
					canvas.drawBitmap(bmp, rect1, rect2, mPaint);
				}
			}
		} else {
			super.onDraw(canvas);
		}
	}
}
