/*
 * Sticker message of the older format, holding a set id, a sticker id and an optional full URL in
 * tags 51 to 53. Parsing and encoding mirror each other, and unknown tags are passed to the
 * parent. getStickerHttpURL prefers the stored URL and otherwise fills the configured sticker-shop
 * format. getFileExtension derives the image type from that URL, and getDescription maps the type
 * to a translated label.
 */
package fentario.mchatcore.model.msg;

import java.util.ArrayList;

import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.model.sticker.TStickerSetType;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatStickerMessage extends MoChatMessage
{
	private static final long serialVersionUID = -2805336461567471321L;

	protected static final byte TAG_SET_ID = (byte) 51;
	protected static final byte TAG_STICKER_ID = (byte) 52;
	protected static final byte TAG_STICKER_OLD_URL = (byte) 53;
	private String setId = "";
	private String stickerId = "";
	private String mstickerOldUrl = "";
	/**
	 * Only set by its initializer in this class, so getFileExtension reaches the URL-parsing
	 * branch whenever a non-empty URL is produced.
	 */
	private TStickerSetType fFileExtension = TStickerSetType.EUNKNOW;

	public MoChatStickerMessage(int msgId, MsgOwnerBase msgOwner, long protocolMsgId, int extra)
	{
		super(msgId, msgOwner, TMessageType.STICKER_OLD_MSG, "", "", protocolMsgId, extra);
	}

	public MoChatStickerMessage(MsgOwnerBase msgOwner, String setId, String stickerId, String stickerOldUrl, long timestamp, long sequence)
	{
		super(msgOwner, TMessageType.STICKER_OLD_MSG, "", "", timestamp, sequence);
		this.setId = setId;
		this.stickerId = stickerId;
		this.mstickerOldUrl = stickerOldUrl;
	}

	public void parseTLVField(byte tag, byte[] data)
	{
		if (tag == TAG_SET_ID)
		{
			setId = Util.FromUTF8(data);
		}
		else if (tag == TAG_STICKER_ID)
		{
			stickerId = Util.FromUTF8(data);
		}
		else if (tag == TAG_STICKER_OLD_URL)
		{
			mstickerOldUrl = Util.FromUTF8(data);
		}
		else
		{
			super.parseTLVField(tag, data);
		}
	}

	protected void getTLVShorts(ArrayList<ITLVEntry> retList)
	{
		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(setId);
			}

			public byte GetTag()
			{
				return TAG_SET_ID;
			}
		});

		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(stickerId);
			}

			public byte GetTag()
			{
				return TAG_STICKER_ID;
			}
		});

		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(mstickerOldUrl);
			}

			public byte GetTag()
			{
				return TAG_STICKER_OLD_URL;
			}
		});
	}

	public String getBundleId()
	{
		return this.setId;
	}

	public String getStickerId()
	{
		return this.stickerId;
	}

	public TStickerSetType getFileExtension()
	{
		// Building the URL may consult the system configuration, and it runs on every call,
		// including each of the up to three calls made by getDescription.
		String url = this.getStickerHttpURL();
		if((fFileExtension == TStickerSetType.EUNKNOW)
				&& (!Util.isNullOrEmpty(url)))
		{
			return TStickerSetType.parseUrl(url);
		}
		return fFileExtension;
	}

	public String getStickerHttpURL()
	{
		if(!Util.isNullOrEmpty(this.mstickerOldUrl))
		{
			return this.mstickerOldUrl;
		}
		// With an empty stored URL, {1} becomes the set id and {2} the sticker id: a format
		// "x/{1}/{2}" with set "5" and sticker "9" yields "x/5/9".
		return SystemConfigManager.getIns().getConfigStickerShopObject().getOldStickerFormat().replace( "{1}", getBundleId() ).replace( "{2}", getStickerId() );
	}

	public String getDescription()
	{
		// GIF and PNG both map to "[Sticker]"; any other type, including EUNKNOW, maps to
		// "[Unknow]".
		if(getFileExtension() == TStickerSetType.EGIF)
		{
			return TSLProxy.trans( "[Sticker]" );
		}
		else if(getFileExtension() == TStickerSetType.EPNG)
		{
			return TSLProxy.trans( "[Sticker]" );
		}
		else if(getFileExtension() == TStickerSetType.EUNKNOW)
		{
			return TSLProxy.trans( "[Unknow]" );
		}
		return TSLProxy.trans( "[Unknow]" );
	}

	public boolean isAlwaysRetry()
	{
		return false;
	}

	@Override
	public boolean isToWriteData()
	{
		return true;
	}
}
