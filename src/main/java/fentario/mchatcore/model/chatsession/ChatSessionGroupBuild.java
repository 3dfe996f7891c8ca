package fentario.mchatcore.model.chatsession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

/**
 * Builder for group chat sessions. Besides the flagged fields it carries a member change: the
 * whole member list (from a group profile), members added by an inviter, members who left, and
 * the ids that failed to join. ChatSessionManager turns these into system messages.
 */
public class ChatSessionGroupBuild extends ChatSessionBaseBuild
{
	private static final long OPT_SET_GROUP_NAME = 1L << 0;
	private static final long OPT_SET_ALLOW_PUSH_NOTIFICATION = 1L << 1;
	private static final long OPT_SET_CREATOR_ID = 1L << 2;
	private static final long OPT_SET_CREATE_TIME = 1L << 3;
	private static final long OPT_SET_GROUP_TIMESTAMP = 1L << 4;
	private static final long OPT_SET_MEMBERS = 1L << 5;
	private static final long OPT_ADD_MEMBERS = 1L << 6;
	private static final long OPT_DELETE_MEMBERS = 1L << 7;

	private long mBuildOption = 0;

	private int mInviteId = 0;
	private String mInviteName = "";
	/** Profiles of the whole member list, when a group profile carried them. */
	private ArrayList<MonetPeerBuild> mMemberPeerBuilds = new ArrayList<MonetPeerBuild>();
	private ArrayList<MonetPeerBuild> mAddMonetPeerBuild = null;
	private ArrayList<Integer> mDeleteMonetIds = new ArrayList<Integer>();
	private ArrayList<Integer> mFailedMonetId = new ArrayList<Integer>();

	public ChatSessionGroupBuild()
	{
		super(TSessionType.SESSION_TYPE_GROUP_CHAT);
	}

	/**
	 * Sets the id without a flag bit, like the other builders.
	 */
	public ChatSessionGroupBuild(long groupId)
	{
		super(TSessionType.SESSION_TYPE_GROUP_CHAT);
		getChatSessionGroup().setGroupId(groupId);
	}

	/**
	 * Copies every field and sets no flag bit.
	 */
	public ChatSessionGroupBuild(ChatSessionGroup item)
	{
		super(item);
		ChatSessionGroup group = getChatSessionGroup();
		group.setGroupId(item.getGroupId());
		group.setGroupCreatorId(item.getGroupCreatorId());
		group.setGroupCreateTime(item.getGroupCreateTime());
		group.setGroupTimeStamp(item.getGroupTimestamp());
		group.setGroupName(item.getGroupName());
		group.setIsAllowPushNotification(item.getIsAllowPushNotification());
		group.getGroupMemberMonetIdArrayList().addAll(item.getGroupMemberMonetIdArrayList());
	}

