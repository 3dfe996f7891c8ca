/*
 * Shows the signed-in user's own story feed in a pull-to-refresh list, with entry points for
 * creating, commenting on, copying, deleting and resending stories. onCreateCustom fills the
 * adapter synchronously from the local store and then, unless the activity is being recreated,
 * starts a network refresh. getActivities starts every load, and handlerTask receives the results
 * along with the UI messages posted through KTask. DealWithStoryCacheLogic applies story and
 * comment events from the controller straight to the adapter. mIsRequesting keeps loads one at a
 * time: getActivities sets it, and each result case in handlerTask clears it.
 */
package fentario.mchatcore.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.logic.story.StoryControllerDataManager;
import fentario.mchatcore.logic.story.StoryObjectUINode;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.adapter.StoryLocalListAdapter;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.dialog.StoryCreateGuideDialog;
import fentario.mchatcore.ui.galleryphoto.MediaProxyPhoto;
import fentario.mchatcore.ui.view.story.StoryCommentInputWidget;
import fentario.mchatcore.ui.view.story.StoryContentShowTextView;
import fentario.mchatcore.ui.view.story.StoryCreateActionPanel;
import fentario.mchatcore.ui.view.story.StoryLocalListHead;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Serves as its own task handler, item-click, click, scroll and comment-send listener, so these
 * callbacks all run against the same adapter and flags.
 */
public class StoryLocalActivity extends StoryBaseActivity implements AdapterView.OnItemClickListener, ITaskHandler, View.OnClickListener, AbsListView.OnScrollListener, StoryCommentInputWidget.OnSendComment {
    private static final String TAG = "Story_StoryLocalActivity";
    private PullToRefreshListView mActivitiesListView = null;
    private StoryLocalListAdapter mStoryLocalAdapter = null;
    private ImageView mShrinkUpImageView = null;
    private StoryCommentInputWidget mCommentInputWidget = null;

    private StoryLocalListHead mStoryLocalListHead = null;
    private StoryLocalListHead mStoryLocalListHeadForEmpty = null;
    /**
     * Set to true only in handlerTask on MSG_ON_NETWORK_OFFLINE and back to false on
     * MSG_ON_LOGIN_SUCCESSFUL. While it is true, refresh, load-more and resend are refused even if
     * the device reports a connection.
     */
    private boolean mIsOffline;
    /**
     * Request id of the refresh started in onCreateCustom; notifyRequestCompleted hides the
     * loading bar only for this id. It stays 0 when no such refresh was started, so completions
     * reported with id 0 also hide the bar.
     */
    private int mFirstRequestId = 0;
    /**
     * Guards getActivities against overlapping loads; each response case in handlerTask resets it.
     */
    private boolean mIsRequesting = false;
    /**
     * True while the last page held at least 20 stories; when it is false, pulling up finishes at
     * once without a request.
     */
    private boolean mHasMore = true;
    /**
     * Keeps the "No Internet Connection" empty view from being reset to "No Stories" when
     * MSG_REFRESHING_COMPLETED arrives after a failed refresh.
     */
    private boolean mShowNoConnectionEmpty = false;
    ViewGroup mEmptyListView = null;
    StoryCreateActionPanel mStoryCreateActionPanel = null;
    StoryCreateActionPanel.OnStoryCreateActionPanelListener mOnStoryCreateActionPanelListener = new StoryCreateActionPanel.OnStoryCreateActionPanelListener() {
        @Override
        public void writeTextStory() {
            Intent intent = new Intent(StoryLocalActivity.this, StoryCreateActivity.class);
            startActivityForResult(intent, 18);
        }

        @Override
        public void takePhotoForStory() {
            // The capture size is the larger of screen width and avatar width, and the larger of
            // screen height and avatar width. For example, a 1080x1920 screen with a 640 avatar
            // width gives 1080x1920.
            int width = Configs.GetScreenWidth() > Configs.GetProfileAvatarWidth() ? Configs.GetScreenWidth() : Configs.GetProfileAvatarWidth();
            int height = Configs.GetScreenHeight() > Configs.GetProfileAvatarWidth() ? Configs.GetScreenHeight() : Configs.GetProfileAvatarWidth();
            MediaProxyPhoto.captureImage(StoryLocalActivity.this, width, height, SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(), Configs.GetMaxProfileAvatarQuality());
        }

        @Override
        public void selectPhotoForStory() {
            // Same size rule as takePhotoForStory, here for choosing a picture from the gallery.
            int width = Configs.GetScreenWidth() > Configs.GetProfileAvatarWidth() ? Configs.GetScreenWidth() : Configs.GetProfileAvatarWidth();
            int height = Configs.GetScreenHeight() > Configs.GetProfileAvatarWidth() ? Configs.GetScreenHeight() : Configs.GetProfileAvatarWidth();
            MediaProxyPhoto.selectImage(StoryLocalActivity.this, width, height, SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(), Configs.GetMaxProfileAvatarQuality());
        }

    };
    /**
     * Message codes for handlerTask. They go out through KTask, through ConfirmDialog, or as
     * action ids of the long-press menu.
     */
    private static final int MSG_ON_NETWORK_OFFLINE = 2000;
    private static final int MSG_ON_LOGIN_SUCCESSFUL = 2001;
    private static final int MSG_REFRESHING_COMPLETED = 2002;
    private static final int MSG_DELETE_STORY = 2003;
    private static final int MSG_CONFORM_DELETE_STORY = 2004;
    private static final int MSG_CONFORM_DELETE_STORY_COMMENTS = 2005;
    private static final int MSG_SCROLL_TO_CORRECT_POSITION = 2006;
    private static final int MSG_COPY_STORY = 2007;

