/*
 * Tracks public-group requests for the current user. A local table holds the requests, and an
 * unread count is cached and pushed to PublicGroupNotification. On login the count and the
 * last-seen timestamp are reloaded, and a delayed counter query is scheduled. When the server
 * reports new requests, they are fetched using the stored timestamp and GET_REQUEST_NUM; group and
 * sender info is requested, the rows are stored and the timestamp is saved. Database writes run on
 * the background queue through handlerTask. Results of reads, accepts and rejects go back to the
 * caller's BaseTask, posted either to the UI thread or to the background.
 */
package fentario.mchatcore.logic.publicgroup;

import android.util.SparseArray;

import com.fentario.proto.group.notify.center.Request;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.database.onymous.DBTablePublicGroupRequest;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupRequest;
import fentario.mchatcore.model.publicgroup.TRequestStatus;
import fentario.mchatcore.net.monet.fun2.TaskGroupNotifyCenterAcceptRequest;
import fentario.mchatcore.net.monet.fun2.TaskGroupNotifyCenterGetRequestNewCounter;
import fentario.mchatcore.net.monet.fun2.TaskGroupNotifyCenterGetRequests;
import fentario.mchatcore.net.monet.fun2.TaskGroupNotifyCenterRejectRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;

/**
 * Shared singleton from getInst; init must run first, or onNotify never receives login or
 * disconnect events and nothing is loaded.
 */
public class PublicGroupRequestsManager implements FentarioObserver, ITaskHandler {

    /**
     * Message ids set on the caller's BaseTask. SUCCESS carries the joined request list, and
     * NO_MORE carries null when the local table returned nothing for the page.
     */
    public final static int MSG_GET_GROUP_REQUESTS_SUCCESS = 18245;
    public final static int MSG_GET_GROUP_REQUESTS_NO_MORE = 18247;
    public final static int MSG_GET_GROUP_REQUESTS_FAILED = 18246;

    /**
     * Both accept results carry Object[]{TErrorNo, request}, so the caller can tell which request
     * the answer belongs to.
     */
    public final static int MSG_ACCEPT_GROUP_REQUEST_SUCCESS = 18248;
    public final static int MSG_ACCEPT_GROUP_REQUEST_FAILED = 18249;

    /**
     * Reject SUCCESS carries the request itself. FAILED carries null on timeout, or an Integer
     * error code otherwise.
     */
    public final static int MSG_REJECT_GROUP_REQUEST_SUCCESS = 18250;
    public final static int MSG_REJECT_GROUP_REQUEST_FAILED = 18251;

    private static String TAG = PublicGroupRequestsManager.class.getName();
    private static PublicGroupRequestsManager gInstance;
    /**
     * Internal message ids, handled only by handlerTask on the background queue.
     */
    private final static int WHAT_ON_GET_REQUESTS_NEW_COUNT = 22341;
    private final static int WHAT_ON_SET_ALL_REQUESTS_READ = 22342;
    private final static int WHAT_ON_DEAL_REQUEST = 22343;
    private final static int WHAT_ON_ADD_REQUEST_FROM_NOTIFY = 22344;

    /**
     * Count limit passed to each server request-list fetch.
     */
    private static int GET_REQUEST_NUM = 500;

    /**
     * Cached unread count. It is recomputed from the table by notifyUnReadNumChange and zeroed by
     * clear, so it can lag the table until a background step runs.
     */
    private int mUnReadNum = 0;
    /**
     * Largest server request timestamp seen so far. It is passed to the list fetch and persisted
     * after each stored batch.
     */
    private long mLastRequestTimeStamp = 0;


