/*
 * Names a public group chat by an int id; the protected constructor limits creation to this
 * package and to subclasses.
 */
package fentario.mchatcore.ui.chat.scene;

import fentario.mchatcore.model.chatsession.TSessionType;

public class ChatContentPublicGroup extends ChatContentBase
{

    private static final long serialVersionUID = -7183674612594465842L;
    public int mPublicGroupId;

    protected ChatContentPublicGroup(int publicGroupId)
    {
        super(TSessionType.SESSION_TYPE_PUBLIC_GROUP_CHAT);
        mPublicGroupId = publicGroupId;
    }

}
