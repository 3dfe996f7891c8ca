/*
 * Turns typing and recording status updates for a chat user into message-content states and
 * notifications, with a timer per user that resets the state when updates stop. Each handle method
 * first cancels the user's pending Timer. For status 1 it then sets a typing or recording state
 * and arms a fresh timeout, and for status 2 it sets the default state. When a timeout fires, its
 * TimerTask posts a status-2 update through KTask to handlerTask, which unpacks the Object[] body
 * and routes it back into the matching handle method by session type. Ordinary chats and random
 * chats keep their Timers in two separate SparseArrays guarded by one lock.
 */
package fentario.mchatcore.logic.chatsession;

import android.util.SparseArray;

import java.util.Timer;
import java.util.TimerTask;

import fentario.mchatcore.model.chatsession.MessageContentType;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;

/**
 * Tracks per-user typing and recording indicators. Each incoming status cancels any pending
 * timeout for that monetId in the same chat kind. Status 1 arms a new timeout that later posts status 2 back through
 * handlerTask, so the indicator clears even if no "stopped" message arrives.
 */
public class ChatSessionStatusManager implements ITaskHandler
{
    // body: Object[]{monetId, status, session type[, session id]}
    private static final int MSG_ON_UPDATE_TYPING_STATUS         = 8192;
    /**
     * The timeout tasks below post these two message IDs, and handlerTask handles them; both use
     * the body layout described above.
     */
    private static final int MSG_ON_UPDATE_RECORDING_STATUS      = 8193;
    /**
     * One Timer per monetId, whatever the status kind or session type. A recording update
     * therefore cancels a pending typing timeout for the same id, and the other way round. Random
     * chat keeps its own slots in mRandomChatTimeTaskHashmap.
     */
    private final SparseArray<Timer> mMessageContentTimeTaskHashmap  = new SparseArray<Timer>();
    /**
     * Timers for random-chat sessions, keyed by monetId alone, so a user has at most one pending
     * random-chat timeout whatever the randomSessionId.
     */
    private final SparseArray<Timer> mRandomChatTimeTaskHashmap  = new SparseArray<Timer>();
    /**
     * Created lazily by getInst under the class lock.
     */
    private static ChatSessionStatusManager gInstance = null;

    /**
     * Milliseconds; a typing indicator clears 2.5 s after the last status-1 update for that user.
     */
    private static final int TYPING_STATUS_RECEIVE_TIME_OUT = 2500;
    /**
     * Milliseconds; a recording indicator stays up to 60 s without a fresh update, far longer than
     * typing.
     */
    private static final int RECORDING_STATUS_RECEIVE_TIME_OUT = 60000;

    /**
     * The check and the creation both run inside the class lock, so concurrent first calls share
     * one instance.
     */
    public static ChatSessionStatusManager getInst()
    {
        synchronized (ChatSessionStatusManager.class)
        {
            if (gInstance == null)
            {
                gInstance = new ChatSessionStatusManager();
            }
        }
        return gInstance;
    }

    public void Init()
    {
    }

    /**
     * Handles a typing update for an ordinary chat. Status 1 sets TYPE_TYPING and arms a 2500 ms
     * timeout, and status 2 sets TYPE_DEFAULT. Any other value also leaves the type at
     * TYPE_DEFAULT, yet the raw status is still forwarded to the notification. Example: status 1
     * at t=0 and again at t=2000 ms cancels the first Timer, so the indicator clears at t=4500 ms
     * rather than 2500 ms.
     */
    public void handleTypingStateChange(int monetId, byte status)
    {
        // Cancelling before re-arming keeps at most one timeout live per user; without it an
        // earlier Timer could clear a state set by a later update.
        cancelTimeTask(mMessageContentTimeTaskHashmap, monetId);
        MessageContentType type = MessageContentType.TYPE_DEFAULT;
        if (status == 1)
        {
            type = MessageContentType.TYPE_TYPING;
            startStopTypeingTask(monetId);
        }
        else if (status == 2)
        {
            type = MessageContentType.TYPE_DEFAULT;
        }
        // Typing and recording states both go through this same update call, with different
        // MessageContentType values.
        ChatSessionManager.getInst().updateMessageContentTypeTyping(monetId, type);
        ChatSessionNotification.getInst().notifyTypingStateChange(monetId, status);
    }

    /**
     * Random-chat counterpart of handleTypingStateChange. Its timers live in
     * mRandomChatTimeTaskHashmap, and randomSessionId is carried into the timeout so the status-2
     * post reaches the same session.
     */
    public void handleRandomChatTypingStateChange(int monetId, byte status, long randomSessionId)
    {
        cancelTimeTask(mRandomChatTimeTaskHashmap, monetId);
        MessageContentType type = MessageContentType.TYPE_DEFAULT;
        if (status == 1)
        {
            type = MessageContentType.TYPE_TYPING;
            startStopTypeingTask(monetId, randomSessionId);
        }
        else if (status == 2)
        {
            type = MessageContentType.TYPE_DEFAULT;
        }
        ChatSessionManager.getInst().updateRandomChatMessageContentTypeTyping(monetId, type, randomSessionId);
        ChatSessionNotification.getInst().notifyTypingStateChange(monetId, status);
    }

