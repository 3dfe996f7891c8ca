/*
 * Owner for broadcast messages. The local user always owns them, and they carry a list of
 * broadcast ids rather than one session id.
 */
package fentario.mchatcore.model.msg.owner;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.chatsession.TSessionType;

public class MsgOwnerBroadcast extends MsgOwnerBase {

    private static final long serialVersionUID = 3701350976776748752L;
    private ArrayList<Integer> mBroadcastIds;

    /**
     * The list reference is stored as given and not copied, so later changes by the caller show
     * through getBroadcastIds().
     */
    public MsgOwnerBroadcast(ArrayList<Integer> broadcastIds) {
        // The local user is the owner, so IsIncoming() is always false for a broadcast.
        super(TSessionType.SESSION_TYPE_BROADCAST, Configs.GetUserId());
        mBroadcastIds = broadcastIds;
    }

    public ArrayList<Integer> getBroadcastIds() {
        return mBroadcastIds;
    }

    @Override
    public Long getSessionId() {
        // There is no single session, so this returns INVALID_SESSION_ID (0).
        return TChatType.INVALID_SESSION_ID;
    }

    public long getBroadcastId() {
        return TChatType.INVALID_SESSION_ID;
    }

}
