/*
 * Reports a random-chat message as read. The constructor wraps the monet id, last message id and
 * group id in a read-report message. genPacket writes the header for action 0x0b, then the owner's
 * id, that message id, read status 2, the current time in seconds and the owner's session id. The
 * packet goes to the random chat service, and getMoChatMessage returns the wrapped report.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatRandomChatReadReportToSend;
import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;
import fentario.mchatcore.util.tlv.BytesWriter;

public class TaskV1RancomChatMessageReadReport extends TaskV1MessageSendBase {
    private static final String TAG = "TaskV1MessageSendReadReport";
    public static final byte ACT_UPDATE_MESSAGE_STATUS = 0x0b;
    public static final byte MSG_STATUS_READ = 0x02;
    private static final byte ACK_READ = 2;// ack error code

    private MoChatRandomChatReadReportToSend mMoChatReadReportToSend;

    public TaskV1RancomChatMessageReadReport(int monetId, long lastMsgId, long groupId) {
        mMoChatReadReportToSend = new MoChatRandomChatReadReportToSend(monetId, lastMsgId, groupId);
    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        // The cast requires getMsgOwner to return a MsgOwnerRandomChat; any other owner type
        // throws ClassCastException here.
        MsgOwnerRandomChat msgOwner = (MsgOwnerRandomChat) mMoChatReadReportToSend.getMsgOwner();
        MonetPacket packet = new MonetPacket(mRequestId);
        packet.msgType = Configs.getRandomChatSvcId();

        BytesWriter writer = prepareHeader(true, mRequestId, ACT_UPDATE_MESSAGE_STATUS);
        writer.writeInt(msgOwner.getMonetId());
        writer.writeLong(mMoChatReadReportToSend.getProtocolMsgId()); // StartMsgID
        writer.writeByte(MSG_STATUS_READ); // Action
        // Milliseconds are divided by 1000 and truncated to int, e.g. 12,345 ms gives 12.
        writer.writeInt((int) (System.currentTimeMillis() / 1000));
        writer.writeLong(msgOwner.getmSessionId());
        packet.payload = writer.toByteArray();

        return packet;
    }

    @Override
    protected void onTimeOut() {

    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected MoChatMessage getMoChatMessage() {
        return mMoChatReadReportToSend;
    }
}
