package fentario.mchatcore.logic.chatsession;

import android.annotation.SuppressLint;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.database.onymous.DBTableSessions;
import fentario.mchatcore.database.onymous.message.DBTableMessages;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.chat.ChatMessageSendManager;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;
import fentario.mchatcore.logic.pushnotification.BaseChatMessageNotification;
import fentario.mchatcore.logic.pushnotification.ChatNotificationGroup;
import fentario.mchatcore.logic.pushnotification.ChatNotificationPrivate;
import fentario.mchatcore.logic.pushnotification.ChatNotificationPublicGroup;
import fentario.mchatcore.logic.pushnotification.NotificationTool;
import fentario.mchatcore.logic.pushnotification.PushClient;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionBaseBuild;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionGroupBuild;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPrivateBuild;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroupBuild;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChat;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChatBuild;
import fentario.mchatcore.model.chatsession.ChatSessionSort;
import fentario.mchatcore.model.chatsession.MessageContentType;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatImageMessage;
import fentario.mchatcore.model.msg.MoChatSystemMessage;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.model.msg.owner.MsgOwnerGroup;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;
import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.GroupChatCreateGroupChatRequest;
import fentario.mchatcore.net.http.fun.GroupChatGetGroupChatListRequest;
import fentario.mchatcore.net.http.fun.GroupChatGetGroupChatProfilesRequest;
import fentario.mchatcore.net.http.fun.GroupChatGetSettingsRequest;
import fentario.mchatcore.net.http.fun.GroupChatSettingsRequest;
import fentario.mchatcore.net.monet.fun1.TaskV1GroupInvite;
import fentario.mchatcore.net.monet.fun1.TaskV1GroupQuit;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageReadReport;
import fentario.mchatcore.net.monet.fun1.TaskV1RancomChatMessageReadReport;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;

public class ChatSessionManager implements IClearable, ITaskHandler, FentarioObserver {
    private volatile boolean mIsLogout = true;
    /**
     * Set once the group-list request has been sent; only clear() resets it.
     */
    private boolean mIsGetGroupListCalled = false;
    private volatile boolean mIsOnLine = false;
    private final Object mLockObject = new Object();

    /**
     * All sessions shown in the list, kept sorted by ChatSessionSort. Every change and every
     * iteration is done under mLockObject; the list's own synchronization does not cover
     * iteration.
     */
    private List<ChatSessionBase> mChatSessions = Collections.synchronizedList(new ArrayList<ChatSessionBase>());
    /**
     * Private sessions keyed by the peer's monet id. Each entry is the same object held in
     * mChatSessions.
     */
    private @SuppressLint("UseSparseArrays")
    Map<Integer, ChatSessionPrivate> mMonetId2PrivateSession = Collections.synchronizedMap(new HashMap<Integer, ChatSessionPrivate>());
    /**
     * Random-chat sessions keyed by session id. Only those loaded from the database are also in
     * mChatSessions.
     */
    private @SuppressLint("UseSparseArrays")
    Map<Long, ChatSessionRandomChat> mSessionId2RandomChatSession = Collections.synchronizedMap(new HashMap<Long, ChatSessionRandomChat>());
    /**
     * Group sessions keyed by group id.
     */
    private @SuppressLint("UseSparseArrays")
    Map<Long, ChatSessionGroup> mSessionId2GroupChat = Collections.synchronizedMap(new HashMap<Long, ChatSessionGroup>());
    /**
     * Public-group sessions keyed by public group id.
     */
    private @SuppressLint("UseSparseArrays")
    Map<Integer, ChatSessionPublicGroup> mSessionId2PublicGroupChat = Collections.synchronizedMap(new HashMap<Integer, ChatSessionPublicGroup>());
    /**
     * Set after a group-list response has been applied; only clear() resets it.
     */
    private boolean mIsGetGroupSuccess = false;

    /**
     * Task codes posted to this manager itself and handled in handlerTask. Each must be distinct.
     */
    private static final int WHAT_ON_SESSION_UPDATED = 8192;
    private static final int WHAT_REMOVE_CHAT_SESSIONS = 8194;
    private static final int WHAT_ON_NEW_MESSAGE = 8193;
    private static final int WHAT_ON_PROFILE_CHANGED = 8195;
    private static final int WHAT_ON_CLEAR_ALL_SESSION_DATA = 8196;
    private static final int WHAT_ON_CREATE_CROUP_CHAT_SUCCESS = 8197;
    private static final int WHAT_ON_GET_GROUP_CHAT_LIST_SUCCESS = 8198;
    private static final int WHAT_ON_ADD_OR_UPDATE_LOCAL_CHAT_SESSION = 8199;
    private static final int WHAT_ON_USER_JOINED_GROUP_CHAT = 8200;
    private static final int WHAT_ON_GROUP_CHAT_PROFILES_UPDATE = 8201;
    private static final int WHAT_ON_USER_LEFT_GROUP_CHAT = 8202;
    private static final int WHAT_ON_GROUP_CHAT_NAME_CHANGED = 8203;
    private static final int WHAT_ON_QUIT_GROUP_CHAT_SUCCESS = 8204;
    private static final int WHAT_ON_BROADCAST_SENT = 8205;
    private static final int WHAT_ON_CHANGE_GROUP_NAME = 8206;
    private static final int WHAT_ON_CLEAR_CHAT_HISTORY = 8207;
    private static final int WHAT_ON_FAILED_INVITE_JOIN_GROUP = 8208;
    private static final int WHAT_ON_MESSAGE_EXTRA_CHANGE = 8209;
    private static final int WHAT_ON_CHAT_MESSAGE_UPDATE = 8210;
    private static final int WHAT_ON_CHAT_MESSAGE_DELETE = 8211;
    private static final int WHAT_ON_SENT_MESSAGE_STATE_CHANGE = 8212;
    private static final int WHAT_ON_PUBLIC_GROUP_MY_GROUP_CHANGE = 8213;
    private static final int WHAT_ON_LOAD_CHAT_SESSION_FROM_DATABASE_COMPLETE = 8214;
    private static final int WHAT_ON_PUBLIC_GROUP_CHANGE = 8215;
    private static final int WHAT_ON_RANDOM_CHAT_SESSION_END = 8216;

    /**
     * Result codes posted to a caller's ITaskHandler, not to this manager.
     */
    public static final int MSG_CREATE_GROUP_CHAT_SUCCESS = 3000;
    public static final int MSG_CREATE_GROUP_CHAT_FAILED = 3001;
    public static final int MSG_ON_SUCCESS_INVITE_JOIN_GROUP = 3002;
    public static final int MSG_ON_FAILED_INVITE_JOIN_GROUP = 3003;
    public static final int MSG_ON_QUIT_GROUP_CHAT_SUCCESS = 3004;
    public static final int MSG_ON_QUIT_GROUP_CHAT_FAILED = 3005;

    private static ChatSessionManager gInstance = null;

    private ChatSessionManager() {
    }

    /**
     * Created on first use. The method is synchronized so only one instance is ever made.
     */
    public synchronized static ChatSessionManager getInst() {
        if (gInstance == null) {
            gInstance = new ChatSessionManager();
        }
        return gInstance;
    }

    /**
     * Must run before onNotify can receive any events.
     */
    public void Init() {
        AutoEventRegistration.registerEvent(this);
    }

    /**
     * Empties every index and resets the online and group-list flags, so the next load requests
     * the group list again. mIsLogout is left as the caller set it. Only the list is cleared under
     * mLockObject.
     */
    @Override
    public void clear() {
        synchronized (mLockObject) {
            if (mChatSessions != null) {
                mChatSessions.clear();
            }
        }

        if (mMonetId2PrivateSession != null) {
            mMonetId2PrivateSession.clear();
        }

        if (mSessionId2RandomChatSession != null) {
            mSessionId2RandomChatSession.clear();
        }

        if (mSessionId2GroupChat != null) {
            mSessionId2GroupChat.clear();
        }

        if (mSessionId2PublicGroupChat != null) {
            mSessionId2PublicGroupChat.clear();
        }

        mIsOnLine = false;
        mIsGetGroupListCalled = false;
        mIsGetGroupSuccess = false;
    }

    /**
     * Replaces the in-memory sessions with the stored rows, sorted. With no rows, the current list
     * and maps are left as they are. The group-list request runs once until clear() resets the
     * flag; later calls only repeat the completion notice.
     */
    public void loadFromDatabase() {
        List<ChatSessionBaseBuild> sessions = DBTableSessions.getIns().getChatSessionAll();
        if (sessions != null && sessions.size() > 0) {
            synchronized (mLockObject) {
                mChatSessions.clear();
                mMonetId2PrivateSession.clear();
                mSessionId2RandomChatSession.clear();
                mSessionId2GroupChat.clear();
                mSessionId2PublicGroupChat.clear();

                for (ChatSessionBaseBuild build : sessions) {

                    ChatSessionBase chatSession = build.getChatSession();
                    if (chatSession != null) {

                        // Restores each session's stored unread push count before it is indexed.
                        NotificationTool.setGCMUnreadMsg(chatSession, chatSession.getUnreadGcmMsgCounter());

                        switch (chatSession.getSessionType()) {
                            case SESSION_TYPE_MO_CHAT:
                                ChatSessionPrivate privateSession = (ChatSessionPrivate) chatSession;
                                mMonetId2PrivateSession.put(privateSession.getPrivateRecipient().getMonetId(), privateSession);
                                break;
                            case SESSION_TYPE_RANDOM_CHAT:
                                ChatSessionRandomChat randomChatSession = (ChatSessionRandomChat) chatSession;
                                mSessionId2RandomChatSession.put(randomChatSession.getSessionId(), randomChatSession);
                                break;
                            case SESSION_TYPE_GROUP_CHAT:
                                ChatSessionGroup groupInfo = (ChatSessionGroup) chatSession;
                                mSessionId2GroupChat.put(groupInfo.getGroupId(), groupInfo);
                                break;
                            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                                ChatSessionPublicGroup publicGroupInfo = (ChatSessionPublicGroup) chatSession;
                                mSessionId2PublicGroupChat.put(publicGroupInfo.getPublicGroupId(), publicGroupInfo);
                                break;
                        }

                        // Every loaded session, random chats included, goes into mChatSessions.
                        mChatSessions.add(chatSession);
                    }
                }

                Collections.sort(mChatSessions, new ChatSessionSort());
            }
        }

        // The ready report is posted even when no rows were loaded.
        new KTask(this, WHAT_ON_LOAD_CHAT_SESSION_FROM_DATABASE_COMPLETE).PostToBG(null);

        if (!mIsGetGroupListCalled) {
            mIsGetGroupListCalled = true;
            onGetGroupChatListAsync();
        } else {
            ChatSessionNotification.getInst().notifyGetGroupsComplete();
        }
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> events = new ArrayList<Integer>();
        events.add(EventType.ID_ON_LOGIN_SUCCESS);
        events.add(EventType.ID_ON_DISCONNECT);
        events.add(EventType.ID_ON_PROFILE_CHANGED);
        events.add(EventType.ID_CHAT_MESSAGE_NEW);
        events.add(EventType.ID_SENT_MESSAGE_STATE_CHANGE);
        events.add(EventType.ID_ON_DELETE_PHONE_FRIENDS);
        events.add(EventType.ID_ON_DELETE_SOCIAL_FRIENDS);
        events.add(EventType.ID_CHAT_MESSAGE_CLEAR_ALL);
        events.add(EventType.ID_ON_GET_CONTACTS_COMPLETE);
        events.add(EventType.ID_CHAT_CLEAR_CHAT_HISTORY);
        events.add(EventType.ID_ON_MESSAGE_EXTRA_CHANGE);
        events.add(EventType.ID_CHAT_MESSAGE_UPDATE);
        events.add(EventType.ID_CHAT_MESSAGE_DELETE);
        events.add(EventType.ID_ON_GET_GROUPS_COMPLETE);
        events.add(EventType.ID_ON_PUBLIC_GROUP_MY_GROUP_CHANGE);
        events.add(EventType.ID_ON_PUBLIC_GROUP_INFO_CHANGE);
        events.add(EventType.ID_ON_RANDOM_CHAT_SESSION_ENDED);

        return events;
    }

