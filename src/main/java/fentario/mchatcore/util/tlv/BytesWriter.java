package fentario.mchatcore.util.tlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import fentario.mchatcore.util.Util;

/**
 * Big-endian writer into a growing byte array, the counterpart of BytesReader: what writeX puts
 * here, readX reads back.
 */
public class BytesWriter extends ByteArrayOutputStream {
	public BytesWriter() {
		super();
	}

	public BytesWriter(int size) {
		super(size);
	}

	/*
	 * Write the low byte only.
	 */
	public void writeByte(int value) {
		write(value & 0xff);
	}

	/*
	 * Write a short integer as two bytes.
	 */
	public void writeShort(int value) {
		write((value >> 8) & 0xff);
		write(value & 0xff);
	}

	/*
	 * Write an integer as four bytes.
	 */
	public void writeInt(int value) {
		write((value >> 24) & 0xff);
		write((value >> 16) & 0xff);
		write((value >> 8) & 0xff);
		write(value & 0xff);
	}

	/*
	 * Write a long integer as eight bytes.
	 */
	public void writeLong(long value) {
		for (int i = 7; i >= 0; i--) {
			write((int) (value >> (i * 8)) & 0xff);
		}
	}

	/**
	 * Writes exactly len bytes: the data cut to len, or padded with zero bytes. Null writes len
	 * zero bytes.
	 */
	public void writeFixedLen(byte[] data, byte len) {
		int length = len & 0xff;
		int dataLen = data == null ? 0 : Math.min(data.length, length);
		if (dataLen > 0) {
			write(data, 0, dataLen);
		}
		for (int i = dataLen; i < length; i++) {
			write(0);
		}
	}

	/**
	 * The string as UTF-8 in a field of len bytes, see writeFixedLen(byte[], byte).
	 */
	public void writeFixedLen(String str, byte len) {
		writeFixedLen(Util.toBytes(str), len);
	}

	/**
	 * One-byte length then UTF-8 bytes, read by readVarchar. Longer strings are cut to 255 bytes.
	 */
	public void writeVarChar(String str) {
		byte[] data = Util.toBytes(str);
		int length = Math.min(data.length, 0xff);
		writeByte(length);
		write(data, 0, length);
	}

	/**
	 * Two-byte length then UTF-8 bytes, read by readShortString. Longer strings are cut to 65535
	 * bytes.
	 */
	public void writeShortString(String str) {
		byte[] data = Util.toBytes(str);
		int length = Math.min(data.length, 0xffff);
		writeShort(length);
		write(data, 0, length);
	}

	/**
	 * Four-byte length then UTF-8 bytes, read by readString. Null is written as an empty string.
	 */
	public void writeIntString(String str) {
		byte[] data = Util.toBytes(str);
		writeInt(data.length);
		write(data, 0, data.length);
	}

	/**
	 * Four-byte length then the bytes, read by readIntByte. Null is written as length 0.
	 */
	public void writeIntBytes(byte[] data) throws IOException {
		if (data == null) {
			writeInt(0);
			return;
		}
		writeInt(data.length);
		write(data);
	}

	public void finish() {
		try {
			this.close();
		} catch (IOException e) {
		}
	}
}
