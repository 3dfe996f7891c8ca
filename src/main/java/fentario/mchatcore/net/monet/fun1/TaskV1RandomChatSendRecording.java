/*
 * Sends a recording on/off indicator inside a random chat session without requesting an ack. The
 * layout matches the private recording indicator: header for action 2, peer id, current seconds,
 * type 13, a TLV group of status and timestamp, then the 0 source byte. The session id is appended
 * at the end, and the packet goes to the random chat service instead of the chat service.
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

public class TaskV1RandomChatSendRecording extends BaseMoTaskV1 {
    public static final byte TYPE_RECORDING = 13;

    public static final byte RECORDING_TAG_STATUS = 0;
    public static final byte RECORDING_TAG_TIMESTAMP = 1;

    public static final byte RECORDING_STATUS_RECORDING = 1;
    public static final byte RECORDING_STATUS_STOP_RECORDING = 2;
    
    public static final byte ACT_SEND_MSG_NO_ACK = 0x02;
    
    private static final String TAG = "TaskV1MessageSendRecording";

    private int monetId;
    private boolean isRecording;
    /**
     * The session the indicator belongs to, written as the final long of the payload.
     */
    private long mSesssionId;

    public TaskV1RandomChatSendRecording(int monetId, boolean isRecording, long sesssionId) {
        this.monetId = monetId;
        this.isRecording = isRecording;
        this.mSesssionId = sesssionId;
    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        MonetPacket packet = new MonetPacket(mRequestId);
        packet.msgType = Configs.getRandomChatSvcId();

        BytesWriter writer = prepareHeader(true, mRequestId, ACT_SEND_MSG_NO_ACK);
        writer.writeInt(monetId);
        // Read once so the fixed timestamp field and the TLV timestamp entry carry the same
        // second.
        final int timestampSeconds = Util.getCurtimeSeconds();
        writer.writeLong(timestampSeconds);
        writer.writeByte(TYPE_RECORDING);// payload type
        Util.WriteTLVShortGroup(
                writer, new ITLVEntry[]{
                        new ITLVEntry() {
                            @Override
                            public byte[] GetValue() {
                                // isRecording true sends status 1 and false sends 2; the entry
                                // value is always one byte.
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
        // The zero source byte comes before the session id, and that trailing session id is what
        // sets this layout apart from the private version.
        writer.writeByte(0); //msgsrc
        writer.writeLong(mSesssionId);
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
