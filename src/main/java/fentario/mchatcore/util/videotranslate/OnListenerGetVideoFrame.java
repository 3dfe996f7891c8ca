/*
 * Callback told after a frame grab finishes, echoing back the request's source, output file, time
 * and size.
 */
package fentario.mchatcore.util.videotranslate;

/**
 * for listener
 *
 */
public interface OnListenerGetVideoFrame extends OnListenerBase {
	void onListenerGetVideoFrame(String videoSourceName, String targetFrameFile, long startTimeMicroSec, String targetVideoSize);
}
