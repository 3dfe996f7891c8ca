/*
 * Builds or patches a public-group chat session, flagging in mBuildOption when the group id was
 * set through setPublicGroupId. mergeTo copies the id only when that flag is set. TLV parsing sets
 * the id the same way and asks the server for group info when the group is not known locally.
 */
package fentario.mchatcore.model.chatsession;

import java.util.List;

import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.util.Util;

public class ChatSessionPublicGroupBuild extends ChatSessionBaseBuild
{

	private static final long OPT_SET_CHAT_SESSION_PUBLIC_GROUP_PUBLICGROUPID = 1L << 0;

	private long mBuildOption = 0;

	public ChatSessionPublicGroupBuild()
	{

		super(TSessionType.SESSION_TYPE_PUBLIC_GROUP_CHAT);
	}

	public ChatSessionPublicGroupBuild(int publicGroupId)
	{

		super(TSessionType.SESSION_TYPE_PUBLIC_GROUP_CHAT);

		getChatSessionPublicGroup().setPublicGroupId(publicGroupId);
	}

	/**
	 * Copies the group id without setting the option bit, so mergeTo will not overwrite the
	 * target's id with this value.
	 */
	public ChatSessionPublicGroupBuild(ChatSessionPublicGroup item)
	{

		super(item);

		getChatSessionPublicGroup().setPublicGroupId(item.getPublicGroupId());
	}

	protected ChatSessionPublicGroup getChatSessionPublicGroup()
	{

		return (ChatSessionPublicGroup) mChatSessionBase;
	}

	public void setPublicGroupId(int publicGroupId)
	{

		getChatSessionPublicGroup().setPublicGroupId(publicGroupId);
		mBuildOption |= OPT_SET_CHAT_SESSION_PUBLIC_GROUP_PUBLICGROUPID;
	}

	@Override
	public void parseTLVField(byte tag, byte[] value)
	{

		if (tag == ChatSessionPublicGroup.TAG_PUBLIC_GROUP_ID)
		{
			int groupId = Util.toInt(value);
			// The id is stored either way; the server request is made only for groups the manager
			// does not hold.
			if (PublicGroupManager.getInst().getPublicGroupByGroupId(groupId) == null)
			{
				sendGetPublicGroup(groupId);
			}
			setPublicGroupId(groupId);
  	}
		else
		{
			super.parseTLVField(tag, value);
		}

	}

	private void sendGetPublicGroup(int groupId)
	{
		PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(null, false, groupId);
	}

	@Override
	public boolean mergeTo(ChatSessionBase item)
	{
		if (!(item instanceof ChatSessionPublicGroup))
		{
			return false;
		}

		boolean hasBeingUpdated = false;
		ChatSessionPublicGroup chatSessionPublicGroup = (ChatSessionPublicGroup) item;
		if ((mBuildOption & OPT_SET_CHAT_SESSION_PUBLIC_GROUP_PUBLICGROUPID) == OPT_SET_CHAT_SESSION_PUBLIC_GROUP_PUBLICGROUPID)
		{
			chatSessionPublicGroup.setPublicGroupId(getChatSessionPublicGroup().getPublicGroupId());
			hasBeingUpdated = true;
		}

		// The base merge is evaluated first, so base fields are merged even when the id flag has
		// already made the result true.
		hasBeingUpdated = super.mergeTo(chatSessionPublicGroup) || hasBeingUpdated;

		return hasBeingUpdated;
	}

	@Override
	public boolean setOnProfilesUpdated(List<MonetPeer2> profiles)
	{
		boolean isPeerAffected = false;
		return isPeerAffected;
	}
}
