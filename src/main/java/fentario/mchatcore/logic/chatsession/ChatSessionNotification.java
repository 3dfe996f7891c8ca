package fentario.mchatcore.logic.chatsession;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.logic.EventType;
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
        notify(this, EventType.ID_ON_GET_GROUPS_COMPLETE);
    }

    public void notifyTypingStateChange(int monetId, byte status) {
        notify(this, EventType.ID_CHAT_MESSAGE_TYPING_CHANGE, monetId, status);
    }

    /**
     * Observers get their own ArrayList of the sessions.
     */
    public void notifySessionInfoUpdated(List<ChatSessionBase> sessions) {
        notify(this, EventType.ID_ON_SESSION_INFO_UPDATED, new ArrayList<ChatSessionBase>(sessions));
    }

    public void notifyOnSessionListUpdated() {
        notify(this, EventType.ID_ON_SESSION_LIST_UPDATED);
    }

    public void notifyRecordingStateChange(int monetId, byte status) {
        notify(this, EventType.ID_CHAT_MESSAGE_RECORDING_CHANGE, monetId, status);
    }

    public void notifyChangeGroupNameSuccess(long groupId) {
        notify(this, EventType.ID_ON_CHANGE_GROUP_NAME_SUCCESS, groupId);
    }

    public void notifyChatSessionNeedToTop() {
        notify(this, EventType.ID_CHAT_SESSION_NEED_TO_TOP);
    }
}
