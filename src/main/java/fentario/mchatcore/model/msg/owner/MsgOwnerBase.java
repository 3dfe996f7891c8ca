/*
 * Base for a message's owner. It keeps the session type and the id of the user who owns the
 * message. Each subclass returns the id that identifies its kind of session.
 */
package fentario.mchatcore.model.msg.owner;

import java.io.Serializable;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.chatsession.TSessionType;

public abstract class MsgOwnerBase implements Serializable {

    private static final long serialVersionUID = -485485801977697538L;
    private TSessionType mSessionType = TSessionType.SESSION_TYPE_MO_CHAT;
    private int mMsgOwnerMonetId;

    public MsgOwnerBase(TSessionType type, int msgOwnerMonetId) {
        mSessionType = type;
        mMsgOwnerMonetId = msgOwnerMonetId;
    }

    public abstract Number getSessionId();

    public final TSessionType GetSessionType() {
        return mSessionType;
    }

    public int getMsgOwnerMonetId() {
        return mMsgOwnerMonetId;
    }

    /**
     * A message is incoming when its owner id differs from Configs.GetUserId(), so a subclass that
     * passes the local user's id for outgoing messages gets false here.
     */
    public final boolean IsIncoming() {
        return mMsgOwnerMonetId != Configs.GetUserId();
    }

}
