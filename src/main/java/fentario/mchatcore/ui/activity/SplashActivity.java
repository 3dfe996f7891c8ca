/*
 * Runs the launch screen: it asks for six runtime permissions, waits for the grant callback, then
 * picks the next screen from saved login state. It also exposes a static router that turns a
 * launch or notification-click intent into the matching screen. onCreate and onNewIntent both go
 * through initUI, which registers for the core ready signal and requests permissions;
 * OnSystemReady requests them again, and a full grant leads through checkIfReady to onReady.
 * onReady either logs out on a SIM change or sends the user on via dealWithAction, profile setup,
 * phone verification or the welcome screen, finishing this activity when it navigates.
 */
package fentario.mchatcore.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.logic.pushnotification.NotificationTool;
import fentario.mchatcore.logic.pushnotification.PushClient;
import fentario.mchatcore.logic.statistics.FlurryAnalytics;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.chat.scene.TChatFromType;
import fentario.mchatcore.ui.main.MainActivitySP;
import fentario.mchatcore.util.CellProxy;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends Activity implements IOnReadyListener, EasyPermissions.PermissionCallbacks
{
    private Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

        // Write the Log to file.
        FileUtil.writeLog(CacheLog.getNavigationLogFile(),
                "goto SplashActivity this.getIntent().getFlags() = " + this.getIntent().getFlags() + "; this.getTaskId() = " + this.getTaskId());

        this.setContentView(R.layout.pg_splash);
        // The flag is written only when its key is absent, so a value already stored, true or
        // false, is left as it is; a first launch stores true.
        if(!SharedPreferencesFactory.hasKey(CoreApp.getInst(), "KEY_HAS_SHOW_CREATE_SHORTCUT_HINT")){
            SharedPreferencesFactory.setHasShowCreateShortcutHint(CoreApp.getInst(), true);
        }
        initUI();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions maps the raw result onto this activity's onPermissionsGranted and
        // onPermissionsDenied callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The new intent replaces the stored one so that onReady and dealWithAction, which read
        // getIntent(), act on the latest launch rather than the first.
        this.setIntent(intent);
        initUI();
    }

    private void initUI()
    {
        // Registering makes OnSystemReady fire when the core becomes ready; onDestroy removes the
        // registration.
        CoreApp.RegsterOnReady(this);
		requestNecessaryPermissions();
        CoreApp.getInst().checkForUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAnalytics.startSession(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAnalytics.stopSession(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CoreApp.getInst().checkForCrashes(this);
    }

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {

        // Back presses are consumed here and never reach the activity, so the user cannot leave
        // the splash screen with the back key; all other keys take the normal path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void OnSystemReady()
    {
		// Permissions are requested again once the core is ready; when all six are already held,
		// EasyPermissions goes straight to onPermissionsGranted, which leads on to onReady.
		requestNecessaryPermissions();
    }

    private void requestNecessaryPermissions()
    {
		// Request code 0 is the same one the retry in onPermissionsDenied uses; EasyPermissions
		// shows the rationale text only when the system says a rationale is due.
		EasyPermissions.requestPermissions(this, "Necessary Permission", 0,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.CAMERA);
    }

    private void checkIfReady(boolean permissionGranted)
    {
        // With the core already ready, onReady runs after a 500 ms delay posted to the UI thread
        // through KTask; otherwise it runs at once on the calling thread.
        if (permissionGranted)
        {
            new KTask(new ITaskHandler() {
                @Override
                public void handlerTask(int taskType, int arg1, int arg2,
                                        Object data) {
                    onReady();
                }
            }, 0). PostToUI(null,500L);

        }
        else
        {
            onReady();
        }
    }

    @Override
    protected void onDestroy() {
        CoreApp.UnRegsterOnReady(this);
        super.onDestroy();
    }

    private void onReady() {
        // A SIM swap counts only when both the current IMSI and the stored last IMSI are non-empty
        // and they differ: stored A with current B logs out, while an empty stored value or a
        // missing current IMSI falls through to the login checks.
        String imsi = CellProxy.i().getIMSI();
        if (imsi != null && imsi.length() > 0 && !Util.isNullOrEmpty(Configs.GetLastIMSI())
                && !Configs.GetLastIMSI().equals(imsi)) {
            // different SIM card inserted, log out.
            Configs.SetLastIMSI("");
            // After the stored IMSI is cleared so the next check starts fresh, this branch starts
            // no screen of its own.
            CoreApp.getInst().Logout();
        } else {
            if (Configs.IsAutoLoginEnabled()) {
                // check if already set gender
                if (SharedPreferencesFactory.getHasSetNameGender(this, false)) {
                    // Auto-login with the profile already set routes the launch intent itself;
                    // this activity is the context, so no new task is needed.
                    dealWithAction(this, getIntent(), false);
                    this.finish();
                } else {
                    // Profile not yet filled in, so profile setup comes first.
                    this.startActivity(new Intent(this, EditProfileInitializeActivity.class));
                    this.finish();
                }
            } else if (!Util.isNullOrEmpty(Configs.GetVerifySessionId()) && !Util.isNullOrEmpty(Configs.getPhoneNumber())) {
                // Without auto-login, a saved verify session plus a phone number resumes
                // phone-number registration.
                startActivity(new Intent(CoreApp.getInst(), RegByPhoneNumActivity.class));
                this.finish();
            }
            else
            {
                // count WelcomeActivity pv
                StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_LOGIN_WELCOME));

                Intent intent = new Intent(CoreApp.getInst(), WelcomeActivity.class);
                // CLEAR_TOP pops any screens above an existing welcome screen so the user lands on
                // it; an EXTRA_PROMPT from the launch intent is forwarded only when present.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (getIntent().hasExtra("EXTRA_PROMPT"))
                {
                    intent.putExtra("EXTRA_PROMPT", getIntent().getStringExtra("EXTRA_PROMPT"));
                }
                startActivity(intent);

                this.finish();
            }
        }
    }

    /**
     * Routes an intent by its action to a target screen and usually clears the matching
     * notification. isNewTask adds FLAG_ACTIVITY_NEW_TASK, which Android needs when context is not
     * an Activity; both callers shown pass false.
     */
    public static void dealWithAction(Context context, Intent i, boolean isNewTask)
    {
        String action = null;
        i.hasExtra("EXT_ALERT_STR");

        // Intents replayed from the recents list keep their original action, so the action is read
        // only for fresh launches; a history launch leaves action null and falls to the last
        // branch, which opens the main screen.
        if ((i.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
        {
            // get the action if you did not launch the activity from
            // history
            action = i.getAction();

        }

        if (Intent.ACTION_SEND.equals(action))
        {

            String s = i.getType();


            // Plain text, image or video MIME types, and types starting with png, go to the share
            // target with the text and stream extras copied over; any other shared type just opens
            // the main screen.
            if ("text/plain".equals(s) || s.startsWith("image/") || s.startsWith("video/")
                    || s.startsWith("png")) {
                Intent btonintent = new Intent(context, ShareTargetActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target, delivering
                // the intent to its onNewIntent instead of stacking a copy; the branches below use
                // the same pair.
                btonintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (isNewTask) {
                    btonintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                btonintent.setAction(Intent.ACTION_SEND);
                btonintent.setType(s);
                btonintent.putExtra(Intent.EXTRA_TEXT, i.getStringExtra(Intent.EXTRA_TEXT));
                btonintent.putExtra(Intent.EXTRA_STREAM, (Parcelable) i.getParcelableExtra(Intent.EXTRA_STREAM));
                context.startActivity(btonintent);
            } else {
                Intent btonintent = new Intent(context, MainActivitySP.class);
                btonintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (isNewTask) {
                    btonintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(btonintent);
            }
        }
        else if ("fentario.android.sys.PushClient.mochat.onClick".equals(action))
        {
            // A chat push opens the chat itself only when is_one_chat is true and the session type
            // extra is present; otherwise it opens the main screen on tab 0.
            if(i.getBooleanExtra("is_one_chat", false)
                    && i.hasExtra("EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_TYPE"))
            {
                // Four session types are handled; any other parsed type starts nothing here. A
                // missing session id defaults to 0.
                TSessionType tSessionType = TSessionType.parseInt(i.getIntExtra("EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_TYPE", 0));
                switch (tSessionType)
                {
                    case SESSION_TYPE_RANDOM_CHAT:
                    {
                        // 单聊
                        int sessionId = i.getIntExtra("EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_ID", 0);
                        Intent sessionIntent = new Intent(context, ChatActivity.class);
                        sessionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        if (isNewTask) {
                            sessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        sessionIntent.setAction(Intent.ACTION_MAIN);
                        // Random chat and mo chat both pass the int session id under the same
                        // monet id key.
                        sessionIntent.putExtra("EXT_CHAT_MONET_ID", sessionId);
                        sessionIntent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShellNotification.getIntValue());
                        context.startActivity(sessionIntent);
                    }
                    break;

                    case SESSION_TYPE_MO_CHAT:
                    {
                        // 单聊
                        int sessionId = i.getIntExtra("EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_ID", 0);
                        Intent sessionIntent = new Intent(context, ChatActivity.class);
                        sessionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        if (isNewTask) {
                            sessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        sessionIntent.setAction(Intent.ACTION_MAIN);
                        sessionIntent.putExtra("EXT_CHAT_MONET_ID", sessionId);
                        sessionIntent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShellNotification.getIntValue());
                        context.startActivity(sessionIntent);
                    }
                    break;

                    case SESSION_TYPE_GROUP_CHAT:
                    {
                        // 群聊
                        long sessionId = i.getLongExtra("EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_ID", 0L);
                        Intent sessionIntent = new Intent(context, ChatActivity.class);
                        sessionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        sessionIntent.setAction(Intent.ACTION_MAIN);
                        if (isNewTask) {
                            sessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // Group ids are read as a long and passed under the group key, unlike the
                        // int ids of the other cases.
                        sessionIntent.putExtra("EXT_CHAT_GROUP_ID", sessionId);
                        sessionIntent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShellNotification.getIntValue());
                        context.startActivity(sessionIntent);
                    }
                    break;

                    case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                    {
                        // 公开群聊
                        int sessionId = i.getIntExtra("EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_ID", 0);
                        Intent sessionIntent = new Intent(context, ChatActivity.class);
                        sessionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        sessionIntent.setAction(Intent.ACTION_MAIN);
                        if (isNewTask) {
                            sessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        sessionIntent.putExtra("EXT_CHAT_PUBLIC_GROUP_ID", sessionId);
                        sessionIntent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShellNotification.getIntValue());
                        context.startActivity(sessionIntent);
                    }
                    break;
                }
            }
            else
            {
                Intent btonintent = new Intent(context, MainActivitySP.class);
                btonintent.setAction(Intent.ACTION_MAIN);
                btonintent.putExtra("SHOW_TAB", 0);
                btonintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (isNewTask) {
                    btonintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(btonintent);
                // Opening the list instead of one chat clears every chat notification.
                NotificationTool.clearAllChatNotification();
            }
            // A ping is sent on both paths of a chat push click.
            MonetService.sendPingPong();

        }
        else if ("fentario.android.sys.PushClient.gaem.center.onClick".equals(action))
        {
            String stringExtra = i.getStringExtra("EXT_GAME_CENTER_ALERT_STR");
            Intent btonintent = new Intent(context, MainActivitySP.class);
            btonintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (isNewTask) {
                btonintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(btonintent);
            NotificationTool.clearNewGameCenterNotification();
        }
        else if ("fentario.android.sys.PushClient.hot.events.onClick".equals(action))
        {
            String strOpen = i.getStringExtra("EXT_HOT_EVENTS_ALERT_STR");
            Intent btonintent = new Intent(context, HotEventsActivity.class);
            // The alert text is forwarded only when non-empty.
            if (!Util.isNullOrEmpty(strOpen)) {
                btonintent.putExtra("NOTIFICATION_ALERT_KEY", strOpen);
            }
            if (isNewTask) {
                btonintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(btonintent);
            NotificationTool.clearHotEventsNotification();
        }
        else if ("fentario.android.sys.PushClient.jumptoapppage.onClick".equals(action))
        {
            String alert_jump_str = i.getStringExtra("EXT_ALERT_STR");
            String activityName = i.getStringExtra("EXT_ACTIVITY_NAME");
            // The page is opened only for the app's own notification, which carries the very sender
            // NotificationTool made; no other app can get that PendingIntent.
            PendingIntent sender = i.getParcelableExtra("EXT_JUMP_SENDER");
            // With FLAG_NO_CREATE, getBroadcast returns the existing PendingIntent or null, so the
            // check fails when none exists; in that case no page opens, but the notification is
            // still cleared below.
            if (sender != null && sender.equals(PendingIntent.getBroadcast(context, 0,
                    new Intent(context, PushClient.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE))) {
                Intent jumptointent = new Intent();
                // The target class name comes from the EXT_ACTIVITY_NAME extra and is resolved in
                // this app's own package.
                jumptointent.setComponent(new ComponentName(context,activityName));
                if (isNewTask) {
                    jumptointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(jumptointent);
            }
            NotificationTool.clearJumpToAppPageNotification();
        }
        else if ("fentario.android.sys.PushClient.friendrequest.onClick".equals(action))
        {
            Intent btonintent = new Intent(context, FriendRequestsActivity.class);

            if (isNewTask) {
                btonintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(btonintent);
            NotificationTool.clearFriendRequestNotification();
        }
        else if ("fentario.android.sys.PushClient.vip.membership.onClick".equals(action))
        {
            String stringExtra = i.getStringExtra("EXT_VIP_MEMBERSHIP_ALERT_STR");
            Intent btonintent = new Intent(context, MyMemberShipActivity.class);
            if (isNewTask) {
                btonintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The VIP alert text is logged as the msg parameter before the page opens.
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_VIP_PUSH_NOTIFY).putParam("msg", stringExtra));
            context.startActivity(btonintent);
            NotificationTool.clearVIPMemeberShipNotification();
        }
        else if("fentario.android.sys.PushClient.new_friend.join.onClick".equals(action))
        {
            Intent btonintent = new Intent(context, MainActivitySP.class);
            btonintent.setAction(Intent.ACTION_MAIN);
            // Tab 1 here, where chat-list pushes use tab 0.
            btonintent.putExtra("SHOW_TAB", 1);
            btonintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_PUSH_NOTIFY_NEW_FRIEND));
            if (isNewTask) {
                btonintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(btonintent);
            NotificationTool.clearNewFriendJoinNotification();
        }
        else if("fentario.android.sys.PushClient.public_group.request.onClick".equals(action))
        {
            Intent btonintent = new Intent(context, PublicGroupRequestActivity.class);
            btonintent.setAction(Intent.ACTION_MAIN);
            btonintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (isNewTask) {
                btonintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(btonintent);
            NotificationTool.clearPublicGroupRequestNotification();
        }
        else if("fentario.android.sys.PushClient.public_group.chat.onClick".equals(action))
        {
            // 公开群聊
            int sessionId = i.getIntExtra("EXT_MOCHAT_PUSH_NOTIFICATION_SESSION_ID", 0);
            // Same target and extras as the public group case in the chat push switch, but this
            // action also clears its own notification.
            Intent sessionIntent = new Intent(context, ChatActivity.class);
            sessionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            sessionIntent.setAction(Intent.ACTION_MAIN);
            if (isNewTask) {
                sessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            sessionIntent.putExtra("EXT_CHAT_PUBLIC_GROUP_ID", sessionId);
            sessionIntent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShellNotification.getIntValue());
            context.startActivity(sessionIntent);
            NotificationTool.clearPublicGroupChatNotification();
        }
        else
        {
            // Any other action, including null, opens the main screen.
            Intent btonintent = new Intent(context, MainActivitySP.class);
            btonintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (isNewTask) {
                btonintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(btonintent);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Six permissions are requested, so only a callback listing all six moves on; a partial
        // grant does nothing here and onPermissionsDenied handles the rest.
        if(perms.size() > 5){
            if (CoreApp.IsReady()) {
                checkIfReady(true);
            } else {
                checkIfReady(false);
            }
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Permanently denied permissions can only be granted in system settings, so the settings
        // dialog opens; otherwise the request repeats, keeping the splash up until everything is
        // granted.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            requestNecessaryPermissions();
        }
    }
}
