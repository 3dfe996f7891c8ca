/*
 * Wraps an inflated search field and reports typed text to a SearchBarListener. When customAction
 * is not INVALID_IME_ACTION and a listener is given, the keyboard shows a send action. An editor
 * action whose id equals customAction, or an Enter or D-pad center key-down, then calls
 * onCustomActionOrEnter. Only the listener constructor inflates the layout, so setHint, getText
 * and setEidtTextFocus need it.
 */
package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.util.Util;

public class SearchBar extends LinearLayout implements Animation.AnimationListener,View.OnClickListener {
	
	public static final int INVALID_IME_ACTION = -999;

	private EditText fInput;
	private SearchBarListener mListener;
	/**
	 * The editor action id that triggers the listener. It is compared with the id the keyboard
	 * reports.
	 */
	private int mCustomAction = -1;
	
	public SearchBar(Context context) {
		super(context);
	}

	public SearchBar(Context context, final SearchBarListener listener, int customAction) {
		super(context);
		this.mListener = listener;
		mCustomAction = customAction;
		View view = CoreApp.Inflate(context, R.layout.search_bar_layout);
		fInput = (EditText)view.findViewById(R.id.searchEditText);
		if (Configs.IsRTL())
		{
			fInput.setGravity(Gravity.RIGHT);
		}
		fInput.addTextChangedListener(new EmotionTextWatcher(fInput){

			@Override
			public void beforeTextChanged1(CharSequence s, int start, int count, int after)
			{
				
			}

			@Override
			public void onTextChanged1(CharSequence s, int start, int before, int count)
			{
				
			}

			@Override
			public void afterTextChanged1(Editable s)
			{
				// mListener is checked on every change because removeTextChangedListener can set
				// it to null at any time.
				if (mListener != null)
				{
					mListener.afterTextChanged(s);
				}
				SetBtClearVisible(!Util.isNullOrEmpty(s.toString()));
			}
			
		});
		
		if(mCustomAction!=INVALID_IME_ACTION && mListener != null){
			fInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
			fInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId ==mCustomAction && mListener != null){
						mListener.onCustomActionOrEnter();
						return true;
					}
					return false;
				}
			});
			
			fInput.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// If the event is a key-down event on the "enter" button
					if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER )){
						// Perform action on key press
						if(event.getAction()==KeyEvent.ACTION_DOWN && mListener != null){
							mListener.onCustomActionOrEnter();
							return true;
						}
			        }
					return false;
				}
			});
		}

		// The inflated layout spans the full width and wraps its height.
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Editable text = fInput.getText();
		int length = text.length();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	public void setHint(String strHint){
		fInput.setHint(strHint);
	}
	
	public String getText(){
		return fInput.getText().toString();
	}
	
	private void SetBtClearVisible(boolean visible)
	{
	}
	
	public void removeTextChangedListener(){
		// Clears the listener but leaves the watchers attached. They check for null, so all
		// callbacks simply stop.
		mListener = null;
	}
	
	public interface SearchBarListener{
		void afterTextChanged(Editable s);
		
		void onClear(View v);
		void onCustomActionOrEnter();
	}

	public void setEidtTextFocus(){

		// Focusable in touch mode is needed for requestFocus to succeed while the device is in
		// touch mode.
		fInput.setFocusable(true);
		fInput.setFocusableInTouchMode(true);
		fInput.requestFocus();
	}
}
