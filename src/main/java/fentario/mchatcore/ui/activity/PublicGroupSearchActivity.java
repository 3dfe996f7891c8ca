/*
 * Shows paged results of a public-group keyword search in a pull-to-refresh list, opening a
 * group's info screen on a row tap and a join screen from a row's join action. The keyword comes
 * in the EXT_SEARCH_CONTEXT extra: onCreateCustom asks for the first page at index 0, and each
 * pull-up asks for the next page from mCurrentIndex. Requests go to PublicGroupManager with a
 * KWeakTask bound to this activity, and handlerTask on the UI thread handles both the search
 * outcomes and the delayed steps this class posts to itself. mCurrentIndex, mHasMore and mIsFirst
 * carry the paging state from a pull-up to the reply that follows it.
 */
package fentario.mchatcore.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.PublicGroupMainAdapter;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class PublicGroupSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, ITaskHandler {
    // extra
    public static final String EXT_SEARCH_CONTEXT = "EXT_SEARCH_CONTEXT";

    protected static final String KEY_SEARCH_PUBLIC_GROUP_GROUPS = "groups";
    protected static final String KEY_SEARCH_PUBLIC_GROUP_TOTAL = "total";
    protected static final String KEY_SEARCH_PUBLIC_GROUP_SUCCESS = "success";
    protected static final String KEY_SEARCH_PUBLIC_GROUP_FAILED_REASON = "reason";
    protected static final String KEY_SEARCH_PUBLIC_GROUP_END = "end";

    protected static final String KEY_SEARCH_PUBLIC_GROUP_KEYWORD = "keyword";

    protected static final int SEARCH_GROUP_PAGESIZE = 10;

    private static final int MSG_ON_REFRESH_COMPLETE = 3000;
    // no network
    private static final int MSG_ON_REFRESH_NETWORK_UNAVAILABLE = 3001;
    // no more results
    private static final int MSG_ON_REFRESH_NO_MORE_RESULTS = 3002;
    // keyword null
    private static final int MSG_ON_REFRESH_KEYWORD_NULL = 3003;

    /**
     * Posted by onResume; handlerTask then clears search focus only when a keyword is set.
     */
    private static final int MSG_ON_ACTIVITY_RESUMED = 3004;

    /**
     * handlerTask reads MSG_SEARCH_SUCCESS data as an Object[] of finish flag, total and page of
     * groups, in that order. It treats MSG_SEARCH_FAILED as a connection failure.
     */
    private static final int MSG_SEARCH_SUCCESS = 22117;

    private static final int MSG_SEARCH_FAILED = 22118;

    private PullToRefreshListView mPullToRefreshListView = null;

    private PublicGroupMainAdapter mPublicGroupSearchAdapter = null;

    /**
     * Offset of the next page to request. It starts at 0 and grows by SEARCH_GROUP_PAGESIZE on
     * each successful reply, so after two pages it is 20.
     */
    private int             mCurrentIndex         = 0;
    /**
     * Becomes false once a reply's finish flag is non-zero; after that, pull-ups end without a
     * request.
     */
    private boolean         mHasMore              = true;
    /**
     * Stays true until the first pull-up. While it is true, a successful reply replaces the list
     * instead of appending to it.
     */
    private boolean         mIsFirst              = true;
    private View            mFadeLayout;
    /**
     * Keyword from the launching intent. It stays null when the extra is absent, and then neither
     * the initial search nor pull-up loading sends a request.
     */
    private String          mKeyWord              = null;
    private SearchView      mSearchView;
    private View            mEmptyListView;

    /**
     * The join action from an adapter row always takes the withoutVerify path, which opens
     * PublicGroupJoinActivity for that group.
     */
    private PublicGroupMainAdapter.IAdapterCallbackFun mAdapterCallbackFun = new PublicGroupMainAdapter.IAdapterCallbackFun() {

        @Override
        public void doJoinGroup(MoPublicGroup group) {
            PublicGroupSearchActivity.this.doJoinGroup(group, true);
        }
    };

    /**
     * start PublicGroupSearchActivity to search the given keyword
     */
    public static void startPublicGroupSearchActivity(Context context, String data){
        // The keyword goes in as EXT_SEARCH_CONTEXT and is read back in onCreateCustom.
        Intent intent = new Intent(context, PublicGroupSearchActivity.class);
        intent.putExtra(EXT_SEARCH_CONTEXT, data);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // clear the search focus once resumed
        new KTask(this, MSG_ON_ACTIVITY_RESUMED).PostToUI(null);
    }

        @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_search_publicgroup_result_list);
        if (getIntent().hasExtra(EXT_SEARCH_CONTEXT)) {
            mKeyWord = getIntent().getStringExtra(EXT_SEARCH_CONTEXT);
        }
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_public_group_list);
        mFadeLayout = findViewById(R.id.fade_layout);
        // Tapping the dimming overlay hides it and drops search focus.
        mFadeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFadeLayout.setVisibility(View.GONE);
                clearSearchViewFocus();
            }
        });

        // Shown while the adapter is empty; each search reply resets its picture and hint.
        mEmptyListView = Util.generateEmptyView(this, R.drawable.ic_sticker_search, "");
        mPullToRefreshListView.setEmptyView(mEmptyListView);
        mPullToRefreshListView.getFootLayout().setPullLabel(TSLProxy.trans("Pull up to load more"));
        mPullToRefreshListView.getFootLayout().setReleaseLabel(TSLProxy.trans("Release to load more"));
        mPullToRefreshListView.getFootLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));
        mPullToRefreshListView.getRefreshableView().setIsRTL(Configs.IsRTL());
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoListView>() {
            // Pull-down is ignored; only a pull-up from the footer loads pages.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView) {
            }
            // Checks run in order: keyword, remaining pages, network. Each rejection posts a task
            // that ends the refresh through handlerTask after 100 ms; otherwise the next page is
            // requested. Example: after one successful page mCurrentIndex is 10, so the pull-up
            // asks for 10 groups starting at offset 10.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView) {
                if(Util.isNullOrEmpty(mKeyWord)){
                    new KTask(PublicGroupSearchActivity.this, MSG_ON_REFRESH_KEYWORD_NULL).PostToUI(null, 100L);
                }else if (!mHasMore) {
                    new KTask(PublicGroupSearchActivity.this, MSG_ON_REFRESH_NO_MORE_RESULTS).PostToUI(null, 100L);
                } else if (!NetworkStateManager.isConnected()) {
                    new KTask(PublicGroupSearchActivity.this, MSG_ON_REFRESH_NETWORK_UNAVAILABLE).PostToUI(null, 100L);
                } else {
                    // Cleared before the request so that the reply is appended after the first
                    // page instead of replacing it.
                    mIsFirst = false;
                    doSearchAction(mKeyWord, mCurrentIndex, SEARCH_GROUP_PAGESIZE);
                }
            }
        });

        ListView listView = mPullToRefreshListView.getRefreshableView();
        mPublicGroupSearchAdapter = new PublicGroupMainAdapter(this, mAdapterCallbackFun);
        listView.setAdapter(mPublicGroupSearchAdapter);
        listView.setOnItemClickListener(this);
        // The first page of the keyword; MSG_SEARCH_SUCCESS or MSG_SEARCH_FAILED dismisses the loading bar.
        if (!Util.isNullOrEmpty(mKeyWord)) {
            showLoadingBar(TSLProxy.trans("Loading..."));
            doSearchAction(mKeyWord, 0, SEARCH_GROUP_PAGESIZE);
        }
        
    }

     /**
      * With withoutVerify true, it opens PublicGroupJoinActivity carrying the group. Otherwise it
      * shows a note and returns when offline, or asks PublicGroupManager to join asynchronously
      * and shows a processing bar.
      */
     private void doJoinGroup(MoPublicGroup group, boolean withoutVerify) {
        if (withoutVerify) {
            Intent intent = new Intent(this, PublicGroupJoinActivity.class);
            intent.putExtra("PUBLIC_GROUP_ID_KEY", group);
            startActivity(intent);
        }else {
            if (!NetworkStateManager.isConnected()) {
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                return;
            }
            PublicGroupManager.getInst().handlerOnPublicGroupJoinWithoutVerifyAsync(new KWeakTask(this), group.getGroupId(), true);
            showLoadingBar(TSLProxy.trans("Processing..."));
        }
    }

    /**
     * keyWord must be non-null, because length() is called on it; callers check it with
     * Util.isNullOrEmpty first. An empty keyword sends nothing.
     */
    private void doSearchAction(String keyWord,
                                int index,
                                int pageSize){
        if (keyWord.length() > 0) {
            PublicGroupManager.getInst().handlerOnPublicGroupSearch(new KWeakTask(this), true, keyWord, index, pageSize);
        }
    }

    @Override
    public void handlerTask(int taskId, int arg1, int arg2, Object data) {
        switch (taskId) {
            case MSG_ON_REFRESH_KEYWORD_NULL : {
               mPullToRefreshListView.onRefreshComplete();
            }break;
            case MSG_ON_REFRESH_NO_MORE_RESULTS : {
                mPullToRefreshListView.onRefreshComplete();
            }break;
            case MSG_ON_REFRESH_NETWORK_UNAVAILABLE : {
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                mPullToRefreshListView.onRefreshComplete();
            }break;
            case MSG_SEARCH_SUCCESS:{
                dismissLoadingBar();
                Object[] rets = (Object[]) data;
                Integer finish = (Integer) rets[0];
                Integer total = (Integer) rets[1];
                ArrayList<MoPublicGroup> rltGps = (ArrayList<MoPublicGroup>) rets[2];
                // A finish flag of 0 means more pages remain; any other value stops further
                // pull-up requests.
                mHasMore = finish == 0 ? true : false;
                   // Advances by a full page size no matter how many groups came back, for example
                   // from 0 to 10 even for a 3-item reply.
                   mCurrentIndex = mCurrentIndex + SEARCH_GROUP_PAGESIZE;
                // On the first page the old list is cleared and the empty view goes back to the
                // search picture with a no-result hint, undoing any earlier failure state.
                if (mIsFirst) {
                    mPublicGroupSearchAdapter.clear();
                    Util.resetEmptyViewPicture(mEmptyListView,R.drawable.ic_sticker_search);
                    Util.resetEmptyViewHintText(mEmptyListView,TSLProxy.trans("No Result Found."));
                }
                   mPublicGroupSearchAdapter.addAll(rltGps);
                   mPublicGroupSearchAdapter.notifyDataSetChanged();
                   mPullToRefreshListView.onRefreshComplete();
                clearSearchViewFocus();
            }break;
            // Failure leaves the list and mCurrentIndex unchanged, so the next pull-up retries the
            // same offset. The empty view switches to the no-connection picture and hint.
            case MSG_SEARCH_FAILED: {
                Util.resetEmptyViewPicture(mEmptyListView,R.drawable.ic_sticker_nointernet);
                Util.resetEmptyViewHintText(mEmptyListView,TSLProxy.trans("No Internet Connection"));
                dismissLoadingBar();
                mPullToRefreshListView.onRefreshComplete();
                clearSearchViewFocus();
            }break;
            case MSG_ON_ACTIVITY_RESUMED : {
                if (!Util.isNullOrEmpty(mKeyWord)) {
                    clearSearchViewFocus();
                }
                break;
            }

            default:

                break;
        }
    }
        
    /**
     * Hides the overlay and drops search focus, skipping either view if it is null.
     */
    private void clearSearchViewFocus() {
        if (mFadeLayout != null) {
            mFadeLayout.setVisibility(View.GONE);
        }
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }
        
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // List positions include header views, so the header count is subtracted to get the
        // adapter index. For example, with one header, tapping position 1 reads item 0.
        MoPublicGroup group = (MoPublicGroup) mPublicGroupSearchAdapter.getItem(position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount());
        if (group != null) {
            // Logs the tap with the group id and 1/0 flags for whether the user's role is normal
            // member or owner, then opens PublicGroupInfoActivity with the group.
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_PUBLIC_GROUP_LIST_SEARCH_GROUP_INFO)
                .putParam("group_id", group.getGroupId())
                .putParam("is_m", group.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_NORMAL_MEMBER ? 1 : 0)
                .putParam("is_o", group.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_OWNER ? 1 : 0));
            Intent intent = new Intent(this, PublicGroupInfoActivity.class);
            intent.putExtra("PUBLIC_GROUP_OBJECT_KEY", group);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        mPublicGroupSearchAdapter.clear();
        super.onDestroy();
    }

    @Override
    protected String getMainTitle() {
        return null;
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }
}
