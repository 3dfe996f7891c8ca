/*
 * Sends one outgoing public-group chat message to the group message service and records the result
 * through ChatMessagesManager. genMoRequestDetail fills sender, group, protocol message id and
 * timestamp from the message owner, then genMsgBody converts the message into the matching
 * protocol body by its message type. The wrapped message is the only state, and every outcome
 * handler reports it back to ChatMessagesManager by protocol message id and owner. On success it
 * may also store the server sequence number and, for a re-send, replace the stored copy under a
 * new local id.
 */
package fentario.mchatcore.net.monet.fun2;

import android.util.Log;

import com.fentario.proto.group.msg.CMD;
import com.fentario.proto.group.msg.ImgMsg;
import com.fentario.proto.group.msg.LocationMsg;
import com.fentario.proto.group.msg.MsgBody;
import com.fentario.proto.group.msg.NameCardMsg;
import com.fentario.proto.group.msg.ReqSendMsg;
import com.fentario.proto.group.msg.RespSendMsg;
import com.fentario.proto.group.msg.StickerMsg;
import com.fentario.proto.group.msg.StickerShareMsg;
import com.fentario.proto.group.msg.TextMsg;
import com.fentario.proto.group.msg.VideoMsg;
import com.fentario.proto.group.msg.VoiceMsg;
import com.fentario.proto.group.msg.YoutubeVideoMsg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatImageMessage;
import fentario.mchatcore.model.msg.MoChatLocationMessage;
import fentario.mchatcore.model.msg.MoChatNameCardMessage;
import fentario.mchatcore.model.msg.MoChatStickerMessage;
import fentario.mchatcore.model.msg.MoChatStickerNewMessage;
import fentario.mchatcore.model.msg.MoChatStickerShareMessage;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;
import fentario.mchatcore.model.msg.MoChatYoutubeMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;

import okio.ByteString;

public class TaskGroupMsgSendMsg extends TaskGroupMsgBase<ReqSendMsg, RespSendMsg> {
    private static final String TAG = "TaskGroupMsgSendMsg";

    /**
     * The message being sent. It is read when the request is built and again when a reply, failure
     * or timeout arrives, and it is changed in place on success (seq, and msg id for re-sends).
     */
    private AChatMessage2 msg;

    public TaskGroupMsgSendMsg(AChatMessage2 msg) {
        this.msg = msg;
    }

    @Override
    protected int genServiceFunctionCMD() {
        return CMD.CMD_SEND_MSG.getValue();
    }

    @Override
    protected ReqSendMsg genMoRequestDetail() {
        ReqSendMsg.Builder builder = new ReqSendMsg.Builder();
        // The cast assumes a public-group owner. Any other owner type throws ClassCastException. A
        // null owner passes the cast and skips the header fields below, which leaves only the body
        // set.
        MsgOwnerPublicGroup owner = (MsgOwnerPublicGroup) msg.getMsgOwner();
        if (owner != null) {
            // timestamp is getTime() divided by 1000 with integer truncation, so 5,999 becomes 5.
            builder =
                    builder.sender(owner.getMsgOwnerMonetId())
                            .group_id(owner.getPublicGroupId())
                            .msg_id(msg.getProtocolMsgId())
                            .timestamp(msg.getTime() / 1000);
        }
        // The body is built even when the owner is null.
        builder = builder.msg_body(genMsgBody());
        return builder.build();
    }

