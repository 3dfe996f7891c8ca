/*
 * Shows one user's story feed, or the current user's own stories when the target id equals
 * Configs.GetUserId(), in a pull-to-refresh list under a profile header, and lets the viewer
 * comment, like, copy, delete, resend and change the cover photo. initUI reads the target from the
 * intent, builds a fresh header and adapter, then starts the first load through getActivities,
 * which is gated by mIsRequesting and mHasMore and calls GetData, whose StoryController callback
 * fills the adapter. Dialog choices and delayed UI work reach handlerTask as message ids, and
 * story changes made elsewhere arrive in DealWithStoryCacheLogic.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.Cache;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.logic.story.StoryObjectUINode;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.PhotoUploadProfileCover;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.IProfileActivity;
import fentario.mchatcore.ui.adapter.StoryOtherUserListAdapter;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.dialog.StoryCreateGuideDialog;
import fentario.mchatcore.ui.galleryphoto.MediaProxyPhoto;
import fentario.mchatcore.ui.view.story.StoryCommentInputWidget;
import fentario.mchatcore.ui.view.story.StoryContentShowTextView;
import fentario.mchatcore.ui.view.story.StoryCreateActionPanel;
import fentario.mchatcore.ui.view.story.StoryOtherUserListHead;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Implements ITaskHandler so KTask and the dialogs can route message ids back to handlerTask, and
 * StoryCommentInputWidget.OnSendComment so the input widget can deliver text to sendComment; every
 * view field used by these callbacks is set in initUI, so initUI must run first.
 */
public class StoryOtherUserActivity extends StoryBaseActivity implements AdapterView.OnItemClickListener,ITaskHandler, View.OnClickListener, AbsListView.OnScrollListener, StoryCommentInputWidget.OnSendComment {

    private static final String TAG = "Story_StoryOtherUserActivity";

    /**
     * Intent extra keys read in initUI: the target user id (0 when absent), the name, and an
     * avatar URL that is used only when the user is not a local contact.
     */
    public static final String STORY_OTHER_USER_ID_KEY = "STORY_OTHER_USER_ID_KEY";
    public static final String STORY_OTHER_USER_NAME_KEY = "STORY_OTHER_USER_NAME_KEY";
    public static final String STORY_OTHER_USER_AVATAR_KEY = "STORY_OTHER_USER_AVATAR_KEY";

    /**
     * Message ids dispatched by the switch in handlerTask; they must stay distinct from each other
     * because ids posted through KTask and ids handed to dialogs all arrive there.
     */
    private static final int MSG_ON_NETWORK_OFFLINE = 2000;
    private static final int MSG_ON_LOGIN_SUCCESSFUL = 2001;
    private static final int MSG_REFRESHING_COMPLETED = 2002;
    private static final int MSG_DELETE_STORY = 2003;
    private static final int MSG_CONFORM_DELETE_STORY = 2004;
    private static final int MSG_CONFORM_DELETE_STORY_COMMENTS = 2005;
    private static final int MSG_SCROLL_TO_CORRECT_POSITION = 2006;
    private static final int MSG_COPY_STORY = 2007;
    private static final int MSG_ON_TAKE_PHOTO_FOR_COVER_PHOTO = 2008;
    private static final int MSG_ON_CHOOSE_PICTURE_FOR_COVER_PHOTO = 2009;
    /**
     * Request code for the cropped cover photo, matched in onActivityResult, where it must not
     * clash with the literal codes 1 and 18 or MediaProxyPhoto.REQUEST_CODE_PHOTO_VIEW.
     */
    private static final int REQ_CODE_CHOOSE_COVER = 3000;

    private PullToRefreshListView mActivitiesListView = null;
    private StoryOtherUserListAdapter mStoryOtherUserListAdapter = null;
    private ImageView mShrinkUpImageView = null;
    private StoryCommentInputWidget mCommentInputWidget = null;
    private StoryOtherUserListHead mStoryOtherUserListHead = null;

    /**
     * Id returned by the first load in initUI; notifyRequestCompleted dismisses the loading bar
     * only when a completed request carries this id.
     */
    private int mFirstRequestId = 0;
    /**
     * True while a GetData call is outstanding; getActivities refuses new loads while it is set,
     * and GetData's callback clears it on both success and failure.
     */
    private boolean mIsRequesting = false;
    /**
     * Recomputed after each successful load as "the page held 20 or more stories"; EGetMoreData
     * loads nothing while it is false, so paging stays off until a load returns a full page.
     */
    private boolean mHasMore = false;
    /**
     * Compared with Configs.GetUserId() to switch on own-story behaviour: the title, the
     * empty-list text, the one-time guide dialog and reacting to story creation events.
     */
    private int mTargetUserId = 0;
    private String mTargetUserName = null;
    /**
     * Set by MSG_ON_NETWORK_OFFLINE and cleared by MSG_ON_LOGIN_SUCCESSFUL; loads and resends also
     * require NetworkStateManager.isConnected(), so either check failing blocks them.
     */
    private boolean mIsOffline = false;

    private StoryCreateActionPanel mStoryCreateActionPanel = null;

