package fentario.mchatcore.model.chatsession;

import java.io.File;
import java.util.ArrayList;

import fentario.mchatcore.INeedMyConstructors;
import fentario.mchatcore.cache.CacheWallpaper;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

/**
 * One-to-one session, keyed by the peer's monet id: getSessionId, equals and hashCode all use it.
 */
public class ChatSessionPrivate extends ChatSessionBase implements INeedMyConstructors
{
	static final byte TAG_MONET_ID = 0x33;

	private static final long serialVersionUID = 6164730474929106584L;

	private MessageContentType mPrivateMessageContentType = MessageContentType.TYPE_DEFAULT;

	/**
	 * -1 means no peer has been set yet.
	 */
	private int mMonetId = -1;

	ChatSessionPrivate()
	{
	}

	/**
	 * Never null: a peer not known to ContactsManager is built from the id alone.
	 */
	public MonetPeer2 getPrivateRecipient()
	{
		MonetPeer2 monetPeer = ContactsManager.getIns().getMonetPeer(mMonetId);

		return monetPeer == null ? new MonetPeerBuild(mMonetId).getMonetPeer2() : monetPeer;
	}

	void setMonetId(int monetId)
	{
		mMonetId = monetId;
	}

	public int getMonetId()
	{
		return mMonetId;
	}

	public MessageContentType getPrivateMessageContentType()
	{
		return mPrivateMessageContentType;
	}

	void setPrivateMessageContentType(MessageContentType messageContentType)
	{
		mPrivateMessageContentType = messageContentType;
	}

	@Override
	protected String getWallpaperFile()
	{
		String fileName = CacheWallpaper.GetReadFileWay("" + mMonetId);
		return new File(fileName).exists() ? fileName : null;
	}

	@Override
	public String getWallpaperFileSaveFile()
	{
		return CacheWallpaper.GetWriteFileWay("" + mMonetId);
	}

	@Override
	public String getName()
	{
		return ContactsManager.getIns().getDisplayName(mMonetId, getPrivateRecipient().getName());
	}

	@Override
	protected void getTLVShorts(ArrayList<ITLVEntry> tlvList)
	{
		tlvList.add(new ITLVEntry()
		{
			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(mMonetId);
			}

			@Override
			public byte GetTag()
			{
				return TAG_MONET_ID;
			}
		});
	}

	@Override
	public Integer getSessionId()
	{
		return mMonetId;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ChatSessionPrivate)
		{
			return ((ChatSessionPrivate) obj).mMonetId == mMonetId;
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		int hash = 17;
		hash = hash * 31 + getSessionType().getIntValue();
		hash = hash * 31 + mMonetId;

		return hash;
	}
}