	/**
	 * A group profile of the groupChat HTTP replies: "groupChatId" (required), "groupChatName",
	 * "creatorId", "createTime" and "timestamp" (milliseconds, as number or string), "allowPushMsg"
	 * (1 or 0), and the members either as "members" (profile objects with "userId", "name", ...)
	 * or as "memberIds". Keys that are absent leave their field unflagged.
	 */
	public ChatSessionGroupBuild(JSONObject json) throws JSONException
	{
		super(TSessionType.SESSION_TYPE_GROUP_CHAT);
		if (json == null)
		{
			throw new JSONException("no group profile");
		}
		ChatSessionGroup group = getChatSessionGroup();
		group.setGroupId(json.getLong("groupChatId"));
		// A profile without a creation time still gets a numeric one.
		group.setGroupCreateTime(String.valueOf(System.currentTimeMillis()));

		if (json.has("groupChatName"))
		{
			setGroupName(json.optString("groupChatName"));
		}
		if (json.has("creatorId"))
		{
			group.setGroupCreatorId(json.optInt("creatorId"));
			mBuildOption |= OPT_SET_CREATOR_ID;
		}
		if (json.has("createTime"))
		{
			group.setGroupCreateTime(String.valueOf(json.getLong("createTime")));
			mBuildOption |= OPT_SET_CREATE_TIME;
		}
		if (json.has("timestamp"))
		{
			group.setGroupTimeStamp(json.optString("timestamp"));
			mBuildOption |= OPT_SET_GROUP_TIMESTAMP;
		}
		if (json.has("allowPushMsg"))
		{
			setIsAllowPushNotification(json.optInt("allowPushMsg") == 1);
		}

		ArrayList<Integer> memberIds = new ArrayList<Integer>();
		JSONArray members = json.optJSONArray("members");
		JSONArray ids = json.optJSONArray("memberIds");
		if (members != null)
		{
			for (int i = 0; i < members.length(); i++)
			{
				MonetPeerBuild peerBuild = MonetPeerBuild.doParseJsonObject(members.getJSONObject(i));
				mMemberPeerBuilds.add(peerBuild);
				memberIds.add(peerBuild.getMonetPeer2().getMonetId());
			}
		}
		else if (ids != null)
		{
			for (int i = 0; i < ids.length(); i++)
			{
				memberIds.add(ids.getInt(i));
			}
		}
		if (members != null || ids != null)
		{
			group.getGroupMemberMonetIdArrayList().addAll(memberIds);
			mBuildOption |= OPT_SET_MEMBERS;
		}
	}

	protected ChatSessionGroup getChatSessionGroup()
	{
		return (ChatSessionGroup) mChatSessionBase;
	}

	public void setGroupName(String name)
	{
		getChatSessionGroup().setGroupName(name == null ? "" : name);
		mBuildOption |= OPT_SET_GROUP_NAME;
	}

	public void setIsAllowPushNotification(boolean isAllow)
	{
		getChatSessionGroup().setIsAllowPushNotification(isAllow);
		mBuildOption |= OPT_SET_ALLOW_PUSH_NOTIFICATION;
	}

	/**
	 * Records that the member left the group.
	 */
	public void setDeleteMembers(int monetId)
	{
		getChatSessionGroup().getGroupMemberMonetIdArrayList().remove(Integer.valueOf(monetId));
		if (!mDeleteMonetIds.contains(monetId))
		{
			mDeleteMonetIds.add(monetId);
		}
		mBuildOption |= OPT_DELETE_MEMBERS;
	}

	/**
	 * Records who invited, the members that joined (null when only the failures are known) and the
	 * ids that could not join (may be null).
	 */
	public void setAddAndFailedMembers(int inviteId, String inviteName, List<MonetPeerBuild> addMembers, List<Integer> failedIds)
	{
		mInviteId = inviteId;
		mInviteName = inviteName == null ? "" : inviteName;
		if (addMembers != null)
		{
			mAddMonetPeerBuild = new ArrayList<MonetPeerBuild>(addMembers);
			ArrayList<Integer> memberIds = getChatSessionGroup().getGroupMemberMonetIdArrayList();
			for (MonetPeerBuild peerBuild : addMembers)
			{
				int id = peerBuild.getMonetPeer2().getMonetId();
				if (!memberIds.contains(id))
				{
					memberIds.add(id);
				}
			}
			mBuildOption |= OPT_ADD_MEMBERS;
		}
		if (failedIds != null)
		{
			mFailedMonetId = new ArrayList<Integer>(failedIds);
		}
	}

	public int getInviteId()
	{
		return mInviteId;
	}

	public String getInviteName()
	{
		return mInviteName;
	}

