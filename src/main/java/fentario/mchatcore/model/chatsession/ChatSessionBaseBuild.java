package fentario.mchatcore.model.chatsession;

import java.util.List;

import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

/**
 * Builds a session or a change to one. The builder holds a session of its own (getChatSession);
 * each setter changes it and records a bit in mBuildOption, and mergeTo copies only the fields
 * whose bit is set into another session. As an ITLVParser it also reads back the blob written by
 * ChatSessionBase.serialize().
 */
public abstract class ChatSessionBaseBuild implements ITLVParser
{
	private static final long OPT_SET_TIMESTAMP = 1L << 0;
	private static final long OPT_SET_NEW_MSG_NUM = 1L << 1;
	private static final long OPT_SET_UNREAD_GCM_MSG_COUNTER = 1L << 2;
	private static final long OPT_SET_ACTIVE = 1L << 3;
	private static final long OPT_SET_DRAFTS = 1L << 4;
	private static final long OPT_SET_INPUT_MODE = 1L << 5;
	private static final long OPT_SET_WALLPAPER_RES_ID = 1L << 6;
	private static final long OPT_SET_LAST_MSG = 1L << 7;

	private long mBuildOption = 0;

	protected ChatSessionBase mChatSessionBase;

	/**
	 * Starts from an empty session of that type.
	 */
	public ChatSessionBaseBuild(TSessionType type)
	{
		switch (type)
		{
		case SESSION_TYPE_GROUP_CHAT:
			mChatSessionBase = new ChatSessionGroup();
			break;
		case SESSION_TYPE_PUBLIC_GROUP_CHAT:
			mChatSessionBase = new ChatSessionPublicGroup();
			break;
		case SESSION_TYPE_RANDOM_CHAT:
			mChatSessionBase = new ChatSessionRandomChat();
			break;
		default:
			type = TSessionType.SESSION_TYPE_MO_CHAT;
			mChatSessionBase = new ChatSessionPrivate();
			break;
		}
		mChatSessionBase.mSessionType = type;
	}

	/**
	 * Starts from a copy of the item's common fields, with no bit set; the subclass copies its
	 * own fields.
	 */
	public ChatSessionBaseBuild(ChatSessionBase item)
	{
		this(item.getSessionType());
		mChatSessionBase.mLocalId = item.mLocalId;
		mChatSessionBase.mTimestamp = item.mTimestamp;
		mChatSessionBase.mNewMsgNum = item.mNewMsgNum;
		mChatSessionBase.mUnreadGcmMsgCounter = item.mUnreadGcmMsgCounter;
		mChatSessionBase.mActive = item.mActive;
		mChatSessionBase.mDrafts = item.mDrafts;
		mChatSessionBase.mInputMode = item.mInputMode;
		mChatSessionBase.mWallpaperResId = item.mWallpaperResId;
		mChatSessionBase.mLastMsg = item.mLastMsg;
	}

	public ChatSessionBase getChatSession()
	{
		return mChatSessionBase;
	}

