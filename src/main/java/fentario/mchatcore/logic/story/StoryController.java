/*
 * Drives the story (activity) feed: fetching new, older and per-user stories, comments and likes
 * from the server, keeping a local copy, and sending the user's own creates, deletes, comments and
 * likes. Writes go through two phases. The public do* methods build a temporary object, hand it to
 * StoryControllerNet on a background task and return it at once. The package-private *Async
 * methods then perform the network request and clean up the pending entry, the database and the
 * observers. A self-rescheduling background poll, started on login and stopped on disconnect,
 * pulls new stories and unread-comment counts. It collects other users' new stories into an
 * in-memory unread list. Results go back to callers as message ids posted to their task handler.
 */
package fentario.mchatcore.logic.story;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.database.onymous.DBTableStoryNet;
import fentario.mchatcore.database.onymous.DBTableStoryObject;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryContentObject;
import fentario.mchatcore.model.story.StoryControllerDataBuild;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.model.story.StoryPhotoNode;
import fentario.mchatcore.model.story.StoryPrivacySetting;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.ActivityAddCommentRequest;
import fentario.mchatcore.net.http.fun.ActivityCreateActivityRequest;
import fentario.mchatcore.net.http.fun.ActivityDelActivitiesRequest;
import fentario.mchatcore.net.http.fun.ActivityDelCommentsRequest;
import fentario.mchatcore.net.http.fun.ActivityDelLikesRequest;
import fentario.mchatcore.net.http.fun.ActivityGetActivitiesByIdsRequest;
import fentario.mchatcore.net.http.fun.ActivityGetCommentsRequest;
import fentario.mchatcore.net.http.fun.ActivityGetLikeListRequest;
import fentario.mchatcore.net.http.fun.ActivityGetNewActivitiesRequest;
import fentario.mchatcore.net.http.fun.ActivityGetNewUnreadCommentsRequest;
import fentario.mchatcore.net.http.fun.ActivityGetOldActivitiesRequest;
import fentario.mchatcore.net.http.fun.ActivityGetOldUnreadCommentsRequest;
import fentario.mchatcore.net.http.fun.ActivityGetRelatedCommentsRequest;
import fentario.mchatcore.net.http.fun.ActivityGetUserActivitiesRequest;
import fentario.mchatcore.net.http.fun.ActivityLikeActivityRequest;
import fentario.mchatcore.net.http.fun.ActivityTagCommentsReadRequest;
import fentario.mchatcore.net.http.fun.PhotoUploadPhotoRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

/**
 * Used as a process-wide singleton through getInstance. It implements ITaskHandler so the poll can
 * be posted to itself as a background task, and FentarioObserver so login and disconnect events
 * can start and stop that poll.
 */
public class StoryController implements ITaskHandler, FentarioObserver {

    /**
     * Page size passed to the comment list and unread/related comment requests, and the per-story
     * comment count passed with every story page request.
     */
    public static final int DEFAULT_COMMENTS_SIZE = 20;
    /**
     * Per-story like count passed with every story page request next to PAGE_SIZE and
     * DEFAULT_COMMENTS_SIZE.
     */
    public static final int DEFAULT_LIKE_LIST_SIZE = 30;


    /**
     * Feed message ids posted to a caller's BaseTask on the UI thread. Success carries
     * Object[]{reqId, list of stories}, and failure carries Object[]{reqId, httpCode}.
     */
    public static final int MSG_GET_OLD_STORY_SUCCESS = 9475;
    public static final int MSG_GET_OLD_STORY_FAILED = 9476;
    public static final int MSG_REFRESH_LOCAL_STORY_SUCCESS = 9473;
    public static final int MSG_REFRESH_LOCAL_STORY_FAILED = 9474;

    /**
     * Write-result message ids posted with PostToBG to the handler given to the *Async methods.
     * Success posts null; most failures post the affected object. Add-comment failure instead
     * posts Object[]{responseCode, comment}.
     */
    public static final int MSG_STORY_CREATE_SUCCESS = 9491;
    public static final int MSG_STORY_CREATE_FAILURE = 9492;
    public static final int MSG_STORY_DELETE_SUCCESS = 9493;
    public static final int MSG_STORY_DELETE_FAILURE = 9494;
    public static final int MSG_STORY_ADD_COMMENT_SUCCESS = 9495;
    public static final int MSG_STORY_ADD_COMMENT_FAILURE = 9496;
    public static final int MSG_STORY_DELETE_COMMENT_SUCCESS = 9497;
    public static final int MSG_STORY_DELETE_COMMENT_FAILURE = 9498;
    public static final int MSG_STORY_ADD_LIKE_SUCCESS = 9499;
    public static final int MSG_STORY_ADD_LIKE_FAILURE = 9500;
    public static final int MSG_STORY_DELETE_LIKE_SUCCESS = 9501;
    public static final int MSG_STORY_DELETE_LIKE_FAILURE = 9502;


    public static final int MSG_STORY_GET_COMMENTS_SUCCESS = 9477;
    public static final int MSG_STORY_GET_COMMENTS_FAILED = 9478;
    public static final int MSG_STORY_GET_LIKES_SUCCESS = 9479;
    public static final int MSG_STORY_GET_LIKES_FAILED = 9480;
    public static final int MSG_STORY_GET_OTHER_SUCCESS = 9481;
    public static final int MSG_STORY_GET_OTHER_FAILED = 9482;
    public static final int MSG_STORY_GET_MINE_RELATED_COMMENTS_SUCCESS = 9483;
    public static final int MSG_STORY_GET_MINE_RELATED_COMMENTS_FAILED = 9484;
    public static final int MSG_STORY_GET_UNREAD_NEW_COMMENTS_SUCCESS = 9485;
    public static final int MSG_STORY_GET_UNREAD_NEW_COMMENTS_FAILED = 9486;
    public static final int MSG_STORY_GET_UNREAD_OLD_COMMENTS_SUCCESS = 9487;
    public static final int MSG_STORY_GET_UNREAD_OLD_COMMENTS_FAILED = 9488;
    public static final int MSG_STORY_TAG_COMMENTS_AS_READ_SUCCESS = 9489;
    public static final int MSG_STORY_TAG_COMMENTS_AS_READ_FAILED = 9490;


    /**
     * Number of stories requested per page by the refresh, older-page, per-user and poll requests.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * True from a disconnect event until the next login success. Every network write below
     * requires both NetworkStateManager.isConnected() and this flag being false; otherwise it
     * reports failure at once.
     */
    private boolean mIsOffline = false;
    // polling for get new story
    // for ui display and local unread
    private static final int MSG_POLL_STORY_DATA = 9472;
    /**
     * Re-entry guard for doPullStoryData. It is set while a poll round is in flight and cleared
     * when the round reschedules itself or when polling is stopped or restarted. The poll task is
     * identified by MSG_POLL_STORY_DATA, and that id is also used to cancel it.
     */
    private boolean mIsPollingStoryData = false;

    /**
     * Supplies the random low 16 bits of each id from getNextLocalId.
     */
    private Random mRandomObj = null;

    private static final String TAG = "Story_StoryController";


    /**
     * Other users' stories received by the poll since the feed was last shown. It is filled by
     * doPullStoryData, replaced from the database by loadCachedData, and emptied by getLocalStory
     * and clearAll. Only the in-memory list is affected; the database read flags are handled
     * separately.
     */
    private ArrayList<StoryObject> mUnreadStoryObjectArray = new ArrayList<StoryObject>();

    /**
     * Lazily created by getInstance; the constructor is public, so getInstance is what gives the
     * single shared instance.
     */
    private static StoryController _instance = null;

    /**
     * Only creates the random source; event registration waits for init.
     */
    public StoryController() {
        mRandomObj = new Random();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized StoryController getInstance() {
        if (_instance == null) {
            _instance = new StoryController();
        }
        return _instance;
    }

    /**
     * Must be called before login or disconnect events can reach onNotify, because registration
     * uses the list from getEventArrayList.
     */
    public void init() {
        AutoEventRegistration.registerEvent(this);
    }

    /**
     * Built fresh on each call; these two ids are the only events onNotify acts on.
     */
    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> events = new ArrayList<Integer>();
        // online
        events.add(EventType.ID_ON_LOGIN_SUCCESS);
        // offline
        events.add(EventType.ID_ON_DISCONNECT);
        return events;
    }

