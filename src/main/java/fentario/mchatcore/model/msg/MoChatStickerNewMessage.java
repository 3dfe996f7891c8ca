/*
 * Newer sticker message that adds a set type, a chat bubble and optional text to the set and
 * sticker ids, stored as tag-length-value fields 51 to 58. parseTLVField and getTLVShorts mirror
 * each other: the set type travels as its type string, and tag 58 is sent with an empty value and
 * ignored on read. The URL getters fill configured sticker-shop formats, and the display URLs pick
 * their format from StickerDefaultManager. getDescription combines the set type with the text.
 */
package fentario.mchatcore.model.msg;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.model.sticker.TStickerSetType;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatStickerNewMessage extends MoChatMessage
{
	private static final long serialVersionUID = 1258928357383629168L;
	protected static final byte TAG_SET_ID = (byte) 51;
	protected static final byte TAG_STICKER_ID = (byte) 52;
	protected static final byte TAG_STICKER_URL = (byte) 53;
	protected static final byte TAG_STICKER_SET_TYPE = (byte) 54;
	protected static final byte TAG_BUBBLE_ID = (byte) 55;
	protected static final byte TAG_BUBBLE_URL = (byte) 56;
	protected static final byte TAG_TEXT = (byte) 57;
	protected static final byte TAG_IS_SUPPORT_STICKER_SHOT = (byte) 58;
	private String setId = "";
	private String stickerId = "";
	private String fStickerUrl = "";
	/**
	 * Stays EUNKNOW until the constructor or a parsed tag sets it, though getStickerSetType can
	 * still infer a type from the sticker URL.
	 */
	private TStickerSetType fStickerSetType = TStickerSetType.EUNKNOW;
	private String fBubbleId = "";
	private String fBubbleUrl = "";
	private String fText = "";

	public MoChatStickerNewMessage(int msgId, MsgOwnerBase msgOwner, long protocolMsgId, int extra)
	{
		super(msgId, msgOwner, TMessageType.STICKER_NEW_MSG, "", "", protocolMsgId, extra);
	}

	/**
	 * The ids, set type and bubble id come from the sticker object, while both URLs and the text
	 * are passed separately.
	 */
	public MoChatStickerNewMessage(MsgOwnerBase msgOwner, StickerObject sticker, String stickerUrl, String bubbleUrl, String text, long timestamp, long sequence)
	{
		super(msgOwner, TMessageType.STICKER_NEW_MSG, "", "", timestamp, sequence);
		setId = sticker.getSetId();
		stickerId = sticker.getStickerId();
		fStickerUrl = stickerUrl;
		fStickerSetType = sticker.getStickerSetType();
		fBubbleId = sticker.getBubbleId();
		fBubbleUrl = bubbleUrl;
		fText = text;
	}

	public void parseTLVField(byte tag, byte[] data)
	{
		// Each tag overwrites its field, so a repeated tag keeps the last value; the set type is
		// parsed from the string that toTypeStr wrote.
		if (tag == TAG_SET_ID)
			setId = Util.FromUTF8(data);
		else if (tag == TAG_STICKER_ID)
			stickerId = Util.FromUTF8(data);
		else if (tag == TAG_STICKER_URL)
			fStickerUrl = Util.FromUTF8(data);
		else if (tag == TAG_STICKER_SET_TYPE)
			fStickerSetType = TStickerSetType.parseStr(Util.FromUTF8(data));
		else if (tag == TAG_BUBBLE_ID)
			fBubbleId = Util.FromUTF8(data);
		else if (tag == TAG_BUBBLE_URL)
			fBubbleUrl = Util.FromUTF8(data);
		else if (tag == TAG_TEXT)
			fText = Util.FromUTF8(data);
		else if (tag == TAG_IS_SUPPORT_STICKER_SHOT)
		{
			// marker tag without payload; nothing to read
		}
		else
			super.parseTLVField(tag, data);
	}

	/**
	 * Appends eight entries in tag order 51 to 58, each reading its field when GetValue is called.
	 */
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
				return Util.toBytes(fStickerUrl);
			}

			public byte GetTag()
			{
				return TAG_STICKER_URL;
			}
		});

		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(fStickerSetType.toTypeStr());
			}

			public byte GetTag()
			{
				return TAG_STICKER_SET_TYPE;
			}
		});

		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(fBubbleId);
			}

			public byte GetTag()
			{
				return TAG_BUBBLE_ID;
			}
		});

		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(fBubbleUrl);
			}

			public byte GetTag()
			{
				return TAG_BUBBLE_URL;
			}
		});

		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(fText);
			}

			public byte GetTag()
			{
				return TAG_TEXT;
			}
		});

		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				// An empty value makes tag 58 a bare marker, so its presence is all that is sent.
				byte[] none = {};
				return none;
			}

			public byte GetTag()
			{
				return TAG_IS_SUPPORT_STICKER_SHOT;
			}
		});
	}

	public String getSetId()
	{
		return this.setId;
	}

	public String getStickerId()
	{
		return this.stickerId;
	}

	public TStickerSetType getStickerSetType()
	{
		// The inferred type is not stored back, so an unknown type with a URL is re-parsed on
		// every call.
		if((fStickerSetType == TStickerSetType.EUNKNOW)
				&& (!Util.isNullOrEmpty(this.fStickerUrl)))
		{
			return TStickerSetType.parseUrl(this.fStickerUrl);
		}
		return this.fStickerSetType;
	}

	public String getStickerHttpUrl()
	{
		String originalUrl = SystemConfigManager.getIns().getConfigStickerShopObject().getStickerOriginalURLFormat(false);
		// Always uses the non-default format and fills {1} with the set id, {2} with "0", {3} with
		// the sticker id and {4} with the type string. For a format "s/{1}/{2}/{3}.{4}", set "12",
		// sticker "34" and type string "t", this gives "s/12/0/34.t".
		return originalUrl.replace( "{1}", this.setId ).replace( "{2}", "0" ).replace( "{3}", this.stickerId ).replace( "{4}", this.getStickerSetType().toTypeStr() );
	}

	public String getStickerDisplayUrl()
	{
		// Same substitution, but the format depends on whether StickerDefaultManager treats this
		// set as a default one.
		String originalUrl = SystemConfigManager.getIns().getConfigStickerShopObject().getStickerOriginalURLFormat(StickerDefaultManager.getIns().isDefault(this.setId));
		return originalUrl.replace( "{1}", this.setId ).replace( "{2}", "0" ).replace( "{3}", this.stickerId ).replace( "{4}", this.getStickerSetType().toTypeStr() );
	}

	private String getStickerThumbnailDisplayUrl()
	{
		String originalUrl = SystemConfigManager.getIns().getConfigStickerShopObject().getStickerThumbURLFormat(StickerDefaultManager.getIns().isDefault(this.setId));
		// Thumbnails always use "120" in {2} and "png" in {4}, whatever the set type.
		return originalUrl.replace( "{1}", this.setId ).replace( "{2}", "120" ).replace( "{3}", this.stickerId ).replace( "{4}", "png" );
	}

	public String getBubbleHttpUrl()
	{
		String originalUrl = SystemConfigManager.getIns().getConfigStickerShopObject().getStickerOriginalURLFormat(false);
		// Bubble URLs put the screen-density string in {2}, the bubble id in {3} and "9.png" in
		// {4}, using the non-default format.
		return originalUrl.replace( "{1}", getSetId() ).replace( "{2}", Configs.GetScreenDensityDpiStr() ).replace("{3}", getBubbleId()).replace( "{4}", "9.png" );
	}

	public String getBubbleDisplayUrl()
	{
		String originalUrl = SystemConfigManager.getIns().getConfigStickerShopObject().getStickerOriginalURLFormat(StickerDefaultManager.getIns().isDefault(this.setId));
		// Same as getBubbleHttpUrl, except the format follows the set's default status.
		return originalUrl.replace( "{1}", getSetId() ).replace( "{2}", Configs.GetScreenDensityDpiStr() ).replace("{3}", getBubbleId()).replace( "{4}", "9.png" );
	}

	public String getBubbleId()
	{
		return this.fBubbleId;
	}

	public String getText()
	{
		return fText;
	}

	public String getDescription()
	{
		// GIF and PNG give "[Sticker]" alone when the text is null or empty, and otherwise the
		// translated "[Sticker] %s" with the text filled in; other types give "[Unknow]".
		if(getStickerSetType() == TStickerSetType.EGIF)
		{
			if (Util.isNullOrEmpty( getText() ))
				return TSLProxy.trans( "[Sticker]" );
			return String.format( TSLProxy.trans( "[Sticker] %s" ), getText() );
		}
		else if(getStickerSetType() == TStickerSetType.EPNG)
		{
			if (Util.isNullOrEmpty( getText() ))
				return TSLProxy.trans( "[Sticker]" );
			return String.format( TSLProxy.trans( "[Sticker] %s" ), getText() );
		}
		else if(getStickerSetType() == TStickerSetType.EUNKNOW)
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
