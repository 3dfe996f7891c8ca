package fentario.mchatcore.logic.friend;

import java.util.List;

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
        notify(this, 4, taskId);
    }

    public void notifyAddressBookUpdateFailed(int taskId) {
        notify(this, 5, taskId);
    }

    public void notifyAddressBookGetInviteSuccess(List<PhoneNumberContact> contacts) {
        notify(this, 6, contacts);
    }

    public void notifyStartUpdateAll(int taskId) {
        notify(this, 7, taskId);
    }

    public void notifyContactChange(TAddressBookChangeType type, int taskId) {
        // ContactsManager reads the task id as the first element of the second parameter
        notify(this, 8, type, new Object[]{taskId});
    }
}
