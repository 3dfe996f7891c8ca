/*
 * Carries the values needed to open a random-chat session: peer id, duration, creation time,
 * session name, session id and distance. ChatSceneBase looks the session up by mSessionId and
 * passes the other values on, while its scene equality checks compare only mMonetId.
 */
package fentario.mchatcore.ui.chat.scene;

import fentario.mchatcore.model.chatsession.TSessionType;

public class ChatContentRandomChat extends ChatContentBase
{
    private static final long serialVersionUID = -8385001509832175209L;
    public int mMonetId;
    public int mDuration;
    public long mCreateTime;
    public String mChatSessionName;
    public long mSessionId;
    public double mDistance;
    
    public ChatContentRandomChat(int monetId, int duration, long createTime, String sessionName, long sessionId, double distance)
    {
        super(TSessionType.SESSION_TYPE_RANDOM_CHAT);
        mMonetId = monetId;
        mDuration = duration;
        mCreateTime = createTime;
        mSessionId = sessionId;
        mChatSessionName = sessionName;
        mDistance = distance;
    }
}
