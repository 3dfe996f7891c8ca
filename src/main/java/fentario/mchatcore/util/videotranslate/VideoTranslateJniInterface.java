/*
 * Declares the native video routines and loads their libraries once, when the class is
 * initialised. VideoTranslateTool calls these statics on its worker thread, and progress comes
 * back through encodeStepCallBack into the singleton tool.
 */
package fentario.mchatcore.util.videotranslate;

import fentario.mchatcore.util.MoLog;

/**
 * native interface
 * 
 * 
 */
public class VideoTranslateJniInterface {
	private static final String TAG = "VideoTranslateJniInterface";

	static {
		MoLog.d(TAG, "before load videotranslate library");
		// The libraries load in this order before any native method here runs; a failed load
		// aborts class initialisation, so later uses of the class fail too.
		System.loadLibrary("x264");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("videotranslate");
		MoLog.i(TAG, "after load videotranslate library");
		setDebugSetting(1);
	}

	public VideoTranslateJniInterface() {
	}

	/**
	 * get video info
	 */
	static native VideoInfo getVideoInfo(String playFile);

	/**
	 * get the video frame
	 */
	static native void getVideoFrame(String playFile, String pictureFile, long timeMicroSec, String soleSize);

	/**
	 * convert and resize video
	 */
	static native void startTranslate(String inputFile, String outputFile, long startTimeInMicroSec,
			long timeLenLimitInMicroSec, String size, int isTranslteCode);

	/**
	 * cut video
	 */
	static native void startCutVideo(String inputFile, String outputFile, long startTimeInMicroSec,
			long timeLenLimitInMicroSec);

	/**
	 * stop	
	 */
	static native void cancelTranscode();

	/**
	 * common call back
	 */
	private static boolean encodeStepCallBack(boolean encodeStep, boolean encodeSuccess, long timeInMicroSec,
			long stepProgress, long totalInMicroSec) {
		// Private and never called by Java in this class; it forwards to the singleton and returns
		// that method's result, which is always true.
		return VideoTranslateTool.getIns().onListenerTranslateOrCut(encodeStep, encodeSuccess, timeInMicroSec,
				stepProgress, totalInMicroSec);
	}

	/**
	 * set debug setting
	 */
	static native void setDebugSetting(int isDebug);

}
