/*
 * Shows a screen listing incoming friend requests together with recommended people in one
 * pull-to-refresh pinned-section list backed by FriendRequestRecommendAdapter. onCreateCustom
 * builds the views and starts the first-page load, passing this activity as the ITaskHandler, and
 * handlerTask then receives the results by message code from FriendRequestManager,
 * RecommendPeopleManager and ContactsManager. A friend-request load is followed by a
 * recommendation load unless a full page of new requests came back, and the pull-up spinner stops
 * only when that chain ends. Events arriving in onNotify are reposted as KTask messages that
 * handlerTask also handles. mFriendRequest holds the single request whose deletion is pending,
 * with null meaning a clear-all, and updateMenuAndTitle resyncs the menu, title, tip banner and
 * empty views after most results.
 */
package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.PinnedSectionListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.FriendRequestManager;
import fentario.mchatcore.logic.friend.RecommendPeopleManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.pushnotification.NotificationTool;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetPeerFriendShip;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.IProfileActivity;
import fentario.mchatcore.ui.adapter.FriendRequestRecommendAdapter;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.view.NoFriendRequestHeadView;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Acts both as the task handler for asynchronous manager calls and as the adapter's row callback,
 * through onAdd and onDel, for the add and delete buttons.
 */
public class FriendRequestsActivity extends BaseActivity implements ITaskHandler, FriendRequestRecommendAdapter.OnAddCallback
{
    /**
     * One page of friend requests: used as the first load size, as the step for load-more, and as
     * the threshold that decides whether recommendations are fetched after a request load.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Codes for this screen's own messages, kept in a separate range from the manager message
     * codes so they do not collide in the handlerTask switch; MSG_DELETE_ITEM also serves as the
     * context menu action id.
     */
    private static final int MSG_DELETE_ITEM = 0x00003001;
    private static final int MSG_REFRESH_UI = 0x00003002;
    private static final int MSG_REFRESH_FR_ADD_LIST = 0x00003003;
    private static final int MSG_PROFILE_CHANGE  = 0x00003004;
    /**
     * Request codes that onActivityResult uses to tell apart a return from the verification screen
     * and a return from a profile.
     */
    private static final int ACTIVITY_REQUEST_FRS = 0;
    private static final int ACTIVITY_REQUEST_PROFILE = 1;
    private PullToRefreshPinnedSectionListView mRequestRecommendListView;
    private FriendRequestRecommendAdapter mRequestRecommendAdapter;
    /**
     * The request whose deletion is in flight, read by the delete success and failure cases; null
     * there means the whole list was being cleared.
     */
    private FriendRequest mFriendRequest = null;
    /**
     * True until the first updateMenuAndTitle call, which replaces the loading placeholder with
     * the real empty view.
     */
    private boolean mIsFirstEntry = false;
    private View mEmptyListView;
    private LinearLayout mEmptyLoadingLayout;
    private RelativeLayout mTipLayout;
    private NoFriendRequestHeadView mNoFriendRequestHeadView = null;

