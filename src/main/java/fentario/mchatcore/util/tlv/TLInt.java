/*
 * Integer entry that stores the int and converts it through Util.toBytes each time GetValue is
 * called.
 */
package fentario.mchatcore.util.tlv;

import fentario.mchatcore.util.Util;

public class TLInt implements ITLVEntry {

	private byte fTag;

	private int fValue;

	public TLInt(byte nTag, int nValue) {
		fTag = nTag;
		fValue = nValue;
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
