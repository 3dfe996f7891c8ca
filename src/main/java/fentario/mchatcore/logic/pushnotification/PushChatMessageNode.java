/*
 * Tracks one chat session's pending notifications: the session, a running message count and the
 * most recent notification. Callers feed each new notification through updateLastChatMessage,
 * which bumps the count. The count and last notification can then fill the packed count and
 * preview used by the notification helpers.
 */
package fentario.mchatcore.logic.pushnotification;

import fentario.mchatcore.model.chatsession.ChatSessionBase;

public class PushChatMessageNode
{
    private ChatSessionBase mChatSession = null;
    private int mMsgCounter = 0;
    private BaseChatMessageNotification mLastChatMessageNotification = null;
    
    public PushChatMessageNode(ChatSessionBase sessionId, int msgCounter)
    {
        super();
        this.mChatSession = sessionId;
        this.mMsgCounter = msgCounter;
        mLastChatMessageNotification = null;
    }

    /**
     * The count starts at 0 and is raised to 1 only when chatNoteMsg is non-null. A null
     * notification leaves a node with count 0.
     */
    public PushChatMessageNode(ChatSessionBase sessionId, BaseChatMessageNotification chatNoteMsg)
    {
        super();
        this.mChatSession = sessionId;
        mMsgCounter = 0;
        updateLastChatMessage(chatNoteMsg);
    }

    /**
     * A null argument clears the last notification but leaves the count as it was. Every non-null
     * call adds one, even if the same notification is passed twice.
     */
    public void updateLastChatMessage(BaseChatMessageNotification chatNoteMsg)
    {
        mLastChatMessageNotification = chatNoteMsg;
        if ( mLastChatMessageNotification != null )
            mMsgCounter++;
    }

    public ChatSessionBase getChatSession()
    {
        return this.mChatSession;
    }

    public int getMsgCounter()
    {
        return this.mMsgCounter;
    }

    public BaseChatMessageNotification getLastChatMessageNotification()
    {
        return this.mLastChatMessageNotification;
    }

}