    /**
     * Login turns polling on, and disconnect turns it off and may drop the unread cache. Other
     * events fall through the default branch without effect.
     */
    @Override
    public void onNotify(Object sender, int event, Object... obj) {
        switch (event) {
            case EventType.ID_ON_LOGIN_SUCCESS:
                // Cleared before startPoll, so that the write paths and the poll see the client as
                // online.
                mIsOffline = false;
                startPoll();
                break;
            case EventType.ID_ON_DISCONNECT:
                mIsOffline = true;
                stopPoll();
                // The first extra argument of the disconnect event is read as an int whose bits
                // are tested below. Polling is stopped and the offline flag set whatever the
                // reason; only the cache clearing depends on it.
                int reason = (int) obj[0];
                // logout reasons that require dropping cached data
                if ((reason & 4) == 4 || (reason & 2) == 2) {
                    clearAll();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restarts polling from scratch: cancels any pending poll task, posts a new one to run
     * immediately, and resets the in-flight guard.
     */
    public void startPoll() {
        // Removing the queued poll first keeps a second login from leaving two poll chains
        // running.
        CoreApp.getInst().RemoveFromBG(MSG_POLL_STORY_DATA);
        new KTask(this, MSG_POLL_STORY_DATA).PostToBG(null);
        // Resetting the guard lets the freshly posted poll proceed even if an older round never
        // finished. It also makes that older round's main-feed callbacks see a cleared flag and
        // return without scheduling again.
        mIsPollingStoryData = false;
    }

    /**
     * Cancels the queued poll. Clearing the guard makes any outstanding main-feed callback of the
     * current round return early, so the chain is not rescheduled from there.
     */
    public void stopPoll() {
        CoreApp.getInst().RemoveFromBG(MSG_POLL_STORY_DATA);
        mIsPollingStoryData = false;
    }

    /**
     * Runs on the background thread. Only MSG_POLL_STORY_DATA is handled; any other id is ignored.
     */
    @Override
    public void handlerTask(int msgId, int p1, int p2, Object msg) {
        switch (msgId) {
            case MSG_POLL_STORY_DATA:
                doPullStoryData();
                break;
        }
    }

    /**
     * Replaces the in-memory unread list with the database's unread stories. A null result from
     * the table leaves the list empty rather than failing.
     */
    public void loadCachedData() {
        ArrayList<StoryObject> unreadStoryObjectArray = DBTableStoryObject.getIns().getUnreadStories();

        mUnreadStoryObjectArray.clear();
        if (unreadStoryObjectArray != null)
            mUnreadStoryObjectArray.addAll(unreadStoryObjectArray);
    }

    /**
     * Empties only the in-memory unread list; stored stories and read flags are untouched.
     */
    public synchronized void clearAll() {
        mUnreadStoryObjectArray.clear();
    }

    /**
     * Reflects only the in-memory list, so it is false until the poll or loadCachedData adds
     * entries.
     */
    public boolean isHaveUnreadStories() {
        return mUnreadStoryObjectArray.size() > 0;
    }

    /**
     * Returns up to three unread stories with distinct mAvatar values, in list order, keeping the
     * first story for each avatar. For avatars A, A, B, C, D it returns the stories for A, B and
     * C. An empty unread list gives an empty result.
     */
    public ArrayList<StoryObject> getUnreadStories_3_Avatar() {
        ArrayList<String> avatarArray = new ArrayList<String>();
        // Iterates over a copy so that the poll adding to the live list cannot disturb this loop.
        ArrayList<StoryObject> storyObjectArrayList = new ArrayList<StoryObject>(mUnreadStoryObjectArray);

        ArrayList<StoryObject> stories = new ArrayList<StoryObject>();

        for (StoryObject obj : storyObjectArrayList) {
            if (!avatarArray.contains(obj.mAvatar)) {
                avatarArray.add(obj.mAvatar);
                stories.add(obj);
            }
            // Checked after each add, so the loop stops as soon as the third distinct avatar is
            // taken.
            if (avatarArray.size() == 3) {
                break;
            }
        }
        return stories;
    }

    /**
     * Pull-to-refresh of the main feed. It fetches the newest page, saves it locally as read,
     * resets the unread story count, then fetches the unread-comment count before answering the
     * caller. It returns the id from request.send(), which is the same reqId the caller receives
     * in the posted payload.
     */
    public int handlerOnRefreshStory(final BaseTask baseTask) {
        ActivityGetNewActivitiesRequest request = new ActivityGetNewActivitiesRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(final int reqId, final int httpCode, Object resultObj, AARequestWrapper request) {
                // The request handler delivers the stories as an ArrayList; result.get(0) below is
                // the item whose timestamp becomes the new marker.
                final ArrayList<StoryObject> result = (ArrayList<StoryObject>) resultObj;

                if (result.size() > 0) {
                    // update current story newer request's time
                    StoryControllerDataBuild dataBuild = new StoryControllerDataBuild();
                    // Both the "get new" and the "read up to" markers move to the first returned
                    // story's timestamp. After a refresh the next poll starts from there, and
                    // everything up to it counts as read.
                    dataBuild.setCurrentStoryGetNewIt(result.get(0).mItemTimestamp);
                    dataBuild.setCurrentStoryReadIt(result.get(0).mItemTimestamp);
                    StoryControllerDataManager.getInstance().onUpdateStoryControllerData(dataBuild);

                    // merge with db data
                    HashMap<String, StoryObject> storyObjectHashMap = new HashMap<String, StoryObject>();
                    // Stored stories are indexed by activity id, so a fetched story that already
                    // exists keeps its local id and database key and is overwritten in place
                    // instead of duplicated.
                    ArrayList<StoryObject> dbStoryArrayList = DBTableStoryObject.getIns().loadRealStoryData();
                    for (StoryObject storyObject : dbStoryArrayList) {
                        storyObjectHashMap.put(storyObject.mActivityId, storyObject);
                    }

                    for (StoryObject storyObject : result) {
                        // story in local disk defaults to readed
                        storyObject.mReadStatus = StoryObject.TReadStatus.EReaded;

                        // Reusing the stored mLocalId also keeps UI items that were keyed by it
                        // stable across refreshes.
                        if (storyObjectHashMap.containsKey(storyObject.mActivityId)) {
                            storyObject.mLocalId = storyObjectHashMap.get(storyObject.mActivityId).mLocalId;
                            storyObject.mDBPrimaryKey = storyObjectHashMap.get(storyObject.mActivityId).mDBPrimaryKey;
                        } else {
                            // Stories not yet stored get a new id from getNextLocalId.
                            storyObject.mLocalId = getNextLocalId();
                        }
                    }
                }

                // start saving in local db
                DBTableStoryObject.getIns().overwriteRealStoryObjectArray(result, 20);

                // update story unread counter
                StoryControllerNotifier.getInstance().notifyStoryUnreadUpdate(0);
                // cached local data
                StoryControllerDataBuild dataBuild = new StoryControllerDataBuild();
                // By here the page has been written over the stored feed (limit argument 20, also
                // when the page is empty) and observers told the unread story count is 0. The flag
                // set next marks the local cache as filled.
                dataBuild.setIsCachedLocalStory(true);
                StoryControllerDataManager.getInstance().onUpdateStoryControllerData(dataBuild);


                // show story to user, add unsent and send failed story to the story list
                result.addAll(0, DBTableStoryNet.getIns().loadSendingAndFailedStoryData());

                // request unread comment counter
                ActivityGetNewUnreadCommentsRequest request1 = new ActivityGetNewUnreadCommentsRequest(new IRequestHandler() {
                    @Override
                    public void onSucceeded(int commentsReqId, int commentsHttpCode, Object commentsResultObj, AARequestWrapper commentsRequest) {
                        // Before this request, locally pending and failed stories were put at the
                        // front of result. That happens after the database write, so they reach
                        // the caller but not the story table. The request asks for comments newer
                        // than the stored comment marker.
                        ActivityGetNewUnreadCommentsRequest.StoryGetUnreadNewCommentsRequestResult commentsResult = (ActivityGetNewUnreadCommentsRequest.StoryGetUnreadNewCommentsRequestResult) commentsResultObj;
                        // update story controller data
                        StoryControllerDataBuild dataBuild = new StoryControllerDataBuild();
                        // Stores the server's new comment marker and unread count, so the next
                        // poll continues from this point.
                        dataBuild.setCurrentCommentsGetNewIt(commentsResult.mNewItemTimestamp);
                        dataBuild.setCurrentCommentsUnreadCount(commentsResult.mCommentsCount);
                        StoryControllerDataManager.getInstance().onUpdateStoryControllerData(dataBuild);

                        // send notification to tell observers
                        StoryControllerNotifier.getInstance().notifyStoryUnreadCommentUpdate(commentsResult.mCommentsCount);

                        // send response to callers waiting for handlerOnRefreshStory
                        if (baseTask != null) {
                            // Payload is Object[]{reqId, result}, where reqId is the outer feed
                            // request's id, so it matches what handlerOnRefreshStory returned.
                            baseTask.setMsg(MSG_REFRESH_LOCAL_STORY_SUCCESS).PostToUI(new Object[]{reqId, result});
                        }
                    }

                    @Override
                    public void onFailed(int commentsReqId, int commentsHttpCode, int errCode, AARequestWrapper commentsRequest) {
                        // send response to callers waiting for handlerOnRefreshStory
                        if (baseTask != null) {
                            // Failure of the comment-count request still reports
                            // MSG_REFRESH_LOCAL_STORY_SUCCESS with the stories, since the feed
                            // itself was fetched and saved.
                            baseTask.setMsg(MSG_REFRESH_LOCAL_STORY_SUCCESS).PostToUI(new Object[]{reqId, result});
                        }
                    }
                }, DEFAULT_COMMENTS_SIZE, StoryControllerDataManager.getInstance().getCurrentCommentsGetNewIt());
                request1.send();
            }

            @Override
            public void onFailed(final int reqId, final int httpCode, int errCode, AARequestWrapper request) {
                // send response to callers waiting for handlerOnRefreshStory
                if (baseTask != null) {
                    // Only a failed feed request gives MSG_REFRESH_LOCAL_STORY_FAILED, with
                    // Object[]{reqId, httpCode}. A null baseTask means the refresh runs for its
                    // side effects only.
                    baseTask.setMsg(MSG_REFRESH_LOCAL_STORY_FAILED).PostToUI(new Object[]{reqId, httpCode});
                }
            }
        }, null,
                PAGE_SIZE, DEFAULT_LIKE_LIST_SIZE, DEFAULT_COMMENTS_SIZE);
        // The id returned here is the reqId later echoed in the posted payload, letting callers
        // match responses to requests.
        return request.send();
    }

    /**
     * Fetches the page older than itemTimestamp. The stories are only given fresh local ids and
     * handed to the caller; nothing is written to the database or the markers.
     */
    public int getOldStory(final BaseTask baseTask, String itemTimestamp) {
        ActivityGetOldActivitiesRequest storyGetOldStoriesRequest = new ActivityGetOldActivitiesRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(final int reqId, final int httpCode, Object resultObj, AARequestWrapper request) {
                final ArrayList<StoryObject> result = (ArrayList<StoryObject>) resultObj;

                Iterator<StoryObject> temp = result.iterator();
                while (temp.hasNext()) {
                    // Each story gets a new id, so scrolling back over the same page twice
                    // produces different local ids for the same stories.
                    temp.next().mLocalId = getNextLocalId();
                }

                // callers, send response
                if (baseTask != null) {
                    // Object[]{reqId, result} on success, Object[]{reqId, httpCode} on failure;
                    // nothing is posted when baseTask is null.
                    baseTask.setMsg(MSG_GET_OLD_STORY_SUCCESS).PostToUI(new Object[]{reqId, result});
                }
            }

            @Override
            public void onFailed(final int reqId, final int httpCode, int errCode, AARequestWrapper request) {
                // callers, send response
                if (baseTask != null) {
                    baseTask.setMsg(MSG_GET_OLD_STORY_FAILED).PostToUI(new Object[]{reqId, httpCode});
                }
            }
        }, itemTimestamp,
                PAGE_SIZE, DEFAULT_LIKE_LIST_SIZE, DEFAULT_COMMENTS_SIZE);
        return storyGetOldStoriesRequest.send();
    }

    /**
     * Synchronous read for first display. It returns pending and failed stories first, then stored
     * stories, and as a side effect marks everything read in the database and in memory.
     */
    public ArrayList<StoryObject> getLocalStory() {
        // for fast display, use records in local disk
        ArrayList<StoryObject> dbObjectArrayList = DBTableStoryObject.getIns().loadRealStoryData();
        // add unsent and send failed story to the story list
        ArrayList<StoryObject> sendingObjectArray = DBTableStoryNet.getIns().loadSendingAndFailedStoryData();
        // Order matters: the caller sees unsent stories on top, ahead of the server-backed ones.
        ArrayList<StoryObject> objectArrayList = new ArrayList<StoryObject>();
        objectArrayList.addAll(sendingObjectArray);
        objectArrayList.addAll(dbObjectArrayList);

        // now all stories must be read
        DBTableStoryObject.getIns().setAllStoriesAsReaded();
        // we have read all in user phone, so we do not worry about unread in DB
        mUnreadStoryObjectArray.clear();
        // Passes the size of the just-cleared list, so observers are told 0.
        StoryControllerNotifier.getInstance().notifyStoryUnreadUpdate(mUnreadStoryObjectArray.size());

        if (objectArrayList.size() > 0) {
            // The read marker moves only if at least one listed story has an activity id, since
            // the loop breaks at the first one. A list holding only never-sent stories leaves the
            // marker unchanged.
            boolean needDo_CurrentStoryReadIt = false;
            if (objectArrayList.size() > 0) {
                for (StoryObject storyObject : objectArrayList) {
                    if (storyObject.isHasActivityId()) {
                        needDo_CurrentStoryReadIt = true;
                        break;
                    }
                }
            }
            if (needDo_CurrentStoryReadIt) {
                // update current story read time
                StoryControllerDataBuild dataBuild = new StoryControllerDataBuild();
                // Uses the timestamp of the first element of the combined list, which is a pending
                // story whenever any exist.
                dataBuild.setCurrentStoryReadIt(objectArrayList.get(0).mItemTimestamp);
                StoryControllerDataManager.getInstance().onUpdateStoryControllerData(dataBuild);
            }
        }
        return objectArrayList;
    }

    /**
     * Whenever bit 15 of the clock is set the result is negative: clock low bits 0x8000 give
     * 0x8000xxxx.
     */
    public int getNextLocalId() {
        // Takes the low 16 bits of the millisecond clock, shifted into the upper half, and ORs in
        // 16 random bits. Example: a clock ending in 0x1234 gives 0x1234xxxx. The cast applies
        // before the shift, and the shift binds tighter than |.
        return (int) (System.currentTimeMillis() & 0xFFFF) << 16 | (mRandomObj.nextInt() & 0xFFFF);
    }


    /**
     * Returns null when content or privacy is missing. Otherwise it returns a temporary story at
     * once, for the UI to show, and queues the actual send on a background task.
     */
    public StoryObject doCreateStory(StoryContentObject storyContentObject, StoryPrivacySetting storyPrivacySetting) {
        if (storyContentObject == null || storyPrivacySetting == null) {
            return null;
        }

        // The returned object is the same instance later handed to StoryControllerNet, so later
        // updates to it apply to what the caller holds.
        final StoryObject storyObject = StoryObject.createTempStoryObject(storyContentObject, storyPrivacySetting);
        // KTask with no message id runs the anonymous handler on the background thread; the caller
        // gets no completion message from here.
        new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int what, int arg1, int arg2, Object obj) {
                StoryControllerNet.getInstance().addOrUpdateStoryObject_EAdd(storyObject);
            }
        }).PostToBG(null);
        return storyObject;
    }

    /**
     * Removes the story from the local table first, so it disappears from getLocalStory, then
     * queues the server delete with StoryControllerNet. Both run on a background task with no
     * result reported back.
     */
    public void doDeleteStory(final StoryObject storyObject) {
        // remove from db in background, no one cares about the result
        new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int what, int arg1, int arg2, Object obj) {

                // remove from local DB
                DBTableStoryObject.getIns().removeStoryObjectByLocalId(storyObject);

                // add to delete manager
                StoryControllerNet.getInstance().addOrUpdateStoryObject_ERemove(storyObject);
            }
        }).PostToBG(null);
    }

    /**
     * Builds a temporary comment, optionally as a reply to parentCommentObject, and returns it at
     * once. A background task queues it for sending together with addSignObject, which is passed
     * through to the add-comment result notification, and stores it under the story's activity id.
     */
    public StoryCommentObject doAddComment(final StoryObject storyObject, String commentText, final StoryCommentObject parentCommentObject, final Object addSignObject) {
        // The temporary comment holds the local id that doAddCommentAsync later copies onto the
        // server's copy.
        final StoryCommentObject storyCommentObject = StoryCommentObject.createTemp(storyObject, commentText, parentCommentObject);
        // add to send manager and local db in background
        new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int what, int arg1, int arg2, Object obj) {
                // add to send manager
                StoryControllerNet.getInstance().addOrUpdateComment_EAdd(storyCommentObject, addSignObject);
                // add to local DB
                DBTableStoryObject.getIns().addOrUpdateStoryCommentByActivityId(storyObject.mActivityId, storyCommentObject);
            }
        }).PostToBG(null);
        return storyCommentObject;
    }

    public void doDeleteComment(final StoryCommentObject storyCommentObject) {
        // remove from db in background, no one cares about the result
        new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int what, int arg1, int arg2, Object obj) {
                // add to delete manager
                StoryControllerNet.getInstance().addOrUpdateComment_ERemove(storyCommentObject);
                /*
                 * remove from dB need the mActivity field
                 */
                DBTableStoryObject.getIns().deleteStoryCommentByActivityId(storyCommentObject);
            }
        }).PostToBG(null);
    }

    /**
     * Same pattern as doAddComment for a like: the temporary like object is returned immediately,
     * then queued and stored in the background.
     */
    public StoryCommentObject doAddLike(final StoryObject storyObject) {
        MoLog.d(TAG, "doAddLike mActivityId = " + storyObject.mActivityId);
        // Likes are modelled as StoryCommentObject, so they share the queue and notifier types
        // used for comments.
        final StoryCommentObject storyCommentObject = StoryCommentObject.createTempLike(storyObject);
        new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int what, int arg1, int arg2, Object obj) {
                // add to send manager
                StoryControllerNet.getInstance().addOrUpdateLike_EAdd(storyCommentObject);
                // add to local DB
                DBTableStoryObject.getIns().addOrUpdateStoryLikeByActivityId(storyObject.mActivityId, storyCommentObject);
            }
        }).PostToBG(null);
        return storyCommentObject;
    }

    /**
     * Builds a like object from just the activity id and user id to identify the like being
     * removed, queues the removal and deletes it from the local table in the background.
     */
    public StoryCommentObject doDeleteLike(final String mActivityId, final int userId) {
        MoLog.d(TAG, "doDeleteLike mActivityId = " + mActivityId + "; userId = " + userId);
        // Only the activity id and user id are needed here; the database delete relies on the
        // activity id.
        final StoryCommentObject storyCommentObject = StoryCommentObject.createTempLike(mActivityId, userId);
        new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int what, int arg1, int arg2, Object obj) {
                // add to delete manager
                StoryControllerNet.getInstance().addOrUpdateLike_ERemove(storyCommentObject);
                /*
                 * remove from dB need the mActivity field
                 */
                DBTableStoryObject.getIns().deleteStoryLikeByActivityId(storyCommentObject);
            }
        }).PostToBG(null);
        return storyCommentObject;
    }

    /**
     * Fetches one page of comments for a story older than itemTimestamp and returns nothing to the
     * caller. Unlike the other getters, success posts only the result object, not Object[]{reqId,
     * ...}. Failure posts only the httpCode.
     */
    public void doGetCommentsAsync(final ITaskHandler handle, String mActivityId, String itemTimestamp) {
        ActivityGetCommentsRequest request = new ActivityGetCommentsRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(int reqId, int httpCode, Object resultObj,
                                    AARequestWrapper request) {
                final ActivityGetCommentsRequest.StoryGetCommentsRequestResult result = (ActivityGetCommentsRequest.StoryGetCommentsRequestResult) resultObj;

                Iterator<StoryCommentObject> it = result.mStoryCommentObjectArrayList.iterator();
                StoryCommentObject temp = null;
                while (it.hasNext()) {
                    temp = it.next();
                    temp.mLocalId = getNextLocalId();
                }

                // Comments get fresh local ids before delivery; none of them are stored.
                new KTask(handle, MSG_STORY_GET_COMMENTS_SUCCESS).PostToUI(result);
            }

            @Override
            public void onFailed(int reqId, int httpCode, int errCode,
                                 AARequestWrapper request) {
                new KTask(handle, MSG_STORY_GET_COMMENTS_FAILED).PostToUI(httpCode);
            }
        }, mActivityId, DEFAULT_COMMENTS_SIZE, itemTimestamp);
        request.send();
    }

    /**
     * Fetches a page of likes for a story, from offset and itemTimestamp. Returns the request id,
     * which reappears as reqId in the posted Object[]{reqId, result} or Object[]{reqId, httpCode}.
     */
    public int doGetLikesAsync(final ITaskHandler handle, String mActivityId, String itemTimestamp, int offset) {
        ActivityGetLikeListRequest request = new ActivityGetLikeListRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(int reqId, int httpCode, Object resultObj, AARequestWrapper request) {
                final ActivityGetLikeListRequest.StoryGetLikesRequestResult result = (ActivityGetLikeListRequest.StoryGetLikesRequestResult) resultObj;

                Iterator<StoryCommentObject> it = result.mStoryCommentObjectArrayList.iterator();
                StoryCommentObject temp = null;
                while (it.hasNext()) {
                    temp = it.next();
                    temp.mLocalId = getNextLocalId();
                }
                // Likes get fresh local ids, like comments, and are not stored.
                new KTask(handle, MSG_STORY_GET_LIKES_SUCCESS).PostToUI(new Object[]{reqId, result});
            }

            @Override
            public void onFailed(int reqId, int httpCode, int errCode, AARequestWrapper request) {
                new KTask(handle, MSG_STORY_GET_LIKES_FAILED).PostToUI(new Object[]{reqId, httpCode});
            }
        }, mActivityId, offset, itemTimestamp);
        return request.send();
    }

    /**
     * Fetches a page of one user's stories, posting Object[]{reqId, stories} or Object[]{reqId,
     * httpCode} with the MSG_STORY_GET_OTHER_* ids.
     */
    public int doGetUserStoryAsync(final ITaskHandler handle, final int targetUserId, final String itemTimestamp) {
        ActivityGetUserActivitiesRequest request = new ActivityGetUserActivitiesRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(int reqId, final int httpCode, Object resultObj, AARequestWrapper request) {
                final ArrayList<StoryObject> result = (ArrayList<StoryObject>) resultObj;

                Iterator<StoryObject> temp = result.iterator();
                StoryObject node = null;
                while (temp.hasNext()) {
                    node = temp.next();
                    node.mLocalId = getNextLocalId();
                }

                // Only on the first page of the current user's own list (itemTimestamp null or
                // empty) are pending and failed stories prepended. Later pages and other users'
                // lists show server data only.
                if (targetUserId == Configs.GetUserId() && Util.isNullOrEmpty(itemTimestamp)) {
                    // add unsent and send failed story to the story list
                    result.addAll(0, DBTableStoryNet.getIns().loadSendingAndFailedStoryData());
                }

                // callers, send response
                new KTask(handle, MSG_STORY_GET_OTHER_SUCCESS).PostToUI(new Object[]{reqId, result});
            }

            @Override
            public void onFailed(int reqId, final int httpCode, int errCode,
                                 AARequestWrapper request) {
                // callers, send response
                new KTask(handle, MSG_STORY_GET_OTHER_FAILED).PostToUI(new Object[]{reqId, httpCode});
            }
        }, targetUserId, itemTimestamp,
                PAGE_SIZE, DEFAULT_LIKE_LIST_SIZE, DEFAULT_COMMENTS_SIZE);
        return request.send();
    }

    /**
     * Two-step lookup. It fetches comments related to the current user, then one request for the
     * distinct stories they belong to, and links each comment to its story before answering. It
     * returns the first request's id, and both steps report with that reqId.
     */
    public int doGetMineRelatedCommentsAsync(final ITaskHandler handle, String itemTimestamp) {
        ActivityGetRelatedCommentsRequest request = new ActivityGetRelatedCommentsRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(final int reqId, final int httpCode, Object resultObj, AARequestWrapper request) {
                final ActivityGetRelatedCommentsRequest.StoryGetMineRelatedCommentsRequestResult result = (ActivityGetRelatedCommentsRequest.StoryGetMineRelatedCommentsRequestResult) resultObj;

                // An empty page is answered at once as success, skipping the second request.
                if (result.mStoryCommentObjectArrayList.size() <= 0) {
                    new KTask(handle, MSG_STORY_GET_MINE_RELATED_COMMENTS_SUCCESS).PostToUI(new Object[]{reqId, result});
                    return;
                }

                // Distinct activity ids in first-seen order; comments A, B, A give the list A, B
                // for the by-ids request.
                ArrayList<String> mActivityIdArrayList = new ArrayList<String>();
                for (StoryCommentObject tempStoryCommentObject : result.mStoryCommentObjectArrayList) {
                    tempStoryCommentObject.mLocalId = getNextLocalId();
                    if (!mActivityIdArrayList.contains(tempStoryCommentObject.mActivityId)) {
                        mActivityIdArrayList.add(tempStoryCommentObject.mActivityId);
                    }
                }

                // get story object for every comments
                ActivityGetActivitiesByIdsRequest request1 = new ActivityGetActivitiesByIdsRequest(new IRequestHandler() {
                    @Override
                    public void onSucceeded(int idsReqId, int idsHttpCode, Object idsResultObj, AARequestWrapper idsRequest) {
                        // Returned stories are indexed by activity id. Each also gets a fresh
                        // local id.
                        ArrayList<StoryObject> result1 = (ArrayList<StoryObject>) idsResultObj;
                        HashMap<String, StoryObject> storyObjectHashMap = new HashMap<String, StoryObject>();
                        for (StoryObject storyObject : result1) {
                            storyObject.mLocalId = getNextLocalId();
                            storyObjectHashMap.put(storyObject.mActivityId, storyObject);
                        }

                        // connect activity object
                        for (StoryCommentObject tempStoryCommentObject : result.mStoryCommentObjectArrayList) {
                            // A comment whose story was not returned gets a null mStoryObject.
                            tempStoryCommentObject.mStoryObject = storyObjectHashMap.get(tempStoryCommentObject.mActivityId);
                        }
                        // Uses the outer reqId, so the caller matches the response to the id
                        // returned by doGetMineRelatedCommentsAsync.
                        new KTask(handle, MSG_STORY_GET_MINE_RELATED_COMMENTS_SUCCESS).PostToUI(new Object[]{reqId, result});
                    }

                    @Override
                    public void onFailed(int idsReqId, final int httpCode, int errCode, AARequestWrapper idsRequest) {
                        // Failure of the second step reports the outer reqId with the inner
                        // request's httpCode.
                        new KTask(handle, MSG_STORY_GET_MINE_RELATED_COMMENTS_FAILED).PostToUI(new Object[]{reqId, httpCode});
                    }
                }, mActivityIdArrayList, 0, 0);
                request1.send();
            }

            @Override
            public void onFailed(int reqId, final int httpCode, int errCode, AARequestWrapper request) {
                new KTask(handle, MSG_STORY_GET_MINE_RELATED_COMMENTS_FAILED).PostToUI(new Object[]{reqId, httpCode});
            }
        }, DEFAULT_COMMENTS_SIZE, itemTimestamp);
        return request.send();
    }


    /**
     * Same two-step pattern as doGetMineRelatedCommentsAsync, for the page of unread comments
     * older than itemTimestamp, reported with the MSG_STORY_GET_UNREAD_OLD_COMMENTS_* ids.
     */
    public int doGetUnreadOldCommentsAsync(final ITaskHandler handle, String itemTimestamp) {
        ActivityGetOldUnreadCommentsRequest request = new ActivityGetOldUnreadCommentsRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(final int reqId, final int httpCode, Object resultObj, AARequestWrapper request) {
                final ActivityGetOldUnreadCommentsRequest.StoryGetUnreadOldCommentsRequestResult result = (ActivityGetOldUnreadCommentsRequest.StoryGetUnreadOldCommentsRequestResult) resultObj;
                if (result.mStoryCommentObjectArrayList.size() <= 0) {
                    new KTask(handle, MSG_STORY_GET_UNREAD_OLD_COMMENTS_SUCCESS).PostToUI(new Object[]{reqId, result});
                    return;
                }

                // Activity ids are deduplicated so each story is requested once, however many
                // comments it has.
                ArrayList<String> mActivityIdArrayList = new ArrayList<String>();
                for (StoryCommentObject tempStoryCommentObject : result.mStoryCommentObjectArrayList) {
                    tempStoryCommentObject.mLocalId = getNextLocalId();
                    if (!mActivityIdArrayList.contains(tempStoryCommentObject.mActivityId)) {
                        mActivityIdArrayList.add(tempStoryCommentObject.mActivityId);
                    }
                }
                // get story object for every comments

                ActivityGetActivitiesByIdsRequest request1 = new ActivityGetActivitiesByIdsRequest(new IRequestHandler() {
                    @Override
                    public void onSucceeded(int idsReqId, int idsHttpCode, Object idsResultObj, AARequestWrapper idsRequest) {
                        ArrayList<StoryObject> result1 = (ArrayList<StoryObject>) idsResultObj;
                        HashMap<String, StoryObject> storyObjectHashMap = new HashMap<String, StoryObject>();
                        for (StoryObject storyObject : result1) {
                            // Stories fetched here also get fresh local ids and are not stored.
                            storyObject.mLocalId = getNextLocalId();
                            storyObjectHashMap.put(storyObject.mActivityId, storyObject);
                        }

                        // connect activity object
                        for (StoryCommentObject tempStoryCommentObject : result.mStoryCommentObjectArrayList) {
                            tempStoryCommentObject.mStoryObject = storyObjectHashMap.get(tempStoryCommentObject.mActivityId);
                        }

                        // Success payload again pairs the outer reqId with the comment result,
                        // whose comments now point at their stories.
                        new KTask(handle, MSG_STORY_GET_UNREAD_OLD_COMMENTS_SUCCESS).PostToUI(new Object[]{reqId, result});
                    }

                    @Override
                    public void onFailed(int idsReqId, final int httpCode, int errCode, AARequestWrapper idsRequest) {
                        // Failure here carries the outer reqId and the by-ids request's httpCode.
                        new KTask(handle, MSG_STORY_GET_UNREAD_OLD_COMMENTS_FAILED).PostToUI(new Object[]{reqId, httpCode});
                    }
                }, mActivityIdArrayList, 0, 0);
                request1.send();
            }

            @Override
            public void onFailed(int reqId, final int httpCode, int errCode, AARequestWrapper request) {
                new KTask(handle, MSG_STORY_GET_UNREAD_OLD_COMMENTS_FAILED).PostToUI(new Object[]{reqId, httpCode});
            }
        }, DEFAULT_COMMENTS_SIZE, itemTimestamp);
        return request.send();
    }

    /**
     * Zeros the unread comment count locally and notifies observers before the server call, so
     * badges clear immediately. The server result is then posted to handle as a bare httpCode.
     */
    public void doTagCommentsAsReadAsync(final ITaskHandler handle) {
        // set currently stored unread as 0 and notify observer
        StoryControllerDataBuild dataBuild = new StoryControllerDataBuild();
        // The local count is not restored if the request later fails; only the failure message is
        // posted.
        dataBuild.setCurrentCommentsUnreadCount(0);
        StoryControllerDataManager.getInstance().onUpdateStoryControllerData(dataBuild);
        StoryControllerNotifier.getInstance().notifyStoryUnreadCommentUpdate(0);

        ActivityTagCommentsReadRequest request = new ActivityTagCommentsReadRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(int reqId, int httpCode, Object resultObj, AARequestWrapper request) {
                new KTask(handle, MSG_STORY_TAG_COMMENTS_AS_READ_SUCCESS).PostToUI(httpCode);
            }

            @Override
            public void onFailed(int reqId, int httpCode, int errCode, AARequestWrapper request) {
                new KTask(handle, MSG_STORY_TAG_COMMENTS_AS_READ_FAILED).PostToUI(httpCode);
            }
        });
        request.send();
    }


    /**
     * Delegates to StoryControllerNet, which owns the pending-send queue.
     */
    public int getUnSendStoryCounter() {
        return StoryControllerNet.getInstance().getUnSendStoryCounter();
    }

    /**
     * Delegates to StoryControllerNet; the stories returned are the ones it reports as needing a
     * manual resend.
     */
    public ArrayList<StoryObject> loadNeedManuallyResendStoryData() {
        return StoryControllerNet.getInstance().loadNeedManuallyResendStoryData();
    }

    /**
     * Re-queues one story as an add on a background task, the same call doCreateStory uses.
     */
    public void doResendStory(final StoryObject storyObject) {
        new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int what, int arg1, int arg2, Object obj) {
                StoryControllerNet.getInstance().addOrUpdateStoryObject_EAdd(storyObject);
            }
        }).PostToBG(null);
    }

    /**
     * Batch form of doResendStory, handing the whole list to StoryControllerNet in one call on a
     * background task.
     */
    public void doResendStory(final ArrayList<StoryObject> storyObjectArrayList) {
        new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int what, int arg1, int arg2, Object obj) {
                StoryControllerNet.getInstance().addOrUpdateStoryObjectArray_EAdd(storyObjectArrayList);
            }
        }).PostToBG(null);
    }

    //==================================================================================================
    // update story net, start
    //==================================================================================================
    void doCreateStoryAsync(final ITaskHandler taskHandler, final StoryObject storyObject) {

        // Sends one queued story. If it has photos, only the first one is considered. When that
        // photo has no URL yet it is uploaded first, and the URL is saved before creating the
        // story. Without photos, or with an uploaded photo, it goes straight to
        // doCreateStoryAsync_step2.
        if (storyObject.mStoryContentObject.mPhotos.size() > 0) {
            // story need photo
            final StoryPhotoNode storyPhotoNode = storyObject.mStoryContentObject.mPhotos.get(0);

            // A photo that already has a URL, for example from an earlier attempt whose create
            // step failed, is not uploaded again.
            if (storyPhotoNode.isHasUrl()) {
                // photo already uploaded
                doCreateStoryAsync_step2(taskHandler, storyObject);
            } else {
                // need to upload and then create
                if (NetworkStateManager.isConnected() && !mIsOffline) {
                    // The upload request gets the photo's local path (mLocalWay); its result
                    // object is the uploaded photo's URL string.
                    PhotoUploadPhotoRequest photoUploadPhotoRequest = new PhotoUploadPhotoRequest(new IRequestHandler() {
                        @Override
                        public void onSucceeded(int reqId, int httpCode, Object resultObj, AARequestWrapper request) {
                            // The follow-up runs on a background task, so the queue update and the
                            // create request do not run inside the upload callback.
                            new KTask(new ITaskHandler() {
                                @Override
                                public void handlerTask(int taskId, int arg1, int arg2, Object object) {
                                    // The URL is written onto the same photo node the queued story
                                    // holds, then the queue entry is updated. A retry after a
                                    // failed create then finds isHasUrl() true and skips the
                                    // upload.
                                    String photoUrl = (String) resultObj;
                                    // write photo url into storyPhotoNode
                                    storyPhotoNode.mPhotoBaseUrl = photoUrl;
                                    // has url now, update status first
                                    StoryControllerNet.getInstance().addOrUpdateStoryObject_EAdd(storyObject, false);
                                    // create story
                                    doCreateStoryAsync_step2(taskHandler, storyObject);
                                }
                            }).PostToBG(null);
                        }

                        @Override
                        public void onFailed(int reqId, int httpCode, int errCode, AARequestWrapper request) {
                            // upload photo failed, mark story object to failed
                            StoryControllerNotifier.getInstance().notifyStoryCreateFailure(storyObject);
                            if (taskHandler != null) {
                                // Failure is reported to observers and, if present, to taskHandler
                                // with the story object, so it can be marked failed and shown for
                                // resend.
                                new KTask(taskHandler, MSG_STORY_CREATE_FAILURE).PostToBG(storyObject);
                            }
                        }
                    }, storyPhotoNode.mLocalWay);
                    photoUploadPhotoRequest.send();
                } else {
                    // no network, mark story object to failed
                    StoryControllerNotifier.getInstance().notifyStoryCreateFailure(storyObject);
                    // Offline with a photo still to upload fails the same way, without any
                    // request.
                    if (taskHandler != null) {
                        new KTask(taskHandler, MSG_STORY_CREATE_FAILURE).PostToBG(storyObject);
                    }
                }
            }
        } else {
            // Text-only stories skip the upload branch.
            doCreateStoryAsync_step2(taskHandler, storyObject);
        }
    }

    /**
     * Deletes a story on the server, or locally only when it never reached the server. When
     * offline, deletion reports failure and changes nothing.
     */
    void doDeleteStoryAsync(final ITaskHandler taskHandler, final StoryObject storyObject) {
        if (NetworkStateManager.isConnected() && !mIsOffline) {
            // A story whose add failed, or that has no activity id yet, has no server copy, so no
            // delete request is sent.
            if (StoryControllerNet.getInstance().isAddSendFailed(storyObject) ||
                    Util.isNullOrEmpty(storyObject.mActivityId)
                ) {
                // story had not sent to server, delete it directly
                StoryControllerNet.getInstance().removeStoryObject_EAdd(storyObject);
                // Both the pending add and the pending remove are dropped, so the queue neither
                // sends the story later nor retries this delete.
                StoryControllerNet.getInstance().removeStoryObject_ERemove(storyObject);
                StoryControllerNotifier.getInstance().notifyStoryDeleteSuccess(storyObject);
                // The unsent counter changes because a pending add was removed.
                StoryControllerNotifier.getInstance().notifyStoryUnsentCounterUpdate();
                if (taskHandler != null) {
                    new KTask(taskHandler, MSG_STORY_DELETE_SUCCESS).PostToBG(null);
                }
            } else {
                // The request takes only the activity id. On success the work is moved to a
                // background task.
                ActivityDelActivitiesRequest activitiesRequest = new ActivityDelActivitiesRequest(new IRequestHandler() {
                    @Override
                    public void onSucceeded(int reqId, int httpCode, Object resultObj, AARequestWrapper request) {
                        new KTask(new ITaskHandler() {
                            @Override
                            public void handlerTask(int what, int arg1, int arg2, Object obj) {
                                // remove stored data
                                final ArrayList<String> tempArrayList = (ArrayList<String>) resultObj;
                                // mark story object to deleted
                                StoryControllerNet.getInstance().removeStoryObject_ERemove(storyObject);
                                // Only the pending remove is dropped here; the local row was
                                // already deleted by doDeleteStory.
                                StoryControllerNotifier.getInstance().notifyStoryDeleteSuccess(storyObject);
                                if (taskHandler != null) {
                                    new KTask(taskHandler, MSG_STORY_DELETE_SUCCESS).PostToBG(null);
                                }
                            }
                        }).PostToBG(null);
                    }

                    @Override
                    public void onFailed(int reqId, int httpCode, int errCode, AARequestWrapper request) {
                        // mark story object to failed
                        StoryControllerNotifier.getInstance().notifyStoryDeleteFailure(storyObject);
                        // On server failure the pending remove is left queued and taskHandler gets
                        // the story with MSG_STORY_DELETE_FAILURE.
                        if (taskHandler != null) {
                            new KTask(taskHandler, MSG_STORY_DELETE_FAILURE).PostToBG(storyObject);
                        }
                    }
                }, storyObject.mActivityId);
                activitiesRequest.send();
            }
        } else {
            // mark story object to failed
            StoryControllerNotifier.getInstance().notifyStoryDeleteFailure(storyObject);
            if (taskHandler != null) {
                new KTask(taskHandler, MSG_STORY_DELETE_FAILURE).PostToBG(storyObject);
            }
        }
    }

    /**
     * Sends one queued comment. On success it reconciles the temporary comment with the server's
     * copy, stores it and notifies observers. On failure the comment is dropped from the queue
     * only for one specific response code.
     */
    void doAddCommentAsync(final ITaskHandler taskHandler, final StoryCommentObject storyCommentObject, final Object addSignObject) {
        if (NetworkStateManager.isConnected() && !mIsOffline) {
            ActivityAddCommentRequest request = new ActivityAddCommentRequest(new IRequestHandler() {
                @Override
                public void onSucceeded(int reqId, int httpCode, Object resultObj, AARequestWrapper request) {
                    new KTask(new ITaskHandler() {
                        @Override
                        public void handlerTask(int what, int arg1, int arg2, Object obj) {
                            final StoryCommentObject result = (StoryCommentObject) resultObj;

                            // The server's copy takes the temporary comment's local id, so UI
                            // items keyed by local id are updated instead of duplicated.
                            result.mLocalId = storyCommentObject.mLocalId;
                            // Copying the server id back onto the temporary object lets a later
                            // doDeleteCommentAsync on it send a real delete instead of the
                            // local-only path.
                            storyCommentObject.mCommentId = result.mCommentId;


                            // sync time data
                            StoryControllerNet.getInstance().syncComment(result);
                            // Synced before the pending add is removed, then the server copy is
                            // written to the local table under its activity id.
                            StoryControllerNet.getInstance().removeComment_EAdd(storyCommentObject);
                            DBTableStoryObject.getIns().addOrUpdateStoryCommentByActivityId(result.mActivityId, result);


                            StoryControllerNotifier.getInstance().notifyStoryAddCommentSuccess(result);

                            if (taskHandler != null) {
                                new KTask(taskHandler, MSG_STORY_ADD_COMMENT_SUCCESS).PostToBG(null);
                            }
                        }
                    }).PostToBG(null);
                }

                @Override
                public void onFailed(int reqId, int httpCode, final int responseCode, AARequestWrapper request) {
                    new KTask(new ITaskHandler() {
                        @Override
                        public void handlerTask(int what, int arg1, int arg2, Object obj) {
                            // Observers get the response code and the addSignObject given to
                            // doAddComment, so the caller can tell which attempt failed.
                            StoryControllerNotifier.getInstance().notifyStoryAddCommentFailure(responseCode, storyCommentObject, addSignObject);
                            // this response code drops the pending comment instead of retrying
                            if (responseCode == AARequestWrapper.RESPONSE_CODE_ADD_COMMENT_FAILED) {
                                StoryControllerNet.getInstance().removeComment_EAdd(storyCommentObject);
                            }
                            if (taskHandler != null) {
                                // Payload is Object[]{responseCode, comment}; with other response
                                // codes the comment stays queued.
                                new KTask(taskHandler, MSG_STORY_ADD_COMMENT_FAILURE).PostToBG(new Object[]{responseCode, storyCommentObject});
                            }
                        }
                    }).PostToBG(null);
                }
            }, storyCommentObject);
            request.send();
        } else {
            // mark story object to failed
            StoryControllerNotifier.getInstance().notifyStoryAddCommentFailure(512, storyCommentObject, null);
            // When offline, observers get code 512 with a null sign object, while taskHandler gets
            // -1 as the response code, with no request made.
            if (taskHandler != null) {
                new KTask(taskHandler, MSG_STORY_ADD_COMMENT_FAILURE).PostToBG(new Object[]{-1, storyCommentObject});
            }
        }
    }

    /**
     * Deletes a queued comment: locally only if it was never sent, otherwise through a server
     * request. In both cases the pending remove is dropped on success.
     */
    void doDeleteCommentAsync(final ITaskHandler taskHandler, final StoryCommentObject storyCommentObject) {
        if (NetworkStateManager.isConnected() && !mIsOffline) {
            // An empty mCommentId means the add never succeeded, since doAddCommentAsync only sets
            // it from a server result.
            if (Util.isNullOrEmpty(storyCommentObject.mCommentId)) {
                // comment had not sent to server, delete it directly
                MoLog.d(TAG, "comment is not send, delete directly");
                StoryControllerNet.getInstance().removeComment_ERemove(storyCommentObject);
                StoryControllerNotifier.getInstance().notifyStoryRemoveCommentSuccess(storyCommentObject);
                if (taskHandler != null) {
                    new KTask(taskHandler, MSG_STORY_DELETE_COMMENT_SUCCESS).PostToBG(null);
                }
            } else {
                // The request takes the whole comment object; success handling runs on a
                // background task.
                ActivityDelCommentsRequest request = new ActivityDelCommentsRequest(new IRequestHandler() {
                    @Override
                    public void onSucceeded(int reqId, int httpCode, Object resultObj, AARequestWrapper request) {
                        new KTask(new ITaskHandler() {
                            @Override
                            public void handlerTask(int what, int arg1, int arg2, Object obj) {
                                StoryControllerNet.getInstance().removeComment_ERemove(storyCommentObject);
                                StoryControllerNotifier.getInstance().notifyStoryRemoveCommentSuccess(storyCommentObject);
                                if (taskHandler != null) {
                                    new KTask(taskHandler, MSG_STORY_DELETE_COMMENT_SUCCESS).PostToBG(null);
                                }
                            }
                        }).PostToBG(null);
                    }

                    @Override
                    public void onFailed(int reqId, int httpCode, int errCode, AARequestWrapper request) {
                        // Failure leaves the pending remove queued and reports the comment back to
                        // taskHandler.
                        StoryControllerNotifier.getInstance().notifyStoryRemoveCommentFailure(storyCommentObject);
                        if (taskHandler != null) {
                            new KTask(taskHandler, MSG_STORY_DELETE_COMMENT_FAILURE).PostToBG(storyCommentObject);
                        }
                    }
                }, storyCommentObject);
                request.send();
            }
        } else {
            StoryControllerNotifier.getInstance().notifyStoryRemoveCommentFailure(storyCommentObject);
            if (taskHandler != null) {
                new KTask(taskHandler, MSG_STORY_DELETE_COMMENT_FAILURE).PostToBG(storyCommentObject);
            }
        }
    }

    /**
     * Sends one queued like by activity id. On success it drops it from the queue, syncs it and
     * stores it locally; on failure it is left queued and reported.
     */
    void doAddLikeAsync(final ITaskHandler taskHandler, final StoryCommentObject storyCommentObject) {
        if (NetworkStateManager.isConnected() && !mIsOffline) {
            ActivityLikeActivityRequest request = new ActivityLikeActivityRequest(new IRequestHandler() {
                @Override
                public void onSucceeded(int reqId, int httpCode, Object resultObj, AARequestWrapper request) {
                    new KTask(new ITaskHandler() {
                        @Override
                        public void handlerTask(int what, int arg1, int arg2, Object obj) {
                            // The pending add is removed before syncing and before the database
                            // write.
                            StoryControllerNet.getInstance().removeLike_EAdd(storyCommentObject);
                            StoryControllerNet.getInstance().syncLike(storyCommentObject);

                            // The temporary like itself is stored; the server's result object is
                            // not used here.
                            DBTableStoryObject.getIns().addOrUpdateStoryLikeByActivityId(storyCommentObject.mActivityId, storyCommentObject);

                            StoryControllerNotifier.getInstance().notifyStoryAddLikeSuccess(storyCommentObject);
                            if (taskHandler != null) {
                                new KTask(taskHandler, MSG_STORY_ADD_LIKE_SUCCESS).PostToBG(null);
                            }
                        }
                    }).PostToBG(null);
                }

                @Override
                public void onFailed(int reqId, int httpCode, int responseCode, AARequestWrapper request) {
                    // Unlike comments, failure handling is not moved to a background task and has
                    // no response-code case: the like stays queued.
                    StoryControllerNotifier.getInstance().notifyStoryAddLikeFailure(storyCommentObject);
                    if (taskHandler != null) {
                        new KTask(taskHandler, MSG_STORY_ADD_LIKE_FAILURE).PostToBG(storyCommentObject);
                    }
                }
            }, storyCommentObject.mActivityId);
            request.send();
        } else {
            StoryControllerNotifier.getInstance().notifyStoryAddLikeFailure(storyCommentObject);
            if (taskHandler != null) {
                new KTask(taskHandler, MSG_STORY_ADD_LIKE_FAILURE).PostToBG(storyCommentObject);
            }
        }
    }

    /**
     * Sends a queued like removal. The request carries the whole like object, and success drops
     * the pending remove.
     */
    void doDeleteLikeAsync(final ITaskHandler taskHandler, final StoryCommentObject storyCommentObject) {
        if (NetworkStateManager.isConnected() && !mIsOffline) {
            ActivityDelLikesRequest request = new ActivityDelLikesRequest(new IRequestHandler() {
                @Override
                public void onSucceeded(int reqId, int httpCode, Object resultObj, AARequestWrapper request) {
                    new KTask(new ITaskHandler() {
                        @Override
                        public void handlerTask(int what, int arg1, int arg2, Object obj) {
                            // Only the queue entry is removed here; the local row was already
                            // deleted by doDeleteLike.
                            StoryControllerNet.getInstance().removeLike_ERemove(storyCommentObject);
                            StoryControllerNotifier.getInstance().notifyStoryRemoveLikeSuccess(storyCommentObject);
                            if (taskHandler != null) {
                                new KTask(taskHandler, MSG_STORY_DELETE_LIKE_SUCCESS).PostToBG(null);
                            }
                        }
                    }).PostToBG(null);
                }

                @Override
                public void onFailed(int reqId, int httpCode, int errCode, AARequestWrapper request) {
                    // On failure the pending remove stays queued and taskHandler receives the like
                    // object.
                    StoryControllerNotifier.getInstance().notifyStoryRemoveLikeFailure(storyCommentObject);
                    if (taskHandler != null) {
                        new KTask(taskHandler, MSG_STORY_DELETE_LIKE_FAILURE).PostToBG(storyCommentObject);
                    }
                }
            }, storyCommentObject);
            request.send();
        } else {
            StoryControllerNotifier.getInstance().notifyStoryRemoveLikeFailure(storyCommentObject);
            if (taskHandler != null) {
                new KTask(taskHandler, MSG_STORY_DELETE_LIKE_FAILURE).PostToBG(storyCommentObject);
            }
        }
    }

    //==================================================================================================
    // Others
    //==================================================================================================
    private void doCreateStoryAsync_step2(final ITaskHandler taskHandler, final StoryObject storyObject) {
        // Creates the story on the server from its content and privacy setting. On success it
        // swaps identifiers between the temporary story and the server's copy, so both the queue
        // and the UI can find it.
        if (NetworkStateManager.isConnected() && !mIsOffline) {
            ActivityCreateActivityRequest request = new ActivityCreateActivityRequest(new IRequestHandler() {
                @Override
                public void onSucceeded(int reqId, int httpCode, Object resultObj, AARequestWrapper request) {
                    new KTask(new ITaskHandler() {
                        @Override
                        public void handlerTask(int what, int arg1, int arg2, Object obj) {
                            // The server's copy takes the temporary local id; the temporary object
                            // takes the server activity id.
                            final StoryObject result = (StoryObject) resultObj;
                            result.mLocalId = storyObject.mLocalId;
                            storyObject.mActivityId = result.mActivityId;

                            // The server's photo keeps the local file path, and the temporary
                            // story takes the server's URL, so the stored copy still points to the
                            // local image.
                            if (storyObject.mStoryContentObject.mPhotos.size() > 0) {
                                result.mStoryContentObject.mPhotos.get(0).mLocalWay = storyObject.mStoryContentObject.mPhotos.get(0).mLocalWay;
                                storyObject.mStoryContentObject.mPhotos.get(0).mPhotoBaseUrl = result.mStoryContentObject.mPhotos.get(0).mPhotoBaseUrl;
                            }

                            // sync with the server result
                            StoryControllerNet.getInstance().syncStoryObject(result);
                            // The pending add is removed only after syncing with the server
                            // result.
                            StoryControllerNet.getInstance().removeStoryObject_EAdd(storyObject);

                            // add or update to local DB
                            DBTableStoryObject.getIns().addOrUpdateStoryObjectByLocalId(result);

                            // Observers receive the server's copy, carrying the original local id,
                            // not the temporary object.
                            StoryControllerNotifier.getInstance().notifyStoryCreateSuccess(result);
                            if (taskHandler != null) {
                                new KTask(taskHandler, MSG_STORY_CREATE_SUCCESS).PostToBG(null);
                            }
                        }
                    }).PostToBG(null);
                }

                @Override
                public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper wrapper) {
                    // Any create failure leaves the story queued and reports it back with
                    // MSG_STORY_CREATE_FAILURE for marking as failed.
                    StoryControllerNotifier.getInstance().notifyStoryCreateFailure(storyObject);
                    if (taskHandler != null) {
                        new KTask(taskHandler, MSG_STORY_CREATE_FAILURE).PostToBG(storyObject);
                    }
                }
            }, storyObject.mStoryContentObject, storyObject.mStoryPrivacySetting);
            request.send();
        } else {
            // no network, mark story object to failed
            StoryControllerNotifier.getInstance().notifyStoryCreateFailure(storyObject);
            if (taskHandler != null) {
                new KTask(taskHandler, MSG_STORY_CREATE_FAILURE).PostToBG(storyObject);
            }
        }
    }

    /**
     * One poll round. It fetches stories newer than the stored marker, saves them as unread and
     * adds other users' stories to the unread list. It then fetches the unread-comment count and
     * schedules the next round after the configured interval.
     */
    private void doPullStoryData() {
        if (mIsPollingStoryData) {
            return;
        }
        // Set before sending; a poll task that runs while a round is in flight returns at once.
        mIsPollingStoryData = true;
        ActivityGetNewActivitiesRequest request = new ActivityGetNewActivitiesRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(final int reqId, final int httpCode, Object resultObj, AARequestWrapper request) {
                // A cleared flag here means stopPoll or startPoll ran meanwhile; this round then
                // ends without saving or rescheduling.
                if (!mIsPollingStoryData) {
                    return;
                }
                final ArrayList<StoryObject> result = (ArrayList<StoryObject>) resultObj;
                if (result.size() > 0) {
                    // update current story newer request's time
                    StoryControllerDataBuild dataBuild = new StoryControllerDataBuild();
                    // Only the "get new" marker moves; the read marker is left for getLocalStory
                    // or handlerOnRefreshStory.
                    dataBuild.setCurrentStoryGetNewIt(result.get(0).mItemTimestamp);
                    StoryControllerDataManager.getInstance().onUpdateStoryControllerData(dataBuild);

                    // merge with db data
                    HashMap<String, StoryObject> storyObjectHashMap = new HashMap<String, StoryObject>();
                    ArrayList<StoryObject> dbStoryArrayList = DBTableStoryObject.getIns().loadRealStoryData();
                    for (StoryObject storyObject : dbStoryArrayList) {
                        storyObjectHashMap.put(storyObject.mActivityId, storyObject);
                    }

                    for (StoryObject storyObject : result) {
                        // newly polled stories are unread
                        storyObject.mReadStatus = StoryObject.TReadStatus.ENotRead;
                        // The user's own new stories are saved but never counted as unread in
                        // memory.
                        if (storyObject.mUserId != Configs.GetUserId()) {
                            mUnreadStoryObjectArray.add(storyObject);
                        }

                        // As in the refresh, stored stories keep their local id and database key,
                        // so the add below updates them instead of duplicating.
                        if (storyObjectHashMap.containsKey(storyObject.mActivityId)) {
                            storyObject.mLocalId = storyObjectHashMap.get(storyObject.mActivityId).mLocalId;
                            storyObject.mDBPrimaryKey = storyObjectHashMap.get(storyObject.mActivityId).mDBPrimaryKey;
                        } else {
                            storyObject.mLocalId = getNextLocalId();
                        }
                    }


                    // start saving in local db
                    DBTableStoryObject.getIns().addNewRealStoryObjectArray(result, 20);

                    // update story unread counter and let UI decide how to notify user
                    StoryControllerNotifier.getInstance().notifyStoryUnreadUpdate(result.size());
                }

                // cached local data
                StoryControllerDataBuild dataBuild = new StoryControllerDataBuild();
                // Reached even when no new stories arrived, in which case nothing was saved and no
                // unread update was sent.
                dataBuild.setIsCachedLocalStory(true);
                StoryControllerDataManager.getInstance().onUpdateStoryControllerData(dataBuild);

                // request unread comment counter
                ActivityGetNewUnreadCommentsRequest request1 = new ActivityGetNewUnreadCommentsRequest(new IRequestHandler() {
                    @Override
                    public void onSucceeded(int reqId, int httpCode, Object resultObj, AARequestWrapper request) {
                        // Stores the new comment marker and unread count and notifies observers,
                        // as the refresh path does.
                        ActivityGetNewUnreadCommentsRequest.StoryGetUnreadNewCommentsRequestResult result = (ActivityGetNewUnreadCommentsRequest.StoryGetUnreadNewCommentsRequestResult) resultObj;
                        // update story controller data
                        StoryControllerDataBuild dataBuild = new StoryControllerDataBuild();
                        dataBuild.setCurrentCommentsGetNewIt(result.mNewItemTimestamp);
                        dataBuild.setCurrentCommentsUnreadCount(result.mCommentsCount);
                        StoryControllerDataManager.getInstance().onUpdateStoryControllerData(dataBuild);

                        // send notification to tell observers
                        StoryControllerNotifier.getInstance().notifyStoryUnreadCommentUpdate(result.mCommentsCount);

                        // start next poll
                        CoreApp.getInst().RemoveFromBG(MSG_POLL_STORY_DATA);
                        // Clearing the guard before posting lets the delayed task start a new
                        // round. The removal just before keeps only one poll queued.
                        mIsPollingStoryData = false;
                        // The delay is the configured refresh interval times 1000; an interval of
                        // 30 gives a delay of 30000.
                        new KTask(StoryController.this, MSG_POLL_STORY_DATA).PostToBG(null, 1000L * SystemConfigManager.getIns().getConfigGeneralObject().getActivityRefreshInterval());
                    }

                    @Override
                    public void onFailed(final int reqId, int httpCode, int errCode, AARequestWrapper request) {
                        // start next poll
                        CoreApp.getInst().RemoveFromBG(MSG_POLL_STORY_DATA);
                        // Both outcomes of the comment-count request reschedule, and neither
                        // checks the guard first.
                        mIsPollingStoryData = false;
                        new KTask(StoryController.this, MSG_POLL_STORY_DATA).PostToBG(null, 1000L * SystemConfigManager.getIns().getConfigGeneralObject().getActivityRefreshInterval());
                    }
                }, DEFAULT_COMMENTS_SIZE, StoryControllerDataManager.getInstance().getCurrentCommentsGetNewIt());
                request1.send();
            }

            @Override
            public void onFailed(final int reqId, final int httpCode, int errCode, AARequestWrapper request) {
                // A failed feed request after polling was stopped ends the chain here without
                // rescheduling.
                if (!mIsPollingStoryData) {
                    return;
                }
                // start next poll
                CoreApp.getInst().RemoveFromBG(MSG_POLL_STORY_DATA);
                mIsPollingStoryData = false;
                // A failed feed request while polling is still active retries after the same
                // configured delay.
                new KTask(StoryController.this, MSG_POLL_STORY_DATA).PostToBG(null, 1000L * SystemConfigManager.getIns().getConfigGeneralObject().getActivityRefreshInterval());
            }
        }, StoryControllerDataManager.getInstance().getCurrentStoryGetNewIt(),
                PAGE_SIZE, DEFAULT_LIKE_LIST_SIZE, DEFAULT_COMMENTS_SIZE);
        // Sent with the current "get new" marker and the same page, like and comment sizes as the
        // refresh.
        request.send();
    }
}
