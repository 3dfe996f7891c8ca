/*
 * Parses big-endian numbers, length-prefixed strings and byte arrays from an in-memory buffer,
 * throwing ParseException on short input instead of returning -1. Each readX(len) variant reads
 * the fixed-width value from the start of a len-byte field and skips the rest, so wider fields
 * stay aligned. String and array readers compare the length with available() before allocating.
 */
package fentario.mchatcore.util.tlv;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import fentario.mchatcore.util.Util;

public class BytesReader extends ByteArrayInputStream {
	public BytesReader(byte[] buf) {
		super(buf);
	}

	public BytesReader(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}

	/*
	 * Parse out a integer by four bytes.
	 */
	public int readInt() throws ParseException {
		int num = 0;
		for (int i = 0; i < 4; i++) {
			int b = readByte() & 0xff;
			// Most significant byte first: 00 00 01 02 yields 258, and a leading byte of 0x80 or
			// more gives a negative int.
			num = num << 8 | b;
		}
		return num;
	}

	public int readInt(int len) throws ParseException {
		if (len < 4) {
			throw new ParseException("the length of an integer should be no less than 4.");
		}

		int item = readInt();
		// Skips the padding after the four value bytes; a short skip means the field runs past the
		// buffer end, though the int was already consumed.
		long realSkip = skip(len - 4);
		if (realSkip != (len - 4)) {
			throw new ParseException("the skipped length does not match the expeted");
		}

		return item;
	}

	/*
	 * Parse out a long integer by eight bytes.
	 */

	public long readLong() throws ParseException {
		long num = 0;
		for (int i = 0; i < 8; i++) {
			int b = readByte() & 0xff;
			num = num << 8 | b;
		}

		return num;
	}

	public long readLong(int len) throws ParseException {
		if (len < 8) {
			throw new ParseException("the length of a long integer should be no less than 8.");
		}

		long item = readLong();
		long realSkip = skip(len - 8);
		if (realSkip != (len - 8)) {
			throw new ParseException("the skipped length does not match the expeted");
		}

		return item;
	}

	/*
	 * Parse out a short integer by two bytes.
	 */
	public int readShort() throws ParseException {
		int num = 0;
		for (int i = 0; i < 2; i++) {
			int b = readByte() & 0xff;
			num = num << 8 | b;
		}
		return num;
	}

	public int readShort(int len) throws ParseException {
		if (len < 2) {
			throw new ParseException("the length of a short integer should be no less than 2.");
		}

		int item = readShort();
		long realSkip = skip(len - 2);
		if (realSkip != (len - 2)) {
			throw new ParseException("the skipped length does not match the expeted");
		}

		return item;
	}

	/*
	 * Read a single byte.
	 */
	public int readByte() throws ParseException {
		int value = read();
		if (value == -1) {
			throw new ParseException("the end of the stream has been reached.");
		}
		return value;
	}

	public int readByte(int len) throws ParseException {
		if (len < 1) {
			throw new ParseException("the length of a byte should be no less than 1.");
		}

		int item = readByte();
		long realSkip = skip(len - 1);
		if (realSkip != (len - 1)) {
			throw new ParseException("the skipped length does not match the expeted");
		}

		return item;
	}

	public void readBuf(byte[] buf, int offset, int len) throws ParseException {
		if (buf == null || offset > buf.length) {
			throw new ParseException();
		}

		int realreadlen = read(buf, offset, len);
		// ByteArrayInputStream returns fewer bytes than requested when the buffer runs out, so any
		// short read is a parse error; bytes read so far stay consumed.
		if (realreadlen == -1 || realreadlen != len) {
			throw new ParseException();
		}
	}

	public String readChar(int length) throws ParseException {
		// Negative lengths give null and zero gives an empty string, without consuming any bytes.
		if (length < 0) {
			return null;
		} else if (length == 0) {
			return "";
		}
		if (length > available()) {
			throw new ParseException("the length exceeds the remaining bytes.");
		}
		byte[] temp = new byte[length];
		readBuf(temp, 0, length);
		return Util.genString(temp);
	}

	public String readVarchar() throws ParseException {
		// The prefix is one unsigned byte, so these strings hold at most 255 bytes.
		int length = readByte();
		return readChar(length);
	}

	public String readShortString() throws ParseException {
		int length = readShort();
		return readChar(length);
	}

	public String readString() throws ParseException {
		int length = readInt();
		return readChar(length);
	}

	public void finish() {
		try {
			// Closing a ByteArrayInputStream has no effect, so the reader stays usable; the catch
			// only satisfies the checked exception.
			this.close();
		} catch (IOException e) {
		}
	}

	public byte[] readBytes(int length) throws ParseException {
		// Zero or negative lengths return null rather than an empty array, so callers of
		// readShortByte and readIntByte must handle null.
		if (length <= 0) {
			return null;
		}
		if (length > available()) {
			throw new ParseException("the length exceeds the remaining bytes.");
		}
		byte[] body = new byte[length];
		readBuf(body, 0, length);
		return body;
	}

	public byte[] readShortByte() throws ParseException {
		int size = readShort();
		return readBytes(size);
	}

	public byte[] readIntByte() throws ParseException {
		int size = readInt();
		return readBytes(size);
	}

	public int position() {
		// pos and count are the inherited cursor and end index; count is offset plus length when
		// the three-argument constructor is used.
		return this.pos;
	}

	public int counter() {
		return this.count;
	}
}
