/*
 * Owner for public-group messages, keyed by an int public group id that getSessionId() returns
 * boxed as an Integer.
 */
package fentario.mchatcore.model.msg.owner;

import fentario.mchatcore.model.chatsession.TSessionType;

public class MsgOwnerPublicGroup extends MsgOwnerBase {

    private static final long serialVersionUID = 1420471038950336466L;
    private int mPublicGroupId = 0;

    /**
     * The owner id is the sender as passed. The private and random-chat owners instead substitute
     * the local user for outgoing messages.
     */
    public MsgOwnerPublicGroup(int publicGroupId, int msgOwnerMonetId) {
        super(TSessionType.SESSION_TYPE_PUBLIC_GROUP_CHAT, msgOwnerMonetId);
        mPublicGroupId = publicGroupId;
    }

    @Override
    public Integer getSessionId() {
        return mPublicGroupId;
    }

    public int getPublicGroupId() {
        return mPublicGroupId;
    }

}
