/*
 * Describes one incoming public-group notification (its command, group, sender id and target ids)
 * and turns it into user-facing text. Two separate paths use it. getNotifyContent builds the
 * notice text. isSystemMsgReady followed by generateSystemMsg posts in-chat system lines through
 * PublicGroupNotifyManager. Both readiness checks resolve user ids to peers from the local
 * contacts cache. When a peer is missing they start an asynchronous profile fetch and report not
 * ready; peers already found stay cached in mSenderPeer and mTargetPeers for the next call. The
 * mIsNeedNotify and mIsNeedSystem flags are cleared when a command needs no output or lacks the
 * ids it requires.
 */
package fentario.mchatcore.model.publicgroup;

import android.util.SparseArray;

import com.fentario.proto.group.info.GroupStatus;
import com.fentario.proto.group.notify.msg.CMD;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.database.onymous.DBTablePublicGroupLocalData;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.util.TSLProxy;

public class MoPublicGroupNotifyData {
    private Integer mGroupId;
    /**
     * Read only for approval-status notices. Only the private constructor changes it; left at
     * UNDER_REVIEW, it makes getNotifyContent clear mIsNeedNotify and return null.
     */
    private GroupStatus mGroupStatus = GroupStatus.UNDER_REVIEW;
    /**
     * Null when built with the sender-only constructor; the readiness checks treat null or empty
     * as having no targets.
     */
    private ArrayList<Integer> mTargetIds;
    private Integer mSenderId;
    private MonetPeer2 mSenderPeer;
    /**
     * Keyed by user id and filled by isSystemMsgReady. SparseArray keeps keys sorted, so
     * valueAt(0) is the resolved peer with the lowest id.
     */
    private SparseArray<MonetPeer2> mTargetPeers = new SparseArray<>();
    private MoPublicGroup mPublicGroup;
    /**
     * Both start true and are only ever cleared here, by the readiness checks and by
     * getNotifyContent.
     */
    private boolean mIsNeedNotify = true;
    private boolean mIsNeedSystem = true;
    /**
     * Number of other targets at which an add notice becomes a single summary line instead of one
     * line per member.
     */
    private static final int MAX_ADD_MEMBER_COUNT = 10;

    private CMD mNotifyType;

    private MoPublicGroupNotifyData(CMD notifyType,Integer groupId,GroupStatus groupStatus){
        this.mNotifyType = notifyType;
        this.mGroupId = groupId;
        this.mGroupStatus = groupStatus;
    }

    /**
     * Leaves mTargetIds null, so target-based commands using this form are never ready for a
     * system message.
     */
    public MoPublicGroupNotifyData(CMD notifyType,Integer groupId,Integer senderId){
        this.mNotifyType = notifyType;
        this.mGroupId = groupId;
        this.mSenderId = senderId;
    }

    /**
     * Wraps the single target in a one-element list so the readiness checks handle it like the
     * list form.
     */
    public MoPublicGroupNotifyData(CMD notifyType,Integer groupId, Integer targetId, Integer senderId){
        this.mNotifyType = notifyType;
        this.mGroupId = groupId;

        mTargetIds = new ArrayList<>();
        mTargetIds.add(targetId);
        this.mSenderId = senderId;
    }

    public MoPublicGroupNotifyData(CMD notifyType,Integer groupId,List<Integer> targetIds, Integer senderId){
        this.mNotifyType = notifyType;
        this.mGroupId = groupId;
        mTargetIds = new ArrayList<>();
        // Copies the ids into a new list, so later changes to the caller's list do not affect this
        // notice.
        mTargetIds.addAll(targetIds);
        this.mSenderId = senderId;
    }

    public boolean isNeedSystemMsg() {
        return mIsNeedSystem;
    }

    public void setNeedSystemMsg(boolean isNeedSystem) {
        this.mIsNeedSystem = isNeedSystem;
    }

