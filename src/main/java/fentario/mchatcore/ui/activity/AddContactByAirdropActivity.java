/*
 * Finds nearby users by location and shows them as they join and leave. Startup waits on CoreApp
 * readiness: the UI is built in onCreate or OnSystemReady, and the search starts from onStart or
 * OnSystemReady only when the app is ready and the activity is in the foreground. startAirdrop
 * registers for events, asks GPSProxy2 for a location whose result (or default coordinates) goes
 * to AirdropController, and arms a five-minute timeout. Events arrive in onNotify and are reposted
 * as KTasks to handlerTask, which updates AirdropContactsShowView; that view reports its count
 * back through onContactCounterChanged, which switches the tip text and cancels or rearms the
 * timeout, and onStop undoes the search.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.SwitchRunningTaskController;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.FlurryAnalytics;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.airdrop.AirdropContactsShowView;
import fentario.mchatcore.ui.airdrop.AirdropController;
import fentario.mchatcore.ui.airdrop.CircleLoopView;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.widget.RoundedImageView.RoundedImageView;
import fentario.mchatcore.util.GPSProxy2;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class AddContactByAirdropActivity extends Activity implements
        View.OnClickListener, FentarioObserver, ITaskHandler, AirdropContactsShowView.OnContactCounterChanged, IOnReadyListener {

    private static final String TAG = "AddContactsByAirdropActivity";

    /**
     * Message ids for KTask posts and dialog buttons; each is handled by a case in handlerTask.
     */
    private static final int MSG_ON_USER_LEAVE_AIRDROP = 0x2000;
    private static final int MSG_ON_USER_ENTER_AIRDROP = 0x2001;
    private static final int MSG_ON_OPEN_GPS_OK = 0x2002;
    private static final int MSG_ON_OPEN_GPS_CANCEL = 0x2003;

    /**
     * Tips 1 and 2 alternate every 5 seconds while nobody is found; tip 3 shows the found count
     * and ends the alternation.
     */
    private static final int MSG_AIRDROP_TIP_1 = 0x2004;
    private static final int MSG_AIRDROP_TIP_2 = 0x2005;
    private static final int MSG_AIRDROP_TIP_3 = 0x2006;
    /**
     * Posted when a leave event names the current user; the confirmed message follows from the
     * dialog and finishes the activity.
     */
    private static final int MSG_ENFORCE_LEAVE_AIRDROP_BY_SERVER = 0x2007;
    private static final int MSG_ENFORCE_LEAVE_AIRDROP_BY_SERVER_CONFORMED = 0x2008;
    private static final int MSG_FIND_USER_TIMEOUT = 0x2009;

    // event ids observed by this activity.
    private static final int EVENT_ON_LOGIN_SUCCESS = 1;
    /**
     * Event ids returned by getEventArrayList and switched on in onNotify.
     */
    private static final int EVENT_ENTER_AIRDROP_BY_GPS_LOCATION = 48;
    private static final int EVENT_ENTER_AIRDROP_BY_CELL_LOCATION = 49;
    private static final int EVENT_ON_USER_ENTER_AIRDROP = 50;
    private static final int EVENT_ON_USER_LEAVE_AIRDROP = 51;

    /**
     * Views are looked up in initUI and stay null until it has run.
     */
    ImageView mExitImageView = null;
    TextView mTipTextView;

    CircleLoopView mCircleLoopView = null;
    RoundedImageView mAvatarRoundedImageView = null;
    RoundedImageView mVipRoundedImageView = null;
    ImageView mBgImageView = null;

    AirdropContactsShowView mAirdropContentsShowView;
    /**
     * Set when the user is sent to the location settings, so onRestart can retry entering once on
     * return.
     */
    private boolean mIsCheckingGPS = false;
    /**
     * Paused in onPause, resumed in onResume and stopped in onDestroy.
     */
    private GPSProxy2 mGPSProxy2 = new GPSProxy2();

    /**
     * whether the activity is currently in the foreground.
     */
    private boolean mIsCurrentOnForeground = false;

    /**
     * Receives the location result; obj is a Location or null, and either way an enter request is
     * sent.
     */
    private ITaskHandler mGPSTaskHandler = new ITaskHandler() {

        @Override
        public void handlerTask(int what, int arg1, int arg2, Object obj) {
            final Location location = (Location) obj;
            if (location != null) {
                AirdropController.getInstance().enterAirDropByGPSLocation(
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        String.valueOf(location.getAccuracy()));
            } else {
                // Without a fix the configured default coordinates are sent with an accuracy of
                // "1.0".
                AirdropController.getInstance().enterAirDropByGPSLocation(
                        String.valueOf(Configs.GetDefLatitude()),
                        String.valueOf(Configs.GetDefLongitude()), "1.0");
            }
        }
    };

    /**
     * At most one timeout and one tip task are kept pending; each is removed before being
     * replaced.
     */
    KTask mTimeoutKTask = null;
    KTask mTipShowDelayKTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // When the app is not ready yet, the UI is built later in OnSystemReady instead.
        CoreApp.RegsterOnReady(this);

        if (CoreApp.IsReady()) {
            initUI(); // update UI
        }
    }

    @Override
    public void OnSystemReady() {
        initUI(); // update UI

        // onStart skipped the search while the app was not ready, so it is started here if the
        // activity is still visible.
        if (mIsCurrentOnForeground) {
            startAirdrop();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        mGPSProxy2.pause();
    }

    /**
     * Builds the screen, starts the tip rotation and checks the location setting.
     */
    private void initUI() {
        // set layout.
        setContentView(Configs.IsRTL() ? R.layout.pg_add_nearby_contacts_by_airdrop_rtl
                : R.layout.pg_add_nearby_contacts_by_airdrop);

        // set bg.
        mBgImageView = (ImageView) findViewById(R.id.bg_imageview);
        ImageLoaderProxy.getInstance().displayDrawable(R.drawable.bg_airdrop, mBgImageView);

        // get resource.
        mExitImageView = (ImageView) findViewById(R.id.exit_button);
        mExitImageView.setOnClickListener(this);

        mCircleLoopView = (CircleLoopView) findViewById(R.id.circle_loop_view);
        mAvatarRoundedImageView = (RoundedImageView) findViewById(R.id.airdrop_nearby_icon_button);
        mVipRoundedImageView = (RoundedImageView) findViewById(R.id.airdrop_nearby_icon_vip);

        // The user's own peer; with no peer the avatar is empty and the default picture is shown.
        MonetPeer2 peer2 = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
        String avatar = peer2 != null ? peer2.getAvatarUrl() : "";

        if (!Util.isNullOrEmpty(avatar) && mAvatarRoundedImageView != null) {
            // A URL ending in "unknown.png" is treated like a missing avatar and gets the default
            // drawable.
            if (!avatar.endsWith("unknown.png")) {
                ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, avatar,
                        mAvatarRoundedImageView, R.drawable.dj_default_profile_picture, null,
                        Bitmap.Config.ARGB_8888);
            } else {
                ImageLoaderProxy.getInstance().displayDrawable(
                        R.drawable.dj_default_profile_picture, mAvatarRoundedImageView, null,
                        Bitmap.Config.ARGB_8888);
            }
        } else {
            ImageLoaderProxy.getInstance().displayDrawable(
                    R.drawable.dj_default_profile_picture, mAvatarRoundedImageView, null,
                    Bitmap.Config.ARGB_8888);
        }

        // The badge is visible only when the own peer's membership mark equals
        // E_DEFAULT_MEMBERSHIP.
        mVipRoundedImageView.setVisibility(peer2 != null
                && peer2.getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP ? View.VISIBLE
                : View.GONE);

        mTipTextView = (TextView) findViewById(R.id.airdrop_operation_tip);
        mAirdropContentsShowView = (AirdropContactsShowView) findViewById(R.id.airdrop_contents_show_view);
        mAirdropContentsShowView.setOnContactCounterChanged(this);

        mTipTextView.setText(TSLProxy.trans("Searching for nearby people in the same space now..."));
        // Starts the tip cycle: handling tip 1 schedules tip 2 after 5 seconds, which schedules
        // tip 1 again.
        new KTask(this, MSG_AIRDROP_TIP_1).PostToUI(null);

        // Both sizes scale with density; at density 2.0 the arguments are 96 + 85 = 181 and 85.
        mCircleLoopView.initUI(Configs.GetScreenDensity() * 48.0f + (Configs.GetScreenDensity() * 85.0f / 2.0f),
                Configs.GetScreenDensity() * 85.0f / 2.0f);
        // Shows the location dialog when location access is off.
        checkLocationSetting();

        CoreApp.getInst().checkForUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CoreApp.getInst().checkForCrashes(this);
        mGPSProxy2.resume();
    }

    @Override
    protected void onDestroy() {
        CoreApp.UnRegsterOnReady(this);
        mGPSProxy2.stop();
        // The pending tip task is removed so it does not fire after the activity is gone.
        if (mTipShowDelayKTask != null) {
            mTipShowDelayKTask.RemoveFromUI();
            mTipShowDelayKTask = null;
        }
        // views exist only once initUI() has run.
        if (mBgImageView != null) {
            // The views exist here, so their bitmaps are released.
            mBgImageView.setImageBitmap(null);
            mAvatarRoundedImageView.setImageBitmap(null);
            mVipRoundedImageView.setImageBitmap(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set before the ready check so OnSystemReady can still start the search
        // later.
        mIsCurrentOnForeground = true;
        FlurryAnalytics.startSession(this);
        SwitchRunningTaskController.getInstance().checkStatusOnActivityStart(this);

        // Without readiness the search is deferred to OnSystemReady.
        if (CoreApp.IsReady()) {
            startAirdrop();
        }
    }

    private void startAirdrop() {
        mCircleLoopView.startShow();
        // Events are registered before the location request so the enter response can reach
        // onNotify.
        AutoEventRegistration.registerEvent(this);
        tryEnterAirDropByGPSLoaction();
        // Any earlier timeout is dropped so only one is pending, then a fresh 300000 ms timeout is
        // posted.
        if (mTimeoutKTask != null) {
            mTimeoutKTask.RemoveFromUI();
            mTimeoutKTask = null;
        }
        mTimeoutKTask = new KTask(this, MSG_FIND_USER_TIMEOUT);
        mTimeoutKTask.PostToUI(null, TIMEOUT_VALUE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAnalytics.stopSession(this);
        SwitchRunningTaskController.getInstance().checkStatusOnActivityStop(this);
        // Cleared so a later OnSystemReady does not start the search while hidden.
        mIsCurrentOnForeground = false;

        // Teardown runs only when the app is ready, matching onStart, which starts the search only
        // then.
        if (CoreApp.IsReady()) {
            mCircleLoopView.stopShow();
            AutoEventRegistration.unregisterEvent(this);
            AirdropController.getInstance().leaveAirdrop();
            mAirdropContentsShowView.clearContacts();
            if (mTimeoutKTask != null) {
                mTimeoutKTask.RemoveFromUI();
                mTimeoutKTask = null;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // check the location setting again, e.g. after returning from the system settings.
       if (checkLocationSetting()) {
            if (mIsCheckingGPS) {
                mIsCheckingGPS = false;
                tryEnterAirDropByGPSLoaction();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mExitImageView) {
            // Logs the close statistic before finishing.
            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_SOCIAL_ADD_CONTACTS_AIRDROP_CLOSE));
            finish();
        }
    }

    /**
     * Returns true when GPS location is on; otherwise shows a dialog built with MSG_ON_OPEN_GPS_OK
     * and MSG_ON_OPEN_GPS_CANCEL, which come back to handlerTask, and returns false.
     */
    private boolean checkLocationSetting() {
        if (!GPSProxy2.isGPSLocationOpened(this)) {
            ConfirmDialog dlg = new ConfirmDialog(this, MSG_ON_OPEN_GPS_OK, MSG_ON_OPEN_GPS_CANCEL,
                    0, MSG_ON_OPEN_GPS_CANCEL, null);
            dlg.Show(
                    this,
                    TSLProxy.trans("Location"),
                    TSLProxy.trans("To use this feature, please turn on \"Location Access\". (Please tick all options in Location Access screen.)"),
                    null, null, null);
            return false;
        } else {
            return true;
        }
    }

    private void tryEnterAirDropByGPSLoaction() {
        boolean isGPSLocationOpened = GPSProxy2.isGPSLocationOpened(this);
        // Returns without any note when location is off; a later EVENT_ON_LOGIN_SUCCESS
        // retries.
        if (!isGPSLocationOpened) {
            return;
        }

        // The location request needs a connection; without one only a note is shown and nothing is
        // requested.
        if (NetworkStateManager.isConnected()) {
            // The fix is delivered to mGPSTaskHandler through a KWeakTask.
            mGPSProxy2.start(this, new KWeakTask(this.mGPSTaskHandler));
        } else {
            CoreApp.ShowShortNote(TSLProxy.trans("Oops! There seems to be a problem finding other users nearby. Please try again."));
        }
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        // The ids listed here are exactly the events handled in onNotify.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(EVENT_ENTER_AIRDROP_BY_GPS_LOCATION);
        list.add(EVENT_ENTER_AIRDROP_BY_CELL_LOCATION);
        list.add(EVENT_ON_USER_ENTER_AIRDROP);
        list.add(EVENT_ON_USER_LEAVE_AIRDROP);
        list.add(EVENT_ON_LOGIN_SUCCESS); // another notification.
        return list;
    }

    @Override
    public void onNotify(Object aSender, int aEventType, Object... aParams) {
        // Enter responses carry the request id and the status in aParams[0] and aParams[1]; user
        // enter and leave events are reposted to handlerTask, where the contact view is updated.
        switch (aEventType) {

            case EVENT_ENTER_AIRDROP_BY_GPS_LOCATION: {
                /**
                 * enter airdrop by gps location.
                 */
                int reqId = (Integer) aParams[0];
                int responseStatus = (Integer) aParams[1];
                MoLog.d(TAG, "case EventType.ID_ENTER_AIRDROP_BY_GPS_LOCATION: { "
                        + "reqId = " + reqId + "; " + "responseStatus = " + responseStatus);

                // A nonzero status shows the failure note; status 0 is accepted silently.
                if (responseStatus != 0) {
                    CoreApp.ShowShortNote(TSLProxy.trans("Oops! There seems to be a problem finding other users nearby. Please try again."));
                }
            }
                break;
            case EVENT_ENTER_AIRDROP_BY_CELL_LOCATION: {
                /**
                 * enter airdrop by cell location.
                 */
                int reqId = (Integer) aParams[0];
                int responseStatus = (Integer) aParams[1];
                MoLog.d(TAG, "case EventType.ID_ENTER_AIRDROP_BY_CELL_LOCATION: { " + "reqId = "
                        + reqId + "; " + "responseStatus = " + responseStatus);

                if (responseStatus != 0) {
                    CoreApp.ShowShortNote(TSLProxy.trans("Oops! There seems to be a problem finding other users nearby. Please try again."));
                }
            }
                break;
            case EVENT_ON_USER_ENTER_AIRDROP: {
                /**
                 * notification, user enter airdrop.
                 */
                MoLog.d(TAG, "case EventType.ID_ON_USER_ENTER_AIRDROP: {");

                // The joining peer is passed on to MSG_ON_USER_ENTER_AIRDROP.
                MonetPeer2 monetPeer = (MonetPeer2) aParams[0];
                new KTask(this, MSG_ON_USER_ENTER_AIRDROP).PostToUI(monetPeer);
            }
                break;
            case EVENT_ON_USER_LEAVE_AIRDROP: {
                /**
                 * notification, user leave airdrop.
                 */
                MoLog.d(TAG, "case EventType.ID_ON_USER_LEAVE_AIRDROP: {");

                // The leaving user's id is passed on to MSG_ON_USER_LEAVE_AIRDROP.
                int monetId = (Integer) aParams[0];
                new KTask(this, MSG_ON_USER_LEAVE_AIRDROP).PostToUI(monetId);
            }
                break;
            case EVENT_ON_LOGIN_SUCCESS:
                // retry.
                tryEnterAirDropByGPSLoaction();

                break;
            default:
                break;
        }
    }

    /**
     * 300 * 1000 = 300000 ms, five minutes.
     */
    private static final int TIMEOUT_VALUE = 300 * 1000;

    /**
     * A positive count shows tip 3 and cancels the timeout; a count of 0 restarts the tip cycle
     * and rearms the full five minutes, so when the last contact leaves the user gets a fresh
     * 300000 ms.
     */
    @Override
    public void onContactCounterChanged(int aContactCount) {
        if (aContactCount > 0) {
            new KTask(this, MSG_AIRDROP_TIP_3).PostToUI(null);
        } else {
            new KTask(this, MSG_AIRDROP_TIP_1).PostToUI(null);
        }

        if (aContactCount > 0) {
            if (mTimeoutKTask != null) {
                mTimeoutKTask.RemoveFromUI();
                mTimeoutKTask = null;
            }
        } else {
            if (mTimeoutKTask != null) {
                mTimeoutKTask.RemoveFromUI();
                mTimeoutKTask = null;
            }
            mTimeoutKTask = new KTask(this, MSG_FIND_USER_TIMEOUT);
            mTimeoutKTask.PostToUI(null, TIMEOUT_VALUE);
        }
    }

    @Override
    public void handlerTask(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case MSG_ON_USER_ENTER_AIRDROP: {
                MonetPeer2 monetPeer = (MonetPeer2) obj;

                // The locally known peer with the same id is preferred; the event's peer is used
                // only when none is known.
                MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(monetPeer.getMonetId());
                if (peer == null) {
                    peer = monetPeer;
                }

                mAirdropContentsShowView.addContact(peer);
            }
                break;
            case MSG_ON_USER_LEAVE_AIRDROP: {
                int monetId = (Integer) obj;

                mAirdropContentsShowView.removeContact(monetId);

                // A leave event naming the current user means the server removed this user from
                // airdrop.
                if (monetId == Configs.GetUserId()) {
                    new KTask(this, MSG_ENFORCE_LEAVE_AIRDROP_BY_SERVER).PostToUI(null);
                }
            }
                break;
            case MSG_FIND_USER_TIMEOUT: {
                // Timeout path: note, statistic, then finish.
                CoreApp.ShowShortNote(TSLProxy.trans("No friend(s) found"));
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_ADD_CONTACTS_AIRDROP_SEARCH_TIMEOUT));
                finish();
            }
                break;
            case MSG_ON_OPEN_GPS_OK: {
                // The flag is set before leaving for the settings so onRestart retries on return.
                mIsCheckingGPS = true;
                Util.switchToLocationSetting(this);
                break;
            }
            case MSG_ON_OPEN_GPS_CANCEL: {
                finish();
                break;
            }
            case MSG_ENFORCE_LEAVE_AIRDROP_BY_SERVER: {
                // Stops event handling and empties the list before the dialog; every button of the
                // dialog posts the confirmed message.
                AutoEventRegistration.unregisterEvent(this);
                mAirdropContentsShowView.clearContacts();
                ConfirmDialog dlg = new ConfirmDialog(this, MSG_ENFORCE_LEAVE_AIRDROP_BY_SERVER_CONFORMED,
                        MSG_ENFORCE_LEAVE_AIRDROP_BY_SERVER_CONFORMED, 0,
                        MSG_ENFORCE_LEAVE_AIRDROP_BY_SERVER_CONFORMED, null);
                dlg.Show(this, TSLProxy.trans("Searching Timeout"), TSLProxy.trans("Please try again later."),
                        null, "", "");
            }
                break;
            case MSG_ENFORCE_LEAVE_AIRDROP_BY_SERVER_CONFORMED: {
                // force leave airdrop acrossing server side.
                StatisticsFactory.getLoginStatIns().addLogObject(
                        new LogObject(IStatisticsConstant.ID_SOCIAL_ADD_CONTACTS_AIRDROP_SEARCH_TIMEOUT));
                finish();
            }
                break;
            case MSG_AIRDROP_TIP_1: {
                mTipTextView
                        .setText(TSLProxy.trans("Searching for nearby people in the same space now..."));
                // The pending delay is replaced so only one tip chain runs, even when tip 1 is
                // posted again by onContactCounterChanged.
                if (mTipShowDelayKTask != null) {
                    mTipShowDelayKTask.RemoveFromUI();
                    mTipShowDelayKTask = null;
                }
                mTipShowDelayKTask = new KTask(this, MSG_AIRDROP_TIP_2);
                mTipShowDelayKTask.PostToUI(null, 5000L);
            }
                break;
            case MSG_AIRDROP_TIP_2: {
                mTipTextView.setText(TSLProxy.trans("Make sure your friends are also in the same space..."));
                if (mTipShowDelayKTask != null) {
                    mTipShowDelayKTask.RemoveFromUI();
                    mTipShowDelayKTask = null;
                }
                mTipShowDelayKTask = new KTask(this, MSG_AIRDROP_TIP_1);
                mTipShowDelayKTask.PostToUI(null, 5000L);
            }
                break;
            case MSG_AIRDROP_TIP_3: {
                // Cancels the tip cycle so the count stays on screen.
                if (mTipShowDelayKTask != null) {
                    mTipShowDelayKTask.RemoveFromUI();
                    mTipShowDelayKTask = null;
                }
                mTipTextView.setText(String.format(TSLProxy.trans("%s people found"), mAirdropContentsShowView.getContactCounter()));
            }
                break;
        }
    }
}
