/*
 * Sticker image formats keyed by their file extension string, which toString also returns.
 */
package fentario.mchatcore.model.sticker;

import fentario.mchatcore.util.Util;

public enum TStickerSetType {
	EPNG("png"), EGIF("gif"),EUNKNOW("unknow");

	private String mStrValue = "";

	TStickerSetType(String strValue) {
		mStrValue = strValue;
	}

	public String toTypeStr() {
		return mStrValue;
	}

    @Override
    public String toString() {
        return toTypeStr();
    }
	/**
	 * Case-insensitive match, so "GIF" gives EGIF; null, empty or unmatched strings give EUNKNOW.
	 */
	public static TStickerSetType parseStr(String strValue) {
        if (!Util.isNullOrEmpty(strValue)) {
            for (TStickerSetType item : TStickerSetType.values()) {
                if (item.mStrValue.equalsIgnoreCase(strValue))
                    return item;
            }
        }
		return EUNKNOW;
	}

	public static TStickerSetType parseUrl(String url) {
		if (Util.isNullOrEmpty(url))
			return EUNKNOW;
		// Takes the text after the last dot, so "a/x.GIF" gives EGIF; a URL with no dot, or one
		// ending in a dot, gives EUNKNOW.
		int pt = url.lastIndexOf(".");
		if (pt < 0)
			return EUNKNOW;
		return parseStr(url.substring(pt + 1));
	}
}
