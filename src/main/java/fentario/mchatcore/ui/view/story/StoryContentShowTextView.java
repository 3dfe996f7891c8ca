/*
 * Shows a story's text with emoji replaced and links handled by MoLinkTextView. Text longer than
 * 20 lines folds behind a "More..." / "Collapse" toggle. setText measures the text at a fixed
 * width so the line count is known before layout. refreshView then works out the fold state and
 * applies it. The state lives on the StoryObjectUINode, so a node bound again keeps its open or
 * folded state.
 */
package fentario.mchatcore.ui.view.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.story.StoryObjectUINode;
import fentario.mchatcore.ui.widget.MoLinkTextView;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;

public class StoryContentShowTextView extends LinearLayout  implements View.OnClickListener {
	private static final String TAG = "Story_StoryContentShowTextView";

	/**
	 * ENone means no toggle is shown. ECollapse shows 20 lines with "More...". ESpread shows every
	 * line with "Collapse".
	 */
	public enum TTextShowStatus {
		ENone,          //don't need "...more"
		ECollapse,
		ESpread
	} 

	private static final int DEFAULT_MAX_LINE_COUNT = 20;
	private TextView mDescContentOpeTextView;
	private MoLinkTextView mDescContentTextView;

	private String mCollapseStr;
	private String mSpreadStr;
	/**
	 * When false, the text is always shown in full with no toggle.
	 */
	private boolean mIsSupportSpread = true;

	private StoryObjectUINode mStoryObjectUINode = null;


	public StoryContentShowTextView(Context context) {
		super(context);
		initUI(context);
	}

	public StoryContentShowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	private void initUI(Context context) {
		mCollapseStr = TSLProxy.trans("Collapse");
		mSpreadStr = TSLProxy.trans("More...");
		View view = null;
		if(Configs.IsRTL())
			view = inflate(context, R.layout.story_content_show_textview_rtl,this);
		else
			view = inflate(context, R.layout.story_content_show_textview,this);
		view.setPadding(0,0,0,0);
		mDescContentTextView = (MoLinkTextView)view.findViewById(R.id.desc_content_textview);
		mDescContentOpeTextView = (TextView)view.findViewById(R.id.desc_content_operation_textview);
		if(Configs.IsRTL()){
			mDescContentOpeTextView.setGravity(Gravity.RIGHT);
		}
		
		mDescContentOpeTextView.setVisibility(View.GONE);
		mDescContentOpeTextView.setOnClickListener(this);
	}

	public final void setText(StoryObjectUINode storyObjectUINode, boolean isSupportSpread){
		mStoryObjectUINode = storyObjectUINode;
		mIsSupportSpread = isSupportSpread;

		// Sets the raw text, resets the link spans, and then swaps emoji codes for images in the
		// view.
		mDescContentTextView.setText(mStoryObjectUINode.mStoryObject.mStoryContentObject.mText);
		mDescContentTextView.resetSpanText();
		
		EmotionUtil.ReplaceEmotion(mDescContentTextView);

		// Measures at an exact width of the screen width minus 48 density units, with unlimited
		// height. This makes getLineCount in refreshView usable before the view has been laid out.
		int specWidth = MeasureSpec.makeMeasureSpec((int)(Configs.GetScreenWidth() - 48 * Configs.GetScreenDensity()), MeasureSpec.EXACTLY);
		int specHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mDescContentTextView.measure(specWidth, specHeight);

		refreshView();
		postInvalidate();
	}

	public final String getText(){
		return mDescContentTextView.getText().toString();
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		if( id == R.id.desc_content_operation_textview ) {
			if(mIsSupportSpread) {
				// Ignored when no toggle applies. Otherwise each tap flips between ECollapse and
				// ESpread.
				if(mStoryObjectUINode.mTextShowStatus != TTextShowStatus.ENone) {

					if(mStoryObjectUINode.mTextShowStatus == TTextShowStatus.ECollapse ) {
						mStoryObjectUINode.mTextShowStatus = TTextShowStatus.ESpread;
					} else if (mStoryObjectUINode.mTextShowStatus == TTextShowStatus.ESpread) {
						mStoryObjectUINode.mTextShowStatus = TTextShowStatus.ECollapse;
					}
					refreshView();
				}
			}
		}
	}


	/**
	 * Works out the state from the line count, then applies it. With 25 lines, ENone becomes
	 * ECollapse, so 20 lines and "More..." show. ESpread is kept as it is. With 12 lines the state
	 * is always set to ENone.
	 */
	private void refreshView() {
		if(mIsSupportSpread) {
			if( mDescContentTextView.getLineCount() <= DEFAULT_MAX_LINE_COUNT ) {
				mStoryObjectUINode.mTextShowStatus = TTextShowStatus.ENone;
			} else {
				if(mStoryObjectUINode.mTextShowStatus == TTextShowStatus.ENone) {
					mStoryObjectUINode.mTextShowStatus = TTextShowStatus.ECollapse;
				}
			}
		} else {
			// Turning off support forces full text, whatever state the node held.
			mStoryObjectUINode.mTextShowStatus = TTextShowStatus.ENone;
		}

		switch (mStoryObjectUINode.mTextShowStatus) {
		case ENone:
			mDescContentTextView.setMaxLines(Integer.MAX_VALUE);
			mDescContentOpeTextView.setVisibility(View.GONE);
			break;
		case ECollapse:
			mDescContentTextView.setMaxLines(DEFAULT_MAX_LINE_COUNT);
			mDescContentOpeTextView.setVisibility(View.VISIBLE);
			mDescContentOpeTextView.setText(mSpreadStr);
			break;
		case ESpread:
			mDescContentTextView.setMaxLines(Integer.MAX_VALUE);
			mDescContentOpeTextView.setVisibility(View.VISIBLE);
			mDescContentOpeTextView.setText(mCollapseStr);
			break;
		default:
			break;
		}
	}

	/**
	 * Folds only text that is currently open. Text with no toggle, or already folded, is left
	 * alone.
	 */
	public void collapse() {
		if(mIsSupportSpread) {
			if(mStoryObjectUINode.mTextShowStatus == TTextShowStatus.ESpread) {
				mStoryObjectUINode.mTextShowStatus = TTextShowStatus.ECollapse;
				refreshView();
			}
		}
	}

	/**
	 * True only when a node is bound and its text is open.
	 */
	public boolean isOpened(){
		return (mStoryObjectUINode != null) && (mStoryObjectUINode.mTextShowStatus == TTextShowStatus.ESpread);
	}

}
