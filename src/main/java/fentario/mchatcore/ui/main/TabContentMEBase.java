/*
 * Shared base for the Me tab: it inflates the page header (avatar, VIP badge, name, PIN), keeps
 * the user's own profile in mMe, and leaves the content rows to subclasses through initContentUI,
 * onUpdateProfile, enableContentUI and getCoverUrl. It registers as an observer in the constructor
 * and unregisters in onDestroy. Profile events and upload callbacks are posted as KTask messages
 * to handlerTask. initUI builds the views on first use, and reshfreshUI applies a newer peer to
 * views that already exist. Both post a delayed avatar load, and the image listener tags the view
 * with the loaded URL so the same URL is not loaded again.
 */
package fentario.mchatcore.ui.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.PhotoUploadPhotoAsAvatarRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.activity.EditProfileActivitySP;
import fentario.mchatcore.ui.galleryphoto.MediaProxyPhoto;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public abstract class TabContentMEBase implements TabFactory, FentarioObserver
        , View.OnClickListener, ITaskHandler, IRequestHandler {
    /**
     * Task codes that handlerTask handles; a subclass posting its own codes has to pick values
     * that differ from these.
     */
    private static final int MSG_SHOW_DIALOG = 2007;
    private static final int MSG_CLOSE_DIALOG = 2006;
    private static final int MSG_END_UPLOAD_AVATAR = 2010;
    private static final int MSG_UPDATA_AVATAR_OR_COVER = 2009;
    private static final int MSG_SET_STATUS_SUCCESSFUL = 2008;
    private static final int MSG_ON_UPDATE_PROFILE = 2003;
    private static final int MSG_EDIT_TAGLINE_CANCEL = 2005;
    private static final int MSG_EDIT_TAGLINE_OK = 2004;
    private static final int MSG_ON_TAKE_PHOTO_FOR_AVATAR = 2001;
    private static final int MSG_ON_CHOOSE_PICTURE_FOR_AVATAR = 2002;
    protected BaseActivity mContext;
    private static final int MSG_ON_DECODED_AVATAR = 2000;


    protected View mContent;

    private ImageView mAvatar;

    protected ImageView mVipMarkIcon;
    private TextView mName;
    /**
     * Avatar URL to display; it starts empty, so a load before any profile arrives only falls back
     * to the default picture.
     */
    private String mFullAvatarURL = "";
    /**
     * Shown by MSG_SHOW_DIALOG, then dismissed and set back to null by MSG_CLOSE_DIALOG.
     */
    private ProgressDialog mDialog;
    protected RelativeLayout mIndicatorView;
    protected ImageView mTabHighlightImage;

    /**
     * The user's own profile from ContactsManager; it can stay null until a later lookup in inTab
     * or an ID_ON_UPDATE_MYSELF event supplies it.
     */
    protected MonetPeer2 mMe;

    /**
     * Events are registered before any view exists; onNotify only posts tasks, and
     * MSG_ON_UPDATE_PROFILE calls initUI if mContent is still null.
     */
    public TabContentMEBase(BaseActivity context) {
        mContext = context;
        AutoEventRegistration.registerEvent(this);
        mMe = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
    }

    @Override
    public View getContent() {
        // Created once on first request; the tag passed to createTabContent is ignored.
        if (mContent == null) {
            mContent = createTabContent("");
        }
        return mContent;
    }

    @Override
    public View createTabContent(String tag) {
        initUI();
        return mContent;
    }

    private void initUI() {
        // True only when this call inflates the page, which tells the subclass whether this is the
        // first build.
        boolean initContentUI = false;
        if (mContent == null) {
            if (Configs.IsRTL()) {
                mContent = CoreApp.Inflate(mContext, R.layout.pg_me_rtl);
            } else {
                mContent = CoreApp.Inflate(mContext, R.layout.pg_me);
            }
            mAvatar = (ImageView) mContent.findViewById(R.id.avatar);
            mVipMarkIcon = (ImageView) mContent.findViewById(R.id.avatar_vip_icon);

            mName = (TextView) mContent.findViewById(R.id.name);
            mContent.findViewById(R.id.edit_profile_layout).setOnClickListener(this);
            initContentUI = true;
        }

        // Header fields are filled only when a profile is known; onUpdateProfile runs here before
        // initContentUI, so on the first build the subclass rows do not exist yet.
        if (mMe != null) {
            mName.setText(mMe.getName());
            EmotionUtil.ReplaceEmotion(mName);
            onUpdateProfile();
            mFullAvatarURL = mMe.getAvatarUrl();
            // The PIN label is hidden for a null or empty PIN; otherwise it shows the PIN through
            // the translated "PIN: %s" template.
            if (Util.isNullOrEmpty(mMe.getPIN())) {
                mContent.findViewById(R.id.me_pin_value).setVisibility(View.GONE);
            } else {
                mContent.findViewById(R.id.me_pin_value).setVisibility(View.VISIBLE);
                ((TextView) mContent.findViewById(R.id.me_pin_value)).setText(String.format(TSLProxy.trans("PIN: %s"), mMe.getPIN()));
            }
        } else {
            mContent.findViewById(R.id.me_pin_value).setVisibility(View.GONE);
        }

        initContentUI(initContentUI);
        // The avatar load is posted with a 200L delay rather than run inline.
        new KTask(this, MSG_UPDATA_AVATAR_OR_COVER).PostToUI(null, 200L);
        // With no profile loaded, the avatar and the subclass rows stay disabled.
        enableUI(mMe != null);
    }

    /**
     * Applies a newer peer to views that are already built, so mName and the PIN view must exist;
     * callers make sure mContent is set first. A null peer is ignored.
     */
    private void reshfreshUI(MonetPeer2 peer2) {
        if (peer2 != null) {
            mMe = peer2;
            mName.setText(mMe.getName());
            EmotionUtil.ReplaceEmotion(mName);
            onUpdateProfile();
            mFullAvatarURL = mMe.getAvatarUrl();
            if (Util.isNullOrEmpty(mMe.getPIN())) {
                mContent.findViewById(R.id.me_pin_value).setVisibility(View.GONE);
            } else {
                mContent.findViewById(R.id.me_pin_value).setVisibility(View.VISIBLE);
                ((TextView) mContent.findViewById(R.id.me_pin_value)).setText(String.format(TSLProxy.trans("PIN: %s"), mMe.getPIN()));
            }
            // mMe was just set to a non-null peer, so this always enables the UI.
            enableUI(mMe != null);
            new KTask(this, MSG_UPDATA_AVATAR_OR_COVER).PostToUI(null, 200L);
        }
    }


    protected abstract void enableContentUI(boolean enabled);

    /**
     * Enables the avatar here and hands the content rows to the subclass; synchronized on this
     * object.
     */
    public synchronized void enableUI(boolean enabled) {
        if (mAvatar != null) {
            mAvatar.setEnabled(enabled);
        }

        enableContentUI(enabled);
    }

    @Override
    public View getIndicatorView() {
        // Default indicator with no red dot; TabContentME replaces it.
        if (mIndicatorView == null) {
            mIndicatorView = (RelativeLayout) CoreApp.Inflate(mContext, R.layout.tab_me_tab);
            TextView label = (TextView) mIndicatorView.findViewById(R.id.tab_me_tab_texts);
            label.setText(TSLProxy.trans("ME"));
        }
        return mIndicatorView;
    }

    protected abstract String getCoverUrl();

    /**
     * The view's tag holds the URL last loaded into it, set by the listener when loading
     * completes. An empty URL, one ending in "unknown.png", or one equal to the tag causes no
     * network load, and the default image is set only when the view has no tag. Example: tag
     * "a.jpg" and url "a.jpg" change nothing, while no tag and url "" show the default picture.
     */
    private void setCoverAndAvatarWithUrl(ImageView imagView, String url, int defualtImageId, ImageLoadingListener listener, Bitmap.Config config) {
        if (imagView != null) {
            Object tag = imagView.getTag();
            String uri = null;
            if (tag != null) {
                uri = imagView.getTag().toString();
            }
            // True when the view carries no loaded URL.
            boolean hasImage = Util.isNullOrEmpty(uri);
            if (Util.isNullOrEmpty(url) || url.endsWith("unknown.png") || url.equals(uri)) {
                if (hasImage) {
                    imagView.setImageResource(defualtImageId);
                }
            } else {
                ImageLoaderProxy.getInstance().displayImage(
                        ImageLoaderProxy.TUrlType.ENetUrl, url, imagView,
                        0, listener, false, 0, false, config);
            }
        }
    }

    private void startUpdateAvatarOrCover() {
        setCoverAndAvatarWithUrl(mAvatar, mFullAvatarURL,
                R.drawable.dj_default_profile_picture,
                mAvatarLoadingListener,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * On success the view is tagged with its URI so later calls with the same URL skip the load;
     * after a failure or cancel the default picture is set only when the view has no tag, so an
     * earlier loaded image stays.
     */
    ImageLoadingListener mAvatarLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            if (view.getTag() == null) {
                ((ImageView) view).setImageResource(R.drawable.dj_default_profile_picture);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            view.setTag(imageUri);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (view.getTag() == null) {
                ((ImageView) view).setImageResource(R.drawable.dj_default_profile_picture);
            }

        }
    };

    @Override
    public ArrayList<Integer> getEventArrayList() {
        // profile update events
        ArrayList<Integer> msgs = new ArrayList<Integer>();
        // The only two events this observer receives; onNotify handles both the same way.
        msgs.add(EventType.ID_ON_UPDATE_MYSELF);
        msgs.add(EventType.ID_ON_UPDATE_MEMBER_SHIP_CONFIG);
        return msgs;
    }

    /**
     * Both events must carry the updated peer as the first argument, and a call with no
     * arguments throws. The refresh is posted to the UI thread.
     */
    @Override
    public void onNotify(Object sender, int type, Object... param) {
        // Any other event type is ignored.
        switch (type) {
            case EventType.ID_ON_UPDATE_MYSELF:
            case EventType.ID_ON_UPDATE_MEMBER_SHIP_CONFIG:
                // The first argument is cast to MonetPeer2 when the task runs.
                new KTask(this, MSG_ON_UPDATE_PROFILE).PostToUI(param[0]);
                break;
        }
    }

    protected abstract void initContentUI(boolean firstinited);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the edit-profile area is handled here; it needs a network connection to open the
        // editor.
        if (id == R.id.edit_profile_layout) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_PROFILE_EDIT));
            if (NetworkStateManager.isConnected()) {
                Intent intent = new Intent(mContext, EditProfileActivitySP.class);
                mContext.startActivity(intent);
            } else {
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            }
        }
    }

    @Override
    public void handlerTask(int type, int arg1, int arg2, Object param) {
        switch (type) {
            // Camera capture is cropped to the avatar width, using the configured maximum upload
            // size and avatar quality.
            case MSG_ON_TAKE_PHOTO_FOR_AVATAR:
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_THUMBNAIL_UPLOAD_CAMERA));
                MediaProxyPhoto.captureImageWithCut(mContext, Configs.GetProfileAvatarWidth(), SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(), Configs.GetMaxProfileAvatarQuality());

                break;
            case MSG_ON_CHOOSE_PICTURE_FOR_AVATAR:
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_THUMBNAIL_UPLOAD_ALBUM));
                // For an album pick the avatar width is passed for both crop sizes, with the same
                // size and quality limits as the camera.
                MediaProxyPhoto.selectImageWithCut(mContext, Configs.GetProfileAvatarWidth(), Configs.GetProfileAvatarWidth(), SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(), Configs.GetMaxProfileAvatarQuality());

                break;
            // If the page has not been built, initUI builds it from the current mMe rather than
            // from the posted peer.
            case MSG_ON_UPDATE_PROFILE:
                if (mContent != null) {
                    reshfreshUI((MonetPeer2) param);
                } else {
                    initUI();
                }
                break;
            case MSG_SHOW_DIALOG:
                // Indeterminate and cancelable; the task's param is the message text.
                mDialog = ProgressDialog.show(mContext, "", (String) param, true, true);
                break;
            case MSG_CLOSE_DIALOG:
                // Setting the dialog to null lets a later MSG_SHOW_DIALOG create a new one.
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    mDialog = null;
                }
                break;
            case MSG_UPDATA_AVATAR_OR_COVER:
                startUpdateAvatarOrCover();
                break;
        }
    }

    @Override
    public void onSucceeded(int returncode, int requestType, Object param, AARequestWrapper requestWrapper) {
        // 14: photo upload as avatar
        if (requestType == 14) {
            // Of the uploaded request's fields, mFullAvatar sets the displayed image and mAvatar
            // goes into the stored profile.
            PhotoUploadPhotoAsAvatarRequest uploadRequest = (PhotoUploadPhotoAsAvatarRequest) requestWrapper;

            /** reload the avatar when a new full-size URL arrives **/
            if (!Util.isNullOrEmpty(uploadRequest.mFullAvatar) && !uploadRequest.mFullAvatar.equals(mFullAvatarURL)) {
                mFullAvatarURL = uploadRequest.mFullAvatar;
                new KTask(this, MSG_UPDATA_AVATAR_OR_COVER).PostToUI(null, 200L);
            }
            // The profile build holds only the user's own id and the new avatar URL, and
            // ContactsManager updates it asynchronously.
            MonetPeerBuild profile = new MonetPeerBuild(Configs.GetUserId());
            profile.setAvatarUrl(uploadRequest.mAvatar);
            ContactsManager.getIns().updateLocalProfileAsync(profile, true);
            // The upload-end task is posted on both the success and the failure path.
            new KTask(this, MSG_END_UPLOAD_AVATAR).PostToUI(null);
        }
    }

    @Override
    public void onFailed(int returncode, int requestType, int failType, AARequestWrapper requestWrapper) {
        // Only an avatar upload failure shows a translated note.
        if (requestType == 14) {
            CoreApp.ShowShortNote(TSLProxy.trans("Fail to upload picture. Please try again later."));
            new KTask(this, MSG_END_UPLOAD_AVATAR).PostToUI(null);
        }
    }

    protected abstract void onUpdateProfile();

    @Override
    public View GetRightButton() {
        return null;
    }

    @Override
    public void onDestroy() {
        // Undoes the constructor's registration; TabContentME destroys its status view before
        // calling this.
        AutoEventRegistration.unregisterEvent(this);
    }

    @Override
    public void OnActivityStart() {

    }

    @Override
    public void OnActivityResume() {

    }

    @Override
    public void OnActivityStop() {

    }

    @Override
    public void inTab() {
        // Tries the local profile again; if it is still missing, a server fetch starts and the
        // page is built or refreshed with whatever is known, which leaves the avatar and rows
        // disabled while mMe is null.
        if (mMe == null) {
            mMe = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
            if (mMe == null) {
                ContactsManagerEx.getIns().getProfileFromServerAsync(null, Configs.GetUserId(), false, true);
            }
        }
        // The first visit builds the views; later visits apply mMe again to refresh name, PIN,
        // rows and avatar.
        if (mContent == null) {
            initUI();
        } else if (mMe != null) {
            reshfreshUI(mMe);
        }
    }

    @Override
    public void outTab() {

    }
}
