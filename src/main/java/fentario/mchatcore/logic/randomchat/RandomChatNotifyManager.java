/*
 * Once init registers the singleton, a successful login posts MSG_DEAL_GROUP_NOTIFY_DATA to a
 * background thread through KTask, which comes back into handlerTask. The two forwarding methods
 * pass session data straight to the RandomChatNotification singleton.
 */
package fentario.mchatcore.logic.randomchat;

import java.util.ArrayList;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;

/**
 * Forwards session created and ended calls to RandomChatNotification and listens for
 * ID_ON_LOGIN_SUCCESS and ID_ON_DISCONNECT.
 */
public class RandomChatNotifyManager implements ITaskHandler,FentarioObserver
{
	
	private static final int MSG_ADD_NOTIFY_DATA = 0x2256;
	private static final int MSG_DEAL_GROUP_NOTIFY_DATA = 0x2257;
	
	/**session结束的时候
	 */
	private static final int MSG_SESSION_END = 0x2258;
	
	private static RandomChatNotifyManager gInstance;
    /**
     * should only provides one instance
     * @return the current instance
     */
    public static synchronized RandomChatNotifyManager getInst()
    {
        if (gInstance == null)
            gInstance = new RandomChatNotifyManager();
        return gInstance;
    }

	public void init(){
		AutoEventRegistration.registerEvent(this);
	}
    
	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(EventType.ID_ON_LOGIN_SUCCESS);
		ids.add(EventType.ID_ON_DISCONNECT);
		return ids;
	}
	
	@Override
	public void onNotify(Object subject, int id, Object... params){
		switch(id){
			case EventType.ID_ON_LOGIN_SUCCESS:{
				
				// params[0] must be a non-null Boolean here, and ID_ON_DISCONNECT needs an
				// Integer, or the unboxing cast throws.
				boolean isSuccess = (Boolean)params[0];
				if (isSuccess) {
					new KTask(RandomChatNotifyManager.this, MSG_DEAL_GROUP_NOTIFY_DATA).PostToBG(null);
				} 
			}
			break;
			case EventType.ID_ON_DISCONNECT:{
				 int ready = ((Integer) params[0]);
			}
			break;
			default:
				break;
		}
	}
	
	@Override
	public void handlerTask(int what, int arg1, int arg2, Object obj) {
		switch (what)
		{
		case MSG_ADD_NOTIFY_DATA:{
			break;
			}
		case MSG_DEAL_GROUP_NOTIFY_DATA:{
			break;
		}
		case MSG_SESSION_END:
			break;
		}
	}

	/**
	 * All seven values are passed, boxed and in the same order, to the session-created
	 * notification.
	 */
	public void onRandomChatCreated(Long sessionId,Integer sessionType,Integer hide,
    		Long contactId,Integer contactGender,double contactLat,double contactLng){
		RandomChatNotification.getInst().notifySessionCreated(sessionId, sessionType, hide, contactId, contactGender, contactLat, contactLng);
	}
	
	/**
	 * notifySessionEnded takes primitives, so a null sessionId or endSessionReason throws
	 * NullPointerException on unboxing.
	 */
	public void onRandomChatEnded(Long sessionId,Integer endSessionReason) {
		RandomChatNotification.getInst().notifySessionEnded(sessionId, endSessionReason);
	}
}