    /**
     * Unlike the typing handlers, a status other than 1 or 2 leaves the content type untouched and
     * only forwards the notification.
     */
    public void handleRecordingStateChange(int monetId, byte status)
    {
        // This shares the typing map, so a recording update cancels a pending typing timeout for
        // this user, and the other way round.
        cancelTimeTask(mMessageContentTimeTaskHashmap, monetId);
        if (status == 1)
        {
            ChatSessionManager.getInst().updateMessageContentTypeTyping(monetId, MessageContentType.TYPE_RECORDING);
            startStopRecordingTask(monetId);
        }
        else if (status == 2)
        {
            ChatSessionManager.getInst().updateMessageContentTypeTyping(monetId, MessageContentType.TYPE_DEFAULT);
        }
        ChatSessionNotification.getInst().notifyRecordingStateChange(monetId, status);
    }

    /**
     * Same flow as handleRecordingStateChange, but with the random-chat map and session-scoped
     * updates.
     */
    public void handleRandomChatRecordingStateChange(int monetId, byte status, long randomSessionId)
    {
        cancelTimeTask(mRandomChatTimeTaskHashmap, monetId);
        if (status == 1)
        {
            ChatSessionManager.getInst().updateRandomChatMessageContentTypeTyping(monetId, MessageContentType.TYPE_RECORDING, randomSessionId);
            startStopRecordingTask(monetId, randomSessionId);
        }
        else if (status == 2)
        {
            ChatSessionManager.getInst().updateRandomChatMessageContentTypeTyping(monetId, MessageContentType.TYPE_DEFAULT, randomSessionId);
        }
        ChatSessionNotification.getInst().notifyRecordingStateChange(monetId, status);
    }

    /**
     * Receives the KTask posts from the timeout tasks. Only SESSION_TYPE_MO_CHAT goes to the
     * ordinary handlers; every other session type takes the random-chat path and needs a Long at
     * index 3. Unknown message IDs fall through the switch and are ignored.
     */
    @Override
    public void handlerTask(int messageID, int taskID, int appTaskID, Object taskData)
    {
        switch (messageID)
        {
            case MSG_ON_UPDATE_TYPING_STATUS:
            {
                Object[] messageObjs = (Object[]) taskData;
                if ((TSessionType) messageObjs[2] == TSessionType.SESSION_TYPE_MO_CHAT)
                {
                    handleTypingStateChange((Integer) messageObjs[0], (Byte) messageObjs[1]);
                }
                else
                {
                    handleRandomChatTypingStateChange((Integer) messageObjs[0], (Byte) messageObjs[1], (Long) messageObjs[3]);
                }
            }
            break;
            case MSG_ON_UPDATE_RECORDING_STATUS:
            {
                Object[] messageObjs = (Object[]) taskData;
                if ((TSessionType) messageObjs[2] == TSessionType.SESSION_TYPE_MO_CHAT)
                {
                    handleRecordingStateChange((Integer) messageObjs[0], (Byte) messageObjs[1]);
                }
                else
                {
                    handleRandomChatRecordingStateChange((Integer) messageObjs[0], (Byte) messageObjs[1], (Long) messageObjs[3]);
                }
            }
            break;
        }
    }

    /**
     * Cancels and forgets the user's Timer in the given map; a missing entry is a no-op.
     * Timer.cancel also discards the scheduled task, so a status-2 post that has not fired yet
     * never happens.
     */
    private void cancelTimeTask(SparseArray<Timer> timeTasks, int monetId)
    {
        // Every map access locks on the ordinary-chat map, which serves as the single lock for
        // both maps.
        synchronized (mMessageContentTimeTaskHashmap)
        {
            Timer timerTask = timeTasks.get(monetId);
            if (timerTask != null)
            {
                timerTask.cancel();
                timeTasks.remove(monetId);
            }
        }
    }

    /**
     * Each arm gets its own Timer, which fires the status-2 post once after
     * TYPING_STATUS_RECEIVE_TIME_OUT unless cancelTimeTask runs first.
     */
    private void startStopTypeingTask(int monetId)
    {
        synchronized (mMessageContentTimeTaskHashmap)
        {
            Timer timerTask = new Timer();
            timerTask.schedule(new TypingStatusReceiveTimeoutTask(monetId, this, TSessionType.SESSION_TYPE_MO_CHAT), TYPING_STATUS_RECEIVE_TIME_OUT);

            // Storing the Timer lets the next update for this monetId cancel it; put replaces any
            // existing entry, which is why callers cancel first.
            mMessageContentTimeTaskHashmap.put(monetId, timerTask);
        }
    }

