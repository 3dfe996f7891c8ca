/*
 * Builds outgoing common-service packets for segmented file transfer. Each factory writes a header
 * of the caller-supplied int request id and one action byte, then appends that action's fields. It
 * wraps the bytes in a MonetPacket addressed to the browser service id from Configs. Replies come
 * back through MoCommonAgent, which switches on these same action ids.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesWriter;

public class MoCommonPayload {

    private MoCommonPayload() {
    }

    /**
     * Action IDs
     */
    public static final byte ACT_SEND_RAW_REQUEST = 11;
    public static final byte ACT_BINARY__WEB_API = 12;
    public static final byte ACT_FETCH_IMAGE = 21;
    public static final byte ACT_UPLOAD_FILE_SEGMENT = 22;
    public static final byte ACT_RETRIEVE_FILE_SEGMENT = 23;
    public static final byte ACT_DELETE_FILE = 24;
    public static final byte ACT_NOTIFICATION = 31;


    /**
     * Header shared by every request: the int request id, then the action written as one byte,
     * matching what MoCommonAgent reads first.
     */
    private synchronized static BytesWriter prepareHeader(int reqId, int act) {
        BytesWriter writer = new BytesWriter();
        writer.writeInt(reqId);
        writer.writeByte(act);
        return writer;
    }

    private static MonetPacket BinaryWebAPI(int reqID, short functionID, byte[] headers, byte[] content) {
        BytesWriter writer = prepareHeader(reqID, ACT_BINARY__WEB_API);
        writer.writeShort(functionID);
        writer.writeByte((byte) 0);

        try {
            writer.writeIntBytes(headers);
            writer.writeIntBytes(content);
        } catch (IOException e) {
            e.printStackTrace();
        }

        MonetPacket monetProto = new MonetPacket(0);
        monetProto.msgType = Configs.GetBrowserServiceID();
        monetProto.payload = writer.toByteArray();
        return monetProto;
    }

    /**
     * Request layout: long file id, short actual size of this segment, then the content written by
     * writeIntBytes. An IOException is printed and the packet is still returned with whatever was
     * written before it.
     */
    public static MonetPacket uploadFileSegment(int reqID, long fid, short actualSize,
                                                byte[] content) {
        BytesWriter writer = prepareHeader(reqID, ACT_UPLOAD_FILE_SEGMENT);

        try {
            writer.writeLong(fid);
            writer.writeShort(actualSize);
            writer.writeIntBytes(content);
        } catch (IOException e) {
            e.printStackTrace();
        }

        MonetPacket monetProto = new MonetPacket(0);
        monetProto.msgType = Configs.GetBrowserServiceID();
        monetProto.payload = writer.toByteArray();
        return monetProto;
    }

    /**
     * The request writes the file id before the segment index, the reverse of the retrieve reply,
     * which MoCommonAgent reads as token and then index.
     */
    public static MonetPacket retrieveFileSegment(int reqID, int segmentIdx, long fid, short size) {
        BytesWriter writer = prepareHeader(reqID, ACT_RETRIEVE_FILE_SEGMENT);

        writer.writeLong(fid);
        writer.writeInt(segmentIdx);
        writer.writeShort(size);

        MonetPacket monetProto = new MonetPacket(0);
        monetProto.msgType = Configs.GetBrowserServiceID();
        monetProto.payload = writer.toByteArray();
        return monetProto;
    }

    /**
     * Delete request layout: long file id, then int file version.
     */
    public static MonetPacket deleteFileSegment(int reqID, int fileVersion, long fid) {
        BytesWriter writer = prepareHeader(reqID, ACT_DELETE_FILE);

        writer.writeLong(fid);
        writer.writeInt(fileVersion);

        MonetPacket monetProto = new MonetPacket(0);
        monetProto.msgType = Configs.GetBrowserServiceID();
        monetProto.payload = writer.toByteArray();
        return monetProto;
    }


}
