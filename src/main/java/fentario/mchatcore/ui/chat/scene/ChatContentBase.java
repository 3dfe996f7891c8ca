/*
 * Serializable base for the data naming which chat to open; each subclass fixes its session type
 * through the protected constructor, and getSessionType tells callers which subclass to cast to.
 */
package fentario.mchatcore.ui.chat.scene;

import java.io.Serializable;

import fentario.mchatcore.model.chatsession.TSessionType;

public abstract class ChatContentBase implements Serializable
{
    private static final long serialVersionUID = -6237290475571173421L;

    private TSessionType mSessionType = TSessionType.SESSION_TYPE_MO_CHAT;
    
    protected ChatContentBase(TSessionType sessionType)
    {
        this.mSessionType = sessionType;
    }

	public TSessionType getSessionType() {
		return mSessionType;
	}

}
