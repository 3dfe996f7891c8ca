/*
 * Fetches a page of messages from a group, starting at a sequence number, and turns each server
 * MsgInfo into a local chat-message object. genMoRequestDetail sends the group id, start seq,
 * count and direction. processResponseDetail reports a non-zero err_no as a failure. Otherwise it
 * converts the entries, works out hasMore and the seq from which the next query should start, and
 * fetches profiles for senders it does not yet know. It then hands the page to
 * ICallback.onSuccess. Forward (non-reversed) pages are also pushed to PackageDispatcherManager.
 * Every delivery is gated by checkTaskIsAvailable.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.msg.CMD;
import com.fentario.proto.group.msg.MsgInfo;
import com.fentario.proto.group.msg.ReqGetMsg;
import com.fentario.proto.group.msg.RespGetMsg;

import java.io.IOException;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.cache.Cache;
import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.model.gallery.VideoData;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatImageMessage;
import fentario.mchatcore.model.msg.MoChatLocationMessage;
import fentario.mchatcore.model.msg.MoChatNameCardMessage;
import fentario.mchatcore.model.msg.MoChatStickerNewMessage;
import fentario.mchatcore.model.msg.MoChatStickerShareMessage;
import fentario.mchatcore.model.msg.MoChatSystemMessage;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;
import fentario.mchatcore.model.msg.MoChatYoutubeMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.model.sticker.TStickerSetType;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.FileUtil;

public class TaskGroupMsgGetMsg extends TaskGroupMsgBase<ReqGetMsg, RespGetMsg> {
    private static final String TAG = "TaskGroupMsgGetMsg";
    public  int                    mGroup_id;
    /**
     * Sent as the request's seq.
     */
    private long                   mStartSeq;
    private int                    mCount;
    private ICallback              mCallback;
    /**
     * Sent as is_reversed. It also decides whether the user's own messages are skipped, whether
     * outgoing messages get status 16, and whether the page goes to the dispatcher.
     */
    private boolean                mIsReversed     = false;
    /**
     * Never sent to the server. It is only the fallback value reported as the next query start seq
     * when the page gives none.
     */
    private long                   mStopMsgSeq     = 0;

    public TaskGroupMsgGetMsg(ICallback callback, int group_id, long start_seq, long stop_msg_seq, int count, boolean reverse) {
        super();
        mCallback = callback;
        mGroup_id = group_id;
        mStartSeq = start_seq;
        mCount = count;
        mIsReversed = reverse;
        mStopMsgSeq = stop_msg_seq;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_GET_MSG.getValue();
    }

    @Override
    protected ReqGetMsg genMoRequestDetail() {
        return new ReqGetMsg.Builder().group_id(mGroup_id).seq(mStartSeq).count(mCount).
                is_reversed(mIsReversed).build();
    }

    @Override
    protected void onTimeOut() {
        Log.d("xxxxxxxxxxxxxxxxx", "RequestId = " + getRequestId() + "; onTimeOut() : getTaskName = " + getTaskName());
        if(mCallback != null) {
            mCallback.onTimeOut(this);
        }
    }

    @Override
    protected void onFailed(int statusCode) {
        if(mCallback != null) {
            mCallback.onFailed(this, statusCode);
        }
    }

    /**
     * Runs the conversion, profile lookup and delivery. The page is delivered either immediately
     * or, when unknown senders exist, later from the profile task's handler.
     */
    @SuppressWarnings("unused")
    @Override
    protected void processResponseDetail(final int err_no, final String err_msg, RespGetMsg message) throws IOException {
        // Reads message.msg_info before any check, so this method expects a non-null message.
        Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "TaskGroupMsgGetMsg mGroup_id = " + mGroup_id + "; err_no = " + err_no + "; err_msg = " + err_msg + "; message.msg_info.size() = " + message.msg_info.size());
        if (mCallback != null) {
            // The server error number is reported through onFailed, the same method that receives
            // transport status codes, so listeners cannot tell the two apart by method alone.
            if (err_no != 0) {
                mCallback.onFailed(this, err_no);
                return;
            }

            final ArrayList<AChatMessage2> messageArray = new ArrayList<>();

            boolean hasMore = false;
            // end == 0 means more pages exist; for example, end = 1 gives hasMore = false.
            hasMore = message.end == 0;

            // Stays at mStopMsgSeq when the page is empty or its last entry has no seq. Otherwise
            // it is replaced by the seq of the last returned entry.
            long finalQueryStartSeq = mStopMsgSeq;
            for (MsgInfo msgInfo : message.msg_info) {
                // On forward fetches, messages whose sender is the current user are not converted.
                // Reversed fetches keep them. Skipped entries still count for the seq and sender
                // loops below, which read the raw msg_info.
                if (!mIsReversed) {
                    if (msgInfo.sender == Configs.GetUserId()) {
                        continue;
                    }
                }
                MsgOwnerPublicGroup msgOwnerPublicGroup = new MsgOwnerPublicGroup(msgInfo.group_id, msgInfo.sender);
                // The timestamp is multiplied by 1000 in long arithmetic; for example, 1500
                // becomes 1500000.
                long timeInMills = msgInfo.timestamp * 1000L;

                if (msgInfo.msg_body.text_msg != null) {
                    AChatMessage2 textMessage = null;
                    // show_type 0 builds a text message and 1 builds a system message. Any other
                    // value builds nothing, so that entry is dropped.
                    if (msgInfo.msg_body.text_msg.show_type == 0) {
                        int flag = msgInfo.msg_body.text_msg.flag;
                        // Casting flag to byte keeps only its low 8 bits; for example, 257 becomes
                        // 1.
                        textMessage = new MoChatTextMessage(msgOwnerPublicGroup, msgInfo.msg_body.text_msg.text,
                                msgInfo.msg_body.text_msg.color, (byte) flag, timeInMills, msgInfo.msg_id);
                    } else if (msgInfo.msg_body.text_msg.show_type == 1) {
                        textMessage = new MoChatSystemMessage(msgOwnerPublicGroup, msgInfo.msg_body.text_msg.text, timeInMills, msgInfo.msg_id);
                        textMessage.setNeedNotification(true);
                        textMessage.setNeedCount(false);
                    }

                    if (textMessage != null) {
                        addMsgToMessageArrayWithSeq(messageArray, textMessage, msgInfo);
                    }
                } else if (msgInfo.msg_body.img_msg != null) {
                    // Only the first url, width and height are used. An empty list leaves "" or 0
                    // rather than failing.
                    String thumbUrl = "";
                    int information_width = 0;
                    int information_height = 0;
                    if (msgInfo.msg_body.img_msg.urls.size() >= 1) {
                        thumbUrl = msgInfo.msg_body.img_msg.urls.get(0);
                    }
                    if (msgInfo.msg_body.img_msg.length.size() >= 1) {
                        information_width = msgInfo.msg_body.img_msg.length.get(0);
                    }
                    if (msgInfo.msg_body.img_msg.height.size() >= 1) {
                        information_height = msgInfo.msg_body.img_msg.height.get(0);
                    }

                    MoChatImageMessage imageMessage = new MoChatImageMessage(msgOwnerPublicGroup, "", thumbUrl,
                            information_width, information_height,
                            timeInMills, msgInfo.msg_id);

                    addMsgToMessageArrayWithSeq(messageArray, imageMessage, msgInfo);
                } else if (msgInfo.msg_body.sticker_msg != null) {
                    // The sticker set type is derived from the file extension string.
                    StickerObject stickerObject = new StickerObject(msgInfo.msg_body.sticker_msg.set_id, msgInfo.msg_body.sticker_msg.id,
                            msgInfo.msg_body.sticker_msg.bubble_id, TStickerSetType.parseStr(msgInfo.msg_body.sticker_msg.file_ext));
                    MoChatStickerNewMessage stickerMessage = new MoChatStickerNewMessage(msgOwnerPublicGroup, stickerObject,
                            msgInfo.msg_body.sticker_msg.url, msgInfo.msg_body.sticker_msg.bubble_url, msgInfo.msg_body.sticker_msg.text,
                            timeInMills, msgInfo.msg_id);

                    addMsgToMessageArrayWithSeq(messageArray, stickerMessage, msgInfo);
                } else if (msgInfo.msg_body.sticker_share_msg != null) {
                    long msgId = msgInfo.msg_id;
                    MoChatStickerShareMessage shareMessage = new MoChatStickerShareMessage(msgOwnerPublicGroup,
                            msgInfo.msg_body.sticker_share_msg.set_id, msgInfo.msg_body.sticker_share_msg.sticker_set_titile,
                            msgInfo.msg_body.sticker_share_msg.sticker_set_description, msgInfo.msg_body.sticker_share_msg.list_icon_id,
                            timeInMills, msgId);

                    addMsgToMessageArrayWithSeq(messageArray, shareMessage, msgInfo);
                } else if (msgInfo.msg_body.video_msg != null) {
                    // Nothing is downloaded here. A fresh random file name is chosen, and both the
                    // mp4 path in the app media dir and the jpeg thumbnail path are derived from
                    // it, so they share one base name.
                    String sourceVideoFileName = FileUtil.getFileRandomName();
                    String videoUrl = Cache.getAppMediaDir() + sourceVideoFileName + FileUtil.TFileContentType.EVideo_mp4.toFileSuffixStr();
                    String thumbUrl = CacheChat.getChatDataWriteFileWay(sourceVideoFileName, FileUtil.TFileContentType.EImage_jpeg);
                    // Duration is scaled by 1000; for example, 12 becomes 12000.
                    VideoData videoData = new VideoData(videoUrl,thumbUrl,msgInfo.msg_body.video_msg.duration*1000);
                    // Width and height are boxed and may be absent. They are copied only when
                    // present, otherwise VideoData keeps its own values.
                    if (msgInfo.msg_body.video_msg.length != null){
                        videoData.mThumbnailWidth = msgInfo.msg_body.video_msg.length;
                    }
                    if (msgInfo.msg_body.video_msg.height != null){
                        videoData.mThumbnailHeight = msgInfo.msg_body.video_msg.height;
                    }
                    // The cast to short keeps 16 bits; for example, a packet_count of 70000
                    // becomes 4464.
                    int packet_count = msgInfo.msg_body.video_msg.packet_count;
                    MoChatVideoMessage videoMessage = new MoChatVideoMessage(msgOwnerPublicGroup, "", videoData,
                            msgInfo.msg_body.video_msg.preview_frame_url, msgInfo.msg_body.video_msg.video_lenght,
                            msgInfo.msg_body.video_msg.creator_id, msgInfo.msg_body.video_msg.message_id,(short)packet_count,
                            timeInMills, msgInfo.msg_id, MoChatVideoMessage.TVideoFromType.EReceivedVideo);

                    addMsgToMessageArrayWithSeq(messageArray, videoMessage, msgInfo);
                } else if (msgInfo.msg_body.voice_msg != null) {
                    // Writes the AMR clip bytes to chat storage, named by msg_id, while parsing,
                    // and passes the value returned by WriteChatData as the third argument. Each
                    // voice message therefore costs a file write on this thread.
                    MoChatVoiceMessage stVoiceMsg = new MoChatVoiceMessage(msgOwnerPublicGroup, msgInfo.msg_body.voice_msg.duration,
                            CacheChat.WriteChatData(String.valueOf(msgInfo.msg_id), msgInfo.msg_body.voice_msg.arm_clip.toByteArray(),
                                    FileUtil.TFileContentType.EAudio_amr),
                            timeInMills, msgInfo.msg_id);

                    addMsgToMessageArrayWithSeq(messageArray, stVoiceMsg, msgInfo);
                } else if (msgInfo.msg_body.youtube_video_msg != null) {
                    MoChatYoutubeMessage stVideoMsg = new MoChatYoutubeMessage(msgOwnerPublicGroup,
                            msgInfo.msg_body.youtube_video_msg.title,
                            msgInfo.msg_body.youtube_video_msg.thumb_url,
                            msgInfo.msg_body.youtube_video_msg.url,
                            msgInfo.msg_body.youtube_video_msg.duration,
                            msgInfo.msg_body.youtube_video_msg.title,
                            msgInfo.msg_body.youtube_video_msg.id,
                            msgInfo.msg_body.youtube_video_msg.desc,
                            timeInMills,
                            msgInfo.msg_id);

                    addMsgToMessageArrayWithSeq(messageArray, stVideoMsg, msgInfo);
                } else if (msgInfo.msg_body.name_card_msg != null) {
                    MoChatNameCardMessage nameCardMessage = new MoChatNameCardMessage(msgOwnerPublicGroup,
                            msgInfo.msg_body.name_card_msg.uid,
                            msgInfo.msg_body.name_card_msg.name,
                            msgInfo.msg_body.name_card_msg.tag_line,
                            msgInfo.msg_body.name_card_msg.avatar,
                            timeInMills, msgInfo.msg_id);

                    addMsgToMessageArrayWithSeq(messageArray, nameCardMessage, msgInfo);
                } else if (msgInfo.msg_body.location_msg != null) {
                    // The fourth argument is always empty for received locations.
                    MoChatLocationMessage locationMessage = new MoChatLocationMessage(msgOwnerPublicGroup,
                            msgInfo.msg_body.location_msg.address,
                            msgInfo.msg_body.location_msg.longitude,
                            msgInfo.msg_body.location_msg.latitude,
                            "",
                            timeInMills, msgInfo.msg_id);

                    addMsgToMessageArrayWithSeq(messageArray, locationMessage, msgInfo);
                } else if (msgInfo.msg_body.address_book_contact != null) {
                    // address book contacts are ignored
                }
            }

            // The next start seq is the seq of the last raw entry, even if that entry was skipped
            // or dropped above. For example, seqs 101, 102, 103 give 103. If the last entry's seq
            // is null, or the page is empty, it stays mStopMsgSeq.
            if (message.msg_info.size() > 0) {
                MsgInfo lastMsgInfo = message.msg_info.get(message.msg_info.size() - 1);
                if (lastMsgInfo.seq != null) {
                    finalQueryStartSeq = lastMsgInfo.seq;
                }
            }

            // Collects each distinct sender with no cached peer, excluding the current user. This
            // runs over every raw entry, including those not converted.
            ArrayList<Integer> uidToQueryList = new ArrayList<>();
            //提取非本人 且不存在的uid信息
            for (MsgInfo msgInfo : message.msg_info) {
                if (msgInfo.sender == Configs.GetUserId()) {
                    continue;
                }
                if (ContactsManager.getIns().getMonetPeer(msgInfo.sender) == null && !uidToQueryList.contains(msgInfo.sender)) {
                    uidToQueryList.add(msgInfo.sender);
                }
            }
            //发送网络请求，获取profile
            if (uidToQueryList.size() > 0) {
                // hasMore and finalQueryStartSeq are reassigned above, so they are not effectively
                // final. Final copies are needed before the anonymous handler can capture them.
                final long stopMsgSeq = finalQueryStartSeq;
                final boolean isHasMore = hasMore;
                KTask iTaskGetProfile = new KTask(new ITaskHandler() {
                    @Override
                    public void handlerTask(int msgWhat, int arg1, int arg2, Object obj) {
                        // Both profile outcomes deliver the same page. Failure only adds a log
                        // line, so messages are reported even when profiles could not be loaded.
                        if (msgWhat == ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS) {
                            // Checked when the asynchronous profile result arrives, not when the
                            // request was made. A false result drops the page silently.
                            if (mCallback.checkTaskIsAvailable()) {
                                mCallback.onSuccess(TaskGroupMsgGetMsg.this, err_no, err_msg, isHasMore, stopMsgSeq, messageArray);
                                // Only forward fetches go to the dispatcher; reversed pages are
                                // returned to the caller alone.
                                if(!mIsReversed) {
                                    PackageDispatcherManager.getInstance().handleProtocolReceiveMessage(messageArray, false);
                                }
                            }
                        } else if (msgWhat == ContactsManager.MSG_GET_PROFILE_RESULT_FAILED) {
                            FileUtil.writeLog(CacheLog.getMessageLogFile(), "} else if (msg == ContactsManager.MSG_GET_PROFILE_RESULT_FAILED) {");
                            if (mCallback.checkTaskIsAvailable()) {
                                mCallback.onSuccess(TaskGroupMsgGetMsg.this, err_no, err_msg, isHasMore, stopMsgSeq, messageArray);
                                if(!mIsReversed) {
                                    PackageDispatcherManager.getInstance().handleProtocolReceiveMessage(messageArray, false);
                                }
                            }
                        }
                    }
                });

                // The handler above runs only once this lookup reports one of the two result
                // messages.
                ContactsManagerEx.getIns().getProfileFromServerAsync(iTaskGetProfile, uidToQueryList, false, false);
            } else {
                // With no unknown senders, delivery happens synchronously within this call.
                if (mCallback.checkTaskIsAvailable()) {
                    mCallback.onSuccess(TaskGroupMsgGetMsg.this, err_no, err_msg, hasMore, finalQueryStartSeq, messageArray);
                    if(!mIsReversed) {
                        PackageDispatcherManager.getInstance().handleProtocolReceiveMessage(messageArray, false);
                    }
                } else {
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "processResponseDetail not if (mCallback.checkTaskIsAvailable()) {");
                }
            }
        } else {
            // Without a listener the converted page is discarded; the only trace is this log line.
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "processResponseDetail if (mCallback == null) {");
        }
    }

    /**
     * Stamps a converted message with its seq and direction, then appends it. Entries whose seq is
     * null are dropped here without notice, so they never reach the caller.
     */
    private void addMsgToMessageArrayWithSeq(ArrayList<AChatMessage2> messageArray, AChatMessage2 textMessage, MsgInfo msgInfo) {
        if (messageArray == null || textMessage == null || msgInfo == null || msgInfo.seq == null) {
            return;
        }

        textMessage.setSeq(msgInfo.seq);

        textMessage.setIsReversed(mIsReversed);

        // On reversed fetches, messages that are not incoming, meaning the user's own, get status
        // 16.
        if(mIsReversed && !textMessage.isIncoming()) {
            textMessage.setStatus(16);
        }

        messageArray.add(textMessage);
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    public interface ICallback {
        /**
         * Called before every onSuccess. Returning false suppresses both the callback and the
         * dispatcher hand-off.
         */
        public boolean checkTaskIsAvailable();

        /**
         * getMsgFinalQueryStartSeq is the seq of the last raw entry, or the stop seq given to the
         * constructor when none is available. messages holds only the successfully converted
         * entries.
         */
        public void onSuccess(TaskGroupMsgGetMsg task, int err_no, String err_msg, boolean isHasMore, long getMsgFinalQueryStartSeq, ArrayList<AChatMessage2> messages);

        public void onTimeOut(TaskGroupMsgGetMsg task);

        public void onFailed(TaskGroupMsgGetMsg task, int statusCode);
    }
}