	/**
	 * For a group new on this device: the members that joined, or when none were given, the
	 * whole member list of the profile. Never null.
	 */
	public ArrayList<MonetPeerBuild> getAddMonetPeerBuild()
	{
		if (mAddMonetPeerBuild != null)
		{
			return new ArrayList<MonetPeerBuild>(mAddMonetPeerBuild);
		}
		ArrayList<MonetPeerBuild> list = new ArrayList<MonetPeerBuild>();
		if ((mBuildOption & OPT_SET_MEMBERS) == OPT_SET_MEMBERS)
		{
			for (Integer id : getChatSessionGroup().getGroupMemberMonetIdArrayList())
			{
				list.add(getPeerBuild(id));
			}
		}
		return list;
	}

	public ArrayList<MonetPeerBuild> getDeleteMonetPeerBuild()
	{
		ArrayList<MonetPeerBuild> list = new ArrayList<MonetPeerBuild>();
		for (Integer id : mDeleteMonetIds)
		{
			list.add(getPeerBuild(id));
		}
		return list;
	}

	public ArrayList<Integer> getFailedMonetId()
	{
		return mFailedMonetId;
	}

	/**
	 * The members this build adds to old: those of the profile's member list and those that
	 * joined, when old does not have them yet.
	 */
	public ArrayList<MonetPeerBuild> calcAddMonetPeerBuild(ChatSessionGroup old)
	{
		ArrayList<Integer> oldIds = old.getGroupMemberMonetIdArrayList();
		ArrayList<MonetPeerBuild> list = new ArrayList<MonetPeerBuild>();
		ArrayList<Integer> added = new ArrayList<Integer>();
		if ((mBuildOption & (OPT_SET_MEMBERS | OPT_ADD_MEMBERS)) != 0)
		{
			for (Integer id : getChatSessionGroup().getGroupMemberMonetIdArrayList())
			{
				if (!oldIds.contains(id) && !added.contains(id))
				{
					added.add(id);
					list.add(getPeerBuild(id));
				}
			}
		}
		return list;
	}

	/**
	 * The members this build removes from old: those that left, and with a whole member list,
	 * those missing from it.
	 */
	public ArrayList<MonetPeerBuild> calcDeleteMonetPeerBuild(ChatSessionGroup old)
	{
		ArrayList<Integer> newIds = getChatSessionGroup().getGroupMemberMonetIdArrayList();
		boolean hasWholeList = (mBuildOption & OPT_SET_MEMBERS) == OPT_SET_MEMBERS;
		ArrayList<MonetPeerBuild> list = new ArrayList<MonetPeerBuild>();
		for (Integer id : new ArrayList<Integer>(old.getGroupMemberMonetIdArrayList()))
		{
			if (mDeleteMonetIds.contains(id) || (hasWholeList && !newIds.contains(id)))
			{
				list.add(getPeerBuild(id));
			}
		}
		return list;
	}

	/**
	 * The profile that came with this build, else the one known locally, else the bare id.
	 */
	private MonetPeerBuild getPeerBuild(int monetId)
	{
		if (mAddMonetPeerBuild != null)
		{
			for (MonetPeerBuild peerBuild : mAddMonetPeerBuild)
			{
				if (peerBuild.getMonetPeer2().getMonetId() == monetId)
				{
					return peerBuild;
				}
			}
		}
		for (MonetPeerBuild peerBuild : mMemberPeerBuilds)
		{
			if (peerBuild.getMonetPeer2().getMonetId() == monetId)
			{
				return peerBuild;
			}
		}
		MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(monetId);
		return peer == null ? new MonetPeerBuild(monetId) : new MonetPeerBuild(peer);
	}

