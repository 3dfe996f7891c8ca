/*
 * Reads framed packets from a blocking input stream: a four-byte big-endian total length, three
 * header ints, then the payload. readPacket runs the optional callback once the length arrives,
 * rejects lengths under 13 or above 5 MiB, and loops until the whole payload is read.
 */
package fentario.mchatcore.util.tlv;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.MoLog;

public class StreamReader {

  private static final String LOG_TAG = "[Socket Reader]";
  private static final int IGNORE_LENGTH = 1;
  private InputStream is;

  public StreamReader(InputStream is) {
    this.is = is;
  }

  public void close() {
    try {
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public int readInt() throws Throwable {
    int m = 0;
    for (int i = 0; i < 4; i++) {
      int b = is.read();
      if (b < 0) {
        throw new EOFException(" StreamReader: end of stream while reading int");
      }
      m = m << 8 | (b & 0xff);
    }
    return m;
  }

  public MonetPacket readPacket(Runnable switchToStable) throws Throwable {
    int length = readInt();
    if (switchToStable != null){
      // Runs after the length is read but before validation, so it fires even for a packet that is
      // then rejected.
      switchToStable.run();
    }

    // The minimum of 13 leaves at least one payload byte after the 12 header bytes; a length of 20
    // gives 8.
    if (length < 13) {
      String msg = "Read a invalid packet with too short length";
      MoLog.e(LOG_TAG, msg);
      throw new IOException(" StreamReader: invalid monet packet - too short length [" + length + "]");
    }

    if (length > 5 * 1024 * 1024) {
      String msg = "Read a invalid packet with too long length";
      MoLog.e(LOG_TAG, msg);
      throw new IOException(" StreamReader: invalid monet packet - too long length [" + length + "]");
    }
    MonetPacket pack = new MonetPacket(0);
    // the length covers the three header ints read below
    length -= 12;
    pack.msgType = readInt();
    pack.msgID = readInt();
    pack.msgRsvd = readInt();
    byte[] buf = new byte[length];
    int readed = 0;
    int available = 0;
    do {
      available = is.available();
      if (available > -1) {
        // read blocks until some bytes arrive and may return fewer than requested, so readed
        // accumulates until the payload is full.
        int n = is.read(buf, readed, (length - readed));
        if (n < 0) {
          throw new EOFException(" StreamReader: end of stream while reading payload");
        }
        readed += n;
      } else {
        Thread.sleep(50);
      }
    } while (readed < length);
    pack.payload = buf;
    return pack;
  }

  public int available() throws IOException {
    return is.available();
  }
}
