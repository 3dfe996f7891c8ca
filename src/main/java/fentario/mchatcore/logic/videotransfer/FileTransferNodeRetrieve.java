/*
 * A queued download of one segment: it takes a new request id from HttpAgent and adds the sequence
 * id. Its callback receives the status byte and content, with null data on timeouts and on
 * deletions of the file.
 */
package fentario.mchatcore.logic.videotransfer;

import fentario.mchatcore.net.http.HttpAgent;

public class FileTransferNodeRetrieve extends FileTransferNodeBase{
    public interface OnRetrieveNodeCallback{
        void callback(FileTransferNodeRetrieve node, boolean success, byte status, long fileId, int creatorUserId, short sequenceId, byte[] data, String reason);
    }

    public short mSequenceId = 0;
    public OnRetrieveNodeCallback mOnRetrieveNodeCallback = null;
    public FileTransferNodeRetrieve(String filePath, long fileId, int createUserId, short sequenceId, OnRetrieveNodeCallback onRetrieveNodeCallback){
        super.init(HttpAgent.getNextId(), filePath, fileId, createUserId);
        this.mSequenceId = sequenceId;
        this.mOnRetrieveNodeCallback = onRetrieveNodeCallback;
    }
}
