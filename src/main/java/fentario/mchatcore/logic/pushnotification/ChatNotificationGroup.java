/*
 * Turns a group chat message into notification content. The constructor captures the message type,
 * its description, the sender id and name, the group name and a session built from the group id.
 * The title is the group name. The body is the sender's name followed by either the text or a
 * bracketed label for the media type. The alert passed to the base class reads like "[Team] Ann:
 * hi".
 */
package fentario.mchatcore.logic.pushnotification;

import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroupBuild;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.TMessageType;
import fentario.mchatcore.util.TSLProxy;

public class ChatNotificationGroup extends BaseChatMessageNotification {
	private static final long serialVersionUID = 6611065001886888910L;

	private ChatSessionBase mChatSession;
	private TMessageType msgType;
	private int senderId = -1;
	private String content = "";
	private String senderName = "";
	private String groupName = "";
	private long msgId;
	
	public ChatNotificationGroup(AChatMessage2 message){
	    // The group session id is cast to Long, so a message whose id is not a Long throws
	    // ClassCastException here. The display name falls back to an empty string, which would
	    // give "[Team] : hi".
	    super(TSessionType.SESSION_TYPE_GROUP_CHAT, "[" + ChatSessionManager.getInst().getChatSessionGroup((Long)message.getSessionId()).getName() + "] " + ContactsManager.getIns().getDisplayName(message.getMsgOwnerMonetId(), "") + ": " + message.getDescriptionForNotification());
		msgType = message.getMessageType();
		
		long groupId = (Long) message.getSessionId();
		mChatSession = new ChatSessionGroupBuild(groupId).getChatSession();
		
		msgId = message.getProtocolMsgId();
		content = message.getDescriptionForNotification();
		senderId = message.getMsgOwnerMonetId();
		// senderName is still "" at this point, so it serves as the fallback when the contact has
		// no display name.
		senderName = ContactsManager.getIns().getDisplayName(senderId, senderName);
		groupName = ChatSessionManager.getInst().getChatSessionGroup(groupId).getName();
	}

	@Override
	protected String getSubClassContentTitle(){
		return groupName;
	}

	@Override
	protected String getSubClassContentText(){
		// The sender's name is looked up again at display time, so a renamed contact shows the
		// current name. The name stored at construction is used only as the fallback.
		String contentText = ContactsManager.getIns().getDisplayName(senderId, senderName) + ": ";
		switch (msgType)
		{
		// Text, system and new-sticker messages show their description. The listed media types
		// show a translated label. Any other type leaves just "Name: ".
		case TEXT_MESSAGE:
		case SYSTEM_MSG:
		case STICKER_NEW_MSG:
			contentText += content;
			break;
		case IMAGE_MESSAGE:
			contentText+=TSLProxy.trans("[Image]");
			break;
		case LOCATION_MSG:
			contentText+=TSLProxy.trans("[Location]");
			break;
		case YOUTUBE_MSG:
			contentText+=TSLProxy.trans("[YouTube Video]");
			break;
		case VOICE_MSG:
			contentText+=TSLProxy.trans("[Audio]");
			break;
		case VIDEO_MSG:
			contentText += TSLProxy.trans("[Video]");
			break;
		case NAME_CARD_MSG:
			contentText += TSLProxy.trans("[Name Card]");
			break;
		case STICKER_OLD_MSG:
			contentText += TSLProxy.trans("[Sticker]");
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
