/*
 * Plays one voice chat message at a time through a single shared MediaPlayer, moving it between
 * the loudspeaker (music stream) and the earpiece (voice-call stream) when the proximity sensor
 * reports a near reading. play() stops any current playback, requests transient audio focus, then
 * posts a task that builds and starts the player 300 ms later. Delayed work is posted as KTask
 * messages back into handlerTask, and stopToPlay cancels the pending ones before the player is
 * released. Completion, focus loss and errors all unwind the same state: sensor listener,
 * keep-screen callback, volume hooks and focus. Progress goes both to the handler given to play()
 * and to observers via notify.
 */
package fentario.mchatcore.logic.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Build;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;
import fentario.mchatcore.observer.FentarioObservable;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;

public class AudioPlayerManager extends FentarioObservable implements MediaPlayer.OnCompletionListener , ITaskHandler{

	private static final String TAG = "MediaPlayerManager";

	private MediaPlayer mMediaPlayer = null;

	/**
	 * Proximity readings learned at run time, with -1 meaning not yet known; the first reading
	 * becomes the far value, and the first different reading decides which value counts as close.
	 */
	private float mCloserValue = -1;
	private float mFartherValue = -1;

  private AudioManager mAudioManager = null;
  private boolean mIsPlaying = false;
  /**
   * Starts true and decides the stream, and whether the equalizer is used, for every player that
   * is created.
   */
  private boolean isLoudspeaker = true;
  private MoChatVoiceMessage mChatVoiceMessage;
  private static AudioPlayerManager _ins;
  private ITaskHandler handler;
  private OnKeepScreenStatusChange mOnKeepScreenStatusChange = null;
  private OnAudioSpeakerChangeListener mOnAudioSpeakerChangeListener = null;
  private Equalizer mEqualizer;
  /**
   * Tracks whether focus is held, so requestAudioFocus and abandonAudioFocus do nothing when the
   * state already matches.
   */
  private boolean mAudioFocus = false;
  private long mStartPlayTime;
  private KTask mDelayPlayTask;
  
	private SensorManager mSensorManager;
  private Sensor mSensor = null;

