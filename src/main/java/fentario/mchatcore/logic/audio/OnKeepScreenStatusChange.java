/*
 * Standalone form of the keep-screen callback also declared in OnAudioRecordThreadCallBack.
 */
package fentario.mchatcore.logic.audio;

public interface OnKeepScreenStatusChange {
    //控制屏幕灰暗，锁屏等
    void onKeepScreenStatusChange(boolean keep);
}
