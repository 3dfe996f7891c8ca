package fentario.mchatcore.logic.randomchat;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.observer.FentarioObservable;

/**
 * Singleton observable for random chat session events: ID_ON_RANDOM_CHAT_SESSION_CREATED when a
 * session is created, ID_ON_RANDOM_CHAT_SESSION_ENDED when it ends.
 */
public class RandomChatNotification extends FentarioObservable
{
	private static RandomChatNotification gInstance;
    /**
     * should only provides one instance
     * @return the current instance
     */
    public static synchronized RandomChatNotification getInst()
    {
        if (gInstance == null)
            gInstance = new RandomChatNotification();
        return gInstance;
    }

    /**随机聊天的会话被创建
     * 
     * @param sessionId
     * @param type 
     * @param hide
     * @param contactId
     * @param contactGender
     * @param contactLat
     * @param contactLng
     */
    public void notifySessionCreated(Long sessionId,Integer type,Integer hide,
    		Long contactId,Integer contactGender,double contactLat,double contactLng)
    {
    	// Observers read params positionally in this order, with the latitude and longitude boxed
    	// as Double.
    	notify(this, EventType.ID_ON_RANDOM_CHAT_SESSION_CREATED, new Object[]{sessionId,type,hide,contactId,contactGender,contactLat,contactLng});
    }

    /**随机聊天 会话结束的时候
     * 
     * @param sessionId
     * @param endSessionReason
     */
    public void notifySessionEnded(long sessionId,int endSessionReason)
    {
    	// Delivered as a boxed Long and Integer.
    	notify(this, EventType.ID_ON_RANDOM_CHAT_SESSION_ENDED, new Object[]{sessionId,endSessionReason});
    }
}
