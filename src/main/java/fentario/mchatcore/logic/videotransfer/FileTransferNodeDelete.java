/*
 * A queued whole-file delete: it takes a new request id from HttpAgent and stores the callback
 * through which the manager reports success or failure with a reason string.
 */
package fentario.mchatcore.logic.videotransfer;

import fentario.mchatcore.net.http.HttpAgent;

public class FileTransferNodeDelete extends FileTransferNodeBase{
	public interface OnDeleteNodeCallback{
		void callback(FileTransferNodeDelete node, boolean success, long fileId, int createUserId, String reason);
	}
	public OnDeleteNodeCallback mOnDeleteNodeCallback = null;
	public FileTransferNodeDelete(String filePath, long fileId, int createUserId, OnDeleteNodeCallback onDeleteNodeCallback){
		super.init(HttpAgent.getNextId(), filePath, fileId, createUserId);
		this.mOnDeleteNodeCallback = onDeleteNodeCallback;
	}
}
