/*
 * A text block that folds to four lines with a fade overlay when its text is longer, toggled by
 * tapping the text. setText measures the text at a fixed width so its line count is known at once.
 * refreshView then picks a state from that count. Text of four lines or fewer stays in the no-fold
 * state, and taps do nothing there.
 */
package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.util.EmotionUtil;

public class FoldableTextView extends LinearLayout implements View.OnClickListener {

	private static final String	TAG	= "FoldableTextView";

	public enum TTextShowStatus {
		ENone, ECollapse, ESpread
	}

	private static final int	DEFAULT_MAX_LINE_COUNT		= 4;

	private MoLinkTextView		mDescContentTextView		= null;
	private View				mFadeView					= null;

	private TTextShowStatus		mTextShowStatus				= TTextShowStatus.ENone;

	/**
	 * Measuring width used by setText.
	 */
	private int					mWidth						= 0;

	public FoldableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public FoldableTextView(Context context) {
		super(context);
		initUI(context);
	}

	private void initUI(Context context) {
		// Screen width minus 32 dp. Example: 1080 px at density 3 gives 1080 - 96 = 984 px.
		mWidth = (int) (Configs.GetScreenWidth() - 32 * Configs.GetScreenDensity());
		View view = inflate(context, R.layout.foldable_textview_layout, this);
		view.setPadding(0, 0, 0, 0);

		mDescContentTextView = (MoLinkTextView) view.findViewById(R.id.desc_content_textview);
		mFadeView = view.findViewById(R.id.description_shadow);
		if (Configs.IsRTL())
			mDescContentTextView.setGravity(Gravity.RIGHT);
		else
			mDescContentTextView.setGravity(Gravity.LEFT);
		mDescContentTextView.setOnClickListener(this);
	}

	public final void setText(String desc) {
		mDescContentTextView.setText(desc);
		// The span and emotion passes run after setText and before measuring, so the line count
		// reflects the final rendered text.
		mDescContentTextView.resetSpanText();
		EmotionUtil.ReplaceEmotion(mDescContentTextView);
		// Exact width with unspecified height lets getLineCount return the wrapped line count
		// before any layout pass. refreshView depends on it.
		int width = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mDescContentTextView.measure(width, height);
		refreshView();
		this.postInvalidate();
	}

	public final String getText() {
		return mDescContentTextView.getText().toString();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.desc_content_textview) {
			// Text that fits (ENone) ignores taps. Otherwise each tap swaps between collapsed and
			// spread.
			if (mTextShowStatus != TTextShowStatus.ENone) {
				if (mTextShowStatus == TTextShowStatus.ECollapse) {
					mTextShowStatus = TTextShowStatus.ESpread;
				} else if (mTextShowStatus == TTextShowStatus.ESpread) {
					mTextShowStatus = TTextShowStatus.ECollapse;
				}
				refreshView();
			}
		}
	}

	private void refreshView() {
		// Short text forces ENone. Long text leaves a collapsed or spread state as it is and only
		// moves ENone to collapsed. For example, new six-line text set while spread stays spread.
		if (mDescContentTextView.getLineCount() <= DEFAULT_MAX_LINE_COUNT) {
			mTextShowStatus = TTextShowStatus.ENone;
		} else if (mTextShowStatus == TTextShowStatus.ENone) {
			mTextShowStatus = TTextShowStatus.ECollapse;
		}

		switch (mTextShowStatus) {
		case ENone:
			// The minimum of four lines keeps short text the same height as the folded block.
			mDescContentTextView.setMaxLines(Integer.MAX_VALUE);
			mDescContentTextView.setMinLines(DEFAULT_MAX_LINE_COUNT);
			mFadeView.setVisibility(View.GONE);
			break;
		case ECollapse:
			mDescContentTextView.setMaxLines(DEFAULT_MAX_LINE_COUNT);
			// setLines fixes the height at exactly four lines, and the fade view covers the
			// cut-off end.
			mDescContentTextView.setLines(DEFAULT_MAX_LINE_COUNT);
			mFadeView.setVisibility(View.VISIBLE);
			break;
		case ESpread:
			mDescContentTextView.setMaxLines(Integer.MAX_VALUE);
			mDescContentTextView.setMinLines(DEFAULT_MAX_LINE_COUNT);
			mFadeView.setVisibility(View.GONE);
			break;
		}
	}

	private void collapse() {
		// Only a spread block can be folded back. refreshView may still switch to ENone if the
		// text now fits.
		if (mTextShowStatus == TTextShowStatus.ESpread) {
			mTextShowStatus = TTextShowStatus.ECollapse;
			refreshView();
		}
	}

	private boolean isOpened() {
		return mTextShowStatus == TTextShowStatus.ESpread;
	}
}
