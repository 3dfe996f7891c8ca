/*
 * Lets the user pick a YouTube video from a locally stored recent list or from paged network
 * search results, and returns the chosen video to the caller as the activity result. Setup waits
 * for CoreApp to report readiness. OnSystemReady then builds two pull-to-refresh lists and loads
 * the first page of recents from DBTableYoutube. The TCurrectVideoType mode decides in refreshView
 * which list and overlay are visible. Dialog choices, delayed actions and network callbacks all
 * come back as message IDs through handlerTask. A search reply is applied only when its request id
 * matches mLastSearchReqId, the id of the newest search sent.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.database.onymous.DBTableYoutube;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.model.YoutubeSearchSetting;
import fentario.mchatcore.model.YoutubeVideo;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.SearchGetVideosRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.YoutubeAdapter;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.URLCombineUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.VideoPlay;

/**
 * handlerTask is the single entry point for the message IDs below, and shareVideo is the adapter's
 * item callback that starts the share confirmation.
 */
public class SelectYoutubeActivity extends BaseActivity implements ITaskHandler, YoutubeAdapter.OnVideoItemListener, IOnReadyListener{
    /**
     * Result extra key; confirming a share puts the chosen YoutubeVideo under it before finish.
     */
    public static final String RST_EXT_YOUTUBE = "RST_EXT_YOUTUBE";
    /**
     * Message IDs passed to KTask, ContextMenuDialog and ConfirmDialog; each hands its ID back to
     * handlerTask, with the video or reply array as obj, so the values must stay distinct.
     */
    private static final int MSG_DELETE_YOUTUBE = 1000;
    private static final int MSG_PLAY_YOUTUBE = 1001;
    private static final int MSG_SHARE_YOUTUBE = 1002;
    private static final int MSG_ON_CONFIRM_SHARE = 1003;
    private static final int MSG_ON_CONFIRM_DELETE = 1004;
    private static final int MSG_SEARCH_DATA_SUCCESS = 1005;
    private static final int MSG_SEARCH_DATA_FAILURE = 1006;
    private static final int MSG_RECENT_LIST_REFRESHING_COMPLETED = 1007;
    private static final int MSG_SEARCH_LIST_REFRESHING_COMPLETED = 1008;
    private static final int MSG_GET_MORE_RECENT_YOUTUBEDATA = 1009;

    private PullToRefreshListView mRecentListView;
    private YoutubeAdapter mRecentListViewAdapter;
    private LinearLayout mFadeLayout;

    private PullToRefreshListView mSearchListView;
    private YoutubeAdapter mSearchListViewAdapter;

