/*
 * Builds a one-way packet telling the random-chat service whether the user is typing in a given
 * session. genPacket writes, in order: the shared header with the no-ack send action, the target
 * monetId, a timestamp, a type byte, a TLV group holding the status and the same timestamp, a zero
 * byte, and the session id. The task never waits for a reply, so the response and timeout hooks
 * are left empty.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ParseException;

public class TaskV1RandomChatSendTyping extends BaseMoTaskV1 {
    private static final String TAG = "TaskV1MessageSendTyping";
    private int monetId = 0;
    private boolean isTyping = false;
    /**
     * The header's action code; it is paired with getIsNeedAck returning false, so no reply is
     * tracked.
     */
    public final static byte ACT_SEND_MSG_NO_ACK = 0x02;
    public final static byte TYPE_TYPING = 0x04;
    public final static byte TYPING_TAG_STATUS = 0x00;
    public final static byte TYPING_TAG_TIMESTAMP = 0x01;
    public final static byte TYPING_STATUS_TYPING = 0x01;
    public final static byte TYPING_STATUS_STOP_TYPING = 0x02;


    private long mSessionId;

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected boolean getIsNeedAck() {
        return false;
    }

    @Override
    protected void processResponseDesc(int svcId, int action, BytesReader reader) throws ParseException {

    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        MonetPacket packet = new MonetPacket(mRequestId);
        packet.msgType = Configs.getRandomChatSvcId();
        // Read once, so the body timestamp and the TLV timestamp entry carry the same second;
        // writeLong widens this int to eight bytes, while the TLV entry encodes it through
        // Util.toBytes.
        final int timestamp = Util.getCurtimeSeconds();
        BytesWriter writer = prepareHeader(true,mRequestId,ACT_SEND_MSG_NO_ACK);
        writer.writeInt(monetId);
        writer.writeLong(timestamp);
        writer.writeByte(TYPE_TYPING);
        ITLVEntry[] tlvEntryList = new ITLVEntry[]{
                new ITLVEntry() {
                    @Override
                    public byte GetTag() {
                        return TYPING_TAG_STATUS;
                    }

                    @Override
                    public byte[] GetValue() {
                        // A single status byte: isTyping true gives 0x01 and false gives 0x02,
                        // never 0x00.
                        return new byte[]{isTyping?TYPING_STATUS_TYPING:TYPING_STATUS_STOP_TYPING};
                    }
                },
                new ITLVEntry() {
                    @Override
                    public byte GetTag() {
                        return TYPING_TAG_TIMESTAMP;
                    }

                    @Override
                    public byte[] GetValue() {
                        return Util.toBytes(timestamp);
                    }
                }
        };
        Util.WriteTLVShortGroup(writer,tlvEntryList);
        writer.writeByte(0x00);
        // The session id goes last, after the zero byte, so the receiver reads it at the tail of
        // the body.
        writer.writeLong(mSessionId);
        packet.payload = writer.toByteArray();
        writer.finish();
        return packet;
    }

    public TaskV1RandomChatSendTyping(int monetId, boolean isTyping, long sessionId) {
        this.monetId = monetId;
        this.isTyping = isTyping;
        this.mSessionId = sessionId;
    }
    @Override
    protected void onTimeOut() {

    }
}
