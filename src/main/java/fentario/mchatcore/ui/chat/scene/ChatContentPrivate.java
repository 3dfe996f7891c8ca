/*
 * Names a chat of type SESSION_TYPE_MO_CHAT by an int id and a session name; both public fields
 * are set once in the constructor.
 */
package fentario.mchatcore.ui.chat.scene;

import fentario.mchatcore.model.chatsession.TSessionType;

public class ChatContentPrivate extends ChatContentBase
{

    private static final long serialVersionUID = -8385001509832175209L;
    public int mMonetId;
    public String mChatSessionName;
    
    public ChatContentPrivate(int monetId, String sessionName)
    {
        super(TSessionType.SESSION_TYPE_MO_CHAT);
        mMonetId = monetId;
        mChatSessionName = sessionName;
    }
}
