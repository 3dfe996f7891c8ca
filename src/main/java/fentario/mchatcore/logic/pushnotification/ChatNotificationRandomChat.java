/*
 * Turns a random chat message into notification content. Unlike the other kinds, the session is
 * keyed on both the sender's id and the session id. The title is the sender's name, with "<App
 * User>" as the fallback. The body is the text or a bracketed media label. The alert is "sender:
 * description".
 */
package fentario.mchatcore.logic.pushnotification;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChatBuild;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.TMessageType;
import fentario.mchatcore.util.TSLProxy;

public class ChatNotificationRandomChat extends BaseChatMessageNotification {
	private static final long serialVersionUID = 5313240497060841902L;

	private ChatSessionBase mChatSession;
	private TMessageType msgType;
	private long msgId;
	private String content = "";
	private String senderName = "";

	public ChatNotificationRandomChat(AChatMessage2 message) {
	    super(TSessionType.SESSION_TYPE_RANDOM_CHAT, ContactsManager.getIns().getDisplayName(message.getMsgOwnerMonetId(), String.format(TSLProxy.trans("<%s User>"), Configs.GetAppName())) + ": " + message.getDescriptionForNotification());
		msgType = message.getMessageType();

		// The sender id is boxed and then unboxed back to int. The random chat session is built
		// from that id together with the session id widened to long.
		int monetId = Integer.valueOf(message.getMsgOwnerMonetId());
		mChatSession = new ChatSessionRandomChatBuild(monetId, message.getSessionId().longValue()).getChatSession();
		
		msgId = message.getProtocolMsgId();
		content = message.getDescriptionForNotification();
	

		// The same fallback is used as in the alert, so the title and the alert name the sender
		// the same way.
		senderName = ContactsManager.getIns().getDisplayName(message.getMsgOwnerMonetId(), String.format(TSLProxy.trans("<%s User>"), Configs.GetAppName()));

	}

	@Override
	protected String getSubClassContentTitle(){
		return senderName;
	}
	
	@Override
	protected String getSubClassContentText(){
		// Because the body starts empty, "+=" acts the same as "=" here. Any type not listed gives
		// an empty body.
		String contentText = "";
		switch (msgType){		
		case TEXT_MESSAGE:
		case SYSTEM_MSG:
		case STICKER_NEW_MSG:
			contentText = content;
			break;
		case IMAGE_MESSAGE:
			contentText=TSLProxy.trans("[Image]");
			break;
		case LOCATION_MSG:
			contentText=TSLProxy.trans("[Location]");
			break;
		case YOUTUBE_MSG:
			contentText=TSLProxy.trans("[YouTube Video]");
			break;
		case VOICE_MSG:
			contentText=TSLProxy.trans("[Audio]");
			break;
		case VIDEO_MSG:
			contentText = TSLProxy.trans("[Video]");
			break;
		case NAME_CARD_MSG:
			contentText+=TSLProxy.trans("[Name Card]");
			break;
		case STICKER_OLD_MSG:
			contentText+=TSLProxy.trans("[Sticker]");
			break;
		case STICKER_SHARE_MSG:
			contentText += TSLProxy.trans("[Sticker Recommendation]");
			break;
		default:
			break;
		}
		return contentText;
	}
	
	@Override
	public long getMsgId(){
		return msgId;
	}

	@Override
	public ChatSessionBase getChatSession(){
		return mChatSession;
	}
}
