/*
 * Queues file segment uploads, retrievals and deletions as nodes and sends them over MonetService
 * one at a time. Public calls add a node and call doFileTranslate, which starts the first idle
 * node only when none is in flight. Server responses arrive through the handle methods and are
 * forwarded to handlerTask via KTask. There they are matched to the in-flight node by request id,
 * reported through that node's callback and removed, after which the next node starts. A
 * self-reposting timeout pass resends nodes that waited 60 seconds and fails them at the third
 * timeout. A login-success event triggers a forced pass that requeues whatever was in flight.
 */
package fentario.mchatcore.logic.videotransfer;

import java.util.ArrayList;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.net.http.HttpAgent;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.net.monet.fun1.MoCommonPayload;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;

public class FileTransferManager implements ITaskHandler, FentarioObserver{
    /**
     * 60,000 ms, compared against System.currentTimeMillis differences since a node started
     * sending.
     */
    private static final int D_SOCKET_TIMEOUT = 1000 * 60;
    /**
     * A node fails once mRetryTime reaches 3: it is sent at retry 0, resent after timeouts one and
     * two, and failed with a timeout callback at the third.
     */
    private static final int D_SOCKET_RETRY_TIME = 3;
    /**
     * At most one node may be in flight; doFileTranslate refuses to start another while any node
     * has mIsSending set.
     */
    private static final int D_MAX_UPLOAD_COUNT = 1;


    /**
     * Status passed to retrieve callbacks on timeout, distinct from the 1 and -1 statuses handled
     * for server responses.
     */
    public static final byte TIMEOUT_ERROR = -33;

    /**
     * Task message codes: the timeout code carries a Boolean in obj, and the others carry one of
     * the private response holders below.
     */
    private static final int MSG_GET_UPLOAD_FILE_SEGMENT_RESPONSE = 256;
    private static final int MSG_GET_RETRIEVE_FILE_SEGMENT_RESPONSE = MSG_GET_UPLOAD_FILE_SEGMENT_RESPONSE + 1;
    private static final int MSG_CAL_DELETE_FILE_SEGMENT_RESPONSE = MSG_GET_RETRIEVE_FILE_SEGMENT_RESPONSE + 1;
    private static final int MSG_CAL_FILE_TRANSLATE_TIMEOUT = MSG_CAL_DELETE_FILE_SEGMENT_RESPONSE + 1;

    private static FileTransferManager _ins;

	public synchronized static FileTransferManager getIns() {
		if (_ins == null) {
            _ins = new FileTransferManager();
        }
        return _ins;
	}



    /**
     * Registers for connection events and starts the periodic timeout pass with isForce false;
     * that pass re-posts itself each time it runs.
     */
    public FileTransferManager(){
        AutoEventRegistration.registerEvent(this);
        new KTask(this, MSG_CAL_FILE_TRANSLATE_TIMEOUT).PostToBG(false,1000);
    }

