/*
 * Singleton that keeps an in-memory view of the friend requests stored in DBTableFriendRequest:
 * the non-blocked sender ids, their count, the unread count, and the timestamp cursor used for
 * incremental server fetches. A login success event or a push with the tab flag triggers a fetch.
 * The fetch writes to the database, and refreshCacheData then rebuilds the view. updateCount
 * notifies FriendRequestNotification whenever the unread count changes. Replies and deletes go to
 * the server first and remove local rows only on success. Paging reads the database and fills in
 * profiles from ContactsManager, fetching missing ones through ContactsManagerEx. Callers get
 * results as KTask messages, posted to the UI or a background thread according to PostToUI.
 */
package fentario.mchatcore.logic.friend;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.database.onymous.DBTableFriendRequest;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.FriendsDeleteFriendRequestRequest;
import fentario.mchatcore.net.http.fun.FriendsGetFriendRequestsRequest;
import fentario.mchatcore.net.http.fun.FriendsReplyFriendRequestRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;

public class FriendRequestManager implements FentarioObserver {
    /**
     * Sent with the cursor as the count argument of every FriendsGetFriendRequestsRequest.
     */
    private static final int PROFILE_CONFIG_GET_COUNT = 20;


    /**
     * Fetch cursor sent to the server. It is replaced by the ts of the first request in each
     * non-empty reply and persisted. It is reset to "" on certain disconnect flags, and
     * loadCachedData restores it.
     */
    private String mCurrentTS = "";
    /**
     * Last unread count reported. updateCount compares against it to decide whether to notify and
     * whether the change counts as new.
     */
    private int mUnReadCounter = 0;
    private int mAllCounter = 0;
    /**
     * Sender ids of non-blocked requests, rebuilt by refreshCacheData. Reads and writes hold this
     * object's monitor: the synchronized methods and the block in onAcceptFriendRequest.
     */
    private ArrayList<Integer> mAllFriendRequestIds = new ArrayList<>();

    private static FriendRequestManager _ins;

    public synchronized static FriendRequestManager getIns() {
        if (_ins == null) {
            _ins = new FriendRequestManager();
        }
        return _ins;
    }


    public void init() {
        AutoEventRegistration.registerEvent(this);
    }

    public void loadCachedData() {
        // Restores the cursor saved by the last successful fetch, then rebuilds the in-memory view
        // from the database so that isFriendRequestByMonetId and the counters answer before any
        // fetch.
        mCurrentTS = SharedPreferencesFactory.getGetFriendRequestsTimestamp(CoreApp.getInst().getApplicationContext(), "");
        refreshCacheData();
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(EventType.ID_ON_LOGIN_SUCCESS);
        arrayList.add(EventType.ID_ON_DISCONNECT);
        arrayList.add(EventType.ID_ON_PROFILE_CHANGED);
        return arrayList;
    }

    @Override
    public void onNotify(Object sender, int event, Object... args) {
        switch (event) {
            case EventType.ID_ON_PROFILE_CHANGED:
                // Profile changes are registered for but cause no action.
                break;
            case EventType.ID_ON_DISCONNECT:
                int netState = (Integer) args[0];
                // Clearing the cursor when either flag bit is set means the next fetch is sent
                // with "" rather than the last stored ts.
                if ((netState & 4) == 4 || (netState & 2) == 2) {
                    mCurrentTS = "";
                }
                break;
            case EventType.ID_ON_LOGIN_SUCCESS:
                getFriendRequestsWithProfilesConfFromServerAaync(null, false);
                break;
        }
    }



    /**
     * Answers from the in-memory list, not the database. It returns false before the first
     * refreshCacheData and for senders that BlockManager reports as blocked.
     */
    public synchronized boolean isFriendRequestByMonetId(int monetId) {
        if (mAllFriendRequestIds.size() > 0) {
            return mAllFriendRequestIds.contains(monetId);
        } else {
            return false;
        }
    }

    public void onPushFriendRequest(FriendRequest friendRequest) {
        // Only the E_FRIENDREQUEST_TAB flag starts a fetch; every other flag is ignored.
        switch (friendRequest.getFlag()) {
            case E_FRIENDREQUEST_TAB:
                getFriendRequestsWithProfilesConfFromServerAaync(null, false);
                break;
            default:
                break;
        }
    }

