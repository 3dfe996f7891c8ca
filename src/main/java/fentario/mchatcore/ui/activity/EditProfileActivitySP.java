/*
 * Edits the current user's profile: it fills name, gender and birthday rows and an avatar image
 * from mMonetPeerBuild, lets the user change each one, and copies name and gender back in
 * saveUIData. Clicks, dialog choices, upload callbacks and profile-change notifications become
 * KTask IDs, and handlerTask carries them out on the UI thread. A new avatar goes from the camera
 * or gallery picker through onActivityResult and dealWidthActivityResult into an upload request. A
 * successful upload updates mAvatarURL and the local profile. mAvatarURL is the shared state that
 * onSucceeded and reshfreshUI compare against, so they reload the image only when the URL really
 * changes.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.StorageChecker;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.PhotoUploadPhotoAsAvatarRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.adapter.MediaViewObject;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.dialog.DatePickerDialog;
import fentario.mchatcore.ui.galleryphoto.MediaProxyPhoto;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

/**
 * Edit-profile screen for name, gender, birthday and avatar; it listens for profile change
 * notifications (ID_ON_UPDATE_MYSELF) and handles its own UI tasks in handlerTask.
 */
public class EditProfileActivitySP extends EditProfileActivityBase implements FentarioObserver, View.OnClickListener {
    /**
     * The birthday picker opens on 1 January 1990 when no birthday is stored; the month is 0
     * because Calendar months are zero-based.
     */
    private static final int DEFALUT_DAY = 1;
    private static final int DEFALUT_MONTH = 0;
    private static final int DEFALUT_YEAR = 1990;
    /**
     * The age bounds are turned into the picker's date range: MIN_AGE gives the latest allowed
     * birthday and MAX_AGE the earliest.
     */
    private static final int MAX_AGE = 80;
    private static final int MIN_AGE = 17;
    /**
     * These are task IDs for KTask and are dispatched in handlerTask; an ID that no case matches
     * is passed on to the base class.
     */
    private static final int MSG_END_UPLOAD_AVATAR = 12294;
    private static final int MSG_ON_CHOOSE_PICTURE_FOR_AVATAR = 12291;
    private static final int MSG_ON_SELECT_FEMALE = 12296;
    private static final int MSG_ON_SELECT_MALE = 12295;
    private static final int MSG_ON_SET_DATE = 12288;
    private static final int MSG_ON_TAKE_PHOTO_FOR_AVATAR = 12290;
    private static final int MSG_ON_UPDATE_PROFILE = 12292;
    private static final int MSG_START_UPLOAD_AVATAR = 12293;
    private static final int MSG_UPDATA_AVATAR = 12289;

    private ImageView mAvatar;
    private TextView mBirthdayContent;
    private TextView mGenderContent;
    /**
     * This holds the photo path from the last accepted picker result until dealWidthActivityResult
     * uploads it.
     */
    private String mLastActivityResult;
    /**
     * A value of -1 means no result is pending; onActivityResult sets it and
     * dealWidthActivityResult resets it.
     */
    private int mLastResultRequestCode = -1;
    private TextView mNameContent;
    /**
     * Besides showing progress, this bar's visibility is read in onClick as the "upload in
     * progress" flag.
     */
    private ProgressBar mUploadAvatarLoading = null;
    /**
     * This is the raw avatar URL last applied to the screen; the viewer converts it with
     * getFullAvatarUrl.
     */
    private String mAvatarURL = "";