	/**
	 * Any gain sets the flag, and a full gain also restores volume after ducking; full and
	 * transient loss stop playback, while a can-duck loss only lowers the volume to 0.3 during
	 * playback.
	 */
	private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focus) {
			switch (focus) {
				// 长时间的获取焦点
				case AudioManager.AUDIOFOCUS_GAIN:
					MoLog.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
					mAudioFocus = true;
					if( mMediaPlayer != null ){
						mMediaPlayer.setVolume(1.0f, 1.0f);
					}
					break;
				// 焦点暂时获取
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
					MoLog.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
					mAudioFocus = true;
					break;
				// 暂时获取焦点
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					MoLog.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
					mAudioFocus = true;
					break;
				// 长时间失去焦点, 释放播放器，不再播放
				case AudioManager.AUDIOFOCUS_LOSS:
					MoLog.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
					mAudioFocus = false;
					stop();
					break;
				// 暂时失去焦点, 停止播放
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					MoLog.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
					stop();
					mAudioFocus = false;
					break;
				// 暂时失去焦点, 并允许背景音乐轻声播放
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					MoLog.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
					mAudioFocus = false;
					if( mMediaPlayer != null && mMediaPlayer.isPlaying() ){
						mMediaPlayer.setVolume(0.3f, 0.3f);
					}
					break;
				default:
					MoLog.i(TAG, "AudioFocusChange focus = " + focus);
			}
		}
	};

  private SensorEventListener mSensorListener = new SensorEventListener() {

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {
      }

  	@Override
      public void onSensorChanged(SensorEvent event) {
  		if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
  			return;
  		}

  		// Trace: first reading 5.0 gives far=5.0; a next reading of 0.0 gives closer=0.0, while
  		// 8.0 instead gives closer=5.0 and far=8.0. An equal reading leaves the values unset.
  		if (mCloserValue == -1 || mFartherValue == -1) {// 在第一次,赋初始值
  			if (mFartherValue == -1) {
  				mFartherValue = event.values[0];
  			} else {
  				if (mFartherValue > event.values[0]) {// 此为靠近
  					mCloserValue = event.values[0];
  				} else if (mFartherValue < event.values[0]) {// 此为远离
  					mCloserValue = mFartherValue;
  					mFartherValue = event.values[0];
  				}
  			}
  		}

  		// Only a reading exactly equal to the close value selects the earpiece; every other
  		// reading, including all readings before calibration, asks for the loudspeaker, which is a
  		// no-op when already selected.
  		if (mCloserValue == event.values[0]) {
  			setAudioPlayMode(false);
  		} else {// 不是靠近,就当做是离开
  			setAudioPlayMode(true);
  		}
  	}
  };

  private AudioPlayerManager() {
  	mSensorManager = (SensorManager) CoreApp.getInst()
            .getSystemService(Context.SENSOR_SERVICE);
    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    mAudioManager = (AudioManager) CoreApp.getInst().getSystemService(Context.AUDIO_SERVICE);
  }

  /**
   * Lazily created singleton; synchronized so concurrent first calls build only one instance.
   */
  public static synchronized AudioPlayerManager getIns() {
      if (null == _ins) {
          _ins = new AudioPlayerManager();
      }
      return _ins;
  }

  public void setOnSpeakerChangeListener(OnAudioSpeakerChangeListener li) {
  	mOnAudioSpeakerChangeListener = li;
  }
  
  public void setOnKeepScreenStatusChangeListener(OnKeepScreenStatusChange li){
  	mOnKeepScreenStatusChange = li;
  }

  /**
   * The pending end task is cancelled so its delayed reset to the loudspeaker cannot fire during
   * the new playback.
   */
  public void play(ITaskHandler handler,MoChatVoiceMessage chat) {
  	MoLog.i(TAG, "Play");
  	if(mEndTask != null ){
  		CoreApp.getInst().RemoveFromUI(mEndTask);
  	}
  	
  	// stopToPlay clears the handler field, so the new handler must be stored after it.
  	stopToPlay();//先停止当前的播放,释放资源
  	requestAudioFocus();//请求音频焦点
  	
  	mChatVoiceMessage = chat;
  	this.handler = handler;
  	startToPlay();
  }
  
  public void stop() {
  	stopToPlay();
    abandonAudioFocus();
  }
  
  public boolean isPlaying(String oppoId) {
  	// oppoId must be non-null, since equals is called on it.
  	return mIsPlaying && mChatVoiceMessage != null && oppoId.equals(mChatVoiceMessage.getAttachment());
  }
  
  public boolean isPlaying(int msgId) {
  	return mIsPlaying && mChatVoiceMessage != null && mChatVoiceMessage.getMsgId() == msgId;
  }

  public boolean isPlaying() {
  	return mIsPlaying && mChatVoiceMessage != null;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
  	MoLog.i(TAG, "msg_voic_onCompletion");
  	// When a delayed loudspeaker switch is pending, the playing flag, sensor and keep-screen state
  	// are left as they are and no completion message goes to the handler; observers are told of
  	// the stop and focus is released in both cases.
  	if (mSwitchLouderTask == null) {
  		mIsPlaying = false;
  		endSensor();
  		resumeVolume();
  		setOnKeepScreenStatusChange(false);
		// After 1000 ms this task resets the reported mode to loudspeaker.
		mEndTask = new KTask(this , MSG_END_SENSOR);
		mEndTask.PostToUI(null, 1000);
		// 通知播放结束
		new KTask(handler , IAudioPlayerHandler.MSG_VOICE_COMPLETE).PostToUI(mChatVoiceMessage);
  	}
  	// 通知停止播放
  	_ins.notify(EventType.ID_VOICE_MSG_STOP);
  	
		abandonAudioFocus();
  }

	/**
	 * Runs from MSG_PLAY_NOTIFY; if creating the player throws, mIsPlaying stays false and the
	 * sensor, volume and focus are unwound before MSG_VOICE_STOP is posted.
	 */
	private void playMusic(){
		try {
			cacheAndSetVolumeMax();
			mMediaPlayer = createAndStartPlayer(isLoudspeaker, CacheChat.getAttachmentReadFileWay(mChatVoiceMessage.getAttachment()));
	  	/* 取得播放开始时间 */
	  	mStartPlayTime = System.currentTimeMillis();
	  	
	  	mIsPlaying = true;
	  	MoLog.i(TAG, "msg_voic_play");
			// 通知开始播放
			new KTask(handler , IAudioPlayerHandler.MSG_VOICE_PLAY).PostToUI(null);
			_ins.notify(EventType.ID_VOICE_MSG_PLAY);
			mMediaPlayer.setOnCompletionListener(this);
			startSensor();
	    setOnKeepScreenStatusChange(true);
		} catch (Exception e) {
			e.printStackTrace();
			resumeVolume();
			endSensor();
			abandonAudioFocus();
			new KTask(handler , IAudioPlayerHandler.MSG_VOICE_STOP).PostToUI(null);
		}
 	}
  
  private KTask mEndTask;
	private KTask mSwitchLouderTask;
  /**
   * Mode changes come from the sensor callback and are ignored when the mode is unchanged. While
   * playing, a switch to the loudspeaker in the first 2.5 s is postponed: with playTime 900 the
   * task is posted with delay 1600, carrying the position read now. A switch to the earpiece is
   * made at once, and any earlier pending switch is cancelled first so only one is queued.
   */
  private synchronized void setAudioPlayMode(boolean isLoudspeaker) {
 		if (this.isLoudspeaker == isLoudspeaker) return;
 		this.isLoudspeaker = isLoudspeaker;
  	MoLog.i(TAG, "Play Mode Change");
  	if (mIsPlaying && mMediaPlayer != null) {
  		try {
  			if (mOnAudioSpeakerChangeListener != null)mOnAudioSpeakerChangeListener.OnSpeakerChange(this.isLoudspeaker);
        /* 取得播放位置 */
        int position = mMediaPlayer.getCurrentPosition();
        /* 取得播放开始到切换音道间的时间 */
        long playTime = System.currentTimeMillis() - mStartPlayTime;
	  		if (mSwitchLouderTask != null) {
	  			CoreApp.getInst().RemoveFromUI(mSwitchLouderTask);
	  			mSwitchLouderTask.Clear();
	  			mSwitchLouderTask = null;
	  		}
	  		if (isLoudspeaker && playTime < 2500) {//播放不足2.5秒时，延时到2.5秒再切换到免提
	  			MoLog.e("setAudioPlayMode", ""+playTime);
	  			mSwitchLouderTask = new KTask(this , MSG_SWITCH_LOUDSPEAKER);
	  			mSwitchLouderTask.PostToUI(position, 2500-playTime);
	  		} else
	  			switchPlayer(isLoudspeaker, position);
			} catch (Exception e) {
				e.printStackTrace();
				MoLog.e(TAG, e.toString());
		    /* 若出错, 关闭距离感应 */
				endSensor();
				resumeVolume();
				mIsPlaying = false;
				new KTask(handler , IAudioPlayerHandler.MSG_VOICE_STOP).PostToUI(null);
			}
  	} else {
  		// When nothing is playing, only a change to the loudspeaker is reported to the listener.
  		if (mOnAudioSpeakerChangeListener != null && isLoudspeaker)mOnAudioSpeakerChangeListener.OnSpeakerChange(this.isLoudspeaker);
  	}
 	}
  
  /**
   * The completion listener is detached before stop and release, so tearing down the old player
   * does not run onCompletion. The new player is created on the chosen stream and seeked to the
   * saved position, and the play start time is reset for the next 2.5 s check. If creation throws,
   * mMediaPlayer is left null and the caller resets the state.
   */
  private void switchPlayer(boolean isLoudspeaker, int position) throws Exception {
    mMediaPlayer.setOnCompletionListener(null);
    mMediaPlayer.stop();
    mMediaPlayer.release();
    mMediaPlayer = null;
    _ins.notify(EventType.ID_VOICE_MSG_STOP);
    if (mEqualizer != null){
      mEqualizer.setEnabled(false);
      mEqualizer.release();
    }
    mEqualizer = null;
    /* 取得音道 */
    int streamType = isLoudspeaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
    MoLog.i(TAG, streamType == AudioManager.STREAM_MUSIC ? "AudioManager.STREAM_MUSIC" : "AudioManager.STREAM_VOICE_CALL");
    /* 用新的音道重新创建播放器 */
    mMediaPlayer = createAndStartPlayer(isLoudspeaker, CacheChat.getAttachmentReadFileWay(mChatVoiceMessage.getAttachment()));
    /* 取得播放开始时间 */
    mStartPlayTime = System.currentTimeMillis();
    /* 跳到取样位置开始播放 */
    mMediaPlayer.seekTo(position);
    mMediaPlayer.setOnCompletionListener(this);
  }
  /**
   * Message codes posted to this object and dispatched in handlerTask.
   */
  private static final int MSG_END_SENSOR = 2000;
  private static final int MSG_SWITCH_LOUDSPEAKER = 2001;
  private static final int MSG_PLAY_NOTIFY = 2002;
  @Override
  public void handlerTask(int what, int arg1, int arg2, Object obj) {
  	switch (what) {
  	case MSG_END_SENSOR:
  		mEndTask = null;
  		// The mode is reset only when a speaker listener is registered.
  		if (mOnAudioSpeakerChangeListener != null) {
  			mOnAudioSpeakerChangeListener.OnSpeakerChange(true);// 播放结束，返回loudspeaker状态
  			isLoudspeaker = true;
  		}
  		break;
  	case MSG_SWITCH_LOUDSPEAKER:
  		try {
  			mSwitchLouderTask = null;
  			// obj is the Integer position posted by setAudioPlayMode.
  			switchPlayer(true, (Integer)obj);
  		} catch (Exception e) {
  			e.printStackTrace();
  			endSensor();
  			resumeVolume();
  			mIsPlaying = false;
  			new KTask(handler , IAudioPlayerHandler.MSG_VOICE_STOP).PostToUI(null);
  		}
  		break;
		case MSG_PLAY_NOTIFY:
			playMusic();
  		mDelayPlayTask = null;
			break;
  	}
  }
	
  /**
   * The delay gives stopToPlay a window to cancel the start if play() is called again quickly.
   */
  private void startToPlay(){
  	mDelayPlayTask = new KTask(this, MSG_PLAY_NOTIFY);
  	mDelayPlayTask.PostToUI(null, VOICE_PLAY_PRE_DELAY);
   }
  private static final int VOICE_PLAY_PRE_DELAY = 300;

  /**
   * Both pending tasks are cancelled first so neither runs against a released player.
   * MSG_VOICE_STOP goes to the handler only if the player was actually playing, and the equalizer
   * is released before the player. Volume, sensor and keep-screen state are reset even when there
   * is no player.
   */
  private void stopToPlay() {
		if (mSwitchLouderTask != null) {//正在等待切换到免提
			CoreApp.getInst().RemoveFromUI(mSwitchLouderTask);
			mSwitchLouderTask.Clear();
			mSwitchLouderTask = null;
		}
		if (mDelayPlayTask != null) {
			CoreApp.getInst().RemoveFromUI(mDelayPlayTask);
			mDelayPlayTask.Clear();
			mDelayPlayTask = null;
		}
    if (mMediaPlayer != null) {
      if (mMediaPlayer.isPlaying()) {
        mMediaPlayer.stop();
      	MoLog.i(TAG, "msg_voic_Stop");
    		// 通知停止播放
    		new KTask(handler , IAudioPlayerHandler.MSG_VOICE_STOP).PostToUI(null);
      }
      _ins.notify(EventType.ID_VOICE_MSG_STOP);
      handler = null;
      if (mEqualizer != null){
        mEqualizer.setEnabled(false);
        mEqualizer.release();
      }
      mEqualizer = null;
      mMediaPlayer.release();
      mMediaPlayer = null;
      mIsPlaying = false;
  	}// 在做出stop的动作的时候，应该置null.因为此时正处于播放的状态即有mAudioPlayer。
  	resumeVolume();
  	endSensor();
    setOnKeepScreenStatusChange(false);
  }

  private void startSensor() {
    mSensorManager.registerListener(mSensorListener, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
  }

  private void endSensor() {
    mSensorManager.unregisterListener(mSensorListener, mSensor);
  }
  
  /**
   * Transient focus is asked for on the music stream; a refusal is only logged and playback goes
   * ahead.
   */
  private void requestAudioFocus() {
		MoLog.v(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
  	if (!mAudioFocus) {
  		int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
  		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
  			mAudioFocus = true;
  		} else{
  			MoLog.e(TAG, "AudioManager request Audio Focus result = " + result);
  		}
  	}
  }

  private void abandonAudioFocus() {
		MoLog.v(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);  	
  	if (mAudioFocus) {
  		if ((mAudioManager != null)) {
  			mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
  		}
  		mAudioFocus = false;
  	}
  }
  
  /**
   * On the loudspeaker, at API 14 or later and on devices that do not match either model check, an
   * equalizer with every band at its top level is attached through the shared mEqualizer field; an
   * equalizer failure is logged and ignored. Any other failure releases the equalizer and the
   * player and rethrows, so callers never get a half-built player.
   */
  private MediaPlayer createAndStartPlayer(boolean isLoudspeaker, String uri) throws Exception {
    MediaPlayer mediaPlayer = new MediaPlayer();
    try {
    mediaPlayer.setAudioStreamType(isLoudspeaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
  	
    mediaPlayer.setDataSource(uri);
    boolean stupidPhone = false;
    if (Build.MODEL.toLowerCase().contains("galaxy nexus")) stupidPhone = true;
    if (Build.PRODUCT.toLowerCase().contains("jfltexx")) stupidPhone = true;
  	if (isLoudspeaker && (Build.VERSION.SDK_INT >= 14) && (!stupidPhone)) {
      try {
        // Create the Equalizer object (an AudioEffect subclass) and attach it to our media player, with priority = 0 
        mEqualizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
        mEqualizer.setEnabled(true);

        //Get the number of bands
        short bands = mEqualizer.getNumberOfBands();

        //Get the upper limit of the range in millibels
        short upperEqualizerRange = mEqualizer.getBandLevelRange()[1];
        MoLog.i(TAG, "maxEQLevel: " + upperEqualizerRange);
        
        for (short i = 0; i < bands; i++) {
          mEqualizer.setBandLevel(i, upperEqualizerRange);
        }
      }catch (Exception e) {
        MoLog.i(TAG, "createEqualizer: " + e);
      	e.printStackTrace();
      }
  	}
    mediaPlayer.setVolume(1.0f, 1.0f);
    mediaPlayer.setLooping(false);
    mediaPlayer.prepare();
    mediaPlayer.start();
    } catch (Exception e) {
      if (mEqualizer != null) {
        mEqualizer.release();
        mEqualizer = null;
      }
      mediaPlayer.release();
      throw e;
    }
    return mediaPlayer;
  }
  
  /**
   * Both volume hooks have empty bodies, so the calls to them around playback have no effect.
   */
  private void cacheAndSetVolumeMax() {
  }
	
  private void resumeVolume() {
  }
  
  private void setOnKeepScreenStatusChange(boolean keep) {
    if (mOnKeepScreenStatusChange != null){
    	mOnKeepScreenStatusChange.onKeepScreenStatusChange(keep);
    }
  }
}