    public boolean isNeedNotify() {
        return mIsNeedNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        this.mIsNeedNotify = needNotify;
    }

    public CMD getNotifyType() {
        return mNotifyType;
    }

    public MoPublicGroup getPublicGroup() {
        return mPublicGroup;
    }

    private void setPublicGroup(MoPublicGroup publicGroup) {
        mPublicGroup = publicGroup;
    }

    /**
     * Returns the notice text, or null while the group or a needed peer is still unknown, or when
     * the command needs no notice. When null, isNeedNotify tells the caller whether to try again.
     */
    public String getNotifyContent(){
        String notifyContent = null;
        // A group not yet held is loaded from the local database. A group already held triggers a
        // server refresh, and this call does not use its result.
        if(mPublicGroup == null){
            //get from local db
            setPublicGroup(DBTablePublicGroupLocalData.getIns().loadPublicGroup(mGroupId));
        }else {
            //get from server async
            PublicGroupManager.getInst().handlerOnPublicGroupGetInfosFromServerAync(null,false, mGroupId);
        }

        // isNotifyReady also sets mSenderPeer, which the add and apply texts below rely on.
        if(mPublicGroup == null || !isNotifyReady()){
            return null;
        }

        switch (mNotifyType){
            case CMD_KICK_NOTIFY:
                notifyContent = TSLProxy.trans("You have been removed from the group.");
                break;
            case CMD_ASSIGN_NOTIFY:
                notifyContent = TSLProxy.trans("You have become owner of the group.");
                break;
            case CMD_ADD_NOTIFY:
                notifyContent = String.format(TSLProxy.trans("%s invited you to the chat."),mSenderPeer.getName());
                break;
            case CMD_APPLY_NOTIFY:
                notifyContent = String.format(TSLProxy.trans("%s wants to join your group."),mSenderPeer.getName());
                break;
            case CMD_ACCEPT_NOTIFY:
                notifyContent = TSLProxy.trans("Your request has been approved.");
                break;
            case CMD_REJECT_NOTIFY:
                notifyContent = TSLProxy.trans("Your request has been rejected.");
                break;
            case CMD_APPROVE_STATUS_NOTIFY:
                // Only approved and declined states produce text. Any other status clears
                // mIsNeedNotify, and the method returns null.
                switch (mGroupStatus){
                    case APPROVED:
                        notifyContent = TSLProxy.trans("Congratulations! Your group is public now.");
                        break;
                    case DECLINED:
                        notifyContent = TSLProxy.trans("The group cannot be public. Please edit group info to make sure the information is appropriate.");
                        break;
                    default:
                        mIsNeedNotify = false;
                        break;
                }
                break;
            case CMD_MSG_NOTIFY:
                mIsNeedNotify = false;
                break;
            case CMD_EXIT_NOTIFY:
                mIsNeedNotify = false;
                break;
            default:
                break;
        }
        return notifyContent;
    }

