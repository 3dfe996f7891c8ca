/*
 * Sends a recording on/off indicator to a peer on the chat service without requesting an ack.
 * genPacket writes the header for action 2, the peer's id, the current time in seconds and content
 * type 13. It follows them with a short TLV group holding a status byte and the same timestamp,
 * then a trailing 0 byte. The response and timeout hooks are empty.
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

public class TaskV1PrivateSendRecording extends BaseMoTaskV1 {
    public static final byte TYPE_RECORDING = 13;

    public static final byte RECORDING_TAG_STATUS = 0;
    public static final byte RECORDING_TAG_TIMESTAMP = 1;

    /**
     * Status values for the one-byte status entry: isRecording true sends 1, false sends 2.
     */
    public static final byte RECORDING_STATUS_RECORDING = 1;
    public static final byte RECORDING_STATUS_STOP_RECORDING = 2;
    
    public static final byte ACT_SEND_MSG_NO_ACK = 0x02;
    
    private static final String TAG = "TaskV1MessageSendRecording";

    private int monetId;
    private boolean isRecording;

    public TaskV1PrivateSendRecording(int monetId, boolean isRecording) {
        this.monetId = monetId;
        this.isRecording = isRecording;
    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        MonetPacket packet = new MonetPacket(mRequestId);
        packet.msgType = Configs.getMoChatSvcId();

        BytesWriter writer = prepareHeader(true, mRequestId, ACT_SEND_MSG_NO_ACK);
        writer.writeInt(monetId);
        // Read once and reused for both the fixed timestamp field and the TLV timestamp entry, so
        // the two always agree, e.g. both carry 12 if that is the clock reading.
        final int timestampSeconds = Util.getCurtimeSeconds();
        // The int seconds value is widened to long for this field, while the TLV entry encodes the
        // same value through the int overload of Util.toBytes.
        writer.writeLong(timestampSeconds);
        writer.writeByte(TYPE_RECORDING);// payload type
        Util.WriteTLVShortGroup(
                writer, new ITLVEntry[]{
                        new ITLVEntry() {
                            @Override
                            public byte[] GetValue() {
                                return new byte[]{isRecording ? RECORDING_STATUS_RECORDING : RECORDING_STATUS_STOP_RECORDING};
                            }

                            @Override
                            public byte GetTag() {
                                return RECORDING_TAG_STATUS;
                            }
                        },

                        new ITLVEntry() {
                            @Override
                            public byte[] GetValue() {
                                return Util.toBytes(timestampSeconds);
                            }

                            @Override
                            public byte GetTag() {
                                return RECORDING_TAG_TIMESTAMP;
                            }
                        }
                });
        // Message-source byte, fixed at 0 and written after the TLV group as the last field.
        writer.writeByte(0); //msgsrc
        packet.payload = writer.toByteArray();
        writer.finish();
        return packet;
    }

    @Override
    protected void processResponseDesc(int svcId, int action, BytesReader reader) throws ParseException {
        
    }

    @Override
    protected void onTimeOut() {

    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected boolean getIsNeedAck() {
        return false;
    }
}
