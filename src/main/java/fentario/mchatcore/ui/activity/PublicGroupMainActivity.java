/*
 * Shows the paged public group list, where pulling down reloads the first page and pulling up
 * appends the next one, and falls back to the locally stored alphabetical list when there is no
 * connection. Server replies, event notifications and delayed refresh-complete signals all reach
 * handlerTask as message codes, and onNotify only turns events into KTask posts. The fields
 * mIsRequesting, mIsFirst, mHasMore and mCurrentIndex are shared between requestData and the reply
 * cases: a request sets mIsRequesting, either reply clears it, and only a success advances the
 * offset. The options menu offers search, group creation gated by isAllowToCreateGroup, and a
 * request counter badge.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentario.proto.group.info.OrderType;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupRequestsManager;
import fentario.mchatcore.logic.publicgroup.TErrorNo;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.PublicGroupMainAdapter;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.PublicGroupCreateGuideDialog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class PublicGroupMainActivity extends BaseActivity implements AdapterView.OnItemClickListener, ITaskHandler {
    private static final String TAG = "PublicGroupMainActivity";

    /**
     * Codes the activity posts to itself through KTask; they are matched in the same switch as
     * PublicGroupManager's reply codes, so the values must stay distinct from those.
     */
    private final static int MSG_ON_NETWORK_OFFLINE = 2000;
    private final static int MSG_ON_LOGIN_SUCCESSFUL = 2001;
    private final static int MSG_ON_REFRESH_COMPLETE = 2002;
    private final static int MSG_ON_PUBLIC_GROUP_REQUEST_NEW_COUNTER = 2003;
    private final static int MSG_ON_PUBLIC_GROUP_INFO_CHANGE = 2004;
    private final static int MSG_ON_ALREADY_OWN_A_GROUP_OK = 2005;
    private final static int MSG_CANNOT_CONNECT_TO_INTERNET_OK = 2006;

    /**
     * Page length for server requests; the next offset grows by this amount per successful page,
     * so after two pages mCurrentIndex is 40.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView mPullToRefreshListView = null;
    private PublicGroupMainAdapter mPublicGroupMainAdapter = null;
    private PublicGroupMainListHead mPublicGroupMainListHead = null;
    private View mEmptyListView;
    /**
     * Offset of the next page to fetch; requestData resets it to 0 for a first-page reload.
     */
    private int mCurrentIndex = 0;
    /**
     * Blocks overlapping list requests; only the success or failure reply case clears it.
     */
    private boolean mIsRequesting = false;
    private boolean mHasMore = true;
    /**
     * Set by the gesture that started the request; when true, the next successful reply replaces
     * the adapter content instead of appending to it.
     */
    private boolean mIsFirst = true;
    /**
     * Set through MSG_ON_NETWORK_OFFLINE and cleared on login success; while set, both pull
     * gestures take the offline path even if a connection exists.
     */
    private boolean mIsOffline;
    private View mFadeLayout;
    private RelativeLayout mIndicatorView;
    private TextView mRequestNumView;

    @Override
    public ArrayList<Integer> getEventArrayList() {
        // Extends the base class's subscription list so the events the base class handles stay
        // registered.
        ArrayList<Integer> eventArrayList = super.getEventArrayList();
        if (eventArrayList == null) {
            eventArrayList = new ArrayList<Integer>();
        }
        eventArrayList.add(EventType.ID_ON_PUBLIC_GROUP_REQUESTS_NEW_COUNT);
        eventArrayList.add(EventType.ID_ON_PUBLIC_GROUP_INFO_CHANGE);
        return eventArrayList;
    }

    @Override
    public void onNotify(Object o, int event, Object... parameters) {
        switch (event) {
            case EventType.ID_ON_PUBLIC_GROUP_REQUESTS_NEW_COUNT:
                // The menu rebuild is deferred to handlerTask through PostToUI rather than done
                // inside the notification.
                new KTask(this, MSG_ON_PUBLIC_GROUP_REQUEST_NEW_COUNTER).PostToUI(null);
                break;
            case EventType.ID_ON_PUBLIC_GROUP_INFO_CHANGE:
                // An info-change event without a group list is dropped.
                if (parameters != null && parameters.length > 0) {
                    ArrayList<MoPublicGroup> mopublicGroupArraryList = (ArrayList<MoPublicGroup>) parameters[0];
                    new KTask(this, MSG_ON_PUBLIC_GROUP_INFO_CHANGE).PostToUI(mopublicGroupArraryList);
                }
                break;
            default:
                super.onNotify(o, event, parameters);
                break;
        }
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_public_group_list);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mFadeLayout = findViewById(R.id.fade_layout);

        mFadeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeExpand();
            }
        });

        // Header and footer labels of the pull list are set through the translation proxy, once
        // for pull-down reload and once for pull-up paging.
        mPullToRefreshListView.getHeadLayout().setPullLabel(TSLProxy.trans("Pull down to refresh"));
        mPullToRefreshListView.getHeadLayout().setReleaseLabel(TSLProxy.trans("Release to refresh"));
        mPullToRefreshListView.getHeadLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));

        mPullToRefreshListView.getFootLayout().setPullLabel(TSLProxy.trans("Pull up to load more"));
        mPullToRefreshListView.getFootLayout().setReleaseLabel(TSLProxy.trans("Release to load more"));
        mPullToRefreshListView.getFootLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));
        mPullToRefreshListView.getRefreshableView().setIsRTL(Configs.IsRTL());
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView) {
                // Pull-down with a connection restarts paging from the first page and marks the
                // reply as a replacement.
                if (NetworkStateManager.isConnected() && !mIsOffline) {
                    mIsFirst = true;
                    requestData(mIsFirst);
                } else {
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));

                    // Offline pull-down redraws the list from the locally stored groups in
                    // alphabetical order instead of contacting the server.
                    ArrayList<MoPublicGroup> moPublicGroups = PublicGroupManager.getInst().handlerOnPublicGroupGetMainListFromLocal(OrderType.Alphabetical);

                    mPublicGroupMainAdapter.clear();
                    mPublicGroupMainAdapter.addAll(moPublicGroups);
                    mPublicGroupMainAdapter.notifyDataSetChanged();

                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
                    Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
                    // Ends the pull spinner after 200 ms; the MSG_ON_REFRESH_COMPLETE case also
                    // puts the empty view back to the search picture and "No Public groups" text.
                    new KTask(PublicGroupMainActivity.this, MSG_ON_REFRESH_COMPLETE).PostToUI(null, 200);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView) {
                // Pull-up with a connection asks for the page at mCurrentIndex and appends it.
                if (NetworkStateManager.isConnected() && !mIsOffline) {
                    mIsFirst = false;
                    requestData(mIsFirst);
                } else {
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
                    Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
                    new KTask(PublicGroupMainActivity.this, MSG_ON_REFRESH_COMPLETE).PostToUI(null, 200);
                }
            }

        });

        ListView listView = mPullToRefreshListView.getRefreshableView();
        mPublicGroupMainListHead = new PublicGroupMainListHead(this);
        // The header is added before setAdapter, which older ListView versions require; it shifts
        // item positions by the header count (see onItemClick).
        listView.addHeaderView(mPublicGroupMainListHead);
        listView.setHeaderDividersEnabled(true);
        // The adapter's join callback goes to doJoinGroup with the join screen shown.
        mPublicGroupMainAdapter = new PublicGroupMainAdapter(this, mAdapterCallbackFun);
        listView.setAdapter(mPublicGroupMainAdapter);
        listView.setOnItemClickListener(this);

        mEmptyListView = Util.generateEmptyView(PublicGroupMainActivity.this, R.drawable.ic_sticker_search, TSLProxy.trans("No Public groups"));
        mPullToRefreshListView.setEmptyView(mEmptyListView);
        // Marks the activity offline early so later pull gestures use the local path; the flag is
        // set when the posted task runs, not at once.
        if (!NetworkStateManager.isConnected()) {
            onNetworkOffline();
        }
        // Picks the start state: no stored groups and offline shows the no-internet empty view; no
        // stored groups and online requests the first page under a loading bar; stored groups are
        // shown at once with the refreshing state on.
        ArrayList<MoPublicGroup> moPublicGroups = PublicGroupManager.getInst().handlerOnPublicGroupGetMainListFromLocal(OrderType.Alphabetical);
        if (moPublicGroups == null || moPublicGroups.size() < 1) {
            if (!NetworkStateManager.isConnected()) {
                onNetworkOffline();
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
                Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
            } else {
                mIsFirst = true;
                requestData(mIsFirst);
                // Blanks the empty view while the first request runs so "No Public groups" is not
                // shown before any data arrives.
                Util.resetEmptyViewHintText(mEmptyListView, "");
                Util.resetEmptyViewPicture(mEmptyListView, 0);
                showLoadingBar("");
                mPullToRefreshListView.setRefreshing();
            }
        } else {
            if (!NetworkStateManager.isConnected()) {
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
                Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
            }
            mPublicGroupMainAdapter.clear();
            mPublicGroupMainAdapter.addAll(moPublicGroups);
            mPublicGroupMainAdapter.notifyDataSetChanged();
            mPullToRefreshListView.setRefreshing();
        }

        // The create guide appears at most once: the flag is written before the dialog is shown,
        // so dismissing it still counts as shown.
        if (isAllowToCreateGroup() && !SharedPreferencesFactory.getHasShowCreatePublicGroupTip(CoreApp.getInst(), false)) {
            SharedPreferencesFactory.setHasShowCreatePublicGroupTip(CoreApp.getInst(), true);
            final PublicGroupCreateGuideDialog guideDialog = new PublicGroupCreateGuideDialog(this);
            guideDialog.setGuideEventListener(new PublicGroupCreateGuideDialog.GuideEventListener() {
                @Override
                public void onCreateClick() {
                    doCreateGroup();
                }
            });
            guideDialog.show();
        }
    }

    /**
     * Initialised at construction, so it already exists when onCreateCustom passes it to the
     * adapter.
     */
    private PublicGroupMainAdapter.IAdapterCallbackFun mAdapterCallbackFun = new PublicGroupMainAdapter.IAdapterCallbackFun() {
        @Override
        public void doJoinGroup(MoPublicGroup moPublicGroup) {
            PublicGroupMainActivity.this.doJoinGroup(moPublicGroup, true);
        }
    };

    /**
     * true opens the join screen with the whole MoPublicGroup object in the extra. false joins
     * directly without verification, which needs a connection, and failures come back as MSG_PUBLIC_GROUP_JOIN_WITHOUT_VERIFY_FAILED.
     */
    private void doJoinGroup(MoPublicGroup moPublicGroup, boolean isShowJoinView) {
        if (isShowJoinView) {
            Intent intent = new Intent(this, PublicGroupJoinActivity.class);
            intent.putExtra("PUBLIC_GROUP_ID_KEY", moPublicGroup);
            startActivity(intent);
        } else {
            if (!NetworkStateManager.isConnected()) {
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            } else {
                PublicGroupManager.getInst().handlerOnPublicGroupJoinWithoutVerifyAsync(new KWeakTask(this), moPublicGroup.getGroupId(), true);
                showLoadingBar(TSLProxy.trans("Processing..."));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // List positions count header rows first, so taps on the header are ignored; with one
        // header, position 1 maps to adapter item 0.
        if (i < mPullToRefreshListView.getRefreshableView().getHeaderViewsCount()) {
            return;
        }

        MoPublicGroup moPublicGroup = (MoPublicGroup) mPublicGroupMainAdapter.getItem(i - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount());
        if (moPublicGroup != null) {
            // The statistics entry records the group id plus is_m and is_o as 1 or 0 depending on
            // the user's role in the group.
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_PUBLIC_GROUP_LIST_GROUP_INFO)
                    .putParam("group_id", moPublicGroup.getGroupId())
                    .putParam("is_m", (moPublicGroup.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_NORMAL_MEMBER) ? 1 : 0)
                    .putParam("is_o", (moPublicGroup.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_OWNER) ? 1 : 0));

            Intent intent = new Intent(this, PublicGroupInfoActivity.class);
            intent.putExtra("PUBLIC_GROUP_OBJECT_KEY", moPublicGroup);
            startActivity(intent);

        }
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

            // Shared end point of every refresh path: stops the pull spinner and restores the
            // default empty view.
            case MSG_ON_REFRESH_COMPLETE:
                mPullToRefreshListView.onRefreshComplete();
                Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Public groups"));
                Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_search);
                break;

            case MSG_ON_PUBLIC_GROUP_REQUEST_NEW_COUNTER:
                supportInvalidateOptionsMenu();
                break;

            case MSG_ON_PUBLIC_GROUP_INFO_CHANGE:
                ArrayList<MoPublicGroup> mopublicGroupArrayList = (ArrayList<MoPublicGroup>) obj;
                // The adapter reports whether any shown group changed, and the list is redrawn
                // only in that case.
                if (mPublicGroupMainAdapter.update(mopublicGroupArrayList)) {
                    mPublicGroupMainAdapter.notifyDataSetChanged();
                }
                break;

            // a page of the group list arrived from the server
            case PublicGroupManager.MSG_PUBLIC_GROUP_GET_MAIN_LIST_SUCCESS: {
                dismissLoadingBar();
                mIsRequesting = false;
                // The reply is an Object array holding two Integer flags followed by the page of
                // groups.
                Object[] objects = (Object[]) obj;
                int hasMore = (Integer) objects[0];
                int isPreCacheList = (Integer) objects[1];
                ArrayList<MoPublicGroup> moPublicGroups = (ArrayList<MoPublicGroup>) objects[2];

                mHasMore = !(hasMore != 0);
                // A first-page reply clears the old rows so a reload does not duplicate them; a
                // later page is appended.
                if (mIsFirst) {
                    mPublicGroupMainAdapter.clear();
                }

                mPublicGroupMainAdapter.addAll(moPublicGroups);
                mPublicGroupMainAdapter.notifyDataSetChanged();
                Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Public groups"));
                Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_search);
                new KTask(this, MSG_ON_REFRESH_COMPLETE).PostToUI(null, 200);
                // The offset advances by the full PAGE_SIZE, not by the number of groups received.
                mCurrentIndex += PAGE_SIZE;
                break;
            }
            // loading the group list failed
            case PublicGroupManager.MSG_PUBLIC_GROUP_GET_MAIN_LIST_FAILED: {
                dismissLoadingBar();
                // Clearing the flag lets the next pull request again; mCurrentIndex is unchanged,
                // so a pull-up retries the same page.
                mIsRequesting = false;
                Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_search);
                Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Public groups"));
                new KTask(this, MSG_ON_REFRESH_COMPLETE).PostToUI(null, 200);
                break;
            }

            case PublicGroupManager.MSG_PUBLIC_GROUP_JOIN_WITHOUT_VERIFY_SUCCESS: {
                dismissLoadingBar();
                break;
            }

            // joining a group failed
            case PublicGroupManager.MSG_PUBLIC_GROUP_JOIN_WITHOUT_VERIFY_FAILED: {
                dismissLoadingBar();
                String errorString = TSLProxy.trans("Fail to join the group.");
                // A null reason, or any error other than a full group or a reached join limit,
                // keeps the generic failure text.
                if (obj != null) {
                    TErrorNo errorNo = (TErrorNo) obj;
                    switch (errorNo) {
                        case EGroupFull:
                            errorString = TSLProxy.trans("The group have been full.");
                            break;
                        case ELimitReached:
                            errorString = TSLProxy.trans("Oops, you have reached the limit to join new groups.");
                            break;
                        default:
                            break;
                    }
                }
                CoreApp.ShowAlert(this, null, errorString, null, null);
                break;
            }
        }
    }

    /**
     * True only when the server config shows the create button (value 1) and the user owns fewer
     * groups than the limit; the limit is the VIP one when membership is 1. Example: limit 1 and
     * one owned group gives false.
     */
    private boolean isAllowToCreateGroup() {
        int showCreateButton = SystemConfigManager.getIns().getConfigPublicGroupObject().getShowCreateButton();
        if (showCreateButton == 1) {
            int limitOfMyCreateGroups;
            // membership 1 is VIP
            if (Configs.getMyMemberShip() == 1) {
                limitOfMyCreateGroups = SystemConfigManager.getIns().getConfigPublicGroupObject().getMaxVipCreateLimit();
            } else {
                limitOfMyCreateGroups = SystemConfigManager.getIns().getConfigPublicGroupObject().getMaxCreateLimit();
            }

            // Counts only groups where the user's role is owner; groups joined as a member do not
            // count toward the limit.
            int groupNum = 0;
            List<MoPublicGroup> allMyPublicGroupList = PublicGroupManager.getInst().getAllMyPublicGroup();
            for (MoPublicGroup group : allMyPublicGroupList) {
                if (group.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_OWNER) {
                    groupNum++;
                }
            }

            return groupNum < limitOfMyCreateGroups ? true : false;
        }
        return false;
    }

    private void doCreateGroup() {
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_PUBLIC_GROUP_CREATE));

        // The limit is checked before connectivity, so a user at the limit sees the limit dialog
        // even when offline. ID_PUBLIC_GROUP_CREATE is logged for every attempt and ID_PUBLIC_GROUP_CREATE_LIMIT only for a refusal.
        if (!isAllowToCreateGroup()) {

            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_PUBLIC_GROUP_CREATE_LIMIT));

            new ConfirmDialog(this, MSG_ON_ALREADY_OWN_A_GROUP_OK, 0, 0, 0, null).Show(this, null, TSLProxy.trans("You can only be owner of one group"), TSLProxy.trans("OK"));
        } else if (!NetworkStateManager.isConnected()) {
            new ConfirmDialog(this, MSG_CANNOT_CONNECT_TO_INTERNET_OK, 0, 0, 0, null).Show(this, TSLProxy.trans("Cannot connect to Internet"), TSLProxy.trans("Please check your network."), TSLProxy.trans("OK"));
        } else {
            // Opens the profile editor with the update flag false.
            Intent intent = new Intent(this, PublicGroupEditProfileActivity.class);
            intent.putExtra("IS_FOR_UPDATE_KEY", false);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_public_group_main, menu);
        // Visibility follows only the config flag; the ownership limit is checked when the item is
        // tapped, in doCreateGroup.
        menu.findItem(R.id.dj_menu_create_public_group).setVisible(SystemConfigManager.getIns().getConfigPublicGroupObject().getShowCreateButton() == 1);
        ((SearchView) menu.findItem(R.id.dj_menu_search_public_group).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query opens the search screen, and returning true marks the submit
                // as handled; text changes return false and are left to the default handling.
                PublicGroupSearchActivity.startPublicGroupSearchActivity(PublicGroupMainActivity.this, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // the join requests and group notices, with the count of new ones
        mIndicatorView = (RelativeLayout) menu.findItem(R.id.dj_menu_public_group_requests).getActionView();
        ((TextView) mIndicatorView.findViewById(R.id.public_group_requests_title)).setText(TSLProxy.trans("Requests"));
        // Kept so updateRequestNum can refresh the badge later; it is null until the menu is
        // created, which is why updateRequestNum checks it.
        mRequestNumView = (TextView) mIndicatorView.findViewById(R.id.public_group_requests_num);
        mIndicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PublicGroupMainActivity.this, PublicGroupRequestActivity.class));
            }
        });
        // Sets the badge as soon as the menu is built; later new-count events rebuild the menu
        // through supportInvalidateOptionsMenu.
        updateRequestNum();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dj_menu_create_public_group) {
            doCreateGroup();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeExpand() {
        if (mFadeLayout != null) {
            mFadeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // The fade overlay is hidden whenever the screen comes back.
        closeExpand();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the topic header and the group list whenever the screen starts again, so rows
        // reflect any data changed while it was stopped.
        mPublicGroupMainListHead.notifyDataSetChanged();
        if (mPublicGroupMainAdapter != null) {
            mPublicGroupMainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Public Groups");
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected void onDestroy() {
        mPublicGroupMainListHead.clear();
        mPublicGroupMainAdapter.clear();
        super.onDestroy();
    }

    private void onNetworkOffline() {
        // The offline flag is set in handlerTask when this posted task runs.
        new KTask(this, MSG_ON_NETWORK_OFFLINE).PostToUI(null);
    }

    @Override
    protected void onLoginSuccess(boolean hasExpired) {
        // Clears the offline flag through the same posted path, so pulls after a successful login
        // go to the server again.
        new KTask(this, MSG_ON_LOGIN_SUCCESSFUL).PostToUI(null);
        super.onLoginSuccess(hasExpired);
    }

    private void requestData(final boolean isFirst) {
        // A call during an active request does nothing; that request's reply later ends the
        // spinner.
        if (!mIsRequesting) {
            if (isFirst) {
                mCurrentIndex = 0;
                PublicGroupManager.getInst().handlerOnPublicGroupGetMainListFromServerAsync(new KWeakTask(this), 0, PAGE_SIZE, OrderType.Alphabetical, true);
                mIsRequesting = true;
            } else {
                if (mHasMore) {
                    PublicGroupManager.getInst().handlerOnPublicGroupGetMainListFromServerAsync(new KWeakTask(this), mCurrentIndex, PAGE_SIZE, OrderType.Alphabetical, true);
                    mIsRequesting = true;
                } else {
                    // With no more pages, the pull-up spinner is just closed after 200 ms without
                    // a server call.
                    new KTask(this, MSG_ON_REFRESH_COMPLETE).PostToUI(null, 200);
                }
            }
        }
    }

    private void updateRequestNum() {
        if (mRequestNumView != null) {
            // A positive count is shown on the badge; zero or a negative value hides it.
            int newNum = PublicGroupRequestsManager.getInst().getNewRequestNum();
            if (newNum > 0) {
                mRequestNumView.setText("" + newNum);
                mRequestNumView.setVisibility(View.VISIBLE);
            } else {
                mRequestNumView.setVisibility(View.GONE);
            }
        }
    }
}
