/*
 * Processes the peer's delivered or read status for a private message that this client sent. It
 * converts the server's seconds timestamp to milliseconds, then updates the stored message through
 * ChatMessagesManager and starts a TaskV1NotifyPrivateAck carrying the matching ack code. An
 * unknown status is logged, and nothing is updated or acked.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1PrivateUpdateMessageStatus {

    private static final String TAG = "NotifyV1PrivateUpdateMessageStatus";

    public static final byte MSG_STATUS_DELIVERED = 0x1;
    public static final byte MSG_STATUS_READ = 0x2;

    /**
     * The ack codes share their numeric values with the matching MSG_STATUS codes, so each status
     * acks with the same value it received.
     */
    public static final byte ACK_DELIVERED = 0x1;
    public static final byte ACK_READ = 0x2;

    public static void handleUpdateMessageStatus(BytesReader reader) throws ParseException {

        int receiverMonetId = reader.readInt();// got receiver id

        long protocolMessageId = reader.readLong();

        byte messageStatus = (byte) reader.readByte();

        // readInt() * 1000L is evaluated as long arithmetic, so no int overflow occurs; for
        // example 1,000 s becomes 1,000,000 ms.
        long chatStamp = reader.readInt() * 1000L;

        switch(messageStatus) {
            case MSG_STATUS_DELIVERED:
                // For delivered, the ack task is started before the local state update; for read
                // (below), the update runs first.
                new TaskV1NotifyPrivateAck(receiverMonetId, protocolMessageId, ACK_DELIVERED).start();
                // The ack is sent for both statuses.
                ChatMessagesManager.getIns().handleSentMessageStates(protocolMessageId, new MsgOwnerPrivate(receiverMonetId, false), AChatMessage2.STATUS_OUTGOING_DELIVERED, chatStamp);
                break;
            case MSG_STATUS_READ:
                ChatMessagesManager.getIns().handleSentMessageStates(protocolMessageId, new MsgOwnerPrivate(receiverMonetId, false), AChatMessage2.STATUS_OUTGOING_READ, chatStamp);
                new TaskV1NotifyPrivateAck(receiverMonetId, protocolMessageId, ACK_READ).start();
                break;
            default:
                // Unknown status values are logged only, and no ack is sent back.
                MoLog.i(TAG, "unknown update-message-status: "+messageStatus);
                break;
        }
    }
}
