/*
 * Holds the outcome of one request: its id, URL, result code, content length and open body stream.
 * ReadResponse drains that stream into a byte array. The stream belongs to HttpRequest, which
 * closes it once the handler returns, so ReadResponse must be called while the handler is running.
 * Only the first call can return data, since a drained stream makes later calls return null.
 */
package fentario.mchatcore.net.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpResponse {
    private int fReqId = 0;
    private String fUrl = null;
    private int fResCode = 404;
    private int fContentLength = 0;
    private InputStream fInStream = null;

    HttpResponse(int rid, String url, int resCode, int contentLen, InputStream is) {
        fReqId = rid;
        fUrl = url;
        fResCode = resCode;
        fContentLength = contentLen;
        fInStream = is;
    }

    public int GetReqId() {
        return fReqId;
    }

    private String GetUrl() {
        return fUrl;
    }

    public int GetResponseCode() {
        return fResCode;
    }

    private int GetContentLength() {
        return fContentLength;
    }

    public InputStream GetInStream() {
        return fInStream;
    }

    /**
     * Returns null for a missing stream, for a body with no bytes and for any read error; the
     * underlying stream itself is not closed here.
     */
    public byte[] ReadResponse() {
        ByteArrayOutputStream bao = null;

        // Responses outside 2xx are built with a null stream, so they always come back as null
        // here.
        if (null == fInStream)
            return null;

        byte[] bytes = null;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(fInStream);

            fContentLength = -1;
            if (fContentLength > 0) {
                bytes = new byte[fContentLength];

                int filln = 0, toReadn = 0;
                int readn = bis.read(bytes, filln, Math.min(bis.available(), 2048));
                if (-1 == readn)
                    return null;

                filln = readn;
                while (filln < fContentLength) {
                    toReadn = Math.min(fContentLength - filln, 2048);
                    if (0 == bis.available()) {
                        Thread.sleep(100);
                    } else {
                        if (bis.available() < toReadn)
                            toReadn = bis.available();

                        readn = bis.read(bytes, filln, toReadn);
                        if (-1 == readn)
                            return null;

                        filln += readn;
                    }//else
                }//while
            } else {
                // Reads 2048-byte chunks until end of stream: a 5000-byte body takes reads of
                // 2048, 2048 and 904, then -1, and yields a 5000-byte array.
                byte[] buff = new byte[2048];
                bao = new ByteArrayOutputStream();
                int readLen = bis.read(buff, 0, buff.length);
                // A stream that ends at once gives null rather than an empty array.
                if (readLen < 0) {
                    return null;
                }

                while (readLen >= 0) {
                    if (readLen > 0) {
                        bao.write(buff, 0, readLen);
                    }
                    readLen = bis.read(buff, 0, buff.length);
                }
                bytes = bao.toByteArray();
            }//else
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != bao) {
                try {
                    bao.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }//finally

        return bytes;
    }

    /**
     * Drops the URL and stream references without closing the stream.
     */
    void clear() {
        fUrl = null;
        fInStream = null;
    }
}//HttpResponse
