/*
 * Boolean entry whose value is one byte, 1 for true and 0 for false, freshly allocated per call.
 */
package fentario.mchatcore.util.tlv;

public class TLBool implements ITLVEntry {

	private byte fTag;
	private boolean fValue;

	public TLBool(byte nTag, boolean bVal) {
		fTag = nTag;
		fValue = bVal;
	}

	@Override
	public byte GetTag() {
		return fTag;
	}

	@Override
	public byte[] GetValue() {

		return (fValue ? new byte[] { 0x1 } : new byte[] { 0x0 });
	}

}
