package fentario.mchatcore.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

import fentario.mchatcore.Configs;

/**
 * EditText that shows picked items (an id and a label each) as rounded labels in front of the text
 * the user types. The typed text is the keyword for searching; it is reported on every change.
 * Deleting into a label with the keyboard removes the whole item and reports its id; items removed
 * through deleteItem or deleteAll are not reported.
 */
public class ItemSpanEditText extends EditText {

    /** The text outside the item labels changed. */
    public interface OnKeywordChanged {
        void chnged(String keyword);
    }

    /** The user deleted the item with this id from the text. */
    public interface OnDeleteItemCallback {
        void delete(int itemId);
    }

    private static final int COLOR_ITEM_BG = 0xFF3DB36B;
    private static final int COLOR_ITEM_TEXT = 0xFFFFFFFF;
    private static final int COLOR_ITEM_HIGHLIGHT_BG = 0xFFFFFFFF;
    private static final int COLOR_ITEM_HIGHLIGHT_TEXT = 0xFF2E8B57;
    private static final int COLOR_ITEM_HIGHLIGHT_BORDER = 0xFF3DB36B;

    private final ArrayList<ItemSpan> mItems = new ArrayList<ItemSpan>();
    private OnKeywordChanged mOnKeywordChanged = null;
    private OnDeleteItemCallback mOnDeleteItemCallback = null;
    private String mKeyword = "";
    /** Set while this class rewrites the text itself, so the watcher leaves it alone. */
    private boolean mIsRebuilding = false;

    public ItemSpanEditText(Context context) {
        super(context);
        init();
    }