    /**
     * Lazily created under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized PublicGroupRequestsManager getInst(){
        if (gInstance == null){
            gInstance = new PublicGroupRequestsManager();
        }
        return gInstance;
    }

    public void init(){
        AutoEventRegistration.registerEvent(this);
    }


    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> events = new ArrayList<>();
        // Only these two events are subscribed; onNotify handles nothing else.
        events.add(EventType.ID_ON_LOGIN_SUCCESS);
        events.add(EventType.ID_ON_DISCONNECT);
        return events;
    }

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        switch (eventId) {
            case EventType.ID_ON_LOGIN_SUCCESS:
                // args[0] is expected to be a Boolean; a null or other type would throw here.
                boolean isLogined = (boolean)args[0];
                if (isLogined) {
                    mUnReadNum = DBTablePublicGroupRequest.getIns().getUnReadCount();
                    // Falls back to 0 when nothing is stored, so the first fetch after install
                    // passes 0.
                    mLastRequestTimeStamp = SharedPreferencesFactory.getGroupRequestsLastTimestamp(CoreApp.getInst(), 0);
                    onNewNotify();
                }
                break;

            case EventType.ID_ON_DISCONNECT:
                int mode = (Integer)args[0];
                // clear when either of the mode bits 4 or 2 is set
                if ((mode & 4) == 4 || (mode & 2) == 2) {
                    // Only the in-memory count is reset; the timestamp and the table rows stay,
                    // and the next login reloads both. For example, mode 6 clears, and mode 1 does
                    // not.
                    clear();
                }

                break;
        }
    }

    @Override
    public void handlerTask(int msgId, int arg1, int arg2, Object obj) {
        switch (msgId){
            case WHAT_ON_GET_REQUESTS_NEW_COUNT:
                getRequestNumAsync();
                break;

            case WHAT_ON_SET_ALL_REQUESTS_READ:
                // Marks every row read, then re-reads the count from the table and pushes it,
                // instead of zeroing the field directly.
                DBTablePublicGroupRequest.getIns().setAllRequestsToRead();
                notifyUnReadNumChange();
                break;

            case WHAT_ON_DEAL_REQUEST:
                // Payload is Object[]{request, Boolean accepted}. A null or shorter array is
                // ignored.
                Object[] params = (Object[])obj;
                if (params != null && params.length > 1){
                    MoPublicGroupRequest request = (MoPublicGroupRequest)params[0];
                    Boolean isAccept = (Boolean)params[1];
                    DBTablePublicGroupRequest.getIns().updateRequests(request.getLocalId(), isAccept);
                }
                break;

            case WHAT_ON_ADD_REQUEST_FROM_NOTIFY:
                Object[] infoObjects = (Object[])obj;
                // Payload is {groupId, invitorId, status}; anything shorter than three items is
                // dropped.
                if (infoObjects != null && infoObjects.length > 2){
                    handlerOnAddRequestFromNotify((Integer) infoObjects[0], (Integer)infoObjects[1], (TRequestStatus) infoObjects[2]);
                }
                break;
        }
    }

    public void onNewNotify(){
        // Debounce: a pending check is removed before a new one is posted with a 1000 ms delay, so
        // a burst of calls within a second causes a single counter query.
        CoreApp.getInst().RemoveFromBG(WHAT_ON_GET_REQUESTS_NEW_COUNT);
        new KTask(this, WHAT_ON_GET_REQUESTS_NEW_COUNT).PostToBG(null, 1000);
    }

    public void addRequestFromNotify(Integer group_id, Integer invitor_id, Integer invited, TRequestStatus status){
        // Notifications for another invited user are dropped here.
        if (Configs.GetUserId() == invited){
            addRequestFromNotify(group_id, invitor_id, status);
        }
    }

    /**
     * Skips the invited-user check; the work is only queued, and the row is written later on the
     * background queue.
     */
    public void addRequestFromNotify(Integer group_id, Integer invitor_id, TRequestStatus status){
        new KTask(this, WHAT_ON_ADD_REQUEST_FROM_NOTIFY).PostToBG(new Object[]{group_id, invitor_id, status});
    }

    public int getNewRequestNum(){
        // Returns the cached value; a just-queued reset or add is not reflected until its
        // background task finishes.
        return mUnReadNum;
    }

    public void resetNewRequestNum(){
        // Asynchronous. getNewRequestNum keeps returning the old count until the task has marked
        // the rows and refreshed the count.
        new KTask(this, WHAT_ON_SET_ALL_REQUESTS_READ).PostToBG(null);
    }

