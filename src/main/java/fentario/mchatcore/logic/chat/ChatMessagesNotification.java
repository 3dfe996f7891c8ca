package fentario.mchatcore.logic.chat;

import java.util.ArrayList;
import java.util.List;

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
        notify(this, 19, toList(message));
    }

    public void notifyNewMessage(List<AChatMessage2> messages) {
        notify(this, 19, new ArrayList<AChatMessage2>(messages));
    }

    public void notifyMessageUpdate(AChatMessage2 message) {
        notify(this, 20, toList(message));
    }

    public void notifyMessageUpdate(List<AChatMessage2> messages) {
        notify(this, 20, new ArrayList<AChatMessage2>(messages));
    }

    public void notifyDeleteMessage(AChatMessage2 message) {
        notify(this, 21, message);
    }

    public void notifySentMsgStateChange(long protocolMsgId, MsgOwnerBase owner, int state, long time) {
        notify(this, 22, protocolMsgId, owner, state, time);
    }

    public void notifyChatMessageClearAll() {
        notify(this, 24);
    }

    public void notifyBroadcastSent(AChatMessage2 message) {
        notify(this, 31, message);
    }

    public void notifyClearChatHistory(ChatSessionBase session) {
        notify(this, 32, session);
    }

    public void notifyMsgExtraChange(long protocolMsgId, int extra) {
        notify(this, 33, protocolMsgId, extra);
    }
}
