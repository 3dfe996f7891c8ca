/*
 * Test backend stand-in for the file upload service: the file segment acts of the Browser socket
 * service (118), which carry video messages. A user uploads a file in numbered segments under a
 * file id of their own (act 22); the stand-in keeps each segment, keyed by the uploader and the
 * file id, and answers with the next segment it expects. Anyone logged in fetches a segment by
 * creator, file id and number (act 23), as the receiver of the video message does; the creator
 * deletes the whole file (act 24). Statuses: 0 done, 1 not found, -1 refused.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;

final class FileService implements Monet.Service {
    private static final int ACT_UPLOAD_SEGMENT = 22;
    private static final int ACT_RETRIEVE_SEGMENT = 23;
    private static final int ACT_DELETE_FILE = 24;
    private static final int OK = 0;
    private static final int NOT_FOUND = 1;
    private static final int REFUSED = -1;

    /** Creator and file id to the file's segments by number (null where one is missing). */
    private final Map<String, List<byte[]>> files = new HashMap<>();

    void register(Monet monet) {
        monet.register(Social.BROWSER, this);
    }

    @Override
    public void onPacket(Monet.Conn conn, MonetPacket packet) throws Exception {
        int me = conn.userId();
        BytesReader in = new BytesReader(packet.payload);
        int reqId = in.readInt();
        int action = in.readByte();
        BytesWriter body = new BytesWriter();
        switch (action) {
            case ACT_UPLOAD_SEGMENT: {
                // file id, segment number, content with an int length
                long fid = in.readLong();
                int seq = in.readShort();
                byte[] content = in.readIntByte();
                body.writeByte(content == null ? REFUSED : OK);
                body.writeLong(fid);
                body.writeShort(content == null ? next(me, fid) : put(me, fid, seq, content));
                break;
            }
            case ACT_RETRIEVE_SEGMENT: {
                // file id, creator, segment number
                long fid = in.readLong();
                int creator = in.readInt();
                int seq = in.readShort();
                byte[] content = segment(creator, fid, seq);
                body.writeByte(content == null ? NOT_FOUND : OK);
                body.writeLong(fid);
                body.writeInt(creator);
                body.writeShort(seq);
                body.writeIntBytes(content);
                break;
            }
            case ACT_DELETE_FILE: {
                // file id, creator; only the creator deletes
                long fid = in.readLong();
                int creator = in.readInt();
                body.writeByte(creator != me ? REFUSED : delete(creator, fid) ? OK : NOT_FOUND);
                body.writeLong(fid);
                body.writeInt(creator);
                break;
            }
            default:
                return;
        }
        conn.send(Social.packet(Social.BROWSER, reqId, action, body.toByteArray()));
    }

    private static String key(int creator, long fid) {
        return creator + ":" + fid;
    }

    /** Keeps the segment (a resent one replaces the earlier copy); the next segment expected. */
    private synchronized int put(int creator, long fid, int seq, byte[] content) {
        List<byte[]> segments = files.computeIfAbsent(key(creator, fid), k -> new ArrayList<>());
        while (segments.size() <= seq) {
            segments.add(null);
        }
        segments.set(seq, content);
        return next(creator, fid);
    }

    /** The first segment number not yet uploaded. */
    private synchronized int next(int creator, long fid) {
        List<byte[]> segments = files.get(key(creator, fid));
        int next = 0;
        while (segments != null && next < segments.size() && segments.get(next) != null) {
            next++;
        }
        return next;
    }

    private synchronized byte[] segment(int creator, long fid, int seq) {
        List<byte[]> segments = files.get(key(creator, fid));
        return segments == null || seq >= segments.size() ? null : segments.get(seq);
    }

    private synchronized boolean delete(int creator, long fid) {
        return files.remove(key(creator, fid)) != null;
    }
}
