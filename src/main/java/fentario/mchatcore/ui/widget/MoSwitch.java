package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-sided switch: a rounded track with a text on each side and a white knob covering the side
 * that does not apply. Checked shows the left text on green, unchecked the right text on grey.
 */
public class MoSwitch extends CompoundButton {

    private static final int COLOR_TRACK_ON = 0xFF3DB36B;
    private static final int COLOR_TRACK_OFF = 0xFF9E9E9E;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_THUMB = 0xFFFFFFFF;
    private static final int COLOR_THUMB_BORDER = 0xFFDDDDDD;

    private CharSequence mTextLeft = "";
    private CharSequence mTextRight = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public MoSwitch(Context context) {
        super(context);
        init();
    }

    public MoSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The default check-box image is not used; the switch draws itself.
        setButtonDrawable(null);
        setClickable(true);
        mPaint.setTextSize(getTextSize());
    }

    public void setTextLeft(CharSequence text) {
        mTextLeft = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setTextRight(CharSequence text) {
        mTextRight = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.setTextSize(getTextSize());
        float padding = 10 * density();
        float halfWidth = Math.max(Math.max(mPaint.measureText(mTextLeft.toString()), mPaint.measureText(mTextRight.toString())) + 2 * padding,
                26 * density());
        int width = (int) (2 * halfWidth) + getPaddingLeft() + getPaddingRight();
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        int height = (int) Math.max(metrics.descent - metrics.ascent + padding, 28 * density()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2;
        float middle = (left + right) / 2;
        boolean checked = isChecked();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(checked ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
        if (!isEnabled()) {
            mPaint.setAlpha(0x80);
        }
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // The text of the side that applies, centred in its half.
        mPaint.setColor(COLOR_TEXT);
        mPaint.setTextSize(getTextSize());
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float baseline = (top + bottom) / 2 - (metrics.ascent + metrics.descent) / 2;
        CharSequence text = checked ? mTextLeft : mTextRight;
        float textCenter = checked ? (left + middle) / 2 : (middle + right) / 2;
        canvas.drawText(text.toString(), textCenter, baseline, mPaint);

        // The knob covers the other half.
        float inset = 2 * density();
        if (checked) {
            mRect.set(middle + inset, top + inset, right - inset, bottom - inset);
        } else {
            mRect.set(left + inset, top + inset, middle - inset, bottom - inset);
        }
        float knobRadius = radius - inset;
        mPaint.setColor(COLOR_THUMB);
        canvas.drawRoundRect(mRect, knobRadius, knobRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density());
        mPaint.setColor(COLOR_THUMB_BORDER);
        canvas.drawRoundRect(mRect, knobRadius, knobRadius, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
    }
}
