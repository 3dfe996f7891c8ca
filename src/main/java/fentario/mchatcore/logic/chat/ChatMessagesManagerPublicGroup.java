/*
 * Keeps, for each public group, the range of message sequence numbers held locally, and pulls
 * newer messages from the server in pages to extend that range. On login, one update task asks
 * which groups have new messages, and a paged pull then runs for each group that is behind. Pushed
 * notifications that arrive while that task runs are queued and replayed once every group pull has
 * finished. The request id of the running task is shared state: each callback checks it through
 * checkMsgUpdateTaskIdAvailable and returns without acting when its id no longer matches or the
 * user has logged out.
 */
package fentario.mchatcore.logic.chat;

import android.annotation.SuppressLint;
import android.util.Log;

import com.fentario.proto.group.msg.MsgUpdateInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.database.onymous.DBTableMsgSeq;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.model.chat.MoChatMsgSeq;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;
import fentario.mchatcore.net.monet.fun2.TaskGroupMsgGetMsg;
import fentario.mchatcore.net.monet.fun2.TaskGroupMsgGetMsgUpdate;
import fentario.mchatcore.util.FileUtil;

class ChatMessagesManagerPublicGroup {
    /**
     * Holds the id returned by start() of the running update task, or 0 when none runs.
     * onNotifyMsg treats any value above 0 as running, and checkMsgUpdateTaskIdAvailable lets
     * through only callbacks carrying this id, or any id while it is 0.
     */
    private int mCurrentMsgUpdateTaskId = 0;
    /**
     * Set on logout and cleared on the next login; while set, no fetch may proceed.
     */
    private volatile boolean mIsLoggedOut = false;
    /**
     * Lists the groups whose pull the current update task started. The update task counts as
     * finished only when this list is empty again.
     */
    private List<Integer> mCurrentGetMsgUpdateGroup = new ArrayList<>();
    /**
     * Stores notifications received while an update task runs, one per group id, keeping the
     * highest seq seen. They are replayed with task id 0 by onMsgUpdateTaskFinish.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, MsgUpdateInfo> mMsgOnNotifyHashMap = Collections.synchronizedMap(new HashMap<Integer, MsgUpdateInfo>());
    /**
     * Maps each group id to its locally known start and end seq. The end seq is where the next
     * pull for that group begins, and every successful page updates it and writes it to
     * DBTableMsgSeq.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, MoChatMsgSeq> mPublicGroupMsgSeqData = Collections.synchronizedMap(new HashMap<Integer, MoChatMsgSeq>());

    /**
     * Passed to each TaskGroupMsgGetMsg as the count of messages to request in one page.
     */
    private final static int GET_MSG_COUNTER = 20;

