/*
 * Moves chat video files to and from a file-transfer server in fixed-size segments, one segment at
 * a time, and keeps the message objects and chat UI up to date as it goes. Each public call
 * records the message in a map keyed by message id, then posts a KTask whose background run lands
 * in handlerTask. Uploads read the chunk at mVideoFileTransferedDataLen and start the next chunk
 * from the success callback of the previous one. Retrieves append each fetched segment until
 * mVideoTransferSequenceId reaches mVideoTransferPacketCount, then transcode the file. Videos
 * recorded in-app are transcoded once before upload, and broadcast uploads report to an
 * OnUploadVideoMessage on the UI thread.
 */
package fentario.mchatcore.logic.videotransfer;

import android.util.SparseArray;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.logic.chat.ChatMessageSendManager;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.chat.ChatMessagesNotification;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.FentarioFileHandle;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.videotranslate.OnListenerTranslateOrCut;
import fentario.mchatcore.util.videotranslate.VideoTranslateTool;

/**
 * Lazy singleton that implements ITaskHandler, so every KTask it creates hands its work back to
 * handlerTask with one of the MSG_ constants below.
 */
public class VideoMessageTransferManager implements ITaskHandler
{

    /**
     * Message types that handlerTask switches on. Each value must stay distinct, because the
     * switch is the only dispatch. Only the broadcast-callback type is posted to the UI thread;
     * the others are posted to the background or run directly.
     */
    private static final int MSG_UPLOAD_VIDEO_MESSAGE_COMMON = 256;
    private static final int MSG_UPLOAD_VIDEO_MESSAGE_FOR_BROADCAST = 257;
    private static final int MSG_RETRIEVE_VIDEO_MESSAGE_COMMON = 258;
    private static final int MSG_SUSPEND_TRANSFER_VIDEO_MESSAGE = 259; // 暂停传输
    private static final int MSG_DELETE_VIDEO_MESSAGE_FILE = 260;
    private static final int MSG_UPLOAD_VIDEO_MESSAGE_FOR_BROADCAST_CALLBACK = 261;

    private static final String TAG = "VideoMessageTransferManager";
    /**
     * Created on the first getIns call and reused after that; it is only set inside the
     * synchronized getIns.
     */
    private static VideoMessageTransferManager _ins = null;

    /**
     * Messages with a transfer in progress, keyed by getMsgId(). Every read and write takes the
     * lock on this array, so the async callers and the transfer callbacks can touch it from
     * different threads.
     */
    final private SparseArray<MoChatVideoMessage> mMoChatVideoMessageHashMap = new SparseArray<MoChatVideoMessage>();
    /**
     * Running total, in milliseconds, of successful common-upload segment times across all
     * messages since the singleton was made; it is only written to the log.
     */
    private long netTotalTime = 0;

    private VideoMessageTransferManager()
    {

    }

    /**
     * Synchronized on the class, so two threads calling this at the same time still share one
     * instance.
     */
    public static synchronized VideoMessageTransferManager getIns()
    {
        if (_ins == null)
        {
            _ins = new VideoMessageTransferManager();
        }
        return _ins;
    }

    /**
     * Byte length read from the file for each upload segment. Both branches give 1024 * 128 =
     * 131072 bytes, so the segment size is the same on Wi-Fi and on other networks. For example, a
     * 300000-byte file goes up as 131072 + 131072 + 37856 bytes if the last read returns the rest
     * of the file.
     */
    public static int D_TRANSFER_STEP_LENGTH()
    {
        if (NetworkStateManager.getIsWifiConnect())
        {
            return 1024 * 128;
        }
        else
        {
            return 1024 * 128;
        }
    }