    /**
     * Reads only msg. For VOICE_MSG it also reads the attachment file from disk, so building the
     * request can do file I/O.
     */
    private MsgBody genMsgBody() {
        MsgBody.Builder builderMsgBody = new MsgBody.Builder();
        // Each case casts msg to the model class for its type and copies its fields into the one
        // matching MsgBody field. A type with no case here yields an empty MsgBody.
        switch (msg.getMessageType()) {
            case TEXT_MESSAGE:
                {
                    MoChatTextMessage textMsg = (MoChatTextMessage) msg;
                    // color, flag and show_type are always sent as 0.
                    TextMsg t =
                            new TextMsg.Builder()
                                    .text(textMsg.GetText())
                                    .color(0)
                                    .flag(0)
                                    .show_type(0)
                                    .build();
                    builderMsgBody = builderMsgBody.text_msg(t);
                    break;
                }

            case IMAGE_MESSAGE:
                {
                    MoChatImageMessage img = (MoChatImageMessage) msg;
                    // The image protocol takes parallel lists, so a single image is sent as lists
                    // of one url, one width and one height, all at index 0.
                    List<String> urls = new ArrayList<>();
                    List<Integer> widths = new ArrayList<>();
                    List<Integer> heights = new ArrayList<>();

                    urls.add(img.getImageUrl());
                    widths.add(img.getImageWidth());
                    heights.add(img.getImageHeight());

                    // The width list goes into the length field.
                    ImgMsg imgMsg =
                            new ImgMsg.Builder()
                                    .urls(urls)
                                    .flag(0)
                                    .length(widths)
                                    .height(heights)
                                    .build();
                    builderMsgBody = builderMsgBody.img_msg(imgMsg);
                    break;
                }

            case LOCATION_MSG:
                {
                    MoChatLocationMessage loc = (MoChatLocationMessage) msg;
                    LocationMsg locationMsg =
                            new LocationMsg.Builder()
                                    .longitude(loc.GetLongitude())
                                    .latitude(loc.GetLatitude())
                                    .address(loc.GetAddress())
                                    .build();
                    builderMsgBody = builderMsgBody.location_msg(locationMsg);
                    break;
                }

            case NAME_CARD_MSG:
                {
                    MoChatNameCardMessage nc = (MoChatNameCardMessage) msg;
                    NameCardMsg nameCardMsg =
                            new NameCardMsg.Builder()
                                    .uid(nc.GetNameCardUserId())
                                    .name(nc.GetNameCardUserName())
                                    .tag_line(nc.GetNameCardUserTagline())
                                    .avatar(nc.GetNameCardAvatar())
                                    .build();
                    builderMsgBody = builderMsgBody.name_card_msg(nameCardMsg);
                    break;
                }

            case VIDEO_MSG:
                {
                    MoChatVideoMessage v = (MoChatVideoMessage) msg;
                    // duration is mVideoLengthInMicroSecond divided by 1000 and cast to int, so
                    // 12,345,678 becomes 12,345. packet_count is also narrowed to int. The
                    // thumbnail height and width fill height and length.
                    VideoMsg videoMsg =
                            new VideoMsg.Builder()
                                    .duration((int) (v.mVideoLengthInMicroSecond / 1000))
                                    .creator_id(v.mVideoCreateUserId)
                                    .message_id(v.mVideoTransferId)
                                    .packet_count((int) v.mVideoTransferPacketCount)
                                    .video_lenght(v.mVideoFileDataLen)
                                    .preview_frame_url(v.mThumbnailUrl)
                                    .height(v.mThumbnailHeight)
                                    .length(v.mThumbnailWidth)
                                    .build();
                    builderMsgBody = builderMsgBody.video_msg(videoMsg);
                    break;
                }

            case VOICE_MSG:
                {
                    MoChatVoiceMessage v = (MoChatVoiceMessage) msg;
                    // The whole attachment file named by getAttachment() is read into memory and
                    // embedded as arm_clip, so the request grows with the recording. mime_type is
                    // fixed to audio/amr.
                    VoiceMsg voiceMsg =
                            new VoiceMsg.Builder()
                                    .arm_clip(
                                            ByteString.of(
                                                    FileUtil.readBin(
                                                            new File(msg.getAttachment()))))
                                    .duration(v.GetDuration())
                                    .mime_type("audio/amr")
                                    .build();
                    builderMsgBody = builderMsgBody.voice_msg(voiceMsg);
                    break;
                }

            case YOUTUBE_MSG:
                {
                    MoChatYoutubeMessage youtube = (MoChatYoutubeMessage) msg;
                    // desc is read through the AChatMessage2 getter and the other fields through
                    // MoChatYoutubeMessage getters; both read the same object.
                    YoutubeVideoMsg youtubeVideoMsg =
                            new YoutubeVideoMsg.Builder()
                                    .url(youtube.GetUrl())
                                    .duration(youtube.GetDuration())
                                    .title(youtube.GetTitle())
                                    .thumb_url(youtube.GetThumbnail())
                                    .id(youtube.GetVideoID())
                                    .desc(msg.getDescription())
                                    .build();
                    builderMsgBody = builderMsgBody.youtube_video_msg(youtubeVideoMsg);
                    break;
                }

            case STICKER_OLD_MSG:
                {
                    MoChatStickerMessage sticker = (MoChatStickerMessage) msg;
                    break;
                }

            case STICKER_NEW_MSG:
                {
                    MoChatStickerNewMessage stickerNew = (MoChatStickerNewMessage) msg;
                    // file_ext calls toTypeStr() on getStickerSetType(), so that value must not be
                    // null or building the body throws.
                    StickerMsg stickerMsg =
                            new StickerMsg.Builder()
                                    .set_id(stickerNew.getSetId())
                                    .id(stickerNew.getStickerId())
                                    .url(stickerNew.getStickerHttpUrl())
                                    .file_ext(stickerNew.getStickerSetType().toTypeStr())
                                    .bubble_id(stickerNew.getBubbleId())
                                    .bubble_url(stickerNew.getBubbleHttpUrl())
                                    .text(stickerNew.getText())
                                    .build();
                    builderMsgBody = builderMsgBody.sticker_msg(stickerMsg);
                    break;
                }

            case STICKER_SHARE_MSG:
                {
                    MoChatStickerShareMessage stickerShare = (MoChatStickerShareMessage) msg;
                    // Only the set's id, title, description and list icon id are sent. No
                    // individual sticker id is included.
                    final StickerShareMsg stickerShareMsg =
                            new StickerShareMsg.Builder()
                                    .set_id(stickerShare.getSetId())
                                    .sticker_set_titile(stickerShare.getSetTitle())
                                    .sticker_set_description(stickerShare.getSetDescription())
                                    .list_icon_id(stickerShare.getListIconId())
                                    .build();
                    builderMsgBody = builderMsgBody.sticker_share_msg(stickerShareMsg);
                    break;
                }
        }

        return builderMsgBody.build();
    }

