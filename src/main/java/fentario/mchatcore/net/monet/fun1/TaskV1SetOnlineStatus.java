/*
 * Builds a chat-service packet that sets the current user's own online status. Unlike the register
 * task, the body carries no user id, only the header with action 5 followed by one byte, 1 for
 * online or 0 for offline. It expects no reply, so the response and timeout hooks do nothing.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

public class TaskV1SetOnlineStatus extends BaseMoTaskV1 {
    private static final String TAG = "TaskV1SetOnlineStatus";
    public final static byte ACT_SET_ONLINE_STATUS = 5;

    public final static byte SET_ONLINE_STATUS_ONLINE = 1;
    public final static byte SET_ONLINE_STATUS_OFFLINE = 0;
    boolean on;

    public TaskV1SetOnlineStatus( boolean on) {
        this.on = on;
    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        MonetPacket packet = new MonetPacket(mRequestId);
        packet.msgType = Configs.getMoChatSvcId();
        BytesWriter writer = prepareHeader(true,mRequestId,ACT_SET_ONLINE_STATUS);
        // The whole body after the header is this single byte.
        writer.writeByte(on?SET_ONLINE_STATUS_ONLINE:SET_ONLINE_STATUS_OFFLINE);
        packet.payload = writer.toByteArray();
        return packet;
    }

    @Override
    protected void processResponseDesc(int svcId, int action, BytesReader reader) throws ParseException {

    }

    @Override
    protected boolean getIsNeedAck() {
        // No acknowledgement is awaited, so a lost packet is neither retried nor reported here.
        return false;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected void onTimeOut() {

    }

}
