/*
 * Single-method callback handed a boolean when the speaker setting changes.
 */
package fentario.mchatcore.logic.audio;

public interface OnAudioSpeakerChangeListener {
    void OnSpeakerChange(boolean isSpeaker);
}