    StoryLocalListHead.StoryLocalListHeadListener mStoryLocalListHeadListener = new StoryLocalListHead.StoryLocalListHeadListener() {
        @Override
        public void doViewUnsendDStories() {
            Intent intent = new Intent(StoryLocalActivity.this, StoryResendActivity.class);
            startActivity(intent);
        }

        @Override
        public void doViewUnreadComments() {
            Intent intent = new Intent(StoryLocalActivity.this, StoryFriendsCommentsActivity.class);
            intent.putExtra("IS_SHOW_UNREAD_COMMENTS", true);
            startActivity(intent);
        }
    };
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The list reports positions that include header views, but the adapter does not count
            // them. Subtracting the header count gives the adapter index; for example, a tap at
            // position 3 with one header reads item 2.
            Object object = mStoryLocalAdapter.getItem(position - mActivitiesListView.getRefreshableView().getHeaderViewsCount());
            if (object != null && object instanceof StoryObjectUINode) {
                final StoryObject storyObject = ((StoryObjectUINode) object).mStoryObject;
                ArrayList<String> menuList = new ArrayList<>();
                ArrayList<Integer> actionIdList = new ArrayList<>();
                // "Copy" is offered only when the story has text, so photo-only stories open no
                // menu at all.
                if (!Util.isNullOrEmpty(storyObject.mStoryContentObject.mText)) {
                    menuList.add(TSLProxy.trans("Copy"));
                    actionIdList.add(MSG_COPY_STORY);
                }
                if (menuList.size() > 0) {
                    // The story is handed to the dialog so that choosing "Copy" can return it as
                    // the obj of MSG_COPY_STORY.
                    ContextMenuDialog dialog = new ContextMenuDialog(StoryLocalActivity.this, storyObject);
                    String[] menus = new String[menuList.size()];
                    int[] actionIds = new int[actionIdList.size()];
                    for (int i = 0; i < actionIdList.size(); i++) {
                        actionIds[i] = actionIdList.get(i);
                    }
                    dialog.Show(StoryLocalActivity.this, TSLProxy.trans("Select an action"), menuList.toArray(menus), actionIds, true);
                }
            }
            // Returning true marks the long press as handled, so the ListView does not open the
            // context menu registered in onCreateCustom.
            return true;
        }
    };
    private StoryLocalListAdapter.OnStoryLocalAdapterListener mOnStoryLocalAdapterListener = new StoryLocalListAdapter.OnStoryLocalAdapterListener() {

        @Override
        public void notifyRequestCompleted(int requestId) {
            // Loading bar is hidden only when the first refresh completes. Later pulls use the
            // pull header's own spinner.
            if (mFirstRequestId == requestId) {
                dismissLoadingBar();
            }
            if (mActivitiesListView != null) {
                // Ends the pull animation 100 ms later through MSG_REFRESHING_COMPLETED, and does
                // so even for requests that getActivities skipped.
                new KTask(StoryLocalActivity.this, MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
            }
        }

        @Override
        public ListView getListView() {
            return mActivitiesListView.getRefreshableView();
        }

        @Override
        public void openStory(StoryObject storyObject) {
            Intent intent = new Intent(StoryLocalActivity.this, StoryDetailActivity.class);
            intent.putExtra("STORY_DETAIL_ACTIVITY_STORY_KEY", storyObject);
            // Request code 1 is handled in onActivityResult, which replaces or removes the
            // returned story.
            startActivityForResult(intent, 1);
        }

        @Override
        public void viewAllLikeList(StoryObject storyObject, int totalLikes) {
            Intent intent = new Intent(StoryLocalActivity.this, StoryLikesActivity.class);
            intent.putExtra("KEY_STORY_OBJECT", storyObject);
            intent.putExtra("KEY_TOTAL_LIKES_DEFAULT_COUNTER", totalLikes);
            startActivityForResult(intent, StoryLikesActivity.MSG_STORY_DETAIL_ACTIVITY_STORY_REQUEST_CODE);
        }

        @Override
        public void doComment(final int position, final View convertView, final StoryObject storyObject, StoryCommentObject storyCommentObject, final View childView) {
            // Scrolls the tapped row into place before opening the input widget, so the row sits
            // above the input area.
            mCommentInputWidget.tryShowCommentPrivacyTip();

            scrollToItemForComment(position, convertView, childView);
            mCommentInputWidget.iniUI(StoryLocalActivity.this, StoryLocalActivity.this, storyObject, storyCommentObject);
            mCommentInputWidget.setVisibilityWithKeyBoard();

            // When the list changes size while the input is shown (for example because the
            // keyboard opens), the same row is scrolled into place again against the new height.
            mActivitiesListView.setOnSizeChangedCallback(new PullToRefreshListView.IOnSizeChangedCallback() {
                @Override
                public void onSizeChanged(int w, int h, int oldw, int oldh) {
                    if (mCommentInputWidget.getVisibility() == View.VISIBLE) {
                        scrollToItemForComment(position, convertView, childView);
                    }
                }
            });
        }

        // Measures the distance from the top of the row to the bottom of the tapped child view;
        // that child is the row itself when childView is null. Example: a row top at y=400 in the
        // window and a child at y=700 with height 60 give 760 - 400 = 360. If convertView is not
        // among the visible children, both locations stay 0 and the offset is just the child's
        // height.
        private void scrollToItemForComment(int position, View convertView, View childView) {
            int[] index = new int[2];
            int[] itemCommentIndex = new int[2];
            if (childView == null) {
                childView = convertView;
            }

            for (int i = 0; i < mActivitiesListView.getRefreshableView().getChildCount(); i++) {
                View view = mActivitiesListView.getRefreshableView().getChildAt(i);
                if (convertView == view) {
                    view.getLocationInWindow(index);
                    childView.getLocationInWindow(itemCommentIndex);
                    break;
                }
            }
            int itemCommentTop = itemCommentIndex[1] + childView.getHeight();
            int itemOfferset = itemCommentTop - index[1];
            MoLog.d(TAG, "itemOfferset = " + itemOfferset);
            // Posted after a 500 ms delay. handlerTask then places the row at (list height -
            // offset) from the top, which lines the child's bottom up with the list's bottom edge;
            // the header count is added because setSelectionFromTop takes list positions.
            new KTask(StoryLocalActivity.this, MSG_SCROLL_TO_CORRECT_POSITION).PostToUI(new Object[]{position + mActivitiesListView.getRefreshableView().getHeaderViewsCount(), itemOfferset}, 500);
        }

        @Override
        public void doResendStory(int position, final StoryObject storyObject) {
            // Resend needs both a device connection and no offline event since the last login.
            if (NetworkStateManager.isConnected() && !mIsOffline) {
                StoryController.getInstance().doResendStory(storyObject);
            } else {
                CoreApp.ShowAlert(StoryLocalActivity.this, TSLProxy.trans("No Internet Connection"), TSLProxy.trans("Please check your Internet connection."), null, null);
            }
        }

        @Override
        public void hideCommentsInput() {
            mCommentInputWidget.setVisibility(View.GONE);
        }

        @Override
        public void doDelete(int position, final StoryObject storyObject) {
            // The story rides along in the dialog, which hands it back as obj of
            // MSG_CONFORM_DELETE_STORY in handlerTask.
            new ConfirmDialog(StoryLocalActivity.this, MSG_CONFORM_DELETE_STORY, 0, 0, 0, storyObject).Show(StoryLocalActivity.this, "", TSLProxy.trans("Delete this story?"), TSLProxy.trans("Delete"), TSLProxy.trans("Cancel"), "");
        }

        @Override
        public void doDeleteComment(int position, StoryObject storyObject, StoryCommentObject storyCommentObject) {
            // Story and comment are packed into an array that the
            // MSG_CONFORM_DELETE_STORY_COMMENTS case unpacks in the same order.
            new ConfirmDialog(StoryLocalActivity.this, MSG_CONFORM_DELETE_STORY_COMMENTS, 0, 0, 0, new Object[]{storyObject, storyCommentObject}).Show(StoryLocalActivity.this, "", TSLProxy.trans("Delete this comment?"), TSLProxy.trans("Delete"), TSLProxy.trans("Cancel"), "");
        }
    };
    /**
     * The expanded story text whose collapse button is showing at the moment. onScroll sets it and
     * onClick collapses it.
     */
    StoryContentShowTextView mCurrentStoryContentShowTextView = null;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreateCustom(Bundle savedInstanceState) {
        // The view setup order matters: the list head is added before setAdapter, because ListView
        // rejects header views added after an adapter on older platform versions.
        setContentView(R.layout.pg_social_story_local);

        View actionPanelAnchor = this.findViewById(R.id.actionPanelAnchor);

        mCommentInputWidget = (StoryCommentInputWidget) this.findViewById(R.id.comment_input_widget);
        mCommentInputWidget.setVisibility(View.GONE);
        mShrinkUpImageView = (ImageView) this.findViewById(R.id.shrink_up_imageview);
        mShrinkUpImageView.setVisibility(View.INVISIBLE);
        mShrinkUpImageView.setOnClickListener(this);

        mActivitiesListView = (PullToRefreshListView) this.findViewById(R.id.pg_social_activities_pull_refresh_list);
        mActivitiesListView.getHeadLayout().setPullLabel(TSLProxy.trans("Pull down to refresh"));
        mActivitiesListView.getHeadLayout().setReleaseLabel(TSLProxy.trans("Release to refresh"));
        mActivitiesListView.getHeadLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));

        mActivitiesListView.getFootLayout().setPullLabel(TSLProxy.trans("Pull up to load more"));
        mActivitiesListView.getFootLayout().setReleaseLabel(TSLProxy.trans("Release to load more"));
        mActivitiesListView.getFootLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));

        // Reset again further down and in handlerTask to switch between the "No Stories", blank
        // and "No Internet Connection" states.
        mEmptyListView = Util.generateEmptyView(this, R.drawable.ic_sticker_stories, TSLProxy.trans("No Stories"));
        mActivitiesListView.setEmptyView(mEmptyListView);
        mActivitiesListView.getRefreshableView().setIsRTL(Configs.IsRTL());
        mActivitiesListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView) {
                // Pulls are refused while offline, but the refresh is still marked complete so the
                // pull header does not stay in its loading state.
                if (NetworkStateManager.isConnected() && !mIsOffline) {
                    getActivities(TGetLocalStoryWay.ERefreshData);
                } else {
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    new KTask(StoryLocalActivity.this, MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView) {
                if (NetworkStateManager.isConnected() && !mIsOffline) {
                    getActivities(TGetLocalStoryWay.EGetMoreData);
                } else {
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    new KTask(StoryLocalActivity.this, MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
                }
            }
        });
        // Any touch on the list hides the comment input. Returning false lets the list still
        // scroll and click normally.
        mActivitiesListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputWidget.setVisibility(View.GONE);
                return false;
            }
        });

        ListView listView = mActivitiesListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(mOnItemLongClickListener);
        this.registerForContextMenu(listView);
        mActivitiesListView.setOnScrollListener(this);

        mStoryLocalListHead = new StoryLocalListHead(this);
        mStoryLocalListHead.setOnListener(mStoryLocalListHeadListener);
        listView.addHeaderView(mStoryLocalListHead);
        listView.setHeaderDividersEnabled(false);

        // A second head lives inside the empty view, because the list and its header are hidden
        // whenever the empty view is shown. Both heads share one listener.
        mStoryLocalListHeadForEmpty = new StoryLocalListHead(this);
        mStoryLocalListHeadForEmpty.setOnListener(mStoryLocalListHeadListener);
        mEmptyListView.addView(mStoryLocalListHeadForEmpty, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        mStoryLocalAdapter = new StoryLocalListAdapter(this, mOnStoryLocalAdapterListener);
        listView.setAdapter(mStoryLocalAdapter);

        // Fills the list synchronously from the local store before any network request, so cached
        // stories show at once.
        getActivities(TGetLocalStoryWay.EGetDBData);

        mStoryLocalListHead.registEvent();
        mStoryLocalListHeadForEmpty.registEvent();
        registerStoryEvent(TAG);
        mStoryCreateActionPanel = new StoryCreateActionPanel(this, actionPanelAnchor, mOnStoryCreateActionPanelListener);

        // The flag is saved before the guide is shown, so the guide appears at most once even if
        // the activity is closed while it is open.
        boolean hasShow = SharedPreferencesFactory.getHasShowCreateStoryTip(CoreApp.getInst(), false);
        if (!hasShow) {
            SharedPreferencesFactory.setHasShowCreateStoryTip(CoreApp.getInst(), true);

            StoryCreateGuideDialog storyCreatePanelGuideDialog = new StoryCreateGuideDialog(this);
            storyCreatePanelGuideDialog.setGuideEventListener(new StoryCreateGuideDialog.GuideEventListener() {

                @Override
                public void onCreateClick() {
                    mStoryCreateActionPanel.showActionPanel();
                }
            });
            storyCreatePanelGuideDialog.show();
        }

        // On recreation after onSaveInstanceState, KEY_IS_RECYCLE is true and the initial network
        // refresh is skipped.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(KEY_IS_RECYCLE)) {
            if (!NetworkStateManager.isConnected()) {
                // Only posts MSG_ON_NETWORK_OFFLINE, so mIsOffline is still unchanged when the
                // checks below run.
                onNetworkOffline();
            }
            // With cached stories the pull header's refreshing state is used. Without a cache,
            // either a no-connection empty view is shown or a blocking loading bar is shown while
            // the first refresh runs.
            if (StoryControllerDataManager.getInstance().getIsCachedLocalStory()) {
                Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_stories, TSLProxy.trans("No Stories"));
                mActivitiesListView.setRefreshing();
            } else {
                // Blanks the empty view so that "No Stories" does not flash before the first
                // refresh answers.
                Util.resetEmptyView(mEmptyListView, 0, "");
                if (!NetworkStateManager.isConnected()) {
                    Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_nointernet, TSLProxy.trans("No Internet Connection"));
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                } else if (mIsOffline) {
                    mShowNoConnectionEmpty = true;
                    Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_nointernet, TSLProxy.trans("No Internet Connection"));
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    new KTask(StoryLocalActivity.this, MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
                } else {
                    showLoadingBar("");
                    // The returned id is saved so that notifyRequestCompleted can tell when this
                    // particular request has finished.
                    mFirstRequestId = getActivities(TGetLocalStoryWay.ERefreshData);
                }
            }
        }
    }

    protected static final String KEY_IS_RECYCLE = "KEY_IS_RECYCLE";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the saved state so that onCreateCustom can tell a recreation from a fresh start.
        outState.putBoolean(KEY_IS_RECYCLE, true);
    }

    @Override
    protected void onDestroy() {
        // Clears the adapter and unregisters both list heads and the story events before the base
        // class tears down.
        mStoryLocalAdapter.clear();
        mStoryLocalListHead.unRegistEvent();
        mStoryLocalListHeadForEmpty.unRegistEvent();
        unRegisterStoryEvent();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Hides the comment input when the activity leaves the foreground, so it is not left open
        // on return.
        mCommentInputWidget.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the emoji panel, then the create action panel, and only when
            // neither was open does it finish the activity.
            if (mCommentInputWidget.tryCloseEmojiPanel()) {
                return true;
            }
            if (mStoryCreateActionPanel.CloseActionPanel()) {
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Stories");
    }

    @Override
    protected boolean onDisconnect(int info) {
        // bit 8 marks a disconnect caused by missing network
        if ((info & 8) == 8) {
            // Switches the activity to offline mode through MSG_ON_NETWORK_OFFLINE, handled in
            // handlerTask.
            onNetworkOffline();
        }
        return super.onDisconnect(info);
    }

    private void onNetworkOffline() {
        KTask task = new KTask(StoryLocalActivity.this, MSG_ON_NETWORK_OFFLINE);
        task.PostToUI(null);
    }

    @Override
    protected void onLoginSuccess(boolean success) {
        // Posting to the UI leaves mIsOffline changed only on the thread that handles tasks.
        KTask task = new KTask(StoryLocalActivity.this, MSG_ON_LOGIN_SUCCESSFUL);
        task.PostToUI(null);
        super.onLoginSuccess(success);
    }

    @Override
    public void handlerTask(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case MSG_ON_NETWORK_OFFLINE:
                mIsOffline = true;
                break;
            case MSG_ON_LOGIN_SUCCESSFUL:
                mIsOffline = false;
                break;
            case MSG_REFRESHING_COMPLETED:
                // Stops the pull animation. "No Stories" is restored unless a failed refresh asked
                // to keep the no-connection message.
                mActivitiesListView.onRefreshComplete();
                if (!mShowNoConnectionEmpty) {
                    Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_stories, TSLProxy.trans("No Stories"));
                }
                break;
            case MSG_DELETE_STORY: {
                new ConfirmDialog(StoryLocalActivity.this, MSG_CONFORM_DELETE_STORY, 0, 0, 0, obj).Show(StoryLocalActivity.this, "", TSLProxy.trans("Delete this story?"), TSLProxy.trans("Delete"), TSLProxy.trans("Cancel"), "");
            }
            break;
            // Sent by ConfirmDialog with the story as obj. The story is deleted through the
            // controller and removed from the list at once, and an open comment input for that
            // story is closed.
            case MSG_CONFORM_DELETE_STORY: {
                StoryObject storyObject = (StoryObject) obj;
                StoryController.getInstance().doDeleteStory(storyObject);
                mStoryLocalAdapter.remove(storyObject);
                mStoryLocalAdapter.notifyDataSetChanged();
                if (storyObject.mActivityId.equals(mCommentInputWidget.getStoryActivityId())) {
                    mCommentInputWidget.setVisibility(View.GONE);
                }
            }
            break;
            // obj is [story, comment] as packed in doDeleteComment; only the comment is needed for
            // deletion and UI removal.
            case MSG_CONFORM_DELETE_STORY_COMMENTS: {
                Object[] temp = (Object[]) obj;
                StoryObject storyObject = (StoryObject) temp[0];
                StoryCommentObject storyCommentObject = (StoryCommentObject) temp[1];
                StoryController.getInstance().doDeleteComment(storyCommentObject);
                mStoryLocalAdapter.removeCommentFromUi(storyCommentObject, true);
            }
            break;
            case MSG_SCROLL_TO_CORRECT_POSITION: {
                Object[] temp = (Object[]) obj;
                int selection = (int) temp[0];
                int itemOffset = (int) temp[1];
                // The row lands at (list height - offset) from the top. Example: list height 1200
                // and offset 360 put its top at 840, so its comment child ends at the list's
                // bottom.
                mActivitiesListView.getRefreshableView().setSelectionFromTop(selection, mActivitiesListView.getHeight() - itemOffset);
            }
            break;
            case MSG_COPY_STORY: {
                StoryObject storyObject = (StoryObject) obj;
                CoreApp.GetClipboard().setText(storyObject.mStoryContentObject.mText);
            }
            break;
            // obj is [request id, stories]. A refresh replaces the whole list and clears the
            // no-connection state, and 20 is the page size: a full page of 20 keeps load-more on,
            // while 13 turns it off.
            case StoryController.MSG_REFRESH_LOCAL_STORY_SUCCESS: {
                Object[] task = (Object[]) obj;
                int taskId = (int) task[0];
                mShowNoConnectionEmpty = false;
                Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_stories, TSLProxy.trans("No Stories"));
                ArrayList<StoryObject> list = (ArrayList<StoryObject>) task[1];
                mStoryLocalAdapter.clear();
                mStoryLocalAdapter.addAll(list);
                mStoryLocalAdapter.notifyDataSetChanged();
                mOnStoryLocalAdapterListener.notifyRequestCompleted(taskId);
                mHasMore = (list.size() < 20) ? false : true;
                mIsRequesting = false;
                break;
            }
            // A failed refresh keeps the current items and shows the no-connection text in the
            // empty view; that text stays until a later refresh succeeds.
            case StoryController.MSG_REFRESH_LOCAL_STORY_FAILED: {
                mShowNoConnectionEmpty = true;
                Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_stories, TSLProxy.trans("No Internet Connection"));
                int id = (int) ((Object[]) obj)[0];
                mStoryLocalAdapter.notifyDataSetChanged();
                mOnStoryLocalAdapterListener.notifyRequestCompleted(id);
                mIsRequesting = false;
                break;
            }
            // An older page is appended after the current items, and mHasMore uses the same
            // 20-item page rule as refresh.
            case StoryController.MSG_GET_OLD_STORY_SUCCESS: {
                Object[] task = (Object[]) obj;
                int taskId = (int) task[0];
                ArrayList<StoryObject> list = (ArrayList<StoryObject>) task[1];
                mStoryLocalAdapter.addAll(list);
                mStoryLocalAdapter.notifyDataSetChanged();
                mOnStoryLocalAdapterListener.notifyRequestCompleted(taskId);
                mHasMore = (list.size() < 20) ? false : true;
                mIsRequesting = false;
                break;
            }
            // A failed load-more keeps the list as it is and only ends the request, so the user
            // can pull again.
            case StoryController.MSG_GET_OLD_STORY_FAILED: {
                int taskId = (int) ((Object[]) obj)[0];
                mStoryLocalAdapter.notifyDataSetChanged();
                mOnStoryLocalAdapterListener.notifyRequestCompleted(taskId);
                mIsRequesting = false;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Story events from the controller are applied straight to the adapter, so changes show before
     * any refresh.
     */
    @Override
    protected void DealWithStoryCacheLogic(int what, Object obj) {
        switch (what) {
            case MSG_ON_STORY_CREATE_START: {
                StoryObject storyObject = (StoryObject) obj;
                // A story being created goes to the top at once; create success or failure later
                // replaces it in place.
                mStoryLocalAdapter.add(0, storyObject);
                mStoryLocalAdapter.notifyDataSetChanged();
            }
            break;
            case MSG_ON_STORY_CREATE_MULTI_START: {
                ArrayList<StoryObject> list = (ArrayList<StoryObject>) obj;
                mStoryLocalAdapter.addAll(0, list);
                mStoryLocalAdapter.notifyDataSetChanged();
            }
            break;
            case MSG_ON_STORY_CREATE_SUCCESS: {
                StoryObject storyObject = (StoryObject) obj;
                mStoryLocalAdapter.replaceStoryObject(storyObject);
                mStoryLocalAdapter.notifyDataSetChanged();
            }
            break;
            case MSG_ON_STORY_CREATE_FAILURE: {
                StoryObject storyObject = (StoryObject) obj;
                mStoryLocalAdapter.replaceStoryObject(storyObject);
                mStoryLocalAdapter.notifyDataSetChanged();
            }
            break;
            case MSG_ON_STORY_DELETE_START: {
                StoryObject storyObject = (StoryObject) obj;
                mStoryLocalAdapter.remove(storyObject);
                mStoryLocalAdapter.notifyDataSetChanged();
                if (storyObject.mActivityId.equals(mCommentInputWidget.getStoryActivityId())) {
                    mCommentInputWidget.setVisibility(View.GONE);
                }
            }
            break;
            // This message only logs when its inner code is RESPONSE_CODE_ADD_COMMENT_FAILED and it belongs to this activity.
            // The list is not changed.
            case MSG_ON_STORY_ADD_COMMENT_FAILURE: {
                Object[] temp = (Object[]) obj;
                int errorCode = (int) temp[0];
                StoryCommentObject storyCommentObject = (StoryCommentObject) temp[1];
                Object object = temp[2];
                if (errorCode == AARequestWrapper.RESPONSE_CODE_ADD_COMMENT_FAILED && object == StoryLocalActivity.this) {
                    MoLog.d(TAG, "the story has been delete and do comment failure");
                }
            }
            break;
            case MSG_ON_STORY_ADD_LIKE_START: {
                StoryCommentObject storyCommentObject = (StoryCommentObject) obj;
                // Like and comment changes are applied through the adapter's UI methods, with no
                // full notifyDataSetChanged here.
                mStoryLocalAdapter.addLikeIntoUi(storyCommentObject, true);
            }
            break;
            case MSG_ON_STORY_ADD_COMMENT_START: {
                StoryCommentObject storyCommentObject = (StoryCommentObject) obj;
                mStoryLocalAdapter.addOrUpdateCommentIntoUi(storyCommentObject, true);
            }
            break;
            case MSG_ON_STORY_REMOVE_LIKE_START: {
                StoryCommentObject storyCommentObject = (StoryCommentObject) obj;
                mStoryLocalAdapter.removeLikeFromUi(storyCommentObject, true);
            }
            break;
            case MSG_ON_STORY_REMOVE_COMMENT_START: {
                StoryCommentObject storyCommentObject = (StoryCommentObject) obj;
                mStoryLocalAdapter.removeCommentFromUi(storyCommentObject, true);
            }
            break;

            case MSG_ON_STORY_ADD_COMMENT_SUCCESS: {
                StoryCommentObject storyCommentObject = (StoryCommentObject) obj;
                mStoryLocalAdapter.addOrUpdateCommentIntoUi(storyCommentObject, true);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the cases below may assume data and its
        // extras are present.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case StoryLikesActivity.MSG_STORY_DETAIL_ACTIVITY_STORY_REQUEST_CODE: {
                Bundle extras = data.getExtras();
                StoryObject storyObject = (StoryObject) extras.getSerializable("STORY_DETAIL_ACTIVITY_STORY_RESULT_STR_KEY");
            }
            break;
            case 1: {
                Bundle extras = data.getExtras();
                StoryObject storyObject = (StoryObject) extras.getSerializable("STORY_DETAIL_ACTIVITY_STORY_RESULT_STR_KEY");
                // The detail screen returns the story with mIsDelete set when it was deleted
                // there; otherwise the edited copy replaces the one in the list.
                if (storyObject.mIsDelete) {
                    mStoryLocalAdapter.deleteStoryObject(storyObject);
                } else {
                    mStoryLocalAdapter.replaceStoryObject(storyObject);
                }
                mStoryLocalAdapter.notifyDataSetChanged();
            }
            break;
            case MediaProxyPhoto.REQUEST_CODE_PHOTO_VIEW: {
                Bundle bundle = data.getExtras();
                PhotoData photoData = (PhotoData) bundle.getSerializable("EXT_PHOTO_PATH");
                // The chosen or captured photo path opens the create screen under request code 18,
                // the same code as a text story.
                String path = photoData.mPhotoPath;
                Intent intent = new Intent(StoryLocalActivity.this, StoryCreateActivity.class);
                intent.putExtra("KEY_STORY_CREATE_PHOTO_PATH", path);
                startActivityForResult(intent, 18);
            }
            break;
            case 18: {
                Bundle bundle = data.getExtras();
                StoryObject storyObject = (StoryObject) bundle.getSerializable("CREATE_STORY_RESPONSE_BUNDLE_STR");
                // Scrolls to the top, where MSG_ON_STORY_CREATE_START puts the new story.
                mActivitiesListView.getRefreshableView().setSelection(0);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_story_local, menu);
        menu.findItem(R.id.dj_menu_add_new_story).setTitle(TSLProxy.trans("Create new story"));
        menu.findItem(R.id.dj_menu_goto_mine_story).setTitle(TSLProxy.trans("My Stories"));
        // "My Stories" gets its title but is kept hidden, so normally only the create item can be
        // selected.
        menu.findItem(R.id.dj_menu_goto_mine_story).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dj_menu_add_new_story) {
            // Double taps are ignored, so the action panel is not opened twice.
            if (!Util.isFastDoubleClick()) {
                mStoryCreateActionPanel.showActionPanel();
            }
            return true;
        } else if (item.getItemId() == R.id.dj_menu_goto_mine_story) {
            MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
            Intent intent = new Intent(StoryLocalActivity.this, StoryOtherUserActivity.class);
            intent.putExtra("STORY_OTHER_USER_ID_KEY", Configs.GetUserId());
            if (peer != null) {
                intent.putExtra("STORY_OTHER_USER_NAME_KEY", peer.getName());
            }
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * How getActivities loads: synchronously from the local store, by a network refresh that
     * replaces the list, or by a network page older than the last item.
     */
    public static enum TGetLocalStoryWay {
        EGetDBData, ERefreshData, EGetMoreData
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shrink_up_imageview:
                // Collapses the expanded story whose text the button is over; nothing happens if
                // onScroll found none.
                if (mCurrentStoryContentShowTextView != null) {
                    mCurrentStoryContentShowTextView.collapse();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The button is hidden and the target cleared on every scroll, then shown again only if
        // some visible expanded story text fully spans it vertically. Example: button top 900 and
        // bottom 960 over text from 500 to 1400 qualifies. The first match wins.
        Rect rect = new Rect();
        mShrinkUpImageView.setVisibility(View.INVISIBLE);
        mCurrentStoryContentShowTextView = null;
        if (mShrinkUpImageView.getGlobalVisibleRect(rect)) {
            for (int i = 0; i < mActivitiesListView.getRefreshableView().getChildCount(); i++) {
                View childView = mActivitiesListView.getRefreshableView().getChildAt(i);
                if (childView != null) {
                    // Every row is expected to hold its content text under
                    // R.id.activities_content. Rows without it, such as header views, return null
                    // and are skipped.
                    StoryContentShowTextView textView = (StoryContentShowTextView) childView.findViewById(R.id.activities_content);
                    if (textView != null) {
                        Rect rect2 = new Rect();
                        if (textView.getGlobalVisibleRect(rect2)) {
                            if (textView.isOpened()) {
                                if (rect.top > rect2.top && rect.bottom < rect2.bottom) {
                                    mShrinkUpImageView.setVisibility(View.VISIBLE);
                                    mCurrentStoryContentShowTextView = textView;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    MoLog.d(TAG, String.format("Child View [%s]=%s", i, "null"));
                }
            }
        }

    }

    @Override
    public void sendComment(String commentString, StoryObject storyObject, StoryCommentObject replyTo) {
        // The controller builds the comment with this activity as its source, which is what the
        // MSG_ON_STORY_ADD_COMMENT_FAILURE check compares against. The comment is shown at once,
        // before the server answers.
        StoryCommentObject storyCommentObject = StoryController.getInstance().doAddComment(storyObject, commentString, replyTo, this);
        mStoryLocalAdapter.addOrUpdateCommentIntoUi(storyCommentObject, true);

        mCommentInputWidget.clearText();
        mCommentInputWidget.setVisibility(View.GONE);
    }

    /**
     * Returns the controller's request id for network loads, or 0 for the local load and for
     * skipped requests. Network results come back later through handlerTask, which clears
     * mIsRequesting.
     */
    public synchronized int getActivities(TGetLocalStoryWay getStoryWay) {
        if (mIsRequesting) {
            // A load already in progress makes this call a no-op, but it still reports completion
            // with id 0, so a pull started during that load stops animating.
            mOnStoryLocalAdapterListener.notifyRequestCompleted(0);
            return 0;

        }
        int id = 0;

        mIsRequesting = true;
        switch (getStoryWay) {
            case EGetDBData:
                // The local load finishes here, so it clears mIsRequesting itself and sets
                // mHasMore by the same 20-item page rule.
                ArrayList<StoryObject> tempList = StoryController.getInstance().getLocalStory();
                mStoryLocalAdapter.clear();
                mStoryLocalAdapter.addAll(tempList);
                mStoryLocalAdapter.notifyDataSetChanged();
                mHasMore = (tempList.size() < 20) ? false : true;
                mIsRequesting = false;
                break;
            case ERefreshData:
                // The KWeakTask wraps this activity as the receiver of
                // MSG_REFRESH_LOCAL_STORY_SUCCESS or FAILED.
                id = StoryController.getInstance().handlerOnRefreshStory(new KWeakTask(this));
                break;
            case EGetMoreData:
                // With no more pages the pull ends at once and mIsRequesting is cleared, so the
                // next pull can proceed.
                if (!mHasMore) {
                    mOnStoryLocalAdapterListener.notifyRequestCompleted(0);
                    mIsRequesting = false;
                    return 0;
                }
                // The last adapter item's timestamp is the cursor for the next older page.
                StoryObjectUINode node = (StoryObjectUINode) mStoryLocalAdapter.getItem(mStoryLocalAdapter.getCount() - 1);
                String flag = node.mStoryObject.mItemTimestamp;
                id = StoryController.getInstance().getOldStory(new KWeakTask(this), flag);
                break;
        }
        return id;
    }

}