    /**
     * Anything that touches sessions is posted as a task, so handlerTask does the work in the
     * background. Each extra array is cast by position, so the sender must supply exactly the
     * types read here.
     */
    @Override
    public void onNotify(Object sender, int what, Object... extra) {
        switch (what) {
            case EventType.ID_ON_LOGIN_SUCCESS:
                // Marks the manager as logged in and online. Pushing starts only when the event
                // reports contacts complete and the preference also records it.
                mIsLogout = false;
                mIsOnLine = true;
                final boolean getContactComplete = (Boolean) extra[0];
                if (getContactComplete && SharedPreferencesFactory.getHasGetContactsComplete(CoreApp.getInst(), false)) {
                    ChatMessageSendManager.getIns().sendStartPushingMessages();
                }
                break;

            case EventType.ID_ON_DISCONNECT:
                mIsOnLine = false;
                int type = (Integer) extra[0];
                // Only a type with bit 4 or bit 2 set marks logout and drops every cached session.
                // Any other type just marks the manager offline.
                if (((type & 4) == 4) || ((type & 2) == 2)) {
                    mIsLogout = true;
                    clear();
                }
                break;

            case EventType.ID_ON_GET_CONTACTS_COMPLETE:
                // Requests the group list at most once until clear() resets the flag.
                if (!mIsGetGroupListCalled) {
                    mIsGetGroupListCalled = true;
                    onGetGroupChatListAsync();
                }
                if (mIsOnLine) {
                    ChatMessageSendManager.getIns().sendStartPushingMessages();
                }

                // Posts an unsorted list refresh when the first friends request brought no update.
                if (ContactsManager.getIns().isFirstRequestFriendsNoUpdate()) {
                    new KTask(this, WHAT_ON_SESSION_UPDATED).PostToBG(false);
                }
                break;

            case EventType.ID_ON_GET_GROUPS_COMPLETE:
                // The flag is stored before the command is sent, so later events skip this block.
                if (!SharedPreferencesFactory.getHasSendWelcomeMessage(CoreApp.getInst(), false)) {
                    List<MoContact> moContacts = ContactsManager.getIns().getMoContacts();
                    for (MoContact moContact : moContacts) {
                        MonetPeer2 peer = moContact.getMonetPeer();
                        if (peer != null && peer.isMyHelper()) {
                            SharedPreferencesFactory.setHasSendWelcomeMessage(CoreApp.getInst(), true);
                            ChatMessageSendManager.getIns().sendTextMessageNotSave(new MsgOwnerPrivate(peer.getMonetId(), false),
                                    "/cmd_send_welcome_msg");
                        }
                    }
                }
                break;

            case EventType.ID_ON_DELETE_PHONE_FRIENDS:
                List<Integer> idList = (List<Integer>) extra[0];
                List<ChatSessionBase> delSessions = new ArrayList<ChatSessionBase>();
                for (Integer monetId : idList) {
                    // A session built from the monet id alone is enough, because removal looks up
                    // the live session by id. Messages are kept (false).
                    ChatSessionBase session = new ChatSessionPrivateBuild(monetId).getChatSession();
                    delSessions.add(session);
                }
                new KTask(this, WHAT_REMOVE_CHAT_SESSIONS).PostToBG(new Object[]{delSessions, false});
                break;
            case EventType.ID_ON_DELETE_SOCIAL_FRIENDS:
                List<Integer> resetIdList = (List<Integer>) extra[0];
                List<ChatSessionBase> resetId = new ArrayList<ChatSessionBase>();
                for (Integer monetId : resetIdList) {
                    // Same as the case above: these ids lose their private session but keep their
                    // messages.
                    ChatSessionBase session = new ChatSessionPrivateBuild(monetId).getChatSession();
                    resetId.add(session);
                }
                new KTask(this, WHAT_REMOVE_CHAT_SESSIONS).PostToBG(new Object[]{resetId, false});
                break;
            case EventType.ID_CHAT_MESSAGE_NEW:
                final ArrayList<AChatMessage2> messages = (ArrayList<AChatMessage2>) extra[0];
                new KTask(this, WHAT_ON_NEW_MESSAGE).PostToBG(messages);
                break;
            case EventType.ID_CHAT_MESSAGE_UPDATE:
                final ArrayList<AChatMessage2> extras = (ArrayList<AChatMessage2>) extra[0];
                new KTask(this, WHAT_ON_CHAT_MESSAGE_UPDATE).PostToBG(extras);
                break;
            case EventType.ID_CHAT_MESSAGE_DELETE:
                final AChatMessage2 delMessage = (AChatMessage2) extra[0];
                new KTask(this, WHAT_ON_CHAT_MESSAGE_DELETE).PostToBG(delMessage);
                break;
            case EventType.ID_SENT_MESSAGE_STATE_CHANGE:
                final long id = (Long) extra[0];
                final MsgOwnerBase owner = (MsgOwnerBase) extra[1];
                final int status = (Integer) extra[2];
                final long currentTimeMillis = (Long) extra[3];

                new KTask(this, WHAT_ON_SENT_MESSAGE_STATE_CHANGE).PostToBG(new Object[]{id, owner, status, currentTimeMillis});
                break;
            case EventType.ID_CHAT_MESSAGE_CLEAR_ALL:
                new KTask(this, WHAT_ON_CLEAR_ALL_SESSION_DATA).PostToBG(null);
                break;
            case EventType.ID_ON_PROFILE_CHANGED:
                final List<MonetPeer2> peerInfos2 = (List<MonetPeer2>) extra[0];
                final List<MonetPeer2> extraPeers = (List<MonetPeer2>) extra[1];
                boolean needNotify = (Boolean) extra[2];
                new KTask(this, WHAT_ON_PROFILE_CHANGED).PostToBG(new Object[]{peerInfos2, extraPeers, needNotify});
                break;
            case EventType.ID_CHAT_CLEAR_CHAT_HISTORY:
                // extra[0] must be a ChatSessionBase; handlerTask casts it.
                new KTask(this, WHAT_ON_CLEAR_CHAT_HISTORY).PostToBG(extra[0]);
                break;
            case EventType.ID_ON_MESSAGE_EXTRA_CHANGE:
                final long protocolMsgId = (Long) extra[0];
                final int extraValue = (Integer) extra[1];
                new KTask(this, WHAT_ON_MESSAGE_EXTRA_CHANGE).PostToBG(new Object[]{protocolMsgId, extraValue});
                break;
            case EventType.ID_ON_PUBLIC_GROUP_INFO_CHANGE:
                final ArrayList<MoPublicGroup> publicgroups = (ArrayList<MoPublicGroup>) extra[0];
                new KTask(this, WHAT_ON_PUBLIC_GROUP_CHANGE).PostToBG(publicgroups);
                break;
            case EventType.ID_ON_PUBLIC_GROUP_MY_GROUP_CHANGE:
                new KTask(this, WHAT_ON_PUBLIC_GROUP_MY_GROUP_CHANGE).PostToBG(null);
                break;
            case EventType.ID_ON_RANDOM_CHAT_SESSION_ENDED:
                // The whole extra array is passed on; handlerTask reads extra[0] as the
                // random-chat session id.
                new KTask(this, WHAT_ON_RANDOM_CHAT_SESSION_END).PostToBG(extra);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds a session from a stored row. Returns null for an unknown type, or when fillWith
     * reports false. An exception while reading is only printed, and the partly filled build is
     * still returned. The reader is closed in every case.
     */
    public static ChatSessionBaseBuild createChatSession(int localId, TSessionType type, byte[] data) {
        ChatSessionBaseBuild build = null;
        BytesReader reader = null;
        try {
            switch (type) {
                case SESSION_TYPE_MO_CHAT:
                    build = new ChatSessionPrivateBuild();
                    break;
                case SESSION_TYPE_RANDOM_CHAT:
                    build = new ChatSessionRandomChatBuild();
                    break;
                case SESSION_TYPE_GROUP_CHAT:
                    build = new ChatSessionGroupBuild();
                    break;
                // There is no break here. Control falls into default, which only breaks, so the
                // build is kept.
                case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                    build = new ChatSessionPublicGroupBuild();
                default:
                    break;
            }
            if (build == null) {
                return null;
            }
            try {
                reader = new BytesReader(data);
                build.setLocalId(localId);
                boolean ok = build.fillWith(reader);
                if (!ok) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return build;
    }


    /**
     * Returns a copy taken under the lock, so callers can iterate it freely.
     */
    public ArrayList<ChatSessionBase> getAllChatSession() {
        synchronized (mLockObject) {
            return new ArrayList<ChatSessionBase>(mChatSessions);
        }
    }

    /**
     * Group sessions only, copied. needSort orders the copy, not the stored map.
     */
    public ArrayList<ChatSessionBase> getAllChatSessionGroup(boolean needSort) {
        ArrayList<ChatSessionBase> list = new ArrayList<ChatSessionBase>();
        list.addAll(mSessionId2GroupChat.values());
        if (needSort) {
            Collections.sort(list, new ChatSessionSort());
        }
        return list;
    }

    public ArrayList<ChatSessionBase> getAllChatSessionExtPublicGroup(boolean needSort) {
        ArrayList<ChatSessionBase> list = new ArrayList<ChatSessionBase>();
        for (ChatSessionBase session : mChatSessions) {
            if (session.getSessionType() != TSessionType.SESSION_TYPE_PUBLIC_GROUP_CHAT) {
                list.add(session);
            }
        }
        if (needSort) {
            Collections.sort(list, new ChatSessionSort());
        }
        return list;

    }

    public ArrayList<ChatSessionBase> getAllChatSessionExtRandomChat() {
        ArrayList<ChatSessionBase> list = new ArrayList<ChatSessionBase>();
        for (ChatSessionBase session : mChatSessions) {
            if (session.getSessionType() != TSessionType.SESSION_TYPE_RANDOM_CHAT) {
                list.add(session);
            }
        }
        return list;
    }

    private ArrayList<ChatSessionBase> getAllChatSessionPublicGroup(boolean needSort) {
        ArrayList<ChatSessionBase> list = new ArrayList<ChatSessionBase>();
        list.addAll(mSessionId2PublicGroupChat.values());
        if (needSort) {
            Collections.sort(list, new ChatSessionSort());
        }
        return list;
    }

    public ChatSessionPrivate getChatSessionPrivate(int monetId) {
        return mMonetId2PrivateSession.get(monetId);
    }

    public ChatSessionRandomChat getChatSessionRandomChat(Long sessionId) {
        return mSessionId2RandomChatSession.get(sessionId);
    }

    public ChatSessionGroup getChatSessionGroup(long groupId) {
        return mSessionId2GroupChat.get(groupId);
    }

    public ChatSessionPublicGroup getChatSessionPublicGroup(int groupId) {
        return mSessionId2PublicGroupChat.get(groupId);
    }

    /**
     * Sums over a copy taken under the lock, skipping counts that are not positive. Example:
     * counts 3, 0, -1 and 2 give 5.
     */
    public int getAllNewMsgNum() {
        ArrayList<ChatSessionBase> sessions;
        synchronized (mLockObject) {
            sessions = new ArrayList<ChatSessionBase>(mChatSessions);
        }
        int newMsgNum = 0;
        for (ChatSessionBase session : sessions) {
            int unreadMsgNum = session.getNewMsgNum();
            if (unreadMsgNum > 0) {
                newMsgNum += unreadMsgNum;
            }
        }
        return newMsgNum;
    }

    /**
     * On success, the new group is stored in the background, and handler then receives
     * MSG_CREATE_GROUP_CHAT_SUCCESS with the session. On failure, MSG_CREATE_GROUP_CHAT_FAILED is
     * posted only when handler is not null.
     */
    public void createChatSessionGroupAsync(String name,
                                            ArrayList<Integer> membersMonetId,
                                            final ITaskHandler handler) {
        new GroupChatCreateGroupChatRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(int requestId, int code, Object data,
                                    AARequestWrapper request) {
                Object[] results = (Object[]) data;
                ChatSessionGroupBuild build = (ChatSessionGroupBuild) results[0];
                @SuppressWarnings("unchecked")
                List<Integer> failedIds = (List<Integer>) results[1];
                KTask task = new KTask(ChatSessionManager.this,
                        WHAT_ON_CREATE_CROUP_CHAT_SUCCESS);
                task.PostToBG(new Object[]{build, failedIds, handler});
            }

            @Override
            public void onFailed(int requestId, int code, int errorCode,
                                 AARequestWrapper request) {
                if (handler != null) {
                    KTask task = new KTask(
                            handler,
                            ChatSessionManager.MSG_CREATE_GROUP_CHAT_FAILED);
                    task.PostToBG(null);
                }
            }
        }, name, membersMonetId).send();
    }

    public void handleOnRemoveChatSession(ChatSessionBase session,
                                          boolean removeMessage) {
        List<ChatSessionBase> list = new ArrayList<ChatSessionBase>();
        list.add(session);
        handleOnRemoveChatSession(list, removeMessage);

    }

    public void handleOnRemoveChatSession(List<ChatSessionBase> sessions,
                                          boolean removeMessage) {
        new KTask(this, WHAT_REMOVE_CHAT_SESSIONS).PostToBG(new Object[]{sessions, Boolean.valueOf(removeMessage)});
    }

    /**
     * Returns the existing session, or a new one seeded with the last stored message and the
     * current time. The new session is registered only when the posted task runs, so
     * getChatSessionPrivate can still return null for this id right after the call.
     */
    public ChatSessionPrivate handleOnAddPrivateChatSession(int monetId) {
        ChatSessionPrivate chatSession = getChatSessionPrivate(monetId);
        if (chatSession == null) {
            ChatSessionPrivateBuild sessionBuilder = new ChatSessionPrivateBuild(monetId);
            AChatMessage2 message = ChatMessagesManager.getIns().getLastMsgFromDB(sessionBuilder.getChatSession());
            sessionBuilder.setLastMsg(message, false);
            sessionBuilder.setTimestamp(System.currentTimeMillis());
            handleOnAddOrUpdateLocalChatSession(sessionBuilder, true);
            chatSession = (ChatSessionPrivate) sessionBuilder.getChatSession();
        }

        return chatSession;
    }

    /**
     * Always builds afresh. If a session with this id already exists, the build is merged into it
     * when the task runs, and the returned object is then not the one held in the map.
     */
    public ChatSessionRandomChat handleOnAddRandomChatSession(int peerMonetId, int peerSex, long sessionId, long randomChatTimestamp) {
        ChatSessionRandomChatBuild sessionBuilder = new ChatSessionRandomChatBuild(peerMonetId, peerSex, sessionId, randomChatTimestamp);
        AChatMessage2 message = ChatMessagesManager.getIns().getLastMsgFromDB(sessionBuilder.getChatSession());
        sessionBuilder.setLastMsg(message, false);
        sessionBuilder.setTimestamp(System.currentTimeMillis());
        handleOnAddOrUpdateLocalChatSession(sessionBuilder, true);
        return (ChatSessionRandomChat) sessionBuilder.getChatSession();
    }

    private void handleOnChatSessionUpdated(boolean isSort) {
        new KTask(this, WHAT_ON_SESSION_UPDATED).PostToBG(isSort);
    }

    /**
     * The local setting is written first and kept whatever the server answers; both request
     * callbacks are empty. The build carries only the id and needSort is false, so only an
     * existing group changes.
     */
    public void handleOnGroupChatSettingChange(final long groupId, boolean isAllowPush) {
        //update db
        ChatSessionGroupBuild build = new ChatSessionGroupBuild(groupId);
        build.setIsAllowPushNotification(isAllowPush);
        handleOnAddOrUpdateLocalChatSession(build, false);

        //send request
        new GroupChatSettingsRequest(new IRequestHandler() {

            @Override
            public void onSucceeded(int requestId, int code, Object data,
                                    AARequestWrapper request) {
            }

            @Override
            public void onFailed(int requestId, int code, int errorCode,
                                 AARequestWrapper request) {

            }
        }, "" + groupId, isAllowPush).send(20000L);
    }

    public void handleOnUserJoinedGroupChat(long groupId, String groupName,
                                            int inviteId, String inviteName, List<Integer> monetIds,
                                            List<String> monetNames, long groupTimestamp) {
        new KTask(this, WHAT_ON_USER_JOINED_GROUP_CHAT).PostToBG(new Object[]{
                groupId, groupName, inviteId, inviteName, monetIds,
                monetNames, groupTimestamp});
    }

    /**
     * memberId travels as arg1. handlerTask takes the group id from the array and the member from
     * arg1, and does not read the timestamp.
     */
    public void handleOnUserLeftGroupChat(long groupId, int memberId,
                                          long groupTimestamp) {
        new KTask(this, WHAT_ON_USER_LEFT_GROUP_CHAT).PostToBG(
                new Object[]{groupId, groupTimestamp}, memberId, 0);
    }

    public void handleOnGroupNameChanged(long groupId, int memberId, String name) {
        new KTask(this, WHAT_ON_GROUP_CHAT_NAME_CHANGED).PostToBG(new Object[]{groupId, memberId, name});
    }

    public void handleOnBroadcastSent(ArrayList<AChatMessage2> messages) {
        new KTask(this, WHAT_ON_BROADCAST_SENT).PostToBG(messages);
    }

    public void handleOnAddOrUpdateLocalChatSession(ChatSessionBaseBuild build, boolean needSort) {
        List<ChatSessionBaseBuild> builds = new ArrayList<ChatSessionBaseBuild>();
        builds.add(build);
        handleOnAddOrUpdateLocalChatSession(builds, needSort);
    }

    public void handleOnAddOrUpdateLocalChatSession(List<? extends ChatSessionBaseBuild> builds, boolean needSort) {
        if (builds == null || builds.size() <= 0) {
            return;
        }
        new KTask(this, WHAT_ON_ADD_OR_UPDATE_LOCAL_CHAT_SESSION).PostToBG(new Object[]{builds, Boolean.valueOf(needSort)});
    }

    public void inviteUserToExistingGroupChat(ITaskHandler handler,
                                              boolean isLongRun, ChatSessionGroup chatSessionGroup,
                                              ArrayList<Integer> membersMonetId) {
        TaskV1GroupInvite task = new TaskV1GroupInvite(handler, isLongRun, chatSessionGroup.getGroupId(), membersMonetId);
        task.start();
    }

    public void handleOnInviteUserToExistingGroupChatSuccess(
            TaskV1GroupInvite task, long groupId, List<Integer> failedIds) {
        // failedIds must not be null. Failed ids add failure notices to the group. The task's
        // handler gets the result on the UI thread or in the background, as the task asks.
        if (failedIds.size() > 0) {
            new KTask(this, WHAT_ON_FAILED_INVITE_JOIN_GROUP).PostToBG(new Object[]{groupId, failedIds});
        }

        if (task.mTaskHandler != null) {
            if (task.mIsToUI) {
                new KTask(task.mTaskHandler, MSG_ON_SUCCESS_INVITE_JOIN_GROUP)
                        .PostToUI(null);
            } else {
                new KTask(task.mTaskHandler, MSG_ON_SUCCESS_INVITE_JOIN_GROUP)
                        .PostToBG(null);
            }
        }
    }

    public void handleOnInviteUserToExistingGroupChatFailed(
            TaskV1GroupInvite task, long groupId, List<Integer> failedIds) {
        if (failedIds.size() > 0) {
            new KTask(this, WHAT_ON_FAILED_INVITE_JOIN_GROUP)
                    .PostToBG(new Object[]{groupId, failedIds});
        }

        if (task.mTaskHandler != null) {
            if (task.mIsToUI) {
                new KTask(task.mTaskHandler, MSG_ON_FAILED_INVITE_JOIN_GROUP)
                        .PostToUI(null);
            } else {
                new KTask(task.mTaskHandler, MSG_ON_FAILED_INVITE_JOIN_GROUP)
                        .PostToBG(null);
            }
        }
    }

    public void handlerOnQuitGroupAsync(ITaskHandler handler,
                                        boolean isLongRun, ChatSessionGroup groupToQuit) {
        TaskV1GroupQuit task = new TaskV1GroupQuit(handler, isLongRun, groupToQuit.getGroupId());
        task.start();
    }

    public void handleOnQuitGroupChatSuccess(TaskV1GroupQuit task, long groupId) {
        new KTask(this, WHAT_ON_QUIT_GROUP_CHAT_SUCCESS).PostToBG(groupId);

        if (task.mTaskHandler != null) {
            if (task.mIsToUI) {
                new KTask(task.mTaskHandler, MSG_ON_QUIT_GROUP_CHAT_SUCCESS)
                        .PostToUI(null);
            } else {
                new KTask(task.mTaskHandler, MSG_ON_QUIT_GROUP_CHAT_SUCCESS)
                        .PostToBG(null);
            }
        }
    }

    /**
     * Return code 2 is handled exactly like success: the group is removed locally and the caller
     * gets MSG_ON_QUIT_GROUP_CHAT_SUCCESS. Any other code only reports failure.
     */
    public void handleOnQuitGroupChatFailed(TaskV1GroupQuit task, byte retCode, long groupId) {
        if (retCode == 2) {
            new KTask(this, WHAT_ON_QUIT_GROUP_CHAT_SUCCESS).PostToBG(groupId);

            if (task.mTaskHandler != null) {
                if (task.mIsToUI) {
                    new KTask(task.mTaskHandler, MSG_ON_QUIT_GROUP_CHAT_SUCCESS).PostToUI(null);
                } else {
                    new KTask(task.mTaskHandler, MSG_ON_QUIT_GROUP_CHAT_SUCCESS).PostToBG(null);
                }
            }

        } else {
            if (task.mTaskHandler != null) {
                if (task.mIsToUI) {
                    new KTask(task.mTaskHandler, MSG_ON_QUIT_GROUP_CHAT_FAILED)
                            .PostToUI(null);
                } else {
                    new KTask(task.mTaskHandler, MSG_ON_QUIT_GROUP_CHAT_FAILED)
                            .PostToBG(null);
                }
            }
        }
    }

    /**
     * Opening a session clears its notifications and both unread counters and marks it active.
     * needSort is false, so a session not held here is not created. Public groups also clear the
     * shared public-group notification.
     */
    public void handleOnActiveChatSession(final ChatSessionBase activeChatSession) {
        ChatSessionBaseBuild activeChatSessionBuild = null;
        switch (activeChatSession.getSessionType()) {
            case SESSION_TYPE_MO_CHAT:
                activeChatSessionBuild = new ChatSessionPrivateBuild(
                        (ChatSessionPrivate) activeChatSession);
                break;
            case SESSION_TYPE_RANDOM_CHAT:
                activeChatSessionBuild = new ChatSessionRandomChatBuild(
                        (ChatSessionRandomChat) activeChatSession);
                break;
            case SESSION_TYPE_GROUP_CHAT:
                activeChatSessionBuild = new ChatSessionGroupBuild(
                        (ChatSessionGroup) activeChatSession);
                break;
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                activeChatSessionBuild = new ChatSessionPublicGroupBuild(
                        (ChatSessionPublicGroup) activeChatSession);
                //清除公共群通知
                NotificationTool.clearPublicGroupChatNotification();
                break;
        }
        if (activeChatSessionBuild == null) {
            return;
        }
        NotificationTool.clearChatNotification(activeChatSession);
        activeChatSessionBuild.setNewMsgNum(0);
        activeChatSessionBuild.setUnreadGcmMsgCounter(0);
        activeChatSessionBuild.setActive(true);
        handleOnAddOrUpdateLocalChatSession(activeChatSessionBuild, false);
    }

    /**
     * Leaving a session stores its input mode and draft and marks it inactive. An unknown session
     * is not created.
     */
    public void handleOnDeActiveChatSession(final ChatSessionBase deactiveChatSession,
                                            byte inputMode, String drafts) {
        ChatSessionBaseBuild deactiveChatSessionBuild = null;
        switch (deactiveChatSession.getSessionType()) {
            case SESSION_TYPE_MO_CHAT:
                deactiveChatSessionBuild = new ChatSessionPrivateBuild(
                        (ChatSessionPrivate) deactiveChatSession);
                break;
            case SESSION_TYPE_RANDOM_CHAT:
                deactiveChatSessionBuild = new ChatSessionRandomChatBuild(
                        (ChatSessionRandomChat) deactiveChatSession);
                break;
            case SESSION_TYPE_GROUP_CHAT:
                deactiveChatSessionBuild = new ChatSessionGroupBuild(
                        (ChatSessionGroup) deactiveChatSession);
                break;
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                deactiveChatSessionBuild = new ChatSessionPublicGroupBuild(
                        (ChatSessionPublicGroup) deactiveChatSession);
                break;
        }
        if (deactiveChatSessionBuild == null) {
            return;
        }
        deactiveChatSessionBuild.setActive(false);
        deactiveChatSessionBuild.setInputMode(inputMode);
        deactiveChatSessionBuild.setDrafts(drafts);
        handleOnAddOrUpdateLocalChatSession(deactiveChatSessionBuild, false);
    }

    /**
     * The wallpaper data is treated as a file path and deleted only when getIsUseSystemWallpaper
     * is true.
     */
    public void clearLocalWallpaper(ChatSessionBase session) {

        if (session.getIsUseSystemWallpaper()) {
            FileUtil.deleteFileOrFolder((String) session.getWallpaperData());
        }
    }

    private void handleOnUpdateLastMessage(ChatSessionBase session,
                                           AChatMessage2 message, long timestamp) {
        ChatSessionBaseBuild build = null;
        if (session instanceof ChatSessionPrivate) {
            build = new ChatSessionPrivateBuild((ChatSessionPrivate) session);
        } else if (session instanceof ChatSessionGroup) {
            build = new ChatSessionGroupBuild((ChatSessionGroup) session);
        }

        if (build == null) {
            return;
        }

        build.setLastMsg(message);
        build.setTimestamp(timestamp);
        handleOnAddOrUpdateLocalChatSession(build, false);
    }

    public void handleOnSetWallpaperResName(ChatSessionBase session, String resName) {
        ChatSessionBaseBuild build = null;
        switch (session.getSessionType()) {
            case SESSION_TYPE_MO_CHAT:
                ChatSessionPrivate privateChatSession = (ChatSessionPrivate) session;
                build = new ChatSessionPrivateBuild(privateChatSession);
                break;
            case SESSION_TYPE_RANDOM_CHAT:
                ChatSessionRandomChat randomChatSession = (ChatSessionRandomChat) session;
                build = new ChatSessionRandomChatBuild(randomChatSession);
                break;
            case SESSION_TYPE_GROUP_CHAT:
                ChatSessionGroup groupChatSession = (ChatSessionGroup) session;
                build = new ChatSessionGroupBuild(groupChatSession);
                break;
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                ChatSessionPublicGroup publicGroupSession = (ChatSessionPublicGroup) session;
                build = new ChatSessionPublicGroupBuild(publicGroupSession);
                break;
        }
        if (build == null) {
            return;
        }
        build.setWallpaperResId(resName);
        handleOnAddOrUpdateLocalChatSession(build, false);
    }

    /**
     * The build carries only the id and needSort is false, so this updates the typing state of an
     * existing private session and never creates one.
     */
    public void updateMessageContentTypeTyping(int monetId, MessageContentType contentType) {
        ChatSessionPrivateBuild build = new ChatSessionPrivateBuild(monetId);
        build.setPrivateMessageContentType(contentType);
        handleOnAddOrUpdateLocalChatSession(build, false);
    }

    /**
     * Same rule for random chats: only a session already held under this session id is updated.
     */
    public void updateRandomChatMessageContentTypeTyping(int monetId, MessageContentType contentType, long sessionId) {
        ChatSessionRandomChatBuild build = new ChatSessionRandomChatBuild(monetId, sessionId);
        build.setRandomChatMessageContentType(contentType);
        handleOnAddOrUpdateLocalChatSession(build, false);
    }

    public boolean isGetGroupSuccess() {
        return mIsGetGroupSuccess;
    }

    /**
     * Payload shapes here must match what the posting side built for each task code.
     */
    @Override
    public void handlerTask(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case WHAT_ON_CREATE_CROUP_CHAT_SUCCESS:
                Object[] objects = (Object[]) obj;
                ChatSessionGroupBuild build = (ChatSessionGroupBuild) objects[0];
                @SuppressWarnings("unchecked")
                List<Integer> failedIds = (List<Integer>) objects[1];
                ITaskHandler handler = (ITaskHandler) objects[2];

                // The current user is recorded as inviter, so the new group's notices read "You
                // joined" and include any failed members.
                build.setAddAndFailedMembers(Configs.GetUserId(), ContactsManager.getIns()
                        .getDisplayName(Configs.GetUserId(), ""), null, failedIds);
                // needSort true lets the build create the session; its settings are then fetched.
                ChatSessionGroup globalSession = (ChatSessionGroup) onAddOrUpdateLocalChatSession(build, true);
                onGetChatSessionGroupSettingAsync(globalSession);

                new KTask(handler, MSG_CREATE_GROUP_CHAT_SUCCESS).PostToBG(globalSession);
                break;
            case WHAT_ON_GET_GROUP_CHAT_LIST_SUCCESS:
                objects = (Object[]) obj;
                ArrayList<ChatSessionGroupBuild> groupBuilds = (ArrayList<ChatSessionGroupBuild>) objects[0];
                ArrayList<Long> delList = (ArrayList<Long>) objects[1];

                // Groups from the list are created or updated first. Groups in the delete list are
                // then removed with their messages. Only after both is the success flag set and
                // listeners told.
                onAddOrUpdateLocalChatSession(groupBuilds, true);

                ArrayList<ChatSessionBase> delChatSessionBases = new ArrayList<ChatSessionBase>();
                for (long delId : delList) {
                    ChatSessionBase delChatSessionGroup = new ChatSessionGroupBuild(delId).getChatSession();
                    delChatSessionBases.add(delChatSessionGroup);
                }
                onRemoveChatSession(delChatSessionBases, true);
                mIsGetGroupSuccess = true;
                ChatSessionNotification.getInst().notifyGetGroupsComplete();
                break;
            case WHAT_ON_ADD_OR_UPDATE_LOCAL_CHAT_SESSION:
                Object[] param = (Object[]) obj;
                List<ChatSessionBaseBuild> builds = (List<ChatSessionBaseBuild>) param[0];
                boolean needSort = ((Boolean) param[1]).booleanValue();
                onAddOrUpdateLocalChatSession(builds, needSort);
                break;
            case WHAT_ON_USER_JOINED_GROUP_CHAT:
                objects = (Object[]) obj;
                long groupId = (Long) objects[0];
                String groupName = (String) objects[1];
                int inviteId = (Integer) objects[2];
                String inviteName = (String) objects[3];
                List<Integer> monetIds = (List<Integer>) objects[4];
                List<String> monetNames = (List<String>) objects[5];

                ChatSessionGroupBuild groupBuild = new ChatSessionGroupBuild(groupId);
                groupBuild.setGroupName(groupName);
                List<MonetPeerBuild> peerBuilds = new ArrayList<MonetPeerBuild>();
                for (int i = 0; i < monetIds.size(); ++i) {
                    MonetPeerBuild peerBuild = new MonetPeerBuild(monetIds.get(i));
                    peerBuild.setName(monetNames.get(i));
                    peerBuilds.add(peerBuild);
                }
                // Names are paired with ids by index, so monetNames must be at least as long as
                // monetIds.
                groupBuild.setAddAndFailedMembers(inviteId, inviteName, peerBuilds, null);
                onAddOrUpdateLocalChatSession(groupBuild, true);
                break;
            case WHAT_ON_GROUP_CHAT_PROFILES_UPDATE:
                builds = (List<ChatSessionBaseBuild>) obj;
                onAddOrUpdateLocalChatSession(builds, false);
                break;
            case WHAT_ON_USER_LEFT_GROUP_CHAT:
                objects = (Object[]) obj;
                groupId = ((Long) objects[0]).longValue();
                onGroupChatUserLeft(groupId, arg1);
                break;
            case WHAT_ON_GROUP_CHAT_NAME_CHANGED:
                objects = (Object[]) obj;
                groupId = ((Long) objects[0]).longValue();
                int operatorId = ((Integer) objects[1]).intValue();
                String newName = (String) objects[2];
                onGroupChatNameChanged(groupId, operatorId, newName);

                break;
            case WHAT_ON_QUIT_GROUP_CHAT_SUCCESS:
                groupId = ((Long) obj).longValue();
                onGroupChatQuit(groupId);
                break;
            case WHAT_ON_BROADCAST_SENT:
                ArrayList<AChatMessage2> messages = (ArrayList<AChatMessage2>) obj;
                onNewMessage(messages);
                break;
            case WHAT_ON_CLEAR_CHAT_HISTORY:
                ChatSessionBase session = (ChatSessionBase) obj;
                ChatSessionBaseBuild historyBuild = null;
                // Random chats keep their last message.
                switch (session.getSessionType()) {
                    case SESSION_TYPE_MO_CHAT:
                        historyBuild = new ChatSessionPrivateBuild((ChatSessionPrivate) session);
                        break;
                    case SESSION_TYPE_RANDOM_CHAT:
                        historyBuild = null;
                        break;
                    case SESSION_TYPE_GROUP_CHAT:
                        historyBuild = new ChatSessionGroupBuild((ChatSessionGroup) session);
                        break;
                    case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                        historyBuild = new ChatSessionPublicGroupBuild((ChatSessionPublicGroup) session);
                        break;
                }

                if (historyBuild != null) {
                    historyBuild.setLastMsg(null, false);
                    historyBuild.setNewMsgNum(0);
                    onAddOrUpdateLocalChatSession(historyBuild, false);
                }
                break;
            case WHAT_ON_FAILED_INVITE_JOIN_GROUP:
                objects = (Object[]) obj;
                groupId = ((Long) objects[0]).longValue();
                List<Integer> ids = (List<Integer>) objects[1];

                ChatSessionGroup session2 = mSessionId2GroupChat.get(groupId);

                if (session2 != null) {
                    ChatSessionGroupBuild session2Build = new ChatSessionGroupBuild(session2);
                    session2Build.setAddAndFailedMembers(Configs.GetUserId(), ContactsManager.getIns()
                            .getDisplayName(Configs.GetUserId(), ""), null, ids);
                    onAddOrUpdateLocalChatSession(session2Build, false);
                }

                break;
            case WHAT_ON_MESSAGE_EXTRA_CHANGE:
                objects = (Object[]) obj;
                long protocolMsgId = ((Long) objects[0]).longValue();
                int extra = ((Integer) objects[1]).intValue();

                // Only the first session whose last message is incoming with this protocol id is
                // changed. The order is unaffected, so no sort.
                synchronized (mLockObject) {
                    for (ChatSessionBase oldSession : mChatSessions) {
                        AChatMessage2 msg = oldSession.getLastMsg();
                        if (msg != null && msg.isIncoming() && msg.getProtocolMsgId() == protocolMsgId) {
                            msg.setExtra(extra);
                            onSessionListUpdated(false);
                            break;
                        }
                    }
                }
                break;
            case WHAT_ON_CHAT_MESSAGE_UPDATE:
                ArrayList<AChatMessage2> updateMessages = (ArrayList<AChatMessage2>) obj;
                onChatMessageUpdate(updateMessages);
                break;
            case WHAT_ON_CHAT_MESSAGE_DELETE:
                AChatMessage2 deleteMessage = (AChatMessage2) obj;
                onChatMessageDelete(deleteMessage);
                break;
            case WHAT_ON_SENT_MESSAGE_STATE_CHANGE:
                Object[] data = (Object[]) obj;
                onSentMessageStateChange((Long) data[0], (MsgOwnerBase) data[1],
                        (Integer) data[2], (Long) data[3]);
                break;
            case WHAT_ON_SESSION_UPDATED:
                needSort = (Boolean) obj;
                onSessionListUpdated(needSort);
                break;
            case WHAT_REMOVE_CHAT_SESSIONS:
                objects = (Object[]) obj;
                List<ChatSessionBase> sessions = (List<ChatSessionBase>) objects[0];
                boolean removeMessage = ((Boolean) objects[1]).booleanValue();

                onRemoveChatSession(sessions, removeMessage);
                break;
            case WHAT_ON_NEW_MESSAGE:
                messages = (ArrayList<AChatMessage2>) obj;
                onNewMessage(messages);
                break;
            case WHAT_ON_PROFILE_CHANGED:
                objects = (Object[]) obj;
                List<MonetPeer2> peerInfos = (List<MonetPeer2>) objects[0];
                List<MonetPeer2> peerInfos2 = (List<MonetPeer2>) objects[1];
                boolean needNotify = ((Boolean) objects[2]).booleanValue();

                onProfileChanged(peerInfos, peerInfos2, needNotify);
                break;
            case WHAT_ON_CLEAR_ALL_SESSION_DATA:
                onCleanAllSessionData();
                break;
            case WHAT_ON_PUBLIC_GROUP_CHANGE:
                ArrayList<MoPublicGroup> publicGroups = (ArrayList<MoPublicGroup>) obj;
                // A null list is ignored.
                if (publicGroups != null) {
                    onPublicGroupChanged(publicGroups);
                }
                break;
            case WHAT_ON_PUBLIC_GROUP_MY_GROUP_CHANGE:
                onPublicGroupMineChanged();
                break;
            case WHAT_ON_LOAD_CHAT_SESSION_FROM_DATABASE_COMPLETE:
                // Reported once the database load has posted its completion task.
                PushClient.getInstance().ReportIMReady((byte) 1);
                break;
            case WHAT_ON_RANDOM_CHAT_SESSION_END:
                objects = (Object[]) obj;
                setRandomChatSendMsgAvailable((Long) objects[0], false);
                break;
        }
    }

    /**
     * Touches only groups that already have a session; a build with only the id and needSort false
     * cannot create one.
     */
    private void onPublicGroupChanged(
            ArrayList<MoPublicGroup> publicGroups) {
        ArrayList<ChatSessionPublicGroup> sessions;
        sessions = new ArrayList<ChatSessionPublicGroup>(mSessionId2PublicGroupChat.values());

        ArrayList<ChatSessionBaseBuild> builds = new ArrayList<ChatSessionBaseBuild>();
        for (MoPublicGroup group : publicGroups) {
            for (ChatSessionPublicGroup session : sessions) {
                if (session.getPublicGroupId() == group.getGroupId()) {
                    ChatSessionPublicGroupBuild build = new ChatSessionPublicGroupBuild(
                            group.getGroupId());
                    builds.add(build);
                }
            }
        }
        onAddOrUpdateLocalChatSession(builds, false);
    }

    /**
     * Syncs public-group sessions to the user's current groups. Missing sessions are created with
     * the current time as timestamp. Sessions for groups no longer listed are removed with their
     * messages.
     */
    private void onPublicGroupMineChanged() {
        List<MoPublicGroup> myGrups = PublicGroupManager.getInst()
                .getAllMyPublicGroup();
        List<ChatSessionBaseBuild> builds = new ArrayList<ChatSessionBaseBuild>();

        for (MoPublicGroup group : myGrups) {
            ChatSessionPublicGroupBuild build = new ChatSessionPublicGroupBuild(
                    group.getGroupId());
            if (getChatSessionPublicGroup(group.getGroupId()) == null) {
                build.setTimestamp(System.currentTimeMillis());
            }

            builds.add(build);
        }
        onAddOrUpdateLocalChatSession(builds, true);

        List<ChatSessionBase> publicGroups = new ArrayList<ChatSessionBase>();
        ArrayList<ChatSessionPublicGroup> sessions;
        sessions = new ArrayList<ChatSessionPublicGroup>(mSessionId2PublicGroupChat.values());
        for (ChatSessionPublicGroup sessionGroup : sessions) {
            boolean bFound = false;
            for (MoPublicGroup myGroup : myGrups) {
                if (myGroup.getGroupId() == sessionGroup.getPublicGroupId()) {
                    bFound = true;
                    break;
                }
            }
            if (!bFound) {
                publicGroups.add(sessionGroup);
            }
        }
        onRemoveChatSession(publicGroups, true);
    }

    private void onGetChatSessionGroupSettingAsync(ChatSessionGroup session) {
        ArrayList<ChatSessionGroup> list = new ArrayList<ChatSessionGroup>();
        list.add(session);
        onGetChatSessionGroupSettingAsync(list);
    }

    /**
     * Does nothing for an empty list. Only request type REQ_GET_USER_GROUP_CHAT_SETTINGS is applied; the settings come back as
     * builds merged into existing groups.
     */
    private void onGetChatSessionGroupSettingAsync(
            ArrayList<ChatSessionGroup> sessions) {
        if (sessions.size() > 0) {
            ArrayList<String> groupIds = new ArrayList<String>();

            for (ChatSessionGroup session : sessions) {
                groupIds.add("" + session.getGroupId());
            }

            new GroupChatGetSettingsRequest(new IRequestHandler() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSucceeded(int requestId, int code, Object data,
                                        AARequestWrapper request) {
                    switch (code) {
                        case AARequestWrapper.REQ_GET_USER_GROUP_CHAT_SETTINGS:
                            ArrayList<ChatSessionGroupBuild> sessions = (ArrayList<ChatSessionGroupBuild>) data;
                            handleOnAddOrUpdateLocalChatSession(sessions, false);
                            break;
                    }
                }

                @Override
                public void onFailed(int requestId, int code, int errorCode,
                                     AARequestWrapper request) {
                }
            }, groupIds).send(30000L);
        }
    }