    /**
     * The session id makes the timeout post a four-element body, which handlerTask reads at index
     * 3.
     */
    private void startStopTypeingTask(int monetId, long randomSessionId)
    {
        synchronized (mMessageContentTimeTaskHashmap)
        {
            Timer timerTask = new Timer();
            timerTask.schedule(new TypingStatusReceiveTimeoutTask(monetId, randomSessionId, this, TSessionType.SESSION_TYPE_RANDOM_CHAT), TYPING_STATUS_RECEIVE_TIME_OUT);

            mRandomChatTimeTaskHashmap.put(monetId, timerTask);
        }
    }

    /**
     * Same as startStopTypeingTask, but it posts MSG_ON_UPDATE_RECORDING_STATUS after 60000 ms.
     */
    private void startStopRecordingTask(int monetId)
    {
        synchronized (mMessageContentTimeTaskHashmap)
        {
            Timer timerTask = new Timer();
            timerTask.schedule(new RecordingStatusReceiveTimeoutTask(monetId, this, TSessionType.SESSION_TYPE_MO_CHAT), RECORDING_STATUS_RECEIVE_TIME_OUT);

            mMessageContentTimeTaskHashmap.put(monetId, timerTask);
        }
    }

    private void startStopRecordingTask(int monetId, long randomSessionId)
    {
        synchronized (mMessageContentTimeTaskHashmap)
        {
            Timer timerTask = new Timer();
            timerTask.schedule(new RecordingStatusReceiveTimeoutTask(monetId, randomSessionId, this, TSessionType.SESSION_TYPE_RANDOM_CHAT), RECORDING_STATUS_RECEIVE_TIME_OUT);

            mRandomChatTimeTaskHashmap.put(monetId, timerTask);
        }
    }

    // Posts a "stopped" typing status when no update arrived in time.
    private class TypingStatusReceiveTimeoutTask extends TimerTask
    {
        int mMonetId;
        TSessionType mType;
        ITaskHandler mHandler;
        /**
         * -1 marks the constructor without a session id; run() uses it to choose between a
         * three-element and a four-element body.
         */
        long mSessionId = -1;

        public TypingStatusReceiveTimeoutTask(int monetId, long sessionId, ITaskHandler handler, TSessionType type)
        {
            super();
            this.mMonetId = monetId;
            this.mHandler = handler;
            this.mType = type;
            this.mSessionId = sessionId;
        }

        public TypingStatusReceiveTimeoutTask(int monetId, ITaskHandler handler, TSessionType type)
        {
            super();
            this.mMonetId = monetId;
            this.mHandler = handler;
            this.mType = type;
        }

        @Override
        public void run()
        {
            // Both branches send the byte 2, so the handler takes the clearing branch; mType
            // routes it to the ordinary or the random-chat handler.
            if(mSessionId == -1)
            {
                new KTask(mHandler, MSG_ON_UPDATE_TYPING_STATUS).PostToUI(new Object[]{mMonetId, (byte) 2, mType});
            }else
            {
                new KTask(mHandler, MSG_ON_UPDATE_TYPING_STATUS).PostToUI(new Object[]{mMonetId, (byte) 2, mType, mSessionId});
            }
        }

    }

    // Posts a "stopped" recording status when no update arrived in time.
    private class RecordingStatusReceiveTimeoutTask extends TimerTask
    {
        int mMonetId;
        TSessionType mType;
        ITaskHandler mHandler;
        long mSessionId = -1;

        public RecordingStatusReceiveTimeoutTask(int monetId, long sessionId, ITaskHandler handler, TSessionType type)
        {
            super();
            this.mMonetId = monetId;
            this.mHandler = handler;
            this.mType = type;
            this.mSessionId = sessionId;
        }

        public RecordingStatusReceiveTimeoutTask(int monetId, ITaskHandler handler, TSessionType type)
        {
            super();
            this.mMonetId = monetId;
            this.mHandler = handler;
            this.mType = type;
        }


        @Override
        public void run()
        {
            // Mirrors the typing task; the four-element body is sent only when mSessionId is not
            // -1.
            if(mSessionId == -1)
            {
                new KTask(mHandler, MSG_ON_UPDATE_RECORDING_STATUS).PostToUI(new Object[]{mMonetId, (byte) 2, mType});
            }else
            {
                new KTask(mHandler, MSG_ON_UPDATE_RECORDING_STATUS).PostToUI(new Object[]{mMonetId, (byte) 2, mType, mSessionId});
            }
        }
    }
}
