package fentario.mchatcore.logic.friend;

import android.util.Log;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.observer.FentarioObservable;

/**
 * Singleton observable that broadcasts changes to the friend request unread count.
 * FriendRequestManager.updateCount calls notifyNewFriendUnreadCounter, which logs the calling
 * thread and passes ID_FRIEND_REQUEST_NEW_UNREAD to notify.
 */
public class FriendRequestNotification extends FentarioObservable {
    private static FriendRequestNotification _instance = null;
    
    public synchronized static FriendRequestNotification getInstance() {
        if (_instance == null) {
            _instance = new FriendRequestNotification();
        }
        return _instance;
    }

    public void notifyNewFriendUnreadCounter(int counter, boolean isNew) {
        Log.d("notification", "notifyNewFriendUnreadCounter; thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        // The arguments are ordered counter first, then isNew.
        notify(EventType.ID_FRIEND_REQUEST_NEW_UNREAD, new Object[]{counter, isNew});
    }
}
