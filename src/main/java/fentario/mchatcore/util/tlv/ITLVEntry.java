package fentario.mchatcore.util.tlv;

/**
 * One tag-value pair: a single-byte tag and the value as bytes.
 */
public interface ITLVEntry {
	/**
	 * Return tag for this entry.
	 * 
	 * @return The tag of this entry.
	 */
	byte GetTag();

	/**
	 * Return value for this entry.
	 * 
	 * @return The value of this entry.
	 */
	byte[] GetValue();
}
