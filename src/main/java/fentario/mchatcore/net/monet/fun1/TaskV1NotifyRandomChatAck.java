/*
 * Uses the same acknowledgement layout as the private ack, with a session id appended, and sends
 * it to the random chat service. The payload is the header for action 12, sender id, remote id,
 * the what byte, then the session long. No ack is requested and the response and timeout hooks are
 * empty.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

public class TaskV1NotifyRandomChatAck extends BaseMoTaskV1 {
    public static final byte ACK_SEND_MESSAGE = 0;
    public static final byte ACK_SEND_MESSAGE_NO_DELIVERY = 3;
    public static final byte ACT_ACK = 12;
    private static final String TAG = "TaskV1NotifyPrivateAck";
    int monetId;
    long remoteId;
    long sessionId;
    byte what;

    public TaskV1NotifyRandomChatAck(int monetId, long remoteId, byte what, long sessionId) {
        this.monetId = monetId;
        this.remoteId = remoteId;
        this.what = what;
        this.sessionId = sessionId;
    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        MonetPacket packet = new MonetPacket(mRequestId);
        // The random chat service id routes the same action value 12 to a different service than
        // the private ack uses.
        packet.msgType = Configs.getRandomChatSvcId();
        BytesWriter writer = prepareHeader(true, mRequestId, ACT_ACK);
        writer.writeInt(monetId);
        writer.writeLong(remoteId);
        writer.writeByte(what);// ack type/error code
        // The session id is the only field added after the ack byte and is the last field in the
        // payload.
        writer.writeLong(sessionId);
        packet.payload = writer.toByteArray();
        return packet;
    }

    @Override
    protected void processResponseDesc(int svcId, int action, BytesReader reader) throws ParseException {
    }

    @Override
    protected void onTimeOut() {

    }

    @Override
    protected boolean getIsNeedAck() {
        return false;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
