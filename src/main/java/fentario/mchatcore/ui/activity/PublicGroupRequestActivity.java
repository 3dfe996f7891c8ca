/*
 * Shows a pull-to-refresh list of public-group requests and lets the user approve or reject them,
 * paging through PublicGroupRequestsManager. Pulling down refetches from the start with a zero
 * timestamp cursor. Pulling up asks for PAGE_SIZE more entries after the timestamp of the last
 * entry received. mIsRequesting lets only one page request be in flight at a time. The first load
 * waits until CoreApp reports ready, and mIsOffline, which tracks offline and login events, is
 * passed along with every page request. Approve and reject calls come from the adapter's callback,
 * and their results change each request's status in place before the list is redrawn.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupRequestsManager;
import fentario.mchatcore.logic.publicgroup.TErrorNo;
import fentario.mchatcore.logic.pushnotification.NotificationTool;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupRequest;
import fentario.mchatcore.model.publicgroup.TRequestStatus;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.PublicGroupRequestAdapter;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class PublicGroupRequestActivity extends BaseActivity implements AdapterView.OnItemClickListener, ITaskHandler,
        PublicGroupRequestAdapter.RequestDealCallBack, IOnReadyListener {
    private static final String TAG = "fentario.mchatcore.ui.activity.PublicGroupRequestActivity";
    private PullToRefreshListView mPullToRefreshListView = null;
    private PublicGroupRequestAdapter mPublicGroupRequestAdapter = null;

    /**
     * Local task ids. They share one switch in handlerTask with PublicGroupRequestsManager's ids,
     * so their values must not repeat any of those or the switch will not compile.
     */
    private static final int MSG_ON_NETWORK_OFFLINE = 2000;
    private static final int MSG_ON_LOGIN_SUCCESSFUL = 2001;
    private static final int MSG_ON_REFRESH_COMPLETE = 2002;
    /**
     * Number of entries asked for on each first-page or more-pages call.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Paging cursor. A value of 0 means the next non-empty page replaces the list. Otherwise it
     * holds the timestamp of the last entry of the latest non-empty page, which
     * getMoreGroupRequests continues from.
     */
    private long mLastTimestamp = 0;
    /**
     * Passed to every page request. onNetworkOffline and MSG_ON_NETWORK_OFFLINE set it,
     * MSG_ON_LOGIN_SUCCESSFUL clears it, and refreshEmptyView chooses its picture and text from
     * it.
     */
    private boolean mIsOffline = false;
    /**
     * True while a page request is in flight. It is cleared only by the page result (MSG_GET_GROUP_REQUESTS_SUCCESS/NO_MORE)
     * or the page failure (MSG_GET_GROUP_REQUESTS_FAILED).
     */
    private boolean mIsRequesting = false;

    private View mEmptyListView;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header rows of the inner list view from the position, because the adapter
        // holds only the requests themselves.
        MoPublicGroupRequest request = (MoPublicGroupRequest) mPublicGroupRequestAdapter.getItem(position
                - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount());
        if (request != null) {
            // Requests sent by other people open the sender's profile. Outcomes for the user's own
            // requests open the group's info screen. Any other status leaves the tap with no
            // effect.
            switch (request.getRequestStatus()) {
            case EApproved:
            case ERejected:
            case EUnApply:
                MonetPeer2 peer = request.getSendMonetPeer();
                if (peer != null) {
                    StatisticsFactory
                            .getLoginStatIns()
                            .addLogObject(
                                    new LogObject(IStatisticsConstant.ID_PROFILE_VIEW).putParam("target_id",
                                            peer.getMonetId()).putParam("from", "public_group.request").putParam("group_id",
                                            request.getGroupId()));
                    Intent intent = new Intent(this, ProfileAcitivity.class);
                    intent.putExtra("EXT_FROM", "public_group.request");
                    intent.putExtra("EXT_PUBLIC_GROUP_ID", request.getGroupId());
                    intent.putExtra("EXT_PEER_OBJECT", peer);
                    // This action value differs from the 5 sent by the participant screen, so the
                    // profile screen can tell the two sources apart.
                    intent.putExtra("EXT_ACTION_TYPE", 4);
                    startActivity(intent);
                }
                break;
            case EYouBeApproved:
            case EYouBeRejected:
            case EYouBeRemoved:
                MoPublicGroup group = request.getPublicGroup();
                if (group != null) {
                    Intent intent = new Intent(this, PublicGroupInfoActivity.class);
                    intent.putExtra("PUBLIC_GROUP_OBJECT_KEY", group);
                    startActivity(intent);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onRequestDeal(MoPublicGroupRequest request, boolean isApprove) {
        // The result returns to handlerTask as the accept or reject success or failure task,
        // depending on isApprove.
        if (request != null) {
            PublicGroupRequestsManager.getInst()
                    .dealGroupRequest(new KWeakTask(this), true, request, isApprove);
        }
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_public_group_request);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Header labels serve pull-down refresh, and footer labels serve pull-up load more.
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
                // When offline, the code shows a note and switches the empty view, but still calls
                // requestData. The offline flag travels with that request.
                if (!NetworkStateManager.isConnected() || mIsOffline) {
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    refreshEmptyView();
                }
                requestData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView) {
                if (!NetworkStateManager.isConnected() || mIsOffline) {
                    CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                    refreshEmptyView();
                }
                // Fetches the page after mLastTimestamp and appends it.
                requestData(false);
            }
        });
        ListView listview = mPullToRefreshListView.getRefreshableView();
        mPublicGroupRequestAdapter = new PublicGroupRequestAdapter(this);
        listview.setAdapter(mPublicGroupRequestAdapter);
        mPublicGroupRequestAdapter.setRequesDealCallBack(this);
        listview.setOnItemClickListener(this);
        // The empty view is created with its final design and then blanked, so no hint appears
        // behind the loading bar. refreshEmptyView fills it in once a result or failure arrives.
        mEmptyListView = Util.generateEmptyView(this, R.drawable.ic_stickershopfail,
                TSLProxy.trans("No Notification"));
        mPullToRefreshListView.setEmptyView(mEmptyListView);
        // Dismissed by the first page result or page failure in handlerTask.
        showLoadingBar("");

        Util.resetEmptyViewHintText(mEmptyListView, "");
        Util.resetEmptyViewPicture(mEmptyListView, 0);
        init();

    }

    @Override
    public void OnSystemReady() {

        // Sets the offline flag before the first requestData call, so that request already carries
        // mIsOffline = true.
        if (!NetworkStateManager.isConnected()) {
            onNetworkOffline();

            CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            refreshEmptyView();
        }

        // Shows the header spinner. onRefreshComplete hides it once MSG_GET_GROUP_REQUESTS_SUCCESS/NO_MORE or MSG_GET_GROUP_REQUESTS_FAILED arrives.
        mPullToRefreshListView.setRefreshing();
        requestData(true);

    }

    /**
     * Chooses the empty-state picture and text from mIsOffline alone, not from the live
     * connection. After the first result, the search picture replaces the one set at creation.
     */
    private void refreshEmptyView() {
        if (mIsOffline) {
            Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
            Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
        } else {
            Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Notification"));
            Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_search);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handlerTask(int taskID, int fromType, int param, Object param2) {

        switch (taskID) {

        // a page of requests has arrived
        case PublicGroupRequestsManager.MSG_GET_GROUP_REQUESTS_SUCCESS:
        case PublicGroupRequestsManager.MSG_GET_GROUP_REQUESTS_NO_MORE:
            dismissLoadingBar();
            // Clearing the flag here lets the next pull start a request. Without it, requestData
            // would ignore every call after the first.
            mIsRequesting = false;

            ArrayList<MoPublicGroupRequest> list = (ArrayList<MoPublicGroupRequest>) param2;

            // A null or empty page changes neither the list nor the cursor.
            if (list != null && list.size() > 0) {
                // The list is cleared only for a first page. For example, a refresh sets the
                // cursor to 0, a page of 20 arrives, the old rows are cleared, and the cursor
                // becomes the 20th entry's timestamp. The next pull-up page is then appended.
                if (mLastTimestamp == 0) {
                    mPublicGroupRequestAdapter.clear();
                }

                // The last entry's timestamp becomes the cursor for the next getMoreGroupRequests
                // call.
                mLastTimestamp = list.get(list.size() - 1).getTimeStamp();

                mPublicGroupRequestAdapter.addAll(list);
                mPublicGroupRequestAdapter.notifyDataSetChanged();
            }

            refreshEmptyView();
            // Hides the header or footer spinner started by the pull or by setRefreshing.
            mPullToRefreshListView.onRefreshComplete();
            break;

        // loading the requests failed
        case PublicGroupRequestsManager.MSG_GET_GROUP_REQUESTS_FAILED:
            dismissLoadingBar();
            mIsRequesting = false;
            refreshEmptyView();
            mPullToRefreshListView.onRefreshComplete();
            break;

        // request approved
        case PublicGroupRequestsManager.MSG_ACCEPT_GROUP_REQUEST_SUCCESS:
            if (param2 != null) {
                // For accept results, param2 is an Object[] with the request at index 1, and for
                // failures the error code at index 0. Arrays shorter than two are ignored.
                Object[] obj = (Object[]) param2;

                if (obj.length > 1) {
                    final MoPublicGroupRequest request = (MoPublicGroupRequest) obj[1];

                    if (request != null) {
                        // Marks the same request object in place, so the redraw shows the new
                        // status without refetching.
                        request.setRequestStatus(TRequestStatus.EApproved);
                        mPublicGroupRequestAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        // approving the request failed
        case PublicGroupRequestsManager.MSG_ACCEPT_GROUP_REQUEST_FAILED:
            if (param2 != null) {
                Object[] obj = (Object[]) param2;

                if (obj.length > 1) {
                    String msg = null;
                    TErrorNo errno = (TErrorNo) obj[0];
                    MoPublicGroupRequest request = (MoPublicGroupRequest) obj[1];
                    // Group full and sender-limit errors mark the request rejected and raise an
                    // alert. An existing member is marked approved without an alert. ESuccess sets
                    // an empty message, so no alert is shown. Any other code shows a short note
                    // instead.
                    switch (errno) {
                    case EGroupFull:
                        if (request != null) {
                            request.setRequestStatus(TRequestStatus.ERejected);
                            mPublicGroupRequestAdapter.notifyDataSetChanged();
                            // %s is replaced with the group's name. Names are shown as they are,
                            // so a group called A gives the text "Oops, A is full."
                            msg = String.format(TSLProxy.trans("Oops, %s is full."), request.getPublicGroup().getName());
                        }
                        break;
                    case ELimitReached:
                        if (request != null) {
                            request.setRequestStatus(TRequestStatus.ERejected);
                            mPublicGroupRequestAdapter.notifyDataSetChanged();
                            msg = String.format(TSLProxy.trans("Oops, %s has joined too many  groups."), request
                                    .getSendMonetPeer().getName());
                        }
                        break;
                    case EMemberExisted: {
                        if (request != null) {
                            request.setRequestStatus(TRequestStatus.EApproved);
                            mPublicGroupRequestAdapter.notifyDataSetChanged();
                        }
                    }
                        break;
                    case ESuccess:
                        msg = "";
                        break;
                    default:
                        CoreApp.ShowShortNote(TSLProxy.trans("Unable to proceed. Try again later."));
                        break;
                    }

                    // An alert appears only for a non-empty message. That is how ESuccess and
                    // EMemberExisted stay silent.
                    if (!Util.isNullOrEmpty(msg)) {
                        CoreApp.ShowAlert(this, null, msg, null, null);
                    }

                }
            }
            break;
        // request rejected
        case PublicGroupRequestsManager.MSG_REJECT_GROUP_REQUEST_SUCCESS:
            if (param2 != null) {
                // Unlike the accept result, param2 here is the request itself, not an array.
                MoPublicGroupRequest request = (MoPublicGroupRequest) param2;
                if (request != null) {
                    request.setRequestStatus(TRequestStatus.ERejected);
                    mPublicGroupRequestAdapter.notifyDataSetChanged();
                }
            }
            break;
        // rejecting the request failed
        case PublicGroupRequestsManager.MSG_REJECT_GROUP_REQUEST_FAILED:
            CoreApp.ShowShortNote(TSLProxy.trans("Unable to proceed. Try again later."));
            break;
        case MSG_ON_REFRESH_COMPLETE:
            mPullToRefreshListView.onRefreshComplete();
            break;
        case MSG_ON_NETWORK_OFFLINE:
            // The offline flag changes through posted tasks here, so it is updated inside
            // handlerTask.
            mIsOffline = true;
            break;
        case MSG_ON_LOGIN_SUCCESSFUL:
            mIsOffline = false;
            break;
        default:
            break;
        }

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // The back key follows the same path as the up button, so the counter reset and
        // notification clear happen either way. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onActionBarUpButtonClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActionBarUpButtonClick() {
        // Resets the new-request count and removes the request notification before leaving the
        // screen.
        PublicGroupRequestsManager.getInst().resetNewRequestNum();
        NotificationTool.clearPublicGroupRequestNotification();
        super.onActionBarUpButtonClick();

    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mPublicGroupRequestAdapter != null) {
            mPublicGroupRequestAdapter.notifyDataSetChanged();
        }

        // Clears the request notification each time the screen becomes visible.
        NotificationTool.clearPublicGroupRequestNotification();
    }

    @Override
    protected void onLoginSuccess(boolean isOrientationChange) {
        // Posts the online change as a task, so mIsOffline is cleared inside handlerTask.
        new KTask(PublicGroupRequestActivity.this, MSG_ON_LOGIN_SUCCESSFUL).PostToUI(null);
        super.onLoginSuccess(isOrientationChange);
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Group Notification");
    }

    @Override
    protected void onDestroy() {
        // Unregisters the ready listener, so OnSystemReady is not called on a destroyed activity.
        CoreApp.UnRegsterOnReady(this);
        mPublicGroupRequestAdapter.clear();
        super.onDestroy();
    }

    private void init() {
        // Registering covers the case where the core becomes ready later. The direct call covers
        // the case where it is already ready.
        CoreApp.RegsterOnReady(this);
        if (CoreApp.IsReady()) {
            OnSystemReady();
        }
    }

    private void requestData(boolean isRefresh) {
        // Drops the call while a page is in flight. For example, a pull-up during the first load
        // asks for nothing.
        if (mIsRequesting) {
            return;
        }
        if (isRefresh) {
            // A refresh resets the cursor to 0, so its result replaces the list instead of being
            // appended.
            mLastTimestamp = 0;
            PublicGroupRequestsManager.getInst().getFirstGroupRequests(new KWeakTask(this), PAGE_SIZE, true, mIsOffline);
            mIsRequesting = true;
        } else {
            PublicGroupRequestsManager.getInst().getMoreGroupRequests(new KWeakTask(this), mLastTimestamp, PAGE_SIZE,
                    true, mIsOffline);
            // The flag is set for both kinds of request and is cleared only by the page result or
            // failure in handlerTask.
            mIsRequesting = true;
        }
    }

    /**
     * Sets the flag directly, unlike MSG_ON_NETWORK_OFFLINE, which sets it through a posted task.
     */
    private void onNetworkOffline() {
        mIsOffline = true;
    }
}
