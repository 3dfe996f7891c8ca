/*
 * Holds one pending frame-grab request: the video to read, the image file to write, the time in
 * microseconds, a size string passed unchanged to native code, and the listener to notify.
 * VideoTranslateTool keeps it under its operation id until the worker thread pops it. The worker
 * then passes the fields to the native frame call and echoes the same fields back to the listener.
 */
package fentario.mchatcore.util.videotranslate;

class TaskGetVideoFrame extends TaskBase {
	private String mVideoSourceName = "";
	private String mTargetFrameFile = "";
	private long mStartTimeInMicroSec = 0;
	private String mVideoTargetSize = "";
	private OnListenerGetVideoFrame mOnListenerGetVideoFrame = null;

	public TaskGetVideoFrame(int operationId, String videoSourceName, String targetFrameFile,
			long startTimeInMicroSec, String videoTargetSize, OnListenerGetVideoFrame onListenerGetVideoFrame,
			boolean isPostToUI) {
		super(operationId, isPostToUI);
		this.mVideoSourceName = videoSourceName;
		this.mTargetFrameFile = targetFrameFile;
		this.mStartTimeInMicroSec = startTimeInMicroSec;
		this.mVideoTargetSize = videoTargetSize;
		this.mOnListenerGetVideoFrame = onListenerGetVideoFrame;
	}

	public String getVideoSourceName() {
		return mVideoSourceName;
	}

	public String getTargetFrameFile() {
		return mTargetFrameFile;
	}

	public long getStartTimeInMicroSec() {
		return mStartTimeInMicroSec;
	}

	public String getVideoTargetSize() {
		return mVideoTargetSize;
	}

	public OnListenerGetVideoFrame getOnListenerGetVideoFrame() {
		return mOnListenerGetVideoFrame;
	}
}
