package fentario.mchatcore.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.MoScrollView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.ProfileSetProfileRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Base for profile editing pages: subclasses supply the content view and move data between their
 * widgets and mMonetPeerBuild.
 */
public abstract class EditProfileActivityBase extends BaseActivity implements ITaskHandler, IRequestHandler, IOnReadyListener {
    private static final int MSG_SET_PROFILE_FAILUE  = 0x2000;
    private static final int MSG_SET_PROFILE_SUCCESS = 0x2001;
    private static final int MSG_ON_CONFIRM_LEAVE = 0x2002;

    private MonetPeer2 mMe = null;

    private static final String KEY_RECYCLE = "KEY_RECYCLE";
    private static final String KEY_MONET_PEER_EDITING = "KEY_MONET_PEER_EDITING";
    
    protected MonetPeerBuild mMonetPeerBuild = null;

    // Request id of calling Profile.SetProfile
    private int fLastReqId = -1;
    private boolean mHasSavedInstanceState = false;
    private MonetPeer2 mSavedMonetPeerEditing = null;
    

    /**
     * Set content view, init UI
     */
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_edit_profile);
        MoScrollView scroll = (MoScrollView) findViewById(R.id.sp_edit_profile_scrollview);
        scroll.setIsRTL(Configs.IsRTL());

        LinearLayout layout = (LinearLayout) findViewById(R.id.content_layout);
        layout.addView(getChildContentView());

        // KEY_RECYCLE is written only when mMonetPeerBuild existed at save time, so unsaved edits
        // are restored only in that case.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_RECYCLE)) {
            mHasSavedInstanceState = true;
            mSavedMonetPeerEditing = (MonetPeer2) savedInstanceState.getSerializable(KEY_MONET_PEER_EDITING);
        }

        initUI();
    }
    
    /**
     * Get child content view
     */
    protected abstract View getChildContentView();
    
    /**
     * Init UI after child ui was created
     */
    private void initUI() {
        // Registers before checking readiness so a ready signal that arrives between the two calls
        // is not missed.
        CoreApp.RegsterOnReady(this);
        if(CoreApp.IsReady()) {
            OnSystemReady();
        }
    }

    /** 
     * IOnReadyListener
     */
    @Override
    public void OnSystemReady() {
        mMe = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
        // Without a local profile for the current user there is nothing to edit, so the page is
        // cancelled.
        if (mMe == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Restored edits take priority over the stored profile, so changes survive recreation.
        if (mHasSavedInstanceState) {
            mMonetPeerBuild = new MonetPeerBuild(mSavedMonetPeerEditing);
        }
        else {
            mMonetPeerBuild = new MonetPeerBuild(mMe);
        }
        
        // Must run before dealWidthActivityResult so results are applied over the loaded UI data.
        initUIData();
        dealWidthActivityResult();
    }

    /**
     * Save save instance to Bundle
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the system is ready there is no builder and nothing is saved; a recreated page
        // then starts from the stored profile.
        if (mMonetPeerBuild != null) {
            // Copies widget values into the builder before it is serialized.
            saveUIData();
            outState.putBoolean(KEY_RECYCLE, true);
            outState.putSerializable(KEY_MONET_PEER_EDITING, mMonetPeerBuild.getMonetPeer2());
        }
    }
    
    /**
     * Called after initUIData() once the system is ready
     */
    protected abstract void dealWidthActivityResult();
    
    /**
     * init ui data from mMonetPeerBuild
     */
    protected abstract void initUIData();

    /**
     * save edit data to mMonetPeerBuild
     */
    protected abstract void saveUIData();

    @Override
    protected void onDestroy() {
        CoreApp.UnRegsterOnReady(this);
        super.onDestroy();
    }

    // actionbar
    protected View getCustomTitle() {
        return null;
    }

    protected String getMainTitle() {
        return TSLProxy.trans("Edit Profile");
    }

    // pressed the hard back key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            boolean noQuit = onBack();
            if (noQuit) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // Cancelling and resetting the id means any late callback fails the reqId check and is
        // ignored.
        if (fLastReqId != -1) {
            ProfileSetProfileRequest.cancelBy(fLastReqId);
            fLastReqId = -1;
        }

        dismissLoadingBar();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * When leave this page, need to check if data editted
     * If the data was modified, the user is asked to confirm leaving;
     * confirming leaves the page without saving.
     * @return - If true, data was modified and this page can't quit yet
     *         - If false, this page can quit
     */
    private boolean onBack() {
        if (mMonetPeerBuild == null || mMe == null) {
            return false;
        }
        // Widget values are copied into the builder first so the comparison sees the latest input.
        saveUIData();
        if (isModifyed()) {
            // Confirming posts MSG_ON_CONFIRM_LEAVE back to handlerTask, which leaves without
            // sending the changes.
            new ConfirmDialog(this, MSG_ON_CONFIRM_LEAVE, 0, 0, 0, null).Show(this,
                    TSLProxy.trans("Confirm"),
                    TSLProxy.trans("You have unsaved changes. Leave this page?"),
                    TSLProxy.trans("Leave"), TSLProxy.trans("Cancel"),
                    null);
            return true;
        }
        return false;
    }
    
    /**
     * Check current data if modifyed
     * @return
     *                - true, data was modifyed. Need check before close activity
     *                - false, data unchanged, then needn't check data
     */
    private boolean isModifyed() {
        // Only name, gender and birthday count as changes; other fields never trigger the leave
        // prompt.
        boolean result = !isStringValueSame(mMonetPeerBuild.getMonetPeer2().getName(), mMe.getName());
        if (!result) {
            result = (mMonetPeerBuild.getMonetPeer2().getGender() != mMe.getGender());
        }
        if (!result) {
            result = (mMonetPeerBuild.getMonetPeer2().getBirthday() != mMe.getBirthday());
        }
        return result;
    }

    /**
     * Add DI log of modified data
     */
    private void addDILog() {
        // One statistics entry for each changed field, using the same comparisons as isModifyed.
        if (!isStringValueSame(mMonetPeerBuild.getMonetPeer2().getName(), mMe.getName())) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_PROFILE_EDIT_NAME));
        }
        if (mMonetPeerBuild.getMonetPeer2().getGender() != mMe.getGender()) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_PROFILE_EDIT_GENDER));
        }
        if (mMonetPeerBuild.getMonetPeer2().getBirthday() != mMe.getBirthday()) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_PROFILE_EDIT_BIRTHDAY));
        }
    }
    
    /**
     * Compare two String values to check if they are same
     * @param first
     * @param second
     * @return
     *        - true, string values both are '' or null
     *                 string values are same
     *        - false, string values are not same
     */
    private boolean isStringValueSame(String first, String second) {
        boolean isSame = false;
        // Null and empty are equal, so null against "" is the same, while "a" against null is not;
        // the comparison is case-sensitive.
        if (Util.isNullOrEmpty(first)) {
            isSame = Util.isNullOrEmpty(second);
        }
        else {
            isSame = !Util.isNullOrEmpty(second) && (first.compareTo(second) == 0);
        }
        return isSame;
    }

    /** The action bar's save button: the edits, once the name passes the rules, go to the server. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        menu.findItem(R.id.dj_menu_save).setTitle(TSLProxy.trans("Save"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dj_menu_save) {
            saveUIData();
            if (checkDataFormat()) {
                doSetProfileRequest();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Start set profile request
     */
    private void doSetProfileRequest() {
        // Offline, no request is sent and the failure statistic is logged right away.
        if (!NetworkStateManager.isConnected()) {
            CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_PROFILE_EDIT_SAVE_FAILED));
            return;
        }

        // add DI log
        addDILog();

        ProfileSetProfileRequest req = new ProfileSetProfileRequest(this, mMonetPeerBuild);
        // The request's id is kept so onStop can cancel the request and callbacks can be matched to
        // it; it is kept before sending, as the reply is matched on the HTTP thread.
        fLastReqId = req.fReqId;
        req.send(20000);
        showLoadingBar(TSLProxy.trans("Processing..."));
    }
    
    /**
     * Clean and leave
     */
    private void clearAndLeave() {
        mMe = null;
        finish();
    }

    @Override
    public void handlerTask(int taskId, int arg1, int arg2, Object obj) {
        switch (taskId) {
        case MSG_SET_PROFILE_FAILUE:
            dismissLoadingBar();
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_PROFILE_EDIT_SAVE_FAILED));
            CoreApp.ShowShortNote(TSLProxy.trans("Failed to set profile"));
            break;

        case MSG_SET_PROFILE_SUCCESS:
            MonetPeerBuild peerAfterSetProfile = (MonetPeerBuild)obj;
            clearAndLeave();
            break;
            
        case MSG_ON_CONFIRM_LEAVE:
            clearAndLeave();
            break;

        default:
            break;
        }
    }

    @Override
    public void onSucceeded(int reqId, int code, Object data, AARequestWrapper wrapper) {
        // Responses for a cancelled or superseded request are dropped.
        if (fLastReqId != reqId) return;
        
        fLastReqId = -1;
        ProfileSetProfileRequest req = (ProfileSetProfileRequest) wrapper;

        ContactsManager contactsMgr = ContactsManager.getIns();
        contactsMgr.updateLocalProfileAsync(mMonetPeerBuild, true);
        // Leaving the page is done in handlerTask through MSG_SET_PROFILE_SUCCESS, after the local
        // profile update has been started.
        new KTask(this, MSG_SET_PROFILE_SUCCESS).PostToUI(mMonetPeerBuild);

    }

    /**
     * IRequestHandler
     */
    @Override
    public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper wrapper) {
        
        if (fLastReqId != reqId) return;
        
        fLastReqId = -1;
        new KTask(this, MSG_SET_PROFILE_FAILUE).PostToUI(null);
    }

    /**
     * check if the ui data are OK
     *         - true, data are OK. and then can do request
     *         - false, data are NOT OK
     * @return
     */
    protected abstract boolean checkDataFormat();
}
