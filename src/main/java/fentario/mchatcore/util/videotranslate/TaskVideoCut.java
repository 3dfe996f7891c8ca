/*
 * Holds one pending cut request: source and target files, start time and maximum length in
 * microseconds, and the progress listener. The worker thread passes the four values to the native
 * cut call. While that call runs, the task is mCurrentTask, so native progress callbacks can find
 * this listener and cancelOperation can recognise the job.
 */
package fentario.mchatcore.util.videotranslate;

class TaskVideoCut extends TaskBase {
	private String mSourceVideoFile = "";// 源文件地址
	private String mTargetVideoFile = "";// 目标文件地址
	private long mStartTimeInMicroSec = 0;// 开始时间
	private long mTimeLenLimitInMicroSec = 0;// 时间长度
	private OnListenerTranslateOrCut mOnTranslateListener = null;

	public TaskVideoCut(int operationId, String sourceVideoFile, String targetVideoFile, long startTimeInMicroSec,
			long timeLenLimitInMicroSec, OnListenerTranslateOrCut onTranslateListener, boolean isPostToUI) {
		super(operationId, isPostToUI);
		this.mSourceVideoFile = sourceVideoFile;
		this.mTargetVideoFile = targetVideoFile;
		this.mStartTimeInMicroSec = startTimeInMicroSec;
		this.mTimeLenLimitInMicroSec = timeLenLimitInMicroSec;
		this.mOnTranslateListener = onTranslateListener;
	}

	public String getSourceVideoFile() {
		return mSourceVideoFile;
	}

	public String getTargetVideoFile() {
		return mTargetVideoFile;
	}

	public long getStartTimeInMicroSec() {
		return mStartTimeInMicroSec;
	}

	public long getTimeLenLimitInMicroSec() {
		return mTimeLenLimitInMicroSec;
	}

	public OnListenerTranslateOrCut getOnTranslateListener() {
		return mOnTranslateListener;
	}
}
