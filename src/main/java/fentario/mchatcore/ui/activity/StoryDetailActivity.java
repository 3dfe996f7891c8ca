/*
 * Shows one story with its likes and comments in a pull-to-refresh list, and lets the user
 * comment, reply, copy, delete and page through results. initUI reads the serialized story from
 * the intent and builds the screen: a StoryDetailListHeadView header for the story and its likes,
 * a StoryDetailListAdapter for the comments, and the comment input widget. It then starts a
 * refresh that fetches the first pages of comments and likes. Menu, dialog and delayed UI actions
 * arrive in handlerTask through KTask message ids, and story events from the base class arrive in
 * DealWithStoryCacheLogic. Leaving with the back key or after deleting the story returns the
 * possibly updated story to the caller through setResult.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.ActivityGetCommentsRequest;
import fentario.mchatcore.net.http.fun.ActivityGetLikeListRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.adapter.StoryDetailListAdapter;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.view.story.StoryCommentInputWidget;
import fentario.mchatcore.ui.view.story.StoryDetailListHeadView;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class StoryDetailActivity extends StoryBaseActivity implements AdapterView.OnItemClickListener, ITaskHandler, StoryCommentInputWidget.OnSendComment {
    public final static String STORY_DETAIL_ACTIVITY_STORY_KEY = "STORY_DETAIL_ACTIVITY_STORY_KEY";
    public final static String STORY_DETAIL_ACTIVITY_STORY_RESULT_STR_KEY = "STORY_DETAIL_ACTIVITY_STORY_RESULT_STR_KEY";
    public final static int MSG_STORY_DETAIL_ACTIVITY_STORY = 1;
    private static final String TAG = "Story_StoryDetailActivity";
    /**
     * Private message ids. They are passed to KTask, ContextMenuDialog and ConfirmDialog and are
     * all dispatched in handlerTask.
     */
    private static final int MSG_ON_NETWORK_OFFLINE = 2000;
    private static final int MSG_ON_LOGIN_SUCCESSFUL = 2001;
    private static final int MSG_REFRESHING_COMPLETED = 2002;
    private static final int MSG_STORY_COMMENT_DELETE = 2003;
    private static final int MSG_STORY_COMMENT_REPLY = 2004;
    private static final int MSG_STORY_COMMENT_COPY = 2005;
    private static final int MSG_SCROLL_TO_ITEM = 2006;
    private static final int MSG_CONFORM_DELETE_STORY_COMMENTS = 2007;
    private static final int MSG_CONFORM_DELETE_STORY = 2008;
    /**
     * Set only by MSG_ON_NETWORK_OFFLINE and cleared only by MSG_ON_LOGIN_SUCCESSFUL. Both pull
     * handlers check it as well as NetworkStateManager, so a reconnect without a fresh login still
     * counts as offline here.
     */
    private boolean mIsOffline;
    private PullToRefreshListView mStoryDetailesListView = null;
    private StoryDetailListAdapter mStoryDetailListAdapter = null;
    private StoryObject mStoryObject = null;
    private StoryCommentInputWidget mCommentInputWidget = null;
    private StoryDetailListHeadView mStoryDetailListHeadView = null;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            ListView listView = mStoryDetailesListView.getRefreshableView();
            // The click position counts the list's header views but the adapter does not, so the
            // header count is subtracted. For example, with one header, a long-press at position 3
            // maps to adapter item 2.
            Object dataObj = mStoryDetailListAdapter.getItem(position - listView.getHeaderViewsCount());
            if (dataObj instanceof StoryObject) {
                StoryObject storyViewObj = (StoryObject) dataObj;
            } else if (dataObj instanceof StoryCommentObject) {
                StoryCommentObject dataItem = (StoryCommentObject) dataObj;
                // Only plain comments get the action menu. Returning true below consumes the
                // long-press, so no item click follows it.
                if (dataItem.mType == StoryCommentObject.TCommentType.EComment)
                    showItemOpeMenu(dataItem);
            }
            return true;
        }
    };
    private StoryDetailListHeadView.OnStoryDetailListHeadViewListener mOnStoryDetailListHeadViewListener = new StoryDetailListHeadView.OnStoryDetailListHeadViewListener() {
        @Override
        public void hideCommentsInputKeyboard() {
            mCommentInputWidget.setKeyboardVisible(false);
        }

        @Override
        public void doCommentOperation(StoryObject storyObject) {
            // Jumps to the top and resets the widget to a plain comment on mStoryObject with no
            // reply target, before showing the keyboard.
            ListView listView = mStoryDetailesListView.getRefreshableView();
            listView.setSelection(0);
            mCommentInputWidget.iniUI(StoryDetailActivity.this, StoryDetailActivity.this, mStoryObject,
                    null);
            mCommentInputWidget.setKeyboardVisible(true);
        }

        @Override
        public void deleteStory(StoryObject storyObject) {
            // Only asks for confirmation. The story is deleted when MSG_CONFORM_DELETE_STORY
            // reaches handlerTask.
            ConfirmDialog cd = new ConfirmDialog(StoryDetailActivity.this, MSG_CONFORM_DELETE_STORY, 0, 0, 0, null);
            cd.Show(StoryDetailActivity.this, "", TSLProxy.trans("Delete this story?"), TSLProxy.trans("Delete"), TSLProxy.trans("Cancel"), "");
        }

        @Override
        public void viewAllLikeList(StoryObject storyObject, int likeCount) {
            Intent intent = new Intent(StoryDetailActivity.this, StoryLikesActivity.class);
            intent.putExtra("KEY_STORY_OBJECT", storyObject);
            // The current like count goes along as the likes screen's starting total.
            intent.putExtra("KEY_TOTAL_LIKES_DEFAULT_COUNTER", likeCount);
            // MSG_STORY_DETAIL_ACTIVITY_STORY_REQUEST_CODE is the request code that onActivityResult matches.
            startActivityForResult(intent,
                    StoryLikesActivity.MSG_STORY_DETAIL_ACTIVITY_STORY_REQUEST_CODE);
        }
    };
    private StoryDetailListAdapter.OnStoryDetailListAdapterListener mOnStoryDetailListAdapterListener = new StoryDetailListAdapter.OnStoryDetailListAdapterListener() {
        @Override
        public void hideCommentsInputKeyboard() {
            mCommentInputWidget.setKeyboardVisible(false);
        }

        @Override
        public void doComment(int itemIndex, StoryObject storyObject) {
            // itemIndex is used directly as an adapter index, with no header offset, and is cast
            // as a comment. Replying is offered only on other users' comments; tapping your own
            // comment starts a plain comment instead.
            StoryCommentObject dataItem = (StoryCommentObject) mStoryDetailListAdapter.getItem(itemIndex);
            if (dataItem.mUserId != Configs.GetUserId()) {
                mCommentInputWidget.iniUI(StoryDetailActivity.this, StoryDetailActivity.this, mStoryObject,
                        dataItem);
            } else {
                mCommentInputWidget.iniUI(StoryDetailActivity.this, StoryDetailActivity.this, mStoryObject,
                        null);
            }
            mCommentInputWidget.setKeyboardVisible(true);
            // The scroll is posted with a 300 ms delay. handlerTask (MSG_SCROLL_TO_ITEM) then
            // selects itemIndex as a list position.
            new KTask(StoryDetailActivity.this, MSG_SCROLL_TO_ITEM).PostToUI(itemIndex, 300);
        }

        @Override
        public ListView getListView() {
            return mStoryDetailesListView.getRefreshableView();
        }

        @Override
        public void OnLongClickListener(int itemIndex, StoryCommentObject commentObject) {
            showItemOpeMenu(commentObject);
        }
    };
    /**
     * The request flags stop a second fetch from starting while one is still pending. They are
     * cleared on every exit path of the fetch methods.
     */
    private boolean mIsRequestingComments = false;
    private boolean mIsRequestingLikes = false;
    /**
     * Start true so the first pull-up is allowed. After each successful page they are recomputed
     * from the page size.
     */
    private boolean mCommentsHasMore = true;
    private boolean mLikesHasMore = true;
    /**
     * Paging cursors taken from each result's mNewItemTimestamp. Null or empty means "first page"
     * to the fetch methods.
     */
    private String mCommentsGetMoreIt = null;
    private String mLikesGetMoreIt = null;


    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // The layout must be set before initUI, because initUI looks up its views by id.
        setContentView(R.layout.pg_social_story_detail);

        initUI(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the story being shown. initUI then rebuilds the
        // whole screen for the new story.
        setIntent(intent);
        initUI(intent);
    }

    private void initUI(Intent intent) {
        // Unregistering first means a rebuild from onNewIntent does not leave two registrations.
        // registerStoryEvent is called again at the end.
        unRegisterStoryEvent();
        mStoryDetailesListView = (PullToRefreshListView) findViewById(R.id.pg_social_story_detail_pull_refresh_list);
        mStoryDetailesListView.setEmptyView(Util.generateEmptyView(this,
                R.drawable.ic_sticker_stories, TSLProxy.trans("No Stories")));

        mStoryDetailesListView.getRefreshableView().setIsRTL(Configs.IsRTL());
        mStoryDetailesListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView) {
                        // When offline, a refresh-complete is still posted after 100 ms so the
                        // spinner stops even though nothing is fetched.
                        if (!NetworkStateManager.isConnected() || mIsOffline) {
                            CoreApp.ShowShortNote(TSLProxy
                                    .trans("No Internet Connection"));
                            new KTask(StoryDetailActivity.this,
                                    MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
                            return;
                        }
                        // An empty cursor makes both fetches load the first page and replace what
                        // is already shown.
                        getMoreCommentsData("");
                        getMoreLikesData("");
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView) {
                        if (!NetworkStateManager.isConnected() || mIsOffline) {
                            CoreApp.ShowShortNote(TSLProxy
                                    .trans("No Internet Connection"));
                            new KTask(StoryDetailActivity.this,
                                    MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
                            return;
                        }
                        // Pulling up pages only the comments, continuing from the last comment
                        // cursor. Likes are refetched only on pull-down.
                        getMoreCommentsData(mCommentsGetMoreIt);
                    }
                });
        ListView listView = mStoryDetailesListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(mOnItemLongClickListener);
        registerForContextMenu(listView);
        // The story must be present in the intent, because its fields are read throughout the
        // activity.
        mStoryObject = (StoryObject) intent.getSerializableExtra(STORY_DETAIL_ACTIVITY_STORY_KEY);
        // On a rebuild the old header is removed first, so the list never holds two story headers.
        if (mStoryDetailListHeadView != null)
            listView.removeHeaderView(mStoryDetailListHeadView);
        mStoryDetailListHeadView = new StoryDetailListHeadView(this);
        mStoryDetailListHeadView.initUI(mStoryObject, mOnStoryDetailListHeadViewListener);
        listView.addHeaderView(mStoryDetailListHeadView);
        listView.setHeaderDividersEnabled(false);

        // A new adapter is created on every initUI, so comments from a previous story are not
        // carried over.
        mStoryDetailListAdapter = new StoryDetailListAdapter(this, mStoryObject, mOnStoryDetailListAdapterListener);
        listView.setAdapter(mStoryDetailListAdapter);
        if (!NetworkStateManager.isConnected())
            onNetworkOffline();

        mCommentInputWidget = (StoryCommentInputWidget) findViewById(R.id.comment_input_widget);
        mCommentInputWidget.iniUI(this, this, mStoryObject, null);
        // Keeps the soft keyboard hidden when the screen opens. The widget shows it only on
        // comment actions.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (!NetworkStateManager.isConnected()) {
            onNetworkOffline();
            CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
        } else
            mStoryDetailesListView.setRefreshing();
        registerStoryEvent(TAG);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity goes to the background.
        mCommentInputWidget.setKeyboardVisible(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unRegisterStoryEvent();
        // The adapter is cleared after event unregistering, so no late story event touches an
        // emptied adapter through this activity.
        mStoryDetailListAdapter.clear();
        super.onDestroy();
    }

    private void showItemOpeMenu(StoryCommentObject dataItem) {
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Integer> msgIds = new ArrayList<Integer>();

        titles.add(TSLProxy.trans("Copy"));
        msgIds.add(MSG_STORY_COMMENT_COPY);
        // Delete is offered when the user owns the story or the comment. Reply is offered only on
        // someone else's comment. For example, your own comment on another user's story gets Copy
        // and Delete, and another user's comment on your story gets all three.
        if (mStoryObject.mUserId == Configs.GetUserId() || dataItem.mUserId == Configs.GetUserId()) {
            titles.add(TSLProxy.trans("Delete"));
            msgIds.add(MSG_STORY_COMMENT_DELETE);
        }
        if (dataItem.mUserId != Configs.GetUserId()) {
            titles.add(TSLProxy.trans("Reply"));
            msgIds.add(MSG_STORY_COMMENT_REPLY);
        }
        // titles and msgIds are filled in step, so title i triggers msgIdArry[i]. handlerTask
        // casts obj to the comment for these ids.
        String[] items = new String[titles.size()];
        int[] msgIdArry = new int[msgIds.size()];

        for (int i = 0; i < msgIds.size(); i++)
            msgIdArry[i] = msgIds.get(i);

        // The comment goes to the dialog as its payload, so each chosen action knows which comment
        // it applies to.
        ContextMenuDialog dlg = new ContextMenuDialog(this, dataItem);
        dlg.Show(this, TSLProxy.trans("Select an action"),
                titles.toArray(items), msgIdArry, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. A RESULT_OK result must carry extras.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case StoryLikesActivity.MSG_STORY_DETAIL_ACTIVITY_STORY_REQUEST_CODE:
                Bundle bundle = data.getExtras();
                StoryObject newsObject = (StoryObject) bundle.getSerializable(STORY_DETAIL_ACTIVITY_STORY_RESULT_STR_KEY);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = mStoryDetailesListView.getRefreshableView();
        // Same header offset as the long-press handler. The raw position, which includes the
        // headers, is kept for the delayed setSelection below.
        Object dataObj = mStoryDetailListAdapter.getItem(position - listView.getHeaderViewsCount());
        if (dataObj instanceof StoryObject) {
            StoryObject storyViewObj = (StoryObject) dataObj;
        } else if (dataObj instanceof StoryCommentObject) {
            StoryCommentObject dataItem = (StoryCommentObject) dataObj;
            // Only plain comments open the input. Other users' comments become the reply target;
            // your own give a plain comment.
            if (dataItem.mType == StoryCommentObject.TCommentType.EComment) {
                if (dataItem.mUserId != Configs.GetUserId()) {
                    mCommentInputWidget.iniUI(this, this, mStoryObject,
                            dataItem);
                } else {
                    mCommentInputWidget.iniUI(this, this, mStoryObject,
                            null);
                }
                mCommentInputWidget.setKeyboardVisible(true);
                new KTask(StoryDetailActivity.this, MSG_SCROLL_TO_ITEM).PostToUI(position, 300);
            }
        }
    }

    @Override
    protected String getMainTitle() {
        // The title resolves the story owner's display name from the contacts manager, given the
        // owner id and the name stored on the story.
        return ContactsManager.getIns().getDisplayName(mStoryObject.mUserId, mStoryObject.mName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // Capture the back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the emoji panel is open, Back only closes it and the key is consumed. Otherwise
            // the story is returned as the result and the activity finishes.
            if (mCommentInputWidget.tryCloseEmojiPanel())
                return true;
            setResult();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setResult() {
        // The returned story carries the comment and like totals updated by the fetches, and
        // mIsDelete after a deletion.
        Intent intent = new Intent();
        intent.putExtra(STORY_DETAIL_ACTIVITY_STORY_RESULT_STR_KEY, mStoryObject);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected boolean onDisconnect(int reason) {
        // Reacts only when bit value 8 is set in reason. For example, 9 or 12 marks the screen
        // offline, while 4 does not. The base class still handles every disconnect.
        if ((reason & 8) == 8)
            onNetworkOffline();
        return super.onDisconnect(reason);
    }

    private void onNetworkOffline() {
        // Posted to the UI thread, so mIsOffline changes there in handlerTask rather than on the
        // thread that reported the disconnect.
        new KTask(this, MSG_ON_NETWORK_OFFLINE).PostToUI(null);
    }

    @Override
    protected void onLoginSuccess(boolean bFromDoLogin) {
        // The offline flag is cleared on the UI thread before the base class handles the login.
        new KTask(this, MSG_ON_LOGIN_SUCCESSFUL).PostToUI(null);
        super.onLoginSuccess(bFromDoLogin);
    }

    @Override
    public void handlerTask(int msgId, int senderId, int param, Object obj) {
        switch (msgId) {
            case MSG_ON_NETWORK_OFFLINE:
                mIsOffline = true;
                break;
            case MSG_ON_LOGIN_SUCCESSFUL:
                mIsOffline = false;
                break;
            case MSG_REFRESHING_COMPLETED:
                mStoryDetailesListView.onRefreshComplete();
                break;
            case MSG_STORY_COMMENT_DELETE:
                // Asks for confirmation first and passes the comment through as obj, so
                // MSG_CONFORM_DELETE_STORY_COMMENTS gets it back.
                ConfirmDialog cd = new ConfirmDialog(this, MSG_CONFORM_DELETE_STORY_COMMENTS, 0, 0, 0, obj);
                cd.Show(this, "", TSLProxy.trans("Delete this comment?"), TSLProxy.trans("Delete"), TSLProxy.trans("Cancel"), "");
                break;
            case MSG_STORY_COMMENT_REPLY:
                StoryCommentObject dataItem = (StoryCommentObject) obj;
                // Sets the reply target without opening the keyboard, unlike the item-click path.
                mCommentInputWidget.iniUI(this, this, mStoryObject,
                        dataItem);
                break;
            case MSG_STORY_COMMENT_COPY:
                StoryCommentObject replyItem = (StoryCommentObject) obj;
                CoreApp.GetClipboard().setText(replyItem.mContent);
                break;
            case MSG_SCROLL_TO_ITEM:
                // obj is the Integer position posted by onItemClick or doComment.
                int itemCount = (Integer) obj;
                mStoryDetailesListView.getRefreshableView().setSelection(itemCount);
                break;
            case MSG_CONFORM_DELETE_STORY_COMMENTS:
                StoryCommentObject deleteItem = (StoryCommentObject) obj;
                // The delete request goes to the controller and the comment leaves the list at
                // once. The header is then refreshed so its counters match.
                StoryController.getInstance().doDeleteComment(deleteItem);
                mStoryDetailListAdapter.RemoveCommentFromUi(deleteItem, true);
                mStoryDetailListHeadView.setStoryHeadViewHolderData();
                break;
            case MSG_CONFORM_DELETE_STORY:
                StoryController.getInstance().doDeleteStory(mStoryObject);
                // mIsDelete is set before setResult, so the caller receives the story marked as
                // deleted.
                mStoryObject.mIsDelete = true;
                setResult();
                finish();
                break;
        }
    }

    @Override
    protected void DealWithStoryCacheLogic(int msgId, Object itemInfo) {
        switch (msgId) {
            // MSG_ON_STORY_ADD_COMMENT_START and MSG_ON_STORY_ADD_COMMENT_SUCCESS both add or update the comment in place, so the entry already shown by
            // sendComment is not duplicated.
            case MSG_ON_STORY_ADD_COMMENT_START:
                StoryCommentObject requestCommentObject = (StoryCommentObject) itemInfo;
                // The comment is shown or updated in the list with the same adapter call on both
                // start and success.
                mStoryDetailListAdapter.addOrUpdateCommentToUi(requestCommentObject, true);
                break;
            case MSG_ON_STORY_ADD_COMMENT_SUCCESS:
                requestCommentObject = (StoryCommentObject) itemInfo;
                mStoryDetailListAdapter.addOrUpdateCommentToUi(requestCommentObject, true);
                break;
            case MSG_ON_STORY_ADD_COMMENT_FAILURE:
                // The failure payload is an array: error code, the comment, then the object that
                // sent it.
                Object[] objs = (Object[]) itemInfo;
                int errorCode = (Integer) objs[0];
                requestCommentObject = (StoryCommentObject) objs[1];
                Object obj = objs[2];
                MoLog.d(TAG, "ID_ON_STORY_ADD_COMMENT_FAILURE");
                // Reacts only when the failed comment was sent by this activity, since sendComment
                // passes itself as the sender. For error code RESPONSE_CODE_ADD_COMMENT_FAILED it runs the same path as a
                // confirmed story delete.
                if (errorCode == AARequestWrapper.RESPONSE_CODE_ADD_COMMENT_FAILED && obj == this) {
                    MoLog.d(TAG, "the story has been delete and do comment failure");
                    new KTask(this, MSG_CONFORM_DELETE_STORY).PostToUI(null);
                }
                break;
            case MSG_ON_STORY_ADD_LIKE_START:
                StoryCommentObject storyCommentObject = (StoryCommentObject) itemInfo;
                // The header gains or loses the like as soon as the like request starts, before
                // any server reply.
                mStoryDetailListHeadView.addLikeIntoUi(storyCommentObject);
                break;
            case MSG_ON_STORY_REMOVE_LIKE_START:
                storyCommentObject = (StoryCommentObject) itemInfo;
                mStoryDetailListHeadView.removeLikeFromUi(storyCommentObject);
                break;
        }
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    public void sendComment(String text, StoryObject storyObject, StoryCommentObject replyItem) {
        // The controller returns a local placeholder comment with this activity as sender. It is
        // shown at once, and later add-comment events update the same entry.
        StoryCommentObject mockCommentObject = StoryController.getInstance().doAddComment(mStoryObject, text, replyItem, this);
        mStoryDetailListAdapter.addOrUpdateCommentToUi(mockCommentObject, true);
        mCommentInputWidget.clearText();
        mCommentInputWidget.setKeyboardVisible(false);
        mCommentInputWidget.hideEmojiPanel();
        // Selects the fixed list position 2, which does not depend on where the new comment is
        // placed. The header is then refreshed for the new comment count.
        mStoryDetailesListView.getRefreshableView().setSelection(2);
        mStoryDetailListHeadView.setStoryHeadViewHolderData();


    }

    /**
     * The lock plus mIsRequestingComments allow only one comments fetch at a time. A paging call
     * (non-empty moreIt) stops early when the last page was short, but a refresh with an empty
     * moreIt always fetches. For example, after a 12-item page, pull-up only ends the spinner.
     */
    public synchronized void getMoreCommentsData(final String moreIt) {

        if (mIsRequestingComments)
            return;
        mIsRequestingComments = true;
        if (!mCommentsHasMore && !Util.isNullOrEmpty(moreIt)) {
            new KTask(StoryDetailActivity.this,
                    MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
            mIsRequestingComments = false;
            return;
        }
        StoryController.getInstance().doGetCommentsAsync(new ITaskHandler() {
            @Override
            public void handlerTask(int msgId, int senderId, int param, Object obj) {
                switch (msgId) {
                    case StoryController.MSG_STORY_GET_COMMENTS_SUCCESS:
                        // A first-page result replaces the current comments. A paged result is
                        // appended.
                        if (Util.isNullOrEmpty(moreIt))
                            mStoryDetailListAdapter.ClearComments();
                        mIsRequestingComments = false;
                        ActivityGetCommentsRequest.StoryGetCommentsRequestResult storyGetCommentsRequestResult = (ActivityGetCommentsRequest.StoryGetCommentsRequestResult) obj;
                        // The story's comment total is overwritten with the server's count, and
                        // the cursor advances for the next pull-up.
                        mStoryObject.mTotalCommentsCounter = storyGetCommentsRequestResult.mTotalCount;
                        mCommentsGetMoreIt = storyGetCommentsRequestResult.mNewItemTimestamp;
                        // A full page of 20 or more means more may follow. For example, 20 items
                        // keeps paging enabled, while 19 ends it.
                        mCommentsHasMore = (storyGetCommentsRequestResult.mStoryCommentObjectArrayList.size() >= 20) ? true : false;

                        mStoryDetailListAdapter.addCommentsData(storyGetCommentsRequestResult.mStoryCommentObjectArrayList);
                        mStoryDetailListHeadView.setStoryHeadViewHolderData();
                        mStoryDetailListAdapter.notifyDataSetChanged();
                        new KTask(StoryDetailActivity.this,
                                MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
                        break;
                    case StoryController.MSG_STORY_GET_COMMENTS_FAILED:
                        // On failure the cursor and has-more state stay unchanged, so the same
                        // page can be retried.
                        mIsRequestingComments = false;
                        new KTask(StoryDetailActivity.this,
                                MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
                        break;
                }

            }
        }, mStoryObject.mActivityId, moreIt);
    }

    /**
     * Same single-flight and early-stop rules as the comments fetch, with a page size of 30 given
     * to the request below.
     */
    public synchronized void getMoreLikesData(final String moreIt) {
        if (mIsRequestingLikes)
            return;
        mIsRequestingLikes = true;
        if (!mLikesHasMore && !Util.isNullOrEmpty(moreIt)) {
            new KTask(StoryDetailActivity.this,
                    MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
            mIsRequestingLikes = false;
            return;
        }
        StoryController.getInstance().doGetLikesAsync(new ITaskHandler() {
            @Override
            public void handlerTask(int msgId, int senderId, int param, Object obj) {
                switch (msgId) {
                    case StoryController.MSG_STORY_GET_LIKES_SUCCESS:
                        // A first-page result clears the header's likes before the new ones are
                        // added.
                        if (Util.isNullOrEmpty(moreIt))
                            mStoryDetailListHeadView.ClearLikes();
                        // The success payload is an array: a like count at index 0 and the request
                        // result at index 1.
                        Object[] objs = (Object[]) obj;
                        int likeCount = (Integer) objs[0];
                        mIsRequestingLikes = false;
                        ActivityGetLikeListRequest.StoryGetLikesRequestResult storyGetLikesRequestResult = (ActivityGetLikeListRequest.StoryGetLikesRequestResult) objs[1];
                        mLikesGetMoreIt = storyGetLikesRequestResult.mNewItemTimestamp;
                        // A page of 30 or more marks further likes as available. For example, 30
                        // keeps paging enabled and 29 ends it.
                        mLikesHasMore = (storyGetLikesRequestResult.mStoryCommentObjectArrayList.size() >= 30) ? true : false;
                        for (StoryCommentObject commentObject : storyGetLikesRequestResult.mStoryCommentObjectArrayList)
                            mStoryDetailListHeadView.addLikeIntoUi(commentObject);
                        // The story's like total is taken from the result's total count before the
                        // header is redrawn.
                        mStoryObject.mTotalLikesCounter = storyGetLikesRequestResult.mTotalCount;
                        mStoryDetailListHeadView.setStoryHeadViewHolderData();
                        mStoryDetailListAdapter.notifyDataSetChanged();
                        new KTask(StoryDetailActivity.this,
                                MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
                        break;
                    case StoryController.MSG_STORY_GET_LIKES_FAILED:
                        mIsRequestingLikes = false;
                        new KTask(StoryDetailActivity.this,
                                MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
                        break;
                }

            }
        }, mStoryObject.mActivityId, moreIt, 30);
    }
}
