/*
 * An EditText that shows a clear ("cross") icon on the start side: left when Configs.IsRTL() is
 * true, right otherwise. The icon shows only while the field has focus and holds text. The view
 * registers itself as its own touch and focus listener. The public setters are overridden to store
 * outside listeners, which it then forwards events to. A touch on the icon area empties the text
 * and is not passed on.
 */
package fentario.mchatcore.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.util.Util;

public class ClearableEditText extends EditText implements View.OnTouchListener, View.OnFocusChangeListener {

	private Drawable		mCrossIcon			= null;
	private OnTouchListener	mTouchListener		= null;
	private OnFocusChangeListener	mFocusChangeListener			= null;

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Reuses a compound drawable already set on that side if there is one, else loads the default
	 * delete icon.
	 */
	private void init() {

		if (Configs.IsRTL())
            mCrossIcon = this.getCompoundDrawables()[0];
		else 
			mCrossIcon = this.getCompoundDrawables()[2];

		if (mCrossIcon == null)
			mCrossIcon = getResources().getDrawable(R.drawable.ic_deleteentry);

		// setCompoundDrawables draws using the drawable's current bounds, so the bounds are set to
		// the intrinsic size here.
		if (Configs.IsRTL())
			mCrossIcon.setBounds(0, 0, mCrossIcon.getIntrinsicWidth(), mCrossIcon.getIntrinsicHeight());
		else
			mCrossIcon.setBounds(0, 0, mCrossIcon.getIntrinsicWidth(), mCrossIcon.getIntrinsicHeight());
		setClearIconVisible(false);

		// Calling the super setters is required: the overridden setters below only store an
		// outside listener and would never attach this view.
		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);
		addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Changes made while unfocused, such as setText from code, leave the icon hidden.
				if (ClearableEditText.this.isFocused()) {
					setClearIconVisible(!Util.isNullOrEmpty(s.toString()));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {}

		});
	}

	@Override
	public void setOnTouchListener(OnTouchListener touchListener) {
		this.mTouchListener = touchListener;
	}
	
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
		this.mFocusChangeListener = focusChangeListener;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// The icon slot is non-null only while the icon is visible, so hidden icons never capture
		// touches.
		boolean flag = Configs.IsRTL() == true ? (this.getCompoundDrawables()[0] != null) :((this.getCompoundDrawables()[2] != null));
		if (flag) {
			// LTR example: width 400, right padding 10, icon 40 gives a hit for x > 350. RTL
			// mirrors this with x < left padding + icon width.
			boolean isClean = Configs.IsRTL() == false ? (event.getX() > this.getWidth() - this.getPaddingRight() - mCrossIcon.getIntrinsicWidth())
					: (event.getX() < this.getPaddingLeft() + mCrossIcon.getIntrinsicWidth());
			if (isClean) {
				// Text is cleared only on ACTION_UP, but every action inside the area returns
				// true. The outside listener never sees those touches.
				if (event.getAction() == MotionEvent.ACTION_UP)
					this.setText("");
				return true;
			}
		}
		if (this.mTouchListener != null && this.mTouchListener.onTouch(v, event))
			return true;
		return false;
	}
	
	public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus the icon reflects the current text, and on losing focus it is always
		// hidden. The outside listener is then called either way.
		if (hasFocus)
			setClearIconVisible(!Util.isNullOrEmpty(this.getText().toString()));
		else
			setClearIconVisible(false);
		
		if(this.mFocusChangeListener != null)
			this.mFocusChangeListener.onFocusChange(v, hasFocus);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable x = visible ? mCrossIcon : null;
		if (Configs.IsRTL()) {
			this.setCompoundDrawables(x, null, null, null);
		} else {
			this.setCompoundDrawables(null, null, x, null);
		}
	}
}
