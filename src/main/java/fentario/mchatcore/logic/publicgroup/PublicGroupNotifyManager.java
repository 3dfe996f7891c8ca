/*
 * Turns public-group notification payloads into refresh requests, system chat messages and device
 * notifications. procPublicGroupNotification maps the JSON CMD value to a per-command handler.
 * Each handler updates request or group state through other managers and builds a
 * MoPublicGroupNotifyData record flagged for a notification, a system message, or both.
 * addNotifyData posts that record to a background task while logged in; otherwise it buffers the
 * record until a successful-login event drains the buffer. The MSG_ADD_NOTIFY_DATA task keeps
 * reposting a record to itself while either flag is still set, so login state and the buffer are
 * shared between event callbacks and tasks.
 */
package fentario.mchatcore.logic.publicgroup;

import com.fentario.proto.group.notify.msg.CMD;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.pushnotification.NotificationTool;
import fentario.mchatcore.model.msg.MoChatSystemMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupNotifyData;
import fentario.mchatcore.model.publicgroup.TRequestStatus;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicGroupNotifyManager implements ITaskHandler, IOnReadyListener, FentarioObserver {
    /**
     * Task message IDs passed to KTask; the task hands them back as msgID in handlerTask, which
     * picks the work to run.
     */
    private static final int MSG_ADD_NOTIFY_DATA = 4694;
    private static final int MSG_DEAL_GROUP_NOTIFY_DATA = 4695;

    /**
     * Lazily created singleton; getInst is synchronized so that concurrent first calls share one
     * instance.
     */
    private static PublicGroupNotifyManager gInstance;
    public static synchronized PublicGroupNotifyManager getInst() {
        if(gInstance == null){
            gInstance = new PublicGroupNotifyManager();
        }
        return gInstance;
    }

    /**
     * Records produced while mIsLogin is false. addNotifyData fills this list, dealGroupNotifyData
     * drains it, and a disconnect with reason bit 2 or 4 clears it.
     */
    private ArrayList<MoPublicGroupNotifyData> mGroupNotifyDataArrayList = new ArrayList<>();
    /**
     * Set by a successful login event and cleared by a disconnect with reason bit 2 or 4; it
     * decides whether addNotifyData posts a record or buffers it.
     */
    private boolean mIsLogin = false;

    /**
     * Must be called before any events arrive. Without it mIsLogin never becomes true and every
     * record stays in the buffer.
     */
    public void init() {
        AutoEventRegistration.registerEvent(this);
    }

    @Override
    public ArrayList<Integer>  getEventArrayList(){
        // Only ID_ON_LOGIN_SUCCESS and ID_ON_DISCONNECT are subscribed. onNotify reads their first
        // argument as a boolean and an int.
        ArrayList<Integer> eventArrayList = new ArrayList<>();
        eventArrayList.add(EventType.ID_ON_LOGIN_SUCCESS);
        eventArrayList.add(EventType.ID_ON_DISCONNECT);

        return eventArrayList;
    }

    @Override
    public void onNotify(Object sender, int eventOID, Object... args) {
        switch (eventOID) {
            case EventType.ID_ON_LOGIN_SUCCESS:
                // A login event carrying false leaves both the flag and the buffer untouched.
                boolean isLoginSuccess = (boolean) args[0];
                if(isLoginSuccess){
                    mIsLogin = true;
                    // The buffer is drained on a background task, through the
                    // MSG_DEAL_GROUP_NOTIFY_DATA case of handlerTask, rather than inside this
                    // callback.
                    new KTask(this, MSG_DEAL_GROUP_NOTIFY_DATA).PostToBG(null);
                }
                break;
            case EventType.ID_ON_DISCONNECT:
                int reason = (int) args[0];
                // Bit test on the reason. For example, 2, 4 and 6 all match, but 1 or 8 leaves the
                // login state and the buffered records as they are.
                if ((reason & 4) == 4 || (reason & 2) == 2) {
                    mIsLogin = false;
                    mGroupNotifyDataArrayList.clear();
                }
                break;
        }
    }

    @Override
    public void handlerTask(int msgID, int param1, int param2, Object obj){
        switch (msgID){
            case MSG_ADD_NOTIFY_DATA:
                if(obj != null){
                    MoPublicGroupNotifyData data = (MoPublicGroupNotifyData)obj;

                    // Notification and system message are two independent stages, and each clears
                    // its own flag only when it succeeds.
                    if(data.isNeedNotify()){
                        String notifyContent = data.getNotifyContent();
                        if(!Util.isNullOrEmpty(notifyContent)){
                            // Request-style commands update the request notification, and
                            // membership or ownership changes update the chat notification. MSG,
                            // EXIT and unknown types show nothing, but they still reach the flag
                            // reset below.
                            switch (data.getNotifyType()) {
                                case CMD_APPLY_NOTIFY:
                                case CMD_ACCEPT_NOTIFY:
                                case CMD_REJECT_NOTIFY:
                                case CMD_KICK_NOTIFY:
                                    NotificationTool.updatePublicGroupRequestNotification(data.getPublicGroup(), notifyContent);
                                    break;
                                case CMD_ASSIGN_NOTIFY:
                                case CMD_ADD_NOTIFY:
                                case CMD_APPROVE_STATUS_NOTIFY:
                                    NotificationTool.updatePublicGroupChatNotification(data.getPublicGroup(), notifyContent);
                                    break;
                                case CMD_MSG_NOTIFY:
                                case CMD_EXIT_NOTIFY:
                                default:
                                    break;
                            }

                            // The flag is cleared only when content exists. With empty content it
                            // stays set, and the record is reposted at the end of this case.
                            data.setNeedNotify(false);
                        }
                    }

                    // The system message waits until the record reports it is ready; until then
                    // the flag stays set and the record comes round again.
                    if(data.isNeedSystemMsg() && data.isSystemMsgReady()){
                        data.generateSystemMsg();
                        data.setNeedSystemMsg(false);
                    }

                    // Reposting retries whatever is still pending, and each pass through this case
                    // handles one more attempt.
                    if(data.isNeedNotify() || data.isNeedSystemMsg()){
                        new KTask(this, MSG_ADD_NOTIFY_DATA).PostToBG(data);
                    }
                }
                break;
            case MSG_DEAL_GROUP_NOTIFY_DATA:
                dealGroupNotifyData();
                break;
        }
    }

    public void procPublicGroupNotification(JSONObject jsonObject) {
        // optInt yields 0 for a missing key, so an absent CMD or group_id becomes 0. A CMD with no
        // matching enum value falls back to CMD_MSG_NOTIFY and is ignored.
        int CMD = jsonObject.optInt("CMD");
        int groupId = jsonObject.optInt("group_id");

        // Commands without a case here, such as CMD_APPROVE_STATUS_NOTIFY, do nothing in this
        // method.
        switch (parseCMDFromInt(CMD)) {
            case CMD_APPLY_NOTIFY: {
                int senderId = jsonObject.optInt("sender");
                // This path goes through onNotifyApply, so the requests manager is told as well
                // as the notice being queued.
                onNotifyApply(groupId, senderId);
                break;
            }

            case CMD_ACCEPT_NOTIFY: {
                int senderId = jsonObject.optInt("sender");
                onNotifyAccept(groupId, senderId);
                break;
            }

            case CMD_REJECT_NOTIFY: {
                int senderId = jsonObject.optInt("sender");
                onNotifyReject(groupId, senderId);
                break;
            }

            case CMD_KICK_NOTIFY: {
                int senderId = jsonObject.optInt("sender");
                // uid is the member who was removed; sender is the member who acted.
                int uid = jsonObject.optInt("uid");
                onNotifyKick(groupId, senderId, uid);
                break;
            }

            case CMD_ASSIGN_NOTIFY: {
                int senderId = jsonObject.optInt("sender");
                int targetId = jsonObject.optInt("target_id");
                onNotifyAssign(groupId, senderId, targetId);
                break;
            }

            case CMD_ADD_NOTIFY: {
                int senderId = jsonObject.optInt("sender");
                ArrayList<Integer> uidsList = new ArrayList<>();
                // An absent array gives an empty list, which means the current user counts as not
                // added. Entries that fail getInt are logged and skipped.
                JSONArray uids = jsonObject.optJSONArray("uids");
                if (uids != null && uids.length() > 0) {
                    for(int i = 0; i < uids.length(); i++){
                        try {
                            uidsList.add(uids.getInt(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                onNotifyAdd(groupId, uidsList, senderId);
                break;
            }

            case CMD_EXIT_NOTIFY: {
                int senderId = jsonObject.optInt("sender");
                onNotifyExit(groupId, senderId);
                break;
            }

            case CMD_MSG_NOTIFY:
                break;
        }
    }

    public void  onNotifyApply(Integer groupId, Integer senderId){
        PublicGroupRequestsManager.getInst().onNewNotify();
        notifyApply(groupId, senderId);
    }

    /**
     * Apply records carry only a notification, never a system message.
     */
    private void notifyApply(Integer groupId, Integer senderId){
        MoPublicGroupNotifyData data = new MoPublicGroupNotifyData(CMD.CMD_APPLY_NOTIFY, groupId, senderId);
        data.setNeedNotify(true);
        data.setNeedSystemMsg(false);
        addNotifyData(data);
    }

    public void onNotifyReject(Integer groupId, Integer senderId){
        // The request status is recorded before the notice is queued, whether or not the user is
        // logged in.
        PublicGroupRequestsManager.getInst().addRequestFromNotify(groupId, senderId, TRequestStatus.EYouBeRejected);

        MoPublicGroupNotifyData data = new MoPublicGroupNotifyData(CMD.CMD_REJECT_NOTIFY, groupId, senderId);
        data.setNeedNotify(true);
        data.setNeedSystemMsg(false);
        addNotifyData(data);
    }

    public void onNotifyAccept(Integer groupId, Integer senderId){
        //add MoPublicGroup to Public group list
        PublicGroupRequestsManager.getInst().addRequestFromNotify(groupId, senderId, TRequestStatus.EYouBeApproved);
        // Refreshes the user's group list so the newly joined group appears.
        PublicGroupManager.getInst().handlerOnPublicGroupGetMyGroupsFromServerAync(null, false);

        MoPublicGroupNotifyData data = new MoPublicGroupNotifyData(CMD.CMD_ACCEPT_NOTIFY, groupId, senderId);
        data.setNeedNotify(true);
        data.setNeedSystemMsg(false);

        // The joined system message is inserted at once, not through the queued record, so it
        // appears even when the user is logged out.
        addYouJoinedMsg(groupId);
        addNotifyData(data);
    }

    public void onNotifyKick(Integer groupId, Integer senderId, Integer uid){
        PublicGroupRequestsManager.getInst().addRequestFromNotify(groupId, senderId, uid, TRequestStatus.EYouBeRemoved);
        PublicGroupManager.getInst().handlerOnPublicGroupGetMyGroupsFromServerAync(null, false);
        PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(null, false, groupId);

        // Unlike the other handlers, this constructor receives the affected uid before the sender.
        MoPublicGroupNotifyData data = new MoPublicGroupNotifyData(CMD.CMD_KICK_NOTIFY, groupId, uid, senderId);
        // If the current user was kicked, they get a notification and an immediate kicked message.
        // If someone else was kicked, only a system message is queued for the group chat.
        if(uid == Configs.GetUserId()) {
            data.setNeedNotify(true);
            data.setNeedSystemMsg(false);

            addYouBeenKickMsg(groupId);
        }else{
            data.setNeedNotify(false);
            data.setNeedSystemMsg(true);
        }

        addNotifyData(data);
    }

    public void onNotifyExit(Integer groupId, Integer senderId){
        // An exit changes only this group's member list, so only its info is refreshed. Both flags
        // are set, but handlerTask shows no notification for EXIT.
        PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(null, false, groupId);

        MoPublicGroupNotifyData data = new MoPublicGroupNotifyData(CMD.CMD_EXIT_NOTIFY, groupId, senderId);
        data.setNeedNotify(true);
        data.setNeedSystemMsg(true);
        addNotifyData(data);
    }

    public void onNotifyAdd(Integer groupId, List<Integer> uids, Integer senderId){
        boolean contained = false;
        // Same result as the contains check below; the loop does not stop after the first match.
        for(Integer uid : uids){
            if(uid == Configs.GetUserId()){
                contained = true;
            }
        }

        // If the current user was among those added, the whole group list is refreshed so the
        // group appears; otherwise only this group's info is refreshed.
        if(contained){
            PublicGroupManager.getInst().handlerOnPublicGroupGetMyGroupsFromServerAync(null, false);
        }else{
            PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(null, false, groupId);
        }

        MoPublicGroupNotifyData data = new MoPublicGroupNotifyData(CMD.CMD_ADD_NOTIFY, groupId, uids, senderId);
        // The current user is notified only when they were added; the system message is queued in
        // every case.
        if(uids.contains(Configs.GetUserId())){
            data.setNeedNotify(true);
        }else{
            data.setNeedNotify(false);
        }
        data.setNeedSystemMsg(true);

        addNotifyData(data);
    }

    public void onNotifyAssign(Integer groupId, Integer senderId, Integer targetId){
        // An ownership change affects both the user's group list and this group's info, so both
        // are refreshed.
        PublicGroupManager.getInst().handlerOnPublicGroupGetMyGroupsFromServerAync(null, false);
        PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(null, false, groupId);

        MoPublicGroupNotifyData data = new MoPublicGroupNotifyData(CMD.CMD_ASSIGN_NOTIFY, groupId, targetId, senderId);

        // The new owner gets a notification and an immediate became-owner message. Everyone else
        // gets only a system message.
        if(targetId == Configs.GetUserId()){
            data.setNeedNotify(true);
            data.setNeedSystemMsg(false);

            addYouBecomeOwnerMsg(groupId);
        }else{
            data.setNeedNotify(false);
            data.setNeedSystemMsg(true);
        }

        addNotifyData(data);
    }

    /**
     * Only triggers the two refreshes; no record is queued, so approve-status notices never reach
     * handlerTask from here.
     */
    public void onNotifyApproveStatus(Integer groupId){
        PublicGroupManager.getInst().handlerOnPublicGroupGetMyGroupsFromServerAync(null, false);
        PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(null, false, groupId);

    }

    /**
     * The tip helpers below share one pattern: an owner made of the group and the current user,
     * empty content, a system-message type, no unread count, no notification, marked read at the
     * current time, then passed to ChatMessagesManager.
     */
    public void addPublicGroupFirstEntryTip(int groupId){
        MsgOwnerPublicGroup msgOwner = new MsgOwnerPublicGroup(groupId, Configs.GetUserId());
        MoChatSystemMessage chatSystemMessage = new MoChatSystemMessage(msgOwner, "", Util.getCurrentTime(), Configs.GetNextMsgIdToSend());
        chatSystemMessage.setSystemMsgType(MoChatSystemMessage.TSystemMsgType.EPublicGroupFirstEntryTip);
        chatSystemMessage.setNeedCount(false);
        chatSystemMessage.setNeedNotification(false);
        chatSystemMessage.setRead(System.currentTimeMillis());
        ChatMessagesManager.getIns().handleProtocolMessage(chatSystemMessage);
    }

    public void addFirstPublicGroupImageMsgTip(int groupId){
        MsgOwnerPublicGroup msgOwner = new MsgOwnerPublicGroup(groupId, Configs.GetUserId());
        MoChatSystemMessage chatSystemMessage = new MoChatSystemMessage(msgOwner, "", Util.getCurrentTime(), Configs.GetNextMsgIdToSend());
        chatSystemMessage.setSystemMsgType(MoChatSystemMessage.TSystemMsgType.EPublicGroupFirstReceiveImageTip);
        chatSystemMessage.setNeedCount(false);
        chatSystemMessage.setNeedNotification(false);
        chatSystemMessage.setRead(System.currentTimeMillis());
        ChatMessagesManager.getIns().handleProtocolMessage(chatSystemMessage);
    }

    public void addYouBeenKickMsg(int groupId){
        MsgOwnerPublicGroup msgOwner = new MsgOwnerPublicGroup(groupId, Configs.GetUserId());
        MoChatSystemMessage chatSystemMessage = new MoChatSystemMessage(msgOwner, "", Util.getCurrentTime(), Configs.GetNextMsgIdToSend());
        chatSystemMessage.setSystemMsgType(MoChatSystemMessage.TSystemMsgType.EPublicGroupYouBeenKick);
        chatSystemMessage.setNeedCount(false);
        chatSystemMessage.setNeedNotification(false);
        chatSystemMessage.setRead(System.currentTimeMillis());
        ChatMessagesManager.getIns().handleProtocolMessage(chatSystemMessage);
    }

    public void addYouJoinedMsg(int groupId){
        MsgOwnerPublicGroup msgOwner = new MsgOwnerPublicGroup(groupId, Configs.GetUserId());
        MoChatSystemMessage chatSystemMessage = new MoChatSystemMessage(msgOwner, "", Util.getCurrentTime(), Configs.GetNextMsgIdToSend());
        chatSystemMessage.setSystemMsgType(MoChatSystemMessage.TSystemMsgType.EPublicGroupYouJoined);
        chatSystemMessage.setNeedCount(false);
        chatSystemMessage.setNeedNotification(false);
        chatSystemMessage.setRead(System.currentTimeMillis());
        ChatMessagesManager.getIns().handleProtocolMessage(chatSystemMessage);
    }

    public void addYouBecomeOwnerMsg(int groupId){
        MsgOwnerPublicGroup msgOwner = new MsgOwnerPublicGroup(groupId, Configs.GetUserId());
        MoChatSystemMessage chatSystemMessage = new MoChatSystemMessage(msgOwner, "", Util.getCurrentTime(), Configs.GetNextMsgIdToSend());
        chatSystemMessage.setSystemMsgType(MoChatSystemMessage.TSystemMsgType.EPublicGroupYouBecomeOwner);
        chatSystemMessage.setNeedCount(false);
        chatSystemMessage.setNeedNotification(false);
        chatSystemMessage.setRead(System.currentTimeMillis());
        ChatMessagesManager.getIns().handleProtocolMessage(chatSystemMessage);
    }

    /**
     * Same as the tip helpers, but it uses the caller's content and sets no system-message type.
     */
    public void addPublicGroupSystemMsg(Integer groupId, String content){
        MsgOwnerPublicGroup msgOwner = new MsgOwnerPublicGroup(groupId, Configs.GetUserId());
        MoChatSystemMessage chatSystemMessage = new MoChatSystemMessage(msgOwner, content, Util.getCurrentTime(), Configs.GetNextMsgIdToSend());
        chatSystemMessage.setNeedCount(false);
        chatSystemMessage.setNeedNotification(false);
        chatSystemMessage.setRead(System.currentTimeMillis());
        ChatMessagesManager.getIns().handleProtocolMessage(chatSystemMessage);
    }

    public void addPublicGroupSpamSystemMsg(Integer groupId, String content){
        MsgOwnerPublicGroup msgOwner = new MsgOwnerPublicGroup(groupId, Configs.GetUserId());
        MoChatSystemMessage chatSystemMessage = new MoChatSystemMessage(msgOwner, content, Util.getCurrentTime(), Configs.GetNextMsgIdToSend());
        chatSystemMessage.setSystemMsgType(MoChatSystemMessage.TSystemMsgType.EPublicGroupSpam);
        chatSystemMessage.setNeedCount(false);
        chatSystemMessage.setNeedNotification(false);
        chatSystemMessage.setRead(System.currentTimeMillis());
        ChatMessagesManager.getIns().handleProtocolMessage(chatSystemMessage);
    }

    /**
     * Null or empty newUids adds nothing. With oldVersionNeedUpdated set, each uid gets its own
     * failed-to-join message. Otherwise, more than two uids produce one summary; for example, five
     * uids give the first name plus a count of 4, then the method returns. One or two uids get one
     * message each.
     */
    public void addAddMemberFailedSystemMsg(int groupId, List<Integer> newUids, boolean oldVersionNeedUpdated){
        String content;
        if(newUids != null && newUids.size() > 0){
            for(Integer uid : newUids){
                // Falls back to the uid as text when no display name is found.
                String name = ContactsManager.getIns().getDisplayName(uid, "" + uid);
                if(oldVersionNeedUpdated){
                    content = String.format(TSLProxy.trans("%s failed to join the chat."), name);
                }else {
                    if(newUids.size() > 2){
                        content = String.format(TSLProxy.trans("%s and %s others cannot be added because this user's %s version does not support this feature."),
                                name, (newUids.size() - 1) + "", Configs.GetAppName());
                        addPublicGroupSystemMsg(groupId, content);
                        return;
                    }else {
                        content = String.format(TSLProxy.trans("%s cannot be added because this user's %s version does not support this feature."),
                                name, Configs.GetAppName());
                    }
                }

                addPublicGroupSystemMsg(groupId, content);
            }
        }
    }

    /**
     * Buffered records keep their arrival order and are posted once login succeeds.
     */
    private void addNotifyData(MoPublicGroupNotifyData data){
        if(mIsLogin){
            new KTask(this, MSG_ADD_NOTIFY_DATA).PostToBG(data);
        }else{
            mGroupNotifyDataArrayList.add(data);
        }
    }

    /**
     * Linear scan over the enum values; an unmatched value returns CMD_MSG_NOTIFY, which the
     * handlers ignore.
     */
    private static CMD parseCMDFromInt(int value) {
        for (CMD type : CMD.values()) {
            if (type.getValue() == value) return type;
        }

        return CMD.CMD_MSG_NOTIFY;
    }

    /**
     * Posts each buffered record as its own MSG_ADD_NOTIFY_DATA task, then empties the buffer so
     * no record is posted twice.
     */
    private void dealGroupNotifyData(){
        if(mGroupNotifyDataArrayList != null && mGroupNotifyDataArrayList.size() > 0){
            for(MoPublicGroupNotifyData data : mGroupNotifyDataArrayList){
                new KTask(this, MSG_ADD_NOTIFY_DATA).PostToBG(data);
            }

            mGroupNotifyDataArrayList.clear();
        }
    }

    /**
     * Intentionally empty; this manager needs no work on system ready.
     */
    @Override
    public void OnSystemReady() {

    }
}
