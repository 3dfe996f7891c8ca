/*
 * Base of the per-type chat scenes that drive a ChatActivity for one chat session. createChatScene
 * turns a ChatContentBase into the matching scene by looking the session up in ChatSessionManager,
 * adding private and random sessions when absent and marking such scenes as temporarily created.
 * active and deActive report the scene's session to ChatSessionManager once per change, guarded by
 * a flag. The isSameChatScene overloads decide whether a scene already shows a given session,
 * scene, content or message owner by comparing the id that identifies each session type; the
 * abstract methods are the per-type behavior subclasses supply.
 */
package fentario.mchatcore.ui.chat.scene;

import android.view.View;

import java.util.ArrayList;

import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChat;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.model.msg.owner.MsgOwnerGroup;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;
import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;
import fentario.mchatcore.ui.activity.ChatActivity;

public abstract class ChatSceneBase
{
    /**
     * Set only by the factory methods: true when the private or random session did not exist and
     * was added while building this scene.
     */
    private boolean mIsTempCreate = false;
    private ChatActivity mChatActivity = null;
    /**
     * Records whether the session was reported active, so active and deActive notify
     * ChatSessionManager only on a real change, and repeated calls to either do nothing.
     */
    private boolean mIsActivited = false; 

    protected ChatSceneBase(ChatActivity chatActivity)
    {
        mChatActivity = chatActivity;
    }

    protected ChatActivity getChatActivity()
    {
        return mChatActivity;
    }
    
    public boolean getIsTempCreate()
    {
        return mIsTempCreate;
    }
    
    /**
     * The session reported is whatever getChatSessionBase returns at this moment.
     */
    public void active()
    {
        if (mIsActivited == false)
        {
            mIsActivited = true;
            ChatSessionManager.getInst().handleOnActiveChatSession(getChatSessionBase());
        }
    }
    
    /**
     * quitType and quitReason pass through unchanged; for example, active, deActive, deActive
     * yields one activation and one deactivation notice, and a deActive with no earlier active
     * sends nothing.
     */
    public void deActive(byte quitType, String quitReason)
    {
        if (mIsActivited == true)
        {
            mIsActivited = false;
            ChatSessionManager.getInst().handleOnDeActiveChatSession(getChatSessionBase(), quitType, quitReason);
        }
    }

    public abstract void registerEvent();

    public abstract void unregisterEvent();

    public abstract void RegisterUserOnlineStatus(boolean isRegister);

    public abstract int GetSubTitleDrawableId();

    public abstract String GetSubTitle();

    public abstract View.OnClickListener getOnTitleClickListener();

    /**
     * The one abstract method this class relies on: active, deActive and every isSameChatScene
     * overload read it.
     */
    public abstract ChatSessionBase getChatSessionBase();

    /**
     * Each of the four ChatContentBase subclasses passes a fixed session type to its constructor,
     * so the cast in each case matches the runtime class. A session type with no case leaves the
     * result null, as does any factory that cannot find or create its session, so callers must
     * handle null.
     */
    public static ChatSceneBase createChatScene(ChatActivity chatActivity, ChatContentBase chatContentBase)
    {
        ChatSceneBase chatScene = null;
        switch (chatContentBase.getSessionType())
        {
            case SESSION_TYPE_GROUP_CHAT:
                chatScene = createChatGroupScene(chatActivity, ((ChatContentGroup) chatContentBase).mGroupId);
                break;
            case SESSION_TYPE_MO_CHAT:
                chatScene = createChatPrivateScene(chatActivity, ((ChatContentPrivate) chatContentBase).mMonetId);
                break;
            case SESSION_TYPE_RANDOM_CHAT:
                ChatContentRandomChat crc = (ChatContentRandomChat)chatContentBase;
                // The content's session name is not used here; the scene gets the remaining
                // values.
                chatScene = createChatRandomChatScene(chatActivity, crc.mMonetId, crc.mDuration, crc.mCreateTime, crc.mSessionId, crc.mDistance);
                break;
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                chatScene = createChatPublicGroupScene(chatActivity, ((ChatContentPublicGroup) chatContentBase).mPublicGroupId);
                break;
        }

        return chatScene;
    }

