/*
 * Holds one pending video-info request, the source path and its listener, under an operation id
 * until the worker thread reads the info and reports it.
 */
package fentario.mchatcore.util.videotranslate;

class TaskGetVideoInfo extends TaskBase {
	private String mSourceName = "";
	private OnListenerGetVideoInfo mOnListenerGetVideoInfo = null;

	public TaskGetVideoInfo(int operationId, String sourceName, OnListenerGetVideoInfo onListenerGetVideoInfo,
			boolean isPostToUI) {
		super(operationId, isPostToUI);
		this.mSourceName = sourceName;
		this.mOnListenerGetVideoInfo = onListenerGetVideoInfo;
	}

	public String getSourceName() {
		return mSourceName;
	}

	public OnListenerGetVideoInfo getOnListenerGetVideoInfo() {
		return mOnListenerGetVideoInfo;
	}
}
