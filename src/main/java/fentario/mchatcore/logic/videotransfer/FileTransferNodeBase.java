/*
 * Holds the state the manager keeps for each queued node: retry count, in-flight flag and start
 * time, request id, and the path, file id and creator used for matching; init fills the identity
 * fields.
 */
package fentario.mchatcore.logic.videotransfer;

public abstract class FileTransferNodeBase {
	public int mRetryTime = 0;
	public boolean mIsSending = false;
	public long mStartSendingTime = 0;
	public int mRequestId = 0;
	public String mVideoFileWay = null;
	public long mFileId = 0;
	public int mCreateUserId = 0;
	
	public void init(int mRequestId, String mVideoFileWay, long mFileId, int mCreateUserId) {
		this.mRequestId = mRequestId;
		this.mVideoFileWay = mVideoFileWay;
		this.mFileId = mFileId;
		this.mCreateUserId = mCreateUserId;
	}
}
