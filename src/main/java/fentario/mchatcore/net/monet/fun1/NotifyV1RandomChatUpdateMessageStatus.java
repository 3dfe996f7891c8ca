/*
 * Applies a delivered or read status to a message this client sent in a random chat, then acks it
 * with TaskV1NotifyRandomChatAck. The payload gives the receiver id, message id, status, a seconds
 * timestamp and the session id. If ChatSessionManager reports that the session cannot send
 * messages, the whole notification is dropped before any state change or ack.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1RandomChatUpdateMessageStatus {

    private static final String TAG = "NotifyV1PrivateUpdateMessageStatus";

    public static final byte MSG_STATUS_DELIVERED = 1;
    public static final byte MSG_STATUS_READ = 2;

    /**
     * The ack codes reuse the status values, so each status is acked with the same number it
     * arrived with.
     */
    public static final byte ACK_DELIVERED = 1;
    public static final byte ACK_READ = 2;

    public static void handleUpdateMessageStatus(BytesReader reader) throws ParseException {
        int receiverMonetId = reader.readInt();// got receiver id

        long protocolMessageId = reader.readLong();

        byte messageStatus = (byte) reader.readByte();

        // Seconds are converted to milliseconds using long arithmetic, so there is no int
        // overflow; for example 5 s becomes 5000 ms.
        long srvTime = reader.readInt()*1000L;

        // Unlike the no-ack notification, the session id here sits in a fixed position right after
        // the timestamp.
        long sessionId = reader.readLong();

        // For an unavailable session, the method returns before both the state update and the ack,
        // so the server receives no ack for it.
        if(!ChatSessionManager.getInst().isRandomChatSendMsgAvailable(sessionId))
            return;

        switch(messageStatus) {
            case MSG_STATUS_DELIVERED:
                // In both cases the stored message state is updated first, and then the ack task
                // is started with the same session id.
                ChatMessagesManager.getIns().handleSentMessageStates(protocolMessageId, new MsgOwnerRandomChat(receiverMonetId, sessionId, false), 32, srvTime);
                new TaskV1NotifyRandomChatAck(receiverMonetId, protocolMessageId, ACK_DELIVERED, sessionId).start();
                break;
            case MSG_STATUS_READ:
                ChatMessagesManager.getIns().handleSentMessageStates(protocolMessageId, new MsgOwnerRandomChat(receiverMonetId,sessionId,  false), 64, srvTime);
                new TaskV1NotifyRandomChatAck(receiverMonetId, protocolMessageId, ACK_READ,sessionId).start();
                break;
            default:
                // Unknown status values are logged and produce no ack.
                MoLog.i(TAG, "unknown update-message-status: "+messageStatus);
                break;
        }
    }
}
