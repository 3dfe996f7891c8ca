/*
 * A tappable row with a title, a description and a checkbox icon, inflated from one of two layouts
 * depending on an RTL flag. Tapping the row flips the checked state through setChecked, which
 * updates the icon and may call the registered listener. The enable and disable helpers also
 * recolour the texts and turn clicks on or off. Code that queries the state reads the widget's own
 * flags, not the inner views.
 */
package fentario.mchatcore.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;

public class CheckBoxExpend extends LinearLayout {

	public interface OnCheckedChangeExpendListener {
		void onCheckedChanged(CheckBoxExpend checkBoxExpend, boolean isCheck);
	}

	View										mContentView						= null;

	TextView									mTextViewTitle						= null;
	TextView									mTextViewContent					= null;
	ImageView									mCheckBoxImageView					= null;

	OnCheckedChangeExpendListener				mOnCheckedChangeExpendListener		= null;

	/**
	 * Starts as true, so a first setChecked(true) fires no callback. It still sets the checked
	 * icon.
	 */
	boolean										mIsChecked							= true;
	boolean										mIsEnabled							= true;

	public CheckBoxExpend(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the optional isRTL attribute, with cbeStyle as the default style, and recycles the
		// array before building the view.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Checkbox_expand, R.attr.cbeStyle, 0);
		boolean isRTL = array.getBoolean(R.styleable.Checkbox_expand_isRTL, false);
		array.recycle();
		initUI(context, isRTL);
	}

	@SuppressLint("NewApi")
	public CheckBoxExpend(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Checkbox_expand, R.attr.cbeStyle, 0);
		boolean isRTL = array.getBoolean(R.styleable.Checkbox_expand_isRTL, false);
		array.recycle();
		initUI(context, isRTL);
	}

	public CheckBoxExpend(Context context, boolean isRTL) {
		super(context);
		initUI(context, isRTL);

	}

	public CheckBoxExpend(Context context) {
		this(context, false);
	}

	/**
	 * addView must run before the findViewById calls, because they search this layout's subtree
	 * and the inflated row is only found once it has been attached.
	 */
	private void initUI(Context context, boolean isRTL) {
		if (isRTL) {
			mContentView = CoreApp.Inflate(context, R.layout.item_checkbox_expend_rtl);
		} else {
			mContentView = CoreApp.Inflate(context, R.layout.item_checkbox_expend);
		}
		addView(mContentView);
		mTextViewTitle = (TextView) findViewById(R.id.title);
		mTextViewContent = (TextView) findViewById(R.id.content);
		mCheckBoxImageView = (ImageView) findViewById(R.id.checkbox_image);

		mTextViewTitle.setText("");
		mTextViewContent.setText("");

		mContentView.setClickable(true);
		// A tap goes through setChecked(boolean), so it always notifies the listener when the
		// state flips.
		mContentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setChecked(!mIsChecked);
			}
		});

	}

	public void setTitle(String title) {
		mTextViewTitle.setText(title);
		mTextViewTitle.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title, float size) {
		mTextViewTitle.setText(title);
		mTextViewTitle.setTextSize(size);
		mTextViewTitle.setVisibility(View.VISIBLE);
	}

	public void setContent(String content) {
		mTextViewContent.setText(content);
		mTextViewContent.setVisibility(View.VISIBLE);
	}
	
	public void setContent(String content, int gravity) {
		mTextViewContent.setText(content);
		mTextViewContent.setGravity(gravity);
		mTextViewContent.setVisibility(View.VISIBLE);
	}

	public void setChecked(boolean checked) {
		this.setChecked(checked, true);
	}

	/**
	 * The listener fires only when the value actually changes and bNotify is true. The icon is
	 * redrawn on every call. Example: when already checked, setChecked(true, true) sends no
	 * callback but resets the icon to checkbox_checked.
	 */
	public void setChecked(boolean checked, boolean bNotify) {
		if (mIsChecked != checked) {
			mIsChecked = checked;
			if (bNotify) {
				if (mOnCheckedChangeExpendListener != null) {
					mOnCheckedChangeExpendListener.onCheckedChanged(this, mIsChecked);
				}
			}
		}
		if (mIsChecked) {
			mCheckBoxImageView.setImageResource(R.drawable.checkbox_checked);
		} else {
			mCheckBoxImageView.setImageResource(R.drawable.checkbox_unchecked);
		}

	}

	public void setOnCheckedChangeListener(OnCheckedChangeExpendListener listener) {
		this.mOnCheckedChangeExpendListener = listener;
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	/**
	 * Applies the given state, which notifies the listener if it changes, then makes the row
	 * clickable again and restores the normal text colours.
	 */
	public void enableCheck(boolean checked) {
		setChecked(checked);

		mContentView.setClickable(true);
		mTextViewTitle.setTextColor(getResources().getColor(R.color.djCodGray));
		mTextViewContent.setTextColor(getResources().getColor(R.color.DesColor));
		mIsEnabled = true;
	}

	/**
	 * Unchecks the row, which notifies the listener if it was checked, greys both texts and stops
	 * taps from toggling it.
	 */
	private void disableCheck() {
		setChecked(false);

		mContentView.setClickable(false);
		mTextViewTitle.setTextColor(getResources().getColor(R.color.DesColor));
		mTextViewContent.setTextColor(getResources().getColor(R.color.DesColor));
		mIsEnabled = false;
	}

	/**
	 * Returns the flag kept by enableCheck and disableCheck. Nothing shown here writes it from
	 * View.setEnabled, so the two can disagree.
	 */
	@Override
	public boolean isEnabled() {
		return this.mIsEnabled;
	}
}
