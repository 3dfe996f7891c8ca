/*
 * Builds or patches a random-chat session, with five option bits in mBuildOption recording which
 * fields were set through the setters. mergeTo copies only the flagged fields onto an existing
 * ChatSessionRandomChat and then merges the base fields. TLV parsing routes the peer id, session
 * id, creation time and duration to those setters. It also requests a profile for any peer missing
 * from local contacts.
 */
package fentario.mchatcore.model.chatsession;

import java.util.List;

import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.util.Util;

public class ChatSessionRandomChatBuild extends ChatSessionBaseBuild{

	/**
	 * One bit per field; setting the peer id (2) and the duration (16) gives 18.
	 */
	private static final long OPT_SET_CHAT_SESSION_RANDOM_CHAT_MESSAGE_CONTENT_TYPE = 1L << 0;
	private static final long OPT_SET_CHAT_SESSION_RANDOM_CHAT_RECIPIENT = 1L << 1;
	private static final long OPT_SET_CHAT_SESSION_RANDOM_CHAT_SESSION_ID = 1L << 2;
	private static final long OPT_SET_CHAT_SESSION_RANDOM_CHAT_CREATE_TIME = 1L <<3;
	private static final long OPT_SET_CHAT_SESSION_RANDOM_CHAT_DURATION = 1L <<4;
	private long mBuildOption = 0;

	public ChatSessionRandomChatBuild(){
		super(TSessionType.SESSION_TYPE_RANDOM_CHAT);
	}
	/**
	 * Values passed to constructors set no option bits, so mergeTo does not copy them; only the
	 * setters mark fields.
	 */
	public ChatSessionRandomChatBuild(int peerId,int duration,long createTime,long sessionId){
		super(TSessionType.SESSION_TYPE_RANDOM_CHAT);
		getChatSessionRandomChat().setMonetId(peerId);
		getChatSessionRandomChat().setSessionId(sessionId);
		getChatSessionRandomChat().setmCreateTime(createTime);
		getChatSessionRandomChat().setmDuration(duration);
	}

	public ChatSessionRandomChatBuild(int peerId,long sessionId) {
		super(TSessionType.SESSION_TYPE_RANDOM_CHAT);
		getChatSessionRandomChat().setMonetId(peerId);
		getChatSessionRandomChat().setSessionId(sessionId);
	}

	/**
	 * Copies all five fields from an existing session, again without setting any option bit.
	 */
	public ChatSessionRandomChatBuild(ChatSessionRandomChat item) {
		super(item);
		getChatSessionRandomChat().setMonetId(item.getMonetId());
		getChatSessionRandomChat().setSessionId(item.getSessionId());
		getChatSessionRandomChat().setmCreateTime( item.getmCreateTime()) ;
		getChatSessionRandomChat().setmDuration(item.getmDuration()) ;
		getChatSessionRandomChat().setPrivateMessageContentType(item.getPrivateMessageContentType());

	}

	protected ChatSessionRandomChat getChatSessionRandomChat()
	{
		return (ChatSessionRandomChat) mChatSessionBase;
	}

	public void setMonetId(int id)
	{

		getChatSessionRandomChat().setMonetId(id);
		mBuildOption |= OPT_SET_CHAT_SESSION_RANDOM_CHAT_RECIPIENT;
	}

