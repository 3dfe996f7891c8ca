/*
 * A singleton observable that turns login events from LoginLogicManager's task handler into
 * FentarioObservable notifications with EventType ids. Payloads are Object[]{Boolean isUserChange}
 * for login success, Object[]{Integer errorCode} for auth and Object[]{Integer exitCause, String
 * desc} for disconnect, while kicks carry none. Auth and disconnect pass this object as the
 * sender.
 */
package fentario.mchatcore.logic.login;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.observer.FentarioObservable;

public class LoginNotification extends FentarioObservable {

    private static LoginNotification mInstance;

    public synchronized static LoginNotification getInstance() {
        if (mInstance == null) {
            mInstance = new LoginNotification();
        }

        return mInstance;
    }

    void notifyKickOnSub() {
        notify(EventType.ID_ON_KICK_SUB); // kick on sub
    }

    void notifyKickOnUnSub() {
        notify(EventType.ID_ON_KICK_UN_SUB); // kick on unsub
    }

    void notifyOnLoginSuccess(boolean isUserChange) {
        notify(EventType.ID_ON_LOGIN_SUCCESS, new Object[]{isUserChange}); // login success
    }

    void OnAuth(int errorCode) {
        notify(this, EventType.ID_ON_AUTH, new Object[]{errorCode}); // auth result
    }

    void notifyOnDisconnect(int exitCause, String desc) {
        notify(this, EventType.ID_ON_DISCONNECT, new Object[]{exitCause, desc}); // disconnect
    }

}
