/*
 * Receives AudioRecorderThread's events on its recording thread: per-pass duration and level,
 * keep-screen on and off, saved-segment and final results, or a cancel.
 */
package fentario.mchatcore.logic.audio;

public interface OnAudioRecordThreadCallBack {

    void cancelRecordingBecauseTooShort();

    void recordingSuccessWillContinue(long duration, long fileKey);

    void recordingSuccess(long duration, long fileKey);

    void cancelRecordingSuccess();

    void onDecibelChanged(int decibel);

    void onRecordDurationChanged(long recordTime);

    //控制屏幕灰暗，锁屏等
    void onKeepScreenStatusChange(boolean keep);
}
