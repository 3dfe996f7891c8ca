/*
 * Owner for group-chat messages, keyed by a long group id that getSessionId() returns boxed as a
 * Long.
 */
package fentario.mchatcore.model.msg.owner;

import fentario.mchatcore.model.chatsession.TSessionType;

public class MsgOwnerGroup extends MsgOwnerBase {

    private static final long serialVersionUID = -3176476649685488090L;
    private long mGroupId = TChatType.INVALID_SESSION_ID;

    /**
     * The owner id is kept as passed, so IsIncoming() is true only when it differs from the local
     * user.
     */
    public MsgOwnerGroup(long groupId, int msgOwnerMonetId) {
        super(TSessionType.SESSION_TYPE_GROUP_CHAT, msgOwnerMonetId);
        mGroupId = groupId;
    }

    @Override
    public Long getSessionId() {
        return mGroupId;
    }

    public long getGroupId() {
        return mGroupId;
    }

}