    @Override
    protected void onCreateCustom(Bundle saved)
    {
        // Picks the mirrored layout when the configured language is right-to-left.
        setContentView(Configs.IsRTL() ? R.layout.pg_friend_request_and_recommendation_rtl : R.layout.pg_friend_request_and_recommendation);
        mRequestRecommendListView = (PullToRefreshPinnedSectionListView)findViewById(R.id.friendRequestRecommendationListview);
        mRequestRecommendListView.getFootLayout().setPullLabel(TSLProxy.trans("Pull up to load more"));
        mRequestRecommendListView.getFootLayout().setReleaseLabel(TSLProxy.trans("Release to load more"));
        mRequestRecommendListView.getFootLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));
        mNoFriendRequestHeadView = new NoFriendRequestHeadView(this);
        // The header is added before setAdapter, which older Android ListView versions require;
        // every header shifts item positions, so the click handlers below subtract the header
        // count.
        mRequestRecommendListView.getRefreshableView().addHeaderView(mNoFriendRequestHeadView);
        // Hidden at start; updateMenuAndTitle shows it only when recommendations exist but no
        // requests do.
        mNoFriendRequestHeadView.setShowEmpyHeader(false);
        mRequestRecommendAdapter = new FriendRequestRecommendAdapter(this, this);
        mRequestRecommendListView.setAdapter(mRequestRecommendAdapter);
        // Only pull-up (load more) is enabled, which is why onPullDownToRefresh is left empty.
        mRequestRecommendListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mRequestRecommendListView.setOnRefreshListener(mOnRefreshListener);
        // Built now but attached only after the first result arrives; until then the loading
        // layout serves as the empty view.
        mEmptyListView = Util.generateEmptyView(this, R.drawable.ic_nofriendrequest, TSLProxy.trans("No Friend Requests"));
        mEmptyLoadingLayout = (LinearLayout) CoreApp.Inflate(this, R.layout.chat_session_empty_loading);
        mTipLayout = (RelativeLayout)FriendRequestsActivity.this.findViewById(R.id.friendRequestTip);
        // Hidden until updateMenuAndTitle knows whether any requests are listed.
        mTipLayout.setVisibility(View.GONE);
        ImageView icon = (ImageView)FriendRequestsActivity.this.findViewById(R.id.tip_image) ;
        TextView text = (TextView)FriendRequestsActivity.this.findViewById(R.id.tip_text);
        text.setText(TSLProxy.trans("To protect your privacy, your phone number won't appear to the people you add as friends."));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The tip preference defaults to true, so the tip shows until the icon is tapped
                // once; that clears the preference for good and hides the banner.
                if(SharedPreferencesFactory.getFriendRequestTip(FriendRequestsActivity.this, true))
                {
                    SharedPreferencesFactory.setFriendRequestTip(FriendRequestsActivity.this, false);
                    mTipLayout.setVisibility(View.GONE);
                }
            }
        });
        final ListView listView = mRequestRecommendListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so with a single header a tap at position
                // 1 maps to adapter item 0.
                Object object = mRequestRecommendAdapter.getItem(position - ((PinnedSectionListView) mRequestRecommendListView.getRefreshableView()).getHeaderViewsCount());
                Intent intent = new Intent(FriendRequestsActivity.this, ProfileAcitivity.class);
                int monetId = 0;
                MonetPeer2 peer = null;
                LogObject logObj = new LogObject(IStatisticsConstant.ID_PROFILE_VIEW);
                // Logs a profile view only for a non-null item; an item of neither known type is
                // logged with target_id 0 and no "from" parameter, and opens nothing.
                if(object != null)
                {
                    if (object instanceof FriendRequest)
                    {
                        peer = ((FriendRequest) object).getMonetPeer();
                        monetId = peer.getMonetId();
                        logObj.putParam("from", "friendrequest");
                        intent.putExtra("EXT_FROM", "friendrequest");
                    }
                    else if(object instanceof FriendRequestRecommendAdapter.RecommendMonetPeer2)
                    {
                        peer = ((FriendRequestRecommendAdapter.RecommendMonetPeer2) object).mMonetPeer2;
                        monetId = peer.getMonetId();
                        logObj.putParam("from", "pymk");
                        intent.putExtra("EXT_FROM", "pymk");
                    }
                    StatisticsFactory.getLoginStatIns().addLogObject(logObj.putParam("target_id", monetId));
                }
                // The profile opens only for a request or a recommendation; other rows do nothing.
                if(peer != null)
                {
                    intent.putExtra("EXT_PEER_OBJECT", peer);
                    intent.putExtra("EXT_ACTION_TYPE", IProfileActivity.ACTION_FROM_FRIEND_REQUEST);
                    // Opening a profile counts as having seen the list, so both the stored unread
                    // state and the adapter rows are marked read first.
                    setAllReadedFRs();
                    mRequestRecommendAdapter.setFriendRequestAllReaded();
                    // The profile's outcome is handled under ACTIVITY_REQUEST_PROFILE in
                    // onActivityResult.
                    startActivityForResult(intent, ACTIVITY_REQUEST_PROFILE);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset as the click handler; returning true consumes the event so no
                // ordinary click follows the long press.
                Object object = mRequestRecommendAdapter.getItem(position - listView.getHeaderViewsCount());
                if(object instanceof FriendRequest)
                {
                    FriendRequest request = (FriendRequest)object;
                    // Only friend requests get the delete menu; long-pressing a recommendation
                    // just consumes the event.
                    FriendRequestsActivity.this.StartMenu(request);
                }
                return true;
            }
        });
        // The loading layout is the empty view until the first result; mIsFirstEntry tells
        // updateMenuAndTitle to swap it out.
        mEmptyLoadingLayout.setVisibility(View.VISIBLE);
        mIsFirstEntry = true;
        mRequestRecommendListView.setEmptyView(mEmptyLoadingLayout);
        FriendRequestManager.getIns().getFriendRequestsFirstPageAsync(this, PAGE_SIZE, true);
    }

    /**
     * Pull-down is unused because the mode is PULL_FROM_END.
     */
    private PullToRefreshBase.OnRefreshListener2<MoListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<MoListView>()
    {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView)
        {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView)
        {
            // Asks for everything already shown plus one more page, so with 20 requests listed it
            // requests 40; the MSG_GET_FRS_FROM_LOCAL_SUCCESS case then replaces the adapter's
            // request data with the whole returned list rather than appending.
            FriendRequestManager.getIns().getFriendRequestsMoreAsync(FriendRequestsActivity.this, Integer.MAX_VALUE,
                    mRequestRecommendAdapter.getFriendRequestCount() + PAGE_SIZE, true);
        }
    };

    @Override
    protected void onStart()
    {
        super.onStart();
        // Clears the system notification for friend requests whenever this screen becomes visible.
        NotificationTool.clearFriendRequestNotification();
    }
    @Override
    protected void onStop()
    {
        // Leaving the screen marks all requests read before the base class stops.
        setAllReadedFRs();
        super.onStop();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            // Back from the verification screen: only redraw the rows, since the adapter data is
            // unchanged here.
            case ACTIVITY_REQUEST_FRS:
                mRequestRecommendAdapter.notifyDataSetChanged();
                break;
            case ACTIVITY_REQUEST_PROFILE:
                // RESULT_OK from the profile triggers a full reload through refreshUI and skips
                // the per-peer update below.
                if(resultCode == RESULT_OK)
                {
                    refreshUI();
                    break;
                }
                // Otherwise uses the returned peer: if it is now a friend from the user's side,
                // both its request row and its recommendation row are marked done; if not, the
                // rows are just redrawn.
                MonetPeer2 peer = (MonetPeer2)data.getSerializableExtra("EXT_MONET_PEER");
                if(peer != null && peer.isFriendFromMySide() && mRequestRecommendAdapter != null)
                {
                    mRequestRecommendAdapter.setFriendRequestAccepted(peer.getMonetId());
                    mRequestRecommendAdapter.setMonetPeer2Added(peer.getMonetId());
                }
                else
                {
                    mRequestRecommendAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        // The base class still gets every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected String getMainTitle()
    {
        // Title count is the manager's total counter plus the requests accepted on this screen;
        // for example 3 and 2 give the title "Friend Requests (5)", and a total of 0 gives the
        // plain title.
        int allUnreadCount = FriendRequestManager.getIns().getAllCounter();
        if(mRequestRecommendAdapter != null)
        {
            int tempCnt = mRequestRecommendAdapter.getAcceptFriendRequestCount();
            if(tempCnt > 0)
            {
                allUnreadCount += tempCnt;
            }
        }
        return allUnreadCount > 0 ?
                TSLProxy.trans("Friend Requests") + String.format(TSLProxy.trans(" (%s)"), String.format("%d", allUnreadCount)) : TSLProxy.trans("Friend Requests");
    }
    @Override
    protected View getCustomTitle()
    {
        // No custom title view; the text from getMainTitle is used.
        return null;
    }
    @Override
    protected void onActionBarUpButtonClick()
    {
        FriendRequestsActivity.this.finish();
    }
    @Override
    public void handlerTask(int msgType, int input, int result, Object data)
    {
        // Handles this screen's own messages (context menu, reposted events) and the result codes
        // of the manager calls in one switch.
        switch(msgType)
        {
            case MSG_DELETE_ITEM:
                // Deleting needs the server, so without a connection only an alert is shown and
                // nothing changes.
                if(!NetworkStateManager.isConnected())
                {
                    CoreApp.ShowAlert(this, TSLProxy.trans("No Internet Connection"),
                            TSLProxy.trans("Please check your Internet connection."), null, null);
                    return;
                }
                if(data instanceof FriendRequest)
                {
                    // The request is stored before the call so the success or failure case knows
                    // which row it concerns.
                    showLoadingBar(null);
                    mFriendRequest = (FriendRequest)data;
                    FriendRequestManager.getIns().deleteFriendRequestsFromServerAsync(this, mFriendRequest, true);
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_FRIEND_REQUEST_DEL).putParam("fid", mFriendRequest.getUserId()));
                }
                break;
            case MSG_REFRESH_UI:
                // A new unread request arrived without a reload flag: only the title count and
                // menu need refreshing.
                dismissLoadingBar();
                updateMenuAndTitle();
                break;
            case MSG_REFRESH_FR_ADD_LIST:
                // Reloads the first page one larger than the current count so the new request
                // fits; with 5 shown it asks for 6.
                FriendRequestManager.getIns().getFriendRequestsFirstPageAsync(this, mRequestRecommendAdapter.getFriendRequestCount() + 1, true);
                break;
            case MSG_PROFILE_CHANGE:
                // Parameters come from onNotify as [new contacts, removed contacts, duplicated
                // flag].
                Object[] params = (Object[])data;
                List<MonetPeer2> newContacts = (List<MonetPeer2>)params[0];
                List<MonetPeer2> removedContacts = (List<MonetPeer2>)params[1];
                boolean isMonetIdDuplicated = (boolean)params[2];
                // Collects the ids of listed recommendations matched by either contact list, so
                // those rows can be marked as added in one adapter call.
                List<Integer> contactList = new ArrayList<Integer>();
                if(removedContacts != null)
                {
                    for (MonetPeer2 peer : removedContacts)
                    {
                        if(peer != null)
                        {
                            MonetPeer2 pymk = mRequestRecommendAdapter.getRecommededMonetPeer(peer.getMonetId());
                            if(pymk != null)
                            {
                                contactList.add(pymk.getMonetId());
                            }
                        }
                    }
                }
                if(newContacts != null)
                {
                    for (MonetPeer2 peer : newContacts)
                    {
                        if(peer != null)
                        {
                            // New contacts count only when the friendship holds from the user's
                            // side.
                            if(!peer.isFriendFromMySide())
                            {
                                continue;
                            }
                            MonetPeer2 pymk = mRequestRecommendAdapter.getRecommededMonetPeer(peer.getMonetId());
                            if(pymk != null)
                            {
                                contactList.add(pymk.getMonetId());
                            }
                        }
                    }
                }
                // Skips the adapter update when no recommendation matched.
                if(contactList.size() > 0)
                {
                    mRequestRecommendAdapter.setMonetPeer2Added(contactList);
                }
                break;
            case FriendRequestManager.MSG_DELETE_FRS_FROM_SERVER_SUCCESS:
                dismissLoadingBar();
                // A single deletion removes just that row; a clear-all (mFriendRequest null)
                // empties the request list.
                if (mFriendRequest != null)
                {
                    mRequestRecommendAdapter.deleteFriendRequest(mFriendRequest);
                }
                else
                {
                    ArrayList<FriendRequest> requestList = new ArrayList<FriendRequest>();
                    mRequestRecommendAdapter.updateFriendRequestData(requestList);
                }
                updateMenuAndTitle();
                // Clears the pending request so a later clear-all is not mistaken for a single
                // deletion.
                mFriendRequest = null;
                break;
            case FriendRequestManager.MSG_DELETE_FRS_FROM_SERVER_FAILURE:
                dismissLoadingBar();
                // The note text depends on whether one request or the whole list was targeted.
                if (mFriendRequest == null)
                {
                    String failerString = TSLProxy.trans("Failed to clear all friend request.");
                    CoreApp.ShowShortNote(failerString);
                }
                else
                {
                    String failerString = TSLProxy.trans("Failed to clear the friend request.");
                    CoreApp.ShowShortNote(failerString);
                    mRequestRecommendAdapter.deleteFriendRequest(mFriendRequest);
                }
                mFriendRequest = null;
                updateMenuAndTitle();
                break;
            case FriendRequestManager.MSG_GET_FRS_FROM_LOCAL_SUCCESS:
                // Builds the list shown to the user: null entries and requests from blocked users
                // are dropped, while serverListSize still counts them for the page decision below.
                ArrayList<FriendRequest> requestList = new ArrayList<FriendRequest>();
                int serverListSize = 0;
                boolean isARespLessThanQCount = false;
                if(data != null)
                {
                    List<FriendRequest> serverList = (ArrayList<FriendRequest>) data;
                    serverListSize = serverList.size();
                    // Compared with the count held before this update: with 20 already shown, a
                    // load-more that returns 20 means nothing new arrived, so recommendations are
                    // loaded; a return of 40 is a full new page and ends the refresh.
                    isARespLessThanQCount = serverListSize <= mRequestRecommendAdapter.getFriendRequestCount();
                    for(FriendRequest request : serverList)
                    {
                        if(request != null && !BlockManager.getIns().isBlocked(request.getUserId()))
                        {
                            requestList.add(request);
                        }
                    }
                    // Logs 1 when at least one request survives filtering, else 0.
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_FRIEND_REQUEST).putParam("e", requestList.size() > 0 ? 1 : 0));
                    mRequestRecommendAdapter.updateFriendRequestData(requestList);
                }
                // A full page of new requests ends the refresh; otherwise recommendations are loaded
                if(serverListSize >= PAGE_SIZE && !isARespLessThanQCount)
                {
                    updateMenuAndTitle();
                    mRequestRecommendListView.onRefreshComplete();
                    break;
                }
                else
                {
                    // The refresh is completed later, in the recommendation success or failure
                    // case.
                    RecommendPeopleManager.getIns().getRecommendDataAsync(this, true, true);
                }
                break;
            case FriendRequestManager.MSG_GET_FRS_FROM_LOCAL_FAILURE:
                // A failed request load still goes on to load recommendations so the list is not
                // left empty.
                RecommendPeopleManager.getIns().getRecommendDataAsync(this, true, true);
                break;
            case RecommendPeopleManager.MSG_GET_RECOMMEND_PEOPLE_SUCCESS:
                if(data != null)
                {
                    ArrayList recommendList = (ArrayList) data;
                    if(recommendList != null)
                    {
                        // Replaces the recommendation rows; a null result leaves the existing ones
                        // in place.
                        mRequestRecommendAdapter.updateRecommendationData(recommendList);
                    }
                }
                updateMenuAndTitle();
                // Stops the pull-up spinner that the load-more started.
                mRequestRecommendListView.onRefreshComplete();
                break;
            case RecommendPeopleManager.MSG_GET_RECOMMEND_PEOPLE_FAILURE:
                updateMenuAndTitle();
                mRequestRecommendListView.onRefreshComplete();
                break;
            case ContactsManager.MSG_ADD_FRIEND_SUCCESS:
                dismissLoadingBar();
                // Data holds [monetId, friendship] as boxed ints.
                Object[] retObjects = (Object[])data;
                int monetId = (int)retObjects[0];
                int friendShip = (int)retObjects[1];
                // Looked up before the row is marked added, so the success note can show the
                // person's name.
                MonetPeer2 recommPeer = mRequestRecommendAdapter.getRecommededMonetPeer(monetId);
                // The note appears only when the friendship holds from the user's side, but the
                // row is marked added in either case.
                if (TMonetPeerFriendShip.isFriendFromMySide(friendShip))
                {
                    String succStr = String.format(TSLProxy.trans("%s has been added to your Contacts"), recommPeer.getName());
                    CoreApp.ShowShortNote(succStr);
                }
                mRequestRecommendAdapter.setMonetPeer2Added(monetId);
                break;
            case ContactsManager.MSG_ADD_FRIEND_FAILURE:
                dismissLoadingBar();
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_FRIEND_REC_ADD_FAIL));
                // The alert's button listener does nothing; the dialog just closes.
                CoreApp.ShowAlert(this, null, TSLProxy.trans("Failed to add friend. Please try again later."), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null);
                break;
            case FriendRequestManager.MSG_REPLY_FRS_FROM_SERVER_SUCCESS:
                dismissLoadingBar();
                FriendRequest rq = null;
                if(data != null)
                {
                    rq = (FriendRequest)data;
                }
                if(rq != null)
                {
                    // The accepted request is found by user id; accepted rows also add to the
                    // count shown in getMainTitle.
                    mRequestRecommendAdapter.setFriendRequestAccepted(rq.getUserId());
                    CoreApp.ShowShortNote(String.format(TSLProxy.trans("%s has been added to your Contacts"), rq.getMonetPeer().getName()));
                }
                break;
            case FriendRequestManager.MSG_REPLY_FRS_FROM_SERVER_FAILURE:
                dismissLoadingBar();
                CoreApp.ShowAlert(this, null, TSLProxy.trans("Failed to add friend. Please try again later."), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Clear All while requests are listed; updateMenuAndTitle refreshes the menu.
        if(mRequestRecommendAdapter != null && mRequestRecommendAdapter.getFriendRequestCount() > 0)
        {
            // Inflates the menu that holds the clear-all item handled in onOptionsItemSelected.
            getMenuInflater().inflate(R.menu.menu_friend_requests, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.dj_menu_clear_all_friend_requests)
        {
            // No single request is pending, so MSG_DELETE_FRS_FROM_SERVER_SUCCESS/FAILURE treat the result as the whole list.
            showLoadingBar(null);
            mFriendRequest = null;
            // The result comes back as MSG_DELETE_FRS_FROM_SERVER_SUCCESS or FAILURE.
            FriendRequestManager.getIns().deleteAllFriendRequestsAsync(this, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAdd(int pos)
    {
        // pos is used directly as an adapter index, unlike the list click handlers, which subtract
        // the header views.
        Object data = mRequestRecommendAdapter.getItem(pos);
        if(data == null)
        {
            return;
        }
        if(data instanceof FriendRequest)
        {
            FriendRequest friendRequest = (FriendRequest)data;
            showLoadingBar(null);
            // Accepting a request replies to the server; the outcome arrives as
            // MSG_REPLY_FRS_FROM_SERVER_SUCCESS or FAILURE.
            FriendRequestManager.getIns().doReplyFriendRequestAsync(this, friendRequest, FriendRequest.TAcceptType.E_ACCEPT, true);
        }
        else if(data instanceof FriendRequestRecommendAdapter.RecommendMonetPeer2)
        {
            FriendRequestRecommendAdapter.RecommendMonetPeer2 recommendMonetPeer2 = (FriendRequestRecommendAdapter.RecommendMonetPeer2)data;
            MonetPeer2 monetPeer2 = recommendMonetPeer2.mMonetPeer2;
            // People whose friend request setting is on go through the verification screen;
            // everyone else is added directly with an empty message.
            if(monetPeer2.getFriendRequestSetting())
            {
                Intent intent = new Intent(this, FriendVerificationActivity.class);
                intent.putExtra("EXT_PEER_OBJECT", monetPeer2);
                intent.putExtra("EXT_FROM", "pymk.add");
                setAllReadedFRs();
                mRequestRecommendAdapter.setFriendRequestAllReaded();
                startActivityForResult(intent, ACTIVITY_REQUEST_FRS);
            }
            else
            {
                showLoadingBar(null);
                // The outcome comes back to handlerTask as MSG_ADD_FRIEND_SUCCESS or
                // MSG_ADD_FRIEND_FAILURE.
                ContactsManager.getIns().addFriend(this, monetPeer2.getMonetId(), "", true, 0);
            }
        }
    }

    @Override
    public void onDel(int pos)
    {
        // Same connection check and pending-request flow as the MSG_DELETE_ITEM case;
        // recommendation rows have no delete action here.
        if(!NetworkStateManager.isConnected())
        {
            CoreApp.ShowAlert(this, TSLProxy.trans("No Internet Connection"),
                    TSLProxy.trans("Please check your Internet connection."), null, null);
            return;
        }
        Object data = mRequestRecommendAdapter.getItem(pos);
        if(data == null)
        {
            return;
        }
        if(data instanceof FriendRequest)
        {
            FriendRequest friendRequest = (FriendRequest)data;
            showLoadingBar(null);
            mFriendRequest = friendRequest;
            FriendRequestManager.getIns().deleteFriendRequestsFromServerAsync(this, mFriendRequest, true);
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_FRIEND_REQUEST_DEL).putParam("fid", mFriendRequest.getUserId()));
        }
    }

    /**
     * Builds a one-item context menu; labels and ids are parallel arrays, so choosing "Delete
     * Request" delivers MSG_DELETE_ITEM with the request for handlerTask.
     */
    private void StartMenu(FriendRequest afriend) {
        ContextMenuDialog dlg = new ContextMenuDialog(this, afriend);
        final String[] labels={TSLProxy.trans("Delete Request")};

        final int[] ids={
                MSG_DELETE_ITEM};

        dlg.Show(this, TSLProxy.trans("Select an action"), labels, ids, true);
    }

    @Override
    public ArrayList<Integer> getEventArrayList()
    {
        // Subscribes to new unread requests and profile changes on top of the base class's events.
        ArrayList<Integer> list =  super.getEventArrayList();
        list.add(EventType.ID_FRIEND_REQUEST_NEW_UNREAD);
        list.add(EventType.ID_ON_PROFILE_CHANGED);
        return list;
    }
    @Override
    public void onNotify(Object from, int msgType, Object ... data)
    {
        switch (msgType)
        {
            case EventType.ID_FRIEND_REQUEST_NEW_UNREAD:
                if (data[1] != null && (boolean)data[1]) {// data[1] true: reload the friend request list
                    // Reloads the list with room for the new request; the work runs in handlerTask
                    // on the UI thread.
                    new KTask(FriendRequestsActivity.this, MSG_REFRESH_FR_ADD_LIST).PostToUI(null);
                        break;
                    }
                    new KTask(FriendRequestsActivity.this, MSG_REFRESH_UI).PostToUI(null);
                    break;
            case EventType.ID_ON_PROFILE_CHANGED:
                // The event payload is repackaged into one array, since KTask carries a single
                // data object.
                List<MonetPeer2> newContacts = (List<MonetPeer2>)data[0];
                List<MonetPeer2> exitedContacts = (List<MonetPeer2>)data[1];
                boolean monetIdDuplicated = (boolean)data[2];
                new KTask(FriendRequestsActivity.this, MSG_PROFILE_CHANGE).PostToUI(new Object[]{newContacts, exitedContacts, monetIdDuplicated});
                break;
            default:
                // Other events go to the base class.
                super.onNotify(from, msgType, data);
                break;
        }
    }

    private void updateMenuAndTitle()
    {
        // Rebuilding the menu makes onCreateOptionsMenu show or hide Clear All according to the
        // current request count.
        supportInvalidateOptionsMenu();
        UpdateActionBar();
        // The tip shows only while requests are listed and the user has not dismissed it.
        if(mRequestRecommendAdapter.getFriendRequestCount() <= 0 || !SharedPreferencesFactory.getFriendRequestTip(this, true))
            {
            mTipLayout.setVisibility(View.GONE);
        }
        else
        {
            mTipLayout.setVisibility(View.VISIBLE);
        }
        // Runs once: from now on an empty adapter shows the "no requests" view instead of the
        // loading spinner.
        if (mIsFirstEntry)
        {
            mIsFirstEntry = false;
            mEmptyLoadingLayout.setVisibility(View.GONE);
             mRequestRecommendListView.setEmptyView(mEmptyListView);
        }
        // Three states: an empty list while offline shows the no-connection picture;
        // recommendations with no requests show the header; anything else restores the default
        // empty view and hides the header.
        if(mRequestRecommendAdapter.getCount() <= 0 && !NetworkStateManager.isConnected())
        {
           Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
           Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
            mNoFriendRequestHeadView.setShowEmpyHeader(false);
        }
        else if(mRequestRecommendAdapter.getFriendRequestCount() <= 0 && mRequestRecommendAdapter.getCount() > 0)
        {
           mNoFriendRequestHeadView.setShowEmpyHeader(true);
        }
        else
        {
           Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_nofriendrequest);
           Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Friend Requests"));
            mNoFriendRequestHeadView.setShowEmpyHeader(false);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back behaves like the action bar up button and closes the screen.
            onActionBarUpButtonClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private void setAllReadedFRs()
    {
        // Marks all requests read only when some are unread, so no call is made when the counter
        // is zero.
        if(FriendRequestManager.getIns().getUnreadCounter()>0)
        {
            FriendRequestManager.getIns().setFriendRequestReaded(Integer.MAX_VALUE);
        }
    }

    private void refreshUI()
    {
        // Reloads at least as many requests as are shown, so with 35 listed it asks for 35, and
        // with none it asks for one page of 20.
        if(mRequestRecommendAdapter.getFriendRequestCount() > 0)
        {
            FriendRequestManager.getIns().getFriendRequestsFirstPageAsync(this, mRequestRecommendAdapter.getFriendRequestCount(), true);
        }
        else
        {
            FriendRequestManager.getIns().getFriendRequestsFirstPageAsync(this, PAGE_SIZE, true);
        }
    }
}
