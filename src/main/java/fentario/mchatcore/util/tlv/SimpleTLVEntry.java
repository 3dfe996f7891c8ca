/*
 * Holds a tag and the caller's byte array as given, returning both unchanged.
 */
package fentario.mchatcore.util.tlv;

public class SimpleTLVEntry implements ITLVEntry {

	byte tag;
	byte[] value;

	public SimpleTLVEntry(byte nTag, byte[] bValue) {
		tag = nTag;
		value = bValue;
	}

	@Override
	public byte GetTag() {
		return tag;
	}

	@Override
	public byte[] GetValue() {
		return value;
	}

}