    /**
     * Story creation entry points from the action panel; text goes straight to StoryCreateActivity
     * with request code 18, while the photo paths go through MediaProxyPhoto, and onActivityResult
     * forwards a REQUEST_CODE_PHOTO_VIEW result to StoryCreateActivity.
     */
    StoryCreateActionPanel.OnStoryCreateActionPanelListener mOnStoryCreateActionPanelListener = new StoryCreateActionPanel.OnStoryCreateActionPanelListener() {

        @Override
        public void writeTextStory() {
            Intent writeStoryIntent = new Intent(StoryOtherUserActivity.this, StoryCreateActivity.class);
            startActivityForResult(writeStoryIntent, 18);
        }

        @Override
        public void takePhotoForStory() {
            // Each bound is the larger of the screen size and the avatar width on that axis; a
            // 720x1280 screen with avatar width 640 gives 720x1280, while a side shorter than 640
            // is raised to 640.
            int maxWidth = Configs.GetScreenWidth() > Configs.GetProfileAvatarWidth() ? Configs.GetScreenWidth() : Configs.GetProfileAvatarWidth();
            int maxHeight = Configs.GetScreenHeight() > Configs.GetProfileAvatarWidth() ? Configs.GetScreenHeight() : Configs.GetProfileAvatarWidth();

            MediaProxyPhoto.captureImage(StoryOtherUserActivity.this, maxWidth, maxHeight, SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(), Configs.GetMaxProfileAvatarQuality());
        }

        @Override
        public void selectPhotoForStory() {
            // Same bounds as takePhotoForStory, so captured and picked photos are limited alike.
            int maxWidth = Configs.GetScreenWidth() > Configs.GetProfileAvatarWidth() ? Configs.GetScreenWidth() : Configs.GetProfileAvatarWidth();
            int maxHeight = Configs.GetScreenHeight() > Configs.GetProfileAvatarWidth() ? Configs.GetScreenHeight() : Configs.GetProfileAvatarWidth();

            MediaProxyPhoto.selectImage(StoryOtherUserActivity.this, maxWidth, maxHeight, SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(), Configs.GetMaxProfileAvatarQuality());
        }
    };

    /**
     * Header callbacks: opening the shown user's profile and changing the cover photo.
     */
    StoryOtherUserListHead.OnStoryOtherUserListHeadListener mOnStoryOtherUserListHeadListener = new StoryOtherUserListHead.OnStoryOtherUserListHeadListener() {

        @Override
        public void viewProfile(MonetPeer2 monetPeer2) {
            Intent profileIntent = new Intent(StoryOtherUserActivity.this, ProfileAcitivity.class);
            // A known contact is passed by id with ACTION_FROM_FRIEND. An unknown peer is passed as the
            // whole object with ACTION_FROM_STRANGER.
            if (ContactsManager.getIns().getMonetPeer(monetPeer2.getMonetId()) != null) {
                profileIntent.putExtra("EXT_FROM", "story");
                profileIntent.putExtra("EXT_ACTION_TYPE", IProfileActivity.ACTION_FROM_FRIEND);
                profileIntent.putExtra("EXT_PEER_ID", monetPeer2.getMonetId());
            } else {
                profileIntent.putExtra("EXT_FROM", "story");
                profileIntent.putExtra("EXT_PEER_OBJECT", monetPeer2);
                profileIntent.putExtra("EXT_ACTION_TYPE", IProfileActivity.ACTION_FROM_STRANGER);
            }

            // The profile view is logged with the target id and source "story" before the profile
            // screen starts.
            StatisticsFactory.getLoginStatIns().addLogObject(
                    new LogObject(IStatisticsConstant.ID_PROFILE_VIEW).putParam("target_id", monetPeer2.getMonetId()).putParam("from", "story"));
            StoryOtherUserActivity.this.startActivity(profileIntent);
        }

        @Override
        public void changeProfileCover(MonetPeer2 otherPeer) {
            // handlerTask handles both action ids by starting a cropped camera capture or album
            // pick whose result returns under REQ_CODE_CHOOSE_COVER.
            new ContextMenuDialog(StoryOtherUserActivity.this, null).Show(StoryOtherUserActivity.this, TSLProxy.trans("Change Cover Photo"), new String[] { TSLProxy.trans("Take Photo"), TSLProxy.trans("Choose Existing") },
                    new int[] { MSG_ON_TAKE_PHOTO_FOR_COVER_PHOTO, MSG_ON_CHOOSE_PICTURE_FOR_COVER_PHOTO });
        }
    };

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions include header views such as the profile header, so the header count
            // is subtracted to turn the list position into an adapter index.
            Object obj = mStoryOtherUserListAdapter.getItem(position - mActivitiesListView.getRefreshableView().getHeaderViewsCount());
            if ((obj != null) && (obj instanceof StoryObjectUINode)) {
                StoryObject storyObject = ((StoryObjectUINode) obj).mStoryObject;

                ArrayList<String> itemNames = new ArrayList<String>();
                ArrayList<Integer> actions = new ArrayList<Integer>();
                // Copy is offered only for stories with non-empty text, so a story without text
                // gets no menu at all.
                if (!Util.isNullOrEmpty(storyObject.mStoryContentObject.mText)) {
                    itemNames.add(TSLProxy.trans("Copy"));
                    actions.add(Integer.valueOf(MSG_COPY_STORY));
                }

                if ((itemNames != null) && (itemNames.size() > 0)) {
                    // The story is handed to the dialog; handlerTask's MSG_COPY_STORY case casts
                    // its obj to StoryObject to read the text.
                    ContextMenuDialog d = new ContextMenuDialog(StoryOtherUserActivity.this, storyObject);
                    String[] items = new String[itemNames.size()];
                    int[] actionInts = new int[actions.size()];
                    for (int x = 0; x < actions.size(); x++) {
                        actionInts[x] = actions.get(x);
                    }
                    d.Show(StoryOtherUserActivity.this, TSLProxy.trans("Select an action"), itemNames.toArray(items), actionInts, true);
                }
            }

