/*
 * Pairs a tag with a byte array, and GetValue returns the stored array reference itself.
 */
package fentario.mchatcore.util.tlv;

class TLBytes implements ITLVEntry {
	private byte fTag;

	private byte fValue[];

	private TLBytes(byte nTag, byte[] bValue) {
		fTag = nTag;
		fValue = bValue;
	}

	@Override
	public byte GetTag() {
		return fTag;
	}

	@Override
	public byte[] GetValue() {
		return fValue;
	}
}
