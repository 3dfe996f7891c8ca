/*
 * Draws a vertical index bar of key labels taken from a pinyin adapter, centred vertically, and
 * turns touches on it into key selections. Row height comes from the size of a fixed key list
 * loaded from resources. Only the adapter's keys are drawn and hit-tested. Drawing and touch
 * handling share the same row and offset arithmetic, so a touch maps to the label under it. A
 * registered listener receives each newly touched key. Drawing is switched off by setIsShowing,
 * but touches are still handled.
 */
package fentario.mchatcore.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapter;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapterTitleNode;
import fentario.mchatcore.util.MoLog;

public class PinyinListViewSideBar extends View {
    /* tag for debugging */
    private static final String TAG = "PinyinListViewSideBar";

    /**
     * The full key list from resources, plus "#". Only its size is used, to fix the row height, so
     * rows stay the same height however few keys are shown.
     */
    private ArrayList<String> mTotalKeyArray = new ArrayList<>();
    /**
     * The keys actually drawn and hit-tested, taken from the adapter.
     */
    private ArrayList<BasePinyinAdapterTitleNode> mShowKeyArray = new ArrayList<>();
    private Paint mPaint = new Paint();
    /**
     * True while a finger is down on the bar, which adds a translucent backdrop.
     */
    private boolean mIsShowBackground = false;
    /**
     * Index into mShowKeyArray of the highlighted key, or -1 for none.
     */
    private int mChooseIndex = -1;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private boolean mIsShowing = false;

    public PinyinListViewSideBar(Context context) {
        super(context);
        initUi();
    }

    public PinyinListViewSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUi();
    }

    public PinyinListViewSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUi();
    }

    private void initUi() {
        String[] keyArray;
        if (Configs.IsRTL()) {
            keyArray = CoreApp.getInst().getResources().getStringArray(R.array.key_search_ar);
        } else {
            keyArray = CoreApp.getInst().getResources().getStringArray(R.array.key_search_en);
        }
        Collections.addAll(mTotalKeyArray, keyArray);
        // "#" is put at the front, which adds one row to the count used for row height.
        mTotalKeyArray.add(0, "#");
    }

    public void setAdapter(BasePinyinAdapter<?> basePinyinAdapter) {
        if (basePinyinAdapter != null) {
            // Takes the adapter's key array, or empties the current one on null, without
            // redrawing. updateAdapter does the same and also redraws.
            mShowKeyArray = basePinyinAdapter.getShowKeyArray();
        } else {
            mShowKeyArray.clear();
        }
    }

    public void updateAdapter(BasePinyinAdapter<?> basePinyinAdapter) {
        if (basePinyinAdapter != null) {
            mShowKeyArray = basePinyinAdapter.getShowKeyArray();
        } else {
            mShowKeyArray.clear();
        }
        // postInvalidate may be called off the UI thread, so this is usable from the adapter's
        // data-change callback.
        postInvalidate();
    }

    // when size is changed, set visibility
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        MoLog.d(TAG, "onSizeChanged oldh = " + oldh +"; h = " + h);
        // Growing or unchanged heights keep the bar visible. A shrink hides it only below three
        // quarters of the screen height. For example, with a 1920 px screen, the limit is 1440, so
        // h=1200 hides the bar and h=1500 keeps it.
        if (h >= oldh) {
            setVisibility(View.VISIBLE);
        } else {
            if (Configs.GetScreenHeight() * 3 / 4 > h) { // hide only when shrunk below three quarters of the screen height
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When not showing, nothing is drawn, but touches are still processed.
        if (!mIsShowing) {
            return;
        }

        if (mIsShowBackground) {
            canvas.drawColor(Color.parseColor("#40000000"));
        }
        int keyCount = mTotalKeyArray.size();
        // 取得高
        int height = getHeight();
        int width = getWidth();

        // Worked example: height 540 and 27 total keys give rowHeight 20. With 10 shown keys,
        // initialY is (540-200)/2 = 170, so the block sits in the middle.
        int rowHeight = height / keyCount;
        int minLength = width < rowHeight ? width : rowHeight;

        // The font size is the smaller of width and row height, less four density-independent
        // pixels, so a label fits its cell on both axes.
        float fontSize = minLength - (Configs.GetScreenDensity() * 4);
        int initialY = (height - (mShowKeyArray.size() * rowHeight)) / 2;

        for (int i = 0; i < mShowKeyArray.size(); ++i) {

            // 设置画笔相关属性
            mPaint.setColor(0x91919191);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(fontSize);
            // 选中的状态
            if (i == mChooseIndex) {
                mPaint.setColor(Color.parseColor("#3399ff"));
                mPaint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float x = width / 2 - mPaint.measureText(mShowKeyArray.get(i).getPinyinKey()) / 2;
            // Adding one rowHeight puts the text baseline at the bottom of row i; with the numbers
            // above, key 0 is drawn at y=190.
            float y = initialY + rowHeight * i + rowHeight;
            // 花该字母
            canvas.drawText(mShowKeyArray.get(i).getPinyinKey(), x, y, mPaint);
            // The paint is reset after each key so the highlight colour and fake bold don't carry
            // over, which is why every setting is applied again at the top of the loop.
            mPaint.reset();// 重置画笔
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int height = getHeight();
        int keyCount = mTotalKeyArray.size();
        int rowHeight = height / keyCount;
        int initialY = (height - (mShowKeyArray.size() * rowHeight)) / 2;
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = mChooseIndex;                        // 上次点击的位置
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;

        // The product reduces to (y-initialY)/rowHeight, truncated. With initialY 170 and
        // rowHeight 20, a touch at y=215 gives 2.25, so c is 2.
        final int c = (int) (((y - initialY) / (rowHeight * mShowKeyArray.size())) * mShowKeyArray.size());
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsShowBackground = false;
                mChooseIndex = -1;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                mIsShowBackground = true;
                // The listener fires only when the row changes, so dragging within one row does
                // not repeat the callback.
                if (oldChoose != c) {
                    if (c >= 0 && c < mShowKeyArray.size()) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(mShowKeyArray.get(c));
                        }
                        mChooseIndex = c;
                    } else {
                        mChooseIndex = -1;
                    }
                    invalidate();
                }
                break;
            default:
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * add listener action
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * setShowing
     */
    public void setIsShowing(boolean isShowing) {
        mIsShowing = isShowing;
    }

    /**
     * lost side bar focus
     */
    public void lostSideBarFocus() {
        // Clears the backdrop and highlight, as a finger lift does.
        mIsShowBackground = false;
        mChooseIndex = -1;
        invalidate();
    }

    /* defines interface for touching letter listener */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(BasePinyinAdapterTitleNode s);
    }
}