    /**
     * Each flag is true only when the last page loaded came back full, meaning PAGE_SIZE items; a
     * short page stops further pull-up loading for that list.
     */
    private boolean mIsHasMoreRecentData = false;
    private boolean mIsHasMoreSearchData = false;
    /**
     * mSearchKey and mCurrentSearchPageIndex change only when a non-stale search succeeds, so
     * pull-up always continues the last accepted search, not the last typed one.
     */
    private String mSearchKey = "";
    private int mCurrentSearchPageIndex = 0;
    /**
     * Holds the id returned by the newest SearchGetVideosRequest; replies carrying any other id
     * are treated as stale.
     */
    int mLastSearchReqId = 0;
    int mSearchPageIndex = 0;
    /**
     * Starts in recents mode; the search view's expand and collapse and the first search reply
     * move it between the three modes.
     */
    private TCurrectVideoType mCurrectVideoType = TCurrectVideoType.TYPE_RECENTS;
    private YoutubeSearchSetting mYoutubeSearchSetting = new YoutubeSearchSetting();
    /**
     * Shared page size for the DB reads and the search requests; for example, 10 rows returned
     * sets the more-data flag, while 7 clears it.
     */
    private static final int PAGE_SIZE = 10;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // Registering before the readiness check covers both cases: when the app is already ready
        // the call is made now, otherwise CoreApp calls OnSystemReady later. onDestroy
        // unregisters.
        CoreApp.RegsterOnReady(this);
        if(CoreApp.IsReady()) OnSystemReady();
    }

    @Override
    public void OnSystemReady() {
        // The layout is only set here, so every view field stays null until readiness;
        // onCreateOptionsMenu tests mRecentListView for that reason.
        setContentView(R.layout.youtube);
        mRecentListView = (PullToRefreshListView) findViewById(R.id.youtube_recent_listview);
        mFadeLayout = (LinearLayout) findViewById(R.id.fade_layout);
        mSearchListView = (PullToRefreshListView) findViewById(R.id.youtube_search_listview);

        mRecentListView.setEmptyView(Util.generateEmptyView(this, R.drawable.ic_sticker_search, TSLProxy.trans("No Recent Video.")));
        mSearchListView.setEmptyView(Util.generateEmptyView(this, R.drawable.ic_sticker_search, TSLProxy.trans("No Video Found.")));

        mRecentListViewAdapter = new YoutubeAdapter(this, mRecentListView.getRefreshableView(), this);
        mSearchListViewAdapter = new YoutubeAdapter(this, mSearchListView.getRefreshableView(), this);
        mRecentListView.setAdapter(mRecentListViewAdapter);
        mSearchListView.setAdapter(mSearchListViewAdapter);
        mRecentListView.getRefreshableView().setIsRTL(Configs.IsRTL());
        // Only pull-up is handled on the recent list; pull-down does nothing. Both branches go
        // through KTask, so the indicator still gets a completion message when there is nothing
        // more to load.
        mRecentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView) {
                if (mIsHasMoreRecentData)
                    new KTask(SelectYoutubeActivity.this, MSG_GET_MORE_RECENT_YOUTUBEDATA).PostToUI(null, 100);
                else
                    new KTask(SelectYoutubeActivity.this, MSG_RECENT_LIST_REFRESHING_COMPLETED).PostToUI(null, 100);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView) {

            }

        });

        mSearchListView.getRefreshableView().setIsRTL(Configs.IsRTL());
        mSearchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView) {
                // Asks for the page after the last accepted one, for example page 3 after page 2
                // was applied; the refresh indicator is ended when that reply arrives.
                if (mIsHasMoreSearchData)
                    getSearchData(mSearchKey, mCurrentSearchPageIndex +1);
                else
                    new KTask(SelectYoutubeActivity.this, MSG_SEARCH_LIST_REFRESHING_COMPLETED).PostToUI(null, 100);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView) {
            }
        });

        mRecentListView.getRefreshableView().setOnItemLongClickListener(mRecentOnItemLongClickListener);
        mSearchListView.getRefreshableView().setOnItemLongClickListener(mSearchOnItemLongClickListener);
        mRecentListView.getRefreshableView().setOnItemClickListener(mRecentOnItemClickListener);
        mSearchListView.getRefreshableView().setOnItemClickListener(mSearchOnItemClickListener);
        // The first recent page is loaded before the mode is set and the view refreshed.
        // supportInvalidateOptionsMenu rebuilds the menu now that the lists exist, since any
        // earlier build skipped it.
        initRecentData();

        mCurrectVideoType = TCurrectVideoType.TYPE_RECENTS;
        mLastSearchReqId = 0;
        refreshView();
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        CoreApp.UnRegsterOnReady(this);
        super.onDestroy();
    }
    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("YouTube");
    }

    @Override
    protected void onActionBarUpButtonClick() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu comes once OnSystemReady has built the lists it switches between.
        if (mRecentListView == null)
            return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_select_youtube, menu);
        // Expanding the search view shows the fade overlay on top of recents. Collapsing always
        // returns to recents mode, even after search results were shown.
        MenuItem search = menu.findItem(R.id.dj_menu_youtube_search);
        search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mCurrectVideoType = TCurrectVideoType.TYPE_REDAY_SEARCH;
                refreshView();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mCurrectVideoType = TCurrectVideoType.TYPE_RECENTS;
                refreshView();
                return true;
            }
        });
        ((SearchView) search.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query always starts at page 0, so an accepted reply replaces the
                // whole search list.
                getSearchData(query, 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the search condition screen with the current settings; the outcome is read in
        // onActivityResult.
        if (item.getItemId() == R.id.dj_menu_youtube_search_options) {
            Intent intent = new Intent(this, SearchYoutubeConditionActivity.class);
            intent.putExtra(SearchYoutubeConditionActivity.YOUTUBE_SEARCH_SETTING_KEY, mYoutubeSearchSetting);
            startActivityForResult(intent, SearchYoutubeConditionActivity.MSG_YOUTUBE_SEARCH_SETTING);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On an OK result the search setting is replaced and the current key is searched again
        // from page 0; with no key yet, getSearchData returns at once because the key is empty.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 7) {
            mYoutubeSearchSetting = (YoutubeSearchSetting)data.getExtras().getSerializable("YOUTUBE_SEARCH_SETTING_KEY");
            getSearchData(mSearchKey, 0);
        }
    }

    private void initRecentData() {
        // Passes Integer.MAX_VALUE as lastLocalId; since that is not 0, getRecentData appends to
        // the adapter here without clearing it.
        getRecentData(Integer.MAX_VALUE);
    }

    private void getMoreRecentData() {
        if (!mIsHasMoreRecentData)
            return;

        // The last adapter item's local id is the cursor for the next DB page.
        // mIsHasMoreRecentData is only true after a full page was added, so the adapter is not
        // empty here.
        Object lastMemo = mRecentListViewAdapter.getItem(mRecentListViewAdapter.getCount() - 1);
        if (!(lastMemo instanceof YoutubeVideo))
            return;

        getRecentData(((YoutubeVideo) lastMemo).getLocalId());
        // getRecentData has already filled the adapter by this point, so the pull-up indicator can
        // be ended at once.
        handlerTask(MSG_RECENT_LIST_REFRESHING_COMPLETED, 0, 0, null);
    }

    private void getRecentData(int lastLocalId) {
        // Reads at most PAGE_SIZE rows, starting from lastLocalId.
        List<YoutubeVideo> tempList = DBTableYoutube.getIns().getYoutubeVideo(lastLocalId, PAGE_SIZE);

        // Only a cursor of 0 clears the list; any other value appends the new page.
        if (lastLocalId == 0)
            mRecentListViewAdapter.clear();

        // A full page is taken to mean there may be more. If exactly 10 rows remained, the next
        // pull-up gets an empty page and the flag turns false.
        mIsHasMoreRecentData = tempList.size() < PAGE_SIZE ? false : true;
        mRecentListViewAdapter.addData(tempList);
    }

    AdapterView.OnItemClickListener mRecentOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is reduced by one to get the adapter index.
            final YoutubeVideo mYoutubeVideo = (YoutubeVideo)mRecentListViewAdapter.getItem(position - 1);
            // The data usage reminder is shown only when Configs reports data-free mode and the
            // user has not chosen to ignore it; playback then waits for the reminder's OK.
            // Otherwise the video plays at once.
            if (Configs.isMyDataFree() && !SharedPreferencesFactory.getDataUsageReminderIgnore(SelectYoutubeActivity.this, false))
                URLCombineUtil.dataUserageReminder(SelectYoutubeActivity.this, new ITaskHandler() {
                    @Override
                    public void handlerTask(int taskID, int arg1, int arg2, Object obj) {
                        // MSG_ON_DATA_USER_IGNORE_OK: the user chose to go on in the data usage reminder
                        if (taskID == URLCombineUtil.MSG_ON_DATA_USER_IGNORE_OK)
                            VideoPlay.playYoutubeVideo(SelectYoutubeActivity.this, mYoutubeVideo.getUrl(), mYoutubeVideo.getVideoID());
                    }
                });
            else
                VideoPlay.playYoutubeVideo(SelectYoutubeActivity.this, mYoutubeVideo.getUrl(), mYoutubeVideo.getVideoID());
        }
    };

    AdapterView.OnItemClickListener mSearchOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final YoutubeVideo mYoutubeVideo = (YoutubeVideo)mSearchListViewAdapter.getItem(position - 1);
            // Search taps go through MSG_PLAY_YOUTUBE, which applies the same data reminder check
            // as a recent tap.
            SelectYoutubeActivity.this.handlerTask(MSG_PLAY_YOUTUBE, 0, 0, mYoutubeVideo);
        }
    };

    private void getSearchData(final String searchKey, final int pageIndex) {
        // An empty or null key sends nothing and posts no refresh completion.
        if (Util.isNullOrEmpty(searchKey))
            return;

        // When offline, a note is shown and a search refresh completion is posted, so a running
        // pull-up indicator stops.
        if (!NetworkStateManager.isConnected()) {
            CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            new KTask(this, MSG_SEARCH_LIST_REFRESHING_COMPLETED).PostToUI(null, 100);
            return;
        }

        // The blocking loading bar is only for the first page; later pages use the pull-up
        // indicator.
        if (pageIndex == 0)
            showLoadingBar(TSLProxy.trans("Searching..."));
        // The id from send becomes the newest request id. Both callbacks pack {reqId, searchKey,
        // pageIndex, result} into an Object[] and post it to handlerTask; a failure sends null as
        // the result.
        mLastSearchReqId = new SearchGetVideosRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(int reqId, int s, Object result, AARequestWrapper requestWrapper) {
                new KTask(SelectYoutubeActivity.this, MSG_SEARCH_DATA_SUCCESS).PostToUI(new Object[]{reqId, searchKey, pageIndex, result});
            }

            @Override
            public void onFailed(int reqId, int s, int errno, AARequestWrapper requestWrapper) {
                new KTask(SelectYoutubeActivity.this, MSG_SEARCH_DATA_FAILURE).PostToUI(new Object[]{reqId, searchKey, pageIndex, null});
            }
        }, searchKey, pageIndex, PAGE_SIZE, mYoutubeSearchSetting).send(20000);
    }

    private AdapterView.OnItemLongClickListener mRecentOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            // Recent items offer Share, Play and Delete; ContextMenuDialog hands the chosen
            // message ID back with this video.
            YoutubeVideo selectNode = (YoutubeVideo)mRecentListViewAdapter.getItem(position - 1);

            new ContextMenuDialog(SelectYoutubeActivity.this, selectNode).Show(
                    SelectYoutubeActivity.this,
                    TSLProxy.trans("Select an action"),
                    new String[]{TSLProxy.trans("Share"), TSLProxy.trans("Play"), TSLProxy.trans("Delete")},
                    new int[]{MSG_SHARE_YOUTUBE, MSG_PLAY_YOUTUBE, MSG_DELETE_YOUTUBE}
            );

            return true;
        }
    };

    private AdapterView.OnItemLongClickListener mSearchOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            // Search items offer only Share and Play; Delete is missing because deleteYoutube
            // works on the DB table and the recent adapter.
            YoutubeVideo selectNode = (YoutubeVideo) mSearchListViewAdapter.getItem(position - 1);
            new ContextMenuDialog(SelectYoutubeActivity.this, selectNode).Show(
                    SelectYoutubeActivity.this,
                    TSLProxy.trans("Select an action"),
                    new String[]{TSLProxy.trans("Share"), TSLProxy.trans("Play")},
                    new int[]{MSG_SHARE_YOUTUBE, MSG_PLAY_YOUTUBE}
            );
            return true;
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public void handlerTask(final int taskID, int arg1, int arg2, Object obj) {
        switch (taskID) {
            case MSG_DELETE_YOUTUBE:
                // Delete first asks for confirmation; confirming comes back as
                // MSG_ON_CONFIRM_DELETE carrying the same video.
                ConfirmDialog confirmDeleteDialog = new ConfirmDialog(SelectYoutubeActivity.this, MSG_ON_CONFIRM_DELETE, 0, 0, 0, obj);
                confirmDeleteDialog.Show(SelectYoutubeActivity.this,
                        TSLProxy.trans("Delete this video from Recents"), "", TSLProxy.trans("Delete"), TSLProxy.trans("Cancel"), null);
                break;
            case MSG_PLAY_YOUTUBE:
                final YoutubeVideo mYoutubeVideo = (YoutubeVideo)obj;
                if (Configs.isMyDataFree() && !SharedPreferencesFactory.getDataUsageReminderIgnore(this, false))
                    URLCombineUtil.dataUserageReminder(this, new ITaskHandler() {
                        @Override
                        public void handlerTask(int taskID, int arg1, int arg2, Object obj) {
                            // MSG_ON_DATA_USER_IGNORE_OK: the user chose to go on in the data usage reminder
                            if (taskID == URLCombineUtil.MSG_ON_DATA_USER_IGNORE_OK)
                                VideoPlay.playYoutubeVideo(SelectYoutubeActivity.this, mYoutubeVideo.getUrl(), mYoutubeVideo.getVideoID());
                        }
                    });
                else
                    VideoPlay.playYoutubeVideo(this, mYoutubeVideo.getUrl(), mYoutubeVideo.getVideoID());
                break;
            case MSG_SHARE_YOUTUBE:
                shareVideo((YoutubeVideo)obj);
                break;
            // The confirmed video is saved to DBTableYoutube, the table the recent list reads
            // from, then returned in the result extra, and the activity finishes.
            case MSG_ON_CONFIRM_SHARE:
                YoutubeVideo YoutubeVideo = (YoutubeVideo)obj;
                DBTableYoutube.getIns().saveYoutubeVideo(YoutubeVideo);
                Intent data = new Intent();
                data.putExtra(RST_EXT_YOUTUBE, YoutubeVideo);
                setResult(RESULT_OK, data);
                finish();
                break;
            case MSG_ON_CONFIRM_DELETE:
                deleteYoutube((YoutubeVideo)obj);
                break;
            case MSG_SEARCH_DATA_SUCCESS:
                // The array layout matches what getSearchData packs: request id, key, page index,
                // result list.
                Object[] objs = (Object[])obj;
                int requestID = (Integer)objs[0];
                String searchKeyValue = (String)objs[1];
                int pageIndex = (Integer)objs[2];
                ArrayList<YoutubeVideo> resultList = (ArrayList<YoutubeVideo>)objs[3];

                // The loading bar and the switch to the search list happen before the stale check,
                // so any page-0 reply ends the waiting state. Later pages only end the pull-up
                // indicator.
                if (pageIndex == 0) {
                    dismissLoadingBar();
                    if(mCurrectVideoType == TCurrectVideoType.TYPE_REDAY_SEARCH) {
                        mCurrectVideoType = TCurrectVideoType.TYPE_HAS_SEARCH_DATA;
                        refreshView();
                    }
                } else
                    new KTask(this, MSG_SEARCH_LIST_REFRESHING_COMPLETED).PostToUI(null);

                // A reply to a superseded request changes no list data.
                if (mLastSearchReqId != requestID)
                    return;

                mSearchPageIndex = pageIndex;
                // Same full-page rule as the recent list: fewer than PAGE_SIZE results ends search
                // paging.
                mIsHasMoreSearchData = resultList.size() < PAGE_SIZE ? false : true;
                if (pageIndex == 0)
                    mSearchListViewAdapter.clear();
                mSearchListViewAdapter.addData(resultList);
                // Key and page are recorded only here, so the next pull-up continues this accepted
                // search.
                mSearchKey = searchKeyValue;
                mCurrentSearchPageIndex = pageIndex;
                break;
            case MSG_SEARCH_DATA_FAILURE:
                objs = (Object[])obj;
                requestID = (Integer)objs[0];
                searchKeyValue = (String)objs[1];
                pageIndex = (Integer)objs[2];

                // On failure the stale check comes first, so an old failure changes nothing on
                // screen.
                if (mLastSearchReqId != requestID)
                    return;

                if (pageIndex == 0) {
                    dismissLoadingBar();
                    if(mCurrectVideoType == TCurrectVideoType.TYPE_REDAY_SEARCH) {
                        mCurrectVideoType = TCurrectVideoType.TYPE_HAS_SEARCH_DATA;
                        refreshView();
                    }
                } else
                    new KTask(this, MSG_SEARCH_LIST_REFRESHING_COMPLETED).PostToUI(null);
                // Any failure of the current request shows the no-connection note, whatever the
                // error code.
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                break;
            case MSG_RECENT_LIST_REFRESHING_COMPLETED:
                // Ends the pull indicator on the recent list.
                mRecentListView.onRefreshComplete();
                break;
            case MSG_SEARCH_LIST_REFRESHING_COMPLETED:
                mSearchListView.onRefreshComplete();
                break;
            case MSG_GET_MORE_RECENT_YOUTUBEDATA:
                getMoreRecentData();
                break;
            default:
                break;
        }
    }

    @Override
    public void shareVideo(YoutubeVideo YoutubeVideo) {
        // Confirming comes back as MSG_ON_CONFIRM_SHARE with this video.
        ConfirmDialog confirmShareDialog = new ConfirmDialog(SelectYoutubeActivity.this, MSG_ON_CONFIRM_SHARE, 0, 0, 0, YoutubeVideo);
        confirmShareDialog.Show(SelectYoutubeActivity.this, TSLProxy.trans("Share this video?"), "", TSLProxy.trans("Share"), TSLProxy.trans("Cancel"), null);
    }

    /**
     * The video is removed from both the DB table and the recent adapter, so the list matches
     * storage without a reload.
     */
    private void deleteYoutube(YoutubeVideo YoutubeVideo) {
        DBTableYoutube.getIns().deleteYoutubeVideo(YoutubeVideo);
        mRecentListViewAdapter.remove(YoutubeVideo);
    }

    private void refreshView() {
        // Recents shows only the recent list; ready-search adds the fade overlay over it;
        // has-search-data shows only the search list.
        switch (mCurrectVideoType) {
            case TYPE_RECENTS:
                mRecentListView.setVisibility(View.VISIBLE);
                mFadeLayout.setVisibility(View.GONE);
                mSearchListView.setVisibility(View.GONE);
                break;
            case TYPE_REDAY_SEARCH:
                mRecentListView.setVisibility(View.VISIBLE);
                mFadeLayout.setVisibility(View.VISIBLE);
                mSearchListView.setVisibility(View.GONE);
                break;
            case TYPE_HAS_SEARCH_DATA:
                mRecentListView.setVisibility(View.GONE);
                mFadeLayout.setVisibility(View.GONE);
                mSearchListView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    /**
     * Screen modes read by refreshView; TYPE_HAS_SEARCH_DATA is entered only from a page-0 search
     * reply.
     */
    private enum TCurrectVideoType {
        TYPE_RECENTS,
        TYPE_REDAY_SEARCH,
        TYPE_HAS_SEARCH_DATA;
    }

}
