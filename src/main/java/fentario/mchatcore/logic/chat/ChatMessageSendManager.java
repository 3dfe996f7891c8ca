/*
 * Builds outgoing chat messages of each supported kind, registers them locally and dispatches them
 * to the server through background tasks. Most send and forward methods take a fresh id from
 * Configs.GetNextMsgIdToSend and build the message with the current time. They hand it to
 * ChatMessagesManager.handleSentMessage, start delivery through sendMsgToServer (new videos and
 * forwarded old stickers take their own path), notify listeners with notifyNewMessage and return
 * it. sendMsgToServer picks the network task by session type and then by message type; for images
 * and videos it may first download or upload a missing attachment or URL and save the filled-in
 * value before sending. Typing, recording and start-pushing signals go out as one-off tasks and
 * create no message.
 */
package fentario.mchatcore.logic.chat;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import fentario.mchatcore.Configs;
import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.database.onymous.message.DBTableMessages;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.videotransfer.VideoMessageTransferManager;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.gallery.VideoData;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatGameWebMessage;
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
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.PhotoUploadPhotoRequest;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendImage;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendLocation;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendNameCard;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendStickerNew;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendStickerOld;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendStickerShare;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendText;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendVideo;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendVoice;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendYoutube;
import fentario.mchatcore.net.monet.fun1.TaskV1PrivateSendRecording;
import fentario.mchatcore.net.monet.fun1.TaskV1PrivateSendTyping;
import fentario.mchatcore.net.monet.fun1.TaskV1PrivateStartPushing;
import fentario.mchatcore.net.monet.fun1.TaskV1RandomChatSendRecording;
import fentario.mchatcore.net.monet.fun1.TaskV1RandomChatSendTyping;
import fentario.mchatcore.net.monet.fun2.TaskGroupMsgSendMsg;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

/**
 * Handles user initiated chat message actions
 */
public class ChatMessageSendManager {

    /**
     * Lazily created single instance, assigned only inside the synchronized getIns. Apart from
     * this field and two constant strings the class holds no state, so all callers share one
     * dispatcher.
     */
    private static ChatMessageSendManager _ins;

    /**
     * Synchronizing the whole accessor makes the null check and the assignment one step, so two
     * threads calling at the same moment cannot both construct an instance.
     */
    public synchronized static ChatMessageSendManager getIns() {

        if (_ins == null) {
            _ins = new ChatMessageSendManager();
        }
        return _ins;
    }

    /**
     * Private so that getIns is the only way to obtain an instance.
     */
    private ChatMessageSendManager() {

    }

    /**
     * Retries an existing message instead of building a new one, so it keeps its original protocol
     * id and owner. The order is: update its resend status, publish a state change with code 512
     * and -1L, register it again, then run the same sendMsgToServer dispatch as a first send. An
     * image or video whose URL or attachment was filled in by an earlier attempt takes the shorter
     * branch there, because those values were stored on this same object.
     */
    public void handleResentMessage(AChatMessage2 message) {

        message.updateResendStatus();

        // Notify the UI to update the message's send status
        ChatMessagesNotification.getInst().notifySentMsgStateChange(
                message.getProtocolMsgId(), message.getMsgOwner(),
                512, -1L);

        // Registration comes before the send starts, the same order the new-message methods use.
        ChatMessagesManager.getIns().handleSentMessage(message);

        // Send the message to the server again
        sendMsgToServer(message);
    }

