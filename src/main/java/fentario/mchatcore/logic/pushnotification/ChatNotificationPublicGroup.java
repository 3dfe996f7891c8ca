/*
 * Turns a public group message into notification content. The group name is taken from the public
 * group registry, using the integer session id. The constructor captures the type, description,
 * sender and session. The title is the group name. The body is the current sender name plus the
 * text or a bracketed media label, built the same way as for private groups.
 */
package fentario.mchatcore.logic.pushnotification;

import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroupBuild;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.TMessageType;
import fentario.mchatcore.util.TSLProxy;

public class ChatNotificationPublicGroup extends BaseChatMessageNotification {
	private static final long serialVersionUID = 6611065001886888910L;

	private ChatSessionBase mChatSession;
	private TMessageType msgType;
	private int senderId = -1;
	private String content = "";
	private String senderName = "";
	private String groupName = "";
	private long msgId;
	
	public ChatNotificationPublicGroup(AChatMessage2 message){
	    // The public group id is cast to Integer, and the group is looked up here and again below.
	    // If the lookup returns null for an unknown id, getName throws NullPointerException before
	    // the object exists.
	    super(TSessionType.SESSION_TYPE_PUBLIC_GROUP_CHAT, "[" + PublicGroupManager.getInst().getPublicGroupByGroupId((Integer) message.getSessionId()).getName() + "] " + ContactsManager.getIns().getDisplayName(message.getMsgOwnerMonetId(), "") + ": " + message.getDescriptionForNotification());
		msgType = message.getMessageType();
		
		int groupId = (Integer) message.getSessionId();
		mChatSession = new ChatSessionPublicGroupBuild(groupId).getChatSession();
		
		msgId = message.getProtocolMsgId();
		content = message.getDescriptionForNotification();
		senderId = message.getMsgOwnerMonetId();
		// senderName is still "" here, so a contact without a display name is stored as an empty
		// name.
		senderName = ContactsManager.getIns().getDisplayName(senderId, senderName);
		groupName = PublicGroupManager.getInst().getPublicGroupByGroupId((Integer) message.getSessionId()).getName();
	}

	@Override
	protected String getSubClassContentTitle(){
		return groupName;
	}

	@Override
	protected String getSubClassContentText(){
		// The name is resolved again at display time, falling back to the value captured at
		// construction. That keeps the body in step with later contact renames.
		String contentText = ContactsManager.getIns().getDisplayName(senderId, senderName) + ": ";
		switch (msgType)
		{
		// Text-like messages show their description. Media types get a translated label. The
		// default case leaves only the "Name: " prefix.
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
