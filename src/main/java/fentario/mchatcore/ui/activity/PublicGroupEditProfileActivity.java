/*
 * Runs the screen that creates a new public group or edits an existing one's icon, name, topic,
 * description and acceptance of the terms. The intent extras seed the draft fields, and initUI
 * copies them into the views. Taps then open dialogs, pickers or child activities. Their answers
 * come back through onActivityResult or as message codes in handlerTask, and each handler updates
 * a draft field and its view. The avatar is uploaded with PhotoUploadPhotoRequest, whose
 * onSucceeded stores the returned URL. Save sends the drafts to PublicGroupManager, whose success
 * and failure codes return to the same handlerTask switch.
 */
package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.StorageChecker;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.publicgroup.TErrorNo;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupBuild;
import fentario.mchatcore.model.publicgroup.MoPublicGroupTopic;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.PhotoUploadPhotoRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.MediaViewObject;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.dialog.QuickInputDialog;
import fentario.mchatcore.ui.galleryphoto.MediaProxyPhoto;
import fentario.mchatcore.ui.selectmulticontact.SelectContactMultiFactory;
import fentario.mchatcore.ui.widget.CheckBoxExpend;
import fentario.mchatcore.ui.widget.RoundedImageView.RoundedImageView;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * One instance receives every callback: dialog and task messages, clicks, upload results and the
 * checkbox change. The drafts mAvatarURL, mGroupName, mTopic and mDescription are the only values
 * Save sends.
 */
public class PublicGroupEditProfileActivity extends BaseActivity implements ITaskHandler, View.OnClickListener, IRequestHandler, CheckBoxExpend.OnCheckedChangeExpendListener {

    /**
     * Private message codes delivered to handlerTask by KTask posts and dialogs. They share one
     * switch with PublicGroupManager's result codes, so each value here must differ from those.
     */
    private final static int MSG_ON_TAKE_PHOTO_FOR_AVATAR      = 12288;
    private final static int MSG_ON_CHOOSE_PICTURE_FOR_AVATAR  = 12289;
    private final static int MSG_CHANGE_GROUP_NAME_OK          = 12290;
    private final static int MSG_CHANGE_GROUP_NAME_CANCEL      = 12291;
    private final static int MSG_START_UPLOAD_AVATAR           = 12292;
    private final static int MSG_END_UPLOAD_AVATAR             = 12293;
    private final static int MSG_UPDATE_AVATAR                 = 12294;
    private final static int MSG_CREATE_GROUP_SAVE             = 12295;
    private final static int MSG_SHOW_HINT_TEXT                = 12296;
    private final static int MSG_CANNOT_CONNECT_TO_INTERNET_OK = 12297;
    private final static int MSG_UPDATE_GROUP_SAVE             = 12298;

    /**
     * Intent extra keys: PUBLIC_GROUP_OBJECT_KEY carries a serializable MoPublicGroup used to
     * prefill the drafts, and IS_FOR_UPDATE_KEY switches the screen to edit mode.
     */
    public static final String PUBLIC_GROUP_OBJECT_KEY = "PUBLIC_GROUP_OBJECT_KEY";
    public static final String IS_FOR_UPDATE_KEY = "IS_FOR_UPDATE_KEY";

    private View             mGroupIconLayout;
    private TextView         mGroupIconTitle;
    private TextView         mGroupIconHint;
    private RoundedImageView mGroupIconAvatar;
    /**
     * Its visibility also works as the upload-in-progress flag: doUploadAvatar returns early while
     * it is VISIBLE, so only one upload runs at a time.
     */
    private ProgressBar      mUploadAvatarLoading = null;

    private View     mGroupNameLayout;
    private TextView mGroupNameTitle;
    private TextView mGroupNameContent;
    private TextView mGroupNameHint;

    private View     mTopicLayout;
    private TextView mTopicTitle;
    private TextView mTopicContent;
    private TextView mTopicHint;
    private TextView mTopicNoChangeHint;

    private View     mDescriptionLayout;
    private TextView mDescriptionTitle;
    private TextView mDescriptionContent;

    private View             mTermsConditionsLayout;
    private CheckBoxExpend   mTermsConditionsCheckBox;
    private TextView         mTermsConditionsHint;
    private TextView         mTermsConditionsLink;

