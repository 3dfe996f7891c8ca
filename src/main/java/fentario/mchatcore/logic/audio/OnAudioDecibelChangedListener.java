/*
 * Single-method callback that is handed a sound level as an int.
 */
package fentario.mchatcore.logic.audio;

public interface OnAudioDecibelChangedListener {
    void onDecibelChanged(int decibel);
}
