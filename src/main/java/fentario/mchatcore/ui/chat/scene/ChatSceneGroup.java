/*
 * Drives the chat screen for an ordinary group conversation, holding the current ChatSessionGroup
 * that every group-specific answer reads from. Most lifecycle, event and blocking hooks are empty,
 * so the screen stays in its plain state for groups. The subtitle shows the member count, invites
 * go through ChatSessionManager, and outgoing messages are tagged with the group id and the
 * signed-in user id. The title bar listener either opens the group info page for this group or
 * closes the chat.
 */
package fentario.mchatcore.ui.chat.scene;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.msg.owner.MsgOwnerGroup;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.activity.ChatActivity;
import fentario.mchatcore.ui.activity.GroupInfoActivity;
import fentario.mchatcore.util.TSLProxy;

public class ChatSceneGroup extends ChatSceneBase
{
    /**
     * Read by the subtitle, the title click handler and getSendMsgOwner, so replacing it through
     * updateChatSession changes what all of them report.
     */
    protected ChatSessionGroup mChatSessionGroup = null;

    public ChatSceneGroup(ChatActivity pChatActivity, ChatSessionGroup pChatSessionGroup)
    {
        super(pChatActivity);
        mChatSessionGroup = pChatSessionGroup;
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
        return mChatSessionGroup;
    }

    @Override
    public String GetSubTitle()
    {
        String groupSizeString = "";

        // A negative size leaves the subtitle empty, but zero passes the check; a size of 5 fills
        // the translated pattern with "5".
        int groupSize = mChatSessionGroup.getGroupMemberSize();
        if (groupSize > -1)
        {
            groupSizeString = String.format(TSLProxy.trans("%s participants"),
                    String.format("%d", groupSize));
        }
        return groupSizeString;
    }

    @Override
    public int GetSubTitleDrawableId()
    {
        return 0;
    }

    @Override
    public void inviteUserToExistingGroupChat(ArrayList<Integer> pUserIdList)
    {
        // The handler passed here ignores every callback, so a failed invite shows nothing to the
        // user on this screen.
        ChatSessionManager.getInst().inviteUserToExistingGroupChat(
                new ITaskHandler() {
                    @Override
                    public void handlerTask(int pTaskType, int pResultCode,
                            int requestId, Object pTargetObjectRef) {
                    }
                }, true, mChatSessionGroup, pUserIdList);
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
        // The argument must really be a ChatSessionGroup, or the cast throws ClassCastException
        // and the old session stays in place.
        mChatSessionGroup = (ChatSessionGroup)pChatSessionBase;
    }

    @Override
    public void doUnBlockOperation()
    {
    }

    @Override
    public void updatePublicGroupMuteHeaderView(View headerContainerLayout)
    {
    }

    @Override
    public void updateAddFriendHeaderView(View headerContainerLayout)
    {
        // Groups never offer the add-friend header, so both it and the countdown layout looked up
        // from the activity are hidden.
        headerContainerLayout.setVisibility(View.GONE);
        View countDownLayout = getChatActivity().findViewById(
                R.id.dj_chat_random_chat_countdown_layout);
        countDownLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean isQuitChatSession()
    {
        return false;
    }

    /**
     * Title bar listener shared through getOnTitleClickListener; it branches on the id of the
     * tapped view, and other ids do nothing.
     */
    private OnClickListener mOnTitleClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.user_info_layout)
            {
                Intent intent = new Intent(getChatActivity(),
                        GroupInfoActivity.class);
                // The info page is opened with the group id only and not the session object, under
                // the key "GROUP_HOLDER_ID".
                intent.putExtra("GROUP_HOLDER_ID",
                        mChatSessionGroup.getGroupId());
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
    public boolean isSendSpamMsg() {
        return false;
    }

    @Override
    public boolean getIsGuideMode() {
        return false;
    }

    @Override
    public void onRootViewLayout() {
    }

    @Override
    public MsgOwnerGroup getSendMsgOwner()
    {
        // A new owner object is built on each call from the session's group id and the id Configs
        // reports for the current user.
        return new MsgOwnerGroup(mChatSessionGroup.getGroupId(), Configs.GetUserId());
    }
}
