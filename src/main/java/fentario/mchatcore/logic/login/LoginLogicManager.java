/*
 * Moves login-connection callbacks onto background tasks and the logout progress dialog onto UI
 * tasks, then handles both in handlerTask keyed by task ID. Each public entry method packs its
 * arguments into a KTask payload, and handlerTask unpacks that payload and forwards it to
 * LoginNotification, which notifies observers. Two pieces of state are shared across calls.
 * mPgDialog is shown by startLogoutLogic and closed by dismissProgressBar. The static
 * gLastLoginUser detects a change of user on login success and is reset to 0 on unauthenticated or
 * unsubed disconnects. Logout shows the dialog, then either logs out locally after a short delay
 * when offline or sends a logout request when online.
 */
package fentario.mchatcore.logic.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.PowerProxy;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.Cache;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountLogoutRequest;
import fentario.mchatcore.net.http.fun.ProfileGetSettingsRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;

public class LoginLogicManager implements ITaskHandler {

    /**
     * All task IDs from 2000 to 2008 share one switch in handlerTask, so any new ID must not reuse
     * one of them.
     */
    private static final int MSG_ON_SHOW_PROGRESS_BAR = 2000;
    private static final int MSG_ON_DISMISS_PROGRESS_BAR = 2001;
    private static final int MSG_ON_LOGOUT = 2002;

    private static final int WHAT_ON_LOGIN_SUCCESS = 2003;
    private static final int WHAT_ON_DISCONNECT = 2004;
    private static final int WHAT_ON_AUTH = 2005;
    private static final int WHAT_ON_NOTIFY_KICK_ON_SUB = 2006;
    private static final int WHAT_ON_NOTIFY_KICK_ON_UN_SUB = 2007;
    private static final int WHAT_ON_AUTHENTICATED = 2008;

    private static LoginLogicManager mInstance;
    /**
     * Holds the dialog from the latest show, so dismissProgressBar can close it from a later UI
     * task.
     */
    private ProgressDialog mPgDialog;


    public synchronized static LoginLogicManager getInstance() {
        if (mInstance == null)
            mInstance = new LoginLogicManager();
        return mInstance;
    }

    public void init() {
    }

    public void onLoginSuccess() {
        KTask task = new KTask(this, WHAT_ON_LOGIN_SUCCESS);
        task.PostToBG(null);
    }

    /**
     * Packs exitCause and desc as Object[]{exitCause, desc}; the WHAT_ON_DISCONNECT case unpacks
     * them in that order.
     */
    public void OnDisconnect(int exitCause, String desc) {
        KTask task = new KTask(this, WHAT_ON_DISCONNECT);
        task.PostToBG(new Object[]{exitCause, desc});
    }

    public void OnAuth(int errorCode) {
        KTask task = new KTask(this, WHAT_ON_AUTH);
        // errorCode is autoboxed to Integer, and the WHAT_ON_AUTH case casts it back.
        task.PostToBG(errorCode);
    }

    public void notifyKickOnSub() {
        KTask task = new KTask(this, WHAT_ON_NOTIFY_KICK_ON_SUB);
        task.PostToBG(null);
    }

    public void notifyKickOnUnSub() {
        KTask task = new KTask(this, WHAT_ON_NOTIFY_KICK_ON_UN_SUB);
        task.PostToBG(null);
    }

    public void OnAuthenticated(boolean isRegistered) {
        KTask task = new KTask(this, WHAT_ON_AUTHENTICATED);
        // isRegistered is autoboxed to Boolean for the WHAT_ON_AUTHENTICATED case.
        task.PostToBG(isRegistered);
    }


    /**
     * context is handed to ProgressDialog.show on the UI task, so it must be able to host a
     * dialog.
     */
    public void startLogoutLogic(Context context) {
        KTask task = new KTask(this, MSG_ON_SHOW_PROGRESS_BAR);
        task.PostToUI(context);

        // When offline, no request is sent; the local logout runs on a background task after 300
        // ms.
        if (!NetworkStateManager.isConnected()) {
            task = new KTask(this, MSG_ON_LOGOUT);
            task.PostToBG(null, 300L);
        } else {
            // Both the success and the failure callbacks log out for REQ_TYPE_LOGOUT, so a server
            // error still ends the session; only success also clears the address book upload flag.
            AccountLogoutRequest request = new AccountLogoutRequest(new IRequestHandler() {
                @Override
                public void onSucceeded(int channelId, int reqType, Object data,
                                        AARequestWrapper wrapper) {
                    // Only responses of request type REQ_TYPE_LOGOUT trigger the logout; other
                    // types are ignored.
                    if (reqType == AARequestWrapper.REQ_TYPE_LOGOUT) {
                        // we want to disconnect the user, so we clear the addressbook flag.
                        SharedPreferencesFactory.setAddressBookFirstUploadSuccess(CoreApp.getInst(), false);
                        CoreApp.getInst().Logout();
                    }
                }

                @Override
                public void onFailed(int channelId, int reqType, int failReason,
                                     AARequestWrapper wrapper) {
                    if (reqType == AARequestWrapper.REQ_TYPE_LOGOUT)
                        CoreApp.getInst().Logout();
                }
            });

            request.send(30000L);
        }
    }