    /**
     * Draft values that Save sends. Null or empty text counts as missing in the Save check and in
     * showHintText, so placeholder labels are only ever written to views, never to these fields.
     */
    private String mAvatarURL = null;
    private String mGroupName = "";
    private MoPublicGroupTopic mTopic = null;
    private String mDescription = "";
    /**
     * Pending activity result. A code of -1 and a null path mean nothing is pending;
     * onActivityResult fills them, and dealWidthActivityResult consumes them and resets them.
     */
    private int    mLastResultRequestCode = -1;
    private String mLastActivityResult    = null;
    /**
     * False creates a group; true edits mPublicGroupObject, hides the topic and terms rows, and
     * drops both from the Save and hint checks.
     */
    private boolean mIsForUpdate = false;

    /**
     * The group being edited. After a successful create it is replaced by the group the manager
     * returns, which startSelectParticipants then uses.
     */
    private MoPublicGroup mPublicGroupObject;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // The RTL layout must define the same view ids as the normal one, because the lookups
        // below cast each result without a check.
        if (Configs.IsRTL()) {
            this.setContentView(R.layout.pg_public_group_edit_profile_rtl);
        } else {
            this.setContentView(R.layout.pg_public_group_edit_profile);
        }

        mGroupIconLayout = findViewById(R.id.group_icon_layout);
        mGroupIconTitle = (TextView) findViewById(R.id.group_icon_title);
        mGroupIconHint = (TextView) findViewById(R.id.group_icon_hint);
        mGroupIconAvatar = (RoundedImageView) findViewById(R.id.group_icon_avatar);
        mUploadAvatarLoading = (ProgressBar) findViewById(R.id.group_icon_upload_avatar_loading);

        mGroupNameLayout = findViewById(R.id.group_name_layout);
        mGroupNameTitle = (TextView) findViewById(R.id.group_name_title);
        mGroupNameContent = (TextView) findViewById(R.id.group_name_content);
        mGroupNameHint = (TextView) findViewById(R.id.group_name_hint);

        mTopicLayout = findViewById(R.id.topic_layout);
        mTopicTitle = (TextView) findViewById(R.id.topic_title);
        mTopicContent = (TextView) findViewById(R.id.topic_content);
        mTopicHint = (TextView) findViewById(R.id.topic_hint);
        mTopicNoChangeHint = (TextView) findViewById(R.id.topic_hint_no_change);

        mDescriptionLayout = findViewById(R.id.description_layout);
        mDescriptionTitle = (TextView) findViewById(R.id.description_title);
        mDescriptionContent = (TextView) findViewById(R.id.description_content);

        mTermsConditionsLayout = findViewById(R.id.terms_conditions_layout);
        mTermsConditionsCheckBox = (CheckBoxExpend) findViewById(R.id.terms_conditions_checkbox);
        // The box starts unchecked, so in create mode the user must tick it before Save proceeds;
        // ticking it hides the terms hint through onCheckedChanged.
        mTermsConditionsCheckBox.setChecked(false);
        mTermsConditionsCheckBox.setOnCheckedChangeListener(this);
        mTermsConditionsHint = (TextView) findViewById(R.id.terms_conditions_hint);
        mTermsConditionsLink = (TextView) findViewById(R.id.terms_conditions_text);

        // The hasExtra guard and the false default both leave create mode in place when the caller
        // sends nothing.
        if(getIntent().hasExtra(IS_FOR_UPDATE_KEY)) {
            mIsForUpdate = getIntent().getBooleanExtra(IS_FOR_UPDATE_KEY, false);
        }

        // Without this extra the group stays null, and initUI keeps the field defaults: null
        // avatar and topic, and empty name and description.
        if(getIntent().hasExtra(PUBLIC_GROUP_OBJECT_KEY)) {
            mPublicGroupObject = (MoPublicGroup) getIntent().getSerializableExtra(PUBLIC_GROUP_OBJECT_KEY);
        }

