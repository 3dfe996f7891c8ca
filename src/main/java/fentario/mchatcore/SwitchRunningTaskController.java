/*
 * Tracks whether the app is in the foreground from activity start and stop callbacks. Each stop
 * posts a message delayed by five seconds, and each start removes pending ones. If the message
 * fires while the stopped activity is still the last one started, the app counts as backgrounded.
 * Each switch notifies observers and, when the app is ready and a user is logged in, sends the
 * online status. initHandlerInUIThread must run before stops can be detected, and init registers
 * this object to hear login success.
 */
package fentario.mchatcore;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.AdX.tag.AdXConnect;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.net.monet.fun1.TaskV1SetOnlineStatus;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObservable;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

public class SwitchRunningTaskController extends FentarioObservable implements FentarioObserver {

	private static final String TAG = SwitchRunningTaskController.class
			.getSimpleName();

	/**
	 * 5000 ms grace period, so moving between the app's own activities does not count as going to
	 * the background.
	 */
	private static final long MSG_DELAY = 5 * 1000L;
	/**
	 * Message code 1 << 13 = 8192, used to post and remove the stop check.
	 */
	public static final int MSG_ON_ACTIVITY_STOP = 1 << 13;

	private String currentStartActivity = "";
	private String lastStopActivity = "";

	private boolean isCurrentOnForeground = false;
	/**
	 * Starts at construction time and is reset on each stop.
	 */
	private long inBackgroundTime = System.currentTimeMillis();

	private SwitchRunningTaskController() {
	}

	private static SwitchRunningTaskController gInstance = null;

	/**
	 * Also registers the non-login statistics instance for its events.
	 */
	public void init() {
		AutoEventRegistration.registerEvent(this);
		AutoEventRegistration
				.registerEvent(StatisticsFactory.getNonLoginStatIns());
	}

	public static synchronized SwitchRunningTaskController getInstance() {
		if (gInstance == null) {
			gInstance = new SwitchRunningTaskController();
		}
		return gInstance;
	}

	private Handler mSwitchRunningTaskHandler = null;

	/**
	 * Handler() binds to the calling thread's Looper, so this must run on the UI thread. Until it
	 * runs, stops post nothing.
	 */
	public void initHandlerInUIThread() {
		mSwitchRunningTaskHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_ON_ACTIVITY_STOP) {
					String activityName = String.valueOf(msg.obj);
					// When the next activity starts before the previous one stops, as in a normal
					// switch, the message names the old activity and is ignored.
					if (!Util.isNullOrEmpty(activityName)
							&& activityName.equals(currentStartActivity)) {
						onAppRunningBackground();
					}
				}
			}
		};
	}

	public void checkStatusOnActivityStop(Activity activity) {
		// The time is recorded even for a null activity, and lastStopActivity then keeps the
		// previous name.
		inBackgroundTime = System.currentTimeMillis();
		if (activity != null) {
			lastStopActivity = activity.getLocalClassName();
		}
		if (mSwitchRunningTaskHandler != null) {
			Message msg = mSwitchRunningTaskHandler.obtainMessage(
					MSG_ON_ACTIVITY_STOP, lastStopActivity);
			mSwitchRunningTaskHandler.sendMessageDelayed(msg, MSG_DELAY);
		}
	}

	public void checkStatusOnActivityStart(Activity activity) {
		if (mSwitchRunningTaskHandler != null) {
			// Removes every pending stop check, cancelling any background switch.
			mSwitchRunningTaskHandler.removeMessages(MSG_ON_ACTIVITY_STOP);
		}
		// activity must not be null here.
		currentStartActivity = activity.getLocalClassName();
		// The same activity coming back reports the time away in ms. For example, a stop at t and
		// a start at t + 30000 reports 30000.
		if (currentStartActivity.equals(lastStopActivity)) {
			if (Configs.IsDebug()) {
				MoLog.i(TAG, "notify ID_ON_REPORT_APP_IN_BACKGROUND_TIME activity = "
						+ currentStartActivity
						+ ", inBackgroundTime = "
						+ (System.currentTimeMillis() - inBackgroundTime));
			}
			notify(EventType.ID_ON_REPORT_APP_IN_BACKGROUND_TIME,
					System.currentTimeMillis() - inBackgroundTime);
		}
		// Foreground handling runs only on a transition, not on every start.
		if (!isCurrentOnForeground) {
			onAppRunningForeground();
		}
	}

	private void onAppRunningForeground() {
		if (Configs.IsDebug()) {
			MoLog.i(TAG, "notify ID_ON_APP_SWITCH_FOREGROUND activity = "
					+ currentStartActivity);
		}
		notify(EventType.ID_ON_APP_SWITCH_FOREGROUND);
		isCurrentOnForeground = true;

		// The online status is sent only when CoreApp is ready and the user id is positive.
		if (CoreApp.IsReady() && Configs.GetUserId() > 0) {
			new TaskV1SetOnlineStatus(isCurrentOnForeground).start();
		}
		// The AdX launch event is sent only if the READ_GSERVICES permission is granted.
		if (CoreApp
				.getInst()
				.checkCallingOrSelfPermission(
						"com.google.android.providers.gsf.permission.READ_GSERVICES") == android.content.pm.PackageManager.PERMISSION_GRANTED) {
			AdXConnect.getAdXConnectEventInstance(CoreApp.getInst(), "Launch",
					"", "");
		}

	}

	public boolean isForeground() {
		ActivityManager activityManager = (ActivityManager) CoreApp.getInst()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		// Foreground only when this app's package owns the top task and the screen is not locked.
		// Started without a screen (by the keep-alive alarm), the app has no task: background.
		return !runningTaskInfos.isEmpty() && runningTaskInfos
				.get(0)
				.topActivity
				.getPackageName()
				.equals(CoreApp.getInst().getPackageName())
				&& !Util.isScreenLocked(CoreApp.getInst());
	}

	private void onAppRunningBackground() {
		if (Configs.IsDebug()) {
			MoLog.i(TAG, "notify ID_ON_APP_SWITCH_BACKGROUND activity = "
					+ currentStartActivity);
		}
		notify(EventType.ID_ON_APP_SWITCH_BACKGROUND);
		isCurrentOnForeground = false;
		// Mirrors the foreground path, sending false as the online status.
		if (CoreApp.IsReady() && Configs.GetUserId() > 0) {
			new TaskV1SetOnlineStatus(isCurrentOnForeground).start();
		}
	}

	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> events = new ArrayList<Integer>();
		events.add(EventType.ID_ON_LOGIN_SUCCESS);
		return events;

	}

	@Override
	public void onNotify(Object aSub, int evt,
			Object... objs) {
		if (evt == EventType.ID_ON_LOGIN_SUCCESS) {
			// On login the status comes from the live task check, not from isCurrentOnForeground.
			boolean isOnline = isForeground();
			if (Configs.GetUserId() > 0) {
				new TaskV1SetOnlineStatus(isOnline).start();
			}
		}
	}
}
