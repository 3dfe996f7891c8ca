package fentario.mchatcore.model.chatsession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.ResourcesTool;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.SimpleTLVEntry;

/**
 * One entry of the chat list. Sessions are created and changed only through their builders
 * (ChatSessionBaseBuild and its subclasses). serialize() writes the subclass's TLV entries and then
 * the ones of this class; the builder's parseTLVField reads them back.
 */
public abstract class ChatSessionBase implements Serializable
{
	private static final long serialVersionUID = -3641570236190938573L;

	/**
	 * Tags of this class stay below 51, where the subclass tags start. 3 is taken by the group
	 * session's id. The local id and the active flag are not stored: the local id is the row id,
	 * and no session is open after a restart.
	 */
	static final byte TAG_TIMESTAMP = 1;
	static final byte TAG_NEW_MSG_NUM = 2;
	static final byte TAG_UNREAD_GCM_MSG_COUNTER = 4;
	static final byte TAG_DRAFTS = 5;
	static final byte TAG_INPUT_MODE = 6;
	static final byte TAG_WALLPAPER_RES_ID = 7;
	static final byte TAG_LAST_MSG = 8;

	private static final String LOG_TAG = "[ChatSessionBase]";

	TSessionType mSessionType = TSessionType.SESSION_TYPE_MO_CHAT;
	int mLocalId = 0;
	long mTimestamp = 0;
	int mNewMsgNum = 0;
	int mUnreadGcmMsgCounter = 0;
	boolean mActive = false;
	String mDrafts = "";
	byte mInputMode = TInputMode.INPUT_MODE_TEXT;
	String mWallpaperResId = "";
	AChatMessage2 mLastMsg = null;

	public ChatSessionBase()
	{
	}

	public abstract String getName();

	/**
	 * The session's own wallpaper picture, or null when it has none.
	 */
	protected abstract String getWallpaperFile();

	/**
	 * Where a picture chosen as this session's wallpaper is saved.
	 */
	public abstract String getWallpaperFileSaveFile();

	protected abstract void getTLVShorts(ArrayList<ITLVEntry> tlvList);

	public abstract Number getSessionId();

	public TSessionType getSessionType()
	{
		return mSessionType;
	}

	/**
	 * The row id in the sessions table; 0 until the session is inserted.
	 */
	public int getLocalID()
	{
		return mLocalId;
	}

	/**
	 * When the session last moved; the chat list is sorted by it, newest first.
	 */
	public long getTimestamp()
	{
		return mTimestamp;
	}

	/**
	 * Second sort key after getTimestamp: the time of the last message.
	 */
	public long getLastChatTimeStamp()
	{
		return getLastMsgTimestamp();
	}

	public AChatMessage2 getLastMsg()
	{
		return mLastMsg;
	}

	/**
	 * 0 when there is no last message.
	 */
	public long getLastMsgTimestamp()
	{
		return mLastMsg == null ? 0 : mLastMsg.getTime();
	}

	public int getNewMsgNum()
	{
		return mNewMsgNum;
	}

	public int getUnreadGcmMsgCounter()
	{
		return mUnreadGcmMsgCounter;
	}

	/**
	 * True while the session's chat screen is open.
	 */
	public boolean getActive()
	{
		return mActive;
	}

	public String getDrafts()
	{
		return mDrafts;
	}

	public byte getInputMode()
	{
		return mInputMode;
	}

	/**
	 * The drawable name chosen from the wallpaper library; "" when none is.
	 */
	public String getWallpaperResId()
	{
		return mWallpaperResId;
	}

	/**
	 * The wallpaper to show: a drawable id (Integer) for a library wallpaper, a file path
	 * (String) for a picture of the user's own, or null for the default.
	 */
	public Object getWallpaperData()
	{
		if (!Util.isNullOrEmpty(mWallpaperResId))
		{
			int resId = ResourcesTool.getResourceIdForDrawable(mWallpaperResId);
			if (resId > 0)
			{
				return Integer.valueOf(resId);
			}
		}
		return getWallpaperFile();
	}

	/**
	 * True when the wallpaper is a picture of the user's own; it is then stretched to the screen
	 * and not tiled.
	 */
	public boolean getIsUseSystemWallpaper()
	{
		return getWallpaperData() instanceof String;
	}

	/**
	 * The blob stored in the sessions table.
	 */
	public byte[] serialize() throws IOException
	{
		ArrayList<ITLVEntry> entries = new ArrayList<ITLVEntry>();
		getTLVShorts(entries);
		entries.add(new SimpleTLVEntry(TAG_TIMESTAMP, Util.toBytes(mTimestamp)));
		entries.add(new SimpleTLVEntry(TAG_NEW_MSG_NUM, Util.toBytes(mNewMsgNum)));
		entries.add(new SimpleTLVEntry(TAG_UNREAD_GCM_MSG_COUNTER, Util.toBytes(mUnreadGcmMsgCounter)));
		entries.add(new SimpleTLVEntry(TAG_DRAFTS, Util.toBytes(mDrafts)));
		entries.add(new SimpleTLVEntry(TAG_INPUT_MODE, new byte[] { mInputMode }));
		entries.add(new SimpleTLVEntry(TAG_WALLPAPER_RES_ID, Util.toBytes(mWallpaperResId)));
		byte[] lastMsg = lastMsgToBytes();
		if (lastMsg != null)
		{
			entries.add(new SimpleTLVEntry(TAG_LAST_MSG, lastMsg));
		}

		BytesWriter writer = new BytesWriter();
		try
		{
			Util.WriteTLVShortGroup(writer, entries);
			return writer.toByteArray();
		}
		finally
		{
			writer.finish();
		}
	}

	/**
	 * The last message as Java serialization bytes; null when there is none or it cannot be
	 * serialized, so the session is stored without it.
	 */
	private byte[] lastMsgToBytes()
	{
		if (mLastMsg == null)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(mLastMsg);
			out.close();
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			MoLog.e(LOG_TAG, "last message not stored: " + e.toString());
			return null;
		}
	}

	static AChatMessage2 lastMsgFromBytes(byte[] value)
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(value));
			try
			{
				return (AChatMessage2) in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			MoLog.e(LOG_TAG, "last message not restored: " + e.toString());
			return null;
		}
	}
}
