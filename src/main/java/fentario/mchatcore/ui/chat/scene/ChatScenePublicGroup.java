/*
 * Drives the chat screen for a public group, combining the session with the group model that
 * PublicGroupManager looks up by id. It throttles sending through a SendSpamMsgMonitor, shows a
 * once-only first-entry tip tied to a shared preference, and offers a "too many messages" header
 * that can mute the group. It also serves as the callback for its own add-member requests and as
 * the click listener for the header buttons. Membership role decides whether the session counts as
 * quit.
 */
package fentario.mchatcore.ui.chat.scene;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentario.proto.group.member.MemberFlag;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;
import fentario.mchatcore.logic.publicgroup.TErrorNo;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupBuild;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.activity.ChatActivity;
import fentario.mchatcore.ui.activity.PublicGroupInfoActivity;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class ChatScenePublicGroup extends ChatSceneBase implements ITaskHandler, OnClickListener
{
    private ChatSessionPublicGroup mChatSessionPublicGroup = null;
    /**
     * Kept once updatePublicGroupMuteHeaderView has run so onClick can hide it; a header button
     * tap before that would find it null.
     */
    private View mHeaderPublicGroupMuteLayout = null;
    /**
     * Doubles as a flag showing that the header's child views have been found and their listeners
     * attached.
     */
    private TextView mHeaderTooManyMsgTip = null;
    private SendSpamMsgMonitor mSendSpamMsgMonitor = null;
    public ChatScenePublicGroup(ChatActivity chatActivity, ChatSessionPublicGroup pChatSessionPublicGroup)
    {
        super(chatActivity);
        mChatSessionPublicGroup = pChatSessionPublicGroup;
        mSendSpamMsgMonitor =  new SendSpamMsgMonitor();
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void clearChatPage()
    {

    }

    @Override
    public void removeChatSession()
    {
        // public group chat don't do any thing for remove chat session;
    }

    @Override
    public void onRootViewLayout() {
        // The preference check keeps the tip to one add across all public groups, since clearing
        // the flag right after stops later calls from adding it again.
        if(mChatSessionPublicGroup != null && SharedPreferencesFactory.isPublicGroupFirstEntryTip(CoreApp.getInst())){
            PublicGroupNotifyManager.getInst().addPublicGroupFirstEntryTip(mChatSessionPublicGroup.getPublicGroupId());
            SharedPreferencesFactory.setPublicGroupFirstEntryTip(CoreApp.getInst(), false);
        }
    }

    @Override
    public boolean isSendSpamMsg() {
        if(mSendSpamMsgMonitor != null){
            // A rejected send also adds a spam system message to the group, but only while the
            // session is active; the caller still gets true either way.
            boolean isSendSpam = mSendSpamMsgMonitor.isSendSpamMsg();
            if(isSendSpam){
                if(mChatSessionPublicGroup != null && mChatSessionPublicGroup.getActive()){
                    PublicGroupNotifyManager.getInst().addPublicGroupSpamSystemMsg(mChatSessionPublicGroup.getPublicGroupId(), "");
                }
                return true;
            }
        }else{
            // A missing monitor is rebuilt and the message is let through, so this call is not
            // counted toward the rate limit.
            mSendSpamMsgMonitor = new SendSpamMsgMonitor();
        }
        return false;
    }

    @Override
    public void onStop()
    {

    }

    @Override
    public void RegisterUserOnlineStatus(boolean pIsOnline)
    {

    }

    @Override
    public void registerEvent()
    {

    }

    @Override
    public void unregisterEvent()
    {

    }

    @Override
    public ChatSessionBase getChatSessionBase()
    {
        return mChatSessionPublicGroup;
    }

    @Override
    public String GetSubTitle()
    {
        String groupSizeString = "";

        // The count comes from the public group model, not the session; with no model the subtitle
        // stays empty.
        if(mChatSessionPublicGroup != null && mChatSessionPublicGroup.getMoPublicGroup() != null){
            int groupSize = mChatSessionPublicGroup.getMoPublicGroup().getCurrentMemberNum();
            if (groupSize > -1)
            {
                groupSizeString = String.format(TSLProxy.trans("%s participants"),
                        String.format("%d", groupSize));
            }
        }

        return groupSizeString;
    }

    @Override
    public int GetSubTitleDrawableId()
    {
        return 0;
    }

    @Override
    public void inviteUserToExistingGroupChat(
            ArrayList<Integer> pUserIdList)
    {
        // Passing this scene means failures come back through handlerTask below.
        PublicGroupManager.getInst().handlerOnPublicGroupAddMemberAsync(new KWeakTask(this), mChatSessionPublicGroup.getPublicGroupId(), pUserIdList, true);
    }

    @Override
    public void addFriend(MonetPeer2 user)
    {
    }

    @Override
    public boolean isBlocked()
    {
        return false;
    }

    @Override
    public void updateChatSession(ChatSessionBase pChatSessionBase)
    {
        // The argument must be a ChatSessionPublicGroup, or the cast throws before the field
        // changes.
        mChatSessionPublicGroup = (ChatSessionPublicGroup)pChatSessionBase;
    }

    @Override
    public void doUnBlockOperation()
    {

    }

    @Override
    public void updatePublicGroupMuteHeaderView(View headerContainerLayout)
    {
        mHeaderPublicGroupMuteLayout = headerContainerLayout;
        mHeaderPublicGroupMuteLayout.setVisibility(View.VISIBLE);
        // Child views are found and wired only on the first call; later calls reuse them.
        if(mHeaderTooManyMsgTip == null){
            mHeaderTooManyMsgTip = (TextView)mHeaderPublicGroupMuteLayout.findViewById(R.id.chat_header_too_many_msg);
            mHeaderTooManyMsgTip.setText(TSLProxy.trans("Too many messages?"));
            TextView muteBtn = (TextView) mHeaderPublicGroupMuteLayout.findViewById(R.id.chat_header_mute);
            muteBtn.setText(TSLProxy.trans("Mute"));
            muteBtn.setOnClickListener(this);
            ImageView cancelBtn = (ImageView) mHeaderPublicGroupMuteLayout.findViewById(R.id.chat_header_cancel);
            cancelBtn.setOnClickListener(this);
        }

        // The header is hidden first, so it is only visible when every check below passes.
        mHeaderPublicGroupMuteLayout.setVisibility(View.GONE);
        if(mHeaderTooManyMsgTip != null){
            MoPublicGroup publicGroup = PublicGroupManager.getInst().getPublicGroupByGroupId(mChatSessionPublicGroup.getPublicGroupId());
            if(publicGroup != null && publicGroup.getMemberFlag() == MemberFlag.RECEIVE_MSG){
                // only show not mute
                if(publicGroup.isMultiMsgTip() && mChatSessionPublicGroup.getNewMsgNum() >= 100){
                    mHeaderPublicGroupMuteLayout.setVisibility(View.VISIBLE);
                    MoPublicGroupBuild build = new MoPublicGroupBuild(publicGroup);
                    build.setMultiMsgTip(false);
                    build.megerTo(publicGroup);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if(resId == R.id.chat_header_mute){
            MoPublicGroup publicGroup = PublicGroupManager.getInst().getPublicGroupByGroupId(mChatSessionPublicGroup.getPublicGroupId());
            // Muting only applies while the member still receives messages; a group already muted
            // just gets the header hidden.
            if(publicGroup != null && publicGroup.getMemberFlag() == MemberFlag.RECEIVE_MSG){
                // No task handler is passed, so the result of changing the member flag is not
                // reported to this screen.
                PublicGroupManager.getInst().handlerOnSetMemberFlag(null,
                        publicGroup.getGroupId(), MemberFlag.MUTE, true);
                CoreApp.ShowAlert(getChatActivity(), TSLProxy.trans("Conversation Muted"),
                    TSLProxy.trans("You won't receive message notification until you cancel mute from the menu. "), null, null);
            }
            mHeaderPublicGroupMuteLayout.setVisibility(View.GONE);
        }else if(resId == R.id.chat_header_cancel){
            mHeaderPublicGroupMuteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateAddFriendHeaderView(View headerContainerLayout)
    {
        headerContainerLayout.setVisibility(View.GONE);
        View countDownLayout = getChatActivity()
                .findViewById(R.id.dj_chat_random_chat_countdown_layout);
        countDownLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean isQuitChatSession()
    {
        // A missing session or group model is treated the same as having left the group.
        return (mChatSessionPublicGroup == null || mChatSessionPublicGroup.getMoPublicGroup() == null
                || mChatSessionPublicGroup.getMoPublicGroup().getMyRoleInThisGroup() == TRoleInGroup.E_NOT_IN_GROUP);
    }

    @Override
    public boolean getIsGuideMode()
    {
        // Reads the same preference onRootViewLayout clears, so guide mode ends once the
        // first-entry tip has been added.
        return SharedPreferencesFactory.isPublicGroupFirstEntryTip(CoreApp.getInst()) ;
    }

    private OnClickListener mOnTitleClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.user_info_layout)
            {
                Intent intent = new Intent(getChatActivity(),
                        PublicGroupInfoActivity.class);
                // The whole group model is passed to the info page rather than an id, under
                // "PUBLIC_GROUP_OBJECT_KEY".
                intent.putExtra("PUBLIC_GROUP_OBJECT_KEY",
                        mChatSessionPublicGroup.getMoPublicGroup());
                getChatActivity().startActivityForResult(intent,
                        ChatActivity.MSG_VIEW_PROFILE);
            }
            else if (id == R.id.back_layout)
            {
                getChatActivity().finishThisPage();
            }
        }
    };

    @Override
    public OnClickListener getOnTitleClickListener()
    {
        return mOnTitleClickListener;
    }

    @Override
    public MsgOwnerPublicGroup getSendMsgOwner()
    {
        return new MsgOwnerPublicGroup(mChatSessionPublicGroup.getPublicGroupId(), Configs.GetUserId());
    }


    @Override
    public void handlerTask(int pTaskType, int pResultCode, int requestId, Object pTargetObjectRef)
    {
        switch(pTaskType)
        {
            // result of adding members to the public group
            case PublicGroupManager.MSG_PUBLIC_GROUP_ADD_MEMBER_FAILED:
                String errorStr = "";
                if (pTargetObjectRef != null)
                {
                    // The failure payload is expected to be a TErrorNo; only EGroupFull gives a
                    // message.
                    TErrorNo error = (TErrorNo) pTargetObjectRef;

                    switch (error)
                    {
                        case EGroupFull:
                            errorStr = TSLProxy.trans("You have reached the limit to add more participants.");
                            break;
                        default:
                            break;
                    }
                }
                // Other error codes, or a null payload, leave the string empty, and then no alert
                // is shown.
                if (!Util.isNullOrEmpty(errorStr)){
                    CoreApp.ShowAlert(getChatActivity(), null, errorStr, null, null);
                }
                break;
            default:
                break;
        }
    }

}