    public void getFirstGroupRequests(BaseTask baseTask, int num, boolean forUI, boolean fromLocal) {
        // fromTime 0 is passed as the start point of the local page query.
        getMoreGroupRequests(baseTask, 0, num,  forUI, fromLocal);
    }

    public void getMoreGroupRequests(BaseTask baseTask,long fromTime, int num, boolean forUI, boolean fromLocal) {
        handlerOnGetRequests(baseTask, forUI, fromTime, num, fromLocal);
    }

    public void dealGroupRequest(BaseTask baseTask, boolean forUI, MoPublicGroupRequest request, boolean isAccept){
        // isAccept chooses between the accept and reject server calls.
        handlerOnDealGroupRequest(baseTask, forUI, request, isAccept);
    }

    private void clear(){
        mUnReadNum = 0;
    }

    private void getRequestNumAsync(){
        // Two steps: query the new-request counter, then fetch the list only when err_no is 0 and
        // new_count > 0. Timeouts and failures are only logged; nothing is retried until the next
        // onNewNotify.
        new TaskGroupNotifyCenterGetRequestNewCounter(new TaskGroupNotifyCenterGetRequestNewCounter.ICallback() {
            @Override
            public void onTimeOut(TaskGroupNotifyCenterGetRequestNewCounter taskGroupNotifyCenterGetRequestNewCounter) {
                MoLog.e(TAG, "GetRequestNewCounter timeout ");
            }

            @Override
            public void onSuccess(TaskGroupNotifyCenterGetRequestNewCounter taskGroupNotifyCenterGetRequestNewCounter, int err_no, String err_msg, int new_count) {
                MoLog.i(TAG, "publicGroupRequests GetRequestNewCounter onSuccess  err_no = "+err_no + " err_msg " + err_msg + " new_count " + new_count);
                if (err_no == 0 && new_count > 0){
                    new TaskGroupNotifyCenterGetRequests(new TaskGroupNotifyCenterGetRequests.ICallback() {
                        @Override
                        public void onTimeOut(TaskGroupNotifyCenterGetRequests taskGroupNotifyCenterGetRequests) {
                            MoLog.e(TAG, "TaskGroupNotifyCenterGetRequestNewCounter timeout");
                        }

                        @Override
                        public void onSuccess(TaskGroupNotifyCenterGetRequests taskGroupNotifyCenterGetRequests, int err_no, String err_msg, int size, List<Request> newRequestList) {

                            if (err_no == 0 && newRequestList != null && newRequestList.size() > 0){
                                ArrayList<Integer> groupIdList = new ArrayList<>();
                                ArrayList<Integer> viewerList = new ArrayList<>();
                                for (Request request : newRequestList){
                                    // Keeps the maximum. For example, stored 100 with batch
                                    // timestamps 120 and 90 ends at 120, whatever the list order.
                                    mLastRequestTimeStamp = mLastRequestTimeStamp>request.timestamp?mLastRequestTimeStamp:request.timestamp;
                                    MoLog.i(TAG, "publicGroupRequests GetRequests onSuccess  mLastRequestTimeStamp = " + mLastRequestTimeStamp + " request.timestamp " + request.timestamp);

                                    // Group ids are de-duplicated. Senders are not, so one unknown
                                    // sender with several requests appears several times in
                                    // viewerList.
                                    if (!groupIdList.contains(request.group_id)) {
                                        groupIdList.add(request.group_id);
                                    }
                                    // Senders without a local peer entry get a server profile
                                    // fetch.
                                    if (ContactsManager.getIns().getMonetPeer(request.sender) == null){
                                        viewerList.add(request.sender);
                                    }
                                }

                                if (groupIdList.size() > 0){
                                    // A null task means no reply is awaited; this only refreshes
                                    // group info on the server side.
                                    PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(null, false, groupIdList);
                                }

                                if (viewerList.size() > 0) {
                                    ContactsManagerEx.getIns().getProfileFromServerAsync(null, viewerList, false, true);
                                }
                                // Rows are stored before the count is recomputed, so the notified
                                // count includes them; the timestamp is saved last, after the
                                // store.
                                DBTablePublicGroupRequest.getIns().addRequests(newRequestList, false);
                                notifyUnReadNumChange();
                                SharedPreferencesFactory.setGroupRequestsLastTimestamp(CoreApp.getInst(), mLastRequestTimeStamp);

                            }else {
                                MoLog.e(TAG, "TaskGroupNotifyCenterGetRequestNewCounter onSuccessed err_no = " + err_no + " err_msg " + err_msg);
                            }
                        }

                        @Override
                        public void onFailed(TaskGroupNotifyCenterGetRequests taskGroupNotifyCenterGetRequests, int err_code) {

                        }
                    }, mLastRequestTimeStamp,GET_REQUEST_NUM).start();

                }
            }

            @Override
            public void onFailed(TaskGroupNotifyCenterGetRequestNewCounter taskGroupNotifyCenterGetRequestNewCounter, int err_code) {
                MoLog.e(TAG, "TaskGroupNotifyCenterGetRequestNewCounter onFailed err_no = " + err_code);
            }
        }).start();
    }

