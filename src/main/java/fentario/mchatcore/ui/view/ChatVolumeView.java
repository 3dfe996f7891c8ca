/*
 * Ties a SeekBar to the device's music stream volume. After inflation it reads the stream's max
 * and current volume into the bar, and every progress change writes the value straight back with
 * flag 0, so no system volume UI or sound appears. The fields are set only in onFinishInflate, so
 * the view must be inflated from XML that contains chat_volume_seekbar.
 */
package fentario.mchatcore.ui.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;

public class ChatVolumeView extends RelativeLayout implements
		SeekBar.OnSeekBarChangeListener {

	private final static String TAG = "ChatVolumePopup";
	private SeekBar mVolumeSeekBar;
	private int mMaxMusicVolume;
	private int mCurMusicVolume;
	private AudioManager mAudioManager = null;

	public ChatVolumeView(Context context) {
		super(context);
	}

	public ChatVolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatVolumeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mVolumeSeekBar = (SeekBar) findViewById(R.id.chat_volume_seekbar);
		mAudioManager = (AudioManager) CoreApp.getInst()
				.getSystemService(Context.AUDIO_SERVICE);
		mMaxMusicVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mCurMusicVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// setMax runs before setProgress so the current volume is not clamped by the bar's
		// previous maximum.
		mVolumeSeekBar.setMax(mMaxMusicVolume);
		mVolumeSeekBar.setProgress(mCurMusicVolume);
		// The listener is attached after the initial setProgress, so syncing the bar does not
		// write the volume back.
		mVolumeSeekBar.setOnSeekBarChangeListener(this);

	}

	/**
	 * Steps up by one and stops at the max, for example 15 of 15 stays 15. setProgress also fires
	 * onProgressChanged, which writes the same value again.
	 */
	private void AddVolume() {
		if (mCurMusicVolume < mMaxMusicVolume) {
			mCurMusicVolume++;
			mVolumeSeekBar.setProgress(mCurMusicVolume);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mCurMusicVolume, 0);
		}
	}

	/**
	 * Steps down by one and stops at 0.
	 */
	private void SubtractVolume() {
		if (mCurMusicVolume > 0) {
			mCurMusicVolume--;
			mVolumeSeekBar.setProgress(mCurMusicVolume);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mCurMusicVolume, 0);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser is ignored, so programmatic progress changes also set the stream volume.
		mCurMusicVolume = progress;
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				mCurMusicVolume, 0);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
