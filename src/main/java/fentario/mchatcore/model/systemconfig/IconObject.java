/*
 * One icon entry for the sticker shop, holding a URL and a sequence number. It is built from a
 * JSON object ("url", "seq") or from a TLV group, and it writes itself back out as two tags.
 * ConfigStickerShopObject sorts icons by seq and nests each icon's TLV group inside its own
 * payload.
 */
package fentario.mchatcore.model.systemconfig;

import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;

import org.json.JSONObject;

public class IconObject implements ITLVParser, Serializable
{
	private static final long serialVersionUID = 3492161836035784102L;

	private static final int TAG_ICON_OBJECT_URL               = 0x01;
	private static final int TAG_ICON_OBJECT_SEQ               = 0x02;

	private String mUrl = "";
	private int mSeq = 0;
	public String getUrl()
	{
		return mUrl;
    }

	public int getSeq()
	{
		return mSeq;
	}

    /**
     * Missing keys give an empty URL and a seq of 0, through optString and optInt.
     */
    public static IconObject doParseJSONObject(JSONObject jObj)
    {
		IconObject iconObj = new IconObject();
        iconObj.mUrl = jObj.optString("url");
        iconObj.mSeq = jObj.optInt("seq");
		return iconObj;
    }

	protected void getTLVShorts(ArrayList<ITLVEntry> list)
	{
		list.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				return Util.toBytes(mUrl);
			}

			@Override
			public byte GetTag() {
				return TAG_ICON_OBJECT_URL;
			}
		});

		list.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				return Util.toBytes(mSeq);
			}

			@Override
			public byte GetTag() {
				return TAG_ICON_OBJECT_SEQ;
			}
		});
	}

	@Override
	public void parseTLVField(byte tag, byte[] data) {
		// Tags other than 1 and 2 are ignored, so unknown fields in newer data do not stop
		// parsing.
		switch (tag) {
			case (byte) TAG_ICON_OBJECT_URL:
				mUrl = Util.FromUTF8(data);
				break;
			case (byte) TAG_ICON_OBJECT_SEQ:
				mSeq = Util.toInt(data);
				break;
		}
	}

	public void copyFrom(IconObject obj)
	{
		this.mUrl = obj.mUrl;
		this.mSeq = obj.mSeq;
	}
}