	/**
	 * Reads a stored blob into this builder's session. False when the blob is cut short.
	 */
	public boolean fillWith(BytesReader reader)
	{
		try
		{
			Util.ParseTLVShort(reader, this);
			return true;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The common fields; subclasses handle their own tags and pass the rest here. Unknown tags
	 * are ignored.
	 */
	@Override
	public void parseTLVField(byte tag, byte[] value)
	{
		switch (tag)
		{
		case ChatSessionBase.TAG_TIMESTAMP:
			mChatSessionBase.mTimestamp = Util.toLong(value);
			break;
		case ChatSessionBase.TAG_NEW_MSG_NUM:
			mChatSessionBase.mNewMsgNum = Util.toInt(value);
			break;
		case ChatSessionBase.TAG_UNREAD_GCM_MSG_COUNTER:
			mChatSessionBase.mUnreadGcmMsgCounter = Util.toInt(value);
			break;
		case ChatSessionBase.TAG_DRAFTS:
			mChatSessionBase.mDrafts = Util.FromUTF8(value);
			break;
		case ChatSessionBase.TAG_INPUT_MODE:
			mChatSessionBase.mInputMode = value[0];
			break;
		case ChatSessionBase.TAG_WALLPAPER_RES_ID:
			mChatSessionBase.mWallpaperResId = Util.FromUTF8(value);
			break;
		case ChatSessionBase.TAG_LAST_MSG:
			mChatSessionBase.mLastMsg = ChatSessionBase.lastMsgFromBytes(value);
			break;
		default:
			break;
		}
	}

	/**
	 * Whether one of the profiles changes what this session shows.
	 */
	public abstract boolean setOnProfilesUpdated(List<MonetPeer2> profiles);

	/**
	 * Copies the common fields whose bit is set into item. True when any bit was set.
	 */
	public boolean mergeTo(ChatSessionBase item)
	{
		if (item == null)
		{
			return false;
		}
		if (isSet(OPT_SET_TIMESTAMP))
		{
			item.mTimestamp = mChatSessionBase.mTimestamp;
		}
		if (isSet(OPT_SET_NEW_MSG_NUM))
		{
			item.mNewMsgNum = mChatSessionBase.mNewMsgNum;
		}
		if (isSet(OPT_SET_UNREAD_GCM_MSG_COUNTER))
		{
			item.mUnreadGcmMsgCounter = mChatSessionBase.mUnreadGcmMsgCounter;
		}
		if (isSet(OPT_SET_ACTIVE))
		{
			item.mActive = mChatSessionBase.mActive;
		}
		if (isSet(OPT_SET_DRAFTS))
		{
			item.mDrafts = mChatSessionBase.mDrafts;
		}
		if (isSet(OPT_SET_INPUT_MODE))
		{
			item.mInputMode = mChatSessionBase.mInputMode;
		}
		if (isSet(OPT_SET_WALLPAPER_RES_ID))
		{
			item.mWallpaperResId = mChatSessionBase.mWallpaperResId;
		}
		if (isSet(OPT_SET_LAST_MSG))
		{
			item.mLastMsg = mChatSessionBase.mLastMsg;
		}
		return mBuildOption != 0;
	}

	private boolean isSet(long option)
	{
		return (mBuildOption & option) == option;
	}

	public void setLocalId(int localId)
	{
		mChatSessionBase.mLocalId = localId;
	}

	public void setActive(boolean active)
	{
		mChatSessionBase.mActive = active;
		mBuildOption |= OPT_SET_ACTIVE;
	}

	public void setInputMode(byte inputMode)
	{
		mChatSessionBase.mInputMode = inputMode;
		mBuildOption |= OPT_SET_INPUT_MODE;
	}

	public void setDrafts(String drafts)
	{
		mChatSessionBase.mDrafts = drafts == null ? "" : drafts;
		mBuildOption |= OPT_SET_DRAFTS;
	}

	public void setNewMsgNum(int newMsgNum)
	{
		mChatSessionBase.mNewMsgNum = newMsgNum;
		mBuildOption |= OPT_SET_NEW_MSG_NUM;
	}

	public void setUnreadGcmMsgCounter(int counter)
	{
		mChatSessionBase.mUnreadGcmMsgCounter = counter;
		mBuildOption |= OPT_SET_UNREAD_GCM_MSG_COUNTER;
	}

	public void setTimestamp(long timestamp)
	{
		mChatSessionBase.mTimestamp = timestamp;
		mBuildOption |= OPT_SET_TIMESTAMP;
	}

	public void setWallpaperResId(String resId)
	{
		mChatSessionBase.mWallpaperResId = resId == null ? "" : resId;
		mBuildOption |= OPT_SET_WALLPAPER_RES_ID;
	}

	/**
	 * Same as setLastMsg(message, false).
	 */
	public void setLastMsg(AChatMessage2 message)
	{
		setLastMsg(message, false);
	}

	/**
	 * Makes message the last one shown, null for none. With needCount, an incoming message adds
	 * one to the unread count unless the session's screen is open.
	 */
	public void setLastMsg(AChatMessage2 message, boolean needCount)
	{
		mChatSessionBase.mLastMsg = message;
		mBuildOption |= OPT_SET_LAST_MSG;
		if (needCount && message != null && message.isIncoming() && !mChatSessionBase.mActive)
		{
			setNewMsgNum(mChatSessionBase.mNewMsgNum + 1);
		}
	}

	/**
	 * Applies a new delivery state of a sent message when it is this session's last message.
	 * True when the last message changed. The message is copied first, so the session it came
	 * from is left as it is until mergeTo.
	 */
	public boolean OnMessageStatusChanged(long protocolMsgId, int status, long time)
	{
		AChatMessage2 lastMsg = mChatSessionBase.mLastMsg;
		if (lastMsg == null || lastMsg.isIncoming() || lastMsg.getProtocolMsgId() != protocolMsgId)
		{
			return false;
		}
		AChatMessage2 changed;
		try
		{
			changed = (AChatMessage2) lastMsg.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return false;
		}
		switch (status)
		{
		case AChatMessage2.STATUS_OUTGOING_SENT:
			changed.setSent(time);
			break;
		case AChatMessage2.STATUS_OUTGOING_DELIVERED:
			changed.setDelivered(time);
			break;
		case AChatMessage2.STATUS_OUTGOING_READ:
			changed.setRead(time);
			break;
		default:
			changed.setStatus(status);
			break;
		}
		setLastMsg(changed, false);
		return true;
	}
}
