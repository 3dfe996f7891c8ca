/*
 * Represents one emoji, identified by its Unicode string, as an emotion stored through the TLV
 * format of EmotionBase. Equality and hashing follow that string, which is written under its own
 * tag ahead of the base fields.
 */
package fentario.mchatcore.model.sticker;

import android.graphics.Bitmap;

import java.util.ArrayList;

import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class EmojiObject extends EmotionBase {
	private static final int TAG_UNICODE_STR_KEY = 101;

	private static final long serialVersionUID = -5670060078626040491L;
	
	private String mUnicode;

	/**
	 * Leaves the string unset, so EmotionBase.deserialize can create the object and then fill the
	 * string from the TLV data.
	 */
	EmojiObject() {
		super(TEmotionType.EEmoji);
	}

	public EmojiObject(String unicode) {
		super(TEmotionType.EEmoji);
		mUnicode = unicode;
	}
	
	public String getUnicode() {
		return mUnicode;
	}

	public Bitmap getIcon(){
		// Only the first UTF-16 char is used as the icon map key, so emoji that share a first char
		// share an icon, and an empty string throws.
		char emoji = mUnicode.charAt(0);
		return EmotionUtil.getEmojiHashMap().get(emoji);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof EmojiObject) {
			EmojiObject s = (EmojiObject) obj;
			if (s.mUnicode.equals(mUnicode)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + mUnicode.hashCode();
		return result;
	}

	@Override
	public void parseTLVField(byte type, byte[] b) {
		switch (type) {
		case TAG_UNICODE_STR_KEY:
			mUnicode = Util.FromUTF8(b);
			break;
		default:
			super.parseTLVField(type, b);
		}
	}

	@Override
	protected void getTLVShorts(ArrayList<ITLVEntry> list) {
		list.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				return (Util.toBytes(mUnicode));
			}

			@Override
			public byte GetTag() {
				return TAG_UNICODE_STR_KEY;
			}
		});
		super.getTLVShorts(list);
	}
}
