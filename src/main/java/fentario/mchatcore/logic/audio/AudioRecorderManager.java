/*
 * A singleton that starts and stops one AudioRecorderThread at a time and relays its callbacks to
 * the app. Results, too-short, cancel and duration events are posted as KTask messages with the
 * MSG_* codes to the handler given to setTaskHandler, so that handler should be set before
 * startRecoding. Decibel changes are not posted: the listener is called directly on whatever
 * thread the recorder invokes. Keep-screen changes are posted to the UI thread.
 */
package fentario.mchatcore.logic.audio;

import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;

public class AudioRecorderManager {

    private static AudioRecorderManager _ins;
    public static final String TAG = "AudioRecorderManager";
    private ITaskHandler mTaskHandler = null;
    private AudioRecorderThread mRecordingThread = null;

    //音频电平变化的回调
    private OnAudioDecibelChangedListener mOnAudioDecibelChangedListener = null;
    private OnKeepScreenStatusChange mOnKeepScreenStatusChange = null;

    /**
     * Message codes that the task handler receives from the recording callbacks.
     */
    public static final int MSG_CANCELED = 3500;
    public static final int MSG_DURATION_TOO_SHORT = 3501;
    public static final int MSG_START_TRANSCODING = 3502;
    public static final int MSG_END_TRANSCODING = 3503;
    public static final int MSG_END_TRANSCODING_WILL_CONTINUE = 3504;
    public static final int MSG_ON_RECORD_DURATION_CHANGED = 3505;

    private AudioRecorderManager(){

    }

    public static synchronized AudioRecorderManager getIns() {
        if (null == _ins) {
            _ins = new AudioRecorderManager();
        }
        return _ins;
    }
    
    public void setOnKeepScreenStatusChangeListener(OnKeepScreenStatusChange li){
    	mOnKeepScreenStatusChange = li;
    }

    public void setOnDecibelChangeListener(OnAudioDecibelChangedListener li) {
        mOnAudioDecibelChangedListener = li;
    }
    
    public void setTaskHandler(ITaskHandler handler) {
    	mTaskHandler = handler;
    }
    

    /**
     * Returns false when a recording is still active or the thread constructor throws; otherwise
     * the thread is started and true is returned.
     */
    public boolean startRecoding(long benchmarksOfRecordingDuration,boolean autoStart2ndtime) {
        if (isRecording())
            return false;
        MoLog.d(TAG, "yyyyy  public void startRecoding(long fileKey) {");

        try {
            mRecordingThread = new AudioRecorderThread(benchmarksOfRecordingDuration, mRecordingThreadInterface,autoStart2ndtime);
        } catch (Exception e) {
            e.printStackTrace();
            mRecordingThread = null;
            return false;
        }
        mRecordingThread.start();
        return true;

    }

    /**
     * Has no effect when no recording was ever started; the flag is passed on to the thread as is.
     */
    public void stopRecoding(boolean bLoseEfficacy) {
        MoLog.d(TAG, "yyyyy  public void stopRecoding(boolean cancel) {");
        if (null != mRecordingThread)
            mRecordingThread.stopRecoding(bLoseEfficacy);
    }


    public boolean isRecording() {
        // A finished thread is kept but no longer counts, so a new recording can start once its
        // flag is clear and it has exited.
        return mRecordingThread != null && (mRecordingThread.getIsRecording() || mRecordingThread.isAlive());

    }

    // 录音线程的状态回调
    private OnAudioRecordThreadCallBack mRecordingThreadInterface = new OnAudioRecordThreadCallBack() {

        public void recordingSuccess(long totalCost, long fileKey) {
            // obj is an Object[2] holding totalCost and then fileKey, both boxed as Long.
            Object temp[] = new Object[2];
            temp[0] = totalCost;
            temp[1] = fileKey;

            new KTask(mTaskHandler, MSG_END_TRANSCODING).PostToUI(temp);
        }
        
        public void recordingSuccessWillContinue(long totalCost, long fileKey) {
            Object temp[] = new Object[2];
            temp[0] = totalCost;
            temp[1] = fileKey;

            new KTask(mTaskHandler, MSG_END_TRANSCODING_WILL_CONTINUE).PostToUI(temp);
       }

        public void cancelRecordingBecauseTooShort() {
            new KTask(mTaskHandler, MSG_DURATION_TOO_SHORT).PostToUI(null);
        }

        @Override
        public void onDecibelChanged(int db) {
            if( mOnAudioDecibelChangedListener != null ){
                mOnAudioDecibelChangedListener.onDecibelChanged(db);
            }
        }

        @Override
        public void onRecordDurationChanged(long duration) {
            new KTask(mTaskHandler, MSG_ON_RECORD_DURATION_CHANGED).PostToUI(duration);
        }

        @Override
        public void cancelRecordingSuccess() {
            new KTask(mTaskHandler, MSG_CANCELED).PostToUI(null);
        }

        @Override
        public void onKeepScreenStatusChange(boolean keep) {
            // A one-off handler delivers the Boolean on the UI thread; the code 0 is not read by
            // it.
            new KTask(new ITaskHandler() {
                @Override
                public void handlerTask(int action, int arg1, int arg2, Object obj) {
                    boolean keep = (Boolean) obj;
                    if (mOnKeepScreenStatusChange != null) {
                        mOnKeepScreenStatusChange.onKeepScreenStatusChange(keep);
                    }
                }
            }, 0).PostToUI(keep);
        }

    };
}
