/*
 * Sends an acknowledgement on the chat service and expects no reply. The payload is the header for
 * action 12, then the sender's id, the remote id and a byte chosen by the caller. getIsNeedAck
 * returns false and both response hooks are empty.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

public class TaskV1NotifyPrivateAck extends BaseMoTaskV1 {
    public static final byte ACK_SEND_MESSAGE = 0;
    /**
     * Besides 0, the class defines 3 as a value callers can pass as what; the constructor accepts
     * any byte without checking it.
     */
    public static final byte ACK_SEND_MESSAGE_NO_DELIVERY = 3;
    public static final byte ACT_ACK = 12;
    private static final String TAG = "TaskV1NotifyPrivateAck";
    int monetId;
    long remoteId;
    byte what;

    public TaskV1NotifyPrivateAck(int monetId, long remoteId, byte what) {
        this.monetId = monetId;
        this.remoteId = remoteId;
        this.what = what;
    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        MonetPacket packet = new MonetPacket(mRequestId);
        packet.msgType = Configs.getMoChatSvcId();
        BytesWriter writer = prepareHeader(true, mRequestId, ACT_ACK);
        writer.writeInt(monetId);
        writer.writeLong(remoteId);
        // what is written as given, so a value outside the defined constants is sent unchanged.
        writer.writeByte(what);// ack type/error code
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
