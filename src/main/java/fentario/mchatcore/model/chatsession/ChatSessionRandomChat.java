/*
 * Random-chat session with one peer, holding the peer id, a long session id, creation time,
 * duration and message content type. Peer details come from ContactsManager on every call, with a
 * locally built peer as the fallback. Four fields are written as TLV entries, which the matching
 * builder parses back. Equality and hashing use the peer id, while getSessionId returns the
 * separate long id.
 */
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

public class ChatSessionRandomChat extends ChatSessionBase implements INeedMyConstructors
{
	/**
	 * Written by getTLVShorts and matched by the builder's parseTLVField.
	 */
	static final byte TAG_MONET_ID = 0x33;
	static final byte TAG_DURATION = 0x34;
	static final byte TAG_SESSION_ID = 0x35;
	static final byte TAG_CREATE_TIME = 0x36;
	private static final byte TAG_IS_NEWLY_ADDED_FRIEND = 52;

	private static final long serialVersionUID = -2005238951338235046L;

	private MessageContentType mPrivateMessageContentType = MessageContentType.TYPE_DEFAULT;

	/**
	 * Holds -1 until a constructor or setter assigns a peer.
	 */
	private int mMonetId = -1;
	private int mDuration=0;
	private long mSessionId=0;
	private long mCreateTime=0;

	ChatSessionRandomChat()
	{
	}

	public MonetPeer2 getRandomChatRecipient()
	{
		MonetPeer2 monetPeer = ContactsManager.getIns().getMonetPeer(mMonetId);

		return monetPeer == null ? new MonetPeerBuild(mMonetId).getMonetPeer2() : monetPeer;
	}

	public void setMonetId(int monetId){
		mMonetId = monetId;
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
	public long getLastChatTimeStamp()
	{
		// Long.parseLong throws NumberFormatException when the peer's last chat time is null or
		// not numeric.
		return Long.parseLong(getRandomChatRecipient().getLastChatTime());
	}

	@Override
	protected String getWallpaperFile()
	{

		// The wallpaper key is the bare peer id, so peer 17 gives "17"; null is returned while no
		// such file exists.
		String fileName = CacheWallpaper.GetReadFileWay("" + mMonetId);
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

		return CacheWallpaper.GetWriteFileWay(("" + mMonetId));
	}

	@Override
	public String getName()
	{
		return ContactsManager.getIns().getDisplayName(mMonetId, getRandomChatRecipient().getName());
	}

	@Override
	protected void getTLVShorts(ArrayList<ITLVEntry> tlvList)
	{
		// Each entry reads its field when GetValue runs. The peer id and duration are encoded
		// through the int overload of Util.toBytes, and the session id and creation time through
		// the long overload.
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
		tlvList.add(new ITLVEntry()
		{
			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(mDuration);
			}

			@Override
			public byte GetTag()
			{
				return TAG_DURATION;
			}
		});
		tlvList.add(new ITLVEntry()
		{
			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(mSessionId);
			}

			@Override
			public byte GetTag()
			{
				return TAG_SESSION_ID;
			}
		});
		tlvList.add(new ITLVEntry()
		{
			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(mCreateTime);
			}

			@Override
			public byte GetTag()
			{
				return TAG_CREATE_TIME;
			}
		});

	}


	@Override
	public Long getSessionId()
	{
		// Autoboxed to Long; this is distinct from the peer id that equals and hashCode compare.
		return mSessionId;
	}

	 public int getMonetId(){
		 return mMonetId;
	 }

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ChatSessionRandomChat)
		{
			return ((ChatSessionRandomChat) obj).mMonetId == mMonetId;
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

	public void setSessionId(long sessionId) {
		this.mSessionId = sessionId;
	}

	public int getmDuration() {
		return mDuration;
	}

	public void setmDuration(int mDuration) {
		this.mDuration = mDuration;
	}

	public long getmCreateTime() {
		return mCreateTime;
	}

	public void setmCreateTime(long mCreateTime) {
		this.mCreateTime = mCreateTime;
	}
}
