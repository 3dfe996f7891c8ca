package fentario.mchatcore.logic.chat;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.observer.FentarioObservable;

/**
 * Singleton observable for chat message events. New and updated messages always reach observers
 * as an ArrayList, also when only one message changed; a broadcast-sent message comes alone, as
 * the broadcast screen reads it.
 */
public class ChatMessagesNotification extends FentarioObservable {
    private static ChatMessagesNotification gInstance;

    public static synchronized ChatMessagesNotification getInst() {
        if (gInstance == null) {
            gInstance = new ChatMessagesNotification();
        }
        return gInstance;
    }

    private static ArrayList<AChatMessage2> toList(AChatMessage2 message) {
        ArrayList<AChatMessage2> list = new ArrayList<AChatMessage2>();
        list.add(message);
        return list;
    }

    public void notifyNewMessage(AChatMessage2 message) {
        notify(this, EventType.ID_CHAT_MESSAGE_NEW, toList(message));
    }

    public void notifyNewMessage(List<AChatMessage2> messages) {
        notify(this, EventType.ID_CHAT_MESSAGE_NEW, new ArrayList<AChatMessage2>(messages));
    }

    public void notifyMessageUpdate(AChatMessage2 message) {
        notify(this, EventType.ID_CHAT_MESSAGE_UPDATE, toList(message));
    }

    public void notifyMessageUpdate(List<AChatMessage2> messages) {
        notify(this, EventType.ID_CHAT_MESSAGE_UPDATE, new ArrayList<AChatMessage2>(messages));
    }

    public void notifyDeleteMessage(AChatMessage2 message) {
        notify(this, EventType.ID_CHAT_MESSAGE_DELETE, message);
    }

    public void notifySentMsgStateChange(long protocolMsgId, MsgOwnerBase owner, int state, long time) {
        notify(this, EventType.ID_SENT_MESSAGE_STATE_CHANGE, protocolMsgId, owner, state, time);
    }

    public void notifyChatMessageClearAll() {
        notify(this, EventType.ID_CHAT_MESSAGE_CLEAR_ALL);
    }

    public void notifyBroadcastSent(AChatMessage2 message) {
        notify(this, EventType.ID_CHAT_BROADCAST_SENT, message);
    }

    public void notifyClearChatHistory(ChatSessionBase session) {
        notify(this, EventType.ID_CHAT_CLEAR_CHAT_HISTORY, session);
    }

    public void notifyMsgExtraChange(long protocolMsgId, int extra) {
        notify(this, EventType.ID_ON_MESSAGE_EXTRA_CHANGE, protocolMsgId, extra);
    }
}