    /**
     * Answers from the map alone: true while an entry for the message id exists, whatever the
     * message's mVideoTransferIsTransfering flag says.
     */
    public boolean isTransfering(MoChatVideoMessage moChatVideoMessage)
    {
        MoChatVideoMessage dupMoChatVideoMessage;
        dupMoChatVideoMessage = getVideoMessage(moChatVideoMessage.getMsgId());
        if (dupMoChatVideoMessage != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns null when no transfer for that id is recorded.
     */
    private MoChatVideoMessage getVideoMessage(int taskKey)
    {
        synchronized (mMoChatVideoMessageHashMap)
        {
            return mMoChatVideoMessageHashMap.get(taskKey);
        }
    }

    /**
     * Adds the message only when its id is not yet in the map. It returns false and keeps the
     * existing entry on a duplicate, so callers that want their own instance stored remove the id
     * first.
     */
    private boolean putVideoMessage(MoChatVideoMessage moChatVideoMessage)
    {
        MoChatVideoMessage dupMoChatVideoMessage;
        dupMoChatVideoMessage = getVideoMessage(moChatVideoMessage.getMsgId());
        if (dupMoChatVideoMessage != null)
        {
            return false;
        }
        else
        {
            synchronized (mMoChatVideoMessageHashMap)
            {
                mMoChatVideoMessageHashMap.put(moChatVideoMessage.getMsgId(), moChatVideoMessage);
            }
        }
        return true;
    }

    /**
     * Removing an id that is not present has no effect, so the many finish and failure paths can
     * call this more than once.
     */
    private void removeVideoMessage(int taskKey)
    {
        synchronized (mMoChatVideoMessageHashMap)
        {
            mMoChatVideoMessageHashMap.remove(taskKey);
        }
    }

    /**
     * The message and callback are packed into an Object[] in this order, and the broadcast case
     * of handlerTask unpacks them in the same order.
     */
    public void uploadVideoMessageForBroadcastAsync(final MoChatVideoMessage moChatVideoMessage, final OnUploadVideoMessage callback)
    {
        // Removing before putting makes the following put store this instance even if an older
        // object with the same id was recorded.
        removeVideoMessage(moChatVideoMessage.getMsgId());
        putVideoMessage(moChatVideoMessage);

        new KTask(this, MSG_UPLOAD_VIDEO_MESSAGE_FOR_BROADCAST).PostToBG(new Object[]{moChatVideoMessage, callback});
    }

    /**
     * Starts the normal upload path, which ends by sending the chat message to the server once all
     * segments are up.
     */
    public void uploadVideoMessageCommonAsync(MoChatVideoMessage moChatVideoMessage)
    {
        removeVideoMessage(moChatVideoMessage.getMsgId());
        putVideoMessage(moChatVideoMessage);
        MoLog.d(TAG, "uploadVideoMessageCommonAsync moChatVideoMessage.GetMsgId() = " + moChatVideoMessage.getMsgId());
        new KTask(this, MSG_UPLOAD_VIDEO_MESSAGE_COMMON).PostToBG(moChatVideoMessage);
    }

    /**
     * Starts a segmented download; the handler ignores the request if this message object already
     * has its transferring flag set.
     */
    public void retrieveVideoMessageCommonAsync(MoChatVideoMessage moChatVideoMessage)
    {
        removeVideoMessage(moChatVideoMessage.getMsgId());
        putVideoMessage(moChatVideoMessage);
        MoLog.d(TAG, "retrieveVideoMessageCommonAsync moChatVideoMessage.GetMsgId() = " + moChatVideoMessage.getMsgId());
        new KTask(this, MSG_RETRIEVE_VIDEO_MESSAGE_COMMON).PostToBG(moChatVideoMessage);
    }

    /**
     * The map entry is removed at once on the caller's thread, so isTransfering turns false before
     * the background task closes the file and tells the transfer layer.
     */
    public void suspendVideoMessageTransferAsync(final MoChatVideoMessage moChatVideoMessage, final boolean isNotify)
    {
        removeVideoMessage(moChatVideoMessage.getMsgId());
        new KTask(this, MSG_SUSPEND_TRANSFER_VIDEO_MESSAGE).PostToBG(new Object[]{moChatVideoMessage, isNotify});
    }

    /**
     * Same as the async form, but the suspend work runs on the current thread before this method
     * returns; param1 and param2 are passed as 0 and not read.
     */
    public void suspendVideoMessageTransferInBGThread(final MoChatVideoMessage moChatVideoMessage, final boolean isNotify)
    {
        removeVideoMessage(moChatVideoMessage.getMsgId());
        handlerTask(MSG_SUSPEND_TRANSFER_VIDEO_MESSAGE, 0, 0, new Object[]{moChatVideoMessage, isNotify});
    }

    public void deleteVideoMessageCommonAsync()
    {

    }

    /**
     * Entry point for every KTask made here. It chooses the work by msgType and casts obj to the
     * shape that the matching caller packed, either a message or an Object[].
     */
    @Override
    public void handlerTask(int msgType, int param1, int param2, Object obj)
    {
        switch (msgType)
        {
            // Object[] layout here is {message, callback}, as built by
            // uploadVideoMessageForBroadcastAsync.
            case MSG_UPLOAD_VIDEO_MESSAGE_FOR_BROADCAST:
            {
                final Object[] objArray = (Object[]) (obj);
                final MoChatVideoMessage moChatVideoMessage = (MoChatVideoMessage) (objArray[0]);
                final OnUploadVideoMessage callback = (OnUploadVideoMessage) (objArray[1]);

                // Set before the first callback is posted, so a UI that reads the message when
                // that callback arrives sees it as transferring.
                moChatVideoMessage.mVideoTransferIsTransfering = true;

                // The caller gets a first callback before any transcode or segment, so progress
                // appears at once. If the transcode fails or is cancelled, a failure callback
                // follows.
                doCallbackWhileUploadVideoForBroadcast(true, moChatVideoMessage, callback);

                // 上传到服务器进行分段之前需要执行转码，录制的生成转码后直接重新保存覆盖原文件，并且更新长度等，只执行一次；
                if (moChatVideoMessage.mVideoFromType == MoChatVideoMessage.TVideoFromType.ETakeVideoByCode)
                {
                    if (!moChatVideoMessage.mIsTranscodedVideoForTakeByCode)
                    {
                        // A new random file name each time, so the transcoder never writes to the
                        // file it is reading.
                        final String targetVideoFile = CacheChat.getChatDataWriteFileWay(FileUtil.getFileRandomName(), FileUtil.TFileContentType.EVideo_mp4);
                        // The transcode is asynchronous. For recorded videos that still need it,
                        // the upload only starts from this listener, after the handler has already
                        // returned.
                        VideoTranslateTool.getIns().startTranslateAsync(moChatVideoMessage.mVideoFileWay, targetVideoFile, 0, 0, "", false, new OnListenerTranslateOrCut()
                        {
                            @Override
                            public void onListenerTranslateOrCut(boolean isSuccess, boolean isCanceled, long startIndex, long endIndex, long totalIndex)
                            {
                                // Calls with isSuccess false match neither branch and change
                                // nothing.
                                if (isSuccess && !isCanceled)
                                {
                                    FileUtil.copyFile(targetVideoFile, moChatVideoMessage.mVideoFileWay);
                                    // The length is read again because transcoding changes the
                                    // file size, and the segment loop stops when
                                    // mVideoFileTransferedDataLen reaches this value. The long
                                    // length is narrowed to int to fit the field.
                                    moChatVideoMessage.mVideoFileDataLen = (int) (FileUtil.getFileLength(moChatVideoMessage.mVideoFileWay));
                                    // Marks the file as transcoded, so a later upload of the same
                                    // message skips straight to the segments.
                                    moChatVideoMessage.mIsTranscodedVideoForTakeByCode = true;
                                    doCallbackWhileUploadVideoForBroadcast(true, moChatVideoMessage, callback);

                                    doUploadVideoMessageForBroadcast(moChatVideoMessage, callback);
                                }
                                else if (isSuccess) // the first flag tells the transcode is over, the second that it failed or was cancelled
                                {
                                    moChatVideoMessage.mVideoTransferIsTransfering = false;
                                    doCallbackWhileUploadVideoForBroadcast(false, moChatVideoMessage, callback);
                                    removeVideoMessage(moChatVideoMessage.getMsgId());
                                }
                            }
                        },false);
                    }
                    else
                    {
                        doUploadVideoMessageForBroadcast(moChatVideoMessage, callback);
                    }
                }
                else
                {
                    doUploadVideoMessageForBroadcast(moChatVideoMessage, callback);
                }
                break;
            }
            // Normal upload: the message is first shown as sending, then it is transcoded if
            // needed, then it is uploaded segment by segment.
            case MSG_UPLOAD_VIDEO_MESSAGE_COMMON:
            {
                // Any other object type is dropped silently.
                if (!(obj instanceof MoChatVideoMessage))
                {
                    break;
                }

                final MoChatVideoMessage moChatVideoMessage = (MoChatVideoMessage) (obj);
                moChatVideoMessage.mVideoTransferIsTransfering = true;

                // These updates come before any transcode or upload, so the chat shows the message
                // as sending while the transcode runs.
                ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
                ChatMessagesNotification.getInst().notifySentMsgStateChange(moChatVideoMessage.getProtocolMsgId(), moChatVideoMessage.getMsgOwner(), moChatVideoMessage.getStatus(), -1);// 适用于发送开始的状态提示

                // 上传到服务器进行分段之前需要执行转码，录制的生成转码后直接重新保存覆盖原文件，并且更新长度等，只执行一次；
                if (moChatVideoMessage.mVideoFromType == MoChatVideoMessage.TVideoFromType.ETakeVideoByCode)
                {
                    if (!moChatVideoMessage.mIsTranscodedVideoForTakeByCode)
                    {
                        // Unlike the broadcast path, this path checks that the recorded file
                        // exists and is not empty before it starts a transcode.
                        final String targetVideoFile = CacheChat.getChatDataWriteFileWay(FileUtil.getFileRandomName(), FileUtil.TFileContentType.EVideo_mp4);
                        // When the recorded file is missing or empty, nothing is transcoded or
                        // uploaded and the transfer ends at once.
                        if (FileUtil.isFileExist(moChatVideoMessage.mVideoFileWay) && FileUtil.getFileLength(moChatVideoMessage.mVideoFileWay) > 0)
                        {
                            VideoTranslateTool.getIns().startTranslateAsync(moChatVideoMessage.mVideoFileWay, targetVideoFile, 0, 0, "", false, new OnListenerTranslateOrCut()
                            {
                                @Override
                                public void onListenerTranslateOrCut(boolean isSuccess, boolean isCanceled, long startIndex, long endIndex, long totalIndex)
                                {
                                    // A failed or cancelled transcode ends the transfer;
                                    // mIsTranscodedVideoForTakeByCode stays false, so a resend
                                    // transcodes again.
                                    if (isSuccess && !isCanceled)
                                    {
                                        // Copies the transcoded output over the original path, so
                                        // the upload and any later resend read the transcoded
                                        // file.
                                        FileUtil.copyFile(targetVideoFile, moChatVideoMessage.mVideoFileWay);
                                        moChatVideoMessage.mVideoFileDataLen = (int) (FileUtil.getFileLength(moChatVideoMessage.mVideoFileWay));
                                        moChatVideoMessage.mIsTranscodedVideoForTakeByCode = true;
                                        // The message is stored again with its new length before
                                        // the first segment is sent.
                                        ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                                        ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);

                                        doUploadVideoMessageCommon(moChatVideoMessage);
                                    }
                                    else if (isSuccess) // the first flag tells the transcode is over, the second that it failed or was cancelled
                                    {
                                        moChatVideoMessage.mVideoTransferIsTransfering = false;
                                        removeVideoMessage(moChatVideoMessage.getMsgId());
                                        ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                                        ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
                                    }
                                }
                            },false);
                        }
                        else
                        {
                            // The message leaves the map and is stored with the flag cleared, so
                            // the UI stops showing it as sending.
                            moChatVideoMessage.mVideoTransferIsTransfering = false;
                            removeVideoMessage(moChatVideoMessage.getMsgId());
                            ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                            ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
                        }
                    }
                    else
                    {
                        // Already transcoded on an earlier attempt, so the upload goes on from the
                        // current mVideoFileTransferedDataLen.
                        doUploadVideoMessageCommon(moChatVideoMessage);
                    }
                }
                else
                {
                    doUploadVideoMessageCommon(moChatVideoMessage);
                }
                break;
            }
            // Download request posted by retrieveVideoMessageCommonAsync.
            case MSG_RETRIEVE_VIDEO_MESSAGE_COMMON:
            {
                if (!(obj instanceof MoChatVideoMessage))
                {
                    break;
                }
                MoChatVideoMessage moChatVideoMessage;
                moChatVideoMessage = (MoChatVideoMessage) (obj);
                // Guards against two segment loops for one message object: a second request that
                // arrives while the first is running stops here.
                if (moChatVideoMessage.mVideoTransferIsTransfering)
                {
                    break;
                }
                moChatVideoMessage.mVideoTransferIsTransfering = true;

                ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);

                // Starts the first segment request; the rest follow from its callbacks.
                doRetrieveVideoMessageCommon(moChatVideoMessage);
                break;
            }
            case MSG_SUSPEND_TRANSFER_VIDEO_MESSAGE:
            {
                // Object[] layout is {message, Boolean isNotify}. The type checks make a wrongly
                // shaped array do nothing.
                final Object[] objArray = (Object[]) (obj);

                if ((objArray[0] instanceof MoChatVideoMessage) && (objArray[1] instanceof Boolean))
                {
                    final MoChatVideoMessage moChatVideoMessage = (MoChatVideoMessage) (objArray[0]);
                    final boolean isNotify = (Boolean) (objArray[1]);

                    // The flag is cleared and the file handle closed before the transfer layer is
                    // told to suspend, so a segment callback that runs later finds the handle
                    // already closed.
                    moChatVideoMessage.mVideoTransferIsTransfering = false;
                    moChatVideoMessage.closeFileHandle();
                    if (isNotify)
                    {
                        ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                        ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
                        ChatMessagesNotification.getInst().notifySentMsgStateChange(moChatVideoMessage.getProtocolMsgId(), moChatVideoMessage.getMsgOwner(), moChatVideoMessage.getStatus(), -1);

                    }
                    // Passes the same path, transfer id and creator id that the upload and
                    // retrieve calls use, so the transfer layer can match the transfer.
                    doSuspendTransferVideoMessage(moChatVideoMessage);
                }
                break;
            }
            // Same array layout and checks as the suspend case, but it ends by asking the server
            // side to delete the stored segments.
            case MSG_DELETE_VIDEO_MESSAGE_FILE:
            {
                final Object[] objArray = (Object[]) (obj);

                if ((objArray[0] instanceof MoChatVideoMessage) && (objArray[1] instanceof Boolean))
                {
                    final MoChatVideoMessage moChatVideoMessage = (MoChatVideoMessage) (objArray[0]);
                    final boolean isNotify = (Boolean) (objArray[1]);

                    moChatVideoMessage.mVideoTransferIsTransfering = false;
                    moChatVideoMessage.closeFileHandle();
                    if (isNotify)
                    {
                        ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                        ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
                        ChatMessagesNotification.getInst().notifySentMsgStateChange(moChatVideoMessage.getProtocolMsgId(), moChatVideoMessage.getMsgOwner(), moChatVideoMessage.getStatus(), -1);
                    }
                    // The result arrives later through the delete callback.
                    doDeleteVideoMessageFile(moChatVideoMessage);
                }
                break;
            }
            // Runs on the UI thread, because doCallbackWhileUploadVideoForBroadcast posts this
            // type with PostToUI.
            case MSG_UPLOAD_VIDEO_MESSAGE_FOR_BROADCAST_CALLBACK:
            {
                if (obj instanceof Object[])
                {
                    final Object[] objArray = (Object[]) (obj);
                    // Array layout is {Boolean isSuccess, message, callback}, as packed by
                    // doCallbackWhileUploadVideoForBroadcast.
                    final boolean isSuccess = (Boolean) (objArray[0]);
                    final MoChatVideoMessage moChatVideoMessage = (MoChatVideoMessage) (objArray[1]);
                    final OnUploadVideoMessage callback = (OnUploadVideoMessage) (objArray[2]);
                    // A null callback is allowed: the result is then dropped.
                    if (callback != null)
                    {
                        callback.callback(isSuccess, moChatVideoMessage);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Uploads one segment and, from the success callback, calls itself for the next one. The loop
     * therefore runs as a chain of callbacks, not as a loop on one thread. The chat message is
     * only sent to the server after the last segment succeeds.
     */
    private void doUploadVideoMessageCommon(final MoChatVideoMessage moChatVideoMessage)
    {
        // The completion check comes before the file is read, so a message that is already fully
        // uploaded is closed and marked done. This path does not call sendMsgToServer.
        if (moChatVideoMessage.mVideoFileTransferedDataLen >= moChatVideoMessage.mVideoFileDataLen)
        {
            // Clamps any overshoot, so progress never shows more than 100 percent.
            moChatVideoMessage.mVideoFileTransferedDataLen = moChatVideoMessage.mVideoFileDataLen;
            moChatVideoMessage.mVideoTransferIsTransfering = false;
            moChatVideoMessage.closeFileHandle();
            ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
            ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
            removeVideoMessage(moChatVideoMessage.getMsgId());
            return;
        }

        // A null handle is handled as a missing file: the user sees a short note and the transfer
        // ends.
        final FentarioFileHandle fentarioFileHandle = moChatVideoMessage.getFileHandle(true);

        if (fentarioFileHandle == null)
        {
            CoreApp.ShowShortNote(TSLProxy.trans("File not exist"));
            moChatVideoMessage.mVideoTransferIsTransfering = false;
            moChatVideoMessage.closeFileHandle();
            ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
            ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
            removeVideoMessage(moChatVideoMessage.getMsgId());
            return;
        }

        // Reads up to 131072 bytes from the current offset. dataLen below takes the real array
        // length, so a short last chunk moves the offset by only what was read.
        final byte[] sectorData = fentarioFileHandle.readFile(moChatVideoMessage.mVideoFileTransferedDataLen, D_TRANSFER_STEP_LENGTH());

        // Captured before the request, so the duration measured in the callback covers the whole
        // network round trip of one segment.
        final long startTime = System.currentTimeMillis();
        final long dataLen = sectorData.length;
        FileTransferManager.getIns().uploadFileSegment(moChatVideoMessage.mVideoFileWay, moChatVideoMessage.mVideoTransferId,
                moChatVideoMessage.mVideoCreateUserId, moChatVideoMessage.mVideoTransferSequenceId, sectorData, new FileTransferNodeUpload.OnUploadNodeCallback()
                {
                    @Override
                    public void callback(FileTransferNodeUpload task, boolean isSuccess, long userId, short sequenceId, String msg)
                    {
                        if (isSuccess)
                        {
                            long endTime = System.currentTimeMillis();
                            long duration = endTime - startTime;
                            // Only successful segments are added to the running total.
                            netTotalTime += duration;
                            // Speed in KB/s. For example, 131072 bytes in 500 ms gives 128 / 0.5 =
                            // 256. The division is in double, so a zero duration logs Infinity
                            // instead of throwing.
                            MoLog.d(TAG, "startTime = " + startTime + "; endTime = " + endTime + "; interval = " + duration + "; netTotalTime = "
                                    + netTotalTime + "; speed = " + dataLen / 1024.0 / (duration / 1000.0) + "kb/s");

                            // The packet count and sequence id both go up by one per uploaded
                            // segment. After upload, mVideoTransferPacketCount is the number of
                            // segments that retrieve later fetches, using sequence ids 0 up to
                            // that count minus one.
                            moChatVideoMessage.mVideoTransferPacketCount++;
                            moChatVideoMessage.mVideoTransferSequenceId++;
                            moChatVideoMessage.mVideoFileTransferedDataLen += dataLen;
                            // With a 300000-byte file the offset goes 0, 131072, 262144, 300000.
                            // The third success reaches the length and takes the else branch.
                            if (moChatVideoMessage.mVideoFileTransferedDataLen < moChatVideoMessage.mVideoFileDataLen)
                            {
                                moChatVideoMessage.mVideoTransferIsTransfering = true;
                                // Starts the next segment from inside this callback; the
                                // notifications after the if-else still run for this segment.
                                doUploadVideoMessageCommon(moChatVideoMessage);
                            }
                            else
                            {
                                moChatVideoMessage.mVideoTransferIsTransfering = false;
                                moChatVideoMessage.closeFileHandle();
                                // The chat message goes to the server only once every segment is
                                // stored, so the recipient never gets a message whose video is
                                // incomplete.
                                ChatMessageSendManager.getIns().sendMsgToServer(moChatVideoMessage);
                                removeVideoMessage(moChatVideoMessage.getMsgId());
                            }
                        }
                        else
                        {
                            // On failure the counters are left as they are, so a later upload of
                            // this message object starts again at mVideoFileTransferedDataLen and
                            // at the same sequence id.
                            long endTime = System.currentTimeMillis();
                            long duration = endTime - startTime;
                            // Records the target session, the bytes sent so far and the time the
                            // failing segment took.
                            StatisticsFactory.getLoginStatIns().addLogObject(
                                    new LogObject(IStatisticsConstant.ID_CHAT_VIDEO_UPLOAD_FAIL).putParam("target_id", moChatVideoMessage.getSessionId().toString()).putParam("file_size",
                                            moChatVideoMessage.mVideoFileTransferedDataLen).putParam("duration", duration));

                            // 直接删掉记录
                            moChatVideoMessage.mVideoTransferIsTransfering = false;
                            moChatVideoMessage.closeFileHandle();
                            removeVideoMessage(moChatVideoMessage.getMsgId());
                        }
                        // Runs after every segment result, success or failure, so the chat view
                        // follows the progress one segment at a time.
                        ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                        ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
                        ChatMessagesNotification.getInst().notifySentMsgStateChange(moChatVideoMessage.getProtocolMsgId(),
                                moChatVideoMessage.getMsgOwner(), moChatVideoMessage.getStatus(), -1);
                    }
                });
    }

    /**
     * Same segment chain as the common upload, but progress and results go to the caller's
     * callback instead of the chat store, and nothing is sent to the chat server.
     */
    private void doUploadVideoMessageForBroadcast(final MoChatVideoMessage moChatVideoMessage, final OnUploadVideoMessage callback)
    {
        // An upload that is already complete reports success at once, without reading the file.
        if (moChatVideoMessage.mVideoFileTransferedDataLen >= moChatVideoMessage.mVideoFileDataLen)
        {
            moChatVideoMessage.mVideoFileTransferedDataLen = moChatVideoMessage.mVideoFileDataLen;
            moChatVideoMessage.mVideoTransferIsTransfering = false;
            moChatVideoMessage.closeFileHandle();
            doCallbackWhileUploadVideoForBroadcast(true, moChatVideoMessage, callback);
            return;
        }

        // The file handle is opened the same way as in the common path, with getFileHandle(true).
        final FentarioFileHandle fentarioFileHandle = moChatVideoMessage.getFileHandle(true);

        // A missing file is reported to the callback as a failure, as a failed segment upload is.
        if (fentarioFileHandle == null)
        {
            CoreApp.ShowShortNote(TSLProxy.trans("File not exist"));
            moChatVideoMessage.mVideoTransferIsTransfering = false;
            moChatVideoMessage.closeFileHandle();
            doCallbackWhileUploadVideoForBroadcast(false, moChatVideoMessage, callback);
            removeVideoMessage(moChatVideoMessage.getMsgId());
            return;
        }

        // Same 131072-byte segment size and offset rule as the common upload.
        final byte[] sectorData = fentarioFileHandle.readFile(moChatVideoMessage.mVideoFileTransferedDataLen, D_TRANSFER_STEP_LENGTH());

        final long startTime = System.currentTimeMillis();
        final long dataLen = sectorData.length;
        FileTransferManager.getIns().uploadFileSegment(moChatVideoMessage.mVideoFileWay, moChatVideoMessage.mVideoTransferId,
                moChatVideoMessage.mVideoCreateUserId, moChatVideoMessage.mVideoTransferSequenceId, sectorData, new FileTransferNodeUpload.OnUploadNodeCallback()
                {
                    @Override
                    public void callback(FileTransferNodeUpload task, boolean isSuccess, long userId, short sequenceId, String msg)
                    {
                        if (isSuccess)
                        {
                            long endTime = System.currentTimeMillis();
                            long duration = endTime - startTime;
                            MoLog.d(TAG, "startTime = " + startTime + "; endTime = " + endTime + "; interval = " + duration + "; speed = " + dataLen / 1024.0
                                    / (duration / 1000.0) + "kb/s");

                            // Counters advance exactly as in the common upload, so both paths
                            // leave the same packet count for retrieve.
                            moChatVideoMessage.mVideoTransferPacketCount++;
                            moChatVideoMessage.mVideoTransferSequenceId++;
                            moChatVideoMessage.mVideoFileTransferedDataLen += dataLen;
                            if (moChatVideoMessage.mVideoFileTransferedDataLen < moChatVideoMessage.mVideoFileDataLen)
                            {
                                moChatVideoMessage.mVideoTransferIsTransfering = true;
                                // The next segment is started before this segment's progress is
                                // posted.
                                doUploadVideoMessageForBroadcast(moChatVideoMessage, callback);
                                // Progress and final success both arrive with isSuccess true. The
                                // message object itself is passed, so the UI reads its fields as
                                // they are when the posted callback runs.
                                doCallbackWhileUploadVideoForBroadcast(true, moChatVideoMessage, callback);
                            }
                            else
                            {
                                moChatVideoMessage.mVideoTransferIsTransfering = false;
                                moChatVideoMessage.closeFileHandle();
                                // Final success callback; the message leaves the map right after
                                // it is posted.
                                doCallbackWhileUploadVideoForBroadcast(true, moChatVideoMessage, callback);
                                removeVideoMessage(moChatVideoMessage.getMsgId());
                            }
                        }
                        else
                        {
                            // Any segment failure ends the chain and is reported as isSuccess
                            // false. The counters are kept, so a new upload goes on from the
                            // current offset.
                            moChatVideoMessage.mVideoTransferIsTransfering = false;
                            moChatVideoMessage.closeFileHandle();
                            doCallbackWhileUploadVideoForBroadcast(false, moChatVideoMessage, callback);
                            removeVideoMessage(moChatVideoMessage.getMsgId());
                        }
                    }
                });
    }

    /**
     * Moves the callback to the UI thread through the handler's callback case. The array order
     * here must match the unpacking there.
     */
    private void doCallbackWhileUploadVideoForBroadcast(boolean isSuccess, MoChatVideoMessage moChatVideoMessage, final OnUploadVideoMessage callback)
    {
        new KTask(this, MSG_UPLOAD_VIDEO_MESSAGE_FOR_BROADCAST_CALLBACK).PostToUI(new Object[]{isSuccess, moChatVideoMessage, callback});
    }

    private void doSuspendTransferVideoMessage(MoChatVideoMessage moChatVideoMessage)
    {
        // Identifies the transfer by file path, transfer id and creator id, the same triple used
        // to upload and retrieve segments.
        FileTransferManager.getIns().suspendFileSegment(moChatVideoMessage.mVideoFileWay, moChatVideoMessage.mVideoTransferId, moChatVideoMessage.mVideoCreateUserId);
    }

    /**
     * Asks the transfer layer to delete the stored segments and clears the transferring flag when
     * it answers, whatever the result.
     */
    private void doDeleteVideoMessageFile(final MoChatVideoMessage moChatVideoMessage)
    {
        FileTransferManager.getIns().deleteFileSegment(moChatVideoMessage.mVideoFileWay, moChatVideoMessage.mVideoTransferId,
                moChatVideoMessage.mVideoCreateUserId, new FileTransferNodeDelete.OnDeleteNodeCallback()
                {
                    @Override
                    public void callback(FileTransferNodeDelete nodeDelete, boolean isSuccess, long userId, int errorCode, String msg)
                    {
                        if (isSuccess)
                        {
                            moChatVideoMessage.mVideoTransferIsTransfering = false;
                        }
                        else
                        {
                            moChatVideoMessage.mVideoTransferIsTransfering = false;
                        }
                    }
                });
    }

    /**
     * Downloads one segment per call, appending it to the local file, and calls itself from the
     * success callback until the sequence id reaches the packet count.
     */
    private void doRetrieveVideoMessageCommon(final MoChatVideoMessage moChatVideoMessage)
    {
        // mVideoTransferPacketCount is the number of segments to fetch, and
        // mVideoTransferSequenceId is the next one to ask for.
        int packetCount = moChatVideoMessage.mVideoTransferPacketCount;
        int sequenceCount = moChatVideoMessage.mVideoTransferSequenceId;
        // With a packet count of 3, sequence ids 0, 1 and 2 are fetched; when the id reaches 3 the
        // download is complete and stops here.
        if (sequenceCount >= packetCount)
        {
            // Clamps the sequence id to the count, so a count smaller than the id still shows as
            // complete.
            moChatVideoMessage.mVideoTransferSequenceId = moChatVideoMessage.mVideoTransferPacketCount;
            moChatVideoMessage.mVideoTransferIsTransfering = false;
            moChatVideoMessage.closeFileHandle();
            ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
            ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
            removeVideoMessage(moChatVideoMessage.getMsgId());
            return;
        }

        // The handle is obtained once per call, before the request, and each fetched segment is
        // appended to it in order.
        final FentarioFileHandle fentarioFileHandle = moChatVideoMessage.getFileHandle(false);

        // Asks for the segment at the current sequence id. The segments are fetched one at a time
        // in order, so the appends keep the file's byte order.
        FileTransferManager.getIns().retrieveFileSegment(moChatVideoMessage.mVideoFileWay, moChatVideoMessage.mVideoTransferId,
                moChatVideoMessage.mVideoCreateUserId, moChatVideoMessage.mVideoTransferSequenceId, new FileTransferNodeRetrieve.OnRetrieveNodeCallback()
                {
                    @Override
                    public void callback(FileTransferNodeRetrieve task, boolean isSuccess, byte status, long userId, int sequenceId, short oid, byte[] data, String msg)
                    {
                        if (isSuccess)
                        {
                            // Data is appended in arrival order; correct ordering rests on this
                            // call chain asking for one sequence id at a time.
                            fentarioFileHandle.appendBin(data);
                            moChatVideoMessage.mVideoTransferSequenceId++;
                            moChatVideoMessage.mVideoFileTransferedDataLen += data.length;
                            // Clamps the id so it can never pass the packet count, even if the
                            // counter overshoots.
                            if (moChatVideoMessage.mVideoTransferSequenceId > moChatVideoMessage.mVideoTransferPacketCount)
                            {
                                moChatVideoMessage.mVideoTransferSequenceId = moChatVideoMessage.mVideoTransferPacketCount;
                            }
                            if (moChatVideoMessage.mVideoTransferSequenceId < moChatVideoMessage.mVideoTransferPacketCount)
                            {
                                moChatVideoMessage.mVideoTransferIsTransfering = true;
                                // Starts the next segment request before the current progress is
                                // stored and shown.
                                doRetrieveVideoMessageCommon(moChatVideoMessage);
                                ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                                ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
                            }
                            else
                            {
                                // After the last segment the downloaded file is transcoded into a
                                // new random file, which is then copied over mVideoFileWay and
                                // scanned. A transcode that ends failed or cancelled ends the
                                // retrieve without the copy. A missing or empty file ends it with its
                                // progress cleared, so the video shows for download again.
                                moChatVideoMessage.closeFileHandle();
                                // Closes the handle before the file is checked and handed to the
                                // transcoder, so no more appends reach the file while it is read.
                                final long startTranscodeTime = System.currentTimeMillis();
                                final String targetVideoFile = CacheChat.getChatDataWriteFileWay(FileUtil.getFileRandomName(), FileUtil.TFileContentType.EVideo_mp4);
                                // Checks the downloaded file for existence and non-zero length
                                // before transcoding.
                                if (FileUtil.isFileExist(moChatVideoMessage.mVideoFileWay) && FileUtil.getFileLength(moChatVideoMessage.mVideoFileWay) > 0)
                                {
                                    VideoTranslateTool.getIns().startTranslateAsync(moChatVideoMessage.mVideoFileWay, targetVideoFile, 0, 0, "", false, new OnListenerTranslateOrCut()
                                    {
                                        @Override
                                        public void onListenerTranslateOrCut(boolean isSuccess, boolean isCanceled, long startIndex, long endIndex, long totalIndex)
                                        {
                                            if (isSuccess && !isCanceled)
                                            {
                                                // The transcoded output replaces the downloaded file
                                                // at its original path; scanFileOrFolder then runs
                                                // on that path.
                                                FileUtil.copyFile(targetVideoFile, moChatVideoMessage.mVideoFileWay);
                                                FileUtil.scanFileOrFolder(moChatVideoMessage.mVideoFileWay);
                                                final long endTranscodeTime = System.currentTimeMillis();
                                                moChatVideoMessage.mVideoTransferIsTransfering = false;
                                                removeVideoMessage(moChatVideoMessage.getMsgId());
                                                ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                                                ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
                                            }
                                            else if (isSuccess) // the first flag tells the transcode is over, the second that it failed or was cancelled
                                            {
                                                moChatVideoMessage.mVideoTransferIsTransfering = false;
                                                removeVideoMessage(moChatVideoMessage.getMsgId());
                                                ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                                                ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
                                            }
                                        }
                                    },false);
                                }
                                else
                                {
                                    // Resetting the sequence id and byte count makes a later
                                    // retrieve download the video again from the first segment.
                                    moChatVideoMessage.mVideoTransferIsTransfering = false;
                                    moChatVideoMessage.mVideoTransferSequenceId = 0;
                                    moChatVideoMessage.mVideoFileTransferedDataLen = 0;
                                    removeVideoMessage(moChatVideoMessage.getMsgId());
                                }

                                // These updates run as soon as the transcode has started, while
                                // the flag is still true, so the chat shows the video as busy
                                // until the transcode listener stores the final state.
                                ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                                ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
                            }
                        }
                        else
                        {
                            // status -33 suppresses the failure note
                            if (status != -33)
                            {
                                CoreApp.ShowShortNote("retrieve video failed: " + msg);
                            }
                            // On failure the sequence id is kept, so a later retrieve asks again
                            // for the segment that failed.
                            moChatVideoMessage.mVideoTransferIsTransfering = false;
                            moChatVideoMessage.closeFileHandle();
                            removeVideoMessage(moChatVideoMessage.getMsgId());
                            ChatMessagesManager.getIns().handleSentMessage(moChatVideoMessage);
                            ChatMessagesNotification.getInst().notifyMessageUpdate(moChatVideoMessage);
                        }
                    }
                });
    }

    /**
     * Receives broadcast upload progress and results on the UI thread. isSuccess is false only
     * when the file is missing or the transcode or a segment upload fails.
     */
    public interface OnUploadVideoMessage
    {
        /**
         * Called only from the handler's broadcast-callback case, with the flag and message
         * exactly as they were packed when the callback was posted.
         */
        void callback(boolean isSuccess, MoChatVideoMessage moChatVideoMessage);
    }

}
