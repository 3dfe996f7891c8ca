/*
 * Wraps a TextWatcher so that after each edit, emotion codes in the text are replaced with images
 * sized to the field's text size. fInputtingSmiley blocks re-entry while that replacement runs.
 * During that time none of the three callbacks reaches the subclass hooks. The subclass gets the
 * text before replacement in afterTextChanged1.
 */
package fentario.mchatcore.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import fentario.mchatcore.util.EmotionUtil;

public abstract class EmotionTextWatcher implements TextWatcher {
	private final static String TAG = "EmotionTextWatcher";

	EditText mEditText = null;

	/**
	 * True only while afterTextChanged is replacing emotions; callbacks fired in that window are
	 * dropped.
	 */
	boolean fInputtingSmiley = false;

	public EmotionTextWatcher(EditText edittext) {
		this.mEditText = edittext;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (fInputtingSmiley)
			return;
		// Called before ReplaceEmotion, so the subclass sees the text as the user typed it.
		afterTextChanged1(s);
		fInputtingSmiley = true;

		int nSelect = mEditText.getSelectionStart();
		int nOrigSelect = nSelect;
		EmotionUtil.ReplaceEmotion(s, (int)mEditText.getTextSize());
		// If replacement left the cursor out of range, it moves to the end. For example, a cursor
		// at 8 in text now 5 long becomes 5.
		if (nSelect < 0 || nSelect > mEditText.getText().length()) {
			nSelect = mEditText.getText().length();
		}
		// setSelection is called only when clamping changed the cursor.
		if (nSelect != nOrigSelect) {
			mEditText.setSelection(nSelect);
		}

		fInputtingSmiley = false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (fInputtingSmiley)
			return;
		beforeTextChanged1(s, start, count, after);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (fInputtingSmiley)
			return;
		onTextChanged1(s, start, before, count);
	}

	public abstract void afterTextChanged1(Editable s);

	public abstract void beforeTextChanged1(CharSequence s, int start, int count, int after);

	public abstract void onTextChanged1(CharSequence s, int start, int before, int count);
}
