/*
 * Owner for one-to-one messages, where the session is keyed by the peer's id and the owner follows
 * the incoming flag.
 */
package fentario.mchatcore.model.msg.owner;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.chatsession.TSessionType;

public class MsgOwnerPrivate extends MsgOwnerBase {

    private static final long serialVersionUID = -7374971678165585957L;
    private int mMonetId = 0;
    private boolean mIsIncomming = false;

    public MsgOwnerPrivate(int monetId, boolean isIncomming) {
        // The owner is the peer when incoming and the local user otherwise. For example, monetId
        // 42 with isIncomming false stores Configs.GetUserId(), so IsIncoming() returns false.
        super(TSessionType.SESSION_TYPE_MO_CHAT, isIncomming ? monetId : Configs.GetUserId());
        mIsIncomming = isIncomming;
        mMonetId = monetId;
    }

    @Override
    public Integer getSessionId() {
        return mMonetId;
    }

    private boolean getIsIncomming() {
        return mIsIncomming;
    }

    public int getMonetId() {
        return mMonetId;
    }

}
