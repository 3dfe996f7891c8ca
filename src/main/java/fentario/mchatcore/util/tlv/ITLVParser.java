package fentario.mchatcore.util.tlv;

/**
 * Callback of Util.ParseTLVShort: receives each tag with its value bytes.
 */
public interface ITLVParser {
	void parseTLVField(byte tag, byte[] value);
}
