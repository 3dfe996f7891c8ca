/*
 * Builds or patches a private one-to-one chat session, with a bit mask recording which fields were
 * set through its setters. mergeTo copies only those flagged fields onto an existing
 * ChatSessionPrivate. TLV parsing goes through the same setters, and a peer missing from local
 * contacts triggers a profile request to the server.
 */
package fentario.mchatcore.model.chatsession;

import java.util.List;

import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.util.Util;

public class ChatSessionPrivateBuild extends ChatSessionBaseBuild
{

	/**
	 * Bit flags kept in mBuildOption, one per field; setting both fields gives 0b11.
	 */
	private static final long OPT_SET_CHAT_SESSION_PRIVATE_MESSAGE_CONTENT_TYPE = 1L << 0;
	private static final long OPT_SET_CHAT_SESSION_PRIVATE_RECIPIENT = 1L << 1;

	private long mBuildOption = 0;

	public ChatSessionPrivateBuild()
	{

		super(TSessionType.SESSION_TYPE_MO_CHAT);
	}

	public ChatSessionPrivateBuild(int peerId)
	{
		super(TSessionType.SESSION_TYPE_MO_CHAT);

		getChatSessionPrivate().setMonetId(peerId);
	}

	/**
	 * Copies the peer id and content type without setting any option bit, so mergeTo does not
	 * carry these values over unless a setter is called later.
	 */
	public ChatSessionPrivateBuild(ChatSessionPrivate item)
	{

		super(item);

		getChatSessionPrivate().setMonetId(item.getMonetId());
		getChatSessionPrivate().setPrivateMessageContentType(item.getPrivateMessageContentType());
	}

	protected ChatSessionPrivate getChatSessionPrivate()
	{

		return (ChatSessionPrivate) mChatSessionBase;
	}

	public void setMonetId(int id)
	{

		getChatSessionPrivate().setMonetId(id);
		mBuildOption |= OPT_SET_CHAT_SESSION_PRIVATE_RECIPIENT;
	}

	public void setPrivateMessageContentType(MessageContentType type)
	{

		getChatSessionPrivate().setPrivateMessageContentType(type);
		mBuildOption |= OPT_SET_CHAT_SESSION_PRIVATE_MESSAGE_CONTENT_TYPE;
	}

	@Override
	public void parseTLVField(byte tag, byte[] value)
	{

		// The id is stored even when the peer is not known locally; the profile request is only
		// started here and its result is not awaited.
		if (tag == ChatSessionPrivate.TAG_MONET_ID)
		{
			int monetId = Util.toInt(value);
			if (ContactsManager.getIns().getMonetPeer(monetId) == null)
			{
				sendGetProfile(monetId);
			}
			setMonetId(monetId);
		}
		else
		{
			super.parseTLVField(tag, value);
		}

	}

	@Override
	public boolean setOnProfilesUpdated(List<MonetPeer2> profiles)
	{
		boolean isPeerAffected = false;
		for (MonetPeer2 item : profiles)
		{
			if (getChatSessionPrivate().getPrivateRecipient().getMonetId() == item.getMonetId())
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
		if (!(item instanceof ChatSessionPrivate))
		{
			return false;
		}

		ChatSessionPrivate chatSessionPrivate = (ChatSessionPrivate) item;
		boolean hasBeingUpdated = false;

		if ((mBuildOption & OPT_SET_CHAT_SESSION_PRIVATE_MESSAGE_CONTENT_TYPE) == OPT_SET_CHAT_SESSION_PRIVATE_MESSAGE_CONTENT_TYPE)
		{
			chatSessionPrivate.setPrivateMessageContentType(getChatSessionPrivate().getPrivateMessageContentType());
			hasBeingUpdated = true;
		}

		if ((mBuildOption & OPT_SET_CHAT_SESSION_PRIVATE_RECIPIENT) == OPT_SET_CHAT_SESSION_PRIVATE_RECIPIENT)
		{
			chatSessionPrivate.setMonetId(getChatSessionPrivate().getMonetId());
			hasBeingUpdated = true;
		}
		// The base merge sits on the left of || so it always runs; reversing the operands would
		// let a true flag short-circuit and skip the base fields.
		hasBeingUpdated = super.mergeTo(chatSessionPrivate) || hasBeingUpdated;

		return hasBeingUpdated;
	}
}
