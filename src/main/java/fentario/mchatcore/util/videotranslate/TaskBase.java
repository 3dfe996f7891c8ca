package fentario.mchatcore.util.videotranslate;

/**
 * for associate task with UI
 */
abstract class TaskBase {
	private int mOperationId = -1;
	private boolean mIsPostToUI = false;

	/**
	 * Set only here; the id is the task map key and what cancelOperation compares against.
	 */
	protected TaskBase(int operationId, boolean isPostToUI) {
		this.mOperationId = operationId;
		this.mIsPostToUI = isPostToUI;
	}

	/**
	 * operation id
	 */
	public int getOperationId() {
		return mOperationId;
	}

	/**
	 * true of listen on ui thread
	 */
	public boolean getIsPostToUI() {
		return mIsPostToUI;
	}
}