    /**
     * Builds a request locally from a push notification. Its key joins the group and invitor ids
     * (group 12 with invitor 34 gives "12_34"), and its timestamp is the device clock in ms.
     * mLastRequestTimeStamp is not changed.
     */
    private void handlerOnAddRequestFromNotify(Integer group_id, Integer invitor_id, TRequestStatus requestType){

        ArrayList<Integer> groupIds = new ArrayList<>();
        ArrayList<Request> requestList = new ArrayList<>();
        groupIds.add(group_id);

        // The request type from the status is used as the second constructor argument of Request.
        Integer send = requestType.getRequestType();
        String key = group_id.toString() + "_" + invitor_id.toString();
        Long timeStamp = System.currentTimeMillis();
        Request request = new Request(invitor_id, send, group_id, null, key, timeStamp, false);
        requestList.add(request);

        // Always true here, since exactly one id was added above.
        if (groupIds.size() > 0){
            PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(null, false, groupIds);
        }

        DBTablePublicGroupRequest.getIns().addRequests(requestList, false);
        notifyUnReadNumChange();
    }

    private void notifyUnReadNumChange(){
        // The count is re-read from the table rather than incremented, so it always matches what
        // was stored.
        mUnReadNum = DBTablePublicGroupRequest.getIns().getUnReadCount();
        PublicGroupNotification.getInst().notifyNewRequestNum(mUnReadNum);
    }

    /**
     * Local-first read. A page is loaded from the table, profile fetches start for unknown
     * senders, and requests are joined with the locally cached groups. When fromLocal is true that
     * join is returned at once; otherwise group info is requested from the server and the join is
     * redone with the reply.
     */
    private void handlerOnGetRequests(final BaseTask baseTask, final boolean isUI, long fromTime, int num, boolean fromLocal){
        final ArrayList<MoPublicGroupRequest> requests = DBTablePublicGroupRequest.getIns().loadGroupRequestsFromDB(fromTime, num);

        // An empty page ends paging with NO_MORE and a null payload.
        if (requests == null || requests.size() <= 0){
            handlerCallBack(baseTask, isUI, MSG_GET_GROUP_REQUESTS_NO_MORE, null);
            return;
        }
        final ArrayList<MoPublicGroupRequest> ResultRequests;
        ArrayList<Integer> group_id_list = new ArrayList<>();
        ArrayList<Integer> viewerList = new ArrayList<>();
        for (MoPublicGroupRequest request : requests){
            if (ContactsManager.getIns().getMonetPeer(request.getSendId()) == null){
                viewerList.add(request.getSendId());
            }
            if (!group_id_list.contains(request.getGroupId())){
                group_id_list.add(request.getGroupId());
            }
        }

        if (viewerList.size() > 0) {
            ContactsManagerEx.getIns().getProfileFromServerAsync(null, viewerList, false, true);
        }

        final ArrayList<MoPublicGroup> groupInfoFromLocal = PublicGroupManager.getInst().onPublicGroupGetInfosFromLocalSync(group_id_list);
        // Requests whose group is not cached locally drop out of this first result.
        ResultRequests = paraseMoRequestFromWithMoGroup(requests, groupInfoFromLocal);

        if (fromLocal){
            handlerCallBack(baseTask, isUI, MSG_GET_GROUP_REQUESTS_SUCCESS, ResultRequests);
        }else {
            KTask task = new KTask(new ITaskHandler() {
                @Override
                public void handlerTask(int what, int arg1, int arg2, Object obj) {
                    // Anything but MSG_PUBLIC_GROUP_GET_INFO_SUCCESS (group infos fetched from the server) falls back to local infos
                    if (what != PublicGroupManager.MSG_PUBLIC_GROUP_GET_INFO_SUCCESS) {
                        handlerCallBack(baseTask, isUI, MSG_GET_GROUP_REQUESTS_SUCCESS, ResultRequests);
                    } else {
                        // A null server list falls back to the local join below.
                        ArrayList<MoPublicGroup> groupInfoList = (ArrayList<MoPublicGroup>)obj;
                        if (groupInfoList != null){
                            // Re-joins the original request objects; setPublicGroup changes those
                            // same objects, so entries shared with ResultRequests are updated too.
                            ArrayList<MoPublicGroupRequest> ResultRequest = paraseMoRequestFromWithMoGroup(requests, groupInfoList);
                            handlerCallBack(baseTask, isUI, MSG_GET_GROUP_REQUESTS_SUCCESS, ResultRequest);

                        }else {
                            handlerCallBack(baseTask, isUI, MSG_GET_GROUP_REQUESTS_SUCCESS, ResultRequests);
                        }
                    }
                }
            });
            PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(task, false, group_id_list);
        }
    }