        // Runs after both extras are read, because initUI copies from mPublicGroupObject and
        // branches on mIsForUpdate.
        initUI();
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    //-----------------------------------------------------------------------
    // Init UI
    //-----------------------------------------------------------------------
    protected void initUI() {

        // Getter results may be null. Every later use goes through isNullOrEmpty or a null test,
        // so a partly filled group still shows placeholders.
        if(mPublicGroupObject != null) {
            mAvatarURL = mPublicGroupObject.getIcon();
            mGroupName = mPublicGroupObject.getName();
            mTopic = mPublicGroupObject.getMoPublicGroupTopic();
            mDescription = mPublicGroupObject.getDesc();
        }

        // Starts with every hint hidden and the avatar border cleared; hints appear only after a
        // failed Save.
        showHintText(false);

        mGroupIconTitle.setText(TSLProxy.trans("Group Icon"));

        mGroupNameTitle.setText(TSLProxy.trans("Group Name"));

        mTopicTitle.setText(TSLProxy.trans("Topic"));

        mDescriptionTitle.setText(TSLProxy.trans("Description"));

        // set data
        if (Util.isNullOrEmpty(mAvatarURL)) {
            // With no avatar URL the bundled public-group drawable is shown. Otherwise the URL is
            // loaded from the network, with the same drawable passed to the loader as well.
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.ic_default_profile_publicgroup, mGroupIconAvatar);
        } else {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mAvatarURL, mGroupIconAvatar,
                    R.drawable.ic_default_profile_publicgroup, null, Bitmap.Config.ARGB_8888);
        }

        // The placeholder goes only into the view. mGroupName stays empty, so Save still treats
        // the name as missing.
        if (Util.isNullOrEmpty(mGroupName)) {
            mGroupNameContent.setText(TSLProxy.trans("Input Name"));
        } else {
            mGroupNameContent.setText(mGroupName);
        }

        // The no-change hint is hidden in both branches, so on this screen it stays hidden.
        if (mTopic == null) {
            mTopicContent.setText(TSLProxy.trans("Choose Topic"));
            mTopicNoChangeHint.setVisibility(View.GONE);
        } else {
            mTopicContent.setText(mTopic.getName(Configs.IsRTL()));
            mTopicNoChangeHint.setVisibility(View.GONE);
        }

        if (Util.isNullOrEmpty(mDescription)) {
            // This prompt is display text only; mDescription stays empty, so an empty description
            // is what gets sent.
            mDescriptionContent.setText(TSLProxy.trans("What is this group about?"));
            EmotionUtil.ReplaceEmotion(mDescriptionContent);
        } else {
            mDescriptionContent.setText(mDescription);
            EmotionUtil.ReplaceEmotion(mDescriptionContent);
        }

        // These set only the hint texts; showHintText decides when each hint is visible.
        mGroupIconHint.setText(TSLProxy.trans("Please upload a group icon."));
        mGroupNameHint.setText(TSLProxy.trans("Input Name"));
        mTopicHint.setText(TSLProxy.trans("Choose Topic"));
        mTopicNoChangeHint.setText(TSLProxy.trans("Cannot be changed later"));
        mTermsConditionsHint.setText(TSLProxy.trans("You must agree to Terms & Conditions before you proceed."));

        TextView mtv = (TextView) findViewById(R.id.i_agree_to_text);
        mtv.setText(TSLProxy.trans("I agree to"));

        mTermsConditionsLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //underline
        mTermsConditionsLink.setText(TSLProxy.trans("Terms & Conditions"));

        // set listener
        mTermsConditionsLink.setOnClickListener(this);
        // The icon row always starts an upload. The avatar image itself opens a viewer when an
        // icon already exists (see onClick).
        mGroupIconLayout.setOnClickListener(this);
        mGroupIconAvatar.setOnClickListener(this);
        mGroupNameLayout.setOnClickListener(this);
        mTopicLayout.setOnClickListener(this);
        mDescriptionLayout.setOnClickListener(this);

        // In edit mode the topic row, its divider and the terms row are hidden. The Save check and
        // showHintText also skip topic and terms when mIsForUpdate is true.
        if(mIsForUpdate) {
            mTopicLayout.setVisibility(View.GONE);
            findViewById(R.id.topic_divider).setVisibility(View.GONE);
            mTermsConditionsLayout.setVisibility(View.GONE);
        } else {
            mTopicLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.topic_divider).setVisibility(View.VISIBLE);
            mTermsConditionsLayout.setVisibility(View.VISIBLE);
        }
    }

    //-----------------------------------------------------------------------
    // Title
    //-----------------------------------------------------------------------
    @Override
    protected String getMainTitle() {
        // The title follows the mode chosen from the intent extra.
        if(mIsForUpdate) {
            return TSLProxy.trans("Edit Group Info");
        } else {
            return TSLProxy.trans("Create Group");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the single save item; onOptionsItemSelected handles only its id and passes every
        // other item to the base class.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        menu.findItem(R.id.dj_menu_save).setTitle(TSLProxy.trans("Save"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dj_menu_save) {
            // Saves only with every field showHintText checks; otherwise their hints show.
            boolean complete = !Util.isNullOrEmpty(mAvatarURL) && !Util.isNullOrEmpty(mGroupName)
                    && (mIsForUpdate || (mTopic != null && mTermsConditionsCheckBox.isChecked()));
            // The choice is posted through KTask, so handlerTask runs it. Example: in create mode
            // with an avatar and name, a topic chosen and the box unchecked, complete is false.
            // MSG_SHOW_HINT_TEXT then shows only the terms hint. In edit mode an avatar and name
            // alone lead to MSG_UPDATE_GROUP_SAVE.
            new KTask(this, !complete ? MSG_SHOW_HINT_TEXT : mIsForUpdate ? MSG_UPDATE_GROUP_SAVE : MSG_CREATE_GROUP_SAVE).PostToUI(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //-----------------------------------------------------------------------
    // Cb checked
    //-----------------------------------------------------------------------
    @Override
    public void onCheckedChanged(CheckBoxExpend expend, boolean isChecked) {
        // Only a tick hides the hint. Unticking does not show it again; the next incomplete Save
        // does.
        if (expend.getId() == R.id.terms_conditions_checkbox) {
            if (isChecked) {
                mTermsConditionsHint.setVisibility(View.GONE);
            }
        }
    }

    //-----------------------------------------------------------------------
    // On Click
    //-----------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.group_icon_layout) {
            doUploadAvatar();
        } else if (viewId == R.id.group_icon_avatar) {
            // With an existing icon, it opens the media viewer on a one-item list starting at
            // index 0. The stored value is turned into a full URL by MonetPeerBuild. Without an
            // icon it behaves like the icon row.
            if (!Util.isNullOrEmpty(mAvatarURL)) {
                ArrayList<MediaViewObject> mediaViewObjects = new ArrayList<>();
                MediaViewObject mediaViewObject = new MediaViewObject();
                mediaViewObject.setMediaType(1);
                mediaViewObject.setOriginalUrl(MonetPeerBuild.getFullAvatarUrl(mAvatarURL));
                mediaViewObjects.add(mediaViewObject);
                MediaViewActivity.startMediaViewAcitivity(this, 0, mediaViewObjects, 3);
            } else {
                doUploadAvatar();
            }
        } else if (viewId == R.id.group_name_layout) {
            // Editing the name needs a connection. The dialog returns OK or cancel as
            // MSG_CHANGE_GROUP_NAME_OK or MSG_CHANGE_GROUP_NAME_CANCEL, and it opens prefilled
            // with the current mGroupName.
            if (NetworkStateManager.isConnected()) {
                new QuickInputDialog(this, MSG_CHANGE_GROUP_NAME_OK, MSG_CHANGE_GROUP_NAME_CANCEL, 0, mGroupName)
                        .Show(this, TSLProxy.trans("Edit Group Name"), TSLProxy.trans("Save"), TSLProxy.trans("Cancel"), 25);
                // The keyboard request is posted to the UI queue so it runs after the dialog has
                // been shown; its handler ignores the message it receives.
                new KTask(new ITaskHandler() {
                    @Override
                    public void handlerTask(int msg, int arg1, int arg2, Object para) {
                        Util.showSoftKeyboard(PublicGroupEditProfileActivity.this);
                    }
                }, 0).PostToUI(null);
            } else {
                // Offline taps show this dialog. Its OK code is handled as a no-op in handlerTask.
                new ConfirmDialog(this, MSG_CANNOT_CONNECT_TO_INTERNET_OK, 0, 0, 0, null).Show(this,
                        TSLProxy.trans("Cannot connect to Internet"),
                        TSLProxy.trans("Please check your network."),
                        TSLProxy.trans("OK"));
            }
        } else if (viewId == R.id.topic_layout) {
            if(!NetworkStateManager.isConnected()) {
                new ConfirmDialog(this, MSG_CANNOT_CONNECT_TO_INTERNET_OK, 0, 0, 0, null).Show(this,
                        TSLProxy.trans("Cannot connect to Internet"),
                        TSLProxy.trans("Please check your network."),
                        TSLProxy.trans("OK"));
            } else {
                Intent mIntent = new Intent(this, PublicGroupTopicActivity.class);
                // Request code REQUEST_CODE_EDIT_TOPIC is matched in onActivityResult, which reads TOPIC_OBJECT from
                // the result.
                startActivityForResult(mIntent, PublicGroupTopicActivity.REQUEST_CODE_EDIT_TOPIC);
            }
        } else if (viewId == R.id.description_layout) {
            if(!NetworkStateManager.isConnected()) {
                new ConfirmDialog(this, MSG_CANNOT_CONNECT_TO_INTERNET_OK, 0, 0, 0, null).Show(this,
                        TSLProxy.trans("Cannot connect to Internet"),
                        TSLProxy.trans("Please check your network."),
                        TSLProxy.trans("OK"));
            } else {
                Intent mIntent = new Intent(this, PublicGroupDescriptionActivity.class);
                // The current text is sent under DESCRIPTION_TEXT, and request code REQUEST_CODE_EDIT_DESCRIPTION reads the
                // edited text back under the same key.
                mIntent.putExtra("DESCRIPTION_TEXT", mDescription);
                startActivityForResult(mIntent, PublicGroupDescriptionActivity.REQUEST_CODE_EDIT_DESCRIPTION);
            }
        } else if (viewId == R.id.terms_conditions_text) {
            // The terms link has no connectivity check. It opens a web view on the URL from the
            // public-group system config, passed under WEB_VIEW_URL.
            Intent wIntent = new Intent(this, PublicGroupTAndCWebViewActivity.class);
            String url = SystemConfigManager.getIns().getConfigPublicGroupObject().getTCUrl();
            wIntent.putExtra("WEB_VIEW_URL", url);
            startActivity(wIntent);
        }
    }

    /**
     * Checks run in order: an upload already running, then external storage, then network. Only
     * when all three pass does the menu offer camera or gallery, mapping those items to the two
     * avatar message codes.
     */
    private void doUploadAvatar() {
        if (mUploadAvatarLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        if (StorageChecker.hasExternalStorage()) {
            if (NetworkStateManager.isConnected()) {
                new ContextMenuDialog(this, null).Show(this,
                        TSLProxy.trans("Set profile picture"), new String[]{
                                TSLProxy.trans("Take Photo"), TSLProxy.trans("Choose Existing")
                        }, new int[]{MSG_ON_TAKE_PHOTO_FOR_AVATAR, MSG_ON_CHOOSE_PICTURE_FOR_AVATAR});
            } else {
                new ConfirmDialog(this, MSG_CANNOT_CONNECT_TO_INTERNET_OK, 0, 0, 0, null).Show(this,
                        TSLProxy.trans("Cannot connect to Internet"),
                        TSLProxy.trans("Please check your network."),
                        TSLProxy.trans("OK"));
            }
        } else {
            // This note is shown when StorageChecker reports no external storage.
            CoreApp.ShowShortNote(TSLProxy.trans("Please disconnect USB connection in order to use this feature"));
        }
    }

    //-----------------------------------------------------------------------
    // Handler Task
    //-----------------------------------------------------------------------
    @Override
    public void handlerTask(int msg, int arg1, int arg2, Object para) {
        // One switch serves dialog choices, KTask posts and the results PublicGroupManager reports
        // through the KWeakTask it is given. Codes that match no case do nothing.
        switch (msg) {
            case MSG_UPDATE_GROUP_SAVE: {
                // The update is built on the existing group id and carries name, description and
                // icon. The topic is not sent, matching the hidden topic row in edit mode.
                showLoadingBar("");
                MoPublicGroupBuild updatePG = new MoPublicGroupBuild(mPublicGroupObject.getGroupId());
                updatePG.setName(mGroupName);
                updatePG.setDesc(mDescription);
                updatePG.setIcon(mAvatarURL);
                PublicGroupManager.getInst().handlerOnPublicGroupUpdateInfo(new KWeakTask(this), updatePG, true);
                break;
            }
            case MSG_CREATE_GROUP_SAVE:
                showLoadingBar("");
                // mTopic is non-null here, because in create mode the Save check returns
                // MSG_SHOW_HINT_TEXT whenever the topic is missing.
                PublicGroupManager.getInst().handlerOnPublicGroupCreate(new KWeakTask(this), true, mAvatarURL, mGroupName, mDescription, mTopic.getTopicType());
                break;
            case MSG_ON_TAKE_PHOTO_FOR_AVATAR:
                // Captures and crops with the avatar width, the configured maximum upload size and
                // the avatar quality. The cropped file comes back through onActivityResult as
                // REQUEST_CODE_PHOTO_VIEW.
                MediaProxyPhoto.captureImageWithCut(this, Configs.GetProfileAvatarWidth(),
                        SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(),
                        Configs.GetMaxProfileAvatarQuality());
                break;
            case MSG_ON_CHOOSE_PICTURE_FOR_AVATAR:
                // The gallery path passes the avatar width in both of its first two size
                // arguments, followed by the same size and quality limits as the camera path.
                MediaProxyPhoto.selectImageWithCut(this, Configs.GetProfileAvatarWidth(),
                        Configs.GetProfileAvatarWidth(),
                        SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(),
                        Configs.GetMaxProfileAvatarQuality());
                break;
            // This dialog follows every offline tap on the avatar, name, topic or description, so
            // acknowledging it only closes the dialog and keeps what the user has entered.
            case MSG_CANNOT_CONNECT_TO_INTERNET_OK:
                break;
            case MSG_SHOW_HINT_TEXT:
                // Marks only the fields that are still missing; see showHintText.
                showHintText(true);
                break;
            case MSG_CHANGE_GROUP_NAME_OK:
                Util.hideSoftkeyboard(this);
                // The input is trimmed, so text made only of spaces becomes empty. An empty name
                // restores the placeholder, shows a note and leaves mGroupName empty for the Save
                // check.
                mGroupName = String.valueOf(para).trim();
                if (Util.isNullOrEmpty(mGroupName)) {
                    mGroupNameContent.setText(TSLProxy.trans("Input Name"));
                    CoreApp.ShowNote(TSLProxy.trans("Name should not be empty."));
                } else {
                    // Shows the content view again, since showHintText(true) hides it while the
                    // name is missing.
                    mGroupNameContent.setVisibility(View.VISIBLE);
                    mGroupNameHint.setVisibility(View.GONE);
                    mGroupNameContent.setText(mGroupName);
                }
                break;
            case MSG_CHANGE_GROUP_NAME_CANCEL:
                Util.hideSoftkeyboard(this);
                break;
            case MSG_START_UPLOAD_AVATAR:
                // The spinner here also serves as the guard flag that doUploadAvatar reads.
                mUploadAvatarLoading.setVisibility(View.VISIBLE);
                break;
            case MSG_END_UPLOAD_AVATAR:
                // INVISIBLE rather than GONE hides the spinner without releasing its layout space.
                mUploadAvatarLoading.setVisibility(View.INVISIBLE);
                break;
            case MSG_UPDATE_AVATAR:
                // Once an icon URL exists, the border and hint left by a failed Save are cleared.
                // The image is then reloaded either way.
                if (!Util.isNullOrEmpty(mAvatarURL)) {
                    mGroupIconAvatar.setBorderWidth(0);
                    mGroupIconAvatar.setBorderColor(0xff000000);
                    mGroupIconHint.setVisibility(View.GONE);
                }
                startUpdateAvatar();
                break;
            // group creation failed
            case PublicGroupManager.MSG_PUBLIC_GROUP_CREATE_GROUP_FAILED:
                dismissLoadingBar();
                // A null error only dismisses the loading bar, with no message.
                if (para != null) {
                    TErrorNo errNo = (TErrorNo) para;
                    switch (errNo) {
                        // Sensitive-content rejection gets its own alert. Any other error shows a
                        // short note when offline, or a retry alert when online.
                        case ECreateGroupSensitive:
                            CoreApp.ShowAlert(this, null,
                                    TSLProxy.trans("Sensitive content detected. Please modify your information and try again."), null, null);
                            break;
                        default:
                            if (!NetworkStateManager.isConnected()) {
                                CoreApp.ShowShortNote(TSLProxy.trans("Please check your Internet connection."));
                            } else {
                                CoreApp.ShowAlert(this, null,
                                        TSLProxy.trans("Sorry, cannot create group at the moment. Please try again later."), null, null);
                            }
                            break;
                    }
                }
                break;
            // group created
            case PublicGroupManager.MSG_PUBLIC_GROUP_CREATE_GROUP_SUCCESS:
                dismissLoadingBar();
                // The created group is kept so startSelectParticipants can pass it on when the
                // alert's button is tapped.
                mPublicGroupObject = (MoPublicGroup) para;
                CoreApp.ShowAlert(this, null,
                        TSLProxy.trans("Your group will appear in public group list when the information is verified"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startSelectParticipants();
                            }
                        }, null);
                break;
            // group info update failed
            case PublicGroupManager.MSG_PUBLIC_GROUP_UPDATE_INFO_FAILED:
                dismissLoadingBar();
                // The error is cast and switched on directly, the same way as in the
                // create-failure case.
                TErrorNo errNo = (TErrorNo) para;
                switch (errNo) {
                    case ECreateGroupSensitive:
                        CoreApp.ShowAlert(this, null,
                                TSLProxy.trans("Sensitive content detected. Please modify your information and try again."), null, null);
                        break;
                    default:
                        if (!NetworkStateManager.isConnected()) {
                            CoreApp.ShowShortNote(TSLProxy.trans("Please check your Internet connection."));
                        } else {
                            CoreApp.ShowAlert(this, null,
                                    TSLProxy.trans("Sorry, cannot edit group at the moment. Please try again later."), null, null);
                        }
                        break;
                }
                break;
            // group info updated
            case PublicGroupManager.MSG_PUBLIC_GROUP_UPDATE_INFO_SUCCESS:
                dismissLoadingBar();
                // After a successful edit, the alert's button closes this screen and returns to
                // the caller.
                CoreApp.ShowAlert(this, null,
                        TSLProxy.trans("Your group will appear in public group list when the information is verified"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, null);
                break;
        }
    }

    /**
     * True marks each missing field: a border and hint on the avatar, and the hint in place of the
     * content for name and topic. The topic and terms checks apply only in create mode. False
     * hides every hint, clears the border and shows the content views again.
     */
    private void showHintText(boolean isShowHint) {
        if(isShowHint) {
            if (Util.isNullOrEmpty(mAvatarURL)) {
                mGroupIconAvatar.setBorderColor(Color.parseColor("#ee524d"));
                mGroupIconAvatar.setBorderWidth(5.0f);
                mGroupIconHint.setVisibility(View.VISIBLE);
            }
            if (Util.isNullOrEmpty(mGroupName)) {
                mGroupNameHint.setVisibility(View.VISIBLE);
                mGroupNameContent.setVisibility(View.GONE);
            }
            if (null == mTopic && !mIsForUpdate) {
                mTopicHint.setVisibility(View.VISIBLE);
                mTopicContent.setVisibility(View.GONE);
            }
            if (!mTermsConditionsCheckBox.isChecked() && !mIsForUpdate) {
                mTermsConditionsHint.setVisibility(View.VISIBLE);
            }
        } else {
            mGroupIconHint.setVisibility(View.GONE);
            mGroupNameHint.setVisibility(View.GONE);
            mTopicHint.setVisibility(View.GONE);
            mTermsConditionsHint.setVisibility(View.GONE);
            mGroupIconAvatar.setBorderWidth(0);
            mGroupIconAvatar.setBorderColor(0xff000000);
            mGroupNameContent.setVisibility(View.VISIBLE);
            mTopicContent.setVisibility(View.VISIBLE);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Start Select participants activity
    //----------------------------------------------------------------------------------------------
    private void startSelectParticipants() {
        // Runs only after a successful create has stored the returned group.
        if(mPublicGroupObject != null) {
            SelectContactMultiFactory.doPublicGroupCreate(this, "", mPublicGroupObject);
        }
    }

    //-----------------------------------------------------------------------
    // onActivityResult
    //-----------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the drafts and the pending state unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        // The code is recorded before the switch so dealWidthActivityResult can act on it after
        // the photo case stores its path.
        mLastResultRequestCode = requestCode;
        switch (requestCode) {
            case PublicGroupTopicActivity.REQUEST_CODE_EDIT_TOPIC:
                // The topic is replaced only when the result carries TOPIC_OBJECT; otherwise the
                // previous choice stays.
                if(data.hasExtra("TOPIC_OBJECT")) {
                    mTopic = (MoPublicGroupTopic) data.getSerializableExtra("TOPIC_OBJECT");
                }

                if (mTopic == null) {
                    mTopicContent.setText(TSLProxy.trans("Choose Topic"));
                    mTopicNoChangeHint.setVisibility(View.GONE);
                } else {
                    mTopicContent.setVisibility(View.VISIBLE);
                    mTopicHint.setVisibility(View.GONE);
                    mTopicContent.setText(mTopic.getName(Configs.IsRTL()));
                    mTopicNoChangeHint.setVisibility(View.GONE);
                }
                break;
            case PublicGroupDescriptionActivity.REQUEST_CODE_EDIT_DESCRIPTION:
                // The returned text replaces the draft description outright, including when it is
                // empty.
                mDescription = data.getExtras().getString("DESCRIPTION_TEXT");
                mDescriptionContent.setText(mDescription);
                EmotionUtil.ReplaceEmotion(mDescriptionContent);
                break;
            // cropped photo picked
            case MediaProxyPhoto.REQUEST_CODE_PHOTO_VIEW:
                // The cropped file's path is taken from the PhotoData stored under EXT_PHOTO_PATH.
                mLastActivityResult = ((PhotoData)data.getExtras().getSerializable("EXT_PHOTO_PATH")).mPhotoPath;
                break;
        }

        // Every OK result goes through dealWidthActivityResult, which acts only on REQUEST_CODE_PHOTO_VIEW and then
        // resets the pending code to -1 and the path to null, so each picked photo is uploaded
        // once.
        dealWidthActivityResult();
    }

    //-----------------------------------------------------------------------
    // deal with activity result
    //-----------------------------------------------------------------------
    protected void dealWidthActivityResult() {
        // A value of -1 means no result is pending. Any other code is cleared after the switch, so
        // each result is handled once.
        if (mLastResultRequestCode > -1) {
            switch (mLastResultRequestCode) {
                case MediaProxyPhoto.REQUEST_CODE_PHOTO_VIEW:
                    onSetNewAvatar(mLastActivityResult);
                    break;
                default:
                    break;
            }

            mLastActivityResult = null;
            mLastResultRequestCode = -1;
        }
    }

    // request avatar
    public void onSetNewAvatar(String filePath) {
        // The spinner is made visible directly as well as through the posted message. This makes
        // doUploadAvatar's guard take effect at once, before the queued message runs. The outcome
        // returns through onSucceeded or onFailed.
        new KTask(this, MSG_START_UPLOAD_AVATAR).PostToUI(null);
        new PhotoUploadPhotoRequest(this, filePath).send(20000L);
        mUploadAvatarLoading.setVisibility(View.VISIBLE);
    }

    //-----------------------------------------------------------------------
    //
    // Update UI
    //
    //-----------------------------------------------------------------------

    private void startUpdateAvatar() {
        // Redraws the avatar from mAvatarURL, falling back to the default profile drawable when
        // the URL is empty.
        if (Util.isNullOrEmpty(mAvatarURL))
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, mGroupIconAvatar);
        else {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mAvatarURL, mGroupIconAvatar,
                    R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
        }
    }

    //-----------------------------------------------------------------------
    // Request Handler
    //-----------------------------------------------------------------------

    @Override
    public void onSucceeded(int requestID, int cmd, Object data, AARequestWrapper wrapper) {
        switch (cmd) {
            // profile photo upload
            case AARequestWrapper.REQ_TYPE_UPLOAD_PHOTO_TO_ALBUM:
                // The upload returns the new icon URL, which becomes the draft. The avatar refresh
                // is posted 200 ms later, while the spinner is hidden at once.
                mAvatarURL = (String) data;
                new KTask(this, MSG_UPDATE_AVATAR).PostToUI(null, 200L);
                new KTask(this, MSG_END_UPLOAD_AVATAR).PostToUI(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(int requestID, int cmd, int error, AARequestWrapper wrapper) {
        switch (cmd) {
            // profile photo upload
            case AARequestWrapper.REQ_TYPE_UPLOAD_PHOTO_TO_ALBUM:
                // On failure the previous mAvatarURL is kept, and the spinner is hidden so a new
                // upload can start.
                CoreApp.ShowShortNote(TSLProxy.trans("Fail to upload picture. Please try again later."));
                new KTask(this, MSG_END_UPLOAD_AVATAR).PostToUI(null);
                break;
            default:
                break;
        }
    }
}
