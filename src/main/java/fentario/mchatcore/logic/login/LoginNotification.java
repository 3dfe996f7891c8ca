package fentario.mchatcore.logic.login;

import fentario.mchatcore.observer.FentarioObservable;

/**
 * Singleton relay for login events. The ids must match those observers register, such as
 * AlarmProxy with 1 and 2.
 */
public class LoginNotification extends FentarioObservable {

    private static LoginNotification mInstance;

    public synchronized static LoginNotification getInstance() {
        if (mInstance == null) {
            mInstance = new LoginNotification();
        }

        return mInstance;
    }

    void notifyKickOnSub() {
        notify(65); // kick on sub
    }

    void notifyKickOnUnSub() {
        notify(66); // kick on unsub
    }

    void notifyOnLoginSuccess(boolean isUserChange) {
        // Payload is a one-element array holding the Boolean isUserChange.
        notify(1, new Object[]{isUserChange}); // login success
    }

    void OnAuth(int errorCode) {
        notify(this, 3, new Object[]{errorCode}); // auth result
    }

    void notifyOnDisconnect(int exitCause, String desc) {
        notify(this, 2, new Object[]{exitCause, desc}); // disconnect
    }

}
