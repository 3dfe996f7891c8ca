/*
 * Handles an incoming random-chat message notification: it peeks at the trailing session id, reads
 * the sender, message id and type byte, and drops the message if the session can no longer take
 * messages. Otherwise it acknowledges the message and hands the same reader to the parser for that
 * type. Each parser consumes its own tag entries from the shared reader and dispatches the message
 * it builds, so the reader must sit right after the type byte when the switch runs.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.chatsession.ChatSessionStatusManager;
import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageRandomChatRecv
{
	private static final String TAG = "NotifyV1MessagePrivateRecv";
	
	public static final byte ACK_SEND_MESSAGE = 0;
	public static final byte ACT_SEND_MESSAGE = 1;
	public static final byte ACK_SEND_MESSAGE_NO_DELIVERY = 3;
	
	public static final byte TYPING_STATUS_STOP_TYPING = 2; 
	
	public static final byte RECORDING_STATUS_STOP_RECORDING = 2; 
	
	/**
	 * The reader must be at the start of the header. getSessionId reads the end without moving the
	 * position, then the sender id, message id and type byte are read in that order.
	 */
	public static void handleSendMessage(BytesReader reader,boolean isOffline) throws ParseException
	{
		long session_id = getSessionId(reader);
		
		int to = reader.readInt();
		long msg_id = reader.readLong();
		byte msg_type = (byte) reader.readByte();
		
		MsgOwnerRandomChat msgOwner = new MsgOwnerRandomChat(to, session_id, true);
		
		// ignore messages for a session that can no longer receive them
		if (!ChatSessionManager.getInst().isRandomChatSendMsgAvailable(session_id))
		{
			return;
		}
		
		// sending ACK message
		TaskV1NotifyRandomChatAck taskV1NotifyRandomChatAck = new TaskV1NotifyRandomChatAck(to, msg_id, Configs.isSendDeliveryStatusEnabled() ? ACK_SEND_MESSAGE:ACK_SEND_MESSAGE_NO_DELIVERY,session_id);
		// The ack is started before the payload is parsed, so it goes out even for an unknown type
		// or a payload that later throws. With delivery status disabled the ack code is 3 instead
		// of 0.
		taskV1NotifyRandomChatAck.start();

		// A type with no matching case falls through silently, so the message is acknowledged but
		// never built or dispatched.
		switch (msg_type)
		{
		case TaskV1MessageSendText.TYPE_TEXT:
			// After the text is dispatched, the sender's typing state is set to stop for this
			// session.
			NotifyV1MessageReceiveText.prcTextMessage(isOffline, msgOwner, msg_id, reader);
			//chat state
			ChatSessionStatusManager.getInst().handleRandomChatTypingStateChange(to, TYPING_STATUS_STOP_TYPING, session_id);
			break;
		case TaskV1MessageSendImage.TYPE_IMAGE:
			NotifyV1MessageReceiveImage.prcImageMessage(isOffline, msgOwner, msg_id, reader);
			break;
		case TaskV1MessageSendStickerOld.TYPE_STICKER_OLD:
			NotifyV1MessageReceiveStickerOld.prcStickerOldMessage(isOffline, msgOwner, msg_id, reader);
			break;
		case TaskV1MessageSendStickerNew.TYPE_STICKER_NEW:
			NotifyV1MessageReceiveStickerNew.prcStickerNewMessage(isOffline, msgOwner, msg_id, reader);
			break;
		case TaskV1MessageSendStickerShare.TYPE_STICKER_SHARE:
			NotifyV1MessageReceiveStickerShare.prcStickerShareMessage(isOffline, msgOwner, msg_id, reader);
			break;
		case TaskV1MessageSendVoice.TYPE_VOICE:
			NotifyV1MessageReceiveVoice.prcVoiceMessage(isOffline, msgOwner, msg_id, reader);
			//chat state
			ChatSessionStatusManager.getInst().handleRandomChatRecordingStateChange(to, RECORDING_STATUS_STOP_RECORDING, session_id);
			break;
		case TaskV1MessageSendVideo.TYPE_VIDEO:
			NotifyV1MessageReceiveVideo.prcVideoMessage(isOffline, msgOwner, msg_id, reader);
			break;
		case TaskV1MessageSendLocation.TYPE_LOCATION:
			NotifyV1MessageReceiveLocation.prcLocationMessage(isOffline, msgOwner, msg_id, reader);
			break;
		case TaskV1MessageSendNameCard.TYPE_NAME_CARD:
			NotifyV1MessageReceiveNameCard.prcNameCardMessage(isOffline, msgOwner, msg_id, reader);
			break;
		case TaskV1MessageSendYoutube.TYPE_YOUTUBE:
			NotifyV1MessageReceiveYoutube.prcYoutubeMessage(isOffline, msgOwner, msg_id, reader);
			break;
		case TaskV1MessageSendGameWeb.TYPE_GAME:
			NotifyV1MessageReceiveGameWeb.prcGameWebMessage(isOffline, msgOwner, msg_id, reader);
			break;
		}
		
		
	}
	
	private static long getSessionId(BytesReader reader)
	    throws ParseException{
		// Peeks at the trailing 8-byte session id without consuming anything. Example: at position
		// 4 with 30 bytes available, it skips 22 to offset 26, reads the long, resets, then skips
		// 4 back to offset 4. That restore lands on the saved position only when reset rewinds to
		// offset 0. With fewer than 8 bytes available the skip count is negative.
		int forward_pos=reader.position();
		// the session id is stored in the last 8 bytes
		reader.skip(reader.available()-8);
		long sessionId=reader.readLong();
		reader.reset();
		reader.skip(forward_pos);
		return sessionId;
	
	}
	
}
