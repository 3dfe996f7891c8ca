/*
 * Keeps a single wake-up alarm that sends a broadcast with the keep-alive action to
 * FentarioReceiver, so that the app is woken while it is in the background after a login. Once
 * init() registers this object, onNotify receives the four events listed in getEventArrayList and
 * cancels the alarm or re-arms it. It is armed on login success only while the app is not in the
 * foreground, and on a switch to background only if login has succeeded. It is cancelled on a
 * switch to foreground and on a disconnect unless that disconnect keeps it. Each arming is
 * preceded by a cancel, so a new arming restarts the full interval.
 */
package fentario.mchatcore.logic.login;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.FentarioReceiver;
import fentario.mchatcore.SwitchRunningTaskController;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.util.MoLog;

public class AlarmProxy implements FentarioObserver {

    private static final String TAG = "AlarmProxy";

    public static final String ACTION_KEEP_ALIVE = "fentario.deja.keep.alive";
    /**
     * 15 * 60 * 1000 = 900,000 ms, i.e. 15 minutes from the moment the alarm is set.
     */
    public static final long KEEP_ALIVE_INTERVAL = 15 * 60 * 1000L;

    /**
     * Created lazily by getIns; the method is synchronized so concurrent first calls share one
     * instance.
     */
    private static AlarmProxy _ins;

    public synchronized static AlarmProxy getIns() {
        if (_ins == null) {
            _ins = new AlarmProxy();
        }
        return _ins;
    }

    private AlarmProxy() {
    }

    /**
     * Until this runs, no event reaches onNotify, so no alarm is set or cleared by login or app
     * switches.
     */
    public void init() {
        AutoEventRegistration.registerEvent(this);
    }

    /**
     * AlarmManager cancels by matching the PendingIntent, so this works because
     * getAlarmPendingIntent rebuilds the same receiver class, action and request code 0 that
     * setAliveAlarm used.
     */
    public void cancelAlarm(String alarmAction) {
        final AlarmManager alarmManager = (AlarmManager) CoreApp.getInst()
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmPendingIntent(alarmAction));
    }

    /**
     * The action string is what tells one alarm from another here, since the request code is
     * always 0.
     */
    private PendingIntent getAlarmPendingIntent(String alarmAction) {
        Intent intent = new Intent(CoreApp.getInst(),
                FentarioReceiver.class);
        intent.setAction(alarmAction);
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before it creates a new
        // one, so the receiver only sees the most recently built one.
        return PendingIntent.getBroadcast(CoreApp.getInst(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * One-shot, not repeating: RTC_WAKEUP wakes the device at wall-clock now + delayMillis, e.g. a
     * delay of 900000 fires 15 minutes later. From API 19 on, the system may deliver set() alarms
     * inexactly.
     */
    synchronized public void setAliveAlarm(long delayMillis,
                                              String alarmAction) {
        PendingIntent pendingIntent = getAlarmPendingIntent(alarmAction);
        AlarmManager am = (AlarmManager) CoreApp.getInst()
                .getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + delayMillis, pendingIntent);
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(EventType.ID_ON_APP_SWITCH_FOREGROUND); // app switched to foreground
        arrayList.add(EventType.ID_ON_APP_SWITCH_BACKGROUND); // app switched to background
        arrayList.add(EventType.ID_ON_LOGIN_SUCCESS); // login success
        arrayList.add(EventType.ID_ON_DISCONNECT); // disconnect
        return arrayList;
    }

    @Override
    public void onNotify(Object sender, int id, Object... transferedData) {
        switch (id) {
            case EventType.ID_ON_LOGIN_SUCCESS: // login success
                // clear the alarm first;
                cancelAlarm(ACTION_KEEP_ALIVE);

                // Only arm while in the background; in the foreground the alarm would be cancelled
                // on the next foreground event anyway, and the background switch arms it later.
                if (!SwitchRunningTaskController.getInstance().isForeground()) {
                    setAliveAlarm(KEEP_ALIVE_INTERVAL, ACTION_KEEP_ALIVE);
                    MoLog.i(TAG, "ID_ON_LOGIN_SUCCESS start alarm");
                } else {
                    MoLog.i(TAG, "ID_ON_LOGIN_SUCCESS no alarm");
                }
                break;

            case EventType.ID_ON_DISCONNECT: // disconnect
                // The disconnect payload's first element must be an Integer exit cause; other
                // types fail the cast.
                int exitCause = (Integer) transferedData[0];
                // Keeps the alarm only when neither bit 0x4 nor bit 0x2 is set and one of the
                // three conditions below holds. Example: exitCause 0x1 after a successful login
                // returns early and keeps the alarm; 0x4 or 0x6 always falls through to the
                // cancel.
                if ((exitCause & 0x4) != 0x04
                        && (exitCause & 0x2) != 0x02) {// not unauthenticated and not unsubed
                    // Any single condition is enough, including a user id of 0.
                    if (CoreApp.HaveLoginedSucceeded()
                            || Configs.IsAutoLoginEnabled()
                            || Configs.GetUserId() == 0) {// keep the alarm
                        return;
                    }
                }

                cancelAlarm(ACTION_KEEP_ALIVE);
                MoLog.i(TAG, "ID_ON_DISCONNECT clear alarm");
                break;

            case EventType.ID_ON_APP_SWITCH_FOREGROUND: // app switched to foreground
                cancelAlarm(ACTION_KEEP_ALIVE);
                MoLog.i(TAG, "ID_ON_APP_SWITCH_FOREGROUND clear alarm");
                break;

            case EventType.ID_ON_APP_SWITCH_BACKGROUND: // app switched to background
                // Cancelling first means that repeated background switches restart the 15-minute
                // countdown instead of adding a second alarm.
                cancelAlarm(ACTION_KEEP_ALIVE);

                // only start alarm if login success
                if (CoreApp.HaveLoginedSucceeded()) {
                    setAliveAlarm(KEEP_ALIVE_INTERVAL, ACTION_KEEP_ALIVE);
                    MoLog.i(TAG, "ID_ON_APP_SWITCH_FOREGROUND start alarm");
                } else {
                    MoLog.i(TAG, "ID_ON_APP_SWITCH_FOREGROUND no alarm");
                }
                break;
        }
    }
}