    /**
     * Creates a text message with the normal text color from Configs and flags byte 0. It then
     * follows the common sequence: register, start the send task, notify listeners, return the
     * message. Because registration comes first, any state update produced by the send path
     * arrives after ChatMessagesManager has been handed the message.
     */
    public AChatMessage2 sendTextMessage(MsgOwnerBase msgOwner, final String text) {
        final MoChatTextMessage message = new MoChatTextMessage(msgOwner, text, Configs.GetTextNormalColor(),
                (byte) 0, Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * Builds the same text message as sendTextMessage but skips both handleSentMessage and
     * notifyNewMessage. Nothing is registered locally and listeners are not told, although a
     * message id is still consumed from Configs.GetNextMsgIdToSend.
     */
    public AChatMessage2 sendTextMessageNotSave(MsgOwnerBase msgOwner, final String text) {
        final MoChatTextMessage message = new MoChatTextMessage(msgOwner, text, Configs.GetTextNormalColor(),
                (byte) 0, Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

        sendMsgToServer(message);
        return message;
    }

    /**
     * The attachment of the location message is the caller-supplied image string, stored
     * unchanged. The coordinates stay as strings. Delivery goes through the LOCATION_MSG branch of
     * sendMsgToServer, which needs no preparation.
     */
    public AChatMessage2 sendLocationMsg(MsgOwnerBase msgOwner, final String longitude,
                                       final String latitude, final String locationName, final String locationImageBytesBase64) {
        final MoChatLocationMessage message = new MoChatLocationMessage(msgOwner,
                locationName, longitude, latitude, locationImageBytesBase64, Util.getCurrentTime(),
                Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * Wraps an already encoded recording string and its length into a voice message. The data is
     * not written to CacheChat here, unlike forwardVoiceMessage, which copies the cached bytes
     * under the new id.
     */
    public AChatMessage2 sendVoiceMsg(MsgOwnerBase msgOwner, final int length,
                                    final String recordFileDataBase64) {

        final MoChatVoiceMessage message = new MoChatVoiceMessage(msgOwner, length,
                recordFileDataBase64, Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * The title argument fills two constructor positions; url, duration, icon, video id and
     * description come straight from the caller.
     */
    public AChatMessage2 sendYoutubeMsg(MsgOwnerBase msgOwner, final String url,
                                      final int duration, final String iconUri, final String title,
                                      final String vid, final String description) {
        final MoChatYoutubeMessage message = new MoChatYoutubeMessage(msgOwner, title,
                iconUri, url, duration, title, vid, description,
                Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * The id is fetched first because it doubles as the cache key. The photo file at mPhotoPath is
     * read in full and written with CacheChat.WriteChatData under that id as JPEG content, and the
     * returned value becomes the message attachment. The image URL starts empty, so in a public
     * group session sendMsgToServer uploads this attachment before sending. In the other session
     * types a non-empty attachment is sent directly.
     */
    public AChatMessage2 sendImageMessage(MsgOwnerBase msgOwner, PhotoData photoData) {
        long id = Configs.GetNextMsgIdToSend();

        String photoDataBase64 = CacheChat.WriteChatData(String.valueOf(id),
                FileUtil.readBin(new File(photoData.mPhotoPath)),
                FileUtil.TFileContentType.EImage_jpeg);
        final MoChatImageMessage message = new  MoChatImageMessage(msgOwner,
                photoDataBase64, "", photoData.mImageWidth, photoData.mImageHeight,
                Util.getCurrentTime(), id);

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * Copies the given user's id, name, tagline and avatar string into a name card message and
     * sends it through the NAME_CARD_MSG branch.
     */
    public AChatMessage2 sendNameCardMsg(MsgOwnerBase msgOwner, final int userId, final String username,
                                       final String tagline, final String photoBytesBase64) {
        final MoChatNameCardMessage message = new MoChatNameCardMessage(msgOwner,
                userId, username, tagline, photoBytesBase64, Util.getCurrentTime(),
                Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * Unlike the other senders, this one never calls sendMsgToServer. After registering the
     * message it hands it to VideoMessageTransferManager.uploadVideoMessageCommonAsync, which
     * starts the video upload. One id from Configs serves as both the video transfer id and the
     * message id, and the value of FileUtil.getFileLength for mVideoPath, narrowed to int, is
     * recorded as the data length. The thumbnail URL starts empty and the packet count starts at
     * 0.
     */
    public AChatMessage2 sendVideoMsg(MsgOwnerBase msgOwner, final int createUserId, final VideoData videoData,
                                    MoChatVideoMessage.TVideoFromType type) {
        final long seqId = Configs.GetNextMsgIdToSend();
        final int videoLength = (int)FileUtil.getFileLength(videoData.mVideoPath);
        final MoChatVideoMessage message = new MoChatVideoMessage(msgOwner,
                "", videoData, "", videoLength, createUserId, seqId,
                (short)0, Util.getCurrentTime(), seqId, type);

        ChatMessagesManager.getIns().handleSentMessage(message);

        // Start uploading the video
        VideoMessageTransferManager.getIns().uploadVideoMessageCommonAsync(message);

        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * The sticker and bubble URLs are read from the StickerObject itself, so the message carries
     * the object, its resolved links and the text.
     */
    public AChatMessage2 sendStickerNewMsg(MsgOwnerBase msgOwner, StickerObject stickerObj, String text) {

        final MoChatStickerNewMessage message = new MoChatStickerNewMessage(msgOwner,
                stickerObj, stickerObj.getOriginHttpURL(), stickerObj.getBubbleHttpUrl(),
                text, Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);

        return message;
    }

    /**
     * Shares a whole sticker set rather than one sticker: set id, name, country and cover go into
     * the message, which is sent through the STICKER_SHARE_MSG branch.
     */
    public AChatMessage2 sendStickerShareMessage(MsgOwnerBase msgOwner, String setId,
                                               String setName, String setCountry, String setCover) {
        final long seqId = Configs.GetNextMsgIdToSend();
        final MoChatStickerShareMessage message = new MoChatStickerShareMessage(msgOwner,
                setId, setName, setCountry, setCover, Util.getCurrentTime(), seqId);

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);

        return message;
    }

    /**
     * Forwarding builds a new message rather than resending the old one. Game title, icon, content
     * and both action URLs are copied, while owner, timestamp and id are new. The message type
     * this produces decides which sendMsgToServer case runs; a type with no case there starts no
     * task.
     */
    public AChatMessage2 forwardGameWebMessage(MsgOwnerBase msgOwner, MoChatGameWebMessage msg) {
        final MoChatGameWebMessage message = new MoChatGameWebMessage(msgOwner, msg.getGameTitle(), msg.getGameIconUrl(),
                msg.getGameContent(), msg.getGameMainActionUrl(), msg.getGameSubActionUrl(), Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * Copies text, color and flags from the source, so formatting survives forwarding, whereas
     * sendTextMessage resets color and flags.
     */
    public AChatMessage2 forwardTextMessage(MsgOwnerBase msgOwner, MoChatTextMessage msg) {
        final MoChatTextMessage message = new MoChatTextMessage(msgOwner, msg.GetText(),
                msg.GetTextColor(), msg.GetFlags(), Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * Reuses the source's attachment string as it is; unlike the image and voice forwards, nothing
     * is copied in CacheChat.
     */
    public AChatMessage2 forwardLocationMessage(MsgOwnerBase msgOwner, MoChatLocationMessage msg) {
        final MoChatLocationMessage message = new MoChatLocationMessage(msgOwner,
                msg.GetAddress(), msg.GetLongitude(), msg.GetLatitude(), msg.getAttachment(),
                Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * Voice data is copied under the new message id so the forwarded message gets its own cache
     * entry. The cache is first read under the source's protocol id. If that returns null, the
     * bytes come from the file that CacheChat.getAttachmentReadFileWay derives from the source
     * attachment. Either way the bytes are written as AMR audio keyed by the new id, and the value
     * WriteChatData returns becomes the new attachment.
     */
    public AChatMessage2 forwardVoiceMessage(MsgOwnerBase msgOwner, MoChatVoiceMessage msg) {
        final long seqId = Configs.GetNextMsgIdToSend();
        String dt = null;
        byte[] data = CacheChat.ReadChatData(String.valueOf(msg.getProtocolMsgId()));
        if (data != null) {
            dt = CacheChat.WriteChatData(String.valueOf(seqId), data, FileUtil.TFileContentType.EAudio_amr);
        } else {
            String fileName = CacheChat.getAttachmentReadFileWay(msg.getAttachment());
            data = FileUtil.readBin(fileName);
            dt = CacheChat.WriteChatData(String.valueOf(seqId), data, FileUtil.TFileContentType.EAudio_amr);
        }

        // Duration comes from the source; only the data reference, time and id are new.
        final MoChatVoiceMessage message = new MoChatVoiceMessage(msgOwner, msg.GetDuration(),
                dt, Util.getCurrentTime(), seqId);

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * All display fields, including thumbnail and video id, are copied; the title fills two
     * constructor positions as in sendYoutubeMsg.
     */
    public AChatMessage2 forwardYoutubeMessage(MsgOwnerBase msgOwner, MoChatYoutubeMessage msg) {
        final MoChatYoutubeMessage message = new MoChatYoutubeMessage(msgOwner,
                msg.GetTitle(), msg.GetThumbnail(), msg.GetUrl(), msg.GetDuration(),
                msg.GetTitle(), msg.GetVideoID(), msg.getDescription(),
                Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * Copies the image bytes under the new id, trying the cache entry for the source's protocol id
     * first and then the file behind its attachment. If both reads return null, dt stays null and
     * the message still carries the source's image URL. For mo, random, group and broadcast
     * sessions that null attachment makes sendMsgToServer download the image from the URL; with no
     * URL either, the message gets state 128 at once. In a public group session the existing URL
     * means no upload is needed.
     */
    public AChatMessage2 forwardImageMessage(MsgOwnerBase msgOwner, MoChatImageMessage msg) {
        String dt = null;
        long id = Configs.GetNextMsgIdToSend();
        byte[] data = CacheChat.ReadChatData(String.valueOf(msg.getProtocolMsgId()));
        if (data != null) {
            dt = CacheChat.WriteChatData(String.valueOf(id), data, FileUtil.TFileContentType.EImage_jpeg);
        } else {
            data = FileUtil.readBin(CacheChat.getAttachmentReadFileWay(msg.getAttachment()));
            if (data != null) {
                dt = CacheChat.WriteChatData(String.valueOf(id), data, FileUtil.TFileContentType.EImage_jpeg);
            }
        }

        final MoChatImageMessage message = new MoChatImageMessage(msgOwner,
                dt, msg.getImageUrl(), msg.getImageWidth(), msg.getImageHeight(),
                Util.getCurrentTime(), id);

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * Copies the card user's id, name, tagline and avatar from the source; nothing is fetched
     * again.
     */
    public AChatMessage2 forwardNameCardMessage(MsgOwnerBase msgOwner, MoChatNameCardMessage msg) {
        final MoChatNameCardMessage message = new MoChatNameCardMessage(msgOwner,
                msg.GetNameCardUserId(), msg.GetNameCardUserName(), msg.GetNameCardUserTagline(),
                msg.GetNameCardAvatar(), Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * Rebuilds the video data from the source's stored file path, attachment and length. It also
     * copies transfer id, packet count, file length and thumbnail URL, so the forwarded message
     * points at content the source already transferred.
     */
    public AChatMessage2 forwardVideoMessage(MsgOwnerBase msgOwner, MoChatVideoMessage msg) {

        final VideoData videoData = new VideoData(
                msg.mVideoFileWay, msg.getAttachment(), msg.mVideoLengthInMicroSecond);
        final MoChatVideoMessage message = new MoChatVideoMessage(
                msgOwner, "", videoData, msg.mThumbnailUrl, msg.mVideoFileDataLen,
                msg.mVideoCreateUserId, msg.mVideoTransferId, msg.mVideoTransferPacketCount,
                Util.getCurrentTime(), Configs.GetNextMsgIdToSend(), msg.mVideoFromType);

        // The video was already transferred, so mark the transfer as complete
        message.mVideoFileTransferedDataLen = message.mVideoFileDataLen;
        // Setting both counters to their totals leaves no transfer outstanding. For a source of
        // 300000 bytes in 12 packets, the transferred length becomes 300000 and the sequence id
        // 12. The message then goes through sendMsgToServer like the other forwards, not through
        // VideoMessageTransferManager.
        message.mVideoTransferSequenceId = message.mVideoTransferPacketCount;

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * The only forward that bypasses sendMsgToServer. TaskV1MessageSendStickerOld is started
     * directly with the no-argument start, not the 10000 and 5 the STICKER_OLD_MSG case passes,
     * and whatever the session type.
     */
    public AChatMessage2 forwardStickerOldMessage(MsgOwnerBase msgOwner, MoChatStickerMessage msg) {
        MoChatStickerMessage message = new MoChatStickerMessage(msgOwner,
                msg.getBundleId(), msg.getStickerId(),
                msg.getStickerHttpURL(), Util.getCurrentTime(),
                Configs.GetNextMsgIdToSend());
        ChatMessagesManager.getIns().handleSentMessage(message);
        new TaskV1MessageSendStickerOld(message).start();
        ChatMessagesNotification.getInst().notifyNewMessage(message);
        return message;
    }

    /**
     * The StickerObject is rebuilt from the source's set, sticker and bubble ids and set type. The
     * already resolved sticker and bubble URLs are copied from the source rather than read from
     * the new object.
     */
    public AChatMessage2 forwardStickerNewMessage(MsgOwnerBase msgOwner, MoChatStickerNewMessage msg) {
        MoChatStickerNewMessage message = new MoChatStickerNewMessage(msgOwner,
                new StickerObject(msg.getSetId(), msg.getStickerId(), msg.getBubbleId(), msg.getStickerSetType()),
                msg.getStickerHttpUrl(), msg.getBubbleHttpUrl(), msg.getText(),
                Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);

        return message;
    }

    /**
     * Copies set id, title, description and list icon id, in that order, into the four set fields
     * of the share message.
     */
    public AChatMessage2 forwardStickerShareMessage(MsgOwnerBase msgOwner, MoChatStickerShareMessage msg) {
        MoChatStickerShareMessage message = new MoChatStickerShareMessage(msgOwner,
                msg.getSetId(), msg.getSetTitle(), msg.getSetDescription(), msg.getListIconId(),
                Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

        ChatMessagesManager.getIns().handleSentMessage(message);
        sendMsgToServer(message);
        ChatMessagesNotification.getInst().notifyNewMessage(message);

        return message;
    }

    /**
     * Sends a typing indicator only for private and random chats. Any other owner type, null
     * included, matches neither instanceof check and nothing is sent. Random chats pass their
     * session id along with the monet id.
     */
    public void sendTyping(MsgOwnerBase msgOwner, boolean isTyping) {
        if (msgOwner instanceof MsgOwnerPrivate) {
            final int monetId = ((MsgOwnerPrivate) msgOwner).getMonetId();
            new TaskV1PrivateSendTyping(monetId, isTyping).start();
        } else if (msgOwner instanceof MsgOwnerRandomChat) {
            final MsgOwnerRandomChat msgOwnerRandomChat = (MsgOwnerRandomChat) msgOwner;
            final int monetId = msgOwnerRandomChat.getMonetId();
            new TaskV1RandomChatSendTyping(monetId, isTyping,
                    msgOwnerRandomChat.getSessionId()).start();
        }
    }

    /**
     * Same owner dispatch as sendTyping but for the recording indicator; owner types other than
     * the two handled here are ignored.
     */
    public void sendRecording(MsgOwnerBase msgOwner, final boolean isRecording) {

        if (msgOwner instanceof MsgOwnerPrivate) {
            final int monetId = ((MsgOwnerPrivate) msgOwner).getMonetId();
            new TaskV1PrivateSendRecording(monetId, isRecording).start();
        } else if (msgOwner instanceof MsgOwnerRandomChat) {
            final MsgOwnerRandomChat msgOwnerRandomChat = (MsgOwnerRandomChat) msgOwner;
            final int monetId = msgOwnerRandomChat.getMonetId();
            new TaskV1RandomChatSendRecording(monetId, isRecording,
                    msgOwnerRandomChat.getSessionId()).start();
        }
    }

    /**
     * Starts a single TaskV1PrivateStartPushing and writes a log line only when Configs.IsDebug
     * returns true.
     */
    public void sendStartPushingMessages() {
        new TaskV1PrivateStartPushing().start();

        if (Configs.IsDebug()) {
            MoLog.i("ChatsManager", "start pushing messag - first");
        }
    }

    /**
     * Upload URLs returned in public group sessions have this two-character marker replaced before
     * they are stored; for example a result of "x__y" becomes "x0y".
     */
    private static final String FULL_UPLOAD_URL_PLACE_HOLDER = "__";
    /**
     * Replacement for the marker above; String.replace substitutes every occurrence, not just the
     * first.
     */
    private static final String FULL_UPLOAD_URL_ORIGINAL_HOLDER = "0";

    /**
     * Dispatches one message by session type, then by message type. Mo, random, group and
     * broadcast sessions use a dedicated TaskV1 task per message type, while public group sessions
     * send every type through TaskGroupMsgSendMsg. Other session types fall to the outer default
     * and nothing is sent or reported. Every task started here via start gets 10000 and 5. Image
     * and video preparation runs through callbacks, so this method can return before any task has
     * started.
     */
    public void sendMsgToServer(final AChatMessage2 message) {

        switch (message.getSessionType()) {
            case SESSION_TYPE_MO_CHAT:
            case SESSION_TYPE_RANDOM_CHAT:
            case SESSION_TYPE_GROUP_CHAT:
            case SESSION_TYPE_BROADCAST: {
                // Message types with no case here reach the inner default; no task starts and no
                // failure state is set.
                switch (message.getMessageType()) {
                    case IMAGE_MESSAGE: {
                        // An image can only be sent with an attachment, which gives three
                        // outcomes. With an attachment, it is sent now. With an empty attachment
                        // but a URL, it is downloaded first. With both empty, it gets state 128
                        // without any send.
                        final MoChatImageMessage moChatImageMessage = (MoChatImageMessage)message;
                        //try to handle the case where Image attachment is null but Image Url exists
                        if (Util.isNullOrEmpty(moChatImageMessage.getAttachment())) {

                            //attachment is null but url is not null, then load attachment from url first
                            if (!Util.isNullOrEmpty(moChatImageMessage.getImageUrl())) {
                                //load image from url
                                ImageLoaderProxy.getInstance().loadImage(ImageLoaderProxy.TUrlType.ENetUrl,
                                        moChatImageMessage.getImageUrl(), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        //do nothing
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        //if load failed, mark the message as failed to send
                                        ChatMessagesManager.getIns().handleSentMessageStates(
                                                moChatImageMessage.getProtocolMsgId(), moChatImageMessage.getMsgOwner(),
                                                128, -1L);
                                    }

                                    // The downloaded bitmap is written to CacheChat under the
                                    // message's own protocol id and the returned value is set as
                                    // the attachment. The message is saved with
                                    // insertOrUpdateMessage before the send task starts, so a
                                    // later resend finds the attachment present and skips the
                                    // download.
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                                        //if load success, cache the image as the message attachment
                                        moChatImageMessage.setAttachment(
                                                CacheChat.WriteChatData(String.valueOf(moChatImageMessage.getProtocolMsgId()),
                                                        loadedBitmap, FileUtil.TFileContentType.EImage_jpeg));
                                        //update database
                                        DBTableMessages.getIns().insertOrUpdateMessage(moChatImageMessage);
                                        //start send msg to server
                                        new TaskV1MessageSendImage(moChatImageMessage).start(
                                                10000, 5);
                                    }

                                    // A cancelled load sets no state and starts no task, so the
                                    // message stays as it was.
                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        //do nothing
                                    }
                                });
                            } else {
                                //attachment is null, url is null, and this message fail to send to server
                                ChatMessagesManager.getIns().handleSentMessageStates(
                                        moChatImageMessage.getProtocolMsgId(), moChatImageMessage.getMsgOwner(),
                                        128, -1L);
                            }
                        } else {
                            //attachment is not null, start send msg to server
                            new TaskV1MessageSendImage((MoChatImageMessage)message).start(
                                    10000, 5);
                        }

                        break;
                    }
                    // Text, location, voice and name card messages need no preparation and start
                    // their task straight away.
                    case TEXT_MESSAGE: {
                        new TaskV1MessageSendText((MoChatTextMessage)message).start(
                                10000, 5);
                        break;
                    }
                    case LOCATION_MSG: {
                        new TaskV1MessageSendLocation((MoChatLocationMessage)message).start(
                                10000, 5);
                        break;
                    }
                    case VOICE_MSG: {
                        new TaskV1MessageSendVoice((MoChatVoiceMessage)message).start(
                                10000, 5);
                        break;
                    }
                    case NAME_CARD_MSG: {
                        new TaskV1MessageSendNameCard((MoChatNameCardMessage)message).start(
                                10000, 5);
                        break;
                    }
                    case VIDEO_MSG: {
                        // Same three-way logic as the image case, but the check is on the
                        // thumbnail attachment and the fallback source is mThumbnailUrl. A
                        // downloaded thumbnail is cached as JPEG under the protocol id.
                        final MoChatVideoMessage moChatVideoMessage = (MoChatVideoMessage)message;
                        //try to handle the case where Video thumbnail attachment is null but Video thumbnail Url exists
                        if (Util.isNullOrEmpty(moChatVideoMessage.getAttachment())) {

                            //attachment is null but url is not null, then load attachment from url first
                            if (!Util.isNullOrEmpty(moChatVideoMessage.mThumbnailUrl)) {
                                //load image from url
                                ImageLoaderProxy.getInstance().loadImage(ImageLoaderProxy.TUrlType.ENetUrl,
                                        moChatVideoMessage.mThumbnailUrl, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        //do nothing
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        //if load failed, mark the message as failed to send
                                        ChatMessagesManager.getIns().handleSentMessageStates(
                                                moChatVideoMessage.getProtocolMsgId(), moChatVideoMessage.getMsgOwner(),
                                                128, -1L);
                                    }

                                    // The cached thumbnail is saved before sending, so a retry
                                    // goes straight to TaskV1MessageSendVideo.
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                                        //if load success, cache the thumbnail as the message attachment
                                        moChatVideoMessage.setAttachment(
                                                CacheChat.WriteChatData(String.valueOf(moChatVideoMessage.getProtocolMsgId()),
                                                loadedBitmap, FileUtil.TFileContentType.EImage_jpeg));
                                        //update database
                                        DBTableMessages.getIns().insertOrUpdateMessage(moChatVideoMessage);
                                        //start send msg to server
                                        new TaskV1MessageSendVideo(moChatVideoMessage).start(
                                                10000,
                                                5);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        //do nothing
                                    }
                                });
                            } else {
                                //attachment is null, url is null, and this message fail to send to server
                                ChatMessagesManager.getIns().handleSentMessageStates(
                                        moChatVideoMessage.getProtocolMsgId(), moChatVideoMessage.getMsgOwner(),
                                        128, -1L);
                            }
                        } else {
                            //attachment is not null, start send msg to server
                            new TaskV1MessageSendVideo((MoChatVideoMessage)message).start(
                                    10000, 5);
                        }
                        break;
                    }
                    // YouTube and all three sticker kinds also start their task without
                    // preparation.
                    case YOUTUBE_MSG: {
                        new TaskV1MessageSendYoutube((MoChatYoutubeMessage)message).start(
                                10000, 5);
                        break;
                    }
                    case STICKER_OLD_MSG: {
                        new TaskV1MessageSendStickerOld((MoChatStickerMessage)message).start(
                                10000, 5);
                        break;
                    }
                    case STICKER_NEW_MSG: {
                        new TaskV1MessageSendStickerNew((MoChatStickerNewMessage)message).start(
                                10000, 5);
                        break;
                    }
                    case STICKER_SHARE_MSG: {
                        new TaskV1MessageSendStickerShare((MoChatStickerShareMessage)message).start(
                                10000, 5);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Public group sessions send by URL rather than by attachment. An image or video with
            // no URL yet uploads its attachment through PhotoUploadPhotoRequest, stores the
            // rewritten URL, then sends.
            case SESSION_TYPE_PUBLIC_GROUP_CHAT: {

                switch (message.getMessageType()) {
                    case IMAGE_MESSAGE: {
                        final MoChatImageMessage moChatImageMessage = (MoChatImageMessage)message;
                        // An empty image URL triggers an upload of the attachment. A URL already
                        // present, as after an earlier successful upload or when a forward copied
                        // it, is sent at once.
                        if (Util.isNullOrEmpty(moChatImageMessage.getImageUrl())) {
                            // Upload the image first
                            PhotoUploadPhotoRequest uploadPhotoTask = new PhotoUploadPhotoRequest(new IRequestHandler() {
                                @Override
                                public void onSucceeded(int InfoCode1, int InfoCode2, Object result, AARequestWrapper args) {
                                    // The result is cast to String; a null or empty result counts
                                    // as failure and gets state 128, the same as onFailed.
                                    String fullImageUrl = (String) result;
                                    if (!Util.isNullOrEmpty(fullImageUrl)) {
                                        fullImageUrl = fullImageUrl.replace(FULL_UPLOAD_URL_PLACE_HOLDER, FULL_UPLOAD_URL_ORIGINAL_HOLDER);
                                        moChatImageMessage.setImageUrl(fullImageUrl);
                                        // Update the information to database
                                        DBTableMessages.getIns().insertOrUpdateMessage(moChatImageMessage);
                                        // The URL is saved to the database before the group task
                                        // starts, so a resend of this object takes the direct
                                        // branch.
                                        new TaskGroupMsgSendMsg(moChatImageMessage).start(
                                                10000, 5);
                                    } else {
                                        ChatMessagesManager.getIns().handleSentMessageStates(
                                                moChatImageMessage.getProtocolMsgId(), moChatImageMessage.getMsgOwner(),
                                                128, -1L);
                                    }
                                }
                                @Override
                                public void onFailed(int InfoCode1, int InfoCode2, int errCode, AARequestWrapper args) {
                                    ChatMessagesManager.getIns().handleSentMessageStates(
                                            moChatImageMessage.getProtocolMsgId(), moChatImageMessage.getMsgOwner(),
                                            128, -1L);
                                }
                            }, moChatImageMessage.getAttachment());
                            // The upload completes through the handler callbacks, and the group
                            // send task starts only from onSucceeded.
                            uploadPhotoTask.send();
                        } else {
                            new TaskGroupMsgSendMsg(message).start(
                                    10000, 5);
                        }
                        break;
                    }
                    case VIDEO_MSG: {
                        final MoChatVideoMessage moChatVideoMessage = (MoChatVideoMessage)message;
                        // Mirror of the image case for the video thumbnail. An empty mThumbnailUrl
                        // means the attachment is uploaded and the rewritten URL is written into
                        // that field directly.
                        if (Util.isNullOrEmpty(moChatVideoMessage.mThumbnailUrl)) {
                            // Upload the thumbnail first
                            PhotoUploadPhotoRequest uploadPhotoTask = new PhotoUploadPhotoRequest(new IRequestHandler() {
                                @Override
                                public void onSucceeded(int InfoCode1, int InfoCode2, Object result, AARequestWrapper args) {
                                    String fullImageUrl = (String) result;
                                    if (!Util.isNullOrEmpty(fullImageUrl)) {
                                        fullImageUrl = fullImageUrl.replace(FULL_UPLOAD_URL_PLACE_HOLDER, FULL_UPLOAD_URL_ORIGINAL_HOLDER);
                                        moChatVideoMessage.mThumbnailUrl = fullImageUrl;
                                        // Update the information to database
                                        DBTableMessages.getIns().insertOrUpdateMessage(moChatVideoMessage);
                                        new TaskGroupMsgSendMsg(moChatVideoMessage).start(
                                                10000, 5);
                                    } else {
                                        ChatMessagesManager.getIns().handleSentMessageStates(
                                                moChatVideoMessage.getProtocolMsgId(), moChatVideoMessage.getMsgOwner(),
                                                128, -1L);
                                    }
                                }
                                @Override
                                public void onFailed(int InfoCode1, int InfoCode2, int errCode, AARequestWrapper args) {
                                    ChatMessagesManager.getIns().handleSentMessageStates(
                                            moChatVideoMessage.getProtocolMsgId(), moChatVideoMessage.getMsgOwner(),
                                            128, -1L);
                                }
                            }, moChatVideoMessage.getAttachment());
                            uploadPhotoTask.send();
                        } else {
                            new TaskGroupMsgSendMsg(message).start(
                                    10000, 5);
                        }
                        break;
                    }
                    // Every other message type in a public group, text and stickers included, goes
                    // straight to TaskGroupMsgSendMsg with no type-specific handling.
                    default: {
                        new TaskGroupMsgSendMsg(message).start(
                                10000, 5);
                        break;
                    }
                }

                break;
            }
            // Session types not listed above are ignored and no state update is made.
            default:
                break;
        }
    }
}