    /**
     * Shared queue of all pending nodes in submission order; the earliest idle node is the next
     * one sent.
     */
    ArrayList<FileTransferNodeBase> mUploadNodeList = new ArrayList<FileTransferNodeBase>();
    /**
     * Tracks connection state from the events handled in onNotify.
     */
    boolean mIsOnLine = true;

    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> returnList = new ArrayList<Integer>();
        // Connection events, handled in onNotify: ID_ON_LOGIN_SUCCESS means back to normal,
        // ID_ON_DISCONNECT means error.
        returnList.add(EventType.ID_ON_DISCONNECT);
		returnList.add(EventType.ID_ON_LOGIN_SUCCESS);
        return returnList;
    }

    @Override
    public void onNotify(Object observable, int notificationID, Object... extras) {
        switch (notificationID){
            case EventType.ID_ON_LOGIN_SUCCESS: // connection back to normal
                mIsOnLine = true;
                // A forced pass with true requeues every in-flight node at once, so requests
                // outstanding across the reconnect are reissued. It does not re-post itself, so
                // only the unforced chain keeps repeating.
                new KTask(this, MSG_CAL_FILE_TRANSLATE_TIMEOUT).PostToBG(true, 1000);
                break;
            case EventType.ID_ON_DISCONNECT: // connection error
                mIsOnLine = false;
                break;
        }

    }

    /**
     * Queues one segment and tries to start it; the segment waits if another node is already
     * sending.
     */
    public void uploadFileSegment(String filePath, long fileId, int createUserId, short sequenceId, byte[] data, FileTransferNodeUpload.OnUploadNodeCallback onUploadNodeCallback) {
        FileTransferNodeUpload node = new FileTransferNodeUpload(filePath, fileId, createUserId, sequenceId, data, onUploadNodeCallback);
        mUploadNodeList.add(node);

        doFileTranslate();


    }

    /**
     * Same flow for a download; the node gets a fresh request id from HttpAgent in its
     * constructor.
     */
    public void retrieveFileSegment(String filePath, long fileId, int createUserId, short sequenceId, FileTransferNodeRetrieve.OnRetrieveNodeCallback onRetrieveNodeCallback) {
        FileTransferNodeRetrieve node = new FileTransferNodeRetrieve(filePath, fileId, createUserId, sequenceId, onRetrieveNodeCallback);

        mUploadNodeList.add(node);

        doFileTranslate();
    }




    /**
     * Queues a whole-file delete; a successful response also settles every other queued node for
     * the same file id and creator.
     */
    public void deleteFileSegment(String filePath, long fileId, int createUserId, FileTransferNodeDelete.OnDeleteNodeCallback onDeleteNodeCallback) {
        FileTransferNodeDelete node = new FileTransferNodeDelete(filePath, fileId, createUserId, onDeleteNodeCallback);

        mUploadNodeList.add(node);

        doFileTranslate();
    }

    /**
     * Drops every queued node for the given path, file id and creator, including one in flight,
     * without calling its callback, so doFileTranslate can then start the next node. Walking
     * backwards keeps the remaining indexes valid while removing.
     */
    public void suspendFileSegment(String filePath, long fileId, int createUserId) {
        FileTransferNodeBase node;
        for(int i = mUploadNodeList.size() -1; i >= 0; i--) {
            node = mUploadNodeList.get(i);
            if (node.mVideoFileWay.equals(filePath) && node.mFileId == fileId && node.mCreateUserId == createUserId){
                mUploadNodeList.remove(node);
            }
        }
        doFileTranslate();
    }

    /**
     * Starts at most one node. It returns when the queue is empty or a node is already sending.
     * Otherwise it marks the first idle node as sending, stamps its start time, and builds and
     * sends the packet that matches its type. The recursive call then finds that node sending and
     * returns, so it stops after one level.
     */
    private void doFileTranslate(){
        if(mUploadNodeList.size() <= 0){
            return;
        }

        int sendingCount = 0;
        for(FileTransferNodeBase node: mUploadNodeList){
            if(node.mIsSending){
                sendingCount ++ ;
            }
        }

        if(sendingCount >= D_MAX_UPLOAD_COUNT){
            return;
        }

        for(FileTransferNodeBase node: mUploadNodeList){
            if(!node.mIsSending){
                node.mIsSending = true;
                node.mStartSendingTime = System.currentTimeMillis();

                if (node instanceof FileTransferNodeUpload){
                    FileTransferNodeUpload uploadNode = (FileTransferNodeUpload)node;
                    MonetPacket p = MoCommonPayload.uploadFileSegment(uploadNode.mRequestId, uploadNode.mFileId, uploadNode.mSequenceId, uploadNode.mData);
                    // reSend is cleared on every packet; resending is done by the timeout pass,
                    // which first gives the node a new request id.
                    p.reSend = false;
                    MonetService.sendPacket(p);
                }else if (node instanceof FileTransferNodeRetrieve){
                    FileTransferNodeRetrieve retrieveNode = (FileTransferNodeRetrieve)node;
                    MonetPacket p = MoCommonPayload.retrieveFileSegment(retrieveNode.mRequestId, retrieveNode.mCreateUserId, retrieveNode.mFileId, retrieveNode.mSequenceId);
                    p.reSend = false;
                    MonetService.sendPacket(p);
                }else if (node instanceof FileTransferNodeDelete){
                    FileTransferNodeDelete deleteNode = (FileTransferNodeDelete)node;
                    MonetPacket p = MoCommonPayload.deleteFileSegment(deleteNode.mRequestId, deleteNode.mCreateUserId, deleteNode.mFileId);
                    p.reSend = false;
                    MonetService.sendPacket(p);
                }



                break;
            }
        }

        doFileTranslate();
    }



    /**
     * Response entry points: each wraps its fields in a holder and posts it as a KTask, so
     * matching and callbacks run in handlerTask alongside the timeout pass.
     */
    public void handleDeleteFileSegmentResponse(int mRequestId, byte mStatus, long mFileId, int creatorUserId) {
        new KTask(this, MSG_CAL_DELETE_FILE_SEGMENT_RESPONSE).PostToBG(new DeleteFileSegmentResponse(mRequestId, mStatus, mFileId, creatorUserId));
    }

    public void handleUploadFileSegmentResponse(int mRequestId, byte mStatus, long mFileId, short mSequenceId) {
        new KTask(this, MSG_GET_UPLOAD_FILE_SEGMENT_RESPONSE).PostToBG(new UploadFileSegmentResponse(mRequestId, mStatus, mFileId, mSequenceId));
    }

    public void handleRetrieveFileSegmentResponse(int requestId, byte status, long fileId, int creatorUserId, short sequenceId, byte[] content) {
        new KTask(this, MSG_GET_RETRIEVE_FILE_SEGMENT_RESPONSE).PostToBG(new RetrieveFileSegmentResponse(requestId, status, fileId, creatorUserId, sequenceId, content));
    }

    @Override
    public void handlerTask(int msg, int arg1, int arg2, Object obj) {
        long now;
        FileTransferNodeBase node;
        boolean isHandle = false;
        switch (msg) {
            // Example: a node started at 10,000 and checked at 70,000 has waited 60,000 ms, so its
            // retry count rises. Below 3 it is reset to idle with a new request id; at 3 its
            // callback reports failure and it is removed.
            case MSG_CAL_FILE_TRANSLATE_TIMEOUT:
                // Without a Boolean there is no mode to run, so the pass stops and does not
                // re-post.
                if(obj == null){
                    return;
                }
                boolean isForce = (Boolean)obj;
                now = System.currentTimeMillis();
                for(int i = mUploadNodeList.size() -1; i >= 0; i--) {
                    node = mUploadNodeList.get(i);
                    // Only in-flight nodes are examined; idle queued nodes never time out.
                    if (node.mIsSending && (now - node.mStartSendingTime >= D_SOCKET_TIMEOUT || isForce == true)) {
                        // Only a real timeout counts toward the limit; a forced pass alone
                        // requeues a node without using up a retry.
                        if(now - node.mStartSendingTime >= D_SOCKET_TIMEOUT){
                            node.mRetryTime ++;
                        }
                        if(node.mRetryTime >= D_SOCKET_RETRY_TIME) {
                            if (node instanceof FileTransferNodeUpload) {
                                FileTransferNodeUpload uploadNode = (FileTransferNodeUpload) node;
                                uploadNode.mOnUploadNodeCallback.callback(uploadNode, false, uploadNode.mFileId, uploadNode.mSequenceId, "timeout");
                            } else if (node instanceof FileTransferNodeRetrieve) {
                                FileTransferNodeRetrieve retrieveNode = (FileTransferNodeRetrieve) node;
                                retrieveNode.mOnRetrieveNodeCallback.callback(retrieveNode, false, TIMEOUT_ERROR, retrieveNode.mFileId, retrieveNode.mCreateUserId, retrieveNode.mSequenceId, null, "time out");
                            } else if (node instanceof FileTransferNodeDelete) {
                                FileTransferNodeDelete deleteNode = (FileTransferNodeDelete) node;
                                deleteNode.mOnDeleteNodeCallback.callback(deleteNode, false, deleteNode.mFileId, deleteNode.mCreateUserId, "time out");
                            }

                            // Walking from the end means this removal does not shift nodes still
                            // to be visited.
                            mUploadNodeList.remove(node);
                        }else{
                            node.mIsSending = false;
                            // A fresh request id means a late response to the abandoned send no
                            // longer matches, since matching needs both mIsSending and an equal
                            // id.
                            node.mRequestId = HttpAgent.getNextId();
                        }
                    }
                }
                // Restarts the queue after requeuing or removals, then re-posts the unforced pass
                // to keep the periodic check alive.
                doFileTranslate();
                if(isForce == false) {
                    new KTask(this, MSG_CAL_FILE_TRANSLATE_TIMEOUT).PostToBG(false,1000);
                }
                break;
            case MSG_GET_UPLOAD_FILE_SEGMENT_RESPONSE:
                UploadFileSegmentResponse uploadFileSegmentResponse = (UploadFileSegmentResponse) obj;

                // Matches only the in-flight node with this request id and casts it to an upload
                // node. The break right after removal ends the for-each before the list change is
                // seen.
                for(FileTransferNodeBase fileTransferNodeBase: mUploadNodeList){
                    if(fileTransferNodeBase.mIsSending == true && fileTransferNodeBase.mRequestId == uploadFileSegmentResponse.mRequestId){
                        FileTransferNodeUpload fileTransferNodeUpload = (FileTransferNodeUpload)fileTransferNodeBase;
                        // Any status other than -1 counts as success.
                        if(uploadFileSegmentResponse.mStatus == -1){
                            fileTransferNodeUpload.mOnUploadNodeCallback.callback(fileTransferNodeUpload, false, uploadFileSegmentResponse.mFileId, uploadFileSegmentResponse.mSequenceId, "unknown server side error");
                        }else{
                            fileTransferNodeUpload.mOnUploadNodeCallback.callback(fileTransferNodeUpload, true, uploadFileSegmentResponse.mFileId, uploadFileSegmentResponse.mSequenceId, "upload success");
                        }

                        mUploadNodeList.remove(fileTransferNodeUpload);
                        break;
                    }
                }
                doFileTranslate();
                break;
            case MSG_GET_RETRIEVE_FILE_SEGMENT_RESPONSE:
                RetrieveFileSegmentResponse retrieveFileSegmentResponse = (RetrieveFileSegmentResponse) obj;
                for(FileTransferNodeBase fileTransferNodeBase: mUploadNodeList) {
                    if (fileTransferNodeBase.mIsSending == true && fileTransferNodeBase.mRequestId == retrieveFileSegmentResponse.mRequestId) {
                        FileTransferNodeRetrieve fileTransferNodeRetrieve = (FileTransferNodeRetrieve) fileTransferNodeBase;
                        // Status 1 means not found and -1 a server error; any other status is
                        // success. The content array is passed through in every case.
                        if(retrieveFileSegmentResponse.mStatus == 1){
                            fileTransferNodeRetrieve.mOnRetrieveNodeCallback.callback(fileTransferNodeRetrieve, false, retrieveFileSegmentResponse.mStatus, retrieveFileSegmentResponse.mFileId, retrieveFileSegmentResponse.mCreatorUserId, retrieveFileSegmentResponse.mSequenceId, retrieveFileSegmentResponse.mContent, "not found");
                        }else if(retrieveFileSegmentResponse.mStatus == -1){
                            fileTransferNodeRetrieve.mOnRetrieveNodeCallback.callback(fileTransferNodeRetrieve, false, retrieveFileSegmentResponse.mStatus, retrieveFileSegmentResponse.mFileId, retrieveFileSegmentResponse.mCreatorUserId, retrieveFileSegmentResponse.mSequenceId, retrieveFileSegmentResponse.mContent, "unknow server error");
                        }else{
                            fileTransferNodeRetrieve.mOnRetrieveNodeCallback.callback(fileTransferNodeRetrieve, true, retrieveFileSegmentResponse.mStatus, retrieveFileSegmentResponse.mFileId, retrieveFileSegmentResponse.mCreatorUserId, retrieveFileSegmentResponse.mSequenceId, retrieveFileSegmentResponse.mContent, "retrieve success");
                        }

                        mUploadNodeList.remove(fileTransferNodeRetrieve);
                        break;
                    }
                }
                doFileTranslate();
                break;
            case MSG_CAL_DELETE_FILE_SEGMENT_RESPONSE:
                DeleteFileSegmentResponse deleteFileSegmentResponse = (DeleteFileSegmentResponse) obj;
                for(FileTransferNodeBase fileTransferNodeBase: mUploadNodeList) {
                    // Same matching rule as for uploads; isHandle records a successful delete for
                    // the cascade below.
                    if (fileTransferNodeBase.mIsSending == true && deleteFileSegmentResponse.mRequestId == fileTransferNodeBase.mRequestId) {

                        FileTransferNodeDelete fileTransferNodeDelete = (FileTransferNodeDelete) fileTransferNodeBase;
                        if(deleteFileSegmentResponse.mStatus == -1){
                            fileTransferNodeDelete.mOnDeleteNodeCallback.callback(fileTransferNodeDelete, false, deleteFileSegmentResponse.mFileId, deleteFileSegmentResponse.mCreatorUserId, "unknown server side error");
                        }else{
                            fileTransferNodeDelete.mOnDeleteNodeCallback.callback(fileTransferNodeDelete, true, deleteFileSegmentResponse.mFileId, deleteFileSegmentResponse.mCreatorUserId, "delete success");
                            isHandle = true;
                        }

                        mUploadNodeList.remove(fileTransferNodeDelete);
                        break;
                    }
                }

                // after a successful delete, settle every other pending node of the same file
                if(isHandle){
                    // Walks backwards so removals keep indexes valid. Pending deletes of the same
                    // file are reported successful, while uploads and retrievals for it fail with
                    // a fixed reason, retrievals with status -1.
                    for(int i = mUploadNodeList.size() -1; i >= 0; i--) {
                        node = mUploadNodeList.get(i);
                        if(node instanceof FileTransferNodeDelete){
                            FileTransferNodeDelete deleteNode = (FileTransferNodeDelete)node;

                            if(deleteNode.mFileId == deleteFileSegmentResponse.mFileId && deleteNode.mCreateUserId == deleteFileSegmentResponse.mCreatorUserId){
                                deleteNode.mOnDeleteNodeCallback.callback(deleteNode, true, deleteFileSegmentResponse.mFileId, deleteFileSegmentResponse.mCreatorUserId, "delete success");
                                mUploadNodeList.remove(node);
                            }
                        }else if(node instanceof FileTransferNodeUpload){
                            FileTransferNodeUpload uploadNode = (FileTransferNodeUpload)node;
                            if(uploadNode.mFileId == deleteFileSegmentResponse.mFileId && uploadNode.mCreateUserId == deleteFileSegmentResponse.mCreatorUserId) {
                                uploadNode.mOnUploadNodeCallback.callback(uploadNode, false, deleteFileSegmentResponse.mFileId, uploadNode.mSequenceId, "you have delete the upload file content");
                                mUploadNodeList.remove(node);
                            }
                        }else if(node instanceof FileTransferNodeRetrieve){
                            FileTransferNodeRetrieve retrieveNode = (FileTransferNodeRetrieve) node;
                            if(retrieveNode.mFileId == deleteFileSegmentResponse.mFileId && retrieveNode.mCreateUserId == deleteFileSegmentResponse.mCreatorUserId) {
                                retrieveNode.mOnRetrieveNodeCallback.callback(retrieveNode, false, (byte)-1, retrieveNode.mFileId, retrieveNode.mCreateUserId, retrieveNode.mSequenceId, null, "you have delete the upload file content");
                                mUploadNodeList.remove(node);
                            }
                        }
                    }
                }

                // Called after every response, so the next node can start whenever a node was
                // removed.
                doFileTranslate();
                break;
        }
    }

    /**
     * Holders that carry a response's fields from the handle methods to handlerTask as the KTask
     * object.
     */
    private class UploadFileSegmentResponse{
        int mRequestId = 0;
        byte mStatus = 0;
        long mFileId = 0;
        short mSequenceId = 0;

        public UploadFileSegmentResponse(int mRequestId, byte mStatus, long mFileId, short mSequenceId){
            this.mRequestId = mRequestId;
            this.mStatus = mStatus;
            this.mFileId = mFileId;
            this.mSequenceId = mSequenceId;
        }
    }

    private class RetrieveFileSegmentResponse{
        int mRequestId = 0;
        byte mStatus = 0;
        long mFileId = 0;
        int mCreatorUserId = 0;
        short mSequenceId = 0;
        byte[] mContent = null;

        public RetrieveFileSegmentResponse(int mRequestId, byte mStatus, long mFileId, int mCreatorUserId, short mSequenceId, byte[] mContent){
            this.mRequestId = mRequestId;
            this.mStatus = mStatus;
            this.mFileId = mFileId;
            this.mCreatorUserId = mCreatorUserId;
            this.mSequenceId = mSequenceId;
            this.mContent = mContent;
        }
    }

    private class DeleteFileSegmentResponse{
        int mRequestId = 0;
        byte mStatus = 0;
        long mFileId = 0;
        int mCreatorUserId = 0;

        public DeleteFileSegmentResponse(int mRequestId, byte mStatus, long mFileId, int creatorUserId){
            this.mRequestId = mRequestId;
            this.mStatus = mStatus;
            this.mFileId = mFileId;
            this.mCreatorUserId = creatorUserId;
        }
    }


}
