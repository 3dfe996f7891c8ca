/*
 * Callback that receives a video's size and length, along with the source they were read from.
 */
package fentario.mchatcore.util.videotranslate;

/**
 * for listener
 */
public interface OnListenerGetVideoInfo extends OnListenerBase {
	void onListenerGetVideoInfo(String videoSourceName, VideoInfo videoInfo);
}