	@Override
	public void parseTLVField(byte tag, byte[] value)
	{
		ChatSessionGroup group = getChatSessionGroup();
		switch (tag)
		{
		case 3: // session id tag
			group.setGroupId(Util.toLong(value));
			break;
		case ChatSessionGroup.TAG_GROUP_CHAT_NAME:
			group.setGroupName(Util.FromUTF8(value));
			break;
		case ChatSessionGroup.TAG_CREATOR_ID:
			group.setGroupCreatorId(Util.toInt(value));
			break;
		case ChatSessionGroup.TAG_CREATE_TIME:
			group.setGroupCreateTime(Util.FromUTF8(value));
			break;
		case ChatSessionGroup.TAG_GROUP_TIME_STAMP:
			group.setGroupTimeStamp(Util.FromUTF8(value));
			break;
		case ChatSessionGroup.TAG_ALLOW_PUSH_NOTIFICATION:
			group.setIsAllowPushNotification(Util.toInt(value) != 0);
			break;
		case ChatSessionGroup.TAG_MEMBERS_ID:
			// the member ids as consecutive ints
			ArrayList<Integer> memberIds = group.getGroupMemberMonetIdArrayList();
			memberIds.clear();
			BytesReader reader = new BytesReader(value);
			try
			{
				while (reader.available() >= 4)
				{
					memberIds.add(reader.readInt());
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			finally
			{
				reader.finish();
			}
			break;
		default:
			super.parseTLVField(tag, value);
			break;
		}
	}

	/**
	 * True when one of the profiles is a member, whose name the group shows.
	 */
	@Override
	public boolean setOnProfilesUpdated(List<MonetPeer2> profiles)
	{
		ArrayList<Integer> memberIds = getChatSessionGroup().getGroupMemberMonetIdArrayList();
		for (MonetPeer2 item : profiles)
		{
			if (memberIds.contains(item.getMonetId()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mergeTo(ChatSessionBase item)
	{
		if (!(item instanceof ChatSessionGroup))
		{
			return false;
		}

		ChatSessionGroup target = (ChatSessionGroup) item;
		ChatSessionGroup source = getChatSessionGroup();
		boolean hasBeingUpdated = false;

		if ((mBuildOption & OPT_SET_GROUP_NAME) == OPT_SET_GROUP_NAME)
		{
			target.setGroupName(source.getGroupName());
			hasBeingUpdated = true;
		}
		if ((mBuildOption & OPT_SET_ALLOW_PUSH_NOTIFICATION) == OPT_SET_ALLOW_PUSH_NOTIFICATION)
		{
			target.setIsAllowPushNotification(source.getIsAllowPushNotification());
			hasBeingUpdated = true;
		}
		if ((mBuildOption & OPT_SET_CREATOR_ID) == OPT_SET_CREATOR_ID)
		{
			target.setGroupCreatorId(source.getGroupCreatorId());
			hasBeingUpdated = true;
		}
		if ((mBuildOption & OPT_SET_CREATE_TIME) == OPT_SET_CREATE_TIME)
		{
			target.setGroupCreateTime(source.getGroupCreateTime());
			hasBeingUpdated = true;
		}
		if ((mBuildOption & OPT_SET_GROUP_TIMESTAMP) == OPT_SET_GROUP_TIMESTAMP)
		{
			target.setGroupTimeStamp(source.getGroupTimestamp());
			hasBeingUpdated = true;
		}

		ArrayList<Integer> targetIds = target.getGroupMemberMonetIdArrayList();
		if ((mBuildOption & OPT_SET_MEMBERS) == OPT_SET_MEMBERS)
		{
			targetIds.clear();
			targetIds.addAll(source.getGroupMemberMonetIdArrayList());
			hasBeingUpdated = true;
		}
		else if ((mBuildOption & OPT_ADD_MEMBERS) == OPT_ADD_MEMBERS)
		{
			for (Integer id : source.getGroupMemberMonetIdArrayList())
			{
				if (!targetIds.contains(id))
				{
					targetIds.add(id);
				}
			}
			hasBeingUpdated = true;
		}
		if ((mBuildOption & OPT_DELETE_MEMBERS) == OPT_DELETE_MEMBERS)
		{
			targetIds.removeAll(mDeleteMonetIds);
			hasBeingUpdated = true;
		}

		// super.mergeTo comes first so the base merge always runs.
		hasBeingUpdated = super.mergeTo(target) || hasBeingUpdated;

		return hasBeingUpdated;
	}
}
