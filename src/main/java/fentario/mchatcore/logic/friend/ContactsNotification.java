package fentario.mchatcore.logic.friend;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.observer.FentarioObservable;

/**
 * Singleton observable for contacts and profiles. A profile change (25) carries the updated
 * peers, the newly added peers (or null) and whether the additions should be announced.
 */
public class ContactsNotification extends FentarioObservable {
    private static ContactsNotification _instance = null;

    public synchronized static ContactsNotification getInstance() {
        if (_instance == null) {
            _instance = new ContactsNotification();
        }
        return _instance;
    }

    public void onUserOnlineStatusChanged(int userId, boolean isOnline, long lastActiveTime) {
        notify(this, 9, userId, isOnline, lastActiveTime);
    }

    public void notifyGetContactsComplete() {
        notify(this, 10);
    }

    public void notifyGetContactsAfterAddressBook() {
        notify(this, 12);
    }

    public void notifyGetFriendsAndProfilesSuccess(int taskId) {
        notify(this, 13, taskId);
    }

    public void notifyGetFriendsAndProfilesFailed(int taskId) {
        notify(this, 14, taskId);
    }

    public void notifyDeleteSocialFriends(List<Integer> monetIds) {
        notify(this, 17, monetIds);
    }

    public void notifyContactsFriendsUpdate() {
        notify(this, 18);
    }

    public void notifyProfileAdd(List<MonetPeer2> peers, boolean needNotify) {
        notify(this, 25, new ArrayList<MonetPeer2>(), peers, needNotify);
    }

    public void notifyProfileUpdate(List<MonetPeer2> peers) {
        notify(this, 25, peers, null, false);
    }

    public void notifyProfileNew(List<MonetPeer2> peers) {
        notify(this, 26, peers);
    }

    public void notifyUpdateMySelf(MonetPeer2 peer) {
        notify(this, 27, peer);
    }
}
