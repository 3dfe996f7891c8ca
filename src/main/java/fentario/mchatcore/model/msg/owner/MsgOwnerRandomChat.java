/*
 * Owner for random-chat messages. Like the private owner, it picks the owner id from the incoming
 * flag. The session is keyed by its own long session id, and duration and creation time are also
 * kept, all changeable through setters.
 */
package fentario.mchatcore.model.msg.owner;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.chatsession.TSessionType;

public class MsgOwnerRandomChat extends MsgOwnerBase {

    private static final long serialVersionUID = -3237279744716707198L;
    private int mMonetId = 0;
    private long mSessionId = 0;
    private long mCreateTime = 0;
    private int mDuration = 0;


    private boolean mIsIncomming = false;

    public MsgOwnerRandomChat(int monetId, int duration, long sessionId, long mCreateTime, boolean isIncomming) {
        super(TSessionType.SESSION_TYPE_RANDOM_CHAT, isIncomming ? monetId : Configs.GetUserId());
        mIsIncomming = isIncomming;
        mMonetId = monetId;
        mDuration = duration;
        mSessionId = sessionId;
        this.mCreateTime = mCreateTime;
    }

    /**
     * Duration and creation time stay at 0.
     */
    public MsgOwnerRandomChat(int monetId, long sessionId, boolean isIncomming) {
        super(TSessionType.SESSION_TYPE_RANDOM_CHAT, isIncomming ? monetId : Configs.GetUserId());
        mIsIncomming = isIncomming;
        mMonetId = monetId;
        mSessionId = sessionId;
    }


    /**
     * Only the base fields are set, so the peer id and session id stay 0 and getSessionId()
     * returns 0, equal to INVALID_SESSION_ID, until setmSessionId is called. The type passed in
     * need not be SESSION_TYPE_RANDOM_CHAT.
     */
    public MsgOwnerRandomChat(TSessionType type, int msgOwnerMonetId) {
        super(type, msgOwnerMonetId);
    }

    /**
     * Returns the same value as getmSessionId(), boxed.
     */
    @Override
    public Long getSessionId() {
        return mSessionId;
    }

    private boolean getIsIncomming() {
        return mIsIncomming;
    }

    public int getMonetId() {
        return mMonetId;
    }

    public int getmDuration() {
        return mDuration;
    }

    public void setmDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public long getmSessionId() {
        return mSessionId;
    }

    public void setmSessionId(long mSessionId) {
        this.mSessionId = mSessionId;
    }

    public long getmCreateTime() {
        return mCreateTime;
    }

    public void setmCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }
}
