/*
 * Parses the header of an incoming one-to-one message, acknowledges it, and dispatches the body to
 * the receive handler for its type. It uses the same handlers as group messages, with a
 * MsgOwnerPrivate owner. The header is an int32 sender id, an int64 message id and a type byte,
 * with no group id. Text and voice messages also reset the sender's typing or recording indicator
 * after they are handled.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.chatsession.ChatSessionStatusManager;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessagePrivateRecv {
	// 1 sendMessage
	public static final byte ACT_SEND_MESSAGE = 1;

	public static final byte RECORDING_STATUS_STOP_RECORDING = 2;

	private static final String TAG = "NotifyV1MessagePrivateRecv";

	public static final byte TYPING_STATUS_STOP_TYPING = 2;

	public static void handleSendMessage(BytesReader br, boolean isOffline)
			throws ParseException {
		int senderId_int = br.readInt();
		long msgId = br.readLong();
		byte msgType = (byte) br.readByte();

		// The third acknowledgement argument is 0 when sending delivery status is enabled in
		// Configs and 3 otherwise. The acknowledgement starts before the body is parsed, so it is
		// sent even if parsing fails.
		TaskV1NotifyPrivateAck tv1npa = new TaskV1NotifyPrivateAck(senderId_int, msgId,
				Configs.isSendDeliveryStatusEnabled() ? (byte) 0 : (byte) 3);
		tv1npa.start();

		MsgOwnerPrivate imIndentify = new MsgOwnerPrivate(
				senderId_int, true);

		switch (msgType) {
		case TaskV1MessageSendText.TYPE_TEXT:
			NotifyV1MessageReceiveText.prcTextMessage(isOffline,
					imIndentify, msgId, br);
			// The typing indicator is cleared only after the text is processed; if prcTextMessage
			// throws, the indicator stays as it was.
			ChatSessionStatusManager.getInst().handleTypingStateChange(senderId_int, TYPING_STATUS_STOP_TYPING);
			break;
		case TaskV1MessageSendImage.TYPE_IMAGE:
			NotifyV1MessageReceiveImage.prcImageMessage(isOffline,
					imIndentify, msgId, br);
			break;
		case TaskV1MessageSendLocation.TYPE_LOCATION:
			NotifyV1MessageReceiveLocation.prcLocationMessage(
					isOffline, imIndentify, msgId, br);
			break;
		case TaskV1MessageSendVoice.TYPE_VOICE:
			NotifyV1MessageReceiveVoice.prcVoiceMessage(isOffline,
					imIndentify, msgId, br);
			// Likewise, the recording indicator is set to stop only after the voice message is
			// handled, and it is left unchanged if that handler throws.
			ChatSessionStatusManager.getInst().handleRecordingStateChange(senderId_int, RECORDING_STATUS_STOP_RECORDING);
			break;
		case TaskV1MessageSendVideo.TYPE_VIDEO:
			NotifyV1MessageReceiveVideo.prcVideoMessage(isOffline,
					imIndentify, msgId, br);
			break;
		case TaskV1MessageSendNameCard.TYPE_NAME_CARD:
			NotifyV1MessageReceiveNameCard.prcNameCardMessage(isOffline,
					imIndentify, msgId, br);
			break;
		case TaskV1MessageSendStickerNew.TYPE_STICKER_NEW:
			NotifyV1MessageReceiveStickerNew.prcStickerNewMessage(
					isOffline, imIndentify, msgId, br);
			break;
		case TaskV1MessageSendStickerOld.TYPE_STICKER_OLD:
			NotifyV1MessageReceiveStickerOld.prcStickerOldMessage(
					isOffline, imIndentify, msgId, br);
			break;
		case TaskV1MessageSendStickerShare.TYPE_STICKER_SHARE:
			NotifyV1MessageReceiveStickerShare.prcStickerShareMessage(
					isOffline, imIndentify, msgId, br);
			break;
		case TaskV1MessageSendGameWeb.TYPE_GAME:
			NotifyV1MessageReceiveGameWeb.prcGameWebMessage(isOffline,
					imIndentify, msgId, br);
			break;
		case TaskV1MessageSendYoutube.TYPE_YOUTUBE:
			NotifyV1MessageReceiveYoutube.prcYoutubeMessage(isOffline,
					imIndentify, msgId, br);
			break;
		}
	}
}