    public int getUnreadCounter() {
        return mUnReadCounter;
    }


    /**
     * Message codes given to callers' handlers as the KTask message for each outcome.
     */
    public static final int MSG_DELETE_FRS_FROM_SERVER_SUCCESS = 13847;
    public static final int MSG_DELETE_FRS_FROM_SERVER_FAILURE = 13848;
    private static final int MSG_GET_FRS_FROM_SERVER_SUCCESS = 13849;
    private static final int MSG_GET_FRS_FROM_SERVER_FAILURE = 13850;
    public static final int MSG_REPLY_FRS_FROM_SERVER_SUCCESS = 13851;
    public static final int MSG_REPLY_FRS_FROM_SERVER_FAILURE = 13852;
    public static final int MSG_GET_FRS_FROM_LOCAL_SUCCESS = 13853;
    public static final int MSG_GET_FRS_FROM_LOCAL_FAILURE = 13854;
    
    public static final int MSG_IS_FRS = 13855;
    private static final int MSG_NO_FRS = 13856;

    /**
     * Runs on a background task. It marks unread rows as read starting from beginPrimaryId, then
     * rebuilds the view. A drop in the unread count makes updateCount notify with isNew false.
     */
    public void setFriendRequestReaded(final int beginPrimaryId) {
        KTask kTask = new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int taskMsg, int arg1, int arg2, Object obj) {
                DBTableFriendRequest.getIns().setAllUnReadToReadWithDB(beginPrimaryId);
                refreshCacheData();
            }
        }, 0);
        kTask.PostToBG(null);
    }

    public void onAcceptFriendRequest(MonetPeerBuild monetPeerBuild) {
        MonetPeer2 monetPeer2 = monetPeerBuild.getMonetPeer2();
        if (monetPeer2 == null) {
            return;
        }
        final int monetId = monetPeer2.getMonetId();
        // Does nothing unless the sender is currently in the in-memory list.
        if (isFriendRequestByMonetId(monetId)) {
            KTask kTask = new KTask(new ITaskHandler() {

                @Override
                public void handlerTask(int taskMsg, int arg1, int arg2, Object obj) {
                    DBTableFriendRequest.getIns().deleteFriendRequest(monetId);
                    synchronized (FriendRequestManager.this) {
                        // Integer.valueOf selects remove(Object); a plain int would call
                        // remove(int) and remove by position instead.
                        mAllFriendRequestIds.remove(Integer.valueOf(monetId));
                    }
                    // The rebuild reads the database again, so the list ends up matching the rows
                    // left after the delete.
                    refreshCacheData();
                }
            }, 0);
            kTask.PostToBG(null);
        }
    }

    public void getFriendRequestsFirstPageAsync(ITaskHandler taskHandler, int count, boolean PostToUI) {
        // The first page passes the largest int value as the begin id, then pages exactly like
        // getFriendRequestsMoreAsync.
        getFriendRequestsMoreAsync(taskHandler, Integer.MAX_VALUE, count, PostToUI);
    }

    /**
     * Runs on a background task and reads one page from the database. Requests whose sender
     * profile is cached get it at once. The other sender ids are fetched through ContactsManagerEx
     * before the page is posted.
     */
    public void getFriendRequestsMoreAsync(final ITaskHandler taskHandler, final int beginPrimaryId, final int pageSize, final boolean PostToUI) {
        final KTask task = new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int taskMsg, int arg1, int arg2, Object obj) {

                // get original data
                final ArrayList<FriendRequest> friendRequestArray = DBTableFriendRequest.getIns().getFriendRequests(beginPrimaryId, pageSize);
                ArrayList<Integer> monetIdsArray = new ArrayList<Integer>();
                for (FriendRequest friendRequest : friendRequestArray) {
                    MonetPeer2 p2 = ContactsManager.getIns().getMonetPeer(friendRequest.getUserId());
                    if (p2 == null) {
                        monetIdsArray.add(friendRequest.getUserId());
                    } else {
                        friendRequest.setMonetPeer(p2);
                    }
                }

                // When every profile was cached, the page is posted at once without any network
                // call.
                if (monetIdsArray.size() <= 0) {
                    if (taskHandler != null) {
                        if (PostToUI) {
                            new KTask(taskHandler, MSG_GET_FRS_FROM_LOCAL_SUCCESS).PostToUI(friendRequestArray);
                        } else {
                            new KTask(taskHandler, MSG_GET_FRS_FROM_LOCAL_SUCCESS).PostToBG(friendRequestArray);
                        }
                    }
                } else {
                    // The inner call posts to this task in the background (false) and passes false
                    // for isNotify; only the final post to taskHandler honours PostToUI.
                    ContactsManagerEx.getIns().getProfileFromServerAsync(new KTask(new ITaskHandler() {
                        @Override
                        public void handlerTask(int taskMsg, int arg1, int arg2, Object obj) {
                            switch (taskMsg) {
                                case ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS:
                                    // fill in the profiles fetched from the server
                                    List<MonetPeer2> mp2s = (List<MonetPeer2>) obj;
                                    SparseArray<MonetPeer2> p2Array = new SparseArray<MonetPeer2>();
                                    for (MonetPeer2 p2 : mp2s) {
                                        p2Array.put(p2.getMonetId(), p2);
                                    }
                                    
                                    for (FriendRequest friendRequest : friendRequestArray) {
                                        // Only requests still lacking a peer are filled. A sender
                                        // the server did not return gets null through the
                                        // sparse-array lookup, so page entries can still have no
                                        // peer.
                                        if (friendRequest.getMonetPeer() == null) {
                                            MonetPeer2 p2 = p2Array.get(friendRequest.getUserId());
                                            friendRequest.setMonetPeer(p2);
                                        }
                                    }

                                    if (taskHandler != null) {
                                        if (PostToUI) {
                                            // The code is still MSG_GET_FRS_FROM_LOCAL_SUCCESS
                                            // even though profiles came from the server.
                                            new KTask(taskHandler, MSG_GET_FRS_FROM_LOCAL_SUCCESS).PostToUI(friendRequestArray);
                                        } else {
                                            new KTask(taskHandler, MSG_GET_FRS_FROM_LOCAL_SUCCESS).PostToBG(friendRequestArray);
                                        }
                                    }
                                    
                                    break;
                                case ContactsManager.MSG_GET_PROFILE_RESULT_FAILED:
                                    if (taskHandler != null) {
                                        if (PostToUI) {
                                            // A profile fetch failure drops the whole page: the
                                            // handler receives FAILURE with null, not the requests
                                            // read from the database.
                                            new KTask(taskHandler, MSG_GET_FRS_FROM_LOCAL_FAILURE).PostToUI(null);
                                        } else {
                                            new KTask(taskHandler, MSG_GET_FRS_FROM_LOCAL_FAILURE).PostToBG(null);
                                        }
                                    }
                                    break;
                            }
                        }
                    }), monetIdsArray, false, false);

                }
            }
        }, 0);
        task.PostToBG(null);
    }
    
    public void deleteFriendRequestsFromServerAsync(ITaskHandler taskHandler, final FriendRequest friendRequest, final boolean PostToUI) {
        ArrayList<Integer> deleteArray = new ArrayList<Integer>();
        // Sends the sender's user id; the server delete path works on user ids, not on request
        // rows.
        deleteArray.add(friendRequest.getUserId());
        deleteFriendRequestsFromServerAsync2(taskHandler, deleteArray, PostToUI);
    }

    public void deleteAllFriendRequestsAsync(final ITaskHandler handle, final boolean PostToUI) {
        KTask kTask = new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int taskMsg, int arg1, int arg2, Object obj) {
                // Ids come from the database, not the in-memory list, so requests from blocked
                // senders are deleted too. The count is logged to statistics before the request is
                // sent.
                final ArrayList<Integer> deleteArray = DBTableFriendRequest.getIns().getAllFriendRequestIDs();
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_FRIEND_REQUEST_CLEAR).putParam("cnt", deleteArray.size()));
                deleteFriendRequestsFromServerAsync2(handle, deleteArray, PostToUI);
            }
        }, 0);
        kTask.PostToBG(null);
    }

    private void deleteFriendRequestsFromServerAsync(final ITaskHandler taskHandler, final ArrayList<FriendRequest> fq, final boolean PostToUI) {
        ArrayList<Integer> deleteArray = new ArrayList<Integer>();
        for (FriendRequest fr : fq) {
            deleteArray.add(fr.getUserId());
        }
        deleteFriendRequestsFromServerAsync2(taskHandler, deleteArray, PostToUI);
    }

    public void doReplyFriendRequestAsync(ITaskHandler taskHandler, final int accepterMonetId, final FriendRequest.TAcceptType acceptType, final boolean PostToUI) {
        // Acts only when the sender is in the in-memory list. The database read below runs on the
        // caller's thread.
        if (isFriendRequestByMonetId(accepterMonetId)) {
            final ArrayList<FriendRequest> friendRequestArray = DBTableFriendRequest.getIns().getFriendRequestsByMonetId(accepterMonetId);
            if (friendRequestArray != null && friendRequestArray.size() > 0) {
                // Replies to each stored request from this sender separately, so the handler may
                // receive one message per request.
                for (FriendRequest friendRequest : friendRequestArray) {
                    if (friendRequest != null) {
                        doReplyFriendRequestAsync(taskHandler, friendRequest, acceptType, PostToUI);
                    }
                }
            }
        }
    }

    public void doReplyFriendRequestAsync(final ITaskHandler handle, final FriendRequest fq, FriendRequest.TAcceptType acceptType, final boolean PostToUI) {
        FriendsReplyFriendRequestRequest friendsReplyFriendRequestRequest = new FriendsReplyFriendRequestRequest(new IRequestHandler() {

            @Override
            public void onSucceeded(int businessId, int distinctId, Object data, AARequestWrapper requestWrapper) {
                // The row is deleted only after the server accepts the reply. The handler is told
                // next, and the cache is rebuilt last.
                DBTableFriendRequest.getIns().deleteFriendRequest(fq);
                if (handle != null) {
                    if (PostToUI) {
                        new KTask(handle, MSG_REPLY_FRS_FROM_SERVER_SUCCESS).PostToUI(fq);
                    } else {
                        new KTask(handle, MSG_REPLY_FRS_FROM_SERVER_SUCCESS).PostToBG(fq);
                    }
                }
                refreshCacheData();
            }

            @Override
            public void onFailed(int businessId, int distinctId, int errorCode, AARequestWrapper requestWrapper) {
                if (handle != null) {
                    if (PostToUI) {
                        // On failure the row stays in the database, and fq is handed back so the
                        // caller knows which request failed.
                        new KTask(handle, MSG_REPLY_FRS_FROM_SERVER_FAILURE).PostToUI(fq);
                    } else {
                        new KTask(handle, MSG_REPLY_FRS_FROM_SERVER_FAILURE).PostToBG(fq);
                    }
                }
            }
        }, fq.getUserId(), acceptType);
        friendsReplyFriendRequestRequest.send();
    }

    /**
     * Rebuilds the in-memory list and count from the database and skips blocked senders. Example:
     * database ids [3,8,11] with 8 blocked give list [3,11] and count 2. The unread count in
     * updateCount comes straight from the database and is not filtered by BlockManager.
     */
    private synchronized void refreshCacheData() {
        mAllFriendRequestIds.clear();
        setAllCounter(0);
        ArrayList<Integer> friendRequestIds = DBTableFriendRequest.getIns().getAllFriendRequestIDs();
        if (friendRequestIds == null || friendRequestIds.isEmpty()) {
            // do nothing
        } else {
            mAllFriendRequestIds.clear();
            for (Integer id : friendRequestIds) {
                if (!BlockManager.getIns().isBlocked(id)) {
                    mAllCounter++;
                    mAllFriendRequestIds.add(id);
                } 
            }
        }
        updateCount();
    }

    /**
     * Notifies only when the unread count changes, with isNew true only for an increase. Example:
     * 2 to 5 notifies (5,true); 5 to 3 notifies (3,false); 3 to 3 sends nothing.
     */
    private void updateCount() {
        int unreadCount = DBTableFriendRequest.getIns().getAllUnreadCounter();
        if (mUnReadCounter != unreadCount) {
            boolean abNewIncoming = false;
            if (unreadCount > mUnReadCounter) {
                abNewIncoming = true;
            }
            mUnReadCounter = unreadCount;

            FriendRequestNotification.getInstance().notifyNewFriendUnreadCounter(mUnReadCounter, abNewIncoming);
        }
    }

    private void getFriendRequestsWithProfilesConfFromServerAaync(final ITaskHandler taskHandler, final boolean PostToUI) {
        FriendsGetFriendRequestsRequest friendsGetFriendRequestsRequest = new FriendsGetFriendRequestsRequest(new IRequestHandler() {

            @Override
            public void onSucceeded(int businessId, int distinctId, Object data, AARequestWrapper requestWrapper) {
                // The reply is an Object[] with the friend requests at index 0 and the profile
                // builds at index 1.
                Object[] os = (Object[]) data;
                List<FriendRequest> friendRequests = (List<FriendRequest>) os[0];
                List<MonetPeerBuild> monetPeerBuilds = (List<MonetPeerBuild>) os[1];
                if (friendRequests.size() > 0) {
                    // The ts of the first request in the reply becomes the next cursor and is
                    // saved to preferences. An empty reply leaves the cursor unchanged.
                    mCurrentTS = friendRequests.get(0).getTs();
                    SharedPreferencesFactory.setGetFriendRequestsTimestamp(CoreApp.getInst().getApplicationContext(), mCurrentTS);
                    
                }
                // New requests are stored before the rebuild, so counts and the unread
                // notification reflect them. Profile updates are then handed off asynchronously,
                // without waiting.
                DBTableFriendRequest.getIns().addNewFriendRequests(friendRequests);
                refreshCacheData();
                if (monetPeerBuilds != null && !monetPeerBuilds.isEmpty()) {
                    ContactsManager.getIns().updateLocalProfileAsync(monetPeerBuilds, false);
                }
                if (taskHandler != null) {
                    if (PostToUI) {
                        new KTask(taskHandler, MSG_GET_FRS_FROM_SERVER_SUCCESS).PostToUI(null);
                    } else {
                        new KTask(taskHandler, MSG_GET_FRS_FROM_SERVER_SUCCESS).PostToBG(null);
                    }
                }
            }

            @Override
            public void onFailed(int businessId, int distinctId, int errorCode, AARequestWrapper requestWrapper) {
                if (taskHandler != null) {
                    if (PostToUI) {
                        new KTask(taskHandler, MSG_GET_FRS_FROM_SERVER_FAILURE).PostToUI(null);
                    } else {
                        new KTask(taskHandler, MSG_GET_FRS_FROM_SERVER_FAILURE).PostToBG(null);
                    }
                }
            }
        }, mCurrentTS, PROFILE_CONFIG_GET_COUNT);
        friendsGetFriendRequestsRequest.send();
    }

    private void deleteFriendRequestsFromServerAsync2(final ITaskHandler handler, final ArrayList<Integer> deleteArray, final boolean PostToUI) {
        final FriendsDeleteFriendRequestRequest request = new FriendsDeleteFriendRequestRequest(new IRequestHandler() {

            @Override
            public void onSucceeded(int businessId, int distinctId, Object data, AARequestWrapper requestWrapper) {
                // Local rows for these user ids are removed only after the server confirms; a
                // failure leaves the database and the cache unchanged.
                DBTableFriendRequest.getIns().deleteFriendRequest(deleteArray);
                if (handler != null) {
                    if (PostToUI) {
                        new KTask(handler, MSG_DELETE_FRS_FROM_SERVER_SUCCESS).PostToUI(null);
                    } else {
                        new KTask(handler, MSG_DELETE_FRS_FROM_SERVER_SUCCESS).PostToBG(null);
                    }
                }
                refreshCacheData();
            }

            @Override
            public void onFailed(int businessId, int distinctId, int errorCode, AARequestWrapper requestWrapper) {
                if (handler != null) {
                    if (PostToUI) {
                        new KTask(handler, MSG_DELETE_FRS_FROM_SERVER_FAILURE).PostToUI(null);
                    } else {
                        new KTask(handler, MSG_DELETE_FRS_FROM_SERVER_FAILURE).PostToBG(null);
                    }
                }
            }
        }, deleteArray);
        request.send();

    }

    /**
     * Only refreshCacheData calls this, always with 0, before it recounts.
     */
    private void setAllCounter(int mAllCounter) {
        this.mAllCounter = mAllCounter;
    }

    public int getAllCounter() {
        return mAllCounter;
    }
}
