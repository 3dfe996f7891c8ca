/*
 * Parses the header of an incoming group message, acknowledges it, and passes the rest of the
 * reader to the receive handler for its message type. The header is an int32 sender id, an int64
 * group id, an int64 message id and a type byte. The same handlers serve private messages; here a
 * MsgOwnerGroup built from the group and sender marks the message as a group one.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.model.msg.owner.MsgOwnerGroup;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageGroupRecv {
    // 1 sendMessage
    public static final byte ACT_GROUP_SEND_MESSAGE = 1;

    private static final String TAG = "NotifyV1MessageGroupRecv";

    public static void handleSendMessage(BytesReader br, boolean isOffline) throws ParseException {
        int senderId_int = br.readInt();

        long senderGroupID_long = br.readLong();
        long msgId = br.readLong();

        // The value from readByte is narrowed to byte so the switch can match it against the TYPE_
        // constants.
        byte msgType = (byte) br.readByte();

        // The acknowledgement starts before the body is parsed, so a message with an unknown type
        // or a body that fails to parse is still acknowledged.
        TaskV1NotifyGroupAck tv1nga = new TaskV1NotifyGroupAck(senderId_int, senderGroupID_long, msgId);
        tv1nga.start();

        // The owner identifies the chat by group id together with the individual sender within it.
        MsgOwnerGroup imIndentify = new MsgOwnerGroup(senderGroupID_long, senderId_int);

        // An unlisted type matches no case, so no handler runs and the body bytes stay unread.
        switch (msgType) {
            case TaskV1MessageSendText.TYPE_TEXT:
                NotifyV1MessageReceiveText.prcTextMessage(isOffline, imIndentify, msgId, br);
                break;
            case TaskV1MessageSendImage.TYPE_IMAGE:
                NotifyV1MessageReceiveImage.prcImageMessage(isOffline, imIndentify, msgId, br);
                break;
            case TaskV1MessageSendLocation.TYPE_LOCATION:
                NotifyV1MessageReceiveLocation.prcLocationMessage(isOffline, imIndentify, msgId, br);
                break;
            case TaskV1MessageSendVoice.TYPE_VOICE:
                NotifyV1MessageReceiveVoice.prcVoiceMessage(isOffline, imIndentify, msgId, br);
                break;
            case TaskV1MessageSendVideo.TYPE_VIDEO:
                NotifyV1MessageReceiveVideo.prcVideoMessage(isOffline, imIndentify, msgId, br);
                break;
            case TaskV1MessageSendNameCard.TYPE_NAME_CARD:
                NotifyV1MessageReceiveNameCard.prcNameCardMessage(isOffline, imIndentify, msgId, br);
                break;
            case TaskV1MessageSendStickerNew.TYPE_STICKER_NEW:
                NotifyV1MessageReceiveStickerNew.prcStickerNewMessage(isOffline, imIndentify, msgId, br);
                break;
            case TaskV1MessageSendStickerOld.TYPE_STICKER_OLD:
                NotifyV1MessageReceiveStickerOld.prcStickerOldMessage(isOffline, imIndentify, msgId, br);
                break;
            case TaskV1MessageSendStickerShare.TYPE_STICKER_SHARE:
                NotifyV1MessageReceiveStickerShare.prcStickerShareMessage(isOffline, imIndentify, msgId, br);
                break;
            case TaskV1MessageSendGameWeb.TYPE_GAME:
                NotifyV1MessageReceiveGameWeb.prcGameWebMessage(isOffline, imIndentify, msgId, br);
                break;
            case TaskV1MessageSendYoutube.TYPE_YOUTUBE:
                NotifyV1MessageReceiveYoutube.prcYoutubeMessage(isOffline, imIndentify, msgId, br);
                break;
        }
    }
}