    /**
     * Group and public group scenes are only built for sessions ChatSessionManager already has;
     * unlike private and random chats, none is added here.
     */
    private static ChatSceneBase createChatPublicGroupScene(ChatActivity chatActivity, int publicGroupId)
    {
        ChatSessionManager chatSessionManager = ChatSessionManager.getInst();
        ChatSessionPublicGroup chatSessionPublicGroup = chatSessionManager.getChatSessionPublicGroup(publicGroupId);
        if (chatSessionPublicGroup == null)
            return null;

        return new ChatScenePublicGroup(chatActivity, chatSessionPublicGroup);
    }

    private static ChatSceneBase createChatGroupScene(ChatActivity chatActivity, long groupId)
    {
        ChatSessionManager chatSessionManager = ChatSessionManager.getInst();
        ChatSessionGroup chatSessionGroup = chatSessionManager.getChatSessionGroup(groupId);
        if (chatSessionGroup == null)
            return null;

        return new ChatSceneGroup(chatActivity, chatSessionGroup);
    }

    /**
     * Looks the private session up by peer id and, if absent, asks ChatSessionManager to add one;
     * null is returned only when that add also yields null.
     */
    private static ChatSceneBase createChatPrivateScene(ChatActivity chatActivity, int monetId)
    {
        ChatSessionManager chatSessionManager = ChatSessionManager.getInst();
        ChatSessionPrivate chatSessionPrivate = chatSessionManager.getChatSessionPrivate(monetId);
        boolean isTempCreate = false;
        if (chatSessionPrivate == null)
        {
            isTempCreate = true;
            chatSessionPrivate = chatSessionManager.handleOnAddPrivateChatSession(monetId);
        }

        if (chatSessionPrivate == null)
        {
            return null;
        }
        ChatSceneBase chatScenePrivate = new ChatScenePrivate(chatActivity, chatSessionPrivate);
        // Assigned after construction; the static factory can reach the private field because it
        // is declared in this class.
        chatScenePrivate.mIsTempCreate = isTempCreate;
        return chatScenePrivate;
    }
    
    /**
     * Lookup is by sessionId, while the add call also receives monetId, duration and createTime;
     * distance goes only to the scene, not to the session.
     */
    private static ChatSceneBase createChatRandomChatScene(ChatActivity chatActivity, int monetId, int duration, long createTime, long sessionId, double distance)
    {
        ChatSessionManager chatSessionManager = ChatSessionManager.getInst();
        ChatSessionRandomChat chatSessionRandomChat = chatSessionManager.getChatSessionRandomChat(sessionId);
        boolean isTempCreate = false;
        if (chatSessionRandomChat == null)
        {
            isTempCreate = true;
            chatSessionRandomChat = chatSessionManager.handleOnAddRandomChatSession(monetId, duration, createTime, sessionId);
        }

        if (chatSessionRandomChat == null)
        {
            return null;
        }
        ChatSceneBase chatSceneRandomChat = new ChatSceneRandomChat(chatActivity, chatSessionRandomChat, duration, createTime, distance);
        chatSceneRandomChat.mIsTempCreate = isTempCreate;
        return chatSceneRandomChat;
    }
    