            // Returns true in every case, so the long press is consumed even when no menu was
            // shown.
            return true;
        }
    };

    private StoryOtherUserListAdapter.OnStoryOtherListAdapterListener mOnStoryOtherListAdapterListener = new StoryOtherUserListAdapter.OnStoryOtherListAdapterListener() {

        // Runs on every load outcome, including refused loads reported with id 0: the loading bar
        // is hidden only for the initial request, and MSG_REFRESHING_COMPLETED is posted with a
        // delay argument of 100 so handlerTask ends the pull-to-refresh spinner.
        @Override
        public void notifyRequestCompleted(int requestId) {
            if (mFirstRequestId == requestId) {
                dismissLoadingBar();
            }
            if (mActivitiesListView != null) {
                new KTask(StoryOtherUserActivity.this, MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
            }
        }

        @Override
        public ListView getListView() {
            return mActivitiesListView.getRefreshableView();
        }

        @Override
        public void openStory(StoryObject story) {
            // Request code 1 makes onActivityResult reload the feed from the top when the detail
            // screen returns RESULT_OK.
            Intent intent = new Intent(StoryOtherUserActivity.this, StoryDetailActivity.class);
            intent.putExtra("STORY_DETAIL_ACTIVITY_STORY_KEY", story);
            startActivityForResult(intent, 1);
        }

        @Override
        public void doDelete(int position, StoryObject storyobject) {
            // Deletion takes two steps: handlerTask's MSG_DELETE_STORY shows a confirm dialog
            // built with MSG_CONFORM_DELETE_STORY and this same story, the id handlerTask uses to
            // actually delete it.
            new KTask(StoryOtherUserActivity.this, MSG_DELETE_STORY).PostToUI(storyobject);

        }

        @Override
        public void doComment(final int position, final View view, StoryObject storyObject, StoryCommentObject storyCommentObject, final View destView) {
            // The item is scrolled first, then the input widget is bound to this story and to the
            // comment object passed in, and shown.
            scrollToItemForComment(position, view, destView);

            mCommentInputWidget.iniUI(StoryOtherUserActivity.this, StoryOtherUserActivity.this, storyObject, storyCommentObject);
            mCommentInputWidget.setVisibilityWithKeyBoard();

            // Re-runs the scroll whenever the list changes size while the input is visible, so the
            // item stays aligned after the layout shrinks or grows.
            mActivitiesListView.setOnSizeChangedCallback(new PullToRefreshListView.IOnSizeChangedCallback() {

                @Override
                public void onSizeChanged(int w, int h, int oldw, int oldh) {
                    if (mCommentInputWidget.getVisibility() == View.VISIBLE) {
                        scrollToItemForComment(position, view, destView);
                    }
                }
            });
        }

        // keeps the commented view just above the input widget
        private void scrollToItemForComment(int position, View view, View destView) {
            int[] itemLocation = new int[2];
            int[] destViewLocation = new int[2];
            // Aligns destView, a part inside the item, when one is given, otherwise the whole
            // item.
            View commentView = destView == null ? view : destView;

            // Locations are read only while view is still a visible child of the list; if it has
            // scrolled away both arrays stay 0 and the offset below reduces to commentView's
            // height.
            for (int i = 0; i < mActivitiesListView.getRefreshableView().getChildCount(); i++) {
                View v = mActivitiesListView.getRefreshableView().getChildAt(i);
                if (view == v) {
                    v.getLocationInWindow(itemLocation);
                    commentView.getLocationInWindow(destViewLocation);
                    break;
                }
            }

            // Distance from the item's top to the bottom of the commented view; with the item at
            // y=300, destView at y=500 and 40 tall, this gives 500+40-300 = 240.
            int itemOfferset = destViewLocation[1] + commentView.getHeight() - itemLocation[1];
            MoLog.d(TAG, "itemOfferset = " + itemOfferset);
            // The header count is added back to get a list position; handlerTask performs the
            // actual scroll later, with a delay argument of 500, using position and offset from
            // this array in that order.
            new KTask(StoryOtherUserActivity.this, MSG_SCROLL_TO_CORRECT_POSITION).PostToUI(new Object[] { position + mActivitiesListView.getRefreshableView().getHeaderViewsCount(), itemOfferset }, 500L);
        }

        @Override
        public void doResendStory(int position, StoryObject storyObject) {
            // Resend is attempted only when the device is connected and no disconnect has been
            // flagged; otherwise an alert is shown and the story is left as it is.
            if (NetworkStateManager.isConnected() && !mIsOffline) {
                StoryController.getInstance().doResendStory(storyObject);
            } else {
                CoreApp.ShowAlert(StoryOtherUserActivity.this, TSLProxy.trans("No Internet Connection"), TSLProxy.trans("Please check your Internet connection."), null, null);
            }
        }

        @Override
        public void hideCommentsInput() {
            // Hides the input without clearing its text; sendComment is the path that clears it.
            mCommentInputWidget.setVisibility(View.GONE);
        }

        @Override
        public void doDeleteComment(int position, StoryObject storyObject, StoryCommentObject storyCommentObject) {
            // The story and the comment travel as a two-element array in that order; the
            // MSG_CONFORM_DELETE_STORY_COMMENTS case in handlerTask unpacks them by index.
            new ConfirmDialog(StoryOtherUserActivity.this, MSG_CONFORM_DELETE_STORY_COMMENTS, 0, 0, 0, new Object[] { storyObject, storyCommentObject }).Show(StoryOtherUserActivity.this, "", TSLProxy.trans("Delete this comment?"),
                    TSLProxy.trans("Delete"), TSLProxy.trans("Cancel"), "");

        }

        @Override
        public void viewAllLikeList(StoryObject storyObject, int defaultCounter) {
            Intent intent = new Intent(StoryOtherUserActivity.this, StoryLikesActivity.class);
            intent.putExtra("KEY_STORY_OBJECT", storyObject);
            intent.putExtra("KEY_TOTAL_LIKES_DEFAULT_COUNTER", defaultCounter);
            startActivityForResult(intent, StoryLikesActivity.MSG_STORY_DETAIL_ACTIVITY_STORY_REQUEST_CODE);
        }
    };

    /**
     * Expanded story text currently lying under the shrink button; onScroll sets or clears it
     * together with the button's visibility, and onClick collapses it.
     */
    StoryContentShowTextView mCurrentStoryContentShowTextView = null;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_social_story_others);
        initUI(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent() in step with the new target before initUI rebuilds the
        // screen for it.
        super.onNewIntent(intent);
        setIntent(intent);
        initUI(intent);
    }

    private void initUI(Intent intent) {
        // Paired with registerStoryEvent at the end of this method, so each run of initUI,
        // including those from onNewIntent, starts unregistered.
        unRegisterStoryEvent();
        // Cleared so a request still pending for a previous target cannot block the new first
        // load; that request's callback is dropped later because the adapter is replaced below.
        mIsRequesting = false;
        View mActionPanelAnchorView = this.findViewById(R.id.actionPanelAnchor);

        mTargetUserId = intent.getIntExtra(StoryOtherUserActivity.STORY_OTHER_USER_ID_KEY, 0);
        mTargetUserName = intent.getStringExtra(StoryOtherUserActivity.STORY_OTHER_USER_NAME_KEY);

        MonetPeer2 otherPeer = ContactsManager.getIns().getMonetPeer(mTargetUserId);
        if (otherPeer == null) {// not in local contacts, build the peer from the intent extras
            MonetPeerBuild peerBuild = new MonetPeerBuild(mTargetUserId);
            if (!Util.isNullOrEmpty(mTargetUserName)) {
                peerBuild.setName(mTargetUserName);
            }
            String avatorUrl = intent.getStringExtra(StoryOtherUserActivity.STORY_OTHER_USER_AVATAR_KEY);
            if (!Util.isNullOrEmpty(avatorUrl)) {
                peerBuild.setAvatarUrl(avatorUrl);
            }
            otherPeer = peerBuild.getMonetPeer2();
        }

        mCommentInputWidget = (StoryCommentInputWidget) findViewById(R.id.comment_input_widget);
        // The comment input stays hidden until a comment action shows it.
        mCommentInputWidget.setVisibility(View.GONE);
        mShrinkUpImageView = (ImageView) findViewById(R.id.shrink_up_imageview);
        // INVISIBLE rather than GONE keeps the button's space in the layout, and onScroll decides
        // when it becomes visible.
        mShrinkUpImageView.setVisibility(View.INVISIBLE);
        mShrinkUpImageView.setOnClickListener(this);

        mActivitiesListView = (PullToRefreshListView) findViewById(R.id.pg_social_activities_pull_refresh_list);
        mActivitiesListView.getRefreshableView().setIsRTL(Configs.IsRTL());
        mActivitiesListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView) {
                // When offline, both pull directions still post MSG_REFRESHING_COMPLETED, since no
                // load callback would arrive to end the spinner.
                if (NetworkStateManager.isConnected() && !mIsOffline) {
                    StoryOtherUserActivity.this.getActivities(TGetOtherUserStoryWay.ERefreshData);
                } else {
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    new KTask(StoryOtherUserActivity.this, MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView) {
                if (NetworkStateManager.isConnected() && !mIsOffline) {
                    StoryOtherUserActivity.this.getActivities(TGetOtherUserStoryWay.EGetMoreData);
                } else {
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    new KTask(StoryOtherUserActivity.this, MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
                }
            }
        });
        // onScroll positions the shrink button, and onScrollStateChanged hides the comment input.
        mActivitiesListView.setOnScrollListener(this);

        ListView activitiesListView = mActivitiesListView.getRefreshableView();
        activitiesListView.setOnItemClickListener(this);
        activitiesListView.setOnItemLongClickListener(mOnItemLongClickListener);
        this.registerForContextMenu(activitiesListView);

        // On a repeated initUI the old header is unregistered and removed before a new one is
        // added, so the list keeps a single profile header.
        if (mStoryOtherUserListHead != null) {
            mStoryOtherUserListHead.unRegistEvent();
            activitiesListView.removeHeaderView(mStoryOtherUserListHead);
        }
        mStoryOtherUserListHead = new StoryOtherUserListHead(this);
        mStoryOtherUserListHead.setData(otherPeer, mOnStoryOtherUserListHeadListener);
        mStoryOtherUserListHead.registEvent();
        activitiesListView.addHeaderView(mStoryOtherUserListHead);
        activitiesListView.setHeaderDividersEnabled(false);

        // A new adapter is made on every initUI; GetData captures the adapter it started with and
        // ignores results once this field points to another one.
        mStoryOtherUserListAdapter = new StoryOtherUserListAdapter(this, mTargetUserId, mOnStoryOtherListAdapterListener);
        mStoryOtherUserListAdapter.setIsShowCommentsCounter(true);
        activitiesListView.setAdapter(mStoryOtherUserListAdapter);

        // Offline at start: no load is made and mFirstRequestId keeps its previous value, the
        // adapter shows a no-internet empty view, and mIsOffline is set through handlerTask.
        if (!NetworkStateManager.isConnected()) {
            onNetworkOffline();
            mStoryOtherUserListAdapter.resetEmptyView(R.drawable.ic_sticker_nointernet, TSLProxy.trans("No Internet Connection"));
            CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
        } else {
            showLoadingBar("");
            // The returned id is kept so only this request's completion hides the loading bar
            // shown just above.
            mFirstRequestId = getActivities(TGetOtherUserStoryWay.ERefreshData);
        }
        registerStoryEvent(TAG);

        supportInvalidateOptionsMenu();
        UpdateActionBar();

        mStoryCreateActionPanel = new StoryCreateActionPanel(this, mActionPanelAnchorView, mOnStoryCreateActionPanelListener);

        // For the user's own stories the guide is shown once; the flag is stored before showing,
        // so it is not shown again even if the dialog is dismissed without action.
        if (mTargetUserId == Configs.GetUserId()) { // show guide dialog
            if (!SharedPreferencesFactory.getHasShowCreateStoryTip(CoreApp.getInst(), false)) {
                SharedPreferencesFactory.setHasShowCreateStoryTip(CoreApp.getInst(), true);
                StoryCreateGuideDialog guideDialog = new StoryCreateGuideDialog(this);
                guideDialog.setGuideEventListener(new StoryCreateGuideDialog.GuideEventListener() {
                    @Override
                    public void onCreateClick() {
                        mStoryCreateActionPanel.showActionPanel();
                    }
                });
                guideDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the story event registration, the header's event registration and the adapter's
        // items before the base class tears down.
        this.unRegisterStoryEvent();
        mStoryOtherUserListHead.unRegistEvent();
        mStoryOtherUserListAdapter.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Any open comment input is closed when the screen leaves the foreground.
        mCommentInputWidget.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open emoji panel; only when none was open does it finish the
            // activity.
            if (mCommentInputWidget.tryCloseEmojiPanel()) {
                return true;
            } else {
                this.finish();
            }
        } else if (mStoryCreateActionPanel.CloseActionPanel()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void sendComment(String comment, StoryObject storyObject, StoryCommentObject storyCommentObject) {
        // this is passed as the caller, which MSG_ON_STORY_ADD_COMMENT_FAILURE later compares
        // against; the returned comment is shown at once, before the server answers.
        StoryCommentObject storyCommentObject2Add = StoryController.getInstance().doAddComment(storyObject, comment, storyCommentObject, this);
        mStoryOtherUserListAdapter.addOrUpdateCommentIntoUi(storyCommentObject2Add, true);
        mCommentInputWidget.clearText();
        mCommentInputWidget.setVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected String getMainTitle() {
        // Own stories get a fixed title; for others the display name is looked up by id with
        // mTargetUserName passed as well.
        if (Configs.GetUserId() == mTargetUserId) {// show my story
            return TSLProxy.trans("My Stories");
        }
        return ContactsManager.getIns().getDisplayName(mTargetUserId, mTargetUserName);
    }

    @Override
    protected boolean onDisconnect(int exception) {
        // Only when the flag with value 8 is set is the screen marked offline; for example 12 & 8
        // = 8 marks it, while 4 & 8 = 0 leaves it unchanged.
        if ((exception & 8) == 8) {
            onNetworkOffline();
        }

        return super.onDisconnect(exception);
    }

    private void onNetworkOffline() {
        // mIsOffline is changed only inside handlerTask, via KTask, not directly here.
        new KTask(this, MSG_ON_NETWORK_OFFLINE).PostToUI(null);
    }

    @Override
    protected void onLoginSuccess(boolean autoLogin) {
        // The flag is cleared through handlerTask the same way onNetworkOffline sets it.
        new KTask(this, MSG_ON_LOGIN_SUCCESSFUL).PostToUI(null);
        super.onLoginSuccess(autoLogin);
    }

    private String getCoverPath() {
        // Builds a jpeg path in the app media directory named by the current time in milliseconds,
        // so each capture gets a new file name.
        return Cache.getAppMediaDir() + System.currentTimeMillis() + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr();
    }

    /**
     * Single dispatcher for message ids posted through KTask or sent back by the dialogs; obj
     * carries each case's payload, whose type the case casts to.
     */
    @Override
    public void handlerTask(int msgId, int flag, int param, Object obj) {
        switch (msgId) {
            case MSG_ON_NETWORK_OFFLINE: {
                mIsOffline = true;
            }
                break;
            case MSG_ON_LOGIN_SUCCESSFUL: {
                mIsOffline = false;
            }
                break;
            case MSG_REFRESHING_COMPLETED: {
                // Ends the pull-to-refresh spinner for either pull direction.
                mActivitiesListView.onRefreshComplete();
            }
                break;
            case MSG_DELETE_STORY: {
                new ConfirmDialog(this, MSG_CONFORM_DELETE_STORY, 0, 0, 0, obj).Show(this, "", TSLProxy.trans("Delete this story?"), TSLProxy.trans("Delete"), TSLProxy.trans("Cancel"), "");
            }
                break;
            case MSG_CONFORM_DELETE_STORY: {
                StoryObject obj2Delete = (StoryObject) obj;
                // The controller delete is issued and the item is removed from the list at once.
                StoryController.getInstance().doDeleteStory(obj2Delete);
                mStoryOtherUserListAdapter.remove(obj2Delete);
                mStoryOtherUserListAdapter.notifyDataSetChanged();
            }
                break;
            case MSG_CONFORM_DELETE_STORY_COMMENTS: {
                Object[] values = (Object[]) obj;
                StoryObject obj2Delete = (StoryObject) values[0];
                StoryCommentObject storyCommentObject = (StoryCommentObject) values[1];
                // The comment is deleted through the controller and removed from the UI without
                // waiting for a response.
                StoryController.getInstance().doDeleteComment(storyCommentObject);
                mStoryOtherUserListAdapter.removeCommentFromUi(storyCommentObject, true);
            }
                break;
            case MSG_SCROLL_TO_CORRECT_POSITION: {
                Object[] values = (Object[]) obj;
                int pos = ((Integer) values[0]).intValue();
                int itemOfferset = ((Integer) values[1]).intValue();
                // The item is placed so that its top lies at list height minus the offset; with a
                // list 1000 tall and offset 240 its top is at 760, so the commented view's bottom
                // meets the list's bottom edge.
                mActivitiesListView.getRefreshableView().setSelectionFromTop(pos, mActivitiesListView.getHeight() - itemOfferset);
            }
                break;
            case MSG_COPY_STORY: {
                StoryObject tmpStory = (StoryObject) obj;
                CoreApp.GetClipboard().setText(tmpStory.mStoryContentObject.mText);
            }
                break;
            case MSG_ON_TAKE_PHOTO_FOR_COVER_PHOTO: {
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_COVER_CHANGE_CAMERA));
                // Both cover paths crop to 640x400 into a new getCoverPath() file and return under
                // REQ_CODE_CHOOSE_COVER, after logging which source was used.
                MediaProxyPhoto.captureImageWithCut(this, REQ_CODE_CHOOSE_COVER, 640, 400, 0, 0, this.getCoverPath(), false);
            }
                break;
            case MSG_ON_CHOOSE_PICTURE_FOR_COVER_PHOTO: {
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_COVER_CHANGE_ALBUM));
                MediaProxyPhoto.selectImageWithCut(this, REQ_CODE_CHOOSE_COVER, 640, 400, 0, 0, this.getCoverPath(), false);
            }
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void DealWithStoryCacheLogic(int msgId, Object param) {
        switch (msgId) {
            // Cases MSG_ON_STORY_CREATE_START to MSG_ON_STORY_CREATE_FAILURE change the list only when it shows the current user's own stories.
            // On another user's feed they are ignored.
            case MSG_ON_STORY_CREATE_START: {
                if (mTargetUserId == Configs.GetUserId()) {
                    StoryObject storyObject = (StoryObject) param;
                    // A newly started story is shown at the top of the list at once.
                    mStoryOtherUserListAdapter.add(0, storyObject);
                    mStoryOtherUserListAdapter.notifyDataSetChanged();
                }
            }
                break;
            case MSG_ON_STORY_CREATE_MULTI_START: {
                if (mTargetUserId == Configs.GetUserId()) {
                    ArrayList<StoryObject> storyObjects = (ArrayList<StoryObject>) param;
                    // Several started stories are inserted together at index 0.
                    mStoryOtherUserListAdapter.addAll(0, storyObjects);
                    mStoryOtherUserListAdapter.notifyDataSetChanged();
                }
            }
                break;
            case MSG_ON_STORY_CREATE_SUCCESS: {
                if (mTargetUserId == Configs.GetUserId()) {
                    StoryObject storyObject = (StoryObject) param;
                    // Success and failure alike pass the updated story to replaceStoryObject,
                    // which swaps it into the list.
                    mStoryOtherUserListAdapter.replaceStoryObject(storyObject);
                    mStoryOtherUserListAdapter.notifyDataSetChanged();
                }
            }
                break;
            case MSG_ON_STORY_CREATE_FAILURE: {
                if (mTargetUserId == Configs.GetUserId()) {
                    StoryObject storyObject = (StoryObject) param;
                    mStoryOtherUserListAdapter.replaceStoryObject(storyObject);
                    mStoryOtherUserListAdapter.notifyDataSetChanged();
                }
            }
                break;
            case MSG_ON_STORY_DELETE_START: {
                StoryObject tmpStoryObject = (StoryObject) param;
                // The removal applies to any feed, not only the user's own stories.
                mStoryOtherUserListAdapter.remove(tmpStoryObject);
                mStoryOtherUserListAdapter.notifyDataSetChanged();
                // If the open comment input belongs to the removed story it is hidden, since its
                // target no longer exists in the list.
                if (tmpStoryObject.mActivityId.equals(mCommentInputWidget.getStoryActivityId())) {
                    mCommentInputWidget.setVisibility(View.GONE);
                }
            }
                break;
            case MSG_ON_STORY_ADD_COMMENT_START: {
                StoryCommentObject newStoryCommentObject = (StoryCommentObject) param;
                // Start and success both go through addOrUpdateCommentIntoUi, so the comment shown
                // first is updated in place.
                mStoryOtherUserListAdapter.addOrUpdateCommentIntoUi(newStoryCommentObject, true);
            }
                break;
            case MSG_ON_STORY_ADD_COMMENT_SUCCESS: {
                StoryCommentObject newStoryCommentObject = (StoryCommentObject) param;
                mStoryOtherUserListAdapter.addOrUpdateCommentIntoUi(newStoryCommentObject, true);
            }
                break;
            case MSG_ON_STORY_ADD_COMMENT_FAILURE: {
                // Payload array layout: error code, the comment, then the caller object that
                // started the request.
                Object[] values = (Object[]) param;
                int errorCode = ((Integer) values[0]).intValue();
                StoryCommentObject storyCommentObject = (StoryCommentObject) values[1];
                Object callerObj = values[2];
                if (errorCode == AARequestWrapper.RESPONSE_CODE_ADD_COMMENT_FAILED) {
                    // Only comments started by this screen match, because sendComment passes this
                    // as the caller; the case only logs.
                    if (callerObj == this) {
                        MoLog.d(TAG, "the story has been delete and do comment failure");
                    }
                }
            }
                break;
            case MSG_ON_STORY_REMOVE_COMMENT_START: {
                StoryCommentObject newStoryCommentObject = (StoryCommentObject) param;
                // Comment removals made elsewhere are mirrored into this list.
                mStoryOtherUserListAdapter.removeCommentFromUi(newStoryCommentObject, true);
            }
                break;
            case MSG_ON_STORY_ADD_LIKE_START: {
                StoryCommentObject newStoryCommentObject = (StoryCommentObject) param;
                // Likes arrive as StoryCommentObject instances and are added or removed through
                // the adapter.
                mStoryOtherUserListAdapter.addLikeIntoUi(newStoryCommentObject, true);
            }
                break;
            case MSG_ON_STORY_REMOVE_LIKE_START: {
                StoryCommentObject newStoryCommentObject = (StoryCommentObject) param;
                mStoryOtherUserListAdapter.removeLikeFromUi(newStoryCommentObject, true);
            }
                break;
            default:
                break;
        }
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Collapses the story text that onScroll last found under the shrink button; nothing
        // happens while none was found.
        if ((v.getId() == R.id.shrink_up_imageview) && (mCurrentStoryContentShowTextView != null)) {
            mCurrentStoryContentShowTextView.collapse();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including cancel, is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1: // story detail activity
                // Returning from the story detail screen reloads the feed from the top.
                getActivities(TGetOtherUserStoryWay.ERefreshData);
                break;
            case REQ_CODE_CHOOSE_COVER: {
                // The cropped photo comes back as a PhotoData extra, and its path is uploaded as
                // the new cover.
                PhotoData photo = (PhotoData) data.getExtras().getSerializable("EXT_PHOTO_PATH");
                PhotoUploadProfileCover tmpPhotoCover = new PhotoUploadProfileCover(new IRequestHandler() {

                    @Override
                    public void onSucceeded(int reqId, int cmdId, Object obj, AARequestWrapper requestWrapper) {
                        // The upload result is the cover URL, stored in the local profile of the
                        // current user.
                        String fileUrl = (String) obj;
                        MonetPeerBuild peerBuild = new MonetPeerBuild(Configs.GetUserId());
                        peerBuild.setProfileCoverUrl(fileUrl);
                        ContactsManager.getIns().updateLocalProfileAsync(peerBuild, true);
                    }

                    @Override
                    public void onFailed(int reqId, int cmdId, int failReason, AARequestWrapper requestWrapper) {
                        CoreApp.ShowShortNote(TSLProxy.trans("Failed to save. Please try again later."));
                    }
                }, photo.mPhotoPath);
                // Sends the upload with 20000 as its argument; the result arrives in onSucceeded
                // or onFailed above.
                tmpPhotoCover.send(20000L);
            }
                break;
            // The photo path from request REQUEST_CODE_PHOTO_VIEW is handed to StoryCreateActivity, which is started
            // with request code 18.
            case MediaProxyPhoto.REQUEST_CODE_PHOTO_VIEW: {
                // The picked or captured photo path is passed on so StoryCreateActivity starts a
                // photo story, with the same request code 18 as a text story.
                String photoPath = ((PhotoData) data.getExtras().getSerializable("EXT_PHOTO_PATH")).mPhotoPath;
                Intent storyCreate = new Intent(StoryOtherUserActivity.this, StoryCreateActivity.class);
                storyCreate.putExtra("KEY_STORY_CREATE_PHOTO_PATH", photoPath);
                startActivityForResult(storyCreate, 18);
            }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Every scroll first hides the shrink button and forgets the tracked text, then decides
        // afresh whether to show it.
        Rect shrinkUpImageViewRect = new Rect();
        mShrinkUpImageView.setVisibility(View.INVISIBLE);
        mCurrentStoryContentShowTextView = null;
        // If the button has no visible area on screen there is nothing to place under it, so the
        // search is skipped.
        if (!mShrinkUpImageView.getGlobalVisibleRect(shrinkUpImageViewRect)) {
            return;
        }

        for (int i = 0; i < mActivitiesListView.getRefreshableView().getChildCount(); i++) {

            View firstVisibleElement = mActivitiesListView.getRefreshableView().getChildAt(i);

            if (firstVisibleElement != null) {
                StoryContentShowTextView tempStoryContentShowTextView = (StoryContentShowTextView) firstVisibleElement.findViewById(R.id.activities_content);
                if (tempStoryContentShowTextView != null) {
                    Rect storyContentShowTextViewRect = new Rect();
                    if (tempStoryContentShowTextView.getGlobalVisibleRect(storyContentShowTextViewRect) && tempStoryContentShowTextView.isOpened()) {
                        // The button is shown only when it lies strictly inside an expanded story
                        // text vertically; the first such child wins.
                        if (shrinkUpImageViewRect.top > storyContentShowTextViewRect.top && shrinkUpImageViewRect.bottom < storyContentShowTextViewRect.bottom) {
                            mShrinkUpImageView.setVisibility(View.VISIBLE);
                            mCurrentStoryContentShowTextView = tempStoryContentShowTextView;
                            break;
                        }
                    }
                }
            } else {
                MoLog.d(TAG, String.format("Child View [%s]=%s", i, "null"));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change of scroll state hides the comment input.
        mCommentInputWidget.setVisibility(View.GONE);
    }

    /**
     * ERefreshData reloads from the top and replaces the list; EGetMoreData appends the page after
     * the last story.
     */
    public enum TGetOtherUserStoryWay {
        ERefreshData,
        EGetMoreData;
    }

    /**
     * Synchronized and guarded by mIsRequesting so only one load runs at a time; it returns the
     * request id, or 0 when a load is refused, which still ends the spinner through
     * notifyRequestCompleted(0).
     */
    public synchronized int getActivities(TGetOtherUserStoryWay way) {
        int requestId = 0;
        if (mIsRequesting) {
            mOnStoryOtherListAdapterListener.notifyRequestCompleted(0);
            return 0;
        } else {
            mIsRequesting = true;
        }
        String fromActivityId = null;
        switch (way) {
            case ERefreshData:
                requestId = GetData(null);
                break;
            case EGetMoreData:
                // With no further page the request flag is reset here, since no callback will
                // arrive to clear it.
                if (!mHasMore) {
                    mOnStoryOtherListAdapterListener.notifyRequestCompleted(0);
                    mIsRequesting = false;
                    return 0;
                }
                // The cursor is taken from the adapter item second from the end, so at least two
                // items are needed; otherwise fromActivityId stays null.
                if (mStoryOtherUserListAdapter.getCount() > 1) {
                    StoryObjectUINode tmpObjectUINode = (StoryObjectUINode) mStoryOtherUserListAdapter.getItem(mStoryOtherUserListAdapter.getCount() - 2);
                    if (tmpObjectUINode != null) {
                        // This story's mItemTimestamp is the cursor sent to the server as
                        // fromActivityId.
                        fromActivityId = tmpObjectUINode.mStoryObject.mItemTimestamp;
                    }
                }
                requestId = GetData(fromActivityId);
                break;
        }
        return requestId;
    }

    private int GetData(final String fromActivityId) {
        // The adapter in use when the request starts is captured so its results can be matched
        // against the current one later.
        final StoryOtherUserListAdapter requestAdapter = mStoryOtherUserListAdapter;
        return StoryController.getInstance().doGetUserStoryAsync(new ITaskHandler() {

            @Override
            public void handlerTask(int msgId, int arg1, int arg2, Object obj) {
                // Results for an adapter replaced by a later initUI are dropped, leaving the new
                // target's state untouched.
                if (requestAdapter != mStoryOtherUserListAdapter) {
                    return;
                }
                switch (msgId) {
                    case StoryController.MSG_STORY_GET_OTHER_SUCCESS: {
                        // The empty-list text names the user or says "You" for one's own stories,
                        // and is shown only when the list has no items.
                        String targetUserName = (mTargetUserId == Configs.GetUserId()) ? TSLProxy.trans("You don't have any story yet") : String.format(TSLProxy.trans("%s doesn't have any story yet"), ContactsManager.getIns().getDisplayName(mTargetUserId, mTargetUserName));
                        mStoryOtherUserListAdapter.resetEmptyView(R.drawable.ic_sticker_mystories, targetUserName);

                        Object[] values = (Object[]) obj;

                        int reqId = ((Integer) values[0]).intValue();
                        @SuppressWarnings("unchecked")
                        ArrayList<StoryObject> storyObjects = (ArrayList<StoryObject>) values[1];
                        // A null cursor means a refresh, so old items are cleared before the new
                        // page is added; paging appends instead.
                        if (fromActivityId == null) { // refresh data
                            mStoryOtherUserListAdapter.clear();
                        }
                        mStoryOtherUserListAdapter.addAll(storyObjects);
                        mStoryOtherUserListAdapter.notifyDataSetChanged();
                        mOnStoryOtherListAdapterListener.notifyRequestCompleted(reqId);
                        // A page of 20 or more stories may have more after it; 19 or fewer turns
                        // paging off.
                        mHasMore = storyObjects.size() >= 20;
                        mIsRequesting = false;
                    }
                        break;
                    case StoryController.MSG_STORY_GET_OTHER_FAILED: {
                        // A failed load keeps the items already shown and switches the empty view
                        // to the error image and text.
                        mStoryOtherUserListAdapter.resetEmptyView(R.drawable.ic_sticker_error, TSLProxy.trans("No Internet Connection"));
                        Object[] values = (Object[]) obj;
                        int reqId = ((Integer) values[0]).intValue();
                        mStoryOtherUserListAdapter.notifyDataSetChanged();
                        mOnStoryOtherListAdapterListener.notifyRequestCompleted(reqId);
                        mIsRequesting = false;
                    }
                        break;
                    default:
                        break;
                }
            }
        }, mTargetUserId, fromActivityId);
    }
}
