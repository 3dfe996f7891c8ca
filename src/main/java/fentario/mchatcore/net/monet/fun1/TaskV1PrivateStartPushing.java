/*
 * Sends the start-pushing action on the chat service with a payload that is only the header, with
 * no body. Unlike the notify-ack and send-indicator tasks here, which return false, it returns
 * true from getIsNeedAck. A response is only logged.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

public class TaskV1PrivateStartPushing extends BaseMoTaskV1 {
    private static final String TAG = "TaskV1MessageStartPushing";
    public static final byte ACT_START_PUSHING_MSGS = 0x03;

    @Override
    protected void processResponseDesc(int svcId, int action, BytesReader reader) throws ParseException {
        // The response is only logged; action and reader are not read.
        MoLog.d(TAG, "TaskV1MessageStartPushing processResponseDesc");
    }

    @Override
    protected void onTimeOut() {

    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        MonetPacket packet = new MonetPacket(mRequestId);
        packet.msgType = Configs.getMoChatSvcId();
        // No fields follow the header, so the payload is just what prepareHeader wrote for action
        // 3.
        BytesWriter writer = prepareHeader(true, mRequestId, ACT_START_PUSHING_MSGS);
        packet.payload = writer.toByteArray();
        return packet;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected boolean getIsNeedAck() {
        return true;
    }
}