    /**
     * Merges the stored ranges into the in-memory map without clearing it first, so a stored row
     * replaces any entry with the same key. Rows whose public group id is -1 are skipped, and a
     * null or empty result leaves the map unchanged.
     */
    public void loadCachedData() {
        Log.d("wwwwwwwwwwwwqqqqqqqqq", "ChatMessagesManagerPublicGroup loadCachedData: { getId = " + Thread.currentThread().getId() + "; getName = " + Thread.currentThread().getName());
        ArrayList<MoChatMsgSeq> moChatMsgSeqs = DBTableMsgSeq.getIns().loadAllMsgSeqData();
        if (moChatMsgSeqs != null && moChatMsgSeqs.size() > 0) {
            for (MoChatMsgSeq moChatMsgSeq : moChatMsgSeqs) {
                int group_id = moChatMsgSeq.getPublicGroupId();
                if (group_id != -1) {
                    Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "loadCachedData: moChatMsgSeq.getStartSeq() = " + moChatMsgSeq.getStartSeq() + "; moChatMsgSeq.getEndSeq() = " + moChatMsgSeq.getEndSeq());
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "loadCachedData: moChatMsgSeq.getStartSeq() = " + moChatMsgSeq.getStartSeq() + "; moChatMsgSeq.getEndSeq() = " + moChatMsgSeq.getEndSeq());
                    mPublicGroupMsgSeqData.put(group_id, moChatMsgSeq);
                }
            }
        }
    }

    /**
     * Returns the live synchronized map, so callers see and share later changes made by pulls and
     * by onLogout.
     */
    public Map<Integer, MoChatMsgSeq> getPublicGroupMsgSeqData() {
        return mPublicGroupMsgSeqData;
    }

    /**
     * Setting the flag first makes every callback still in flight fail
     * checkMsgUpdateTaskIdAvailable. The resets then drop the running task id, the pending groups,
     * the queued notifications and the in-memory ranges. The ranges stored in the database stay,
     * so loadCachedData can restore them.
     */
    public void onLogout() {
        mIsLoggedOut = true;
        mCurrentMsgUpdateTaskId = 0;
        mCurrentGetMsgUpdateGroup.clear();
        mMsgOnNotifyHashMap.clear();
        mPublicGroupMsgSeqData.clear();
    }

    /**
     * Clears the logout flag before starting the update task, because the task's callbacks are
     * refused while the flag is set. Each outcome, whether timeout, failure, error or finished
     * pulls, ends in onMsgUpdateTaskFinish unless the task id has gone stale.
     */
    public void onLoginSuccess() {
        mIsLoggedOut = false;
        Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "public void onLoginSuccess() {");
        FileUtil.writeLog(CacheLog.getMessageLogFile(), "public void onLoginSuccess() {");
        TaskGroupMsgGetMsgUpdate taskGroupAddAdmin = new TaskGroupMsgGetMsgUpdate(new TaskGroupMsgGetMsgUpdate.ICallback() {
            @Override
            public void onTimeOut(TaskGroupMsgGetMsgUpdate task) {
                Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "TaskGroupMsgGetMsgUpdate onTimeOut");
                FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsgUpdate onTimeOut");
                // A callback from a task that is no longer current does nothing, so it cannot
                // reset the id of a newer task.
                if (!checkMsgUpdateTaskIdAvailable(task.getRequestId())) {
                    Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "TaskGroupMsgGetMsgUpdate onTimeOut if (!checkMsgUpdateTaskIdAvailable(task.getRequestId())) {");
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsgUpdate onTimeOut if (!checkMsgUpdateTaskIdAvailable(task.getRequestId())) {");
                    return;
                }
                onMsgUpdateTaskFinish();
            }

            @Override
            public void onSuccess(TaskGroupMsgGetMsgUpdate task, int err_no, String err_msg, List<MsgUpdateInfo> msg_update_info) {
                Log.d("wwwwwwwwwwwwqqqqqqqqq", "TaskGroupMsgGetMsgUpdate onSuccess: { getId = " + Thread.currentThread().getId() + "; getName = " + Thread.currentThread().getName());
                Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "TaskGroupMsgGetMsgUpdate onSuccess");
                FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsgUpdate onSuccess");
                if (!checkMsgUpdateTaskIdAvailable(task.getRequestId())) {
                    Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "TaskGroupMsgGetMsgUpdate onSuccess if (!checkMsgUpdateTaskIdAvailable(task.getRequestId())) {");
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsgUpdate onSuccess if (!checkMsgUpdateTaskIdAvailable(task.getRequestId())) {");
                    return;
                }
                // Any non-zero err_no ends the task at once without pulling any group.
                if (err_no == 0) {
                    boolean hasGroupPull = false;
                    if (msg_update_info != null) {
                        Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "TaskGroupMsgGetMsgUpdate onSuccess if (msg_update_info != null) { msg_update_info.size() = " + msg_update_info.size());
                        FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsgUpdate onSuccess if (msg_update_info != null) { msg_update_info.size() = " + msg_update_info.size());
                        for (MsgUpdateInfo msgUpdateInfo : msg_update_info) {
                            Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "TaskGroupMsgGetMsgUpdate onSuccess group_id = " + msgUpdateInfo.group_id + "; start_seq = " + msgUpdateInfo.start_seq + "; seq = " + msgUpdateInfo.seq);
                            FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsgUpdate onSuccess group_id = " + msgUpdateInfo.group_id + "; start_seq = " + msgUpdateInfo.start_seq + "; seq = " + msgUpdateInfo.seq);
                            // Only groups whose pull actually started are tracked. For example,
                            // with three groups of which one is already up to date, two ids are
                            // added and the task ends when both pulls report back.
                            if (doGetGroupMessageAsync(task.getRequestId(), msgUpdateInfo)) {
                                mCurrentGetMsgUpdateGroup.add(msgUpdateInfo.group_id);
                                hasGroupPull = true;
                            }
                        }
                        // When no pull started, no TaskGroupMsgGetMsg callback will arrive to end
                        // the task, so it is finished here.
                        if (!hasGroupPull) {
                            onMsgUpdateTaskFinish();
                        }
                    } else {
                        Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "TaskGroupMsgGetMsgUpdate onSuccess msg_update_info == null");
                        FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsgUpdate onSuccess msg_update_info == null");
                        onMsgUpdateTaskFinish();
                    }
                } else {
                    Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "TaskGroupMsgGetMsgUpdate onSuccess if (msg_update_info == null) {");
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsgUpdate onSuccess if (msg_update_info == null) {");
                    onMsgUpdateTaskFinish();
                }
            }

            @Override
            public void onFailed(TaskGroupMsgGetMsgUpdate task, int err_no) {
                Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "TaskGroupMsgGetMsgUpdate onFailed");
                FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsgUpdate onFailed");
                if (!checkMsgUpdateTaskIdAvailable(task.getRequestId())) {
                    Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "TaskGroupMsgGetMsgUpdate onFailed if (!checkMsgUpdateTaskIdAvailable(task.getRequestId())) {");
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsgUpdate onFailed if (!checkMsgUpdateTaskIdAvailable(task.getRequestId())) {");
                    return;
                }
                onMsgUpdateTaskFinish();
            }
        });
        // The returned id becomes the current task id. From then on, notifications are queued and
        // only callbacks carrying this id pass the check.
        mCurrentMsgUpdateTaskId = taskGroupAddAdmin.start();
    }

    /**
     * The update info carries only the group id and seq, with no start seq. The pull therefore
     * begins at the local end seq, or at 0 for a group with no local range.
     */
    public void onNotifyMsg(Integer group_id, Long seq) {
        MsgUpdateInfo msgUpdateInfo = new MsgUpdateInfo.Builder()
                .group_id(group_id)
                .seq(seq)
                .build();
        Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "public void onNotifyMsg(Integer group_id, Long seq) { group_id = " + group_id + "; seq = " + seq + "; mCurrentMsgUpdateTaskId = " + mCurrentMsgUpdateTaskId);
        FileUtil.writeLog(CacheLog.getMessageLogFile(), "public void onNotifyMsg(Integer group_id, Long seq) { group_id = " + group_id + "; seq = " + seq + "; mCurrentMsgUpdateTaskId = " + mCurrentMsgUpdateTaskId);
        // While an update task runs, notifications are only queued. This keeps pulls started with
        // id 0 from being refused by checkMsgUpdateTaskIdAvailable.
        if (mCurrentMsgUpdateTaskId > 0) {
            if (mMsgOnNotifyHashMap.containsKey(group_id)) {
                MsgUpdateInfo msgUpdateInfoOld = mMsgOnNotifyHashMap.get(group_id);
                // Keeps the larger seq per group. For example, an old seq of 40 with a new seq of
                // 35 keeps 40, and an equal seq keeps the old entry.
                if (msgUpdateInfo.seq > msgUpdateInfoOld.seq) {
                    //不变
                } else {
                    msgUpdateInfo = msgUpdateInfoOld;
                }
            }
            mMsgOnNotifyHashMap.put(group_id, msgUpdateInfo);
        } else {
            // No task is running, so the pull starts at once under id 0, which passes the check
            // while the current id is 0.
            doGetGroupMessageAsync(0, msgUpdateInfo);
        }
    }

    /**
     * Works out which range to pull and starts it. It returns true only when a pull was started,
     * and false for a null info, a stale task id, an empty server range or a group that is already
     * up to date.
     */
    private boolean doGetGroupMessageAsync(int taskId, final MsgUpdateInfo msgUpdateInfo) {
        if (msgUpdateInfo == null) {
            Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "private boolean doGetGroupMessageAsync(int taskId, final MsgUpdateInfo msgUpdateInfo) if (msgUpdateInfo == null) {");
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "private boolean doGetGroupMessageAsync(int taskId, final MsgUpdateInfo msgUpdateInfo) if (msgUpdateInfo == null) {");
            return false;
        }
        Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "private boolean doGetGroupMessageAsync(int taskId, final MsgUpdateInfo msgUpdateInfo) { taskId = " + taskId + "; msgUpdateInfo.group_id = " + msgUpdateInfo.group_id + "; msgUpdateInfo.start_seq = " + msgUpdateInfo.start_seq + "; msgUpdateInfo.seq = " + msgUpdateInfo.seq);
        FileUtil.writeLog(CacheLog.getMessageLogFile(), "private boolean doGetGroupMessageAsync(int taskId, final MsgUpdateInfo msgUpdateInfo) { taskId = " + taskId + "; msgUpdateInfo.group_id = " + msgUpdateInfo.group_id + "; msgUpdateInfo.start_seq = " + msgUpdateInfo.start_seq + "; msgUpdateInfo.seq = " + msgUpdateInfo.seq);
        // A task id of 0 passes only while no update task runs, and a nonzero id passes while it
        // is current or no task runs.
        if (!checkMsgUpdateTaskIdAvailable(taskId)) {
            Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "private boolean doGetGroupMessageAsync(int taskId, final MsgUpdateInfo msgUpdateInfo) if (checkMsgUpdateTaskIdAvailable(taskId)) {");
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "private boolean doGetGroupMessageAsync(int taskId, final MsgUpdateInfo msgUpdateInfo) if (checkMsgUpdateTaskIdAvailable(taskId)) {");
            return false;
        }
        // A null seq counts as 0 and a null start_seq leaves the start at 0, so an info lacking
        // seq always returns false at the next check.
        long newEndSeq = 0;
        if (msgUpdateInfo.seq != null) {
            newEndSeq = msgUpdateInfo.seq;
        }
        long newStartSeq = 0;
        if (msgUpdateInfo.start_seq != null) {
            // One below start_seq because the range start is exclusive and is also used as the
            // point to resume from. For example, start_seq 11 and seq 50 give newStartSeq 10 and
            // newEndSeq 50.
            newStartSeq = msgUpdateInfo.start_seq - 1;
        }
        // Stops here when the server range holds nothing, for example when seq equals start_seq
        // minus 1.
        if (newEndSeq <= newStartSeq) {
            Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "doGetGroupMessageAsync return   if (newEndSeq <= newStartSeq) {");
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "doGetGroupMessageAsync return   if (newEndSeq <= newStartSeq) {");
            return false;
        }
        long localEndSeq = 0L;
        MoChatMsgSeq moChatMsgSeq = mPublicGroupMsgSeqData.get(msgUpdateInfo.group_id);
        if (moChatMsgSeq != null) {
            localEndSeq = moChatMsgSeq.getEndSeq();
            Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "doGetGroupMessageAsync local group_id = " + moChatMsgSeq.getPublicGroupId() + "; start_seq = " + moChatMsgSeq.getStartSeq() + "; seq = " + moChatMsgSeq.getEndSeq());
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "doGetGroupMessageAsync local group_id = " + moChatMsgSeq.getPublicGroupId() + "; start_seq = " + moChatMsgSeq.getStartSeq() + "; seq = " + moChatMsgSeq.getEndSeq());
        }
        // The local copy already reaches the server's end, so there is nothing to fetch. A group
        // with no local range counts as having an end seq of 0.
        if (newEndSeq <= localEndSeq) {
            Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "doGetGroupMessageAsync return   if (newEndSeq <= localEndSeq) {");
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "doGetGroupMessageAsync return   if (newEndSeq <= localEndSeq) {");
            return false;
        }
        long msgStartSeq;
        boolean isRefreshLocalStartSeq = false;
        // The local end lies before the oldest message the server still offers, so the ranges do
        // not touch. For example, a local end of 5 with newStartSeq 10 pulls from 10 and flags the
        // local start for refresh. With a local end of 30, the pull starts at 30 and keeps the
        // local start.
        if (localEndSeq < newStartSeq) {
            msgStartSeq = newStartSeq;
            isRefreshLocalStartSeq = true;
        } else {
            msgStartSeq = localEndSeq;
        }
        doGetGroupMessageAsync(taskId, msgUpdateInfo.group_id, msgStartSeq, newEndSeq, isRefreshLocalStartSeq);
        return true;
    }

    /**
     * Requests one page of up to GET_MSG_COUNTER messages after msgStartSeq, up to msgEndSeq. It
     * calls itself from the last returned seq while the server reports more, and calls
     * onGetMsgNodeFinish once the group is done or any step fails.
     */
    private void doGetGroupMessageAsync(final int taskId, final int groupId, final long msgStartSeq, final long msgEndSeq, final boolean isRefreshLocalStartSeq) {
        Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "start doGetGroupMessageAsync taskId = " + taskId + "; groupId = " + groupId + "; msgStartSeq = " + msgStartSeq + "; isRefreshLocalStartSeq = " + isRefreshLocalStartSeq);
        FileUtil.writeLog(CacheLog.getMessageLogFile(), "start doGetGroupMessageAsync taskId = " + taskId + "; groupId = " + groupId + "; msgStartSeq = " + msgStartSeq + "; isRefreshLocalStartSeq = " + isRefreshLocalStartSeq);
        TaskGroupMsgGetMsg taskGroupMsgGetMsg = new TaskGroupMsgGetMsg(new TaskGroupMsgGetMsg.ICallback() {
            @Override
            public void onTimeOut(TaskGroupMsgGetMsg task) {
                Log.d("wwwwwwwwwwwwqqqqqqqqq", "public void onTimeOut(TaskGroupMsgGetMsg task) {");
                FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsg onTimeOut");
                if (!checkMsgUpdateTaskIdAvailable(taskId)) {
                    Log.d("wwwwwwwwwwwwqqqqqqqqq", "TaskGroupMsgGetMsg onTimeOut if (!checkMsgUpdateTaskIdAvailable(taskId)) { taskId = " + taskId + "; mCurrentMsgUpdateTaskId = " + mCurrentMsgUpdateTaskId);
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsg onTimeOut if (!checkMsgUpdateTaskIdAvailable(taskId)) { taskId = " + taskId + "; mCurrentMsgUpdateTaskId = " + mCurrentMsgUpdateTaskId);
                    return;
                }
                onGetMsgNodeFinish(taskId, groupId);
            }

            // Lets the running task ask whether its result is still wanted, using the same id and
            // login check as the callbacks.
            @Override
            public boolean checkTaskIsAvailable() {
                return checkMsgUpdateTaskIdAvailable(taskId);
            }

            @Override
            public void onSuccess(TaskGroupMsgGetMsg task, int err_no, String err_msg, boolean is_has_more, long index, ArrayList<AChatMessage2> chatMessage2ArrayList) {
                Log.d("wwwwwwwwwwwwqqqqqqqqq", "TaskGroupMsgGetMsg 1111 onSuccess: { getId = " + Thread.currentThread().getId() + "; getName = " + Thread.currentThread().getName());
                Log.d("wwwwwwwwwwwwqqqqqqqqq", "onSuccess err_no = " + err_no + "; taskId = " + taskId + "; mCurrentMsgUpdateTaskId = " + mCurrentMsgUpdateTaskId);
                FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsg onSuccess err_no = " + err_no + "; taskId = " + taskId + "; mCurrentMsgUpdateTaskId = " + mCurrentMsgUpdateTaskId);
                if (!checkMsgUpdateTaskIdAvailable(taskId)) {
                    Log.d("wwwwwwwwwwwwqqqqqqqqq", "TaskGroupMsgGetMsg onSuccess if (!checkMsgUpdateTaskIdAvailable(taskId)) { taskId = " + taskId + "; mCurrentMsgUpdateTaskId = " + mCurrentMsgUpdateTaskId);
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsg onSuccess if (!checkMsgUpdateTaskIdAvailable(taskId)) { taskId = " + taskId + "; mCurrentMsgUpdateTaskId = " + mCurrentMsgUpdateTaskId);
                    return;
                }
                if (err_no == 0) {
                    Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "TaskGroupMsgGetMsg onSuccess groupId = " + groupId + "; msgStartSeq = " + msgStartSeq + "; isRefreshLocalStartSeq = " + isRefreshLocalStartSeq + "; isHasMore = " + is_has_more + "; lastSeq = " + index + "; chatMessage2ArrayList size() = " + chatMessage2ArrayList.size());
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsg onSuccess groupId = " + groupId + "; msgStartSeq = " + msgStartSeq + "; isRefreshLocalStartSeq = " + isRefreshLocalStartSeq + "; isHasMore = " + is_has_more + "; lastSeq = " + index + "; chatMessage2ArrayList size() = " + chatMessage2ArrayList.size());
                    // The index returned by the server is the last seq of this page and becomes
                    // the group's new local end.
                    MoChatMsgSeq moChatMsgSeq = mPublicGroupMsgSeqData.get(groupId);
                    if (moChatMsgSeq != null) {
                        moChatMsgSeq.setEndSeq(index);
                        // Only on the first page of a non-contiguous pull, since later pages pass
                        // false. In that case the local start moves to the new start, and the
                        // session's stored history is cleared because it no longer joins the new
                        // range.
                        if (isRefreshLocalStartSeq) {
                            moChatMsgSeq.setStartSeq(msgStartSeq);
                            Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "ChatSessionPublicGroup chatSessionPublicGroup = ChatSessionManager.getInst().getChatSessionPublicGroup(groupId); groupId = " + groupId);
                            FileUtil.writeLog(CacheLog.getMessageLogFile(), "ChatSessionPublicGroup chatSessionPublicGroup = ChatSessionManager.getInst().getChatSessionPublicGroup(groupId); groupId = " + groupId);
                            ChatSessionPublicGroup chatSessionPublicGroup = ChatSessionManager.getInst().getChatSessionPublicGroup(groupId);
                            if (chatSessionPublicGroup != null) {
                                Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "clearChatHistory(chatSessionPublicGroup); groupId = " + groupId);
                                FileUtil.writeLog(CacheLog.getMessageLogFile(), "clearChatHistory(chatSessionPublicGroup); groupId = " + groupId);
                                ChatMessagesManager.getIns().clearChatHistory(chatSessionPublicGroup);
                            } else {
                                Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "ChatSessionPublicGroup chatSessionPublicGroup = ChatSessionManager.getInst().getChatSessionPublicGroup(groupId);  == null");
                                FileUtil.writeLog(CacheLog.getMessageLogFile(), "ChatSessionPublicGroup chatSessionPublicGroup = ChatSessionManager.getInst().getChatSessionPublicGroup(groupId);  == null");
                            }
                        }
                    } else {
                        // A group with no local range gets a new entry spanning from the pull
                        // start to this page's end.
                        MsgOwnerPublicGroup msgOwnerPublicGroup = new MsgOwnerPublicGroup(groupId, 0);
                        moChatMsgSeq = new MoChatMsgSeq(msgOwnerPublicGroup, msgStartSeq, index);
                        mPublicGroupMsgSeqData.put(groupId, moChatMsgSeq);
                    }
                    // A failed write is only printed, so the in-memory range can be ahead of the
                    // stored one until a later page writes again.
                    try {
                        DBTableMsgSeq.getIns().insertOrUpdate(groupId, moChatMsgSeq);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The next page starts where this one ended, keeps the same end and never
                    // refreshes the start again.
                    if (is_has_more) {
                        doGetGroupMessageAsync(taskId, groupId, index, msgEndSeq, false);
                    } else {
                        onGetMsgNodeFinish(taskId, groupId);
                    }
                } else {
                    // A non-zero err_no ends this group's pull without touching its range.
                    onGetMsgNodeFinish(taskId, groupId);
                }
            }

            @Override
            public void onFailed(TaskGroupMsgGetMsg task, int err_no) {
                FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsg onFailed err_no = " + err_no);
                if (!checkMsgUpdateTaskIdAvailable(taskId)) {
                    Log.d("wwwwwwwwwwwwqqqqqqqqq", "TaskGroupMsgGetMsg onFailed if (!checkMsgUpdateTaskIdAvailable(taskId)) { taskId = " + taskId + "; mCurrentMsgUpdateTaskId = " + mCurrentMsgUpdateTaskId);
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "TaskGroupMsgGetMsg onFailed if (!checkMsgUpdateTaskIdAvailable(taskId)) { taskId = " + taskId + "; mCurrentMsgUpdateTaskId = " + mCurrentMsgUpdateTaskId);
                    return;
                }
                onGetMsgNodeFinish(taskId, groupId);
            }
        }, groupId, msgStartSeq, msgEndSeq, GET_MSG_COUNTER, false);
        taskGroupMsgGetMsg.start();
    }

    /**
     * Stale callbacks are ignored, so a finished pull of an old task cannot end the current one.
     */
    private void onGetMsgNodeFinish(int taskId, int groupId) {
        if (!checkMsgUpdateTaskIdAvailable(taskId)) {
            return;
        }
        // The cast to Integer makes remove work by value rather than by index. A pull started
        // under id 0 removes nothing, but it can still finish the task when the list is already
        // empty.
        mCurrentGetMsgUpdateGroup.remove((Integer) groupId);
        if (mCurrentGetMsgUpdateGroup.size() <= 0) {
            onMsgUpdateTaskFinish();
        }
    }

    /**
     * Finishes the current update task and replays the queued notifications as fresh pulls.
     */
    private void onMsgUpdateTaskFinish() {
        // The id must be 0 before the replay, otherwise every pull started with task id 0 would
        // fail checkMsgUpdateTaskIdAvailable.
        mCurrentMsgUpdateTaskId = 0;
        for (MsgUpdateInfo msgUpdateInfo : mMsgOnNotifyHashMap.values()) {
            doGetGroupMessageAsync(0, msgUpdateInfo);
        }
        // Cleared after the replay, so each queued group is pulled once. Notifications arriving
        // afterwards bypass the queue, because the task id is now 0.
        mMsgOnNotifyHashMap.clear();
    }

    // A task may proceed while logged in, when no update task is running or when it is the running one
    private boolean checkMsgUpdateTaskIdAvailable(int taskId) {
        // After logout, every id is refused, including 0, so no pull or page continues until
        // onLoginSuccess clears the flag.
        if (mIsLoggedOut) {
            return false;
        }
        if (mCurrentMsgUpdateTaskId == 0 || mCurrentMsgUpdateTaskId == taskId) {
            return true;
        }
        return false;
    }
}
