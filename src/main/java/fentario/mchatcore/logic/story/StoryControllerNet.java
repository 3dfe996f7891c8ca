/*
 * Keeps a queue of story, comment and like add/remove operations in memory and in DBTableStoryNet,
 * and sends them to StoryController one at a time while logged in. A login-success event reloads
 * the queue from the database and starts pooling, and a disconnect event stops it, clears the
 * queue and tags every stored row as send-failed. Each step is a MSG_DEAL_WITH_CACHE_NODE task
 * that takes the head node and starts its async request. The matching success or failure case in
 * handlerTask then drops the head, clears mIsRequesting and posts the next step. Before a step
 * runs, couplingData cancels queued pairs that make each other unnecessary, such as an unsent add
 * followed by a remove of the same item.
 */
package fentario.mchatcore.logic.story;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fentario.mchatcore.database.onymous.DBTableStoryNet;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryNetNode;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;

/**
 * Process-wide singleton that reacts to login and disconnect events and to the task results of its
 * own queued requests. All state lives in the fields below and is changed from those callbacks.
 */
public class StoryControllerNet implements ITaskHandler, FentarioObserver {
    /**
     * Task id for the "process the queue head" step. It is the only id that handlerTask lets
     * through without checking that the head still equals mSendingNode, because it starts a
     * request rather than answering one.
     */
    private static final int MSG_DEAL_WITH_CACHE_NODE = 1911;

    /**
     * Created lazily by getInstance and never replaced.
     */
    private static StoryControllerNet _ins = null;
    private static final String TAG = "Story_StoryCacheNetEngineer";
    /**
     * Pending operations in send order, with index 0 as the only node ever sent. Nodes leave from
     * the head when a result arrives, and couplingData may also remove nodes from any position.
     */
    private List<StoryNetNode> mStoryCacheNodeArray = Collections.synchronizedList(new ArrayList<StoryNetNode>());
    /**
     * True from startPool until stopPool. While it is false, a MSG_DEAL_WITH_CACHE_NODE step
     * reports every queued node as failed instead of sending.
     */
    private boolean mIsPooling = false;
    /**
     * True from the moment a head is picked until its result case clears it. Any extra
     * MSG_DEAL_WITH_CACHE_NODE steps posted meanwhile (each add posts one) find it set and do
     * nothing, so at most one request is in flight.
     */
    private boolean mIsRequesting = false;
    /**
     * The node most recently handed to dealWithNode. A result is applied only while it is still
     * the head of the queue.
     */
    private StoryNetNode mSendingNode = null;

    // ************************ singleton class part ************************
    public static synchronized StoryControllerNet getInstance() {
        // The method is synchronized, so concurrent first calls still create just one instance.
        if (_ins == null) {
            _ins = new StoryControllerNet();
        }
        return _ins;
    }

    /**
     * Must run before the queue can ever start, because startPool is reached only through the
     * ID_ON_LOGIN_SUCCESS notification this registration enables.
     */
    public void init() {
        AutoEventRegistration.registerEvent(this);
    }

    // ************************ implements FentarioObserver interfaces ************************

    @Override
    public ArrayList<Integer> getEventArrayList() {
        // These are the only events this observer subscribes to, and onNotify handles exactly
        // these two.
        ArrayList<Integer> observableEvent = new ArrayList<>();
        // login success
        observableEvent.add(EventType.ID_ON_LOGIN_SUCCESS);
        // disconnect
        observableEvent.add(EventType.ID_ON_DISCONNECT);

        return observableEvent;
    }

    /**
     * Login success restarts the queue from the database, and disconnect stops it. Any other id is
     * ignored.
     */
    @Override
    public void onNotify(Object fromObserver, int notifyID, Object... in_param) {
        switch (notifyID) {
            case EventType.ID_ON_LOGIN_SUCCESS: // login success
                MoLog.d(TAG, "EventType.ID_ON_LOGIN_SUCCESS: and start doSend();");

                // Clears the memory queue and reloads it from the database. It then posts the
                // first processing step, so it is safe to receive on every login.
                startPool();

                break;
            case EventType.ID_ON_DISCONNECT: // disconnect
                MoLog.d(TAG, "EventType.ID_ON_DISCONNECT: and stop Pool();");

                // Turns off pooling, empties the queue and marks all stored rows as failed. The
                // next processing step then finds an empty queue.
                stopPool();
                break;

            default:
                break;
        }
    }

    // ************************ implements ITaskHandler interfaces ************************

