/*
 * Holds one pending transcode request: source and target files, start time and length limit in
 * microseconds, a target size string, and a flag that chooses whether to re-encode, plus the
 * progress listener. The worker thread hands these to the native translate call and turns the flag
 * into 1 or 0. While that call runs, the task is mCurrentTask, which lets native progress reach
 * the listener and lets cancelOperation stop it.
 */
package fentario.mchatcore.util.videotranslate;

class TaskVideoTranslate extends TaskBase {
	private String mSourceVideoFile = "";// 源文件地址
	private String mTargetVideoFile = "";// 目标文件地址
	private long mStartTimeInMicroSec = 0;// 开始时间
	private long mTimeLenLimitInMicroSec = 0;// 时间长度
	private String mTargetVideoSize = "";// 目标大小
	private boolean mIsTranslteCode = false;// 是否转码
	private OnListenerTranslateOrCut mOnTranslateListener = null;

	public TaskVideoTranslate(int operationId, String sourceVideoFile, String targetVideoFile,
			long startTimeInMicroSec, long timeLenLimitInMicroSec, String targetVideoSize, boolean isTranslteCode,
			OnListenerTranslateOrCut onTranslateListener, boolean isPostToUI) {
		super(operationId, isPostToUI);
		this.mSourceVideoFile = sourceVideoFile;
		this.mTargetVideoFile = targetVideoFile;
		this.mStartTimeInMicroSec = startTimeInMicroSec;
		this.mTimeLenLimitInMicroSec = timeLenLimitInMicroSec;
		this.mTargetVideoSize = targetVideoSize;
		this.mIsTranslteCode = isTranslteCode;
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

	public String getTargetVideoSize() {
		return mTargetVideoSize;
	}

	public boolean getIsTranslteCode() {
		return mIsTranslteCode;
	}

	public OnListenerTranslateOrCut getOnTranslateListener() {
		return mOnTranslateListener;
	}
}
