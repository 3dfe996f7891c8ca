/*
 * Sends a typing on/off indicator on the chat service without requesting an ack. It uses the same
 * layout as the recording indicator but with content type 4. The payload is the header for action
 * 2, peer id, current seconds, the type byte, a TLV group of status and timestamp, and a trailing
 * 0. The response and timeout hooks are empty.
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

public class TaskV1PrivateSendTyping extends BaseMoTaskV1 {
    public static final byte TYPE_TYPING = 4;

    public static final byte TYPING_TAG_STATUS = 0;
    public static final byte TYPING_TAG_TIMESTAMP = 1;

    /**
     * isTyping true sends status 1 in the status entry, false sends 2.
     */
    public static final byte TYPING_STATUS_TYPING = 1;
    public static final byte TYPING_STATUS_STOP_TYPING = 2;
    
    public static final byte ACT_SEND_MSG_NO_ACK = 0x02;
    
    private static final String TAG = "TaskV1MessageSendTyping";

    private int monetId;
    private boolean isTyping;

    public TaskV1PrivateSendTyping(int monetId, boolean isTyping) {
        this.monetId = monetId;
        this.isTyping = isTyping;
    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        MonetPacket packet = new MonetPacket(mRequestId);
        packet.msgType = Configs.getMoChatSvcId();
        // Taken before the header is prepared and reused for the fixed field and the TLV entry, so
        // both carry the same second.
        final int timestampSeconds = Util.getCurtimeSeconds();
        BytesWriter writer = prepareHeader(true, mRequestId, ACT_SEND_MSG_NO_ACK);
        writer.writeInt(monetId);
        // Widened to long here, while the TLV copy uses the int overload of Util.toBytes.
        writer.writeLong(timestampSeconds);
        writer.writeByte(TYPE_TYPING);// payload type
        Util.WriteTLVShortGroup(
                writer, new ITLVEntry[]{
                new ITLVEntry() {
                    @Override
                    public byte[] GetValue() {
                        return new byte[]{isTyping ? TYPING_STATUS_TYPING : TYPING_STATUS_STOP_TYPING};
                    }

                    @Override
                    public byte GetTag() {
                        return TYPING_TAG_STATUS;
                    }
                },

                new ITLVEntry() {
                    @Override
                    public byte[] GetValue() {
                        return Util.toBytes(timestampSeconds);
                    }

                    @Override
                    public byte GetTag() {
                        return TYPING_TAG_TIMESTAMP;
                    }
                }
        });
        // Message-source byte, fixed at 0, placed after the TLV group and ending the payload.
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
