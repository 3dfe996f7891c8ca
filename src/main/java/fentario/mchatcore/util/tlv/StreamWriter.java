/*
 * Writes packets in the framing StreamReader parses: four big-endian ints for length, type, id and
 * reserved, then the payload in chunks of at most STEP bytes. writePacket flushes after writing,
 * while lightWritePacket leaves buffered bytes for the caller to flush.
 */
package fentario.mchatcore.util.tlv;

import java.io.IOException;
import java.io.OutputStream;

import fentario.mchatcore.model.monet.MonetPacket;

public class StreamWriter {

  private OutputStream os = null;

  public static final int STEP = 10 * 1024;

  public StreamWriter(OutputStream os) {
    this.os = os;
  }

  public void close() {
    try {
      os.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void writeWithLen(byte[] b) throws Throwable {
    if (b == null || b.length == 0) {
      os.write(0);
    } else {
      // OutputStream.write(int) keeps only the low eight bits, so a length of 300 is written as
      // 44.
      os.write(b.length);
      os.write(b);
    }
  }

  private void writeWithLen(byte[] b, int off, int len) throws Throwable {
    if (b == null || b.length == 0) {
      os.write(0);
    } else {
      os.write(len);
      os.write(b, off, len);
    }
  }

  public void writeInt(int n) throws Throwable {
    os.write((byte) ((n >> 24) & 0xFF));
    os.write((byte) ((n >> 16) & 0xFF));
    os.write((byte) ((n >> 8) & 0xFF));
    os.write((byte) (n & 0xFF));
  }

  private void writeBytes(byte[] t) throws IOException {
    os.write(t, 0, t.length);
  }


  public void writePacket(MonetPacket pack) throws Throwable {
    lightWritePacket(pack);
    os.flush();
  }

  public void lightWritePacket(MonetPacket pack) throws Throwable {
    if (pack == null) {
      // A null packet becomes a single zero length with no header, which StreamReader rejects as
      // too short.
      writeInt(0);
    } else {
      writeInt(pack.length());
      writeInt(pack.msgType);
      writeInt(pack.msgID);
      writeInt(pack.msgRsvd);
     
      if (pack.payload != null) {
        int len = pack.payload.length;
        int off = 0;
        while (len > 0) {
          int lenn;
          // A 25 KiB payload goes out as 10240, 10240 and 5120 bytes.
          if (len > STEP) {
            lenn = STEP;
          } else {
            lenn = len;
          }
          os.write(pack.payload, off, lenn);
          off += lenn;
          len -= lenn;
        }
      }
    }
  }
}