    /**
     * Inner join by group id. It returns only requests whose group is present and non-null, in
     * request order, and attaches that group to each request. Groups {5} with requests for groups
     * 5 and 7 return only the group-5 request. A null list on either side gives an empty list.
     */
    private ArrayList<MoPublicGroupRequest> paraseMoRequestFromWithMoGroup(ArrayList<MoPublicGroupRequest> requestList, ArrayList<MoPublicGroup> groupInfoList){
        ArrayList<MoPublicGroupRequest> returnRequestList = new ArrayList<>();
        SparseArray<MoPublicGroup> map = new SparseArray<>();
        if (groupInfoList != null && requestList != null) {
            for (MoPublicGroup group : groupInfoList) {
                if (group != null) {
                    // append also handles unsorted keys; with a duplicate group id, the later
                    // group replaces the earlier one.
                    map.append(group.getGroupId(), group);
                }
            }
            for (MoPublicGroupRequest request : requestList) {
                MoPublicGroup moPublicGroup = map.get(request.getGroupId());
                if (moPublicGroup != null) {
                    request.setPublicGroup(moPublicGroup);
                    returnRequestList.add(request);
                }
            }
        }
        return returnRequestList;
    }

    /**
     * Sends accept or reject for the request's server id. The caller is answered first, and the
     * local row is updated afterwards on the background queue.
     */
    private void handlerOnDealGroupRequest(final BaseTask baseTask, final boolean isUI, final MoPublicGroupRequest request, final boolean isAccept){
        if (isAccept){
            new TaskGroupNotifyCenterAcceptRequest(new TaskGroupNotifyCenterAcceptRequest.ICallback() {
                @Override
                public void onTimeOut(TaskGroupNotifyCenterAcceptRequest taskGroupNotifyCenterAcceptRequest) {
                    MoLog.e(TAG, "Accept Request timeout.");
                    handlerCallBack(baseTask, isUI, MSG_ACCEPT_GROUP_REQUEST_FAILED, new Object[]{TErrorNo.ETimeOut, request});
                }

                @Override
                public void onSuccess(TaskGroupNotifyCenterAcceptRequest taskGroupNotifyCenterAcceptRequest, int err_no, String err_msg) {
                    if (err_no == 0){
                        // The callback is posted before the row update is queued, so a caller that
                        // reloads at once may still read the old row state.
                        handlerCallBack(baseTask, isUI, MSG_ACCEPT_GROUP_REQUEST_SUCCESS, new Object[]{TErrorNo.ESuccess, request});
                        new KTask(PublicGroupRequestsManager.this, WHAT_ON_DEAL_REQUEST).PostToBG(new Object[]{request, true});
                    }else {
                        MoLog.w(TAG, "AcceptRequest err_no = " + err_no + " err_msg " + err_msg);
                        TErrorNo errorNo = TErrorNo.EUnKnow;
                        // Codes 5 and 6 mark the row as not accepted, and code 7 (already a
                        // member) marks it accepted. Any other code leaves the row alone and
                        // reports EUnKnow.
                        if (err_no == 5){
                            errorNo = TErrorNo.ELimitReached ;
                            new KTask(PublicGroupRequestsManager.this, WHAT_ON_DEAL_REQUEST).PostToBG(new Object[]{request, false});
                        }else if (err_no == 6){
                            errorNo = TErrorNo.EGroupFull;
                            new KTask(PublicGroupRequestsManager.this, WHAT_ON_DEAL_REQUEST).PostToBG(new Object[]{request, false});
                        }else if (err_no == 7){
                            errorNo = TErrorNo.EMemberExisted;
                            new KTask(PublicGroupRequestsManager.this, WHAT_ON_DEAL_REQUEST).PostToBG(new Object[]{request, true});
                        }
                        handlerCallBack(baseTask, isUI, MSG_ACCEPT_GROUP_REQUEST_FAILED, new Object[]{errorNo, request});
                    }
                }

                @Override
                public void onFailed(TaskGroupNotifyCenterAcceptRequest taskGroupNotifyCenterAcceptRequest, int err_code) {
                    MoLog.w(TAG, "Accept Request onFailed err_no = " + err_code);
                    handlerCallBack(baseTask, isUI, MSG_ACCEPT_GROUP_REQUEST_FAILED, new Object[]{TErrorNo.EUnKnow, request});
                }
            }, request.getReuqestId()).start();
        }else {

            new TaskGroupNotifyCenterRejectRequest(new TaskGroupNotifyCenterRejectRequest.ICallback() {
                @Override
                public void onTimeOut(TaskGroupNotifyCenterRejectRequest taskGroupNotifyCenterRejectRequest) {
                    MoLog.e(TAG, "Reject Request timeout.");
                    // No payload on timeout, unlike the Integer code sent for the server-error and
                    // failure cases below.
                    handlerCallBack(baseTask, isUI, MSG_REJECT_GROUP_REQUEST_FAILED, null);
                }

                @Override
                public void onSuccess(TaskGroupNotifyCenterRejectRequest taskGroupNotifyCenterRejectRequest, int err_no, String err_msg) {
                    if (err_no == 0){
                        handlerCallBack(baseTask, isUI, MSG_REJECT_GROUP_REQUEST_SUCCESS, request);
                        // The row is marked not accepted only after the server confirms the
                        // rejection.
                        new KTask(PublicGroupRequestsManager.this, WHAT_ON_DEAL_REQUEST).PostToBG(new Object[]{request, false});
                    }else {
                        MoLog.e(TAG, "Reject Request err_no = " + err_no + " err_msg " + err_msg);
                        handlerCallBack(baseTask, isUI, MSG_REJECT_GROUP_REQUEST_FAILED, err_no);
                    }
                }

                @Override
                public void onFailed(TaskGroupNotifyCenterRejectRequest taskGroupNotifyCenterRejectRequest, int err_code) {
                    MoLog.e(TAG, "Reject Request err_no = " + err_code);
                    handlerCallBack(baseTask, isUI, MSG_REJECT_GROUP_REQUEST_FAILED, err_code);
                }
            }, request.getReuqestId()).start();
        }
    }

    /**
     * Does nothing when baseTask is null. Otherwise it sets the message id on the caller's task
     * and posts obj to the UI thread or the background queue.
     */
    private void handlerCallBack(BaseTask baseTask, boolean isUI, int msgId, Object obj){
        if (baseTask != null) {
            if (isUI) {
                baseTask.setMsg(msgId).PostToUI(obj);
            } else {
                baseTask.setMsg(msgId).PostToBG(obj);
            }
        }
    }
}