    /**
     * Returns false if any argument or the scene's session is null. The switch follows the given
     * session's type, casts it, and compares ids only when the scene's session is the same class;
     * a class mismatch breaks out to false.
     */
    public static boolean isSameChatScene(ChatSceneBase chatScene, ChatSessionBase chatSessionBase)
    {
        if (chatScene == null || chatScene.getChatSessionBase() == null || chatSessionBase == null)
            return false;

        // For example, a group session with id 7 matches a scene whose ChatSessionGroup has group
        // id 7, while a private session tested against a group scene returns false.
        switch (chatSessionBase.getSessionType())
        {
            case SESSION_TYPE_GROUP_CHAT:
                ChatSessionGroup csg = (ChatSessionGroup) chatSessionBase;
                if (chatScene.getChatSessionBase() instanceof ChatSessionGroup)
                {
                    ChatSessionGroup chatSessionGroup = (ChatSessionGroup) chatScene.getChatSessionBase();
                    return csg.getGroupId() == chatSessionGroup.getGroupId();
                }
                break;
            case SESSION_TYPE_MO_CHAT:
                ChatSessionPrivate csp = (ChatSessionPrivate) chatSessionBase;
                if (chatScene.getChatSessionBase() instanceof ChatSessionPrivate)
                {
                    ChatSessionPrivate chatSessionPrivate = (ChatSessionPrivate) chatScene.getChatSessionBase();
                    return csp.getMonetId() == chatSessionPrivate.getMonetId();
                }
                break;
            case SESSION_TYPE_RANDOM_CHAT:
                ChatSessionRandomChat csrc = (ChatSessionRandomChat)chatSessionBase;
                if (chatScene.getChatSessionBase() instanceof ChatSessionRandomChat)
                {
                    ChatSessionRandomChat randomChatSession = (ChatSessionRandomChat) chatScene.getChatSessionBase();
                    // Random chats match on peer id, not session id, so two random sessions with
                    // the same peer count as the same scene.
                    return csrc.getMonetId() == randomChatSession.getMonetId();
                }
                break;
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                ChatSessionPublicGroup cspg = (ChatSessionPublicGroup) chatSessionBase;
                if (chatScene.getChatSessionBase() instanceof ChatSessionPublicGroup)
                {
                    ChatSessionPublicGroup publicGroupSession = (ChatSessionPublicGroup) chatScene.getChatSessionBase();
                    return cspg.getPublicGroupId() == publicGroupSession.getPublicGroupId();
                }
                break;
        }

        return false;
    }

    /**
     * Delegates to the session overload with the new scene's session, so two scenes match when
     * their sessions name the same chat.
     */
    public static boolean isSameChatScene(ChatSceneBase chatScene, ChatSceneBase newChatScene)
    {
        return chatScene != null 
                && newChatScene != null
                && isSameChatScene(chatScene, newChatScene.getChatSessionBase());
    }
    
    /**
     * Dispatches on the scene's session class rather than the content's type, then requires the
     * content to be the matching subclass; mismatched pairs and other classes fall through to
     * false.
     */
    public static boolean isSameChatScene(ChatSceneBase baseChatScene, ChatContentBase chatContentBase)
    {
        if (baseChatScene == null || chatContentBase == null)
            return false;
        
            if (baseChatScene.getChatSessionBase() instanceof ChatSessionPrivate)
            {
                ChatSessionPrivate chatSessionPrivate = (ChatSessionPrivate) baseChatScene.getChatSessionBase();
                if (chatContentBase instanceof ChatContentPrivate)
                {
                    ChatContentPrivate chatContentPrivate = (ChatContentPrivate) chatContentBase;
                    return (chatSessionPrivate.getMonetId() == chatContentPrivate.mMonetId);
                }
            }
            else if (baseChatScene.getChatSessionBase() instanceof ChatSessionGroup)
            {
                ChatSessionGroup chatSessionGroup = (ChatSessionGroup) baseChatScene.getChatSessionBase();
                if (chatContentBase instanceof ChatContentGroup)
                {
                    ChatContentGroup chatContentGroup = (ChatContentGroup) chatContentBase;
                    return (chatSessionGroup.getGroupId() == chatContentGroup.mGroupId);
                }
            }
            else if (baseChatScene.getChatSessionBase() instanceof ChatSessionPublicGroup)
            {
                ChatSessionPublicGroup chatSessionPublicGroup = (ChatSessionPublicGroup) baseChatScene.getChatSessionBase();
                if (chatContentBase instanceof ChatContentPublicGroup)
                {
                    ChatContentPublicGroup chatContentPublicGroup = (ChatContentPublicGroup) chatContentBase;
                    return (chatSessionPublicGroup.getPublicGroupId() == chatContentPublicGroup.mPublicGroupId);
                }
            }
            else if (baseChatScene.getChatSessionBase() instanceof ChatSessionRandomChat)
            {
                ChatSessionRandomChat randomChatSession = (ChatSessionRandomChat)baseChatScene.getChatSessionBase();
                if (chatContentBase instanceof ChatContentRandomChat)
                {
                    ChatContentRandomChat randomChatContent = (ChatContentRandomChat) chatContentBase;
                    // As with sessions, random chat content matches on mMonetId alone and ignores
                    // mSessionId.
                    return (randomChatSession.getMonetId() == randomChatContent.mMonetId);
                }
            }
            
            return false;
    }
    
