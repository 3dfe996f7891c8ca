/*
 * String entry that keeps the String and converts it with Util.toBytes on every GetValue call.
 */
package fentario.mchatcore.util.tlv;

import fentario.mchatcore.util.Util;

public class TLString implements ITLVEntry {

	private byte fTag;
	private String fValue;

	public TLString(byte nTag, String szValue) {
		fTag = nTag;
		fValue = szValue;
	}

	@Override
	public byte GetTag() {
		return fTag;
	}

	@Override
	public byte[] GetValue() {
		return Util.toBytes(fValue);
	}

}