    public ItemSpanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemSpanEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addTextChangedListener(mTextWatcher);
    }

    public void setOnKeywordChanged(OnKeywordChanged listener) {
        mOnKeywordChanged = listener;
    }

    public void setOnDeleteItemCallback(OnDeleteItemCallback callback) {
        mOnDeleteItemCallback = callback;
    }

    /**
     * Appends an item after the ones shown and clears the typed keyword. An id already shown is
     * ignored.
     */
    protected void addItemSpan(int itemId, String label, boolean highlight) {
        if (indexOfItem(itemId) >= 0) {
            return;
        }
        mItems.add(new ItemSpan(itemId, label, highlight));
        rebuild("");
    }

    /**
     * Removes the item without calling the delete callback; the typed keyword stays.
     */
    public void deleteItem(int itemId) {
        int index = indexOfItem(itemId);
        if (index < 0) {
            return;
        }
        mItems.remove(index);
        rebuild(mKeyword);
    }

    /**
     * Removes every item and the keyword, without calling the delete callback.
     */
    public void deleteAll() {
        mItems.clear();
        rebuild("");
    }

    /**
     * Ids of the shown items, in display order.
     */
    protected ArrayList<Integer> getItemIdArray() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (ItemSpan item : mItems) {
            result.add(item.mItemId);
        }
        return result;
    }

    private int indexOfItem(int itemId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).mItemId == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes the items, then the keyword, and puts the cursor at the end.
     */
    private void rebuild(String keyword) {
        mIsRebuilding = true;
        Editable text = getText();
        for (ItemSpan span : text.getSpans(0, text.length(), ItemSpan.class)) {
            text.removeSpan(span);
        }
        text.clear();
        for (ItemSpan item : mItems) {
            int start = text.length();
            text.append(item.mToken);
            text.setSpan(item, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.append(keyword);
        mIsRebuilding = false;
        setSelection(text.length());
        onKeywordMaybeChanged(keyword);
    }

    private void onKeywordMaybeChanged(String keyword) {
        if (keyword.equals(mKeyword)) {
            return;
        }
        mKeyword = keyword;
        if (mOnKeywordChanged != null) {
            mOnKeywordChanged.chnged(keyword);
        }
    }

    /**
     * The text that is not covered by any item label.
     */
    private static String textOutsideItems(Editable s) {
        StringBuilder builder = new StringBuilder();
        ItemSpan[] spans = s.getSpans(0, s.length(), ItemSpan.class);
        for (int i = 0; i < s.length(); i++) {
            boolean covered = false;
            for (ItemSpan span : spans) {
                if (i >= s.getSpanStart(span) && i < s.getSpanEnd(span)) {
                    covered = true;
                    break;
                }
            }
            if (!covered) {
                builder.append(s.charAt(i));
            }
        }
        return builder.toString();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mIsRebuilding) {
                return;
            }
            // An item whose label lost characters (or vanished) was deleted by the user.
            ArrayList<ItemSpan> deleted = new ArrayList<ItemSpan>();
            for (ItemSpan item : mItems) {
                int start = s.getSpanStart(item);
                int end = s.getSpanEnd(item);
                if (start < 0 || !item.mToken.equals(s.subSequence(start, end).toString())) {
                    deleted.add(item);
                }
            }
            String keyword = textOutsideItems(s);
            if (deleted.isEmpty()) {
                onKeywordMaybeChanged(keyword);
                return;
            }
            mItems.removeAll(deleted);
            // Rebuilding drops what is left of the deleted labels.
            rebuild(keyword);
            if (mOnDeleteItemCallback != null) {
                for (ItemSpan item : deleted) {
                    mOnDeleteItemCallback.delete(item.mItemId);
                }
            }
        }
    };

    /**
     * One picked item, drawn as a rounded label in place of its text. The text is the label plus a
     * space, so lines can wrap between two items.
     */
    private class ItemSpan extends ReplacementSpan {
        final int mItemId;
        final String mLabel;
        final String mToken;
        final boolean mHighlight;
        private final RectF mRect = new RectF();

        ItemSpan(int itemId, String label, boolean highlight) {
            mItemId = itemId;
            mLabel = label == null ? "" : label;
            mToken = mLabel + " ";
            mHighlight = highlight;
        }

        private float density() {
            return Configs.GetScreenDensity() > 0 ? Configs.GetScreenDensity() : 1f;
        }

        /** The label, shortened with an ellipsis when it would not fit on one line. */
        private CharSequence shownLabel(Paint paint) {
            int maxWidth = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight() - (int) (20 * density());
            if (maxWidth <= 0) {
                return mLabel;
            }
            return TextUtils.ellipsize(mLabel, new android.text.TextPaint(paint), maxWidth, TextUtils.TruncateAt.END);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                // The label is a little taller than the text around it.
                Paint.FontMetricsInt own = paint.getFontMetricsInt();
                int extra = (int) (3 * density());
                fm.ascent = own.ascent - extra;
                fm.top = own.top - extra;
                fm.descent = own.descent + extra;
                fm.bottom = own.bottom + extra;
            }
            float padding = 8 * density();
            float margin = 4 * density();
            return (int) (paint.measureText(shownLabel(paint).toString()) + 2 * padding + margin);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                Paint paint) {
            float padding = 8 * density();
            float margin = 4 * density();
            String label = shownLabel(paint).toString();
            float textWidth = paint.measureText(label);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float rectTop = y + metrics.ascent - 2 * density();
            float rectBottom = y + metrics.descent + 2 * density();
            mRect.set(x + margin / 2, rectTop, x + margin / 2 + textWidth + 2 * padding, rectBottom);
            float radius = (rectBottom - rectTop) / 2;

            int oldColor = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();
            float oldStroke = paint.getStrokeWidth();

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mHighlight ? COLOR_ITEM_HIGHLIGHT_BG : COLOR_ITEM_BG);
            canvas.drawRoundRect(mRect, radius, radius, paint);
            if (mHighlight) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density());
                paint.setColor(COLOR_ITEM_HIGHLIGHT_BORDER);
                canvas.drawRoundRect(mRect, radius, radius, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(mHighlight ? COLOR_ITEM_HIGHLIGHT_TEXT : COLOR_ITEM_TEXT);
            canvas.drawText(label, x + margin / 2 + padding, y, paint);

            paint.setColor(oldColor);
            paint.setStyle(oldStyle);
            paint.setStrokeWidth(oldStroke);
        }
    }
}
