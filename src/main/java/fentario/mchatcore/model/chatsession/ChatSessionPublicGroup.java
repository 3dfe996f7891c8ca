/*
 * Chat session tied to a public group by its integer id. The group's name and push setting are
 * looked up through PublicGroupManager on every call rather than cached here. The session also
 * supplies its wallpaper paths and one TLV field holding the id. Equality compares only the id.
 */
package fentario.mchatcore.model.chatsession;

import com.fentario.proto.group.member.MemberFlag;

import java.io.File;
import java.util.ArrayList;

import fentario.mchatcore.cache.CacheWallpaper;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupBuild;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class ChatSessionPublicGroup extends ChatSessionBase
{
	private static final long serialVersionUID = 2794425281584597578L;

	static final byte TAG_PUBLIC_GROUP_ID = 0x33;

	private int mPublicGroupId = 0;

	public MoPublicGroup getPublicGroupRecipient()
	{
		// A group missing from the manager is replaced by one built from just the id, so callers
		// here work with that fallback rather than the lookup's null.
		MoPublicGroup publicGroup = PublicGroupManager.getInst().getPublicGroupByGroupId(mPublicGroupId);
		return publicGroup == null ? new MoPublicGroupBuild(mPublicGroupId).getMoPublicGroup() : publicGroup;
	}

	@Override
	public String getName()
	{

		return getPublicGroupRecipient().getName();
	}

	@Override
	public Integer getSessionId()
	{

		return mPublicGroupId;
	}

	public int getPublicGroupId()
	{

		return mPublicGroupId;
	}

	public boolean getIsAllowPushNotification()
	{
		return getPublicGroupRecipient().getMemberFlag() == MemberFlag.RECEIVE_MSG;
	}

	@Override
	protected String getWallpaperFile()
	{
		// The wallpaper key is "public_group" followed by the id, so id 42 gives "public_group42";
		// null is returned while that file does not exist.
		String fileName = CacheWallpaper.GetReadFileWay("public_group"
				+ mPublicGroupId);
		File file = new File(fileName);
		if (file.exists())
		{
			return fileName;
		}
		else
		{
			return null;
		}
	}

	@Override
	public String getWallpaperFileSaveFile()
	{
		return CacheWallpaper.GetWriteFileWay(("public_group" + mPublicGroupId));
	}

	@Override
	protected void getTLVShorts(ArrayList<ITLVEntry> tlvList)
	{
		tlvList.add(new ITLVEntry()
		{
			@Override
			public byte[] GetValue()
			{
				// Reads the field when GetValue runs, not when the entry is added, so a later id
				// change is what gets serialized.
				return Util.toBytes(mPublicGroupId);
			}

			@Override
			public byte GetTag()
			{
				return TAG_PUBLIC_GROUP_ID;
			}
		});
	}

	public MoPublicGroup getMoPublicGroup()
	{
		// Unlike getPublicGroupRecipient, there is no fallback: the manager's result is returned
		// as is.
		return PublicGroupManager.getInst().getPublicGroupByGroupId(mPublicGroupId);
	}

	void setPublicGroupId(int publicGroupId)
	{

		mPublicGroupId = publicGroupId;
	}

	@Override
	public boolean equals(Object obj)
	{

		if (obj instanceof ChatSessionPublicGroup)
		{
			return ((ChatSessionPublicGroup) obj).mPublicGroupId == mPublicGroupId;
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{

		// With a type value of 0x800 (2048) and id 5, this gives (17*31+2048)*31+5 = 79830.
		int hash = 17;
		hash = hash * 31 + getSessionType().getIntValue();
		hash = hash * 31 + mPublicGroupId;

		return hash;
	}
}
