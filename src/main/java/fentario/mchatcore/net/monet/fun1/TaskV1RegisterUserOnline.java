/*
 * Builds a packet for the chat service that registers a user's online state: the header with
 * action 21, the monetId as an int, then one byte that is 1 for on and 0 for off. No
 * acknowledgement is expected, so no response parsing or timeout handling is done.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

public class TaskV1RegisterUserOnline extends BaseMoTaskV1 {
    private static final String TAG = "TaskV1RegisterUserOnline";
    public final static byte ACT_REGISTER_USER_ONLINE_STATUS = 21;

    public final static byte REGISTER_USER_ONLINE_ON = 1;
    public final static byte REGISTER_USER_ONLINE_OFF = 0;
    int monetId = 0;
    boolean on;

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected boolean getIsNeedAck() {
        // False means the task is not kept waiting for a reply, which is why processResponseDesc
        // and onTimeOut are empty.
        return false;
    }

    @Override
    protected void processResponseDesc(int svcId, int action, BytesReader reader) throws ParseException {

    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        MonetPacket packet = new MonetPacket(mRequestId);
        packet.msgType = Configs.getMoChatSvcId();
        BytesWriter writer = prepareHeader(true,mRequestId,ACT_REGISTER_USER_ONLINE_STATUS);
        writer.writeInt(monetId);
        // The only variable byte in the body; the server reads on or off from it.
        writer.writeByte(on?REGISTER_USER_ONLINE_ON:REGISTER_USER_ONLINE_OFF);
        packet.payload = writer.toByteArray();
        return packet;
    }

    public TaskV1RegisterUserOnline(int monetId, boolean on) {
        this.monetId = monetId;
        this.on = on;
    }

    @Override
    protected void onTimeOut() {

    }
}
