/*
 * A TextView that cuts its text to fit one line, ending it with an ellipsis, and redoes this after
 * each global layout once its width is known. It keeps the full text separately, so later passes
 * at a new width re-cut the original instead of already-shortened text. onDestroy removes the
 * layout listener.
 */
package fentario.mchatcore.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class MoTextView extends TextView {
	private static final int LINE_COUNT = 1;
	private CharSequence mFullText;
	private CharSequence mShownText;

	public MoTextView(Context context) {
		super(context);
		initUI();
	}

	public MoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public MoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}

	private void initUI() {
		this.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}

	public void onDestroy() {
		this.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
	}

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			int nWidth = getWidth();
			// Before the first layout the width is 0, so nothing is ellipsized until a real width
			// exists.
			if (nWidth > 0) {
				showText();
			}
		}
	};

	private void showText() {
		TextPaint tp = this.getPaint();
		int paddingLeft = this.getPaddingLeft();
		int paddingRight = this.getPaddingRight();
		// The width available for text is the view width minus horizontal padding, times the line
		// count. For example, a width of 300 with 10 padding on each side gives 280.
		int textWidth = (this.getWidth() - paddingLeft - paddingRight) * LINE_COUNT;
		CharSequence current = this.getText();
		// If the current text differs from what this view last set, a caller has set new content,
		// and it becomes the full text.
		if (mShownText == null || !TextUtils.equals(current, mShownText)) {
			mFullText = current;
		}
		CharSequence ellipsizeStr = TextUtils.ellipsize(mFullText, tp, textWidth, TextUtils.TruncateAt.END);
		SpannableStringBuilder text = new SpannableStringBuilder(ellipsizeStr);
		mShownText = text;
		// On later passes getText() equals mShownText, so mFullText stays unchanged.
		this.setText(text);
	}
}