	public void setRandomChatMessageContentType(MessageContentType type)
	{

		getChatSessionRandomChat().setPrivateMessageContentType(type);
		mBuildOption |= OPT_SET_CHAT_SESSION_RANDOM_CHAT_MESSAGE_CONTENT_TYPE;
	}
	public void setRandomChatSessionId(long sessionid){
		getChatSessionRandomChat().setSessionId(sessionid);
		mBuildOption |= OPT_SET_CHAT_SESSION_RANDOM_CHAT_SESSION_ID;
	}
	public void setRandomChatCreateTime(long mCreateTime){
		getChatSessionRandomChat().setmCreateTime(mCreateTime);
		mBuildOption |= OPT_SET_CHAT_SESSION_RANDOM_CHAT_CREATE_TIME;
	}
	public void setRandomChatDuration(int mDuration){
		getChatSessionRandomChat().setmDuration(mDuration);
		mBuildOption |= OPT_SET_CHAT_SESSION_RANDOM_CHAT_DURATION;
	}
	@Override
	public void parseTLVField(byte tag, byte[] value)
	{

		// The peer id is stored even when the contact is unknown locally; the profile request's
		// result is not used here.
		if (tag == ChatSessionRandomChat.TAG_MONET_ID)
		{
			int monetId = Util.toInt(value);
			if (ContactsManager.getIns().getMonetPeer(monetId) == null)
			{
				sendGetProfile(monetId);
			}
			setMonetId(monetId);
		} else if(tag == ChatSessionRandomChat.TAG_SESSION_ID){
			// The session id and creation time are decoded as longs and the duration as an int,
			// matching how ChatSessionRandomChat encodes them.
			setRandomChatSessionId(Util.toLong(value));

		}else if(tag == ChatSessionRandomChat.TAG_CREATE_TIME){
			setRandomChatCreateTime(Util.toLong(value));

		}else if(tag == ChatSessionRandomChat.TAG_DURATION){
			setRandomChatDuration(Util.toInt(value));

		}
		else
		{
			// Unmatched tags are passed to the base builder.
			super.parseTLVField(tag, value);
		}

	}

	@Override
	public boolean setOnProfilesUpdated(List<MonetPeer2> profiles)
	{
		// True when any updated profile matches the recipient's peer id; an empty list gives
		// false.
		boolean isPeerAffected = false;
		for (MonetPeer2 item : profiles)
		{
			if (getChatSessionRandomChat().getRandomChatRecipient().getMonetId() == item.getMonetId())
			{
				isPeerAffected = true;
				break;
			}
		}

		return isPeerAffected;
	}

	private void sendGetProfile(int monetId)
	{
		ContactsManagerEx.getIns().getProfileFromServerAsync(null, monetId, false, true);
	}

	@Override
	public boolean mergeTo(ChatSessionBase item)
	{
		// A target of another session type is left untouched and false is returned.
		if (!(item instanceof ChatSessionRandomChat))
		{
			return false;
		}

		ChatSessionRandomChat chatSessionRandomChat = (ChatSessionRandomChat) item;
		boolean hasBeingUpdated = false;

		// If only setRandomChatDuration was called, mBuildOption is 16, so only the last check
		// passes and only the duration is copied.
		if ((mBuildOption & OPT_SET_CHAT_SESSION_RANDOM_CHAT_MESSAGE_CONTENT_TYPE) == OPT_SET_CHAT_SESSION_RANDOM_CHAT_MESSAGE_CONTENT_TYPE)
		{
			chatSessionRandomChat.setPrivateMessageContentType(getChatSessionRandomChat().getPrivateMessageContentType());
			hasBeingUpdated = true;
		}

		if ((mBuildOption & OPT_SET_CHAT_SESSION_RANDOM_CHAT_RECIPIENT) == OPT_SET_CHAT_SESSION_RANDOM_CHAT_RECIPIENT)
		{
			chatSessionRandomChat.setMonetId(getChatSessionRandomChat().getMonetId());
			hasBeingUpdated = true;
		}
		if((mBuildOption & OPT_SET_CHAT_SESSION_RANDOM_CHAT_SESSION_ID) == OPT_SET_CHAT_SESSION_RANDOM_CHAT_SESSION_ID)
		{
			chatSessionRandomChat.setSessionId(getChatSessionRandomChat().getSessionId());
			hasBeingUpdated = true;
		}
		if((mBuildOption & OPT_SET_CHAT_SESSION_RANDOM_CHAT_CREATE_TIME) == OPT_SET_CHAT_SESSION_RANDOM_CHAT_CREATE_TIME)
		{
			chatSessionRandomChat.setmCreateTime(getChatSessionRandomChat().getmCreateTime());
			hasBeingUpdated = true;
		}
		if((mBuildOption & OPT_SET_CHAT_SESSION_RANDOM_CHAT_DURATION) == OPT_SET_CHAT_SESSION_RANDOM_CHAT_DURATION)
		{
			chatSessionRandomChat.setmDuration(getChatSessionRandomChat().getmDuration());
			hasBeingUpdated = true;
		}
		// The base merge sits on the left of ||, so it runs even when a field here has already set
		// the flag.
		hasBeingUpdated = super.mergeTo(chatSessionRandomChat) || hasBeingUpdated;

		return hasBeingUpdated;
	}
}
