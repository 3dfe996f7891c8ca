/*
 * Plays notification feedback. Flag bits choose an alert sound or a beep, plus vibration, each
 * gated by its user setting. The sound pools, the vibrator and the map of loaded sound samples are
 * created lazily in static fields and reused for the app's lifetime. A sound is played from the
 * load-complete listener the first time it is requested, and straight from its cached sample after
 * that.
 */
package fentario.mchatcore.logic.pushnotification;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;

public final class NoteProxy {
	/**
	 * The flags are separate bits, so they can be combined. For example, PLAY_ALERT_SOUND |
	 * PLAY_VIBRATE = 0x0300 requests the alert sound plus vibration.
	 */
	public static final int PLAY_ALERT_SOUND = 0x0100;
	public static final int PLAY_VIBRATE = 0x0200;
	public static final int PLAY_BEEP_SOUND = 0x0800;

	/**
	 * create one instance for every app life cycle , therefore , no need to
	 * release it.
	 */		
	private static SoundPool gSndPool = null;
	private static Vibrator fVibrator = null;
	private static SoundPool gMusicPool = null;
	/**
	 * Maps a raw resource id to its SoundPool sample id. A value of 0 means the resource has not
	 * been loaded yet.
	 */
	private static final SparseIntArray gSoundIds = new SparseIntArray();

	private static final String NOTE_ID = "MONOTEID";
	/**
	 * show splash for the mo_chat msg notification
	 */
	private static final int SHOW_SHORT_SPLASH = 0x0400;
	/**
	 * mo_chat msg notification.
	 */
	private static final int CHAT_NOTE_ID = 267269153;
	/**
	 * request related notification.
	 */
	private static final int REQUESTS_NOTE_ID = 267269343;

	private static boolean showAlertOnly(int bits) {
		if (Configs.IsSoundEnabled()) {
			if (gSndPool == null)
				gSndPool = new SoundPool(100, AudioManager.STREAM_SYSTEM, 100);
			// If both sound bits are set, only the alert sound plays, because the beep is checked
			// in the else branch.
			if (PLAY_ALERT_SOUND == (bits & PLAY_ALERT_SOUND))
				playAlertSound();
			else if (PLAY_BEEP_SOUND == (bits & PLAY_BEEP_SOUND))
				playBeepSound();
		}
		// Vibration is independent of the sound setting. It runs only when both the PLAY_VIBRATE
		// bit and the vibration setting are on.
		if (PLAY_VIBRATE == (bits & PLAY_VIBRATE)) {
			if (Configs.IsVibrationEnabled()){
				playVibrate();
			}
			
		}
		return true;
	}

	private static void playAlertSound() {
		playSound(R.raw.alert);
	}
	
	private static void playBeepSound() {
		playSound(R.raw.beep);
	}

	public static void playVibrate() {
		if (fVibrator == null)
			fVibrator = (Vibrator) CoreApp.getInst().getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits 100 ms, vibrates for 300 ms, then pauses for 150 ms. A repeat index of
		// -1 plays it once.
		long[] pattern = { 100, 300, 150 };
		fVibrator.vibrate(pattern, -1);
	}

	private static void playSound(int resId) {
		if (gMusicPool == null) {
			gMusicPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
			// Loading is asynchronous, so the first request for a sound is played here once
			// loading succeeds (status 0). The volume is read at that moment.
			gMusicPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					if (status == 0) {
						float vol = musicVolume();
						pool.play(sampleId, vol, vol, 1, 0, 1.0f);
					}
				}
			});
		}
	    SoundPool gpSoundPool = gMusicPool;
		float fullVolume = musicVolume();
		int stream = gSoundIds.get(resId, 0);
		// On the first request the sample id is stored and playback is left to the listener.
		// Playing immediately would fail because the sample is not loaded yet.
		if (stream == 0)
			gSoundIds.put(resId, gpSoundPool.load(CoreApp.getInst(), resId, 1));
		else
			gpSoundPool.play(stream, fullVolume, fullVolume, 1, 0, 1.0f);
	}

	private static float musicVolume() {
		final AudioManager mgr = (AudioManager) CoreApp.getInst().getSystemService(Context.AUDIO_SERVICE);
		// Gives the music stream volume as a fraction of its maximum. For example, 5 out of 15
		// gives about 0.33, which is used for both channels.
		return (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Fetches the vibrator early so that the first vibration does not need to look it up.
	 */
	public static void Init() {
		if (fVibrator == null)
			fVibrator = (Vibrator) CoreApp.getInst().getSystemService(Context.VIBRATOR_SERVICE);
	}

}
