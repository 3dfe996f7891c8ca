/*
 * A single interest tag built around an inflated tag item, in one of two modes fixed at
 * construction. In "chosen" mode it is static, with a green background and white text. Otherwise
 * it starts styled from Interest.mIsSelect, turns green while an unselected tag is pressed, and
 * flips its selected flag on each click. An OnTagSelectListener can veto that flip.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fentario.mchatcore.R;

public class TagItemLayout extends LinearLayout {
	/**
	 * Starts from interest.mIsSelect and changes only through the click handler below.
	 */
	private boolean mIsSelected = false;
	/**
	 * Read only by addChild during construction, so calling setIsChosenType later does not restyle
	 * or rewire the tag.
	 */
	private boolean mIsChosenType = false;
	private View child;
	private OnTagSelectListener mOnTagSelectListener;
	private ChatCafeSpanEditTextView.Interest mInterest;
	
	public TagItemLayout(Context context, ChatCafeSpanEditTextView.Interest interest) {
		super(context);
		mInterest = interest;
		mIsSelected = interest.mIsSelect;
		addChild(context);
	}
	
	public TagItemLayout(Context context, boolean isChosenArea,
			ChatCafeSpanEditTextView.Interest interest) {
		super(context);
		mInterest = interest;
		mIsSelected = interest.mIsSelect;
		mIsChosenType = isChosenArea;
		addChild(context);
	}

	@SuppressLint("InflateParams")
	private void addChild(final Context context) {
		// Inflated with a null parent, so the root's layout_* attributes from XML are dropped, and
		// addView below uses LinearLayout's default params.
		child = LayoutInflater.from(context).inflate(
				R.layout.chatcafe_interests_tag_item, null);
		if (!mIsChosenType) {
			final TextView textView = (TextView) child
					.findViewById(R.id.interest_name);
			// Selected tags get a green background and white text; unselected tags get an outlined
			// background and gray text.
			textView.setBackgroundResource(mIsSelected ? R.drawable.bg_label_green
					: R.drawable.bg_label_line);
			textView.setTextColor(mIsSelected ? context.getResources()
					.getColor(R.color.White) : context.getResources()
					.getColor(R.color.djCodGray));
			textView.setText(mInterest.mInterestName);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			child.setOnTouchListener(new OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Press feedback applies only to unselected tags: green on down, back to the
					// outline on up or cancel.
					if (!mIsSelected) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							textView.setBackgroundResource(R.drawable.bg_label_green);
							textView.setGravity(Gravity.CENTER_HORIZONTAL);
							break;
						case MotionEvent.ACTION_UP:
							textView.setBackgroundResource(R.drawable.bg_label_line);
							textView.setGravity(Gravity.CENTER_HORIZONTAL);
							break;
						case MotionEvent.ACTION_CANCEL:
							textView.setBackgroundResource(R.drawable.bg_label_line);
							textView.setGravity(Gravity.CENTER_HORIZONTAL);
							break;
						}
					}
					// Leaving the event unconsumed lets the view's normal handling continue, so
					// the click listener still fires.
					return false;
				}
			});
			child.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The toggle is offered to the listener. If it returns false, the flag is
					// forced to false; for example, a listener that rejects a new selection leaves
					// the tag unselected. With no listener, the toggle stands.
					mIsSelected = !mIsSelected;
					if(mOnTagSelectListener != null){
						if(!mOnTagSelectListener.onSelect(mInterest, mIsSelected)){
							mIsSelected = false;
						}
					}
				}
			});
		} else {
			// Chosen-mode tags get no touch or click listeners and always show green with white
			// text.
			TextView textView = (TextView) child.findViewById(R.id.interest_name);
			textView.setTextColor(context.getResources().getColor(R.color.White));
			textView.setBackgroundResource(R.drawable.bg_label_green);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setText(mInterest.mInterestName);
		}

		addView(child);
	}

	public OnTagSelectListener getOnTagSelectListener() {
		return mOnTagSelectListener;
	}

	public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
		this.mOnTagSelectListener = onTagSelectListener;
	}

	public boolean isIsChosenType() {
		return mIsChosenType;
	}

	public void setIsChosenType(boolean isChosenType) {
		this.mIsChosenType = isChosenType;
	}

	/**
	 * onSelect returns whether the new state is accepted; false resets the tag to unselected.
	 */
	public interface OnTagSelectListener {
		public boolean onSelect(ChatCafeSpanEditTextView.Interest interest, boolean isSelect);
	}
}
