package fentario.mchatcore.logic.chatsession;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.observer.FentarioObservable;

/**
 * Singleton observable for the chat list: session changes, typing and recording states, group
 * renames.
 */
public class ChatSessionNotification extends FentarioObservable {
    private static ChatSessionNotification gInstance;

    public static synchronized ChatSessionNotification getInst() {
        if (gInstance == null) {
            gInstance = new ChatSessionNotification();
        }
        return gInstance;
    }

    public void notifyGetGroupsComplete() {
        notify(this, 11);
    }

    public void notifyTypingStateChange(int monetId, byte status) {
        notify(this, 23, monetId, status);
    }

    /**
     * Observers get their own ArrayList of the sessions.
     */
    public void notifySessionInfoUpdated(List<ChatSessionBase> sessions) {
        notify(this, 28, new ArrayList<ChatSessionBase>(sessions));
    }

    public void notifyOnSessionListUpdated() {
        notify(this, 29);
    }

    public void notifyRecordingStateChange(int monetId, byte status) {
        notify(this, 30, monetId, status);
    }

    public void notifyChangeGroupNameSuccess(long groupId) {
        notify(this, 42, groupId);
    }

    public void notifyChatSessionNeedToTop() {
        notify(this, 52);
    }
}
