package fentario.mchatcore.logic.friend;

import java.util.List;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.PhoneNumberContact;
import fentario.mchatcore.observer.FentarioObservable;

/**
 * Singleton observable for address book uploads; the task id is passed first.
 */
public class AddressBookNotification extends FentarioObservable {
    private static AddressBookNotification _instance = null;

    public synchronized static AddressBookNotification getInstance() {
        if (_instance == null) {
            _instance = new AddressBookNotification();
        }
        return _instance;
    }

    public void notifyAddressBookUpdateSuccess(int taskId) {
        notify(this, EventType.ID_ON_ADDRESS_BOOK_UPDATE_SUCCESS, taskId);
    }

    public void notifyAddressBookUpdateFailed(int taskId) {
        notify(this, EventType.ID_ON_ADDRESS_BOOK_UPDATE_FAILED, taskId);
    }

    public void notifyAddressBookGetInviteSuccess(List<PhoneNumberContact> contacts) {
        notify(this, EventType.ID_ON_ADDRESS_BOOK_GET_INVITE_SUCCESS, contacts);
    }

    public void notifyStartUpdateAll(int taskId) {
        notify(this, EventType.ID_ON_START_UPLOAD_ALL, taskId);
    }

    public void notifyContactChange(TAddressBookChangeType type, int taskId) {
        // ContactsManager reads the task id as the first element of the second parameter
        notify(this, EventType.ID_ON_ADDRESS_BOOK_CHANGE, type, new Object[]{taskId});
    }
}
