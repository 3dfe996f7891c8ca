/*
 * Task that sends a read receipt to a private-chat peer for one message. The constructor wraps the
 * target id and protocol message id in a MoChatReadReportToSend. genPacket writes the peer id,
 * message id, read status and current time in seconds to the chat service. getMoChatMessage
 * exposes that object to TaskV1MessageSendBase, and a timeout does nothing.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatReadReportToSend;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.util.tlv.BytesWriter;

public class TaskV1MessageReadReport extends TaskV1MessageSendBase {

    private final static byte ACK_READ = 0x2;
    private static final String TAG = "TaskV1MessageSendReadReport";
    // 11 Act_UpdateMessageStatus
    public static final byte ACT_UPDATE_MESSAGE_STATUS = 0xB;
    /**
     * The value 0x2 matches MSG_STATUS_READ in the private status notification handler, so the
     * peer's handler treats this as read.
     */
    public static final byte MSG_STATUS_READ = 0x2;

    private MoChatReadReportToSend mMoChatReadReportToSend;

    public TaskV1MessageReadReport(int targetId, long protocolMsgId) {
        // The report object is the only state the task holds; genPacket takes both ids back out of
        // it.
        mMoChatReadReportToSend = new MoChatReadReportToSend(targetId, protocolMsgId);
    }

    @Override
    protected MonetPacket genPacket() throws IOException {

        // The cast assumes the report's owner is a MsgOwnerPrivate; any other owner type would
        // raise ClassCastException here.
        MsgOwnerPrivate owner = (MsgOwnerPrivate) mMoChatReadReportToSend.getMsgOwner();

        MonetPacket packet = new MonetPacket(this.mRequestId);
        packet.msgType = Configs.getMoChatSvcId();

        BytesWriter pkgWriter = prepareHeader(true, this.mRequestId, ACT_UPDATE_MESSAGE_STATUS);
        pkgWriter.writeInt(owner.getMonetId());// sender monet id
        pkgWriter.writeLong(mMoChatReadReportToSend.getProtocolMsgId());// protocol message id
        pkgWriter.writeByte(MSG_STATUS_READ);
        // Current time is sent in whole seconds as an int; for example 1,234,567 ms becomes 1234.
        pkgWriter.writeInt((int) (System.currentTimeMillis() / 1000L));
        packet.payload = pkgWriter.toByteArray();
        return packet;

    }

    @Override
    protected MoChatMessage getMoChatMessage() {
        // Exposes the read report as this task's message to TaskV1MessageSendBase.
        return mMoChatReadReportToSend;
    }

    @Override
    protected void onTimeOut() {
        // not implemented
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
