/*
 * Tells the random chat service whether this user is online. The payload is the header for action
 * 0x15, then the user's id and one status byte: 1 for on, 0 for off. No ack is requested and the
 * response and timeout hooks are empty.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

public class TaskV1RandomChatRegisterUserOnline extends BaseMoTaskV1 {
    public static final byte ACT_REGISTER_USER_ONLINE_STATUS = 0x15;

    public static final byte REGISTER_USER_ONLINE_OFF = 0x00;
    public static final byte REGISTER_USER_ONLINE_ON = 0x01;

    private static final String TAG = "TaskV1RegisterUserOnline";
    int monetId;
    /**
     * Fixed at construction, so each instance sends exactly one state.
     */
    boolean on;

    public TaskV1RandomChatRegisterUserOnline(int monetId, boolean on) {
        this.monetId = monetId;
        this.on = on;
    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        MonetPacket packet = new MonetPacket(mRequestId);
        packet.msgType = Configs.getRandomChatSvcId();
        BytesWriter writer = prepareHeader(true, mRequestId, ACT_REGISTER_USER_ONLINE_STATUS);
        writer.writeInt(monetId);
        // The boolean becomes a byte here, so on=true sends 1 and on=false sends 0; nothing is
        // written after it.
        writer.writeByte(on ? REGISTER_USER_ONLINE_ON : REGISTER_USER_ONLINE_OFF);// online status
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
