package fentario.mchatcore.ui.widget.RoundedImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside an oval (a circle when square), with an optional ring of the border colour
 * around it. Widths are in pixels.
 */
public class RoundedImageView extends ImageView {

    private float mBorderWidth = 0f;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0xff000000);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(float width) {
        mBorderWidth = Math.max(width, 0f);
        invalidate();
    }

    public void setBorderWidth(int width) {
        setBorderWidth((float) width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mClipPath.reset();
        mClipPath.addOval(mRect, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (mBorderWidth > 0f) {
            // The ring lies just inside the oval's edge.
            mBorderPaint.setStrokeWidth(mBorderWidth);
            float half = mBorderWidth / 2;
            mRect.inset(half, half);
            canvas.drawOval(mRect, mBorderPaint);
        }
    }
}