    /**
     * Unlike the other overloads, this tests the scene subclass rather than its session class and
     * then casts the session; the private and random branches compare the recipient's id from the
     * session with the owner's id.
     */
    public static boolean isSameChatScene(ChatSceneBase chatScene, MsgOwnerBase owner)
    {
        if (chatScene == null || owner ==null)
            return false;
        
        if (chatScene instanceof ChatScenePrivate && owner instanceof MsgOwnerPrivate)
        {
            ChatScenePrivate cs = (ChatScenePrivate)chatScene;
            MsgOwnerPrivate mop = (MsgOwnerPrivate)owner;
            return ((ChatSessionPrivate) cs.getChatSessionBase()).getPrivateRecipient().getMonetId() == mop.getMonetId();
        }
        else if (chatScene instanceof ChatSceneRandomChat && owner instanceof MsgOwnerRandomChat)
        {
            ChatSceneRandomChat cs = (ChatSceneRandomChat)chatScene;
            MsgOwnerRandomChat mop = (MsgOwnerRandomChat)owner;
            return ((ChatSessionRandomChat) cs.getChatSessionBase()).getRandomChatRecipient().getMonetId() == mop.getMonetId();
        }
        else if (chatScene instanceof ChatSceneGroup && owner instanceof MsgOwnerGroup)
        {
            ChatSceneGroup cs = (ChatSceneGroup)chatScene;
            MsgOwnerGroup mop = (MsgOwnerGroup)owner;
            return ((ChatSessionGroup) cs.getChatSessionBase()).getGroupId() == mop.getGroupId();
        }
        else if (chatScene instanceof ChatScenePublicGroup && owner instanceof MsgOwnerPublicGroup)
        {
            ChatScenePublicGroup cs = (ChatScenePublicGroup)chatScene;
            MsgOwnerPublicGroup mop = (MsgOwnerPublicGroup)owner;
            return ((ChatSessionPublicGroup) cs.getChatSessionBase()).getPublicGroupId() == mop.getPublicGroupId();
        }
        
        return false;
    }

    /**
     * This class calls none of the remaining abstract members itself; they are the per-type
     * behavior each concrete scene supplies.
     */
    protected abstract void clearChatPage();

    public abstract boolean getIsGuideMode();

    public abstract void onStart();

    public abstract void onStop();

    public abstract boolean isBlocked();

    public abstract boolean isSendSpamMsg();

    public abstract MsgOwnerBase getSendMsgOwner();

    public abstract void removeChatSession();

    public abstract boolean isQuitChatSession();

    public abstract void updateChatSession(ChatSessionBase chatSession);

    public abstract void doUnBlockOperation();

    public abstract void onRootViewLayout();

    public abstract void inviteUserToExistingGroupChat(ArrayList<Integer> userIdList);

    public abstract void addFriend(MonetPeer2 peer);

    public abstract void updateAddFriendHeaderView(View addFriendHeaderView);

    public abstract void updatePublicGroupMuteHeaderView(View publicGroupMuteHeaderView);
}
