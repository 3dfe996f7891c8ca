/*
 * Shows the voice-recording popup while the chat page's voice button is held, with a level image
 * that follows the recorder's decibel reports. Touch-down makes the popup visible, registers a
 * decibel listener and starts a one-second task loop. Each listener report becomes a task whose
 * value handlerTask maps to one of ten level images. Touch-up unregisters the listener and stops
 * the loop. It then either hides at once (cancel) or disables the voice button for one second
 * before hiding and re-enabling it. init must be called with the chat page before a non-cancelled
 * touch-up, since both the disable and the later re-enable go through it.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.audio.AudioRecorderManager;
import fentario.mchatcore.logic.audio.OnAudioDecibelChangedListener;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.chat.IChatPage;

public class ChatRecordWavePopUp extends LinearLayout implements ITaskHandler
{

	/**
	 * Three consecutive task type codes that handlerTask dispatches on; they only need to be
	 * distinct from each other.
	 */
	private static final int MSG_ON_VOICE_TIPS_TIME = 8192;
	private static final int MSG_ON_VOICE_TIPS_HIDE = MSG_ON_VOICE_TIPS_TIME + 1;
	private static final int MSG_ON_VOICE_DB_CHANGE = MSG_ON_VOICE_TIPS_HIDE + 1;

	private ImageView mVoiceDbHint = null;

	/**
	 * Pending tick of the one-second loop; every place that schedules a new tick removes this one
	 * first, so at most one tick is pending through this field.
	 */
	private KTask mVoiceTipsTime = null;
	private IChatPage fChatPage;
	
	public ChatRecordWavePopUp(Context context)
	{
		super(context);
		initUI(context);
	}

	public ChatRecordWavePopUp(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initUI(context);
	}

	@SuppressLint("NewApi")
	public ChatRecordWavePopUp(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initUI(context);
	}

	private void initUI(Context context)
	{
		addView(CoreApp.Inflate(context, R.layout.chat_record_wave_layout), new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mVoiceDbHint = (ImageView) findViewById(R.id.voice_hint_img_db);
	}

	public void init(IChatPage chatPage)
	{
		fChatPage = chatPage;
		mVoiceDbHint.setVisibility(GONE);
	}
	
	/**
	 * Unregisters the listener before anything else, so no later decibel report queues a level
	 * update for the hidden image.
	 */
	public void OnVoiceButtonTouchUp(boolean cancel)
	{
		mVoiceDbHint.setVisibility(GONE);
		AudioRecorderManager.getIns().setOnDecibelChangeListener(null);
		if (mVoiceTipsTime != null)
		{
			mVoiceTipsTime.RemoveFromUI();
			mVoiceTipsTime = null;
		}
		if (cancel)
		{
			SetVoiceTipsLayoutVisible(false);
		}
		else
		{
			// Keeps the button disabled for the one second the popup stays up; the hide task
			// re-enables it in handlerTask.
			fChatPage.setVoiceButtonEnable(false);
			// This task is not kept in a field, so neither touch-down nor
			// SetVoiceTipsLayoutVisible removes it once posted.
			KTask taskVoiceTipsHide = new KTask(this, MSG_ON_VOICE_TIPS_HIDE);
			taskVoiceTipsHide.PostToUI(null, 1000L);
		}
	}

	public void OnVoiceButtonTouchDown()
	{
		SetVoiceTipsLayoutVisible(true);
		mVoiceDbHint.setVisibility(VISIBLE);
		AudioRecorderManager.getIns().setOnDecibelChangeListener(decibeChangelListener);
		// Removes a tick left from an earlier press so two loops never run side by side.
		if (mVoiceTipsTime != null)
		{
			mVoiceTipsTime.RemoveFromUI();
			mVoiceTipsTime = null;
		}
		mVoiceTipsTime = new KTask(this, MSG_ON_VOICE_TIPS_TIME);
		// The first tick is posted with no delay; each tick then reschedules the next one 1000 ms
		// later.
		mVoiceTipsTime.PostToUI(null);
	}

	public void OnVoiceButtonMove()
	{
	}

	/**
	 * Hiding also stops the tick loop, so the loop ends however the popup gets hidden.
	 */
	public void SetVoiceTipsLayoutVisible(boolean b)
	{
		if (b)
		{
			this.setVisibility(View.VISIBLE);
		}
		else
		{
			this.setVisibility(View.GONE);
			if (mVoiceTipsTime != null)
			{
				mVoiceTipsTime.RemoveFromUI();
				mVoiceTipsTime = null;
			}
		}
	}

	@Override
	public void handlerTask(int type, int param1, int param2, Object obj)
	{
		switch (type)
		{
			case MSG_ON_VOICE_TIPS_TIME:
				// Replaces itself with the next tick, which keeps the loop going at one-second
				// steps until touch-up or hiding removes it.
				if (mVoiceTipsTime != null)
				{
					mVoiceTipsTime.RemoveFromUI();
					mVoiceTipsTime = null;
				}
				mVoiceTipsTime = new KTask(this, MSG_ON_VOICE_TIPS_TIME);
				mVoiceTipsTime.PostToUI(null, 1000L);
				break;
			case MSG_ON_VOICE_TIPS_HIDE:
				SetVoiceTipsLayoutVisible(false);
				fChatPage.setVoiceButtonEnable(true);
				break;
			case MSG_ON_VOICE_DB_CHANGE:
			{
				if (mVoiceDbHint != null)
				{

					int nDB = param1;
					// Integer division buckets the value in steps of 8, for example 37 / 8 = 4
					// gives level4. Values 0 to 79 reach levels 0 to 9. Java truncates toward
					// zero, so -7 to 7 all give level0. Values of 80 or more, and -8 or less,
					// match no case and leave the current image.
					switch (nDB / 8)
					{
						case 0:
							mVoiceDbHint.setImageResource(R.drawable.ic_chat_recording_level0);
							break;
						case 1:
							mVoiceDbHint.setImageResource(R.drawable.ic_chat_recording_level1);
							break;
						case 2:
							mVoiceDbHint.setImageResource(R.drawable.ic_chat_recording_level2);
							break;
						case 3:
							mVoiceDbHint.setImageResource(R.drawable.ic_chat_recording_level3);
							break;
						case 4:
							mVoiceDbHint.setImageResource(R.drawable.ic_chat_recording_level4);
							break;
						case 5:
							mVoiceDbHint.setImageResource(R.drawable.ic_chat_recording_level5);
							break;
						case 6:
							mVoiceDbHint.setImageResource(R.drawable.ic_chat_recording_level6);
							break;
						case 7:
							mVoiceDbHint.setImageResource(R.drawable.ic_chat_recording_level7);
							break;
						case 8:
							mVoiceDbHint.setImageResource(R.drawable.ic_chat_recording_level8);
							break;
						case 9:
							mVoiceDbHint.setImageResource(R.drawable.ic_chat_recording_level9);
							break;
					}
				}
				break;
			}
		}
	}

	private OnAudioDecibelChangedListener decibeChangelListener = new OnAudioDecibelChangedListener()
	{

		@Override
		public void onDecibelChanged(int decibel)
		{
			// Passes the decibel value as param1 of a new task rather than touching the ImageView
			// here, so the image change runs in handlerTask.
			KTask taskVoiceChange = new KTask(ChatRecordWavePopUp.this, MSG_ON_VOICE_DB_CHANGE);
			taskVoiceChange.PostToUI(null, decibel, 0);

		}
	};
}
