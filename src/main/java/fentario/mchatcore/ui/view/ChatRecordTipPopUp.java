package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import fentario.mchatcore.Configs;
import fentario.mchatcore.ui.chat.IChatPage;
import fentario.mchatcore.util.TSLProxy;

/**
 * Hint shown while the voice button is held: the time recorded so far and how to cancel. Moving
 * the finger off the button turns it red with "Release to cancel". It hides on release.
 */
public class ChatRecordTipPopUp extends RelativeLayout
{
	private static final int COLOR_TIP_BG = 0xB3000000;
	private static final int COLOR_TIP_CANCEL_BG = 0xE6D0403A;

	private LinearLayout mTipLayout = null;
	private TextView mDurationTextView = null;
	private TextView mHintTextView = null;
	private GradientDrawable mTipBackground = null;
	private IChatPage fChatPage;

	public ChatRecordTipPopUp(Context context)
	{
		super(context);
		initUI(context);
	}

	public ChatRecordTipPopUp(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initUI(context);
	}

	@SuppressLint("NewApi")
	public ChatRecordTipPopUp(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initUI(context);
	}

	private void initUI(Context context)
	{
		float density = Configs.GetScreenDensity() > 0 ? Configs.GetScreenDensity() : 1f;
		int padding = (int) (12 * density);

		mTipBackground = new GradientDrawable();
		mTipBackground.setCornerRadius(8 * density);
		mTipBackground.setColor(COLOR_TIP_BG);

		mTipLayout = new LinearLayout(context);
		mTipLayout.setOrientation(LinearLayout.VERTICAL);
		mTipLayout.setGravity(Gravity.CENTER);
		mTipLayout.setPadding(padding, padding, padding, padding);
		mTipLayout.setBackgroundDrawable(mTipBackground);

		mDurationTextView = new TextView(context);
		mDurationTextView.setTextColor(Color.WHITE);
		mDurationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		mDurationTextView.setGravity(Gravity.CENTER);
		mTipLayout.addView(mDurationTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mHintTextView = new TextView(context);
		mHintTextView.setTextColor(Color.WHITE);
		mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHintTextView.setGravity(Gravity.CENTER);
		mTipLayout.addView(mHintTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mTipLayout, params);

		showDuration(0);
		showCancelState(false);
		// Shown only while the voice button is held.
		setVisibility(View.GONE);
	}

	public void init(IChatPage chatPage)
	{
		fChatPage = chatPage;
	}

	public void OnVoiceButtonTouchDown()
	{
		showDuration(0);
		showCancelState(false);
		SetVoiceTipsLayoutVisible(true);
	}

	/**
	 * The tip has nothing more to say once the button is released, sent or cancelled.
	 */
	public void OnVoiceButtonTouchUp(boolean cancel)
	{
		SetVoiceTipsLayoutVisible(false);
	}

	/**
	 * @param isOnButton true while the finger is still on the voice button; false means releasing
	 *                   now discards the recording
	 */
	public void OnVoiceButtonMove(boolean isOnButton)
	{
		showCancelState(!isOnButton);
	}

	public void SetVoiceTipsLayoutVisible(boolean b)
	{
		setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * @param duration recorded time in milliseconds
	 */
	public void onRecordDurationChanged(long duration)
	{
		showDuration(duration);
	}

	private void showDuration(long duration)
	{
		long seconds = Math.max(duration, 0) / 1000;
		mDurationTextView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
	}

	private void showCancelState(boolean willCancel)
	{
		if (willCancel)
		{
			mHintTextView.setText(TSLProxy.trans("Release to cancel"));
			mTipBackground.setColor(COLOR_TIP_CANCEL_BG);
		}
		else
		{
			mHintTextView.setText(TSLProxy.trans("Slide up to cancel"));
			mTipBackground.setColor(COLOR_TIP_BG);
		}
	}
}