    /**
     * The image view's tag records the URI of the last successful load, so a failed or cancelled
     * reload falls back to the default picture only when no avatar has loaded yet.
     */
    ImageLoadingListener mAvatarLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view)
        {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
            if (view.getTag() == null)
            {
                ((ImageView) view).setImageResource(R.drawable.dj_default_profile_picture);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            view.setTag(imageUri);

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {
            if (view.getTag() == null)
            {
                ((ImageView) view).setImageResource(R.drawable.dj_default_profile_picture);
            }
        }

    };

    @Override
    protected View getChildContentView() {
        // In right-to-left configurations a mirrored layout is inflated; both layouts must supply
        // the same view IDs that initUIData looks up.
        if (Configs.IsRTL()) {
            return CoreApp.Inflate(this, R.layout.pg_edit_profile_content_rtl);
        } else {
            return CoreApp.Inflate(this, R.layout.pg_edit_profile_content);
        }
    }

    @Override
    protected void initUIData() {
        // The URL is taken from the profile before the first MSG_UPDATA_AVATAR task is posted, so
        // the first display uses the stored avatar.
        mAvatarURL = mMonetPeerBuild.getMonetPeer2().getAvatarUrl();
        TextView txtPhoto = (TextView) findViewById(R.id.sp_pg_edit_profile_photo_text);
        txtPhoto.setText(TSLProxy.trans("Profile Photo"));

        findViewById(R.id.avatar_layout).setOnClickListener(this);

        mAvatar = ((ImageView) findViewById(R.id.avatar));
        mAvatar.setOnClickListener(this);

        mUploadAvatarLoading = (ProgressBar) findViewById(R.id.upload_avatar_loading);

        View name = findViewById(R.id.sp_edit_profile_input_name);
        TextView label_view = (TextView) name.findViewById(R.id.text_main);
        mNameContent = (TextView) name.findViewById(R.id.text_sub);
        name.setOnClickListener(this);
        label_view.setText(TSLProxy.trans("Name"));
        mNameContent.setVisibility(View.VISIBLE);
        mNameContent.setText(mMonetPeerBuild.getMonetPeer2().getName());
        // Emoticon codes are replaced after the text is set, because the replacement works on the
        // view's current text.
        EmotionUtil.ReplaceEmotion(mNameContent);

        View gender = findViewById(R.id.sp_edit_profile_input_gender);
        label_view = (TextView) gender.findViewById(R.id.text_main);
        mGenderContent = (TextView) gender.findViewById(R.id.text_sub);
        gender.setOnClickListener(this);
        label_view.setText(TSLProxy.trans("Gender"));
        mGenderContent.setVisibility(View.VISIBLE);
        // These labels must be the same translated strings that saveUIData compares against, or
        // gender edits would not be read back.
        if (mMonetPeerBuild.getMonetPeer2().getGender() == TMonetPeerGender.EGENDER_MALE) {
            mGenderContent.setText(TSLProxy.trans("Male"));
        } else if (mMonetPeerBuild.getMonetPeer2().getGender() == TMonetPeerGender.EGENDER_FEMALE) {
            mGenderContent.setText(TSLProxy.trans("Female"));
        } else {
            mGenderContent.setText(TSLProxy.trans("Unknown"));
        }

        View birthday = findViewById(R.id.sp_edit_profile_input_birthday);
        label_view = (TextView) birthday.findViewById(R.id.text_main);
        mBirthdayContent = (TextView) birthday.findViewById(R.id.text_sub);
        birthday.setOnClickListener(this);
        label_view.setText(TSLProxy.trans("Birthday"));
        mBirthdayContent.setVisibility(View.VISIBLE);

        TextView temp_view = (TextView) findViewById(R.id.sp_edit_profile_label_city);
        temp_view.setText(TSLProxy.trans("City"));

        temp_view = (TextView) findViewById(R.id.sp_edit_profile_label_university);
        temp_view.setText(TSLProxy.trans("University"));

        temp_view = (TextView) findViewById(R.id.sp_edit_profile_label_relationship);
        temp_view.setText(TSLProxy.trans("Relationship Status"));

        // A birthday of 0 means none is set; otherwise the millisecond value is shown in
        // month-day-year form.
        if (mMonetPeerBuild.getMonetPeer2().getBirthday() != 0L) {
            String date = TimeUtil.toMDY(mMonetPeerBuild.getMonetPeer2().getBirthday());
            mBirthdayContent.setText(date);
        } else {
            mBirthdayContent.setText(TSLProxy.trans("Not Set"));
        }

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // profile change notifications
        AutoEventRegistration.registerEvent(EventType.ID_ON_UPDATE_MYSELF, this);

        //refresh ui
        new KTask(this, MSG_UPDATA_AVATAR).PostToUI(null, 200);

    }

    @Override
    public void onSucceeded(int tag, int reqType, Object message, AARequestWrapper request) {
        // REQ_TYPE_UPLOAD_PHOTO_AND_SET_AVATAR: upload photo as avatar
        if (reqType == AARequestWrapper.REQ_TYPE_UPLOAD_PHOTO_AND_SET_AVATAR) {
            PhotoUploadPhotoAsAvatarRequest svrRequest = (PhotoUploadPhotoAsAvatarRequest) request;

            // The image reloads only for a new, non-empty URL; for example, if the server returns
            // the URL already in mAvatarURL, no reload task is posted.
            if (!Util.isNullOrEmpty(svrRequest.mAvatar) && !svrRequest.mAvatar.equals(mAvatarURL)) {
                mAvatarURL = svrRequest.mAvatar;
                new KTask(this, MSG_UPDATA_AVATAR).PostToUI(null, 200);
            }

            // update local profile
            MonetPeerBuild monetPeerBuild = new MonetPeerBuild(Configs.GetUserId());
            // This build carries only the user ID and the avatar URL; if the server returned an
            // empty URL, the URL already in mAvatarURL is stored.
            monetPeerBuild.setAvatarUrl(mAvatarURL);
            ContactsManager.getIns().updateLocalProfileAsync(monetPeerBuild, true);

            // The spinner is hidden on success here and on failure in onFailed, which also lets
            // the avatar row accept taps again.
            new KTask(this, MSG_END_UPLOAD_AVATAR).PostToUI(null);
        } else {
            super.onSucceeded(tag, reqType, message, request);
        }
    }

    @Override
    public void onFailed(int tag, int reqType, int errno, AARequestWrapper request) {
        // Only avatar uploads are handled here: a note is shown and the spinner is hidden; other
        // request types go to the base class.
        if (reqType == AARequestWrapper.REQ_TYPE_UPLOAD_PHOTO_AND_SET_AVATAR) {
            CoreApp.ShowShortNote(TSLProxy.trans("Fail to upload picture. Please try again later."));
            new KTask(this, MSG_END_UPLOAD_AVATAR).PostToUI(null);
        } else {
            super.onFailed(tag, reqType, errno, request);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * The spinner task is posted before the request is sent, and the visible spinner blocks a
     * second upload from the avatar row; 20000 is passed to send.
     */
    public void onSetNewAvatar(String path) {
        new KTask(this, MSG_START_UPLOAD_AVATAR).PostToUI(null);
        PhotoUploadPhotoAsAvatarRequest request = new PhotoUploadPhotoAsAvatarRequest(this, path);
        request.send(20000);
    }

    @Override
    protected void saveUIData() {
        // The name comes from the label, which onActivityResult fills from EditNameActivity, and
        // is trimmed before it is stored.
        String s = mNameContent.getText().toString();
        s = s.trim();
        mMonetPeerBuild.setName(s);
        TMonetPeerGender tmpGender;
        // Gender is read back from the displayed label, so the text must equal the translated
        // "Male" or "Female" exactly; any other label keeps the stored gender.
        if (mGenderContent.getText().toString().equals(TSLProxy.trans("Male"))) {
            tmpGender = TMonetPeerGender.EGENDER_MALE;
        } else if (mGenderContent.getText().toString().equals(TSLProxy.trans("Female"))) {
            tmpGender = TMonetPeerGender.EGENDER_FEMALE;
        } else {
            tmpGender = mMonetPeerBuild.getMonetPeer2().getGender();
        }
        mMonetPeerBuild.setGender(tmpGender);
    }

    @Override
    protected boolean checkDataFormat() {
        // This checks the name held in mMonetPeerBuild, not the label, so it sees an edited name
        // only after saveUIData has copied it in.
        return CoreApp.getInst().ValidateUsername(this, mMonetPeerBuild.getMonetPeer2().getName());
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.sp_edit_profile_input_birthday) {
            int year = DEFALUT_YEAR;
            int month = DEFALUT_MONTH;
            int day = DEFALUT_DAY;
            // The stored milliseconds are split into year, month and day in the default time zone;
            // if that fails, the 1990 defaults remain.
            if (mMonetPeerBuild.getMonetPeer2().getBirthday() != 0L) {
                try {
                    Date date = new Date(mMonetPeerBuild.getMonetPeer2().getBirthday());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    year = cal.get(Calendar.YEAR);
                    month = cal.get(Calendar.MONTH);
                    day = cal.get(Calendar.DAY_OF_MONTH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DatePickerDialog dialog = new DatePickerDialog(this, MSG_ON_SET_DATE, 0);
            Date max_date = Util.GetMaxBirthday(MIN_AGE);
            Date min_date = Util.GetMinBirthday(MAX_AGE);
            dialog.setMaxDate(max_date);
            dialog.setMinDate(min_date);
            // The picker reports its choice as task MSG_ON_SET_DATE, which handlerTask handles.
            dialog.Show(this, TSLProxy.trans("Birthday"), year, month, day, null, null);
        } else if (id == R.id.avatar_layout) {
            // Taps are ignored while an upload runs; otherwise external storage and then the
            // network are checked before the photo source menu opens.
            if (mUploadAvatarLoading.getVisibility() != View.VISIBLE) {
                if (StorageChecker.hasExternalStorage()) {
                    if (NetworkStateManager.isConnected()) {
                        new ContextMenuDialog(this, null).Show(this, TSLProxy.trans("Set profile picture"),
                                new String[] {
                                        TSLProxy.trans("Take Photo"),
                                        TSLProxy.trans("Choose Existing")
                                },
                                new int[] {
                                        MSG_ON_TAKE_PHOTO_FOR_AVATAR, MSG_ON_CHOOSE_PICTURE_FOR_AVATAR
                                }
                                );
                    } else {
                        CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    }
                } else {
                    CoreApp.ShowShortNote(TSLProxy.trans("Please disconnect USB connection in order to use this feature"));
                }
            }
        } else if (id == R.id.avatar) {
            // Tapping the avatar opens the media viewer on the full-size URL; nothing happens when
            // no avatar URL is known.
            if (!Util.isNullOrEmpty(mAvatarURL)) {
                ArrayList<MediaViewObject> viewObjects = new ArrayList<MediaViewObject>();
                MediaViewObject mediaViewObject = new MediaViewObject();
                mediaViewObject.setMediaType(1);
                mediaViewObject.setOriginalUrl(MonetPeerBuild.getFullAvatarUrl(mAvatarURL));
                viewObjects.add(mediaViewObject);
                MediaViewActivity.startMediaViewAcitivity(this, 0, viewObjects, 3);
            }
        } else if (id == R.id.sp_edit_profile_input_gender) {
            // Choosing an item only changes the label through MSG_ON_SELECT_MALE or
            // MSG_ON_SELECT_FEMALE; the gender reaches the profile in saveUIData.
            new ContextMenuDialog(this, null).Show(this, TSLProxy.trans("Select your gender"), new String[]{
                    TSLProxy.trans("Male"),
                    TSLProxy.trans("Female"),
            }, new int[]{
                    MSG_ON_SELECT_MALE,
                    MSG_ON_SELECT_FEMALE,
            }
            );
        } else if (id == R.id.sp_edit_profile_input_name) {
            // Name editing needs a connection; the trimmed current label is passed in as the
            // starting text.
            if (NetworkStateManager.isConnected()) {
                if (mMonetPeerBuild.getMonetPeer2() != null) {

                    Intent intent = new Intent(this, EditNameActivity.class);
                    String s = mNameContent.getText().toString();
                    s = s.trim();
                    intent.putExtra("EXT_TEXT", s);
                    // This code must match the REQUEST_CODE_EDIT_NAME case in onActivityResult, which reads the
                    // edited name back from "EXT_TEXT".
                    startActivityForResult(intent, EditNameActivity.REQUEST_CODE_EDIT_NAME);
                }
            } else {
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            }
        }

    }

    private void startUpdateAvatar() {
        if (mAvatar != null) {
            // An empty URL or one ending in "unknown.png" shows the default picture, and any
            // pending load is cancelled first so that it cannot replace the default later.
            if (Util.isNullOrEmpty(mAvatarURL) || mAvatarURL.endsWith("unknown.png")) {
                ImageLoaderProxy.getInstance().cancelImageLoad(mAvatar);
                mAvatar.setImageResource(R.drawable.dj_default_profile_picture);
            } else {
                // Network images load with the default picture as a placeholder, and the listener
                // tracks what has loaded.
                ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl,
                        mAvatarURL,
                        mAvatar, R.drawable.dj_default_profile_picture,
                        mAvatarLoadingListener,
                        Bitmap.Config.ARGB_8888
                        );
            }
        }
    }

    @Override
    public void handlerTask(int taskId, int param1, int param2, Object param) {
        switch (taskId) {
            case MSG_UPDATA_AVATAR: {
                startUpdateAvatar();
            }
            break;
            case MSG_ON_TAKE_PHOTO_FOR_AVATAR: {
                MediaProxyPhoto.captureImageWithCut(this, Configs.GetProfileAvatarWidth(),
                        SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(),
                        Configs.GetMaxProfileAvatarQuality());
            }
            break;
            case MSG_ON_CHOOSE_PICTURE_FOR_AVATAR: {
                MediaProxyPhoto.selectImageWithCut(this, Configs.GetProfileAvatarWidth(),
                        Configs.GetProfileAvatarWidth(),
                        SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(),
                        Configs.GetMaxProfileAvatarQuality());
            }
            break;
            case MSG_ON_UPDATE_PROFILE: {
                // The param is the first value from the ID_ON_UPDATE_MYSELF notification, passed
                // on by onNotify.
                MonetPeer2 MonetPeer2 = (MonetPeer2) param;
                reshfreshUI(MonetPeer2);
            }
            break;
            case MSG_START_UPLOAD_AVATAR: {
                mUploadAvatarLoading.setVisibility(View.VISIBLE);
            }
            break;
            case MSG_END_UPLOAD_AVATAR: {
                mUploadAvatarLoading.setVisibility(View.INVISIBLE);
            }
            break;
            case MSG_ON_SET_DATE: {
                // The param is an int array of year, zero-based month and day; for example {1990,
                // 0, 1} becomes midnight on 1 January 1990 in local time.
                int[] ary = (int[]) param;
                GregorianCalendar cal_now = new GregorianCalendar(ary[0], ary[1], ary[2]);
                Date date = cal_now.getTime();
                mMonetPeerBuild.setBirthday(date.getTime());
                // The label is filled from the stored value, so it shows the date just set unless
                // that value is 0.
                if (mMonetPeerBuild.getMonetPeer2().getBirthday() != 0L) {
                    mBirthdayContent.setText(TimeUtil.toMDY(mMonetPeerBuild.getMonetPeer2().getBirthday()));
                } else {
                    mBirthdayContent.setText(TSLProxy.trans("Please select your gender"));
                }
                // Each birthday change adds a statistics log entry.
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_PROFILE_EDIT_BIRTHDAY));
            }
            break;
            case MSG_ON_SELECT_FEMALE: {
                // Only the label changes here; saveUIData reads it back when the profile is saved.
                mGenderContent.setText(TSLProxy.trans("Female"));
            }
            break;
            case MSG_ON_SELECT_MALE: {
                mGenderContent.setText(TSLProxy.trans("Male"));
            }
            break;
            default: {
                super.handlerTask(taskId, param1, param2, param);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped and leave any pending result as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The request code is stored before the switch so that dealWidthActivityResult knows what
        // to act on.
        mLastResultRequestCode = requestCode;
        switch (requestCode) {
            // photo selected with cut
            case MediaProxyPhoto.REQUEST_CODE_PHOTO_VIEW: {
                // Request REQUEST_CODE_PHOTO_VIEW expects a PhotoData under "EXT_PHOTO_PATH"; its path is uploaded
                // later by dealWidthActivityResult.
                PhotoData photoData = (PhotoData) data.getExtras().getSerializable("EXT_PHOTO_PATH");
                // Only the path is kept; the upload starts in dealWidthActivityResult.
                mLastActivityResult = photoData.mPhotoPath;
            }
            break;
            // nick name edited
            case EditNameActivity.REQUEST_CODE_EDIT_NAME: {
                String name = data.getExtras().getString("EXT_TEXT");
                // The name is shown at once but is stored in mMonetPeerBuild only by saveUIData.
                mNameContent.setText(name);
                EmotionUtil.ReplaceEmotion(mNameContent);
            }
            break;
        }
        // This is called directly here; if CoreApp is not ready, the pending code and path stay
        // stored for a later call of this method.
        dealWidthActivityResult();
    }

    @Override
    protected void dealWidthActivityResult() {
        // Only a photo result starts an upload; for other codes such as a name edit, the pending
        // state is just cleared.
        if (CoreApp.IsReady() && mLastResultRequestCode > -1) {
            switch (mLastResultRequestCode) {
                case MediaProxyPhoto.REQUEST_CODE_PHOTO_VIEW: {
                    onSetNewAvatar(mLastActivityResult);
                }
                break;
            }
            mLastActivityResult = null;
            mLastResultRequestCode = -1;
        }
    }

    private void reshfreshUI(MonetPeer2 MonetPeer2) {
        if (MonetPeer2 != null) {
            // As in onSucceeded, the avatar reloads only when the peer brings a new, non-empty
            // URL.
            if (!Util.isNullOrEmpty(MonetPeer2.getAvatarUrl()) && !MonetPeer2.getAvatarUrl().equals(mAvatarURL)) {
                mAvatarURL = MonetPeer2.getAvatarUrl();
                new KTask(this, MSG_UPDATA_AVATAR).PostToUI(null, 200);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // This removes the listener registered in initUIData, so notifications stop reaching this
        // screen before it is torn down.
        AutoEventRegistration.unregisterEvent(EventType.ID_ON_UPDATE_MYSELF, this);
        super.onDestroy();
    }

    @Override
    public void onNotify(Object subject, int typeCode, Object... aValue) {
        // Profile updates are posted to the UI thread; other event types go to the base class.
        switch (typeCode) {
            case EventType.ID_ON_UPDATE_MYSELF:
                // ID_ON_UPDATE_MYSELF carries the updated peer as its first value; it is passed to the UI
                // thread, and reshfreshUI ignores null peers.
                new KTask(this, MSG_ON_UPDATE_PROFILE).PostToUI(aValue[0]);
                break;
            default:
                super.onNotify(subject, typeCode, aValue);
                break;
        }
    }

}