    @Override
    public void handlerTask(int mossoHttpTaskId, int taskId, int statusCode, Object obj) {
        // A result for a request whose node is no longer the head (the queue was cleared or
        // reloaded meanwhile) belongs to no queued node and is ignored.
        if (mossoHttpTaskId != MSG_DEAL_WITH_CACHE_NODE
                && (mStoryCacheNodeArray.isEmpty() || mStoryCacheNodeArray.get(0) != mSendingNode)) {
            return;
        }
        // Two kinds of id arrive here: MSG_DEAL_WITH_CACHE_NODE, which starts or flushes work, and
        // StoryController's MSG_STORY_* result ids. Each result id removes index 0, so it relies
        // on the guard above having confirmed that the head is the node that was sent.
        switch (mossoHttpTaskId) {
            case MSG_DEAL_WITH_CACHE_NODE:
                // While pooling, start the next request. Otherwise this step becomes a flush that
                // reports every remaining node as failed.
                if (mIsPooling) {
                    // An empty queue ends the chain until an add or a login posts a new step. A
                    // set flag means a result is still pending, and that result will post the next
                    // step itself.
                    if (mStoryCacheNodeArray.size() > 0 && !mIsRequesting) {
                        // Set before any other work so that a step posted concurrently sees the
                        // queue as busy.
                        mIsRequesting = true;
                        StoryNetNode storyNetNode = mStoryCacheNodeArray.get(0);
                        // 先判断是否是只做本地不需要自动重发的数据
                        if (storyNetNode.mSupportAutoResendStatus
                                == StoryNetNode.TSupportAutoResendStatus.ENotSupport
                                && storyNetNode.mSendStatus == StoryNetNode.TSendStatus.ESendFailed
                                && storyNetNode.mOperationType
                                == StoryNetNode.TOperationType.EAdd
                                && storyNetNode.mOperationDataType
                                == StoryNetNode.TOperationDataType.EStory) {
                            // Loose pointer first, process next item in queue
                            mStoryCacheNodeArray.remove(0);
                            // No request was made for the dropped node, so the flag is reset here
                            // and the next node is processed at once. The database row is not
                            // touched in this branch.
                            mIsRequesting = false;
                            KTask task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                            task.PostToBG(null);
                            return;
                        }
                        // couplingData never merges away an EAdd node marked ESending, so this
                        // status protects the in-flight node from being removed while its request
                        // runs.
                        storyNetNode.mSendStatus = StoryNetNode.TSendStatus.ESending;
                        // Recorded before the request starts, so that the guard at the top of
                        // handlerTask recognises its result even if the result arrives
                        // immediately.
                        mSendingNode = storyNetNode;
                        dealWithNode(storyNetNode);
                    }
                } else {
                    // Flush while not pooling. Each add is reported as failed. A queued remove
                    // whose own add never reached the server is instead completed locally: both
                    // markers are deleted from the database and it is reported as a successful
                    // delete. Example: a story created offline, whose add is tagged as failed, and
                    // then deleted, ends as deleted with no request sent.
                    for (StoryNetNode storyNetNode : mStoryCacheNodeArray) {
                        switch (storyNetNode.mOperationDataType) {
                            case EStory: {
                                switch (storyNetNode.mOperationType) {
                                    case EAdd:
                                        // A story add left in the queue when pooling stopped is
                                        // reported to listeners as a create failure.
                                        StoryControllerNotifier.getInstance().notifyStoryCreateFailure(
                                                (StoryObject) storyNetNode.mData);
                                        break;
                                    case ERemove: {
                                        // isAddSendFailed checks the database for a failed EAdd
                                        // row with this local id. If one exists, the server never
                                        // had the item, so deleting it needs no request.
                                        if (isAddSendFailed((StoryObject) storyNetNode.mData)) {
                                            // 删除本地数据库内的本地添加和删除标记
                                            removeStoryObject_EAdd((StoryObject) storyNetNode.mData);
                                            removeStoryObject_ERemove((StoryObject) storyNetNode.mData);
                                            // Listeners are told about the delete and the unsent
                                            // count together, because two unsent rows were just
                                            // removed.
                                            StoryControllerNotifier.getInstance().notifyStoryDeleteSuccess((StoryObject) storyNetNode.mData);
                                            StoryControllerNotifier.getInstance().notifyStoryUnsentCounterUpdate();
                                        } else {
                                            StoryControllerNotifier.getInstance().notifyStoryDeleteFailure((StoryObject) storyNetNode.mData);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            case EComment: {
                                switch (storyNetNode.mOperationType) {
                                    case EAdd:
                                        // There is no server error code on this path, so -1 is
                                        // passed. mSignObject is handed back so the caller can
                                        // match the failure to its original request.
                                        StoryControllerNotifier.getInstance().notifyStoryAddCommentFailure(-1,
                                                (StoryCommentObject) storyNetNode.mData,
                                                storyNetNode.mSignObject);
                                        break;

                                    case ERemove: {
                                        // Same rule as for stories: a comment whose add never got
                                        // through is deleted locally instead of being reported as
                                        // a failed removal.
                                        if (isAddSendFailed((StoryCommentObject) storyNetNode.mData)) {
                                            // 删除本地数据库内的本地添加和删除标记
                                            removeComment_EAdd((StoryCommentObject) storyNetNode.mData);
                                            removeComment_ERemove((StoryCommentObject) storyNetNode.mData);
                                            StoryControllerNotifier.getInstance().notifyStoryRemoveCommentSuccess(
                                                    (StoryCommentObject) storyNetNode.mData);
                                            StoryControllerNotifier.getInstance().notifyStoryUnsentCounterUpdate();
                                        } else {
                                            StoryControllerNotifier.getInstance().notifyStoryRemoveCommentFailure(
                                                    (StoryCommentObject) storyNetNode.mData);
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case ELike: {
                                switch (storyNetNode.mOperationType) {
                                    case EAdd:
                                        // Likes have no local-only shortcut. Both adds and removes
                                        // are simply reported as failures.
                                        StoryControllerNotifier.getInstance().notifyStoryAddLikeFailure(
                                                (StoryCommentObject) storyNetNode.mData);
                                        break;

                                    case ERemove:
                                        StoryControllerNotifier.getInstance().notifyStoryRemoveLikeFailure(
                                                (StoryCommentObject) storyNetNode.mData);
                                        break;
                                }
                                break;
                            }
                        }
                    }

                    // Runs after all the notifications, so listeners have been told about every
                    // node before the queue is emptied and the rows are tagged as failed.
                    stopPool();

                    // Cleared last, so a later step posted while pooling is off finds an empty
                    // queue and only repeats stopPool.
                    mIsRequesting = false;
                }
                break;
            case StoryController.MSG_STORY_CREATE_SUCCESS:
                MoLog.d(TAG, "case StoryController.MSG_STORY_CREATE_SUCCESS:");
                // The counter is refreshed because the story's unsent add has been resolved by the
                // server.
                StoryControllerNotifier.getInstance().notifyStoryUnsentCounterUpdate();
                // Drops the node that was just sent. The guard ensured that index 0 is
                // mSendingNode.
                mStoryCacheNodeArray.remove(0);

                mIsRequesting = false;

                // Each result case ends by posting the next step, which keeps the chain of
                // one-request-at-a-time sends going.
                KTask task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                task.PostToBG(null);
                break;
            case StoryController.MSG_STORY_CREATE_FAILURE:
                MoLog.d(TAG, "case StoryController.MSG_STORY_CREATE_FAILURE:");
                // For this id the result object is the StoryObject that failed. If it is null, the
                // database is left as it is and the queue still advances.
                StoryObject storyObject = (StoryObject) obj;
                if (storyObject != null) {
                    // The failure is recorded on the stored (EStory, EAdd, localId) row instead of
                    // deleting it, so the item stays counted as unsent and can be resent later.
                    // Only the memory node is dropped.
                    DBTableStoryNet.getIns().tagSendFailedByLocalId(new StoryNetNode(
                            StoryNetNode.TOperationDataType.EStory,
                            StoryNetNode.TOperationType.EAdd,
                            storyObject.mLocalId,
                            storyObject,
                            storyObject.mTime));
                }

                StoryControllerNotifier.getInstance().notifyStoryUnsentCounterUpdate();

                // The head is dropped even on failure, so one failing item cannot block the rest
                // of the queue.
                mStoryCacheNodeArray.remove(0);

                mIsRequesting = false;

                task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                task.PostToBG(null);

                break;
            case StoryController.MSG_STORY_DELETE_SUCCESS:
                MoLog.d(TAG, "case StoryController.MSG_STORY_DELETE_SUCCESS:");

                // Success only advances the queue. No notifier or database call is made in this
                // case.
                mStoryCacheNodeArray.remove(0);

                mIsRequesting = false;

                task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                task.PostToBG(null);
                break;
            case StoryController.MSG_STORY_DELETE_FAILURE: {
                MoLog.d(TAG, "case StoryController.MSG_STORY_DELETE_FAILURE:");
                storyObject = (StoryObject) obj;
                if (storyObject != null) {
                    // The row is tagged with ERemove, so a later isAddSendFailed check, which
                    // looks at adds, is not affected by a failed delete.
                    DBTableStoryNet.getIns().tagSendFailedByLocalId(new StoryNetNode(
                            StoryNetNode.TOperationDataType.EStory,
                            StoryNetNode.TOperationType.ERemove,
                            storyObject.mLocalId,
                            storyObject,
                            storyObject.mTime));
                }

                mStoryCacheNodeArray.remove(0);

                mIsRequesting = false;

                task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                task.PostToBG(null);

                break;
            }
            case StoryController.MSG_STORY_ADD_COMMENT_SUCCESS:
                MoLog.d(TAG, "case StoryController.MSG_STORY_ADD_COMMENT_SUCCESS:");

                mStoryCacheNodeArray.remove(0);

                mIsRequesting = false;

                task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                task.PostToBG(null);
                break;
            case StoryController.MSG_STORY_ADD_COMMENT_FAILURE: {
                MoLog.d(TAG, "case StoryController.MSG_STORY_ADD_COMMENT_FAILURE:");

                // The head is dropped and the flag cleared before errorCode is read, so the
                // RESPONSE_CODE_ADD_COMMENT_FAILED early return below still leaves the queue advanced.
                mStoryCacheNodeArray.remove(0);

                mIsRequesting = false;

                // For this id the result is an array of the form {Integer error code,
                // StoryCommentObject}. The code casts both elements without checking them.
                Object[] list = (Object[]) obj;
                int errorCode = (Integer) list[0];
                StoryCommentObject commentObject = (StoryCommentObject) list[1];
                // For this server code the comment's row is not tagged as failed, so it is not
                // counted for a manual resend. The queue still advances.
                if (errorCode == AARequestWrapper.RESPONSE_CODE_ADD_COMMENT_FAILED) {
                    // 错误码RESPONSE_CODE_ADD_COMMENT_FAILED：不标记发送失败，直接处理下一条
                    task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                    task.PostToBG(null);

                    return;
                }
                if (commentObject != null) {
                    // Any other failure code marks the stored comment add as send-failed, keyed by
                    // its local id.
                    DBTableStoryNet.getIns().tagSendFailedByLocalId(new StoryNetNode(
                            StoryNetNode.TOperationDataType.EComment,
                            StoryNetNode.TOperationType.EAdd,
                            commentObject.mLocalId,
                            commentObject,
                            commentObject.mTime));
                }

                task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                task.PostToBG(null);
                break;
            }
            case StoryController.MSG_STORY_DELETE_COMMENT_SUCCESS:
                MoLog.d(TAG, "case StoryController.MSG_STORY_DELETE_COMMENT_SUCCESS:");

                mStoryCacheNodeArray.remove(0);

                mIsRequesting = false;

                task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                task.PostToBG(null);
                break;
            case StoryController.MSG_STORY_DELETE_COMMENT_FAILURE: {
                MoLog.d(TAG, "case StoryController.MSG_STORY_DELETE_COMMENT_FAILURE:");
                // For comment deletes, the result object is the comment itself rather than an
                // array.
                StoryCommentObject comment = (StoryCommentObject) obj;
                if (comment != null) {
                    DBTableStoryNet.getIns().tagSendFailedByLocalId(new StoryNetNode(
                            StoryNetNode.TOperationDataType.EComment,
                            StoryNetNode.TOperationType.ERemove,
                            comment.mLocalId,
                            comment,
                            comment.mTime));
                }

                mStoryCacheNodeArray.remove(0);

                mIsRequesting = false;

                task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                task.PostToBG(null);

                break;
            }
            case StoryController.MSG_STORY_ADD_LIKE_SUCCESS:
                MoLog.d(TAG, "case StoryController.MSG_STORY_ADD_LIKE_SUCCESS:");

                mStoryCacheNodeArray.remove(0);

                mIsRequesting = false;

                task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                task.PostToBG(null);
                break;
            case StoryController.MSG_STORY_ADD_LIKE_FAILURE: {
                MoLog.d(TAG, "case StoryController.MSG_STORY_ADD_LIKE_FAILURE:");
                // 存入数据库
                StoryCommentObject storyCommentObject = (StoryCommentObject) obj;
                if (storyCommentObject != null) {
                    // The failed like add is recorded on its (ELike, EAdd) row before the head is
                    // dropped.
                    DBTableStoryNet.getIns().tagSendFailedByLocalId(new StoryNetNode(
                            StoryNetNode.TOperationDataType.ELike,
                            StoryNetNode.TOperationType.EAdd,
                            storyCommentObject.mLocalId,
                            storyCommentObject,
                            storyCommentObject.mTime));
                }
                mStoryCacheNodeArray.remove(0);

                mIsRequesting = false;

                task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                task.PostToBG(null);

                break;
            }
            case StoryController.MSG_STORY_DELETE_LIKE_SUCCESS:
                MoLog.d(TAG, "case StoryController.MSG_STORY_DELETE_LIKE_SUCCESS:");

                mStoryCacheNodeArray.remove(0);

                mIsRequesting = false;

                task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                task.PostToBG(null);
                break;
            case StoryController.MSG_STORY_DELETE_LIKE_FAILURE: {
                MoLog.d(TAG, "case StoryController.MSG_STORY_DELETE_LIKE_FAILURE:");
                // 存入数据库
                StoryCommentObject storyCommentObject = (StoryCommentObject) obj;
                if (storyCommentObject != null) {
                    // The failed like removal is recorded on its (ELike, ERemove) row.
                    DBTableStoryNet.getIns().tagSendFailedByLocalId(new StoryNetNode(
                            StoryNetNode.TOperationDataType.ELike,
                            StoryNetNode.TOperationType.ERemove,
                            storyCommentObject.mLocalId,
                            storyCommentObject,
                            storyCommentObject.mTime));
                }
                mStoryCacheNodeArray.remove(0);

                mIsRequesting = false;

                task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
                task.PostToBG(null);

                break;
            }

            // Unknown ids fall through without touching the queue or the flag.
            default:
                break;
        }
    }

    /* **********************************************************************************************
     * Story SaveAndAutoResend  APIs
     * **********************************************************************************************
     */
    public void tagAllSendFailed() {
        // 将所有数据标记为发送失败
        if (DBTableStoryNet.getIns().hasInited()) {
            // The bulk tag runs only when the table is ready. The unsent-counter notification
            // below is sent either way.
            DBTableStoryNet.getIns().tagAllSendFailed();
        }
        // Listeners refresh their unsent count after every bulk tag, including when the table was
        // not ready.
        StoryControllerNotifier.getInstance().notifyStoryUnsentCounterUpdate();
    }

    // 存入本地数据库并存在数据队列
    void addOrUpdateStoryObject_EAdd(StoryObject storyObject) {
        // The one-argument form always queues the node as well as storing it.
        addOrUpdateStoryObject_EAdd(storyObject, true);
    }

    void addOrUpdateStoryObject_EAdd(StoryObject storyObject, boolean isNeedAddToCache) {
        // The node's key is its data type, operation and local id, and mData keeps the object that
        // will be sent.
        StoryNetNode storyCacheNode = new StoryNetNode(StoryNetNode.TOperationDataType.EStory, StoryNetNode.TOperationType.EAdd,
                storyObject.mLocalId, storyObject, storyObject.mTime);
        // EWaitingForSend makes addCacheStoryCacheNode treat the node as new, so a create-start
        // notification goes out.
        storyCacheNode.mSendStatus = StoryNetNode.TSendStatus.EWaitingForSend;
        // 存入数据库
        DBTableStoryNet.getIns().addOrUpdateData(storyCacheNode);

        // 存在数据队列
        if (isNeedAddToCache) {
            // When false, only the database row is written. The node is not queued or announced
            // now.
            addCacheStoryCacheNode(storyCacheNode);
        }
    }

    /**
     * Batch form of the story add: it uses one database call and one start notification for the
     * whole list.
     */
    void addOrUpdateStoryObjectArray_EAdd(ArrayList<StoryObject> storyCacheNodes) {
        ArrayList<StoryNetNode> storyCacheNodeArrayList = new ArrayList<>();
        for (StoryObject storyObject : storyCacheNodes) {
            StoryNetNode storyCacheNode = new StoryNetNode(StoryNetNode.TOperationDataType.EStory, StoryNetNode.TOperationType.EAdd,
                    storyObject.mLocalId, storyObject, storyObject.mTime);
            // Every node starts as EWaitingForSend, so all of them pass the filter in
            // addCacheStoryCacheNodeForMultiStoryAdd.
            storyCacheNode.mSendStatus = StoryNetNode.TSendStatus.EWaitingForSend;
            storyCacheNodeArrayList.add(storyCacheNode);
        }
        DBTableStoryNet.getIns().addOrUpdateData(storyCacheNodeArrayList);
        // Queues all nodes, runs couplingData once and posts one processing step for the whole
        // batch.
        addCacheStoryCacheNodeForMultiStoryAdd(storyCacheNodeArrayList);
    }

    // 从本地数据库中删除指定数据
    void removeStoryObject_EAdd(StoryObject storyObject) {
        // The node is built only to identify the (EStory, EAdd, localId) row to delete. It is
        // never queued.
        DBTableStoryNet.getIns().removeData(new StoryNetNode(StoryNetNode.TOperationDataType.EStory, StoryNetNode.TOperationType.EAdd,
                storyObject.mLocalId, storyObject, storyObject.mTime));
    }

    // 存入本地数据库并存在数据队列
    void addOrUpdateStoryObject_ERemove(StoryObject storyObject) {
        // A story removal is stored and queued like an add. couplingData may then cancel it
        // against an unsent add of the same local id.
        StoryNetNode storyCacheNode = new StoryNetNode(StoryNetNode.TOperationDataType.EStory, StoryNetNode.TOperationType.ERemove,
                storyObject.mLocalId, storyObject, storyObject.mTime);
        storyCacheNode.mSendStatus = StoryNetNode.TSendStatus.EWaitingForSend;
        // 存入数据库
        DBTableStoryNet.getIns().addOrUpdateData(storyCacheNode);
        // 存在数据队列
        addCacheStoryCacheNode(storyCacheNode);
    }

    // 从本地数据库中删除指定数据
    void removeStoryObject_ERemove(StoryObject storyObject) {
        DBTableStoryNet.getIns().removeData(new StoryNetNode(StoryNetNode.TOperationDataType.EStory, StoryNetNode.TOperationType.ERemove,
                storyObject.mLocalId, storyObject, storyObject.mTime));
    }

    // 存入本地数据库并存在数据队列
    void addOrUpdateComment_EAdd(StoryCommentObject storyCommentObject, Object storyNetNodeSign) {
        // Comment adds are keyed by the comment's local id and time, in the same way as stories.
        StoryNetNode storyCacheNode = new StoryNetNode(StoryNetNode.TOperationDataType.EComment, StoryNetNode.TOperationType.EAdd,
                storyCommentObject.mLocalId, storyCommentObject, storyCommentObject.mTime);
        storyCacheNode.mSendStatus = StoryNetNode.TSendStatus.EWaitingForSend;
        // 存入数据库
        DBTableStoryNet.getIns().addOrUpdateData(storyCacheNode);
        // The sign object is set after the database write, so it travels only with the in-memory
        // node. It reaches doAddCommentAsync and the failure notification from there.
        storyCacheNode.mSignObject = storyNetNodeSign;
        // 存在数据队列
        addCacheStoryCacheNode(storyCacheNode);
    }

    // 从本地数据库中删除指定数据
    void removeComment_EAdd(StoryCommentObject storyCommentObject) {
        DBTableStoryNet.getIns().removeData(new StoryNetNode(StoryNetNode.TOperationDataType.EComment, StoryNetNode.TOperationType.EAdd,
                storyCommentObject.mLocalId, storyCommentObject, storyCommentObject.mTime));
    }

    // 存入本地数据库并存在数据队列
    void addOrUpdateComment_ERemove(StoryCommentObject storyCommentObject) {
        // A queued comment removal can cancel a still-unsent comment add of the same local id in
        // couplingData.
        StoryNetNode storyCacheNode = new StoryNetNode(StoryNetNode.TOperationDataType.EComment, StoryNetNode.TOperationType.ERemove,
                storyCommentObject.mLocalId, storyCommentObject, storyCommentObject.mTime);
        storyCacheNode.mSendStatus = StoryNetNode.TSendStatus.EWaitingForSend;
        // 存入数据库
        DBTableStoryNet.getIns().addOrUpdateData(storyCacheNode);
        // 存在数据队列
        addCacheStoryCacheNode(storyCacheNode);
    }

    // 从本地数据库中删除指定数据
    void removeComment_ERemove(StoryCommentObject storyCommentObject) {
        DBTableStoryNet.getIns().removeData(new StoryNetNode(StoryNetNode.TOperationDataType.EComment, StoryNetNode.TOperationType.ERemove,
                storyCommentObject.mLocalId, storyCommentObject, storyCommentObject.mTime));
    }

    // 存入本地数据库并存在数据队列
    void addOrUpdateLike_EAdd(StoryCommentObject storyCommentObject) {
        // Like nodes hold a StoryCommentObject. couplingData pairs like add/remove nodes by
        // mUserId, not by local id.
        StoryNetNode storyCacheNode = new StoryNetNode(StoryNetNode.TOperationDataType.ELike, StoryNetNode.TOperationType.EAdd,
                storyCommentObject.mLocalId, storyCommentObject, storyCommentObject.mTime);
        storyCacheNode.mSendStatus = StoryNetNode.TSendStatus.EWaitingForSend;
        // 存入数据库
        DBTableStoryNet.getIns().addOrUpdateData(storyCacheNode);
        // 存在数据队列
        addCacheStoryCacheNode(storyCacheNode);
    }

    // 从本地数据库中删除指定数据
    void removeLike_EAdd(StoryCommentObject storyCommentObject) {
        DBTableStoryNet.getIns().removeData(new StoryNetNode(StoryNetNode.TOperationDataType.ELike, StoryNetNode.TOperationType.EAdd,
                storyCommentObject.mLocalId, storyCommentObject, storyCommentObject.mTime));
    }

    // 存入本地数据库并存在数据队列
    void addOrUpdateLike_ERemove(StoryCommentObject storyCommentObject) {
        // A like removal is queued in the same way, and it can cancel an unsent like add by the
        // same user.
        StoryNetNode storyCacheNode = new StoryNetNode(StoryNetNode.TOperationDataType.ELike, StoryNetNode.TOperationType.ERemove,
                storyCommentObject.mLocalId, storyCommentObject, storyCommentObject.mTime);
        storyCacheNode.mSendStatus = StoryNetNode.TSendStatus.EWaitingForSend;
        // 存入数据库
        DBTableStoryNet.getIns().addOrUpdateData(storyCacheNode);
        // 存在数据队列
        addCacheStoryCacheNode(storyCacheNode);
    }

    // 从本地数据库中删除指定数据
    void removeLike_ERemove(StoryCommentObject storyCommentObject) {
        DBTableStoryNet.getIns().removeData(new StoryNetNode(StoryNetNode.TOperationDataType.ELike, StoryNetNode.TOperationType.ERemove,
                storyCommentObject.mLocalId, storyCommentObject, storyCommentObject.mTime));
    }

    /**
     * Thin delegate to the database. No queue state is involved.
     */
    ArrayList<StoryObject> loadNeedManuallyResendStoryData() {
        return DBTableStoryNet.getIns().loadNeedManuallyResendStoryData();
    }

    /**
     * Reads the count from the database only. Nodes held only in memory are not counted
     * separately.
     */
    int getUnSendStoryCounter() {
        return DBTableStoryNet.getIns().getUnSendStoryCounter();
    }

    /**
     * Keeps both stored rows and every queued node for this local id pointing at the new object,
     * so a later send uses the updated data.
     */
    void syncStoryObject(StoryObject storyObject) {
        // 同步类型为EAdd情况下的数据
        DBTableStoryNet.getIns().syncCacheNodeDataByLocalId(new StoryNetNode(StoryNetNode.TOperationDataType.EStory, StoryNetNode.TOperationType.EAdd,
                storyObject.mLocalId, storyObject, storyObject.mTime));
        // 同步类型为ERemove情况下的数据
        DBTableStoryNet.getIns().syncCacheNodeDataByLocalId(new StoryNetNode(StoryNetNode.TOperationDataType.EStory, StoryNetNode.TOperationType.ERemove,
                storyObject.mLocalId, storyObject, storyObject.mTime));
        // 同步内存缓存内数据
        for (StoryNetNode tmpStoryNetNode : mStoryCacheNodeArray) {
            // 如果存在，则同步该数据至内存
            if (tmpStoryNetNode.mLocalId == storyObject.mLocalId) {
                // Only mLocalId is compared, so a node of any data type with the same local id
                // gets this object. Example: a queued EStory ERemove and a queued EStory EAdd for
                // local id 7 are both updated.
                tmpStoryNetNode.mData = storyObject;
            }
        }
    }

    /**
     * Same as syncStoryObject, for comment rows and nodes.
     */
    void syncComment(StoryCommentObject storyCommentObject) {
        // 同步类型为EAdd情况下的数据
        DBTableStoryNet.getIns().syncCacheNodeDataByLocalId(new StoryNetNode(StoryNetNode.TOperationDataType.EComment, StoryNetNode.TOperationType.EAdd,
                storyCommentObject.mLocalId, storyCommentObject, storyCommentObject.mTime));
        // 同步类型为ERemove情况下的数据
        DBTableStoryNet.getIns().syncCacheNodeDataByLocalId(new StoryNetNode(StoryNetNode.TOperationDataType.EComment, StoryNetNode.TOperationType.ERemove,
                storyCommentObject.mLocalId, storyCommentObject, storyCommentObject.mTime));
        // 同步内存缓存内数据
        for (StoryNetNode tmpStoryNetNode : mStoryCacheNodeArray) {
            // 如果存在，则同步该数据至内存
            if (tmpStoryNetNode.mLocalId == storyCommentObject.mLocalId) {
                // As with stories, the match is on local id alone, regardless of the node's data
                // type.
                tmpStoryNetNode.mData = storyCommentObject;
            }
        }
    }

    /**
     * Same as syncComment, but updates the ELike rows.
     */
    void syncLike(StoryCommentObject storyCommentObject) {
        // 同步类型为EAdd情况下的数据
        DBTableStoryNet.getIns().syncCacheNodeDataByLocalId(new StoryNetNode(StoryNetNode.TOperationDataType.ELike, StoryNetNode.TOperationType.EAdd,
                storyCommentObject.mLocalId, storyCommentObject, storyCommentObject.mTime));
        // 同步类型为ERemove情况下的数据
        DBTableStoryNet.getIns().syncCacheNodeDataByLocalId(new StoryNetNode(StoryNetNode.TOperationDataType.ELike, StoryNetNode.TOperationType.ERemove,
                storyCommentObject.mLocalId, storyCommentObject, storyCommentObject.mTime));
        // 同步内存缓存内数据
        for (StoryNetNode tmpStoryNetNode : mStoryCacheNodeArray) {
            // 如果存在，则同步该数据至内存
            if (tmpStoryNetNode.mLocalId == storyCommentObject.mLocalId) {
                // Queued nodes of any type with the same local id get the new like object.
                tmpStoryNetNode.mData = storyCommentObject;
            }
        }
    }

    /**
     * Used by the flush path to decide whether a queued story removal can be completed locally.
     */
    boolean isAddSendFailed(StoryObject storyObject) {
        return DBTableStoryNet.getIns().isAddSendFailed(storyObject.mLocalId);
    }

    /* **********************************************************************************************
     * SaveAndAutoResend  Method
     * *****************************************************
     * *****************************************************
     */
    // if login success, do doSend
    private void startPool() {
        // 1. init param;
        mIsPooling = true;
        // Reset because the queue is rebuilt. A result from a request started before the reset no
        // longer matches the head and is ignored by the guard in handlerTask.
        mIsRequesting = false;
        // 2. empty array
        mStoryCacheNodeArray.clear();
        // 3. get data from DB;
        ArrayList<StoryNetNode> dbResultStoryNetNode = DBTableStoryNet.getIns().loadAutoResendData();
        // If the database has nothing to resend, coupling is skipped, but the processing step is
        // still posted and simply finds an empty queue.
        if (dbResultStoryNetNode.size() > 0) {
            // Database order becomes send order, and couplingData then removes any pairs that
            // cancel out.
            mStoryCacheNodeArray.addAll(dbResultStoryNetNode);
            // 4. coupling Data
            couplingData();
        }
        // 5. do doSend();
        KTask task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
        // This first step starts the chain that each result case continues.
        task.PostToBG(null);
    }

    // if disconnect or logout, do something
    private void stopPool() {
        // Pooling is turned off before clearing, so a step already posted takes the flush branch
        // on an empty queue instead of sending.
        mIsPooling = false;
        mStoryCacheNodeArray.clear();
        // 将本地存在的数据标记为发送失败
        tagAllSendFailed();
    }

    /* **********************************************************************************************
     * Save & Auto Resend data Inner Method
     * **********************************************************************************************
     */
    private void addCacheStoryCacheNode(StoryNetNode storyCacheNode) {
        // 添加该数据至内存缓存
        mStoryCacheNodeArray.add(storyCacheNode);
        // 此数据是否被认为过手动重发数据，或者状态为等待发送，则当作新数据
        if ((storyCacheNode.mSupportAutoResendStatus == StoryNetNode.TSupportAutoResendStatus.ESupport)
                || (storyCacheNode.mSendStatus == StoryNetNode.TSendStatus.EWaitingForSend)) {
            // Start notifications go out only for nodes that are new or allowed to be resent
            // automatically. Other nodes are queued without an announcement.
            if (storyCacheNode.mOperationDataType == StoryNetNode.TOperationDataType.EStory) {
                if (storyCacheNode.mOperationType == StoryNetNode.TOperationType.EAdd) {
                    // 发布创建开始通知
                    StoryControllerNotifier.getInstance().notifyStoryCreateStart((StoryObject) storyCacheNode.mData);
                } else if (storyCacheNode.mOperationType == StoryNetNode.TOperationType.ERemove) {
                    // 发布删除开始通知
                    StoryControllerNotifier.getInstance().notifyStoryDeleteStart((StoryObject) storyCacheNode.mData);
                }
            }
            // Comment adds and removals each get their own start notification.
            if (storyCacheNode.mOperationDataType == StoryNetNode.TOperationDataType.EComment) {
                if (storyCacheNode.mOperationType == StoryNetNode.TOperationType.EAdd) {
                    StoryControllerNotifier.getInstance().notifyStoryAddCommentStart((StoryCommentObject) storyCacheNode.mData);
                } else if (storyCacheNode.mOperationType == StoryNetNode.TOperationType.ERemove) {
                    StoryControllerNotifier.getInstance().notifyStoryRemoveCommentStart((StoryCommentObject) storyCacheNode.mData);
                }
            }
            // Like adds and removals likewise get their own start notification.
            if (storyCacheNode.mOperationDataType == StoryNetNode.TOperationDataType.ELike) {
                if (storyCacheNode.mOperationType == StoryNetNode.TOperationType.EAdd) {
                    StoryControllerNotifier.getInstance().notifyStoryAddLikeStart((StoryCommentObject) storyCacheNode.mData);
                } else if (storyCacheNode.mOperationType == StoryNetNode.TOperationType.ERemove) {
                    StoryControllerNotifier.getInstance().notifyStoryRemoveLikeStart((StoryCommentObject) storyCacheNode.mData);
                }
            }
        }
        // 数据拼接娇正
        couplingData();
        // 往队列发消息
        KTask task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
        task.PostToBG(null);
    }

    /**
     * Queues the whole batch first, so couplingData below sees every new node at once.
     */
    private void addCacheStoryCacheNodeForMultiStoryAdd(ArrayList<StoryNetNode> storyCacheNodes) {
        // 添加该数据至内存缓存
        mStoryCacheNodeArray.addAll(storyCacheNodes);
        // 为批量本地添加action通知
        ArrayList<StoryObject> storyObjectList = new ArrayList<>();
        for (StoryNetNode storyCacheNode : storyCacheNodes) {
            // 此数据是否被认为过手动重发数据，或者状态为等待发送，则当作新数据
            if ((storyCacheNode.mSupportAutoResendStatus != StoryNetNode.TSupportAutoResendStatus.ESupport)
                    && (storyCacheNode.mSendStatus != StoryNetNode.TSendStatus.EWaitingForSend)) {
                // Skips nodes that are neither auto-resendable nor waiting to be sent, matching
                // the single-node rule in addCacheStoryCacheNode.
                continue;
            }
            if (storyCacheNode.mOperationDataType != StoryNetNode.TOperationDataType.EStory) {
                // Only story adds belong in the batch notification. Other data types and
                // operations are filtered out.
                continue;
            }
            if (storyCacheNode.mOperationType != StoryNetNode.TOperationType.EAdd) {
                continue;
            }
            storyObjectList.add((StoryObject) storyCacheNode.mData);
        }
        // Sent even when the filtered list is empty.
        StoryControllerNotifier.getInstance().notifyStoryCreateStart(storyObjectList);

        // 数据拼接娇正
        couplingData();
        // 往队列发消息
        KTask task = new KTask(this, MSG_DEAL_WITH_CACHE_NODE);
        task.PostToBG(null);
    }

    /**
     * Scans every ordered pair (i, j) with i < j. An unsent add at i is cancelled by a later node
     * with the same identity: a remove deletes both nodes, and a duplicate add deletes the earlier
     * one. Example: [add 7, add 9, remove 7] matches at i=0, j=2, both nodes for 7 go, and the
     * scan resumes at index 0 with [add 9].
     */
    private void couplingData() {
        for (int i = 0; i < mStoryCacheNodeArray.size(); i++) {
            // 根据操作数据类型分类处理storyCacheNode数据
            StoryNetNode storyCacheNode1 = mStoryCacheNodeArray.get(i);
            for (int j = i + 1; j < mStoryCacheNodeArray.size(); j++) {
                StoryNetNode storyCacheNode2 = mStoryCacheNodeArray.get(j);
                if (storyCacheNode1.mOperationDataType == StoryNetNode.TOperationDataType.EStory
                        && storyCacheNode2.mOperationDataType == StoryNetNode.TOperationDataType.EStory) {
                    // 如果storyCacheNode1类型为添加，并不处于发送中，
                    // storyCacheNode2的类型为删除，并且两个数据的localId相同
                    if (storyCacheNode1.mOperationType == StoryNetNode.TOperationType.EAdd
                            && storyCacheNode1.mSendStatus != StoryNetNode.TSendStatus.ESending
                            && storyCacheNode2.mOperationType == StoryNetNode.TOperationType.ERemove
                            && storyCacheNode1.mLocalId == storyCacheNode2.mLocalId) {
                        // 集合移除操作
                        mStoryCacheNodeArray.remove(storyCacheNode1);
                        // Decrementing i makes the outer loop's i++ land on the node that slid
                        // into position i, so no node is skipped after the removal.
                        i--;
                        // Removes by equality rather than by index, because removing node 1 has
                        // already shifted j.
                        mStoryCacheNodeArray.remove(storyCacheNode2);
                        // 数据库移除操作
                        DBTableStoryNet.getIns().removeByPrimaryKey(storyCacheNode1);
                        DBTableStoryNet.getIns().removeByPrimaryKey(storyCacheNode2);
                        // 跳出
                        break;
                    } else if (storyCacheNode1.mOperationType == StoryNetNode.TOperationType.EAdd
                            && storyCacheNode1.mSendStatus != StoryNetNode.TSendStatus.ESending
                            && storyCacheNode2.mOperationType == StoryNetNode.TOperationType.EAdd
                            && storyCacheNode1.mLocalId == storyCacheNode2.mLocalId) {
                        // 集合移除操作
                        mStoryCacheNodeArray.remove(storyCacheNode1);
                        // For a repeated add of the same local id only the earlier node is
                        // dropped, so the newest data is the one that is sent.
                        i--;
                        // 数据库移除操作
                        DBTableStoryNet.getIns().removeByPrimaryKey(storyCacheNode1);
                        // 跳出
                        break;
                    }
                } else if (storyCacheNode1.mOperationDataType == StoryNetNode.TOperationDataType.EComment
                        && storyCacheNode2.mOperationDataType == StoryNetNode.TOperationDataType.EComment) {
                    // 如果storyCacheNode1类型为添加，并不处于发送中，
                    // storyCacheNode2的类型为删除，并且两个数据的localId相同
                    if (storyCacheNode1.mOperationType == StoryNetNode.TOperationType.EAdd
                            && storyCacheNode1.mSendStatus != StoryNetNode.TSendStatus.ESending
                            && storyCacheNode2.mOperationType == StoryNetNode.TOperationType.ERemove
                            && storyCacheNode1.mLocalId == storyCacheNode2.mLocalId) {
                        // 集合移除操作
                        mStoryCacheNodeArray.remove(storyCacheNode1);
                        // Comments follow the same add/remove cancellation and index adjustment as
                        // stories.
                        i--;
                        mStoryCacheNodeArray.remove(storyCacheNode2);
                        // 数据库移除操作
                        DBTableStoryNet.getIns().removeByPrimaryKey(storyCacheNode1);
                        DBTableStoryNet.getIns().removeByPrimaryKey(storyCacheNode2);
                        // 跳出
                        break;
                    } else if (storyCacheNode1.mOperationType == StoryNetNode.TOperationType.EAdd
                            && storyCacheNode1.mSendStatus != StoryNetNode.TSendStatus.ESending
                            && storyCacheNode2.mOperationType == StoryNetNode.TOperationType.EAdd
                            && storyCacheNode1.mLocalId == storyCacheNode2.mLocalId) {
                        // 集合移除操作
                        mStoryCacheNodeArray.remove(storyCacheNode1);
                        // For comments, too, a repeated add drops the earlier node and keeps the
                        // later one.
                        i--;
                        // 数据库移除操作
                        DBTableStoryNet.getIns().removeByPrimaryKey(storyCacheNode1);
                        // 跳出
                        break;
                    }
                } else if (storyCacheNode1.mOperationDataType == StoryNetNode.TOperationDataType.ELike
                        && storyCacheNode2.mOperationDataType == StoryNetNode.TOperationDataType.ELike) {
                    // Likes are matched by user rather than by local id, so these casts are needed
                    // before the like nodes can be compared.
                    StoryCommentObject likeObject1 = (StoryCommentObject) storyCacheNode1.mData;
                    StoryCommentObject likeObject2 = (StoryCommentObject) storyCacheNode2.mData;
                    // 如果storyCacheNode1类型为添加，并不处于发送中，
                    // storyCacheNode2的类型为删除，并且两个数据的mUserId相同
                    if (storyCacheNode1.mOperationType == StoryNetNode.TOperationType.EAdd
                            && storyCacheNode1.mSendStatus != StoryNetNode.TSendStatus.ESending
                            && storyCacheNode2.mOperationType == StoryNetNode.TOperationType.ERemove
                            && likeObject1.mUserId == likeObject2.mUserId) {
                        // 集合移除操作
                        mStoryCacheNodeArray.remove(storyCacheNode1);
                        // An unsent like followed by its removal by the same user cancels both.
                        // There is no duplicate-add rule for likes.
                        i--;
                        mStoryCacheNodeArray.remove(storyCacheNode2);
                        // 数据库移除操作
                        DBTableStoryNet.getIns().removeByPrimaryKey(storyCacheNode1);
                        DBTableStoryNet.getIns().removeByPrimaryKey(storyCacheNode2);
                        // 跳出
                        break;
                    }
                }
            }
        }
    }

    /**
     * Dispatches the head node to the StoryController async call for its type and operation. Each
     * call gets this handler, whose result cases above complete the step.
     */
    private void dealWithNode(StoryNetNode storyNetNode) {
        MoLog.d(TAG, "mStoryCacheNodeArray.size = " + mStoryCacheNodeArray.size());
        switch (storyNetNode.mOperationDataType) {
            case EStory:
                StoryObject storyObject = (StoryObject) storyNetNode.mData;
                if (storyNetNode.mOperationType == StoryNetNode.TOperationType.EAdd) {
                    // 发布
                    MoLog.d(TAG, "add story object");
                    // The create result comes back as MSG_STORY_CREATE_SUCCESS or
                    // MSG_STORY_CREATE_FAILURE.
                    StoryController.getInstance().doCreateStoryAsync(this, storyObject);
                } else if (storyNetNode.mOperationType == StoryNetNode.TOperationType.ERemove) {
                    // 删除
                    MoLog.d(TAG, "remove story object");
                    // The delete result comes back as MSG_STORY_DELETE_SUCCESS or
                    // MSG_STORY_DELETE_FAILURE, with the story object on failure.
                    StoryController.getInstance().doDeleteStoryAsync(this, storyObject);
                }
                break;

            case EComment:
                StoryCommentObject commentObject = (StoryCommentObject) storyNetNode.mData;
                if (storyNetNode.mOperationType == StoryNetNode.TOperationType.EAdd) {
                    // 添加评论
                    MoLog.d(TAG, "add story comment");
                    // The sign object set in addOrUpdateComment_EAdd is passed through with the
                    // comment.
                    StoryController.getInstance().doAddCommentAsync(this, commentObject,
                            storyNetNode.mSignObject);
                } else if (storyNetNode.mOperationType == StoryNetNode.TOperationType.ERemove) {
                    // 删除评论
                    MoLog.d(TAG, "remove story comment");
                    // The failure result carries the comment itself, which is then tagged in the
                    // database.
                    StoryController.getInstance().doDeleteCommentAsync(this, commentObject);
                }
                break;

            case ELike:
                StoryCommentObject likeObject = (StoryCommentObject) storyNetNode.mData;
                if (storyNetNode.mOperationType == StoryNetNode.TOperationType.EAdd) {
                    // 添加赞
                    MoLog.d(TAG, "add story like");
                    // The like is sent as the StoryCommentObject held in the node.
                    StoryController.getInstance().doAddLikeAsync(this, likeObject);
                } else if (storyNetNode.mOperationType == StoryNetNode.TOperationType.ERemove) {
                    // 删除赞
                    MoLog.d(TAG, "remove story like");
                    // The removal result is handled by the MSG_STORY_DELETE_LIKE_* cases.
                    StoryController.getInstance().doDeleteLikeAsync(this, likeObject);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Comment version of the failed-add check, used only by the flush path for queued comment
     * removals.
     */
    private boolean isAddSendFailed(StoryCommentObject storyCommentObject) {
        return DBTableStoryNet.getIns().isAddSendFailed(storyCommentObject.mLocalId);
    }
}
