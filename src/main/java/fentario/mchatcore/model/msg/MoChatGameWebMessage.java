/*
 * Game card message: five UTF-8 strings (title, icon URL, content, main and sub action URLs)
 * stored under tags 0x33–0x37. getTLVShorts adds them to the base TLV output, and parseTLVField
 * reads them back, passing any other tag to its parent. Notification text is the title when it has
 * visible characters, otherwise a translated "[Game]" label.
 */
package fentario.mchatcore.model.msg;

import java.util.ArrayList;

import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatGameWebMessage extends MoChatMessage
{
	private static final long serialVersionUID = -6710988229141352399L;

	/**
	 * Any tag matched here is consumed and never reaches the parent's parseTLVField, so these
	 * values must stay distinct from tags the parent chain reads.
	 */
	private static final byte TAG_GAME_TITLE = 0x33;
	private static final byte TAG_GAME_ICON_URL = 0x34;
	private static final byte TAG_GAME_MSG_CONTENT = 0x35;
	private static final byte TAG_GAME_MAIN_URL = 0x36;
	private static final byte TAG_GAME_SUB_URL = 0x37;

	private String mTitle = "";
	private String mIconUrl = "";
	private String mMsgContent = "";
	private String mMainActionUrl = "";
	private String mSubActionUrl = "";

	/**
	 * The five strings stay empty until fillWith parses them. Keywords are always empty.
	 */
	public MoChatGameWebMessage(int msgId, MsgOwnerBase msgOwnerBase, String attachment, long protocolMsgId, int extra)
	{
		super(msgId, msgOwnerBase, TMessageType.GAME_WEB_MSG, "", attachment, protocolMsgId, extra);
	}

	/**
	 * msgId here becomes the protocol message id, while the base constructor assigns a new local
	 * id. Keywords and attachment are empty.
	 */
	public MoChatGameWebMessage(MsgOwnerBase msgOwner, String title, String iconUrl, String msgContent, String mainActionUrl, String subActionUrl, long timestamp, long msgId)
	{
		super(msgOwner, TMessageType.GAME_WEB_MSG, "", "", timestamp, msgId);
		mTitle = title;
		mIconUrl = iconUrl;
		mMsgContent = msgContent;
		mMainActionUrl = mainActionUrl;
		mSubActionUrl = subActionUrl;
	}

	public String getGameTitle()
	{
		return mTitle;
	}

	public String getGameIconUrl()
	{
		return mIconUrl;
	}

	public String getGameContent()
	{
		return mMsgContent;
	}

	public String getGameMainActionUrl()
	{
		return mMainActionUrl;
	}

	public String getGameSubActionUrl()
	{
		return mSubActionUrl;
	}

	@Override
	public void parseTLVField(byte tag, byte[] data)
	{
		switch (tag)
		{
			case TAG_GAME_TITLE:
				mTitle = Util.FromUTF8(data);
				break;
			case TAG_GAME_ICON_URL:
				mIconUrl = Util.FromUTF8(data);
				break;
			case TAG_GAME_MSG_CONTENT:
				mMsgContent = Util.FromUTF8(data);
				break;
			case TAG_GAME_MAIN_URL:
				mMainActionUrl = Util.FromUTF8(data);
				break;
			case TAG_GAME_SUB_URL:
				mSubActionUrl = Util.FromUTF8(data);
				break;
			default:
				super.parseTLVField(tag, data);
				break;
		}
	}

	@Override
	protected void getTLVShorts(ArrayList<ITLVEntry> entries)
	{
		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_GAME_TITLE;
			}

			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(mTitle);
			}
		});

		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_GAME_ICON_URL;
			}

			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(mIconUrl);
			}
		});

		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_GAME_MSG_CONTENT;
			}

			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(mMsgContent);
			}
		});

		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_GAME_MAIN_URL;
			}

			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(mMainActionUrl);
			}
		});

		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_GAME_SUB_URL;
			}

			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(mSubActionUrl);
			}
		});
	}

	@Override
	public String getDescription()
	{
		return TSLProxy.trans("[Game]");
	}

	@Override
	public void deleteAttachment()
	{
		super.deleteAttachment();
	}

	@Override
	public boolean isToWriteData()
	{
		return true;
	}

	@Override
	public String getDescriptionForNotification()
	{		
		String temp = TSLProxy.trans("[Game]");
		// The trimmed check means a title of only spaces still falls back to "[Game]". Otherwise
		// the title goes through EmotionUtil.toEmotionString.
		if (!Util.isNullOrEmpty(mTitle) && !Util.isNullOrEmpty(mTitle.trim()))
		{
			temp = EmotionUtil.toEmotionString(mTitle);
		}
		return temp;
	}
	
	
	@Override
	public boolean isAlwaysRetry()
	{
		return false;
	}
}