    /**
     * Needs a prior isSystemMsgReady that returned true, since it only reads the peers that call
     * cached and never looks any up itself. Each message is handed to PublicGroupNotifyManager for
     * this group.
     */
    public void generateSystemMsg(){
        switch (mNotifyType){
            case CMD_ADD_NOTIFY:
                if(mTargetIds != null){
                    int targetCount = mTargetIds.size();
                    // The current user gets a personal invite line and is removed from the count,
                    // so the summary covers only other members.
                    if(mTargetIds.contains(Configs.GetUserId())){
                        if(mSenderPeer != null){
                            String systemMsg = String.format(TSLProxy.trans("%s invited you to the chat."), mSenderPeer.getName());
                            PublicGroupNotifyManager.getInst().addPublicGroupSystemMsg(mGroupId,systemMsg);
                        }
                        targetCount--;
                    }
                    // Example: 12 targets including the current user leave targetCount 11. Since
                    // 11 >= 10, one line is posted naming the lowest-id resolved peer "and 10
                    // others".
                    if(targetCount >= MAX_ADD_MEMBER_COUNT){
                        MonetPeer2 appearTarget = mTargetPeers.valueAt(0);
                        String systemMsg = String.format(TSLProxy.trans("%s and %s others joined the chat."),appearTarget.getName(),(targetCount - 1) + "");
                        PublicGroupNotifyManager.getInst().addPublicGroupSystemMsg(mGroupId, systemMsg);
                    }else {
                        // Below the limit, every target except the current user was resolved by
                        // isSystemMsgReady, so each gets its own line.
                        for(int i=0; i<mTargetPeers.size(); i++) {
                            MonetPeer2 monetPeer = mTargetPeers.valueAt(i);
                            String systemMsg = String.format(TSLProxy.trans("%s joined the chat."), monetPeer.getName());
                            PublicGroupNotifyManager.getInst().addPublicGroupSystemMsg(mGroupId,systemMsg);
                        }
                    }
                }
                break;
            case CMD_KICK_NOTIFY:
                // Peers that could not be resolved are skipped rather than reported.
                for(int i=0; i<mTargetPeers.size(); i++) {
                    MonetPeer2 monetPeer = mTargetPeers.valueAt(i);
                    if(monetPeer != null){
                        String systemMsg = String.format(TSLProxy.trans("%s has been removed from the chat."), monetPeer.getName());
                        PublicGroupNotifyManager.getInst().addPublicGroupSystemMsg(mGroupId,systemMsg);
                    }
                }
                break;
            case CMD_ASSIGN_NOTIFY:
                for(int i=0; i<mTargetPeers.size(); i++) {
                    MonetPeer2 monetPeer = mTargetPeers.valueAt(i);
                    if(monetPeer != null){
                        String systemMsg = String.format(TSLProxy.trans("%s has become the group owner."), monetPeer.getName());
                        PublicGroupNotifyManager.getInst().addPublicGroupSystemMsg(mGroupId,systemMsg);
                    }
                }
                break;
            case CMD_EXIT_NOTIFY:
                if(mSenderPeer != null){
                    String systemMsg = String.format(TSLProxy.trans("%s left the group."), mSenderPeer.getName());
                    PublicGroupNotifyManager.getInst().addPublicGroupSystemMsg(mGroupId,systemMsg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the peers generateSystemMsg needs and returns true only when they are all
     * available. Missing profiles are requested from the server and the method returns false; a
     * later call repeats the lookup and skips ids already cached.
     */
    public boolean isSystemMsgReady(){
        switch (mNotifyType){
            case CMD_KICK_NOTIFY:
            case CMD_ASSIGN_NOTIFY:
                if(mTargetIds == null || mTargetIds.size() <=0 ){
                    return false;
                }else {
                    ArrayList<Integer> syncTagretIds = new ArrayList<>();
                    for(Integer targetId : mTargetIds){
                        // Ids already cached from an earlier call are not looked up again.
                        if(mTargetPeers.get(targetId) == null){
                            MonetPeer2 targetPeer = ContactsManager.getIns().getMonetPeer(targetId);
                            if(targetPeer != null){
                                mTargetPeers.append(targetId,targetPeer);
                            }else {
                                syncTagretIds.add(targetId);
                            }
                        }
                    }

                    if(syncTagretIds.size() > 0){
                        ContactsManagerEx.getIns().getProfileFromServerAsync(null,syncTagretIds,false, true);
                        return false;
                    }

                    return true;
                }
            case CMD_ADD_NOTIFY:
                if(mTargetIds == null || mTargetIds.size() <=0 ){
                    mIsNeedSystem = false;
                    return false;
                }else {
                    // The current user's id is skipped, because generateSystemMsg never prints a
                    // joined line for them.
                    int targetCount = mTargetIds.size();
                    ArrayList<Integer> syncTagretIds = new ArrayList<>();
                    for(Integer targetId : mTargetIds){
                        if(targetId.intValue() == Configs.GetUserId()){
                            targetCount--;
                            continue;
                        }
                        if(mTargetPeers.get(targetId) == null){
                            MonetPeer2 targetPeer = ContactsManager.getIns().getMonetPeer(targetId);
                            if(targetPeer != null){
                                mTargetPeers.append(targetId,targetPeer);
                            }else {
                                syncTagretIds.add(targetId);
                            }
                        }
                    }

                    // The sender is needed only for the personal invite line, which appears only
                    // when the current user is a target.
                    if(mSenderPeer == null && mSenderId != null && mTargetIds.contains(Configs.GetUserId())){
                        mSenderPeer = ContactsManager.getIns().getMonetPeer(mSenderId);
                        if(mSenderPeer == null){
                            ContactsManagerEx.getIns().getProfileFromServerAsync(null,mSenderId.intValue(),false, true);
                            return false;
                        }
                    }

                    // Ten or more others need just one resolved peer for the summary; fewer need
                    // every one resolved. Example: 15 others with none cached fetches all 15 and
                    // returns false; once any one is cached, a later call returns true.
                    if((targetCount >= MAX_ADD_MEMBER_COUNT && mTargetPeers.size() > 0)
                            || (targetCount < MAX_ADD_MEMBER_COUNT && syncTagretIds.size() == 0) ){
                        return true;
                    }else {
                        ContactsManagerEx.getIns().getProfileFromServerAsync(null,syncTagretIds,false, true);
                        return false;
                    }
                }
            // Needs the sender's peer for the left-the-group line; with no sender id, system
            // output is turned off.
            case CMD_EXIT_NOTIFY:
                if(mSenderId == null){
                    mIsNeedSystem = false;
                    return false;
                }else {
                    MonetPeer2 senderPeer = ContactsManager.getIns().getMonetPeer(mSenderId);
                    if(senderPeer != null){
                        mSenderPeer = senderPeer;
                    }else {
                        ContactsManagerEx.getIns().getProfileFromServerAsync(null,mSenderId.intValue(),false, true);
                        return false;
                    }
                    return true;
                }
            // These commands produce no system line, so there is nothing to resolve.
            case CMD_APPLY_NOTIFY:
            case CMD_ACCEPT_NOTIFY:
            case CMD_REJECT_NOTIFY:
            case CMD_APPROVE_STATUS_NOTIFY:
            case CMD_MSG_NOTIFY:
                return true;
        }

        // Reached by any command not listed above, which therefore never becomes ready.
        return false;
    }

    /**
     * Add and apply notices name the sender, so the sender's peer must be resolved first; a
     * missing profile is fetched and the check fails until it arrives.
     */
    private boolean isNotifyReady(){
        switch (mNotifyType){
            case CMD_ADD_NOTIFY:
            case CMD_APPLY_NOTIFY:
                if(mSenderId == null){
                    mIsNeedNotify = false;
                    return false;
                }else {
                    MonetPeer2 senderPeer = ContactsManager.getIns().getMonetPeer(mSenderId);
                    if(senderPeer != null){
                        mSenderPeer = senderPeer;
                    }else {
                        ContactsManagerEx.getIns().getProfileFromServerAsync(null,mSenderId.intValue(),false, true);
                        return false;
                    }
                    return true;
                }
            case CMD_EXIT_NOTIFY:
            // These commands get no notice at all, so the flag is cleared and callers can stop
            // retrying.
            case CMD_MSG_NOTIFY:
                mIsNeedNotify = false;
                return false;
            case CMD_KICK_NOTIFY:
            case CMD_ASSIGN_NOTIFY:
            case CMD_ACCEPT_NOTIFY:
            case CMD_REJECT_NOTIFY:
            case CMD_APPROVE_STATUS_NOTIFY:
                return true;
        }

        // Any command not listed above is treated as never ready, and its flag is left unchanged.
        return false;
    }

}