    /**
     * Besides closing the dialog, this broadcasts ACT_ON_LOGOUT_SUCCEEDED, so it belongs at the
     * end of the logout flow.
     */
    public void dismissProgressBar() {
        KTask task = new KTask(this, MSG_ON_DISMISS_PROGRESS_BAR);
        task.PostToUI(null);
    }

    @Override
    public void handlerTask(int taskID, int arg1, int arg2, Object msg) {
        switch (taskID) {
            case MSG_ON_SHOW_PROGRESS_BAR: {
                // msg must be the Context passed by startLogoutLogic. The dialog has an empty
                // title, is indeterminate and cannot be cancelled by the user.
                mPgDialog = ProgressDialog.show((Context) msg, "", TSLProxy.trans("Processing..."), true, false);
                break;
            }

            case MSG_ON_DISMISS_PROGRESS_BAR:
                // The null check makes repeated calls harmless, but the broadcast below is sent on
                // every call.
                if (mPgDialog != null) {
                    mPgDialog.dismiss();
                    mPgDialog = null;
                }
                CoreApp.getInst().sendBroadcast(new Intent("ACT_ON_LOGOUT_SUCCEEDED"));
                break;

            case MSG_ON_LOGOUT:
                CoreApp.getInst().Logout();
                break;

            case WHAT_ON_AUTH: {
                int errorCode = (Integer) msg;
                LoginNotification.getInstance().OnAuth(errorCode);
                break;
            }

            case WHAT_ON_LOGIN_SUCCESS: {
                // A login counts as a user change when nobody has logged in yet or the id differs.
                // Example: with last 0 and current 42 it is true; with 42 and 42 it is false; with
                // 42 and 57 it is true.
                boolean isUserChange =
                        gLastLoginUser == 0 || gLastLoginUser != Configs.GetUserId();
                if (Configs.IsDebug()) {
                    MoLog.i("LoginLogic", "notify ID_ON_LOGIN_SUCCESS : " + isUserChange + " gLastLoginUser : " + gLastLoginUser);
                }

                PowerProxy.I().Acquire(30 * 1000);
                CoreApp.DismissAlert();

                // Updated before Cache.Init so the cache is initialised for the new id, and before
                // the notification so later logins compare against it.
                gLastLoginUser = Configs.GetUserId();
                if (isUserChange) {
                    // Cache is re-initialised only on a user change, so a reconnect by the same
                    // user keeps its cache.
                    Cache.Init(gLastLoginUser);
                }
                LoginNotification.getInstance().notifyOnLoginSuccess(isUserChange);

                ProfileGetSettingsRequest.doSettingGet();
                break;
            }

            case WHAT_ON_DISCONNECT: {
                // Matches the Object[]{exitCause, desc} built by OnDisconnect.
                Object msgData[] = (Object[]) msg;
                int exitCause = (Integer) msgData[0];
                String desc = (String) msgData[1];
                // A null desc becomes "" so observers always receive a non-null string.
                if (desc == null)
                    desc = "";

                // on an unauthenticated or unsubed disconnect, clear the address book flag and the last login user.
                if ((exitCause & 0x4) == 0x04
                        || (exitCause & 0x2) == 0x02) {// is unauthenticated or unsubed
                    // The address book flag is only cleared when a user id is set.
                    if (Configs.GetUserId() != 0) {
                        SharedPreferencesFactory.setAddressBookFirstUploadSuccess(CoreApp.getInst(), false);
                    }
                    // Resetting to 0 makes the next login a user change, so Cache.Init runs again
                    // even for the same user.
                    gLastLoginUser = 0;
                    if (Configs.IsDebug()) {
                        MoLog.i("LoginLogic", "notify DIS_CONNECT_LOGOUT " + gLastLoginUser);
                    }
                }

                // Observers are notified for every exit cause, not only the cleared cases above.
                LoginNotification.getInstance().notifyOnDisconnect(exitCause, desc);
                break;
            }

            case WHAT_ON_NOTIFY_KICK_ON_SUB:
                LoginNotification.getInstance().notifyKickOnSub();
                break;
            case WHAT_ON_NOTIFY_KICK_ON_UN_SUB:
                LoginNotification.getInstance().notifyKickOnUnSub();
                break;
            case WHAT_ON_AUTHENTICATED:
                boolean isRegisteredClient = (Boolean) msg;
                // Databases are initialised on every authentication; the profile is fetched only
                // for registered clients.
                CoreApp.getInst().InitDatabases(false);
                if (isRegisteredClient) {
                    ContactsManagerEx.getIns().getProfileFromServerAsync(null, Configs.GetUserId(), false, true);
                }
                break;

        }
    }

    /**
     * Static and starts at 0, meaning no login has succeeded yet in this process.
     */
    private static int gLastLoginUser = 0;
}
