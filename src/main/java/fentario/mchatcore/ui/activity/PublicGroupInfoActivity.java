/*
 * Shows a public group's profile (avatar, name, PIN, topic, description, member count and mute
 * switch) from a MoPublicGroup passed in the intent, and lets the user join, open the chat, add
 * members, or open the participants, gallery or edit-profile screens. onCreateCustom binds the
 * views and asks PublicGroupManager for fresh info. The refreshed group list arrives in onNotify,
 * which posts it as MSG_ON_PUBLIC_GROUP_INFO_CHANGE, and handlerTask then swaps in the matching
 * group and reruns initUI. Manager calls made with a KWeakTask report back to handlerTask by task
 * code, where the loading bar is dismissed and alerts are chosen. mPublicGroupObject is the state
 * read by the click, task and mute handlers; initUI finishes the activity when it is null.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentario.proto.group.member.MemberFlag;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.publicgroup.TErrorNo;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupBuild;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.MediaViewObject;
import fentario.mchatcore.ui.selectmulticontact.SelectContactMultiFactory;
import fentario.mchatcore.ui.widget.CheckBoxExpend;
import fentario.mchatcore.ui.widget.FoldableTextView;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class PublicGroupInfoActivity extends BaseActivity implements ITaskHandler, View.OnClickListener, CheckBoxExpend.OnCheckedChangeExpendListener {

    /**
     * Intent extra key for the serialized MoPublicGroup this screen shows. onClick also uses it to
     * pass the group to the gallery screen, and the edit-profile screen receives the same literal
     * string.
     */
    public final static String PUBLIC_GROUP_OBJECT_KEY = "PUBLIC_GROUP_OBJECT_KEY";

    private static final String TAG = "PublicGroupInfoActivity";
    /**
     * Local task codes handled in handlerTask's switch next to PublicGroupManager's MSG_
     * constants. Because they share one switch, a value equal to one of those constants would be a
     * duplicate case label.
     */
    private static final int MSG_EXIT_PUBLIC_GROUP = 5188;
    private static final int MSG_ON_PUBLIC_GROUP_INFO_CHANGE = 5189;

    /**
     * result key set after the user has exited the group
     */
    public final static String EXT_DELETE = "EXIT_DELETE";

    private View mTitleView = null;

    private ImageView mAvatarImageView = null;
    private TextView mGroupNameTextView = null;
    private TextView mPinTextView = null;

    private TextView mTopicContentTextView = null;
    private View mDescription = null;
    private FoldableTextView mDescriptionContentTextView = null;

    private View mGallery;
    private static final int GALLERY_SIZE = 4;
    /**
     * Four thumbnail slots, filled by index 0 to 3 in onCreateCustom.
     */
    private ImageView[] mGalleryPictures = new ImageView[GALLERY_SIZE];

    private View mParticipantsView = null;
    private TextView mParticipantsContentTextView = null;

    private View mAddParticipants = null;

    private CheckBoxExpend mCheckBoxExpend = null;

    private Button mJoinButton = null;

    private Button mStarChatButton = null;

    private MoPublicGroup mPublicGroupObject =  null;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // Both layouts must define every id looked up below, because each findViewById result is
        // used without a null check.
        if (Configs.IsRTL())
            setContentView(R.layout.pg_public_group_info_rtl);
        else
            setContentView(R.layout.pg_public_group_info);

        mTitleView = findViewById(R.id.public_group_info_title);
        mAvatarImageView = (ImageView) findViewById(R.id.avatar);
        mGroupNameTextView = (TextView) findViewById(R.id.group_name);
        mPinTextView = (TextView) findViewById(R.id.pin);
        mTopicContentTextView = (TextView) findViewById(R.id.topic_content);
        mDescription = findViewById(R.id.description);
        mDescriptionContentTextView = (FoldableTextView) findViewById(R.id.description_content);
        mGallery = findViewById(R.id.gallery);
        mGalleryPictures[0] = (ImageView) findViewById(R.id.gallery_icon1);
        mGalleryPictures[1] = (ImageView) findViewById(R.id.gallery_icon2);
        mGalleryPictures[2] = (ImageView) findViewById(R.id.gallery_icon3);
        mGalleryPictures[3] = (ImageView) findViewById(R.id.gallery_icon4);

        mParticipantsView = findViewById(R.id.participants);
        mParticipantsContentTextView = (TextView) findViewById(R.id.participants_content);

        mAddParticipants = findViewById(R.id.add_participants);
        mCheckBoxExpend = (CheckBoxExpend) findViewById(R.id.mo_check_box_expend_notification);

        mJoinButton = (Button) findViewById(R.id.join_button);
        mStarChatButton = (Button) findViewById(R.id.start_chat_button);

        // Static section titles and button labels go through TSLProxy.trans before display.
        TextView tv = (TextView) findViewById(R.id.topic_title);
        tv.setText(TSLProxy.trans("Topic"));
        tv = (TextView) findViewById(R.id.description_title);
        tv.setText(TSLProxy.trans("Description"));
        tv = (TextView) findViewById(R.id.gallery_title);
        tv.setText(TSLProxy.trans("Gallery"));
        tv = (TextView) findViewById(R.id.participants_title);
        tv.setText(TSLProxy.trans("Participants"));
        tv = (TextView) findViewById(R.id.add_participants_text);
        tv.setText(TSLProxy.trans("Add Participants"));
        // This looks up join_button and start_chat_button again; they are the same views already
        // stored in mJoinButton and mStarChatButton.
        Button btn = (Button) findViewById(R.id.join_button);
        btn.setText(TSLProxy.trans("Join"));
        btn = (Button) findViewById(R.id.start_chat_button);
        btn.setText(TSLProxy.trans("Message"));
        mCheckBoxExpend.setTitle(TSLProxy.trans("Mute"));

        // Without this extra, mPublicGroupObject stays null, and initUI hides the layout and
        // finishes the activity.
        if (getIntent().hasExtra(PUBLIC_GROUP_OBJECT_KEY))
            mPublicGroupObject = (MoPublicGroup) getIntent().getSerializableExtra(PUBLIC_GROUP_OBJECT_KEY);

        if (mPublicGroupObject != null) {
            // This asks the server for fresh info with no task handler. The answer comes back only
            // through ID_ON_PUBLIC_GROUP_INFO_CHANGE in onNotify.
            PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(null, false, mPublicGroupObject.getGroupId());
        }

        // The title view's listener is not set here. initUI sets it, because it depends on the
        // user's role and has to be reset on every refresh.
        mAvatarImageView.setOnClickListener(this);
        mParticipantsView.setOnClickListener(this);
        mAddParticipants.setOnClickListener(this);
        mJoinButton.setOnClickListener(this);
        mStarChatButton.setOnClickListener(this);
        mGallery.setOnClickListener(this);

        // initUI also runs again after each refresh, so every view state it touches is set both
        // ways rather than only turned on.
        initUI();
    }

    private void initUI() {
        MoLog.d(TAG, "start to init UI");
        // Guards every later dereference of mPublicGroupObject in this method. The whole info
        // layout is hidden so nothing half-filled shows while the activity finishes.
        if (mPublicGroupObject == null) {
            MoLog.d(TAG, "mPublicGroupObject is null, return stop initUI");
            findViewById(R.id.public_group_info_layout).setVisibility(View.GONE);
            finish();
            return;
        }

        // Only an owner or admin can tap the title to open the edit-profile screen. For any other
        // role the listener is cleared and clicks are disabled, so a listener set by an earlier
        // initUI run does not survive a role change.
        if (mPublicGroupObject.getMyRoleInThisGroup().compareTo(TRoleInGroup.E_ROLE_OWNER) == 0 ||
                mPublicGroupObject.getMyRoleInThisGroup().compareTo(TRoleInGroup.E_ROLE_ADMIN) == 0) {
            mTitleView.setOnClickListener(this);
        } else {
            mTitleView.setOnClickListener(null);
            mTitleView.setClickable(false);
        }

        // An empty or null icon shows the default drawable. Otherwise the network URL is loaded,
        // with the same drawable as placeholder and in ARGB_8888.
        if (Util.isNullOrEmpty(mPublicGroupObject.getIcon()))
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.ic_default_profile_publicgroup, mAvatarImageView);
        else
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl,
                mPublicGroupObject.getIcon(), mAvatarImageView, R.drawable.ic_default_profile_publicgroup, null, Bitmap.Config.ARGB_8888);

        mGroupNameTextView.setText(mPublicGroupObject.getName());
        // For example, with PIN "AB12" and an unchanged format string this displays "PIN: AB12".
        mPinTextView.setText(String.format(TSLProxy.trans("PIN: %s"), mPublicGroupObject.getPin()));
        if (mPublicGroupObject.getMoPublicGroupTopic() != null)
            mTopicContentTextView.setText(mPublicGroupObject.getMoPublicGroupTopic().getName(Configs.IsRTL()));
        else
            mTopicContentTextView.setText("");
        // The description row and its separator line are hidden or shown together, so an empty
        // description leaves no stray divider.
        if (Util.isNullOrEmpty(mPublicGroupObject.getDesc())) {
            mDescription.setVisibility(View.GONE);
            findViewById(R.id.description_interval_line).setVisibility(View.GONE);
        } else {
            mDescription.setVisibility(View.VISIBLE);
            findViewById(R.id.description_interval_line).setVisibility(View.VISIBLE);
            mDescriptionContentTextView.setText(mPublicGroupObject.getDesc());
        }
        mParticipantsContentTextView.setText(String.valueOf(mPublicGroupObject.getCurrentMemberNum()));

        // The separator is made visible first; the membership branch below hides it again for
        // non-members.
        findViewById(R.id.notification_interval_line).setVisibility(View.VISIBLE);

        // A null member flag counts as not muted.
        if ((mPublicGroupObject.getMemberFlag() != null) &&
                (mPublicGroupObject.getMemberFlag().compareTo(MemberFlag.MUTE) == 0))
            mCheckBoxExpend.setChecked(true, false);
        else
            mCheckBoxExpend.setChecked(false, false);
        // On the first initUI run the initial setChecked happens before any listener is attached.
        // On later runs the listener from the earlier call is already in place.
        mCheckBoxExpend.setOnCheckedChangeListener(this);

        // Non-members cannot open participants, see neither the add row nor the mute switch, and
        // get Join instead of Message. For members, the add row's visibility is decided by the
        // role switch below.
        if (mPublicGroupObject.getMyRoleInThisGroup().compareTo(TRoleInGroup.E_NOT_IN_GROUP) == 0) {
            mParticipantsView.setClickable(false);
            mAddParticipants.setVisibility(View.GONE);
            findViewById(R.id.add_participants_interval_line).setVisibility(View.GONE);
            mCheckBoxExpend.setVisibility(View.GONE);
            findViewById(R.id.notification_interval_line).setVisibility(View.GONE);
            mJoinButton.setVisibility(View.VISIBLE);
            mStarChatButton.setVisibility(View.GONE);
        } else {
            mParticipantsView.setClickable(true);
            mCheckBoxExpend.setVisibility(View.VISIBLE);
            findViewById(R.id.notification_interval_line).setVisibility(View.VISIBLE);
            mJoinButton.setVisibility(View.GONE);
            mStarChatButton.setVisibility(View.VISIBLE);
        }

        // Owners and admins see the add-participants row and normal members do not. Any other role
        // falls to default and keeps what the block above set, which for E_NOT_IN_GROUP is hidden.
        switch (mPublicGroupObject.getMyRoleInThisGroup()) {
            case E_ROLE_OWNER:
            case E_ROLE_ADMIN:
               mAddParticipants.setVisibility(View.VISIBLE);
               findViewById(R.id.add_participants_interval_line).setVisibility(View.VISIBLE);
               break;
            case E_ROLE_NORMAL_MEMBER:
               mAddParticipants.setVisibility(View.GONE);
               findViewById(R.id.add_participants_interval_line).setVisibility(View.GONE);
               break;
            default:
                break;
        }

    }

    private void setGalleryData() {
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected String getMainTitle() {
        // Falls back to a generic title when no group was passed.
        return mPublicGroupObject == null ? TSLProxy.trans("Group Info") : mPublicGroupObject.getName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for fresh info each time the screen returns to the foreground, for example after
        // the edit or join screens close. Any change then reaches initUI through onNotify and
        // handlerTask.
        if (mPublicGroupObject != null) {
            PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(null, false, mPublicGroupObject.getGroupId());
        }
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        // Extends the base class's event list with the info-change event, and builds a new list if
        // the base returns null.
        ArrayList<Integer> lst = super.getEventArrayList();
        if (lst == null)
            lst = new ArrayList<Integer>();

        // public group info change notification
        lst.add(EventType.ID_ON_PUBLIC_GROUP_INFO_CHANGE);

        return lst;
    }

    @Override
    public void onNotify(Object sender, int eventName, Object... data) {
        // The group list is not applied here. It is handed to handlerTask through KTask.PostToUI,
        // and this event returns without calling super; all other events go to the base class.
        switch (eventName) {
        case EventType.ID_ON_PUBLIC_GROUP_INFO_CHANGE:
            if (data != null && data.length > 0) {
                // Unchecked cast: data[0] is expected to be an ArrayList of MoPublicGroup.
                ArrayList<MoPublicGroup> publicGroups = (ArrayList<MoPublicGroup>) data[0];
                new KTask(this, MSG_ON_PUBLIC_GROUP_INFO_CHANGE).PostToUI(publicGroups);
            }
            return;
        }
        super.onNotify(sender, eventName, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent i) {
        // Results other than RESULT_OK are dropped for every request code, including codes the
        // base class would handle.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // contacts picked for adding to the public group
            case SelectContactMultiFactory.SELECT_CONTACT_MULTI_SUCCESS:
                // The picker returns the chosen contacts as an integer list. The add-member result
                // comes back to handlerTask as MSG_PUBLIC_GROUP_ADD_MEMBER_SUCCESS or _FAILED, and
                // both cases dismiss this loading bar.
                ArrayList<Integer> result = i.getIntegerArrayListExtra("SELECT_CONTACT_MULTI_RESULT");
                PublicGroupManager.getInst().handlerOnPublicGroupAddMemberAsync(new KWeakTask(this), mPublicGroupObject.getGroupId(), result, true);
                showLoadingBar("");
                break;
            default:
                super.onActivityResult(requestCode, resultCode, i);
        }
    }

    @Override
    public void handlerTask(int taskCode, int arg0, int arg1, Object data) {

        switch (taskCode) {
        // add member succeeded
        case PublicGroupManager.MSG_PUBLIC_GROUP_ADD_MEMBER_SUCCESS: {
            dismissLoadingBar();
            break;
        }
        // add member failed
        case PublicGroupManager.MSG_PUBLIC_GROUP_ADD_MEMBER_FAILED: {
            dismissLoadingBar();
            // Only EGroupFull produces an alert. Null data or any other error leaves msg empty, so
            // nothing is shown.
            String msg = "";
            if (data != null) {
                TErrorNo error = (TErrorNo) data;
                switch (error) {
                case EGroupFull:
                    msg= TSLProxy.trans("You have reached the limit to add more participants.");
                    break;
                default:
                    break;
                }
            }

            if (!Util.isNullOrEmpty(msg))
                CoreApp.ShowAlert(this, null, msg, null, null);
            break;
        }
        // join succeeded
        case PublicGroupManager.MSG_PUBLIC_GROUP_JOIN_WITHOUT_VERIFY_SUCCESS: {
            dismissLoadingBar();
            break;
        }
        // join failed
        case PublicGroupManager.MSG_PUBLIC_GROUP_JOIN_WITHOUT_VERIFY_FAILED: {
            dismissLoadingBar();
            // A generic failure text is shown unless the error is EGroupFull or ELimitReached,
            // which get specific texts.
            String msg = TSLProxy.trans("Fail to join the group.");
            if (data != null) {
                TErrorNo error = (TErrorNo) data;
                switch (error) {
                case EGroupFull:
                    msg = TSLProxy.trans("The group have been full.");
                    break;
                case ELimitReached:
                    msg = TSLProxy.trans("Oops, you have reached the limit to join new groups.");
                    break;
                default:
                    break;
                }
            }
            CoreApp.ShowAlert(this, null, msg, null, null);
            break;
        }
        // exit succeeded
        case PublicGroupManager.MSG_PUBLIC_GROUP_DELETE_SUCCESS:
            dismissLoadingBar();
            // Returns EXT_DELETE = true with RESULT_OK so the caller can tell that the user left
            // the group, then closes this screen.
            Intent intent = new Intent();
            intent.putExtra(PublicGroupInfoActivity.EXT_DELETE, true);
            setResult(RESULT_OK, intent);
            finish();
            break;
        // exit failed
        case PublicGroupManager.MSG_PUBLIC_GROUP_DELETE_FAILED:
            dismissLoadingBar();
            // EExitGroupFailedNow gets the owner-specific alert. Every other error code gets a
            // short connectivity note.
            TErrorNo error = (TErrorNo) data;
            if (error.compareTo(TErrorNo.EExitGroupFailedNow) == 0) {
                CoreApp.ShowAlert(this, null, TSLProxy.trans("Sorry. Group owner cannot exit the group at the moment."), null, null);
            } else {
                CoreApp.ShowShortNote(TSLProxy.trans("Please check your Internet connection."));
            }
            break;
        case MSG_EXIT_PUBLIC_GROUP:
            // Connectivity is checked before any loading bar is shown. The delete result returns
            // here as MSG_PUBLIC_GROUP_DELETE_SUCCESS or _FAILED.
            if (NetworkStateManager.isConnected()) {
                showLoadingBar(TSLProxy.trans("Processing..."));
                PublicGroupManager.getInst().handlerOnPublicGroupDeleteFromServerAsync(new KWeakTask(PublicGroupInfoActivity.this),
                        mPublicGroupObject.getGroupId(), true, true);
            } else {
                CoreApp.ShowNote(TSLProxy.trans("No Internet Connection"));
            }
            break;
        case MSG_ON_PUBLIC_GROUP_INFO_CHANGE:
            ArrayList<MoPublicGroup> publicGroups = (ArrayList<MoPublicGroup>) data;
            // Looks for the first non-null group whose id equals the current one, replaces
            // mPublicGroupObject with it and redraws. If no entry matches, the screen stays as it
            // was.
            for (MoPublicGroup publicGroup : publicGroups) {
                if (publicGroup != null && publicGroup.getGroupId() == mPublicGroupObject.getGroupId()) {
                    mPublicGroupObject = publicGroup;
                    initUI();
                    break;
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // When the icon is non-empty, tapping the avatar opens the media viewer with a single item
        // built from the full-size avatar URL. An empty icon does nothing.
        if (id == R.id.avatar) {
            String url = mPublicGroupObject.getIcon();
            if (!Util.isNullOrEmpty(url)) {
                ArrayList<MediaViewObject> mediaViewObjects = new ArrayList<>();
                MediaViewObject mediaViewObject = new MediaViewObject();
                mediaViewObject.setMediaType(1);
                mediaViewObject.setOriginalUrl(MonetPeerBuild.getFullAvatarUrl(url));
                mediaViewObjects.add(mediaViewObject);

                MediaViewActivity.startMediaViewAcitivity(this, 0, mediaViewObjects, 3);
            }
        } else if (id == R.id.add_participants) {
            // Free slots are max minus current. For example, max 500 and current 500 gives 0, so
            // the limit alert appears; current 499 gives 1, so the picker opens, and its result
            // returns through onActivityResult.
            if (mPublicGroupObject.getMaxMemberNumber() - mPublicGroupObject.getCurrentMemberNum() > 0)
                SelectContactMultiFactory.doPublicGroupAdd(this, "public_group_info", mPublicGroupObject);
            else
                CoreApp.ShowAlert(this, null, TSLProxy.trans("Contact Limit Exceeded."), null, null);
        } else if (id == R.id.participants) {
            // Records a statistics entry, then opens the participant list with the group id and
            // the role as its int value.
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_PUBLIC_GROUP_INFO_PARTICIPANTS)
                .putParam("group_id", mPublicGroupObject.getGroupId()));
            Intent intent = new Intent(PublicGroupInfoActivity.this, PublicGroupParticipantActivity.class);
            intent.putExtra("PUBLIC_GROUP_ID_KEY", mPublicGroupObject.getGroupId());
            intent.putExtra("PUBLIC_GROUP_ROLE_KEY", mPublicGroupObject.getMyRoleInThisGroup().getIntValue());
            startActivity(intent);
        } else if (id == R.id.join_button) {
            // Always passes needAuth = true, so the join goes through PublicGroupJoinActivity's
            // request screen.
            doJoinGroup(mPublicGroupObject, true);
        } else if (id == R.id.start_chat_button) {
            doStartChat();
        } else if (id == R.id.gallery) {
            Intent galleryIntent = new Intent(PublicGroupInfoActivity.this, PublicGroupGalleriesActivity.class);
            galleryIntent.putExtra(PublicGroupInfoActivity.PUBLIC_GROUP_OBJECT_KEY, mPublicGroupObject);
            startActivity(galleryIntent);
        } else if (id == R.id.public_group_info_title) {
            // Reached only for owners and admins, because initUI sets the title listener only for
            // those roles.
            Intent publicGroupEditProfileIntent = new Intent(PublicGroupInfoActivity.this, PublicGroupEditProfileActivity.class);
            publicGroupEditProfileIntent.putExtra("IS_FOR_UPDATE_KEY", true);
            publicGroupEditProfileIntent.putExtra("PUBLIC_GROUP_OBJECT_KEY", mPublicGroupObject);
            startActivity(publicGroupEditProfileIntent);
        }
    }

    @Override
    public void onCheckedChanged(CheckBoxExpend expend, boolean isChecked) {
        // Records the toggle as 1 or 0, then sends the new flag to the server: MUTE when checked,
        // RECEIVE_MSG when not.
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_PUBLIC_GROUP_INFO_MUTE_SETTING)
                .putParam("group_id", mPublicGroupObject.getGroupId())
                .putParam("on", isChecked ? 1 : 0));
        PublicGroupManager.getInst().handlerOnSetMemberFlag(new KWeakTask(this), mPublicGroupObject.getGroupId(),
                isChecked ? MemberFlag.MUTE : MemberFlag.RECEIVE_MSG, true);
        // Copies the new flag into mPublicGroupObject at once, without waiting for the server, so
        // a later initUI shows the switch in its new state. A server refresh replaces the whole
        // object anyway.
        MoPublicGroupBuild build = new MoPublicGroupBuild(mPublicGroupObject);
        build.setMemberFlag(isChecked ? MemberFlag.MUTE : MemberFlag.RECEIVE_MSG);
        build.megerTo(mPublicGroupObject);
    }

    private void doJoinGroup(MoPublicGroup publicGroup, boolean needAuth) {
        if (needAuth) {
            // The whole group object is passed under "PUBLIC_GROUP_ID_KEY", which
            // PublicGroupJoinActivity reads back as a serializable MoPublicGroup.
            Intent intent = new Intent(PublicGroupInfoActivity.this, PublicGroupJoinActivity.class);
            intent.putExtra("PUBLIC_GROUP_ID_KEY", publicGroup);
            startActivity(intent);
        } else {
            // Direct join without a request. It only starts when connected, and the loading bar is
            // shown after the call is queued.
            if (NetworkStateManager.isConnected()) {
                // The loading bar is dismissed by task MSG_PUBLIC_GROUP_JOIN_WITHOUT_VERIFY_SUCCESS or MSG_PUBLIC_GROUP_JOIN_WITHOUT_VERIFY_FAILED.
                PublicGroupManager.getInst().handlerOnPublicGroupJoinWithoutVerifyAsync(new KWeakTask(this), publicGroup.getGroupId(), true);
                showLoadingBar(TSLProxy.trans("Processing..."));
            } else {
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            }
        }
    }

    private void doStartChat() {
        Intent startChatIntent = new Intent(PublicGroupInfoActivity.this,
                ChatActivity.class);
        // If a ChatActivity is already in the task, the activities above it are cleared and that
        // instance receives this intent instead of a new one being created.
        startChatIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startChatIntent.putExtra("EXT_CHAT_PUBLIC_GROUP_ID", mPublicGroupObject.getGroupId());
        startActivity(startChatIntent);
    }
}
