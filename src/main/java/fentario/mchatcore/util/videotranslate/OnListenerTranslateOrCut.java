/*
 * Callback for transcode or cut progress, reporting step and success flags plus times in
 * microseconds.
 */
package fentario.mchatcore.util.videotranslate;

/**
 * for listener
 */
public interface OnListenerTranslateOrCut extends OnListenerBase {
	public void onListenerTranslateOrCut(boolean step, boolean success, long timeInMicroSec, long posInMicroSec, long totalInMicroSec);
}