    @Override
    protected void onTimeOut() {
        Log.d(
                "xxxxxxxxxxxxxxxxx",
                "RequestId = "
                        + getRequestId()
                        + "; onTimeOut() : getTaskName = "
                        + getTaskName());
        // Reports the send as ended with the values 128 and -1. These are the same arguments
        // onFailed and a non-zero err_no pass, so all three outcomes look the same to
        // ChatMessagesManager.
        ChatMessagesManager.getIns()
                .handleSentMessageStates(
                        msg.getProtocolMsgId(), msg.getMsgOwner(), 128, -1);
    }

    @Override
    protected void onFailed(int errNo) {
        // errNo is not forwarded; only the state change is reported.
        ChatMessagesManager.getIns()
                .handleSentMessageStates(
                        msg.getProtocolMsgId(), msg.getMsgOwner(), 128, -1);
    }

    @Override
    protected void processResponseDetail(int err_no, String err_msg, RespSendMsg message)
            throws IOException {

        // Whether the local copy must be written back. It starts false and becomes true when a seq
        // arrives or when the message is being re-sent.
        boolean same_message_found_need_update_db = false;
        // Passed to insertOrUpdateMessage to mark a re-sent message. It is set only in the re-send
        // branch.
        boolean resending = false;

        if (err_no == 0) {
            // A missing reply detail or seq is not treated as an error. The message is still
            // reported as sent below, only without storing a seq.
            if (message == null || message.seq == null) {
                same_message_found_need_update_db = false;
            } else {
                this.msg.setSeq(message.seq);
                same_message_found_need_update_db = true;
            }
            // For a re-send, deleteMessage runs before setMsgId, so it receives the message while
            // it still carries its previous id. The message then takes a fresh id from
            // Configs.GetNextMsgId() and is stored again with resending set.
            if (msg.isOutgoingReSending()) {
                ChatMessagesManager.getIns().deleteMessage(msg, false);

                msg.setMsgId(Configs.GetNextMsgId());
                same_message_found_need_update_db = true;
                resending = true;
            }

            // persist when the server assigned a seq or the message was re-sent
            if (same_message_found_need_update_db)
            {
                ChatMessagesManager.getIns().insertOrUpdateMessage(msg, false, resending);
            }

            // Success is reported with the value 16 and the current time, keyed by the protocol
            // message id and owner.
            ChatMessagesManager.getIns()
                    .handleSentMessageStates(
                            msg.getProtocolMsgId(),
                            msg.getMsgOwner(),
                            16,
                            Util.getCurrentTime());
        } else {
            // Any non-zero err_no takes the same path as a timeout or failure, and err_msg is not
            // used.
            ChatMessagesManager.getIns()
                    .handleSentMessageStates(
                            msg.getProtocolMsgId(),
                            msg.getMsgOwner(),
                            128,
                            -1);
        }
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
