/*
 * Sends an acknowledgement for a group message to the group chat service and expects nothing back.
 * The payload is the header for the group-ack action, then group id, message id, sender id and a
 * fixed ack byte of 0. getIsNeedAck returns false and the response and timeout hooks are empty.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ParseException;

public class TaskV1NotifyGroupAck extends BaseMoTaskV1 {
    public static final byte ACK_SEND_MESSAGE = 0;
    public static final byte ACT_GROUP_ACK = 11;
    private static final String TAG = "TaskV1NotifyGroupAck";
    int senderId;
    long msgId;
    long groupId;

    public TaskV1NotifyGroupAck(int monetId, long groupId, long msgId) {
        senderId = monetId;
        this.groupId = groupId;
        this.msgId = msgId;
    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        MonetPacket packet = new MonetPacket(mRequestId);
        packet.msgType = Configs.GetGroupChatSvcID();
        // Passes false as the first header flag, while the private and random-chat acks pass true.
        BytesWriter writer = prepareHeader(false, mRequestId, ACT_GROUP_ACK);
        // Field order is fixed at two longs, an int, then the byte; reordering them changes the
        // payload layout.
        writer.writeLong(groupId);
        writer.writeLong(msgId);
        writer.writeInt(senderId);
        writer.writeByte(ACK_SEND_MESSAGE);// ack type/error code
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
