/*
 * A clickable row with a title, a description and a MoSwitch, where tapping anywhere on the row
 * flips the switch. The isRTL flag comes either from the constructor or from the styled attribute,
 * and it picks which of two layouts is inflated. The switch itself is not clickable and its own
 * change listener does nothing. Every state change therefore goes through setChecked, which
 * updates the switch and then calls the OnCheckedChangeExpendListener. That listener is called on
 * every setChecked call, including calls from code and calls that leave the value unchanged.
 */
package fentario.mchatcore.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;

public class MoSwitchExpend extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	View mContentView = null;
	TextView mTextViewTitle = null;
	TextView mTextViewContent = null;
	MoSwitch mMoSwitch = null;
	OnCheckedChangeExpendListener mOnCheckedChangeExpendListener = null;

	public MoSwitchExpend(Context context) {
		this(context, false);
	}

	public MoSwitchExpend(Context context, boolean isRTL) {
		super(context);
		initUI(context, isRTL);
	}

    public MoSwitchExpend(Context context, AttributeSet attrs) {
    	super(context, attrs);

    	// isRTL defaults to false when the attribute is absent. The TypedArray must be recycled
    	// after reading.
    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Checkbox_expand, R.attr.cbeStyle, 0);
    	boolean isRTL = a.getBoolean(R.styleable.Checkbox_expand_isRTL, false);
    	a.recycle();

        initUI(context, isRTL);
    }

    @SuppressLint("NewApi")
    public MoSwitchExpend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Checkbox_expand, R.attr.cbeStyle, 0);
        boolean isRTL = a.getBoolean(R.styleable.Checkbox_expand_isRTL, false);
        a.recycle();

        initUI(context, isRTL);
    }

    private void initUI(Context context, boolean isRTL) {
    	if(isRTL){
        	mContentView = CoreApp.Inflate(context, R.layout.item_moswitch_expend_rtl);
    	}else{
        	mContentView = CoreApp.Inflate(context, R.layout.item_moswitch_expend);
    	}
    	LayoutParams params = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
    	// The findViewById lookups below search the inflated children, so they must come after
    	// addView.
    	addView(mContentView, params);

    	mTextViewTitle = (TextView) findViewById(R.id.title);
    	mTextViewContent = (TextView) findViewById(R.id.content);
    	mMoSwitch = (MoSwitch) findViewById(R.id.moswitch);

    	// Because the switch ignores taps, the row's click listener is the only touch path, and it
    	// toggles through setChecked.
    	mMoSwitch.setClickable(false);
    	mTextViewTitle.setText("");
    	// Title and content start empty. setTitle and setContent also make their views visible.
    	mTextViewContent.setText("");

    	mContentView.setClickable(true);
    	mContentView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				MoSwitchExpend.this.setChecked(!mMoSwitch.isChecked());
			}

    	});
    	mMoSwitch.setOnCheckedChangeListener(this);

    }

    public void setMoSwitchTextLeft(CharSequence text) {
    	mMoSwitch.setTextLeft(text);
    }

    public void setMoSwitchTextRight(CharSequence text) {
    	mMoSwitch.setTextRight(text);
    }

    public void setTitle(String title) {
    	mTextViewTitle.setText(title);
    	mTextViewTitle.setVisibility(View.VISIBLE);
    }

    public void setContent(String content) {
    	mTextViewContent.setText(content);
    	mTextViewContent.setVisibility(View.VISIBLE);
    }

    public void setContent(String content,int content_gravity) {
    	mTextViewContent.setText(content);
    	mTextViewContent.setGravity(content_gravity);
    	mTextViewContent.setVisibility(View.VISIBLE);
    }



    /**
     * Notifies the listener unconditionally, so a caller that sets the current value still
     * receives a callback.
     */
    public void setChecked(boolean isChecked) {
    	mMoSwitch.setChecked(isChecked);
    	if(mOnCheckedChangeExpendListener != null)
    		mOnCheckedChangeExpendListener.onCheckedChanged(MoSwitchExpend.this, isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeExpendListener listener) {
    	mOnCheckedChangeExpendListener = listener;
    }

    public interface OnCheckedChangeExpendListener {
    	public void onCheckedChanged(MoSwitchExpend buttonView, boolean isChecked);
    }

	/**
	 * Registered on the switch but empty. Changes made on the switch directly do not reach
	 * OnCheckedChangeExpendListener.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}

	public boolean isChecked() {
		return mMoSwitch.isChecked();
	}


}
