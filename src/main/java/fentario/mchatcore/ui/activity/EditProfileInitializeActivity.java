/*
 * Runs the first-time profile setup screen, where a newly signed-in user enters a name, picks a
 * gender and may upload an avatar. Setup of the views waits for CoreApp to be ready, then restores
 * any state saved by onSaveInstanceState and registers the broadcast receiver and the
 * ID_ON_UPDATE_MYSELF event. Network replies, event notifications, dialog choices and connectivity
 * changes all post KTask messages that land in handlerTask, which changes the UI. Pressing Next
 * sends a ProfileSetProfileRequest, and its success saves the profile locally, marks setup as done
 * and finishes. Picked images come back through onActivityResult and are held until the core is
 * ready, then uploaded.
 */
package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.StorageChecker;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.login.LoginLogicManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerFriendShip;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.PhotoUploadPhotoAsAvatarRequest;
import fentario.mchatcore.net.http.fun.ProfileSetProfileRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.ui.galleryphoto.MediaProxyPhoto;
import fentario.mchatcore.ui.widget.ClearableEditText;
import fentario.mchatcore.util.GoogleAccountsUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class EditProfileInitializeActivity extends BaseActivity implements FentarioObserver, View.OnClickListener, IRequestHandler, ITaskHandler, IOnReadyListener {
    /**
     * Request code of the last OK activity result that has not been handled yet; -1 means nothing
     * is pending, and dealWidthActivityResult resets it to -1 after handling.
     */
    private int mLastResultRequestCode = -1;

    /**
     * Task ids for KTask, dispatched in handlerTask; MSG_ON_RESULT is also the request code that
     * onActivityResult treats as a returned photo.
     */
    private final static int MSG_ON_RESULT = 0x2000;
    private final static int MSG_ON_NETWORK_OFFLINE = 0x2001;
    private final static int MSG_ON_NETWORK_CONNECTED = 0x2002;
    private final static int MSG_ON_LOGIN_SUCCESSFUL = 0x2003;
    private final static int MSG_ON_SELECT_MALE = 0x2004;
    private final static int MSG_ON_SELECT_FEMALE = 0x2005;
    private final static int MSG_ON_TAKE_PHOTO_FOR_AVATAR = 0x2006;
    private final static int MSG_ON_CHOOSE_PICTURE_FOR_AVATAR = 0x2007;
    private final static int MSG_ON_UPDATE_PROFILE = 0x2008;
    private final static int MSG_UPDATA_AVATAR = 0x2009;
    private final static int MSG_START_UPLOAD_AVATAR = 0x200A;
    private final static int MSG_END_UPLOAD_AVATAR = 0x200B;

    private ProgressDialog mProgressDialog = null;
    private NetWorkErrorDialog mNetWorkDialog = null;

    /**
     * Visible only while an avatar upload runs; onClick checks its visibility to block a second
     * upload.
     */
    private ProgressBar mUploadAvatarLoading = null;

    private ImageView mAvatar;
    private ImageView mEditAvatarIcon;
    private Button mNextButton;
    private ClearableEditText mNameEditText;
    private TextView mGenderText;
    /**
     * URL of the avatar currently shown; an empty value, or one ending in "unknown.png", makes
     * startUpdateAvatar show the default picture. It is written to the saved state so it survives
     * recreation.
     */
    private String mFullAvatarURL = "";
    /**
     * Path of the image from the last photo result, kept until dealWidthActivityResult passes it
     * to onSetNewAvatar.
     */
    private String mLastActivityResult;

    /**
     * Name and gender as captured when Next was pressed; MSG_ON_RESULT reuses them so the local
     * profile matches what was sent to the server.
     */
    private int mSelectGenderId = TMonetPeerGender.EGENDER_UNKNOWN.getIntValue();
    private String mInputNameStr = "";
    /**
     * Id of the outstanding set-profile request, or -1; replies carrying any other id are ignored.
     */
    private int mLastReqId = -1;

    private static final String KEY_FULL_AVATAR = "KEY_FULL_AVATAR";
    private static final String KEY_NAME = "KEY_NAME";
    private static final String KEY_GENDER = "KEY_GENDER";
    /**
     * Marks a bundle written by onSaveInstanceState here; the saved fields are read only when this
     * flag is true.
     */
    private static final String KEY_RECYCLE = "KEY_RECYCLE";

    private IntentFilter localFilter = new IntentFilter();
    /**
     * Restored values are held here from onCreateCustom until OnSystemReady applies them, because
     * the views are only wired once the core is ready.
     */
    private boolean mHasSavedInstanceState = false;
    private String mSavedAvatarUrl = "";
    private String mSavedName = "";
    private String mSavedGender = "";

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        if (Configs.IsRTL())
            setContentView(R.layout.name_gender_photo_setup_rtl);
        else
            setContentView(R.layout.name_gender_photo_setup);

        // Setup counts as unfinished until a successful MSG_ON_RESULT sets this flag back to true.
        SharedPreferencesFactory.setHasSetNameGender(this, false);
        if(savedInstanceState != null && savedInstanceState.getBoolean(KEY_RECYCLE)){
            mHasSavedInstanceState = true;
            mSavedAvatarUrl = savedInstanceState.getString(KEY_FULL_AVATAR);
            mSavedName = savedInstanceState.getString(KEY_NAME);
            mSavedGender = savedInstanceState.getString(KEY_GENDER);
        }
        initUI();
    }

    private void initUI() {
        // Registering first and then checking IsReady covers both orders: OnSystemReady runs at
        // once when the core is already ready, otherwise through the listener.
        CoreApp.RegsterOnReady(this);
        if (CoreApp.IsReady())
            OnSystemReady();
    }

    @Override
    public void OnSystemReady() {
        // On recreation, the login manager is told again that the user is authenticated before the
        // screen is rebuilt.
        if(mHasSavedInstanceState){
            LoginLogicManager.getInstance().OnAuthenticated(false);
        }
        TextView text = (TextView) findViewById(R.id.nameberGenderTextName);
        text.setText(TSLProxy.trans("Name"));
        text = (TextView) findViewById(R.id.nameberGenderTextGender);
        text.setText(TSLProxy.trans("Gender"));

        mAvatar = (ImageView) findViewById(R.id.avatar);
        mAvatar.setOnClickListener(this);
        mEditAvatarIcon= (ImageView)findViewById(R.id.editavataricon);
        mEditAvatarIcon.setOnClickListener(this);

        mUploadAvatarLoading = (ProgressBar) findViewById(R.id.upload_avatar_loading);

        mNextButton = (Button) findViewById(R.id.nameberGenderButtonNext);
        mNextButton.setText(TSLProxy.trans("Next"));
        mNextButton.setOnClickListener(this);
        // Next stays disabled until the name is not blank and the gender label reads the
        // translated "Male" or "Female"; the text watcher and the gender tasks re-enable it.
        mNextButton.setEnabled(false);

        mGenderText = (TextView) findViewById(R.id.nameberGenderInputGender);
        // Grey marks the placeholder; the chosen gender is read back from this label's text, so
        // the label itself holds the selection.
        mGenderText.setTextColor(Color.rgb(149, 149, 149));
        mGenderText.setText(TSLProxy.trans("Choose your gender"));
        mGenderText.setOnClickListener(this);
        mNameEditText = (ClearableEditText) findViewById(R.id.nameberGenderInputName);
        mNameEditText.setHint(TSLProxy.trans("Your name"));
        InputFilter[] FilterArray = new InputFilter[1];
        // The maximum length comes from the server's general config; if it were 20, a 21st
        // character would be rejected by the filter.
        FilterArray[0] = new InputFilter.LengthFilter(SystemConfigManager.getIns().getConfigGeneralObject().getMaxNameLength());
        mNameEditText.setFilters(FilterArray);
        mNameEditText.addTextChangedListener(new EmotionTextWatcher(mNameEditText) {
            @Override
            public void beforeTextChanged1(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged1(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged1(Editable s) {
                // Both conditions are checked on every edit; for example, a name of only spaces
                // trims to length 0 and disables Next even with a gender chosen.
                if(s.toString().trim().length() > 0 && (mGenderText.getText().equals(TSLProxy.trans("Male"))  || mGenderText.getText().equals(TSLProxy.trans("Female")))){
                    mNextButton.setEnabled(true);
                }else{
                    mNextButton.setEnabled(false);
                }
            }


        });
        mNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_REGISTER_EDIT_NAME));
                }
            }
        });
        // Prefills the default account name and moves the cursor to its end; the watcher fires,
        // but Next stays disabled because the gender is still the placeholder.
        mNameEditText.setText(GoogleAccountsUtil.getDefaultAccountName(this));
        mNameEditText.setSelection(mNameEditText.getText().length());

        localFilter.addAction("fentario.mchatcore.CoreApp.on_finished_setup_profile");
        localFilter.addAction("fentario.mchatcore.CoreApp.close_reg_and_auth");
        // A failure to register is only logged; onDestroy guards the matching unregisterReceiver
        // the same way.
        try {
            registerReceiver(mReceiver, localFilter);
        }catch (Exception exp){
            exp.printStackTrace();
        }
        // Saved values are applied after the prefill, so they replace the account name; the text
        // colour depends on whether the saved gender is a real choice or still the placeholder.
        if(mHasSavedInstanceState){
            mFullAvatarURL = mSavedAvatarUrl;
            mGenderText.setText(mSavedGender);
            mNameEditText.setText(mSavedName);
            if(mSavedGender.equals(TSLProxy.trans("Male")) || mSavedGender.equals(TSLProxy.trans("Female"))) {
                mGenderText.setTextColor(CoreApp.getInst().getResources().getColorStateList(R.color.djCodGray));
            }else{
                mGenderText.setTextColor(Color.rgb(149, 149, 149));
            }
        }

        // ID_ON_UPDATE_MYSELF: profile change event
        AutoEventRegistration.registerEvent(EventType.ID_ON_UPDATE_MYSELF, this);
        // Keeps the soft keyboard showing for the name field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Shows the restored avatar or the default one, then handles any activity result that
        // arrived before the core was ready.
        startUpdateAvatar();
        dealWidthActivityResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The name and gender are saved as the displayed text, which is why restoring compares the
        // gender against the translated labels.
        outState.putBoolean(KEY_RECYCLE, true);
        outState.putString(KEY_FULL_AVATAR, mFullAvatarURL);
        outState.putString(KEY_NAME, mNameEditText.getText().toString());
        outState.putString(KEY_GENDER, mGenderText.getText().toString());
    }

    @Override
    protected void onStart() {
        // Runs on each onStart, so the network-error dialog is shown or dismissed to match the
        // current connection.
        if (!NetworkStateManager.isConnected()) {
            onNetworkOffline();
        } else {
            new KTask(this, MSG_ON_NETWORK_CONNECTED).PostToUI(null);
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        CoreApp.UnRegsterOnReady(this);
        AutoEventRegistration.unregisterEvent( EventType.ID_ON_UPDATE_MYSELF, EditProfileInitializeActivity.this );
        try {
            unregisterReceiver(mReceiver);
        }catch (Exception exp){
            exp.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected boolean onDisconnect(int reason) {
        // 8: connection terminated
        if ((reason & 8) == 8) {
            // The bit test accepts any reason with that flag set; for example, reasons 9 and 12
            // also show the offline dialog, while 7 does not.
            onNetworkOffline();
        }
        return super.onDisconnect(reason);
    }

    private void onNetworkOffline() {
        new KTask(this, EditProfileInitializeActivity.MSG_ON_NETWORK_OFFLINE).PostToUI(null);
    }

    @Override
    protected void onLoginSuccess(boolean isSuccessful) {
        // Getting logged in again dismisses the network-error dialog through
        // MSG_ON_LOGIN_SUCCESSFUL.
        new KTask(this, EditProfileInitializeActivity.MSG_ON_LOGIN_SUCCESSFUL).PostToUI(null);
        super.onLoginSuccess(isSuccessful);
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Your Profile");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed here without calling super, so it never closes the setup
        // screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return true;

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v == mNextButton) {
            String name = mNameEditText.getText().toString().trim();
            String gender = mGenderText.getText().toString();

            // Validate username
            CoreApp app = CoreApp.getInst();
            // A false result from ValidateUsername stops here, before the gender check and the
            // request.
            if (!app.ValidateUsername(this, name))
                return;

            if (!gender.equals(TSLProxy.trans("Male")) && !gender.equals(TSLProxy.trans("Female"))) {
                CoreApp.ShowAlert(this, TSLProxy.trans("Your Profile"), TSLProxy.trans("Please select your gender"), null, null);
                return;
            }
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_LOGIN_PROFILE));
            mInputNameStr = name;
            // Maps the translated label to a gender id; only "Male" and "Female" get this far, so
            // anything other than "Male" means female.
            mSelectGenderId = gender.equals(TSLProxy.trans("Male")) ? TMonetPeerGender.EGENDER_MALE.getIntValue() : TMonetPeerGender.EGENDER_FEMALE.getIntValue();


            MonetPeerBuild mpb = new MonetPeerBuild(Configs.GetUserId());
            mpb.setName(mInputNameStr);
            mpb.setGender(TMonetPeerGender.parseInt(mSelectGenderId));
            // Friendship is set to EUserSelf, marking the record as the user's own profile.
            mpb.setFriendship(TMonetPeerFriendShip.EUserSelf.getIntValue());


            ProfileSetProfileRequest request = new ProfileSetProfileRequest(this, mpb);
            // kept before sending, as the reply is matched to it on the HTTP thread
            mLastReqId = request.fReqId;
            request.send();

            // Indeterminate and not cancelable, so the user waits for the reply; releasePgDialog
            // closes it when MSG_ON_RESULT arrives.
            mProgressDialog = ProgressDialog.show(this, "", TSLProxy.trans("Processing..."), true, false);
        } else if (v == mGenderText) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_REGISTER_EDIT_GENDER));
            ContextMenuDialog dialog = new ContextMenuDialog(this, null);
            String[] items = new String[]{TSLProxy.trans("Male"), TSLProxy.trans("Female")};
            // Labels and task ids are parallel arrays: choosing the label at index 0 posts
            // MSG_ON_SELECT_MALE, and index 1 posts MSG_ON_SELECT_FEMALE.
            int[] msgs = new int[]{MSG_ON_SELECT_MALE, MSG_ON_SELECT_FEMALE};
            dialog.Show(this, TSLProxy.trans("Select your gender"), items, msgs);
        } else if (v == mAvatar || v == mEditAvatarIcon) {
            // Taps are ignored while the upload spinner is visible, so only one avatar upload runs
            // at a time.
            if(mUploadAvatarLoading.getVisibility() == View.VISIBLE) return;

            if (!StorageChecker.hasExternalStorage()) {
                CoreApp.ShowShortNote(TSLProxy.trans("Please disconnect USB connection in order to use this feature"));
                return;
            }

            // The photo menu is offered only while connected, because the chosen image is uploaded
            // straight away.
            if(NetworkStateManager.isConnected() ) {
                ContextMenuDialog dialog = new ContextMenuDialog(this, null);
                String[] items = new String[]{TSLProxy.trans("Take Photo"), TSLProxy.trans("Choose Existing")};
                int[] msgs = new int[]{MSG_ON_TAKE_PHOTO_FOR_AVATAR, MSG_ON_CHOOSE_PICTURE_FOR_AVATAR};

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_REGISTER_EDIT_AVATAR_CANCEL));
                    }
                };
                dialog.Show(this, TSLProxy.trans("Upload Photo"), items, msgs, cancelListener);
            }else{
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            }
        }
    }

    /**
     * Clears the field after dismissing, so calling this again when no dialog is showing does
     * nothing.
     */
    private void releasePgDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Avatar uploads and the set-profile reply share this callback and are told apart by request
     * type.
     */
    @Override
    public void onSucceeded(int reqId, int reqType, Object info, AARequestWrapper requestWrapper) {
        // REQ_TYPE_UPLOAD_PHOTO_AND_SET_AVATAR: upload photo as avatar
        if (reqType == AARequestWrapper.REQ_TYPE_UPLOAD_PHOTO_AND_SET_AVATAR) {
            PhotoUploadPhotoAsAvatarRequest request = (PhotoUploadPhotoAsAvatarRequest)requestWrapper;

            // The shown avatar is redrawn only when the returned URL is non-empty and differs from
            // the current one; the local profile update and the spinner stop happen either way.
            if(!Util.isNullOrEmpty(request.mAvatar) && !request.mAvatar.equals(mFullAvatarURL)) {
                mFullAvatarURL = request.mAvatar;
                new KTask(this, MSG_UPDATA_AVATAR).PostToUI(null);
            }
            MonetPeerBuild mpb = new MonetPeerBuild(Configs.GetUserId());
            mpb.setAvatarUrl(request.mAvatar);
            ContactsManager.getIns().updateLocalProfileAsync(mpb, true);
            new KTask(this, MSG_END_UPLOAD_AVATAR).PostToUI(null);
        } else {
            // Matching by id drops replies to any other request, and resetting to -1 means a
            // repeated reply is not handled twice; a posted 0 means success.
            if (mLastReqId == reqId) {
                mLastReqId = -1;
                new KTask(this, MSG_ON_RESULT).PostToUI(0);
            }
        }
    }

    @Override
    public void onFailed(int reqId, int reqType, int status, AARequestWrapper requestWrapper) {
        if (reqType == AARequestWrapper.REQ_TYPE_UPLOAD_PHOTO_AND_SET_AVATAR) {
            CoreApp.ShowShortNote(TSLProxy.trans("Fail to upload picture. Please try again later."));
            new KTask(this, MSG_END_UPLOAD_AVATAR).PostToUI(null);
        } else {
            // Posting null instead of 0 makes MSG_ON_RESULT show the failure note.
            if (mLastReqId == reqId) {
                mLastReqId = -1;
                new KTask(this, MSG_ON_RESULT).PostToUI(null);
            }
        }
    }

    @Override
    public void handlerTask(int taskId, int param1, int param2, Object obj) {
        // The progress dialog is released first on both paths; obj 0 means success, and null or
        // any other value ends in "Failed to set profile".
        if (taskId == MSG_ON_RESULT) {
            releasePgDialog();
            if (obj != null) {
                // No error
                if ((Integer)obj == 0) {
                    // Set registeration done, we can use app now
                    MonetPeerBuild mpb = new MonetPeerBuild(Configs.GetUserId());
                    mpb.setName(mInputNameStr);
                    mpb.setGender(TMonetPeerGender.parseInt(mSelectGenderId));
                    mpb.setFriendship(TMonetPeerFriendShip.EUserSelf.getIntValue());
                    ContactsManager.getIns().updateLocalProfileAsync(mpb, true);
                    SharedPreferencesFactory.setHasSetNameGender(this, true);
                    Configs.SetAutoLoginEnabled(true);
                    CoreApp.getInst().OnNewUserRegistered(this);

                    finish();

                    return ;
                }
            }

            CoreApp.ShowNote(TSLProxy.trans("Failed to set profile"));
        } else if (taskId == MSG_ON_NETWORK_OFFLINE) {
            // Created on first use and reused afterwards; the connected and login tasks only
            // dismiss it if it exists.
            if (mNetWorkDialog == null)
                mNetWorkDialog = new NetWorkErrorDialog(this);
            mNetWorkDialog.show();
        }else if (taskId == MSG_ON_NETWORK_CONNECTED) {
            if (mNetWorkDialog != null)
                mNetWorkDialog.dismiss();
        } else if (taskId == MSG_ON_LOGIN_SUCCESSFUL) {
            if (mNetWorkDialog != null)
                mNetWorkDialog.dismiss();
        } else if (taskId == MSG_ON_SELECT_MALE) {
            mGenderText.setText(TSLProxy.trans("Male"));
            mGenderText.setTextColor(CoreApp.getInst().getResources().getColorStateList(R.color.djCodGray));
            // The same rule as the text watcher: a gender plus a non-blank name enables Next.
            if(mNameEditText.getText().toString().trim().length() > 0)
                mNextButton.setEnabled(true);
        } else if (taskId == MSG_ON_SELECT_FEMALE) {
            mGenderText.setText(TSLProxy.trans("Female"));
            mGenderText.setTextColor(CoreApp.getInst().getResources().getColorStateList(R.color.djCodGray));
            if(mNameEditText.getText().toString().trim().length() > 0)
                mNextButton.setEnabled(true);
        } else if(taskId == MSG_ON_UPDATE_PROFILE){
            // obj is the peer that onNotify passed on from ID_ON_UPDATE_MYSELF.
            reshfreshUI((MonetPeer2)obj);
        } else if(taskId == MSG_UPDATA_AVATAR){
            startUpdateAvatar();
       } else if(taskId == MSG_ON_TAKE_PHOTO_FOR_AVATAR){
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_REGISTER_EDIT_AVATAR_CAMERA));
            // Opens the camera with the avatar width, the configured upload size limit and the
            // avatar quality; the result returns through onActivityResult.
            MediaProxyPhoto.captureImageWithCut(this, Configs.GetProfileAvatarWidth(), SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(), Configs.GetMaxProfileAvatarQuality());
        } else if(taskId == MSG_ON_CHOOSE_PICTURE_FOR_AVATAR){
            // Opens the gallery picker, passing the avatar width twice along with the same size
            // limit and quality.
            MediaProxyPhoto.selectImageWithCut(this, Configs.GetProfileAvatarWidth(), Configs.GetProfileAvatarWidth(), SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(), Configs.GetMaxProfileAvatarQuality());
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_REGISTER_EDIT_AVATAR_ALBUM));
        } else if(taskId == MSG_START_UPLOAD_AVATAR){
          // Started by onSetNewAvatar; MSG_END_UPLOAD_AVATAR hides it again on both success and
          // failure.
          mUploadAvatarLoading.setVisibility(View.VISIBLE);
        } else if(taskId == MSG_END_UPLOAD_AVATAR) {
            mUploadAvatarLoading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Shows the spinner first, then sends the upload with the value 20000 as a long; the reply
     * arrives in onSucceeded or onFailed.
     */
    public void onSetNewAvatar(String photo_path) {
        new KTask(this, MSG_START_UPLOAD_AVATAR).PostToUI(null);
        PhotoUploadPhotoAsAvatarRequest request = new PhotoUploadPhotoAsAvatarRequest(this, photo_path);
        request.send(20 * 1000L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignore results that are not OK
        if( resultCode != RESULT_OK) {
            return ;
        }

        // Only OK results get here; the code is kept so a result that arrives before the core is
        // ready can be handled later.
        mLastResultRequestCode = requestCode;

        // Photo results carry a PhotoData under "EXT_PHOTO_PATH", and only its path is kept.
        if (requestCode == MSG_ON_RESULT) {
            Bundle bundle = data.getExtras();
            PhotoData pd = (PhotoData)bundle.getSerializable( "EXT_PHOTO_PATH" );
            mLastActivityResult = pd.mPhotoPath;
        }

        dealWidthActivityResult();
    }

    /**
     * Does nothing until CoreApp is ready; OnSystemReady calls this again, so a deferred result is
     * not lost.
     */
    private void dealWidthActivityResult() {
        if(!CoreApp.IsReady()){
            return;
        }
        // Any pending result is cleared after this, but only a MSG_ON_RESULT code triggers an
        // upload.
        if (mLastResultRequestCode > -1) {
            if (mLastResultRequestCode == MSG_ON_RESULT) {
                onSetNewAvatar(mLastActivityResult);
            }

            mLastActivityResult = null;
            mLastResultRequestCode = -1;
        }
    }

    private void startUpdateAvatar() {
        if (mAvatar != null) {
            // A URL ending in "unknown.png" is treated like no avatar, so the edit icon and the
            // default picture show.
            if (!Util.isNullOrEmpty(mFullAvatarURL) && !mFullAvatarURL.endsWith("unknown.png")) {
                mEditAvatarIcon.setVisibility(View.INVISIBLE);
                ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mFullAvatarURL, mAvatar, R.drawable.dj_default_profile_picture, mAvatarLoadingListener, Bitmap.Config.ARGB_8888);
            }else{
                mEditAvatarIcon.setVisibility(View.VISIBLE);
                // Any load still running is cancelled so it cannot replace the default picture
                // later.
                ImageLoaderProxy.getInstance().cancelImageLoad(mAvatar);
                mAvatar.setImageResource(R.drawable.dj_default_profile_picture);
            }
        }
    }

    /**
     * The view's tag holds the last URL that loaded fully; a failed or cancelled load falls back
     * to the default picture only when nothing has loaded yet, so an avatar already shown stays in
     * place.
     */
    ImageLoadingListener mAvatarLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            if (view.getTag() == null) {
                ((ImageView) view).setImageResource(R.drawable.dj_default_profile_picture);
            }
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            view.setTag(s);

        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            if (view.getTag() == null) {
                ((ImageView) view).setImageResource(R.drawable.dj_default_profile_picture);
            }
        }
    };

    /**
     * Ignores null peers, empty URLs and the URL already shown, so the avatar reloads only when it
     * has actually changed.
     */
    private void reshfreshUI(MonetPeer2 peer){
        if (peer != null && !Util.isNullOrEmpty(peer.getAvatarUrl()) && !peer.getAvatarUrl().equals(mFullAvatarURL)) {
            mFullAvatarURL = peer.getAvatarUrl();
            startUpdateAvatar();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home launcher instead of closing the setup screen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Util.switchToHomeLauncher(this);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Both actions close this screen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("fentario.mchatcore.CoreApp.on_finished_setup_profile")){
                finish();
            }else if(action.equals("fentario.mchatcore.CoreApp.close_reg_and_auth")){
                finish();
            }
        }

    };

    @Override
    public void onNotify(Object sender, int id, Object... args) {
        switch (id){
            case EventType.ID_ON_UPDATE_MYSELF:
                // args[0] is cast to MonetPeer2 in handlerTask, so ID_ON_UPDATE_MYSELF must carry the peer as
                // its first argument.
                new KTask(this, MSG_ON_UPDATE_PROFILE).PostToUI(args[0]);
                break;
            default:
                super.onNotify(sender, id, args);
        }
    }

    @Override
    protected void onNetworkResume() {
        // Dismisses the network-error dialog once the connection is back.
        new KTask(this, EditProfileInitializeActivity.MSG_ON_NETWORK_CONNECTED).PostToUI(null);

    }
}
