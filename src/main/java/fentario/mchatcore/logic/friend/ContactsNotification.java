package fentario.mchatcore.logic.friend;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.observer.FentarioObservable;

/**
 * Singleton observable for contacts and profiles. A profile change (ID_ON_PROFILE_CHANGED) carries
 * the updated peers, the newly added peers (or null) and whether the additions should be announced.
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
        notify(this, EventType.ID_ON_USER_ONLINE_STATUS_CHANGED, userId, isOnline, lastActiveTime);
    }

    public void notifyGetContactsComplete() {
        notify(this, EventType.ID_ON_GET_CONTACTS_COMPLETE);
    }

    public void notifyGetContactsAfterAddressBook() {
        notify(this, EventType.ID_ON_GET_CONTACTS_AFTER_ADDRESS_BOOK);
    }

    public void notifyGetFriendsAndProfilesSuccess(int taskId) {
        notify(this, EventType.ID_ON_GET_FRIENDS_AND_PROFILES_SUCCESS, taskId);
    }

    public void notifyGetFriendsAndProfilesFailed(int taskId) {
        notify(this, EventType.ID_ON_GET_FRIENDS_AND_PROFILES_FAILED, taskId);
    }

    public void notifyDeleteSocialFriends(List<Integer> monetIds) {
        notify(this, EventType.ID_ON_DELETE_SOCIAL_FRIENDS, monetIds);
    }

    public void notifyContactsFriendsUpdate() {
        notify(this, EventType.ID_ON_CONTACTS_FRIENDS_UPDATE);
    }

    public void notifyProfileAdd(List<MonetPeer2> peers, boolean needNotify) {
        notify(this, EventType.ID_ON_PROFILE_CHANGED, new ArrayList<MonetPeer2>(), peers, needNotify);
    }

    public void notifyProfileUpdate(List<MonetPeer2> peers) {
        notify(this, EventType.ID_ON_PROFILE_CHANGED, peers, null, false);
    }

    public void notifyProfileNew(List<MonetPeer2> peers) {
        notify(this, EventType.ID_ON_NEW_PROFILE, peers);
    }

    public void notifyUpdateMySelf(MonetPeer2 peer) {
        notify(this, EventType.ID_ON_UPDATE_MYSELF, peer);
    }
}