    /**
     * Only request type REQ_GET_GROUP_CHAT_PROFILES is applied, posted to the background.
     */
    private void onGetChatSessionGroupProfileAsync(long groupId) {
        ArrayList<String> groupIds = new ArrayList<String>();
        groupIds.add("" + groupId);

        new GroupChatGetGroupChatProfilesRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(int requestId, int code, Object data,
                                    AARequestWrapper request) {
                switch (code) {
                    case AARequestWrapper.REQ_GET_GROUP_CHAT_PROFILES:
                        new KTask(ChatSessionManager.this,
                                WHAT_ON_GROUP_CHAT_PROFILES_UPDATE)
                                .PostToBG(data);
                        break;
                }
            }

            @Override
            public void onFailed(int requestId, int code, int errorCode,
                                 AARequestWrapper request) {
            }
        }, groupIds).send();
    }

    /**
     * Clears unread counts and last messages for private, group and public-group sessions. Random
     * chats are left untouched.
     */
    private void onCleanAllSessionData() {
        List<ChatSessionBaseBuild> builds = new ArrayList<ChatSessionBaseBuild>();
        synchronized (mLockObject) {
            for (ChatSessionBase session : mChatSessions) {
                ChatSessionBaseBuild build = null;
                if (session instanceof ChatSessionPrivate) {
                    build = new ChatSessionPrivateBuild((ChatSessionPrivate) session);
                } else if (session instanceof ChatSessionGroup) {
                    build = new ChatSessionGroupBuild((ChatSessionGroup) session);
                } else if (session instanceof ChatSessionPublicGroup) {
                    build = new ChatSessionPublicGroupBuild(
                            (ChatSessionPublicGroup) session);
                }

                if (build == null) {
                    continue;
                }

                build.setNewMsgNum(0);
                build.setLastMsg(null);
                builds.add(build);
            }
        }
        onAddOrUpdateLocalChatSession(builds, false);
    }

    /**
     * Has no effect when the group is not held.
     */
    private void onGroupChatQuit(long groupId) {
        if (mSessionId2GroupChat.containsKey(groupId)) {
            ChatSessionGroup session = mSessionId2GroupChat.get(groupId);
            onRemoveChatSession(session, true);
        }
    }

    /**
     * Renames an existing group, then adds a notice that does not count as unread but does notify.
     * It reads "You changed" when the current user made the change.
     */
    private void onGroupChatNameChanged(long groupId, int operatorId, String name) {
        MoLog.i("GroupChat", groupId + " change name to " + name + " by " + operatorId);
        ChatSessionGroup session = mSessionId2GroupChat.get(groupId);

        if (session != null) {
            ChatSessionGroupBuild build = new ChatSessionGroupBuild(session);
            build.setGroupName(name);

            onAddOrUpdateLocalChatSession(build, false);

            ChatSessionNotification.getInst().notifyChangeGroupNameSuccess(
                    groupId);

            long currentTimeMillis = System.currentTimeMillis();

            String msg;
            if (operatorId == Configs.GetUserId()) {
                msg = String.format(TSLProxy.trans("You changed the group name to \"%s\"."), name);
            } else {
                msg = String.format(TSLProxy.trans("%s changed the group name to \"%s\"."),
                        ContactsManager.getIns().getDisplayName(operatorId, ""), name);
            }

            MoChatSystemMessage message = new MoChatSystemMessage(
                    new MsgOwnerGroup(groupId, operatorId), msg,
                    currentTimeMillis, currentTimeMillis);

            message.setNeedCount(false);
            message.setNeedNotification(true);
            ChatMessagesManager.getIns().handleProtocolMessage(message);
        }
    }

    /**
     * The build carries only the id and needSort is false, so only an existing group loses the
     * member.
     */
    private void onGroupChatUserLeft(long groupId, int memberId) {
        ChatSessionGroupBuild build = new ChatSessionGroupBuild(groupId);
        build.setDeleteMembers(memberId);
        onAddOrUpdateLocalChatSession(build, false);
    }

    /**
     * Builds the notices for a group session new to this device. First comes a date line from the
     * group's creation time, then either "invited you" or "You joined".
     */
    private ArrayList<AChatMessage2> onGroupCreateSystemMessage(
            ChatSessionGroup newSession, int inviteId, String inviteName) {
        ArrayList<AChatMessage2> messages = new ArrayList<AChatMessage2>();

        long currentTimeMillis = System.currentTimeMillis();
        String createTime = newSession.getGroupCreateTime();
        // A missing creation time falls back to the current time. A non-empty value must parse as
        // a long in the same units as System.currentTimeMillis, or Long.valueOf throws.
        if (Util.isNullOrEmpty(createTime)) {
            createTime = String.valueOf(currentTimeMillis);
        }

        // 当前群会话是刚创建出来的
        MoChatSystemMessage message = new MoChatSystemMessage(new MsgOwnerGroup(
                newSession.getGroupId(), Configs.GetUserId()), TimeUtil.toShortDate(Long.valueOf(createTime)),
                currentTimeMillis, Configs.GetNextMsgIdToSend());

        message.setNeedCount(false);
        message.setNeedNotification(false);
        messages.add(message);

        boolean needToShowInviterJoinedMsg;
        // The inviter notice is skipped when there is no inviter (0), when the current user
        // invited, or when the current user created the group. "You joined the chat." is added
        // instead.
        if (inviteId == 0 || inviteId == Configs.GetUserId()
                || newSession.getGroupCreatorId() == Configs.GetUserId()) {
            needToShowInviterJoinedMsg = false;
        } else {
            needToShowInviterJoinedMsg = true;
        }

        if (needToShowInviterJoinedMsg) {
            currentTimeMillis = System.currentTimeMillis();
            String msg = String.format(TSLProxy.trans("%s invited you to the chat."), ContactsManager.getIns()
                    .getDisplayName(inviteId, inviteName));

            message = new MoChatSystemMessage(new MsgOwnerGroup(newSession.getGroupId(), inviteId), msg,
                    currentTimeMillis, Configs.GetNextMsgIdToSend());

            message.setNeedCount(false);
            message.isIncoming();
            message.setNeedNotification(true);
            messages.add(message);
        } else {
            currentTimeMillis = System.currentTimeMillis();

            message = new MoChatSystemMessage(new MsgOwnerGroup(newSession.getGroupId(), inviteId), TSLProxy.trans("You joined the chat."),
                    currentTimeMillis, Configs.GetNextMsgIdToSend());

            message.setNeedCount(false);
            message.setNeedNotification(false);
            messages.add(message);
        }

        return messages;
    }

    /**
     * Refreshes the stored profiles of the added and removed members, then builds the notices.
     */
    private ArrayList<AChatMessage2> onGroupJoinOrRemoveSystemMessage(
            ChatSessionGroup session, int inviteId,
            ArrayList<MonetPeerBuild> addMembersBuild,
            ArrayList<Integer> failedIds,
            ArrayList<MonetPeerBuild> deleteMembersBuild) {

        ContactsManager.getIns().updateLocalProfileAsync(addMembersBuild, false);
        ContactsManager.getIns().updateLocalProfileAsync(deleteMembersBuild, false);

        return onCreateGroupJoinOrRemoveSystemMessage(session, inviteId,
                addMembersBuild, failedIds, deleteMembersBuild);
    }

    private ArrayList<AChatMessage2> onCreateGroupJoinOrRemoveSystemMessage(
            ChatSessionGroup session, int inviteId,
            ArrayList<MonetPeerBuild> addMembersBuild,
            ArrayList<Integer> failedIds,
            ArrayList<MonetPeerBuild> deleteMembersBuild) {
        ArrayList<AChatMessage2> messages = new ArrayList<AChatMessage2>();

        long currentTimeMillis = System.currentTimeMillis();
        // More than 10 added members collapse into one summary line naming the first member who is
        // not the current user. The count shown is the list size minus skipCount. skipCount is 1,
        // or 2 when inviteId is set and is not the current user. Example: 12 added, invited by
        // another user, shows "10 others"; with no inviter it shows "11 others".
        if (addMembersBuild.size() > 10) {
            List<String> usersNames = new ArrayList<String>();
            for (MonetPeerBuild build : addMembersBuild) {
                int id = build.getMonetPeer2().getMonetId();

                if (id != Configs.GetUserId()) {
                    usersNames.add(ContactsManager.getIns().getDisplayName(id, build.getMonetPeer2().getName()));
                }
                // Only the first name is needed for the summary, so the loop stops once it has
                // one.
                if (usersNames.size() == 1)
                    break;
            }

            int skipCount = 1;

            if (inviteId != 0 && inviteId != Configs.GetUserId()) {
                skipCount = 2;
            }
            String msg = String.format(TSLProxy.trans("%s and %s others joined the chat."), usersNames.get(0),
                    (String.format("%d", (addMembersBuild.size() - skipCount))));

            MoChatSystemMessage message = new MoChatSystemMessage(
                    new MsgOwnerGroup(session.getGroupId(), Configs.GetUserId()), msg,
                    currentTimeMillis, Configs.GetNextMsgIdToSend());

            message.setNeedCount(false);
            message.setNeedNotification(false);
            messages.add(message);
        } else {
            // With 10 or fewer added, each member other than the current user gets a notice of
            // their own.
            for (MonetPeerBuild build : addMembersBuild) {
                int id = build.getMonetPeer2().getMonetId();

                if (id != Configs.GetUserId()) {
                    MoChatSystemMessage message = new MoChatSystemMessage(
                            new MsgOwnerGroup(session.getGroupId(), id),
                            String.format(TSLProxy.trans("%s joined the chat."),
                                    ContactsManager
                                            .getIns()
                                            .getDisplayName(id,
                                                    build.getMonetPeer2()
                                                            .getName())),
                            currentTimeMillis, Configs.GetNextMsgIdToSend());

                    message.setNeedCount(false);
                    message.setNeedNotification(false);
                    messages.add(message);
                }
            }
        }

        // failedIds may be null when the build carries no failed joins.
        if (failedIds != null && failedIds.size() > 0) {
            for (Integer id : failedIds) {
                MoChatSystemMessage message = new MoChatSystemMessage(
                        new MsgOwnerGroup(session.getGroupId(), id),
                        String.format(TSLProxy.trans("%s failed to join the chat."),
                                ContactsManager
                                        .getIns()
                                        .getDisplayName(
                                                id,
                                                ContactsManager.getIns()
                                                        .getMonetPeer(id)
                                                        .getName())),
                        currentTimeMillis, Configs.GetNextMsgIdToSend());

                message.setNeedCount(false);
                message.setNeedNotification(false);
                messages.add(message);
            }
        }

        if (deleteMembersBuild != null && deleteMembersBuild.size() > 0) {
            for (MonetPeerBuild build : deleteMembersBuild) {
                int id = build.getMonetPeer2().getMonetId();

                MoChatSystemMessage message = new MoChatSystemMessage(
                        new MsgOwnerGroup(session.getGroupId(), id),
                        String.format(TSLProxy.trans("%s left the chat."), ContactsManager.getIns()
                                .getDisplayName(id, build.getMonetPeer2().getName())),
                        currentTimeMillis, Configs.GetNextMsgIdToSend());

                message.setNeedCount(false);
                message.setNeedNotification(false);
                messages.add(message);
            }
        }

        return messages;
    }

    /**
     * Sends ids and timestamps as parallel lists, one index per group. Only request type REQ_GET_USER_GROUP_CHAT is
     * applied. A failure leaves the called flag set, so there is no retry until clear().
     */
    private void onGetGroupChatListAsync() {
        Collection<ChatSessionGroup> groups = mSessionId2GroupChat.values();
        ArrayList<String> groupIds = new ArrayList<String>();
        ArrayList<String> groupTimestamps = new ArrayList<String>();

        if (groups.size() > 0) {
            for (ChatSessionGroup group : groups) {
                groupIds.add("" + group.getGroupId());
                groupTimestamps.add(group.getGroupTimestamp());
            }
        }

        new GroupChatGetGroupChatListRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(int requestId, int code, Object data,
                                    AARequestWrapper request) {
                switch (code) {
                    case AARequestWrapper.REQ_GET_USER_GROUP_CHAT:
                        new KTask(ChatSessionManager.this,
                                WHAT_ON_GET_GROUP_CHAT_LIST_SUCCESS)
                                .PostToBG(data);
                        break;
                }
            }

            @Override
            public void onFailed(int requestId, int code, int errorCode,
                                 AARequestWrapper request) {
            }
        }, groupIds, groupTimestamps).send(30000L);
    }

    /**
     * Returns the live session the build ended up in, or null when needSort was false and no
     * session existed for its key.
     */
    private ChatSessionBase onAddOrUpdateLocalChatSession(ChatSessionBaseBuild builder, boolean needSort) {
        List<ChatSessionBaseBuild> builds = new ArrayList<ChatSessionBaseBuild>();
        builds.add(builder);

        List<ChatSessionBase> sessions = onAddOrUpdateLocalChatSession(builds, needSort);

        return sessions.size() > 0 ? sessions.get(0) : null;
    }

    /**
     * Every session change ends up here. Each build is merged into the live session with the same
     * key or, when there is none, turned into a new session. needSort doubles as the create flag:
     * with needSort false, a build for an unknown session is dropped. Calls that only mean to
     * patch an existing session therefore pass false. Whatever needSort says, the list is
     * re-sorted and listeners are told at the end.
     */
    private List<ChatSessionBase> onAddOrUpdateLocalChatSession(Collection<? extends ChatSessionBaseBuild> builds, boolean needSort) {
        List<ChatSessionBase> affectedSessions = new ArrayList<ChatSessionBase>();
        if (builds == null || builds.size() <= 0) {
            return affectedSessions;
        }

        ArrayList<AChatMessage2> messageBuilds = new ArrayList<AChatMessage2>();
        for (ChatSessionBaseBuild build : builds) {
            switch (build.getChatSession().getSessionType()) {
                case SESSION_TYPE_MO_CHAT:
                    ChatSessionPrivateBuild chatSessionPrivateBuild = (ChatSessionPrivateBuild) build;
                    ChatSessionPrivate oldChatSessionPrivate = getChatSessionPrivate(((ChatSessionPrivate) chatSessionPrivateBuild.getChatSession()).getMonetId());
                    if (oldChatSessionPrivate == null) {
                        if (needSort) {

                            ChatSessionPrivate newPrivateSession = (ChatSessionPrivate) chatSessionPrivateBuild.getChatSession();

                            synchronized (mLockObject) {
                                mChatSessions.add(newPrivateSession);
                            }

                            mMonetId2PrivateSession.put(newPrivateSession.getMonetId(), newPrivateSession);

                            // insertAndSetLocalId gives the new session the local id that
                            // onRemoveChatSession later uses for the database delete.
                            DBTableSessions.getIns().insertAndSetLocalId(chatSessionPrivateBuild);
                            if (newPrivateSession.getActive()) {
                                ChatMessagesManager.getIns().processUnreadMessages(newPrivateSession.getMonetId());
                            }

                            oldChatSessionPrivate = newPrivateSession;
                        }
                    } else {
                        // Unread messages are processed when a session becomes active, either on
                        // creation or on the switch from inactive to active here. The check runs
                        // before mergeTo overwrites the stored active flag.
                        if (!oldChatSessionPrivate.getActive() && chatSessionPrivateBuild.getChatSession().getActive()) {
                            ChatMessagesManager.getIns().processUnreadMessages(oldChatSessionPrivate.getMonetId());
                        }
                        boolean needToUpdate = chatSessionPrivateBuild
                                .mergeTo(oldChatSessionPrivate);
                        if (needToUpdate) {
                            DBTableSessions.getIns().update(
                                    oldChatSessionPrivate);
                        }
                    }

                    if (oldChatSessionPrivate != null) {
                        affectedSessions.add(oldChatSessionPrivate);
                    }
                    break;

                case SESSION_TYPE_RANDOM_CHAT:
                    ChatSessionRandomChatBuild chatSessionRandomChatBuild = (ChatSessionRandomChatBuild) build;
                    ChatSessionRandomChat oldChatSessionRandomChat = getChatSessionRandomChat(((ChatSessionRandomChat) chatSessionRandomChatBuild.getChatSession()).getSessionId());

                    if (oldChatSessionRandomChat == null) {
                        if (needSort) {
                            // Unlike the other types, a new random-chat session goes only into its
                            // id map, not into mChatSessions. It is still inserted in the
                            // database.
                            ChatSessionRandomChat newRandomChatSession = (ChatSessionRandomChat) chatSessionRandomChatBuild.getChatSession();
                            mSessionId2RandomChatSession.put(newRandomChatSession.getSessionId(),
                                    newRandomChatSession);
                            DBTableSessions.getIns().insertAndSetLocalId(chatSessionRandomChatBuild);
                            if (newRandomChatSession.getActive()) {
                                ChatMessagesManager.getIns().processUnreadMessages(newRandomChatSession.getMonetId());
                            }
                            oldChatSessionRandomChat = newRandomChatSession;
                        }
                    } else {
                        if (!oldChatSessionRandomChat.getActive() && chatSessionRandomChatBuild.getChatSession().getActive()) {
                            ChatMessagesManager.getIns().processUnreadMessages(oldChatSessionRandomChat.getMonetId());
                        }
                        boolean needToUpdate = chatSessionRandomChatBuild.mergeTo(oldChatSessionRandomChat);
                        if (needToUpdate) {
                            DBTableSessions.getIns().update(oldChatSessionRandomChat);
                        }
                    }
                    break;

                case SESSION_TYPE_GROUP_CHAT:
                    ChatSessionGroupBuild chatSessionGroupBuild = (ChatSessionGroupBuild) build;
                    ChatSessionGroup oldChatSessionGroup = getChatSessionGroup(((ChatSessionGroup) chatSessionGroupBuild.getChatSession()).getGroupId());

                    if (oldChatSessionGroup == null) { // not exist
                        if (needSort) {
                            int inviteId = chatSessionGroupBuild.getInviteId();
                            String inviteName = chatSessionGroupBuild.getInviteName();

                            ArrayList<MonetPeerBuild> addMembersBuild = chatSessionGroupBuild
                                    .getAddMonetPeerBuild();
                            ArrayList<Integer> failedIds = chatSessionGroupBuild
                                    .getFailedMonetId();
                            ArrayList<MonetPeerBuild> deleteMembersBuild = chatSessionGroupBuild
                                    .getDeleteMonetPeerBuild();

                            if (addMembersBuild.size() > 0) {
                                ContactsManager.getIns().updateLocalProfileAsync(addMembersBuild, false);
                            }

                            ChatSessionGroup newGroupSession = (ChatSessionGroup) chatSessionGroupBuild.getChatSession();

                            synchronized (mLockObject) {
                                mChatSessions.add(newGroupSession);
                            }

                            mSessionId2GroupChat.put(newGroupSession.getGroupId(),
                                    newGroupSession);
                            DBTableSessions.getIns().insertAndSetLocalId(chatSessionGroupBuild);

                            // A new group gets the creation notices first, then one notice per
                            // join, failed join and leave, in that order.
                            ArrayList<AChatMessage2> systemMessages1 = onGroupCreateSystemMessage(newGroupSession, inviteId, inviteName);
                            ArrayList<AChatMessage2> systemMessages2 = onGroupJoinOrRemoveSystemMessage(newGroupSession, inviteId,
                                    addMembersBuild, failedIds, deleteMembersBuild);

                            messageBuilds.addAll(systemMessages1);
                            messageBuilds.addAll(systemMessages2);

                            oldChatSessionGroup = newGroupSession;
                        }
                    } else {
                        int inviteId = chatSessionGroupBuild.getInviteId();
                        String inviteName = chatSessionGroupBuild.getInviteName();

                        // The added and removed members are worked out against the stored session
                        // before mergeTo writes the build into that same session.
                        ArrayList<MonetPeerBuild> addMembersBuild = chatSessionGroupBuild.calcAddMonetPeerBuild(oldChatSessionGroup);
                        ArrayList<Integer> failedIds = chatSessionGroupBuild.getFailedMonetId();
                        ArrayList<MonetPeerBuild> deleteMembersBuild = chatSessionGroupBuild.calcDeleteMonetPeerBuild(oldChatSessionGroup);

                        if (addMembersBuild != null && addMembersBuild.size() > 0) {
                            ContactsManager.getIns().updateLocalProfileAsync(addMembersBuild, false);
                        }

                        boolean needToUpdate = chatSessionGroupBuild.mergeTo(oldChatSessionGroup);
                        if (needToUpdate) {
                            DBTableSessions.getIns().update(oldChatSessionGroup);
                        }

                        ArrayList<AChatMessage2> systemMessages2 = onGroupJoinOrRemoveSystemMessage(oldChatSessionGroup, inviteId,
                                addMembersBuild, failedIds, deleteMembersBuild);

                        messageBuilds.addAll(systemMessages2);
                    }

                    if (oldChatSessionGroup != null) {
                        affectedSessions.add(oldChatSessionGroup);
                    }

                    break;
                case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                    ChatSessionPublicGroupBuild chatSessionPublicGroupBuild = (ChatSessionPublicGroupBuild) build;
                    ChatSessionPublicGroup oldChatSessionPublicGroup = getChatSessionPublicGroup(((ChatSessionPublicGroup) chatSessionPublicGroupBuild.getChatSession()).getPublicGroupId());

                    if (oldChatSessionPublicGroup == null) { // not exist
                        if (needSort) {
                            ChatSessionPublicGroup newGroupSession = (ChatSessionPublicGroup) chatSessionPublicGroupBuild.getChatSession();

                            synchronized (mLockObject) {
                                mChatSessions.add(newGroupSession);
                            }

                            mSessionId2PublicGroupChat.put(newGroupSession.getPublicGroupId(), newGroupSession);
                            DBTableSessions.getIns().insertAndSetLocalId(chatSessionPublicGroupBuild);

                            oldChatSessionPublicGroup = newGroupSession;
                        }
                    } else {
                        boolean needToUpdate = chatSessionPublicGroupBuild.mergeTo(oldChatSessionPublicGroup);
                        if (needToUpdate) {
                            DBTableSessions.getIns().update(oldChatSessionPublicGroup);
                        }
                    }

                    if (oldChatSessionPublicGroup != null) {
                        affectedSessions.add(oldChatSessionPublicGroup);
                    }

                    break;
                default:
                    break;
            }
        }

        // The system messages gathered for all builds are handed over in one call after the loop,
        // so they follow every insert and merge above.
        ChatMessagesManager.getIns().handleProtocolMessage(messageBuilds);

        ChatSessionNotification.getInst().notifySessionInfoUpdated(affectedSessions);

        // The list is always sorted, even when the caller passed needSort false, since merged
        // timestamps or last messages can change the order.
        onSessionListUpdated(true);

        return affectedSessions;
    }

    /**
     * Folds a batch of messages into one build per session, so each session is merged once however
     * many messages the batch holds. Private and random-chat builds are keyed by peer monet id;
     * group builds are keyed by group id.
     */
    private void onNewMessage(ArrayList<AChatMessage2> messages) {
        LongSparseArray<ChatSessionGroupBuild> groupBuilds = new LongSparseArray<ChatSessionGroupBuild>();
        SparseArray<ChatSessionPrivateBuild> privateBuilds = new SparseArray<ChatSessionPrivateBuild>();
        SparseArray<ChatSessionRandomChatBuild> randomChatBuilds = new SparseArray<ChatSessionRandomChatBuild>();
        SparseArray<ChatSessionPublicGroupBuild> publicgroupBuilds = new SparseArray<ChatSessionPublicGroupBuild>();
        ArrayList<BaseChatMessageNotification> chatPushNotifications = new ArrayList<BaseChatMessageNotification>();
        boolean needSort = false;

        for (AChatMessage2 message : messages) {
            switch (message.getSessionType()) {
                case SESSION_TYPE_RANDOM_CHAT:
                    MsgOwnerRandomChat randomChatMsgOwner = (MsgOwnerRandomChat) message.getMsgOwner();
                    int randomChatMonetId = randomChatMsgOwner.getMonetId();
                    ChatSessionRandomChat randomChatSession = getChatSessionRandomChat(randomChatMsgOwner.getSessionId());
                    ChatSessionRandomChatBuild randomChatBuild = randomChatBuilds.get(randomChatMonetId);
                    if (randomChatBuild == null) {
                        if (randomChatSession == null) {
                            MoLog.i("ChatsManager", "session not found for msg: " + message.getMsgId() + " from " + randomChatMonetId);
                            randomChatBuild = new ChatSessionRandomChatBuild(randomChatMonetId, randomChatMsgOwner.getSessionId());
                        } else {
                            randomChatBuild = new ChatSessionRandomChatBuild(randomChatSession);
                        }
                        randomChatBuilds.put(randomChatMonetId, randomChatBuild);
                    }

                    randomChatBuild.setTimestamp(System.currentTimeMillis());

                    randomChatBuild.setLastMsg(message, message.isNeedCount());

                    if (randomChatSession == null || !randomChatSession.getActive()) {
                        if (message.isIncoming()) {
                            MoLog.i("ChatsManager", "session need to scroll to top ");
                            needSort = true;

                            MoLog.i("ChatsManager", "senderId: " + message.getMsgOwnerMonetId() + ", receiverId: " + Configs.GetUserId()
                            + ", getSessionId: " + message.getSessionId());
                        }
                    }

                    if (randomChatSession != null && randomChatSession.getActive()) {
                        if (Configs.isSendDeliveryStatusEnabled()) {
                            // For random chats the report also needs the session id to be marked
                            // send-available. Ids never marked count as not available.
                            if (message.isIncoming() && ChatSessionManager.getInst().isRandomChatSendMsgAvailable(message.getSessionId().longValue())) {
                                new TaskV1RancomChatMessageReadReport(
                                        message.getMsgOwnerMonetId(),
                                        message.getProtocolMsgId(),
                                        randomChatSession.getSessionId()
                                ).start();
                            }
                        }

                    }
                    break;
                case SESSION_TYPE_MO_CHAT:
                    MsgOwnerPrivate privateMsgOwner = (MsgOwnerPrivate) message.getMsgOwner();
                    int privateMonetId = privateMsgOwner.getMonetId();
                    ChatSessionPrivate privateSession = getChatSessionPrivate(privateMonetId);
                    ChatSessionPrivateBuild privateBuild = privateBuilds.get(privateMonetId);
                    // A message from a peer with no private session still gets a build. The final
                    // add passes needSort true, so such a message creates the session.
                    if (privateBuild == null) {
                        if (privateSession == null) {
                            MoLog.i("ChatsManager", "session not found for msg: " + message.getMsgId() + " from " + privateMonetId);
                            privateBuild = new ChatSessionPrivateBuild(privateMonetId);
                        } else {
                            privateBuild = new ChatSessionPrivateBuild(privateSession);
                        }

                        privateBuilds.put(privateMonetId, privateBuild);
                    }

                    privateBuild.setTimestamp(System.currentTimeMillis());


                    privateBuild.setLastMsg(message, message.isNeedCount());

                    // An incoming message for a session that is missing or not active flags it to
                    // move up, and raises a notification when the message asks for one.
                    if (privateSession == null || !privateSession.getActive()) {
                        if (message.isIncoming()) {
                            if (message.isNeedNotification()) {
                                chatPushNotifications.add(new ChatNotificationPrivate(message));
                            }
                            MoLog.i("ChatsManager", "session need to scroll to top ");
                            needSort = true;

                            MoLog.i("ChatsManager", "senderId: " + message.getMsgOwnerMonetId() + ", receiverId: " + Configs.GetUserId()
                                    + ", getSessionId: " + message.getSessionId());
                        }
                    }

                    // Read reports go out only for an active session, and only when delivery
                    // status is enabled.
                    if (privateSession != null && privateSession.getActive()) {
                        if (Configs.isSendDeliveryStatusEnabled()) {
                            if (message.isIncoming()) {
                                new TaskV1MessageReadReport(
                                        message.getMsgOwnerMonetId(),
                                        message.getProtocolMsgId()
                                ).start();
                            }
                        }

                    }
                    break;
                case SESSION_TYPE_GROUP_CHAT:
                    long groupId = ((MsgOwnerGroup) message.getMsgOwner()).getGroupId();
                    ChatSessionGroup groupSession = getChatSessionGroup(groupId);
                    // Group messages for a session not held here are dropped, and no session is
                    // created for them.
                    if (groupSession == null) {
                        break;
                    }

                    ChatSessionGroupBuild groupBuild = groupBuilds.get(groupId);
                    if (groupBuild == null) {
                        groupBuild = new ChatSessionGroupBuild(groupSession);
                        groupBuilds.put(groupId, groupBuild);
                    }

                    // Only messages that need a notification move the group's timestamp. Silent
                    // notices therefore leave the group's place in the sorted list unchanged.
                    if (message.isNeedNotification()) {
                        groupBuild.setTimestamp(System.currentTimeMillis());
                    }

                    groupBuild.setLastMsg(message, message.isNeedCount());

                    if (groupSession.getIsAllowPushNotification() && message.isNeedNotification()) {
                        if (!groupSession.getActive()) {
                            if (message.isIncoming()) {
                                chatPushNotifications.add(new ChatNotificationGroup(message));
                                MoLog.i("ChatsManager", "group session need to scroll to top ");
                                needSort = true;
                            }
                        }
                    }
                    break;
                case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                    int publicGroupId = ((MsgOwnerPublicGroup) message.getMsgOwner()).getPublicGroupId();

                    ChatSessionPublicGroup publicGroupSession = getChatSessionPublicGroup(publicGroupId);
                    // The same rule applies to public groups: no session, no update.
                    if (publicGroupSession == null)
                        break;

                    ChatSessionPublicGroupBuild publicGroupBuild = publicgroupBuilds.get(publicGroupId);
                    if (publicGroupBuild == null) {
                        publicGroupBuild = new ChatSessionPublicGroupBuild(publicGroupSession);
                        publicgroupBuilds.put(publicGroupId, publicGroupBuild);
                    }

                    if (message.isNeedNotification()) {
                        publicGroupBuild.setTimestamp(System.currentTimeMillis());
                    }

                    publicGroupBuild.setLastMsg(message, message.isNeedCount());

                    if (publicGroupSession.getIsAllowPushNotification() && message.isNeedNotification()) {
                        if (!publicGroupSession.getActive()) {
                            if (message.isIncoming()) {
                                chatPushNotifications.add(new ChatNotificationPublicGroup(message));
                                MoLog.i("ChatsManager", "group session need to scroll to top ");
                                needSort = true;
                            }
                        }
                    }

                    // The image or video tip fires once: the preference is cleared as soon as it
                    // is shown in an active public group.
                    if (SharedPreferencesFactory.isFirstReceivePublicGroupImageMsg(CoreApp.getInst(), true)) {
                        if (publicGroupSession.getActive()) {
                            if (message.isIncoming()) {
                                if (message instanceof MoChatImageMessage || message instanceof MoChatVideoMessage) {
                                    PublicGroupNotifyManager.getInst().addFirstPublicGroupImageMsgTip(publicGroupSession.getPublicGroupId());
                                    SharedPreferencesFactory.setFirstReceivePublicGroupImageMsg(CoreApp.getInst(), false);
                                }
                            }
                        }
                    }
                    break;
            }
        }

        // Notifications are posted before the sessions are merged.
        if (chatPushNotifications.size() > 0) {
            NotificationTool.UpdateChatMessageNotification(chatPushNotifications, false);
        }

        List<ChatSessionBaseBuild> finalSessionBuilds = new ArrayList<ChatSessionBaseBuild>();
        for (int i = 0; i < groupBuilds.size(); ++i) {
            finalSessionBuilds.add(groupBuilds.valueAt(i));
        }
        for (int i = 0; i < privateBuilds.size(); ++i) {
            finalSessionBuilds.add(privateBuilds.valueAt(i));
        }
        for (int i = 0; i < publicgroupBuilds.size(); ++i) {
            finalSessionBuilds.add(publicgroupBuilds.valueAt(i));
        }
        // needSort true lets private messages from new peers create their session. The local
        // needSort flag only decides whether notifyChatSessionNeedToTop is sent.
        onAddOrUpdateLocalChatSession(finalSessionBuilds, true);

        if (needSort) {
            ChatSessionNotification.getInst().notifyChatSessionNeedToTop();
        }
    }

    private void onRemoveChatSession(ChatSessionBase session,
                                     boolean removeMessage) {
        List<ChatSessionBase> list = new ArrayList<ChatSessionBase>();
        list.add(session);
        onRemoveChatSession(list, removeMessage);
    }

    /**
     * Each item may be a fresh object built only from an id. The live instance is therefore looked
     * up in the matching map, and that instance is what gets removed from mChatSessions and from
     * the map. Items with no live session are skipped. With removeMessage true, the session's
     * stored messages are deleted along with each one's attachment.
     */
    private void onRemoveChatSession(List<ChatSessionBase> list,
                                     boolean removeMessage) {
        if (list.size() <= 0) {
            return;
        }

        for (ChatSessionBase item : list) {
            ChatSessionBase removedSession = null;
            int monetId;
            long sessionGroupId;
            int publicGroupId;
            switch (item.getSessionType()) {
                case SESSION_TYPE_MO_CHAT:
                    ChatSessionPrivate chatSessionPrivate = (ChatSessionPrivate) item;
                    monetId = chatSessionPrivate.getMonetId();
                    if (mMonetId2PrivateSession.containsKey(monetId)) {
                        removedSession = mMonetId2PrivateSession.get(monetId);
                        chatSessionPrivate = (ChatSessionPrivate) removedSession;
                        synchronized (mLockObject) {
                            mChatSessions.remove(chatSessionPrivate);
                        }

                        mMonetId2PrivateSession.remove(chatSessionPrivate.getMonetId());
                    } else {
                        continue;
                    }

                    break;

                case SESSION_TYPE_RANDOM_CHAT:
                    ChatSessionRandomChat chatSessionRandomChat = (ChatSessionRandomChat) item;

                    if (mSessionId2RandomChatSession.containsKey(chatSessionRandomChat.getSessionId())) {
                        removedSession = mSessionId2RandomChatSession.get(chatSessionRandomChat.getSessionId());
                        chatSessionRandomChat = (ChatSessionRandomChat) removedSession;
                        // Random-chat sessions are removed from their map only, matching how they
                        // are added at runtime.
                        mSessionId2RandomChatSession.remove(chatSessionRandomChat.getSessionId());
                    } else {
                        continue;
                    }
                    break;

                case SESSION_TYPE_GROUP_CHAT:
                    ChatSessionGroup chatSessionGroup = (ChatSessionGroup) item;
                    sessionGroupId = chatSessionGroup.getGroupId();
                    if (mSessionId2GroupChat.containsKey(sessionGroupId)) {
                        removedSession = mSessionId2GroupChat.get(sessionGroupId);
                        chatSessionGroup = (ChatSessionGroup) removedSession;
                        synchronized (mLockObject) {
                            mChatSessions.remove(chatSessionGroup);
                        }
                        mSessionId2GroupChat.remove(chatSessionGroup.getGroupId());
                    } else {
                        continue;
                    }

                    break;
                case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                    ChatSessionPublicGroup chatSessionPublicGroup = (ChatSessionPublicGroup) item;

                    publicGroupId = chatSessionPublicGroup.getPublicGroupId();
                    if (mSessionId2PublicGroupChat.containsKey(publicGroupId)) {
                        removedSession = mSessionId2PublicGroupChat.get(publicGroupId);
                        chatSessionPublicGroup = (ChatSessionPublicGroup) removedSession;
                        synchronized (mLockObject) {
                            mChatSessions.remove(chatSessionPublicGroup);
                        }
                        mSessionId2PublicGroupChat.remove(chatSessionPublicGroup.getPublicGroupId());
                    } else {
                        continue;
                    }
                    break;
            }

            if (removedSession == null) {
                continue;
            }

            // The local id comes from the live session, not from the item passed in.
            DBTableSessions.getIns().delete(removedSession.getLocalID());
            if (removeMessage) {
                List<AChatMessage2> messages = DBTableMessages.getIns().deleteMessage(removedSession);
                if (messages != null) {
                    for (AChatMessage2 msg : messages) {
                        msg.deleteAttachment();
                    }
                }
            }
        }
        // Listeners are told even when nothing matched. Removal keeps the remaining order, so no
        // sort is needed.
        onSessionListUpdated(false);
    }

    /**
     * Only private and group sessions track send status. The session is written back and the list
     * refreshed only when the status change altered the build.
     */
    private void onSentMessageStateChange(long id, MsgOwnerBase messageOwner,
                                          int status, long currentTimeMillis) {
        ChatSessionBaseBuild build = null;
        ChatSessionBase oldSession = null;
        switch (messageOwner.GetSessionType()) {
            case SESSION_TYPE_MO_CHAT:
                int monetId = ((MsgOwnerPrivate) messageOwner).getMonetId();
                oldSession = getChatSessionPrivate(monetId);

                build = new ChatSessionPrivateBuild(
                        (ChatSessionPrivate) oldSession);
                break;
            case SESSION_TYPE_GROUP_CHAT:
                long groupId = ((MsgOwnerGroup) messageOwner).getGroupId();
                oldSession = getChatSessionGroup(groupId);

                build = new ChatSessionGroupBuild(
                        (ChatSessionGroup) oldSession);
                break;
            default:
                break;
        }
        if (build == null) {
            return;
        }

        boolean status_changed = build.OnMessageStatusChanged(id, status, currentTimeMillis);
        if (status_changed) {
            boolean needToUpdate = build.mergeTo(oldSession);
            if (needToUpdate) {
                DBTableSessions.getIns().update(oldSession);
            }

            onSessionListUpdated(false);
        }
    }

    /**
     * peerInfos must not be null; peerInfos2 may be. When both are empty, listeners still get a
     * list refresh. New peers create sessions and notices only when needNotify is true.
     */
    private void onProfileChanged(List<MonetPeer2> peerInfos, List<MonetPeer2> peerInfos2, boolean needNotify) {
        ArrayList<MonetPeer2> newPeerInfos = new ArrayList<MonetPeer2>(peerInfos);
        if (peerInfos2 != null) {
            newPeerInfos.addAll(peerInfos2);
        }

        onProfilesUpdated(newPeerInfos);
        if (newPeerInfos.size() == 0) {
            new KTask(this, WHAT_ON_SESSION_UPDATED).PostToBG(false);
        }

        if (peerInfos2 != null && peerInfos2.size() > 0 && needNotify) {
            ArrayList<AChatMessage2> messages = onProfilesAdded(peerInfos2);

            ChatMessagesManager.getIns().handleProtocolMessage(messages);
        }
    }

    private void onProfilesUpdated(ArrayList<MonetPeer2> infos) {
        List<ChatSessionBaseBuild> builds = new ArrayList<ChatSessionBaseBuild>();
        synchronized (mLockObject) {
            for (ChatSessionBase session : mChatSessions) {
                ChatSessionBaseBuild builder = null;
                if (session instanceof ChatSessionPrivate) {
                    builder = new ChatSessionPrivateBuild((ChatSessionPrivate) session);
                } else if (session instanceof ChatSessionGroup) {
                    builder = new ChatSessionGroupBuild((ChatSessionGroup) session);
                }

                if (builder == null) {
                    continue;
                }

                boolean needUpdate = builder.setOnProfilesUpdated(infos);
                if (needUpdate) {
                    builds.add(builder);
                }
            }
        }

        if (builds.size() > 0) {
            onAddOrUpdateLocalChatSession(builds, false);
        }
    }

    /**
     * Stops early at logout. A peer who is a friend only from the user's side and requires
     * verification gets a tip that is already read and not counted. Private sessions are created
     * only for friends from the user's side that have none yet. Peers who are not phone friends
     * from the user's side are stamped with the current time.
     */
    private ArrayList<AChatMessage2> onProfilesAdded(List<MonetPeer2> peerInfos) {
        ArrayList<AChatMessage2> messages = new ArrayList<AChatMessage2>();
        if (SharedPreferencesFactory.getIsFristCreateSessions(CoreApp.getInst(), Configs.GetUserId())) {
            SharedPreferencesFactory.setFristCreateSessionsFlag(CoreApp.getInst(), Configs.GetUserId(), false);
        }

        List<ChatSessionBaseBuild> privateBuilds = new ArrayList<ChatSessionBaseBuild>();
        for (MonetPeer2 peerInfo : peerInfos) {
            if (mIsLogout) {
                break;
            }
            int monetId = peerInfo.getMonetId();
            String displayName = ContactsManager.getIns().getDisplayName(monetId, peerInfo.getName());
            if (!peerInfo.isMyHelper() && peerInfo.isFriendFromMySide() && !peerInfo.isFriendFromOppSide() && peerInfo.getFriendRequestSetting()) {
                MoChatSystemMessage message = new MoChatSystemMessage(
                        new MsgOwnerPrivate(monetId, true),
                        String.format(TSLProxy.trans("%s requires friend request verification. Please send a friend request to chat."), displayName),
                        Util.getCurrentTime(), Configs.GetNextMsgIdToSend());

                message.setSystemMsgType(MoChatSystemMessage.TSystemMsgType.EFriendRequestTip);
                message.setNeedCount(false);
                message.setNeedNotification(false);
                message.setRead(System.currentTimeMillis());

                messages.add(message);
            }

            if (!peerInfo.isFriendFromMySide()) {
                continue;
            }

            ChatSessionPrivate session = getChatSessionPrivate(monetId);
            if (session != null) {
                continue;
            }

            ChatSessionPrivateBuild build = new ChatSessionPrivateBuild(monetId);

            if (!peerInfo.isPhoneFriendFromMySide()) {
                build.setTimestamp(System.currentTimeMillis());
            }

            privateBuilds.add(build);
        }

        MoLog.e("TIME", "create all session : " + Util.setTime(System.currentTimeMillis()));
        onSessionListUpdated(true);
        // mIsLogout is checked again, since the loop may have stopped early.
        if (privateBuilds.size() > 0 && !mIsLogout) {
            onAddOrUpdateLocalChatSession(privateBuilds, true);
        }

        return messages;
    }

    private void onChatMessageUpdate(ArrayList<AChatMessage2> messages) {
        ArrayList<ChatSessionBaseBuild> builds = new ArrayList<ChatSessionBaseBuild>();

        for (AChatMessage2 message : messages) {
            synchronized (mLockObject) {
                for (ChatSessionBase oldSession : mChatSessions) {
                    AChatMessage2 msg = oldSession.getLastMsg();
                    if (msg != null && msg.getMsgId() == message.getMsgId()) {
                        ChatSessionBaseBuild build = null;
                        if (oldSession instanceof ChatSessionPrivate) {
                            build = new ChatSessionPrivateBuild((ChatSessionPrivate) oldSession);
                        } else if (oldSession instanceof ChatSessionRandomChat) {
                            build = new ChatSessionRandomChatBuild((ChatSessionRandomChat) oldSession);
                        } else if (oldSession instanceof ChatSessionGroup) {
                            build = new ChatSessionGroupBuild((ChatSessionGroup) oldSession);
                        }
                        if (build != null) {
                            build.setLastMsg(message, false);
                            builds.add(build);
                        }
                    }
                }
            }
        }
        onAddOrUpdateLocalChatSession(builds, false);
    }

    /**
     * After a delete, the session's last message is reloaded from the database. Random chats are
     * skipped.
     */
    private void onChatMessageDelete(AChatMessage2 message) {
        ChatSessionBaseBuild build = null;
        switch (message.getSessionType()) {
            case SESSION_TYPE_MO_CHAT:
                MsgOwnerPrivate messageOwner = (MsgOwnerPrivate) message.getMsgOwner();
                build = new ChatSessionPrivateBuild(messageOwner.getMonetId());
                break;

            case SESSION_TYPE_RANDOM_CHAT:
                build = null;
                break;
            case SESSION_TYPE_GROUP_CHAT:
                MsgOwnerGroup messageGroupOwner = (MsgOwnerGroup) message.getMsgOwner();
                build = new ChatSessionGroupBuild(messageGroupOwner.getGroupId());
                break;
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                MsgOwnerPublicGroup messagePublicGroupOwner = (MsgOwnerPublicGroup) message.getMsgOwner();
                build = new ChatSessionPublicGroupBuild(messagePublicGroupOwner.getPublicGroupId());
                break;
        }

        if (build != null) {
            AChatMessage2 msg = ChatMessagesManager.getIns().getLastMsgFromDB(build.getChatSession());
            build.setLastMsg(msg, false);
            onAddOrUpdateLocalChatSession(build, false);
        }
    }

    /**
     * The sort runs under the lock; listeners are told in every case.
     */
    private void onSessionListUpdated(boolean needSort) {
        if (needSort) {
            synchronized (mLockObject) {
                Collections.sort(mChatSessions, new ChatSessionSort());
            }
        }

        ChatSessionNotification.getInst().notifyOnSessionListUpdated();
    }

    /**
     * Maps random-chat session ids to whether messages may still be sent there. A missing id reads
     * as false.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long, Boolean> mRandomChatSendAvailableMap = Collections.synchronizedMap(new HashMap<Long, Boolean>());

    public boolean isRandomChatSendMsgAvailable(long sessionId) {
        if (mRandomChatSendAvailableMap.containsKey(sessionId)) {
            return mRandomChatSendAvailableMap.get(sessionId);
        } else {
            return false;
        }
    }

    public synchronized void setRandomChatSendMsgAvailable(long sessionId, boolean isAvailable) {
        mRandomChatSendAvailableMap.put(sessionId, isAvailable);
    }
}
