/*
 * Names a group chat by its long id and tags itself with the group-chat session type.
 */
package fentario.mchatcore.ui.chat.scene;

import fentario.mchatcore.model.chatsession.TSessionType;

public class ChatContentGroup extends ChatContentBase
{
    private static final long serialVersionUID = -4273958515681097054L;

    public long mGroupId;
    
    public ChatContentGroup(long grouId)
    {
        super(TSessionType.SESSION_TYPE_GROUP_CHAT);
        mGroupId = grouId;
    }
}
