/*
 * Routes chat messages between protocol handlers, the messages database table, UI notifications
 * and statistics, through one lazily created instance that listens for login and disconnect
 * events. Received messages are stored first, split into a batch that notifies listeners and a
 * silent batch for senders with no cached profile. A second pass then shows harassment tips, saves
 * YouTube details and queues messages until the sender's profile arrives. Outgoing broadcasts are
 * split into private copies per receiver and held in memory until the send succeeds; receipts
 * meanwhile update those copies instead of database rows. The getMessages overloads read a page
 * from the database, top it up from the server for public group scenes, and post the result to a
 * BaseTask. The three maps are per-instance state shared by these paths, so the delayed-message
 * and broadcast entries stay until a profile fetch succeeds or the broadcast is reported sent.
 */
package fentario.mchatcore.logic.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fentario.mchatcore.Configs;
import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.database.onymous.DBTableYoutube;
import fentario.mchatcore.database.onymous.message.DBTableMessages;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.QualityStatisticsFactory;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.videotransfer.VideoMessageTransferManager;
import fentario.mchatcore.model.YoutubeVideo;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatSystemMessage;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.MoChatYoutubeMessage;
import fentario.mchatcore.model.msg.TMessageType;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.model.msg.owner.MsgOwnerBroadcast;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;
import fentario.mchatcore.model.statistics.BaseQualityObject;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageReadReport;
import fentario.mchatcore.net.monet.fun1.TaskV1RancomChatMessageReadReport;
import fentario.mchatcore.net.monet.fun2.TaskGroupMsgGetMsg;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.chat.scene.ChatSceneBase;
import fentario.mchatcore.ui.chat.scene.ChatScenePublicGroup;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.OneToManyHashMap;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Acts as a FentarioObserver: getEventArrayList names the event ids and onNotify handles them. All
 * other work arrives through direct calls on the shared instance from getIns.
 */
public class ChatMessagesManager implements FentarioObserver {
    /**
     * Holds the same value as the literal 3 that the harassment counting in handleProtocolMessage
     * compares against.
     */
    private static final int MAX_HARASS_COUNT = 3;
    /**
     * Created on the first getIns call and reused after that.
     */
    private static ChatMessagesManager _ins;
    /**
     * Received messages whose sender has no cached profile, grouped by sender monet id. The
     * messages are already stored silently; the list for an id is replayed and removed only when a
     * profile fetch for that id succeeds, so after a failed fetch it stays until a later success.
     */
    private OneToManyHashMap<Integer, AChatMessage2> mDelayedMessage = new OneToManyHashMap();
    /**
     * The lint rule that suggests sparse arrays for integer keys is turned off for this Long-keyed
     * map.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long, ArrayList<AChatMessage2>> mBroadcastMsgsHashMap = Collections.synchronizedMap(new HashMap());
    /**
     * Helper for public groups; it gets cached-data loading, login, logout and notify calls, and
     * supplies the sequence data that getMessages reads.
     */
    private ChatMessagesManagerPublicGroup mChatMessagesManagerPublicGroup = new ChatMessagesManagerPublicGroup();
    /**
     * Counts per monet id of messages from peers who are not friends since the last harassment
     * tip. get with default -1 tells a missing key from a stored 0; a stored 0 makes the next
     * received message count from memory instead of the database.
     */
    private SparseIntArray mHarassDataHashMap = new SparseIntArray();

    private ChatMessagesManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized ChatMessagesManager getIns() {
        if (_ins == null) {
            _ins = new ChatMessagesManager();
        }
        return _ins;
    }

    /**
     * Registers this instance with AutoEventRegistration; the events it then handles are the ones
     * listed by getEventArrayList.
     */
    public void Init() {
        AutoEventRegistration.registerEvent(this);
    }

    /**
     * Forwards to the public group helper; this class keeps no cached data of its own to load.
     */
    public void loadCachedData() {
        this.mChatMessagesManagerPublicGroup.loadCachedData();
    }

    /**
     * A new list on each call, with the two ids that onNotify switches on; other ids reach its
     * default branch and are ignored.
     */
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> events = new ArrayList();
        events.add(Integer.valueOf(EventType.ID_ON_LOGIN_SUCCESS));
        events.add(Integer.valueOf(EventType.ID_ON_DISCONNECT));
        return events;
    }

    public void onNotify(Object source, int eventId, Object... params) {
        switch (eventId) {
            case EventType.ID_ON_LOGIN_SUCCESS:
                // params[0] must be a Boolean, or the cast throws. When it is false, the send
                // manager is told to start pushing messages and no database work is done.
                if (((Boolean) params[0]).booleanValue()) {
                    // Rows in state 8, then rows in state 512, are moved to state 128 before the
                    // status query runs.
                    DBTableMessages.getIns().updateState(8, 128);
                    DBTableMessages.getIns().updateState(512, 128);
                    List<AChatMessage2> messagesByStatus = DBTableMessages.getIns().getMessagesByStatus(true, 2, 5);
                    // Read reports are sent only when delivery status is enabled and the query
                    // returned at least one message; a null or empty result sends nothing.
                    if (Configs.isSendDeliveryStatusEnabled() && messagesByStatus != null && messagesByStatus.size() > 0) {
                        for (AChatMessage2 message : messagesByStatus) {
                            // Random chat messages need their owner's session id in the report;
                            // all other owners send only the monet id and protocol id.
                            if (message.getMsgOwner() instanceof MsgOwnerRandomChat) {
                                new TaskV1RancomChatMessageReadReport(message.getMsgOwnerMonetId(), message.getProtocolMsgId(), ((MsgOwnerRandomChat) message.getMsgOwner()).getSessionId()).start();
                            } else {
                                new TaskV1MessageReadReport(message.getMsgOwnerMonetId(), message.getProtocolMsgId()).start();
                            }
                        }
                    }
                } else {
                    ChatMessageSendManager.getIns().sendStartPushingMessages();
                }
                // Runs after either branch, so the public group helper learns of every successful
                // login.
                this.mChatMessagesManagerPublicGroup.onLoginSuccess();
                return;
            case EventType.ID_ON_DISCONNECT:
                // params[0] must be an Integer bit set; each test checks one bit.
                int flags = ((Integer) params[0]).intValue();
                // Example: flags 6 has both bits set and logs out the public group helper; flags 1
                // has neither and changes nothing.
                if ((flags & 4) == 4 || (flags & 2) == 2) {
                    this.mChatMessagesManagerPublicGroup.onLogout();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void onNotifyMsg(Integer notifyType, Long notifyValue) {
        this.mChatMessagesManagerPublicGroup.onNotifyMsg(notifyType, notifyValue);
    }

    /**
     * Returns null for any session type other than broadcast. Otherwise it builds one clone per id
     * in the owner's broadcast list. Each clone gets a fresh local id from Configs.GetNextMsgId
     * and a private owner for that receiver. Example: a broadcast to ids 5 and 9 gives two copies,
     * owned by private owners 5 and 9. A receiver whose clone fails is left out of the result, so
     * the list can be shorter than the id list.
     */
    public ArrayList<AChatMessage2> splitBroadChatMessage(AChatMessage2 message) {
        if (message.getSessionType() != TSessionType.SESSION_TYPE_BROADCAST) {
            return null;
        }
        List<Integer> broadcastIds = ((MsgOwnerBroadcast) message.getMsgOwner()).getBroadcastIds();
        ArrayList<AChatMessage2> splitMessages = new ArrayList();
        Iterator it = broadcastIds.iterator();
        while (it.hasNext()) {
            int receiverId = ((Integer) it.next()).intValue();
            AChatMessage2 copy = null;
            try {
                copy = (AChatMessage2) message.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (copy != null) {
                copy.setMsgId(Configs.GetNextMsgId());
                copy.setMsgOwner(new MsgOwnerPrivate(receiverId, false));
                splitMessages.add(copy);
            }
        }
        return splitMessages;
    }

    /**
     * Records a message the user has sent. Public group, random chat and group messages are
     * written straight to the database. Private chat messages also get a harassment counter.
     * Broadcasts are kept in memory only, until handleBroadcastSentSucceeded writes them out.
     * Other session types are ignored.
     */
    public void handleSentMessage(AChatMessage2 message) {
        switch (message.getSessionType()) {
            case SESSION_TYPE_BROADCAST:
                // A broadcast already in the map is skipped, so reporting the same protocol id
                // twice does not split it again or reset its copies.
                if (!this.mBroadcastMsgsHashMap.containsKey(Long.valueOf(message.getProtocolMsgId()))) {
                    // One timestamp is taken before the loop so that every receiver's copy gets
                    // the same sent time.
                    long currentTimeMillis = System.currentTimeMillis();
                    ArrayList splitMessages = splitBroadChatMessage(message);
                    Iterator it = splitMessages.iterator();
                    while (it.hasNext()) {
                        AChatMessage2 splitMessage = (AChatMessage2) it.next();
                        // A quality-statistics object keyed by the copy's protocol id is ended as
                        // successful after the message type is added; if none exists, nothing is
                        // recorded.
                        BaseQualityObject qualityObject = QualityStatisticsFactory.getIns().getQualityObject("" + splitMessage.getProtocolMsgId());
                        if (qualityObject != null) {
                            qualityObject.putParam("MsgType", "" + splitMessage.getMessageType());
                            QualityStatisticsFactory.getIns().endAQualityObject("" + splitMessage.getProtocolMsgId(), true);
                        }
                        splitMessage.setStatus(16);
                        splitMessage.setSent(currentTimeMillis);
                        int monetId = ((MsgOwnerPrivate) splitMessage.getMsgOwner()).getMonetId();
                        // A counter is seeded to 0 only when absent, so one that is already
                        // running is not reset. The seeded key makes the next message received
                        // from that peer count from memory instead of the database.
                        if (this.mHarassDataHashMap.get(monetId, -1) < 0) {
                            this.mHarassDataHashMap.put(monetId, 0);
                        }
                    }
                    // The copies wait here so that delivered and read receipts can update them
                    // before they reach the database.
                    this.mBroadcastMsgsHashMap.put(Long.valueOf(message.getProtocolMsgId()), splitMessages);
                    return;
                }
                return;
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                DBTableMessages.getIns().insertOrUpdateMessage(message);
                return;
            case SESSION_TYPE_RANDOM_CHAT:
                DBTableMessages.getIns().insertOrUpdateMessage(message);
                return;
            case SESSION_TYPE_GROUP_CHAT:
                DBTableMessages.getIns().insertOrUpdateMessage(message);
                return;
            case SESSION_TYPE_MO_CHAT:
                // For private chat the session id is the peer's monet id, boxed as an Integer; it
                // seeds the same harassment counter as a broadcast receiver.
                int sessionMonetId = (Integer) message.getSessionId();
                if (this.mHarassDataHashMap.get(sessionMonetId, -1) < 0) {
                    this.mHarassDataHashMap.put(sessionMonetId, 0);
                }
                DBTableMessages.getIns().insertOrUpdateMessage(message);
                return;
            default:
                return;
        }
    }

    /**
     * Drops all pending broadcast copies without writing them. Later receipts for those protocol
     * ids take the database path in handleSentMessageStates.
     */
    public void clearBroadcastCache() {
        this.mBroadcastMsgsHashMap.clear();
    }

    /**
     * Wraps a single message in a list; public entry points always pass notifyExistingAsNew as
     * false.
     */
    public void handleProtocolMessage(AChatMessage2 message) {
        ArrayList messages = new ArrayList();
        messages.add(message);
        handleProtocolMessage(messages);
    }

    public void handleProtocolMessage(ArrayList<AChatMessage2> messages) {
        handleProtocolMessage(messages, false);
    }

    /**
     * Private overload that lets internal callers, such as the harassment tip, have a message
     * announced as new even when its row already exists.
     */
    private void handleProtocolMessage(AChatMessage2 message, boolean notifyExistingAsNew) {
        ArrayList messages = new ArrayList();
        messages.add(message);
        handleProtocolMessage(messages, notifyExistingAsNew);
    }

    /**
     * Works in two passes. The first stores every message, either with notifications or silently,
     * and the second handles side effects per message. The order matters because the harassment
     * count reads the database and expects the current message to be stored. Broadcast messages
     * and any other unlisted session types are neither stored nor processed here.
     */
    private void handleProtocolMessage(ArrayList<AChatMessage2> messages, boolean notifyExistingAsNew) {
        Log.d("wwwwwwwwwwwwqqqqqqqqq", "handleProtocolMessage getId = " + Thread.currentThread().getId() + "; getName = " + Thread.currentThread().getName());
        // Messages from unknown peers are stored without notifying until their profile is loaded
        ArrayList notifiedMessages = new ArrayList();
        ArrayList silentMessages = new ArrayList();
        Iterator it = messages.iterator();
        while (it.hasNext()) {
            AChatMessage2 message = (AChatMessage2) it.next();
            // Group and public group messages are always in the notified batch; private and random
            // chat messages join it only when ContactsManager already holds the sender.
            switch (message.getSessionType()) {
                case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                case SESSION_TYPE_GROUP_CHAT:
                    notifiedMessages.add(message);
                    break;
                case SESSION_TYPE_MO_CHAT:
                    if (ContactsManager.getIns().getMonetPeer(message.getMsgOwnerMonetId()) != null) {
                        notifiedMessages.add(message);
                        break;
                    }
                    silentMessages.add(message);
                    break;
                case SESSION_TYPE_RANDOM_CHAT:
                    if (ContactsManager.getIns().getMonetPeer(message.getMsgOwnerMonetId()) != null) {
                        notifiedMessages.add(message);
                        break;
                    }
                    silentMessages.add(message);
                    break;
                default:
                    break;
            }
        }
        // Each batch is written by one insertOrUpdateMessage call. Only the first sends new or
        // update notifications, so messages from unknown senders reach the database without
        // alerting listeners.
        if (notifiedMessages.size() > 0) {
            insertOrUpdateMessage(notifiedMessages, notifyExistingAsNew, true);
        }
        if (silentMessages.size() > 0) {
            insertOrUpdateMessage(silentMessages, notifyExistingAsNew, false);
        }
        // Second pass over the same list, in the same order, after all rows are stored.
        it = messages.iterator();
        while (it.hasNext()) {
            int monetId;
            boolean showHarassTip;
            AChatMessage2 message = (AChatMessage2) it.next();
            switch (message.getSessionType()) {
                case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                case SESSION_TYPE_GROUP_CHAT:
                    // For group chats the only side effect is saving YouTube video details.
                    if (message.getMessageType() == TMessageType.YOUTUBE_MSG) {
                        saveMoChatYoutubeMessage((MoChatYoutubeMessage) message);
                        break;
                    }
                    break;

                case SESSION_TYPE_MO_CHAT:
                    // Private chat: with a cached sender, count messages toward a harassment tip;
                    // without one, queue the message and fetch the profile.
                    monetId = message.getMsgOwnerMonetId();
                    MonetPeer2 monetPeer = ContactsManager.getIns().getMonetPeer(monetId);
                    if (monetPeer != null) {
                        if (message.getMessageType() != TMessageType.SYSTEM_MSG) {
                            // Any non-system message from a friend deletes the counter, so a later
                            // non-friend message starts again from the database count.
                            if (monetPeer.isFriendFromMySide()) {
                                this.mHarassDataHashMap.delete(monetId);
                                showHarassTip = false;
                            } else {
                                // Count messages from non-friends; every third one shows a harassment tip
                                int harassCount;
                                // A missing key means the count must be rebuilt from the database;
                                // a present key, even 0, continues in memory.
                                showHarassTip = this.mHarassDataHashMap.indexOfKey(monetId) < 0;
                                if (showHarassTip) {
                                    // The database already holds this message, so it is left out of the count.
                                    harassCount = DBTableMessages.getIns().getHarassDataCounter(monetId, 4) - 1;
                                    // Example: a database count of 3 gives 2, is below 3, becomes
                                    // 3 and shows a tip. A count of 1 gives 0, becomes 1 and shows
                                    // none. A count of 4 gives 3, is reset to 0, becomes 1 and
                                    // shows none.
                                    if (harassCount >= 3) {
                                        harassCount = 0;
                                    }
                                    harassCount++;
                                    this.mHarassDataHashMap.put(monetId, harassCount);
                                } else {
                                    // Example: starting from 0 stored by handleSentMessage, the
                                    // next three messages give 1, 2 and 3, and the third shows the
                                    // tip.
                                    harassCount = this.mHarassDataHashMap.get(monetId) + 1;
                                    this.mHarassDataHashMap.put(monetId, harassCount);
                                }
                                // Reaching 3 stores 0 again, so the tip repeats after every three
                                // further counted messages.
                                if (harassCount < 3) {
                                    showHarassTip = false;
                                } else {
                                    this.mHarassDataHashMap.put(monetId, 0);
                                    showHarassTip = true;
                                }
                            }
                        } else {
                            // System messages neither count toward the tip nor clear the counter.
                            showHarassTip = false;
                        }
                        // The YouTube details are saved whether or not a tip is shown.
                        if (message.getMessageType() == TMessageType.YOUTUBE_MSG) {
                            saveMoChatYoutubeMessage((MoChatYoutubeMessage) message);
                        }
                        if (showHarassTip) {
                            // The tip is a local system message for the same peer. It gets an id
                            // from Configs.GetNextMsgIdToSend and text translated by TSLProxy. A
                            // reminder statistic carrying the peer's monet id is logged for it.
                            MoChatSystemMessage systemMessage = new MoChatSystemMessage(new MsgOwnerPrivate(monetId, true), TSLProxy.trans("If you feel like being disturbed, you can block or report this user, or go to Me->Settings->Privacy to change your privacy preference."), Util.getCurrentTime(), Configs.GetNextMsgIdToSend());
                            systemMessage.setSystemMsgType(MoChatSystemMessage.TSystemMsgType.EHarassTip);
                            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_PRIVACY_REMINDER).putParam("t", "" + monetId));
                            // Sent back through the private handleProtocolMessage with
                            // notifyExistingAsNew true, so if a matching row already exists it is
                            // still reported as new.
                            getIns().handleProtocolMessage(systemMessage, true);
                            break;
                        }
                        break;
                    }
                    // The message was already stored silently in the first pass; queuing it lets
                    // it be replayed once the sender is known.
                    this.mDelayedMessage.put(Integer.valueOf(monetId), message);
                    // YouTube details are saved now, even before the sender's profile is known.
                    if (message.getMessageType() == TMessageType.YOUTUBE_MSG) {
                        saveMoChatYoutubeMessage((MoChatYoutubeMessage) message);
                    }
                    // Re-handle the delayed messages once the sender's profile has been fetched
                    ContactsManagerEx.getIns().getProfileFromServerAsync(new KTask(new ITaskHandler() {
                        public void handlerTask(int msgId, int arg1, int arg2, Object data) {
                            if (msgId == ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS) {
                                MonetPeer2 peer = (MonetPeer2) data;
                                ArrayList delayedMessages = ChatMessagesManager.this.mDelayedMessage.get(Integer.valueOf(peer.getMonetId()));
                                if (delayedMessages != null) {
                                    // The replay passes notifyExistingAsNew true. The rows already
                                    // exist, so they would otherwise be announced as updates and
                                    // never as new messages.
                                    ChatMessagesManager.this.handleProtocolMessage(delayedMessages, true);
                                }
                                // The entry is removed only after a successful fetch; any other
                                // result code leaves the queued messages in place.
                                ChatMessagesManager.this.mDelayedMessage.remove(Integer.valueOf(peer.getMonetId()));
                            }
                        }
                    }), monetId, false, false);
                    break;
                // Random chat follows the same queue-and-fetch path for unknown senders but never
                // counts toward a harassment tip.
                case SESSION_TYPE_RANDOM_CHAT:
                    monetId = message.getMsgOwnerMonetId();
                    MonetPeer2 randomChatPeer = ContactsManager.getIns().getMonetPeer(monetId);
                    if (randomChatPeer == null) {
                        this.mDelayedMessage.put(Integer.valueOf(monetId), message);
                        if (message.getMessageType() == TMessageType.YOUTUBE_MSG) {
                            saveMoChatYoutubeMessage((MoChatYoutubeMessage) message);
                        }
                        // Same handler as for private chat: on success it replays the queued list
                        // for that monet id with notifyExistingAsNew true, then removes it.
                        ContactsManagerEx.getIns().getProfileFromServerAsync(new KTask(new ITaskHandler() {
                            public void handlerTask(int msgId, int arg1, int arg2, Object data) {
                                if (msgId == ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS) {
                                    MonetPeer2 peer = (MonetPeer2) data;
                                    ArrayList delayedMessages = ChatMessagesManager.this.mDelayedMessage.get(Integer.valueOf(peer.getMonetId()));
                                    if (delayedMessages != null) {
                                        ChatMessagesManager.this.handleProtocolMessage(delayedMessages, true);
                                    }
                                    ChatMessagesManager.this.mDelayedMessage.remove(Integer.valueOf(peer.getMonetId()));
                                }
                            }
                        }), monetId, false, false);
                        break;
                    } else {
                        if (message.getMessageType() != TMessageType.SYSTEM_MSG) {
                            // A non-system message from a known random chat peer clears any
                            // harassment counter held for that monet id.
                            this.mHarassDataHashMap.delete(monetId);
                        }
                        if (message.getMessageType() == TMessageType.YOUTUBE_MSG) {
                            saveMoChatYoutubeMessage((MoChatYoutubeMessage) message);
                            break;
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Copies title, URL, description, thumbnail, video id and duration from the message into a
     * YoutubeVideo and saves it to the YouTube table; other message fields are not kept.
     */
    private void saveMoChatYoutubeMessage(MoChatYoutubeMessage youtubeMessage) {
        YoutubeVideo youtubeVideo = new YoutubeVideo(youtubeMessage.GetTitle(), youtubeMessage.GetUrl());
        youtubeVideo.setDescription(youtubeMessage.getDescription());
        youtubeVideo.setThumbnail(youtubeMessage.GetThumbnail());
        youtubeVideo.setVideoID(youtubeMessage.GetVideoID());
        youtubeVideo.setDuration(youtubeMessage.GetDuration());
        DBTableYoutube.getIns().saveYoutubeVideo(youtubeVideo);
    }

    /**
     * Applies a sent, delivered or read receipt for an outgoing message. For private chat, a
     * broadcast still held in memory takes the receipt instead of the database. Otherwise every
     * database row with that protocol id and a matching session id is updated and listeners are
     * told. When the lookup returns null, these three states do nothing at all.
     */
    public void handleSentMessageStates(long protocolMsgId, MsgOwnerBase msgOwner, int state, long time) {
        List<AChatMessage2> messagesByProtocolId;
        // Only private chat owners are checked against pending broadcasts; every other owner type
        // goes straight to the database lookup below.
        switch (msgOwner.GetSessionType()) {
            case SESSION_TYPE_MO_CHAT:
                MsgOwnerPrivate msgOwnerPrivate = (MsgOwnerPrivate) msgOwner;
                // Reports for a broadcast still held in memory update the matching receiver's copy
                // and return. They skip the database and send no notification. Only DELIVERED and READ
                // change anything, as delivered and read times.
                if (this.mBroadcastMsgsHashMap.containsKey(Long.valueOf(protocolMsgId))) {
                    Iterator it = this.mBroadcastMsgsHashMap.get(Long.valueOf(protocolMsgId)).iterator();
                    while (it.hasNext()) {
                        AChatMessage2 broadcastMessage = (AChatMessage2) it.next();
                        // Each copy belongs to one receiver, so only the copy for the reporting
                        // peer's monet id changes.
                        if (((MsgOwnerPrivate) broadcastMessage.getMsgOwner()).getMonetId() == msgOwnerPrivate.getMonetId()) {
                            switch (state) {
                                case AChatMessage2.STATUS_OUTGOING_DELIVERED:
                                    broadcastMessage.setDelivered(time);
                                    break;
                                case AChatMessage2.STATUS_OUTGOING_READ:
                                    broadcastMessage.setRead(time);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    return;
                }
                // Leaves the switch, not the method, so private chat receipts with no pending
                // broadcast carry on to the database lookup.
                break;
        }
        // Every row with this protocol id is fetched; the session id checks below decide which of
        // them the receipt applies to.
        messagesByProtocolId = DBTableMessages.getIns().getMessagesByProtocolId(protocolMsgId, false);
        switch (state) {
            case AChatMessage2.STATUS_OUTGOING_SENT:
                if (messagesByProtocolId != null) {
                    Iterator it2 = messagesByProtocolId.iterator();
                    while (it2.hasNext()) {
                        AChatMessage2 sentMessage = (AChatMessage2) it2.next();
                        // Rows with this protocol id but a different session are left as they are.
                        if (msgOwner.getSessionId().equals(sentMessage.getSessionId())) {
                            sentMessage.setSent(time);
                            // The sent receipt also ends the quality-statistics object for this
                            // protocol id as successful, as handleSentMessage does for broadcast
                            // copies.
                            BaseQualityObject qualityObject = QualityStatisticsFactory.getIns().getQualityObject("" + sentMessage.getProtocolMsgId());
                            if (qualityObject != null) {
                                qualityObject.putParam("MsgType", "" + sentMessage.getMessageType());
                                QualityStatisticsFactory.getIns().endAQualityObject("" + sentMessage.getProtocolMsgId(), true);
                            }
                            DBTableMessages.getIns().updateMessageByProtocolID(sentMessage, protocolMsgId, false);
                            // One notification is sent for each matching row, so several matching
                            // rows mean several identical notifications.
                            ChatMessagesNotification.getInst().notifySentMsgStateChange(protocolMsgId, msgOwner, state, time);
                        }
                    }
                    return;
                }
                return;
            case AChatMessage2.STATUS_OUTGOING_DELIVERED:
                if (messagesByProtocolId != null) {
                    Iterator it3 = messagesByProtocolId.iterator();
                    while (it3.hasNext()) {
                        AChatMessage2 deliveredMessage = (AChatMessage2) it3.next();
                        // Delivered receipts only change private and random chat rows; group
                        // owners update nothing and send no notification.
                        if ((msgOwner.GetSessionType() == TSessionType.SESSION_TYPE_MO_CHAT || msgOwner.GetSessionType() == TSessionType.SESSION_TYPE_RANDOM_CHAT) && msgOwner.getSessionId().equals(deliveredMessage.getSessionId())) {
                            deliveredMessage.setDelivered(time);
                            DBTableMessages.getIns().updateMessageByProtocolID(deliveredMessage, protocolMsgId, false);
                            ChatMessagesNotification.getInst().notifySentMsgStateChange(protocolMsgId, msgOwner, state, time);
                        }
                    }
                    return;
                }
                return;
            case AChatMessage2.STATUS_OUTGOING_READ:
                if (messagesByProtocolId != null) {
                    Iterator it4 = messagesByProtocolId.iterator();
                    while (it4.hasNext()) {
                        AChatMessage2 readMessage = (AChatMessage2) it4.next();
                        // Read receipts, like delivered ones, only change private and random chat
                        // rows.
                        if (msgOwner.GetSessionType() == TSessionType.SESSION_TYPE_MO_CHAT || msgOwner.GetSessionType() == TSessionType.SESSION_TYPE_RANDOM_CHAT) {
                            if (msgOwner.getSessionId().equals(readMessage.getSessionId())) {
                                readMessage.setRead(time);
                                DBTableMessages.getIns().updateMessageByProtocolID(readMessage, protocolMsgId, false);
                            }
                        }
                    }
                    // Unlike the sent and delivered cases, the read notification goes out once
                    // after the loop, even when no row matched, as long as the lookup returned a
                    // list.
                    ChatMessagesNotification.getInst().notifySentMsgStateChange(protocolMsgId, msgOwner, state, time);
                    return;
                }
                return;
            default:
                // Any other state goes straight to updateState by protocol id, with no session
                // filtering, and always notifies.
                DBTableMessages.getIns().updateState(protocolMsgId, state, false);
                ChatMessagesNotification.getInst().notifySentMsgStateChange(protocolMsgId, msgOwner, state, time);
                return;
        }
    }

    /**
     * Finishes a broadcast: pending copies get the message's time as their sent time, are written
     * to the database, and are passed to the session manager before the entry is removed. The
     * broadcast-sent notification goes out whether or not the copies were still pending.
     */
    public void handleBroadcastSentSucceeded(AChatMessage2 message) {
        if (this.mBroadcastMsgsHashMap.containsKey(Long.valueOf(message.getProtocolMsgId()))) {
            Iterator it = this.mBroadcastMsgsHashMap.get(Long.valueOf(message.getProtocolMsgId())).iterator();
            while (it.hasNext()) {
                ((AChatMessage2) it.next()).setSent(message.getTime());
            }
            // The copies reach the database only here, so any delivered or read times already set
            // in memory are written with them.
            DBTableMessages.getIns().insertOrUpdateMessage(this.mBroadcastMsgsHashMap.get(Long.valueOf(message.getProtocolMsgId())));
            ChatSessionManager.getInst().handleOnBroadcastSent(this.mBroadcastMsgsHashMap.get(Long.valueOf(message.getProtocolMsgId())));
            // After removal, later receipts for this protocol id take the database path in
            // handleSentMessageStates.
            this.mBroadcastMsgsHashMap.remove(Long.valueOf(message.getProtocolMsgId()));
        }
        ChatMessagesNotification.getInst().notifyBroadcastSent(message);
    }

    /**
     * Updates received-message state in the database only; no notification is sent from here.
     */
    public void handleReceivedMessageStates(long protocolMsgId, MsgOwnerBase msgOwner, int state) {
        DBTableMessages.getIns().updateState(protocolMsgId, msgOwner, state, true);
    }

    /**
     * The extra value is stored first and then announced, so listeners that reread the row see the
     * new value.
     */
    public void handleMessageExtra(long protocolMsgId, int extra) {
        DBTableMessages.getIns().updateExtraByProtocolId(protocolMsgId, extra);
        ChatMessagesNotification.getInst().notifyMsgExtraChange(protocolMsgId, extra);
    }

    /**
     * Empties the messages table and the chat cache, then sends a single clear-all notification.
     */
    public void clearAllChatHistory() {
        DBTableMessages.getIns().clearAllMessage();
        CacheChat.clearChatData();
        ChatMessagesNotification.getInst().notifyChatMessageClearAll();
    }

    /**
     * Delegates to Object, so equality and hashing stay identity-based.
     */
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * The database deletion runs in a background KTask that receives the session as its data. The
     * clear notification is sent from the calling thread right after the task is posted, not from
     * inside the handler.
     */
    public void clearChatHistory(ChatSessionBase chatSession) {
        new KTask(new ITaskHandler() {
            public void handlerTask(int msgId, int arg1, int arg2, Object data) {
                // deleteMessage returns the removed rows. For each one, video transfers are
                // suspended before its attachment is deleted, so no transfer keeps writing to a
                // file being removed.
                List deletedMessages = DBTableMessages.getIns().deleteMessage((ChatSessionBase) data);
                if (deletedMessages != null) {
                    Iterator it = deletedMessages.iterator();
                    while (it.hasNext()) {
                        AChatMessage2 message = (AChatMessage2) it.next();
                        if (message instanceof MoChatVideoMessage) {
                            VideoMessageTransferManager.getIns().suspendVideoMessageTransferInBGThread((MoChatVideoMessage) message, false);
                        }
                        message.deleteAttachment();
                    }
                }
            }
        }, 0).PostToBG(chatSession);
        ChatMessagesNotification.getInst().notifyClearChatHistory(chatSession);
    }

    /**
     * Reads every message of the session on a background task and suspends the video transfer for
     * each video message; nothing is deleted.
     */
    public void suspendAllVideoReceive(ChatSessionBase chatSession) {
        new KTask(new ITaskHandler() {
            public void handlerTask(int msgId, int arg1, int arg2, Object data) {
                List messages = DBTableMessages.getIns().getMessages((ChatSessionBase) data);
                if (messages != null) {
                    Iterator it = messages.iterator();
                    while (it.hasNext()) {
                        AChatMessage2 message = (AChatMessage2) it.next();
                        if (message instanceof MoChatVideoMessage) {
                            VideoMessageTransferManager.getIns().suspendVideoMessageTransferInBGThread((MoChatVideoMessage) message, false);
                        }
                    }
                }
            }
        }, 0).PostToBG(chatSession);
    }

    /**
     * Loads every message of the session and sends them to ChatMessagesToEmail, with option passed
     * through unchanged. Group and public group chats use the session name; private chats use the
     * contact display name, which falls back through ContactsManager from the stored recipient
     * name. Random chat, broadcast and other types, or a null list, send nothing.
     */
    public void emailChatHistory(Context context, ChatSessionBase chatSession, boolean option) {
        List messages = DBTableMessages.getIns().getMessages(chatSession);
        if (messages != null) {
            switch (chatSession.getSessionType()) {
                case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                    ChatMessagesToEmail.doSendEmail(context, ((ChatSessionPublicGroup) chatSession).getName(), messages, option);
                    return;
                case SESSION_TYPE_GROUP_CHAT:
                    ChatMessagesToEmail.doSendEmail(context, ((ChatSessionGroup) chatSession).getName(), messages, option);
                    return;
                case SESSION_TYPE_MO_CHAT:
                    ChatSessionPrivate chatSessionPrivate = (ChatSessionPrivate) chatSession;
                    ChatMessagesToEmail.doSendEmail(context, ContactsManager.getIns().getDisplayName(chatSessionPrivate.getPrivateRecipient().getMonetId(), chatSessionPrivate.getPrivateRecipient().getName()), messages, option);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Removes the row by local id and, if requested, the attachment; the delete notification is
     * sent either way.
     */
    public void deleteMessage(AChatMessage2 message, boolean deleteAttachment) {
        DBTableMessages.getIns().deleteMessageByLocalId(message.getMsgId());
        if (deleteAttachment) {
            message.deleteAttachment();
        }
        ChatMessagesNotification.getInst().notifyDeleteMessage(message);
    }

    /**
     * Wraps one message in a list for the batch version.
     */
    public void insertOrUpdateMessage(AChatMessage2 message, boolean notifyExistingAsNew, boolean shouldNotify) {
        ArrayList messages = new ArrayList();
        messages.add(message);
        insertOrUpdateMessage(messages, notifyExistingAsNew, shouldNotify);
    }

    /**
     * Upserts each message against the row that getExistLocalID finds. A new row is reported as
     * new unless getIsReversed is set; an existing row is reported as an update unless
     * notifyExistingAsNew is set. When shouldNotify is true, at most one new-message and one
     * update notification go out, each holding the whole group.
     */
    public void insertOrUpdateMessage(ArrayList<AChatMessage2> messages, boolean notifyExistingAsNew, boolean shouldNotify) {
        ArrayList newMessages = new ArrayList();
        ArrayList updatedMessages = new ArrayList();
        Iterator it = messages.iterator();
        while (it.hasNext()) {
            AChatMessage2 message = (AChatMessage2) it.next();
            int existLocalID = DBTableMessages.getIns().getExistLocalID(message);
            if (existLocalID == DBTableMessages.INVALID_LOCAL_ID) {
                DBTableMessages.getIns().insertOrUpdateMessage(message);
                // A freshly inserted message flagged by getIsReversed is still reported as an
                // update and not as new.
                if (message.getIsReversed()) {
                    updatedMessages.add(message);
                } else {
                    newMessages.add(message);
                }
            } else {
                // The update uses the message's own incoming flag, so the same path serves sent
                // and received messages.
                DBTableMessages.getIns().updateMessageByLocalID(message, existLocalID, message.isIncoming());
                // The message takes the existing row's local id, so listeners and later deletes by
                // local id refer to the stored row.
                message.setMsgId(existLocalID);
                if (notifyExistingAsNew) {
                    newMessages.add(message);
                } else {
                    updatedMessages.add(message);
                }
            }
        }
        if (shouldNotify) {
            if (newMessages.size() > 0) {
                ChatMessagesNotification.getInst().notifyNewMessage(newMessages);
            }
            if (updatedMessages.size() > 0) {
                ChatMessagesNotification.getInst().notifyMessageUpdate(updatedMessages);
            }
        }
    }

    /**
     * Asks for 2 messages before local id Integer.MAX_VALUE, the same anchor getMessages uses when
     * no message is given.
     */
    public List<AChatMessage2> getLastTwoMsgFromDB(ChatSessionBase chatSession) {
        return DBTableMessages.getIns().getMessages(2, chatSession, Integer.MAX_VALUE, true);
    }

    public AChatMessage2 getLastMsgFromDB(ChatSessionBase chatSession) {
        // Same query as getLastTwoMsgFromDB with a count of 1; a null or empty result gives null.
        List messages = DBTableMessages.getIns().getMessages(1, chatSession, Integer.MAX_VALUE, true);
        return (messages == null || messages.size() == 0) ? null : (AChatMessage2) messages.get(0);
    }

    /**
     * The status query runs before updateState, so it sees the rows as they were before state 1 is
     * moved to 2. Read reports are then sent for the rows found, using the monetId argument, only
     * when delivery status is enabled.
     */
    public void processUnreadMessages(int monetId) {
        List<AChatMessage2> messagesByStatus = DBTableMessages.getIns().getMessagesByStatus(true, monetId, 1, 6);
        DBTableMessages.getIns().updateState(monetId, 1, 2);
        if (!Configs.isSendDeliveryStatusEnabled() || messagesByStatus == null || messagesByStatus.size() <= 0) {
            return;
        }
        for (AChatMessage2 message : messagesByStatus) {
            if (message.getMsgOwner() instanceof MsgOwnerRandomChat) {
                new TaskV1RancomChatMessageReadReport(monetId, message.getProtocolMsgId(), ((MsgOwnerRandomChat) message.getMsgOwner()).getSessionId()).start();
            } else {
                new TaskV1MessageReadReport(monetId, message.getProtocolMsgId()).start();
            }
        }
    }

    /**
     * Loads a page for a chat scene and posts it, with message 12294, to baseTask on the UI or a
     * background thread. Rows come from the database only when isUseLocalData is true. For a
     * public group scene with an anchor message, a page shorter than messageLoadCount is topped up
     * from the server. Example: 20 requested and 12 found locally asks the server for 8.
     */
    public void getMessages(final BaseTask baseTask, final boolean isPostUI, final ChatSceneBase currentChatScene, int messageLoadCount, AChatMessage2 chatMessage, boolean isBefore, final boolean isNeedReScheduling, final boolean isScrollToBottom, final boolean isUseLocalData, long searchSeq) {
        Log.d("wwwwwwwwwwwwqqqqqqqqq", "getMessages: { getId = " + Thread.currentThread().getId() + "; getName = " + Thread.currentThread().getName());
        FileUtil.writeLog(CacheLog.getMessageLogFile(), "getMessages  sessionId = " + currentChatScene.getSendMsgOwner().getSessionId() + "; messageLoadCount = " + messageLoadCount + "; isBefore = " + isBefore + "; isNeedReScheduling = " + isNeedReScheduling + "; isScrollToBottom = " + isScrollToBottom + "; isUseLocalData = " + isUseLocalData + "; getSearchSeq = " + searchSeq);
        // With no anchor message, Integer.MAX_VALUE is the anchor local id for the database query.
        int localId = Integer.MAX_VALUE;
        if (chatMessage != null) {
            localId = chatMessage.getMsgId();
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "if (chatMessage != null) { localId = " + localId);
        } else {
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "not if (chatMessage != null) { localId = " + Integer.MAX_VALUE);
        }
        List chatMessages = null;
        if (isUseLocalData) {
            chatMessages = DBTableMessages.getIns().getMessages(messageLoadCount, currentChatScene.getChatSessionBase(), localId, isBefore);
        }
        // A skipped or null database result becomes an empty list, so the size checks and the
        // merge below never see null.
        if (chatMessages == null) {
            chatMessages = new ArrayList();
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "if (chatMessages == null) {");
        } else {
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "not if (chatMessages == null) { chatMessages.size() = " + chatMessages.size());
        }
        if (currentChatScene instanceof ChatScenePublicGroup) {
            // Fetch the missing public group messages from the server
            final int willAddCount = messageLoadCount - chatMessages.size();
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "if (currentChatScene instanceof ChatScenePublicGroup) { messageLoadCount = " + messageLoadCount + "; chatMessagesFinal.size() = " + chatMessages.size() + "; willAddCount = " + willAddCount);
            // With no anchor message, a short page is returned as it is; the server is asked only
            // when paging relative to a known message.
            if (willAddCount <= 0 || chatMessage == null) {
                FileUtil.writeLog(CacheLog.getMessageLogFile(), "not if (willAddCount > 0) {");
                callbackGetMessageResult(baseTask, isPostUI, currentChatScene, isNeedReScheduling, isScrollToBottom, true, chatMessages, true, 0L);
                return;
            }
            final int groupId = ((ChatSessionPublicGroup) currentChatScene.getChatSessionBase()).getPublicGroupId();
            // When local data was used, the server search starts from the group's stored start
            // sequence; otherwise the caller's searchSeq is kept, so a follow-up call can carry on
            // where the last server result ended.
            long startSeq = this.mChatMessagesManagerPublicGroup.getPublicGroupMsgSeqData().get(groupId).getStartSeq();
            if (isUseLocalData) {
                searchSeq = startSeq;
            }
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "willAddCount = " + willAddCount + "; groupId = " + groupId + "; searchSeqFinal = " + searchSeq);
            final long searchSeqFinal = searchSeq;
            final List chatMessagesFinal = chatMessages;
            // Requests willAddCount messages for groupId starting at searchSeq; the other two
            // arguments are fixed at 0 and true.
            new TaskGroupMsgGetMsg(new TaskGroupMsgGetMsg.ICallback() {
                public void onTimeOut(TaskGroupMsgGetMsg task) {
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "public void onTimeOut(TaskGroupMsgGetMsg task) {");
                    // Timeouts, failures and nonzero error codes all report failure with a null
                    // list, echo isUseLocalData and return the unchanged search sequence, so the
                    // caller can retry from the same point.
                    ChatMessagesManager.this.callbackGetMessageResult(baseTask, isPostUI, currentChatScene, isNeedReScheduling, isScrollToBottom, false, null, isUseLocalData, searchSeqFinal);
                }

                public void onFailed(TaskGroupMsgGetMsg task, int errNo) {
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "public void onFailed(TaskGroupMsgGetMsg task, int err_no) { err_no = " + errNo);
                    ChatMessagesManager.this.callbackGetMessageResult(baseTask, isPostUI, currentChatScene, isNeedReScheduling, isScrollToBottom, false, null, isUseLocalData, searchSeqFinal);
                }

                public void onSuccess(TaskGroupMsgGetMsg task, int errNo, String errMsg, boolean isHasMore, long lastSeq, ArrayList<AChatMessage2> receivedMessages) {
                    Log.d("wwwwwwwwwwwwqqqqqqqqq", "TaskGroupMsgGetMsg 22222 onSuccess: { getId = " + Thread.currentThread().getId() + "; getName = " + Thread.currentThread().getName());
                    if (errNo == 0) {
                        FileUtil.writeLog(CacheLog.getMessageLogFile(), "if (err_no == 0) { err_msg = " + errNo + "; isHasMore = " + isHasMore + "; lastSeq = " + lastSeq + "; chatMessage2ArrayList.size() = " + (receivedMessages != null ? receivedMessages.size() : 0));
                        long nextSearchSeq = searchSeqFinal;
                        if (receivedMessages != null && receivedMessages.size() > 0) {
                            // The next search sequence is the last received message's seq. Each
                            // received message is inserted at index 0, so the server batch ends up
                            // reversed and ahead of the local rows. Example: local [L1, L2] and
                            // received [R1, R2, R3] give [R3, R2, R1, L1, L2], and the next search
                            // uses R3's seq.
                            nextSearchSeq = receivedMessages.get(receivedMessages.size() - 1).getSeq();
                            Iterator it = receivedMessages.iterator();
                            while (it.hasNext()) {
                                chatMessagesFinal.add(0, (AChatMessage2) it.next());
                            }
                        }
                        // Once server data is merged, the result reports isUseLocalData as false.
                        ChatMessagesManager.this.callbackGetMessageResult(baseTask, isPostUI, currentChatScene, isNeedReScheduling, isScrollToBottom, true, chatMessagesFinal, false, nextSearchSeq);
                        return;
                    }
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "not if (err_no == 0) { err_no = " + errNo);
                    ChatMessagesManager.this.callbackGetMessageResult(baseTask, isPostUI, currentChatScene, isNeedReScheduling, isScrollToBottom, false, null, isUseLocalData, searchSeqFinal);
                }

                // Always true, so the task never reports itself as no longer needed.
                public boolean checkTaskIsAvailable() {
                    return true;
                }
            }, groupId, searchSeq, 0L, willAddCount, true).start();
            return;
        }
        // Scenes other than public groups never contact the server and report success with the
        // local rows, a search sequence of 0 and isUseLocalData true.
        callbackGetMessageResult(baseTask, isPostUI, currentChatScene, isNeedReScheduling, isScrollToBottom, true, chatMessages, true, 0L);
    }

    /**
     * Same loading and top-up as the previous overload, but results are posted with message 12309
     * in a nine-element array. The array adds position and isBefore after the seven fields that
     * callbackGetMessageResult uses, so the receiver can place the page.
     */
    public void getMessages(final BaseTask baseTask, final boolean isPostUI, final ChatSceneBase currentChatScene, int messageLoadCount, AChatMessage2 chatMessage, final boolean isBefore, final boolean isNeedReScheduling, final boolean isScrollToBottom, final boolean isUseLocalData, long searchSeq, final int position) {
        FileUtil.writeLog(CacheLog.getMessageLogFile(), "getMessages  sessionId = " + currentChatScene.getSendMsgOwner().getSessionId() + "; messageLoadCount = " + messageLoadCount + "; isBefore = " + isBefore + "; isNeedReScheduling = " + isNeedReScheduling + "; isScrollToBottom = " + isScrollToBottom + "; isUseLocalData = " + isUseLocalData + "; getSearchSeq = " + searchSeq);
        int localId = Integer.MAX_VALUE;
        if (chatMessage != null) {
            localId = chatMessage.getMsgId();
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "if (chatMessage != null) { localId = " + localId);
        } else {
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "not if (chatMessage != null) { localId = " + Integer.MAX_VALUE);
        }
        List chatMessages = null;
        if (isUseLocalData) {
            chatMessages = DBTableMessages.getIns().getMessages(messageLoadCount, currentChatScene.getChatSessionBase(), localId, isBefore);
        }
        if (chatMessages == null) {
            chatMessages = new ArrayList();
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "if (chatMessages == null) {");
        } else {
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "not if (chatMessages == null) { chatMessages.size() = " + chatMessages.size());
        }
        if (currentChatScene instanceof ChatScenePublicGroup) {
            final int willAddCount = messageLoadCount - chatMessages.size();
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "if (currentChatScene instanceof ChatScenePublicGroup) { messageLoadCount = " + messageLoadCount + "; chatMessagesFinal.size() = " + chatMessages.size() + "; willAddCount = " + willAddCount);
            // As in the overload without position, a missing anchor message or a full local page
            // skips the server request.
            if (willAddCount <= 0 || chatMessage == null) {
                FileUtil.writeLog(CacheLog.getMessageLogFile(), "not if (willAddCount > 0) {");
                callbackGetMessageResult(baseTask, isPostUI, 12309, new Object[]{currentChatScene, Boolean.valueOf(isNeedReScheduling), Boolean.valueOf(isScrollToBottom), Boolean.valueOf(true), chatMessages, Boolean.valueOf(true), Long.valueOf(0L), Integer.valueOf(position), Boolean.valueOf(isBefore)});
                return;
            }
            final int groupId = ((ChatSessionPublicGroup) currentChatScene.getChatSessionBase()).getPublicGroupId();
            // The search sequence is chosen as in the overload without position: the group's
            // stored start when local data was used, else the caller's value.
            long startSeq = this.mChatMessagesManagerPublicGroup.getPublicGroupMsgSeqData().get(groupId).getStartSeq();
            if (isUseLocalData) {
                searchSeq = startSeq;
            }
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "willAddCount = " + willAddCount + "; groupId = " + groupId + "; searchSeqFinal = " + searchSeq);
            final long searchSeqFinal = searchSeq;
            final List chatMessagesFinal = chatMessages;
            new TaskGroupMsgGetMsg(new TaskGroupMsgGetMsg.ICallback() {
                public void onTimeOut(TaskGroupMsgGetMsg task) {
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "public void onTimeOut(TaskGroupMsgGetMsg task) {");
                    // Failure arrays keep the same nine slots, with false in the success slot and
                    // null in the list slot, so the receiver can index them the same way.
                    ChatMessagesManager.this.callbackGetMessageResult(baseTask, isPostUI, 12309, new Object[]{currentChatScene, Boolean.valueOf(isNeedReScheduling), Boolean.valueOf(isScrollToBottom), Boolean.valueOf(false), null, Boolean.valueOf(isUseLocalData), Long.valueOf(searchSeqFinal), Integer.valueOf(position), Boolean.valueOf(isBefore)});
                }

                public void onFailed(TaskGroupMsgGetMsg task, int errNo) {
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "public void onFailed(TaskGroupMsgGetMsg task, int err_no) { err_no = " + errNo);
                    ChatMessagesManager.this.callbackGetMessageResult(baseTask, isPostUI, 12309, new Object[]{currentChatScene, Boolean.valueOf(isNeedReScheduling), Boolean.valueOf(isScrollToBottom), Boolean.valueOf(false), null, Boolean.valueOf(isUseLocalData), Long.valueOf(searchSeqFinal), Integer.valueOf(position), Boolean.valueOf(isBefore)});
                }

                public void onSuccess(TaskGroupMsgGetMsg task, int errNo, String errMsg, boolean isHasMore, long lastSeq, ArrayList<AChatMessage2> receivedMessages) {
                    Log.d("wwwwwwwwwwwwqqqqqqqqq", "TaskGroupMsgGetMsg 22222 onSuccess: { getId = " + Thread.currentThread().getId() + "; getName = " + Thread.currentThread().getName());
                    if (errNo == 0) {
                        FileUtil.writeLog(CacheLog.getMessageLogFile(), "if (err_no == 0) { err_msg = " + errNo + "; isHasMore = " + isHasMore + "; lastSeq = " + lastSeq + "; chatMessage2ArrayList.size() = " + (receivedMessages != null ? receivedMessages.size() : 0));
                        long nextSearchSeq = searchSeqFinal;
                        if (receivedMessages != null && receivedMessages.size() > 0) {
                            // Merge and next-sequence rules match the overload without position:
                            // each received message goes to index 0 and the last one's seq is the
                            // next search point.
                            nextSearchSeq = receivedMessages.get(receivedMessages.size() - 1).getSeq();
                            Iterator it = receivedMessages.iterator();
                            while (it.hasNext()) {
                                chatMessagesFinal.add(0, (AChatMessage2) it.next());
                            }
                        }
                        ChatMessagesManager.this.callbackGetMessageResult(baseTask, isPostUI, 12309, new Object[]{currentChatScene, Boolean.valueOf(isNeedReScheduling), Boolean.valueOf(isScrollToBottom), Boolean.valueOf(true), chatMessagesFinal, Boolean.valueOf(false), Long.valueOf(nextSearchSeq), Integer.valueOf(position), Boolean.valueOf(isBefore)});
                        return;
                    }
                    FileUtil.writeLog(CacheLog.getMessageLogFile(), "not if (err_no == 0) { err_no = " + errNo);
                    ChatMessagesManager.this.callbackGetMessageResult(baseTask, isPostUI, 12309, new Object[]{currentChatScene, Boolean.valueOf(isNeedReScheduling), Boolean.valueOf(isScrollToBottom), Boolean.valueOf(false), null, Boolean.valueOf(isUseLocalData), Long.valueOf(searchSeqFinal), Integer.valueOf(position), Boolean.valueOf(isBefore)});
                }

                public boolean checkTaskIsAvailable() {
                    return true;
                }
            }, groupId, searchSeq, 0L, willAddCount, true).start();
            return;
        }
        // Scenes other than public groups report the local rows with success true, isUseLocalData
        // true and a search sequence of 0.
        callbackGetMessageResult(baseTask, isPostUI, 12309, new Object[]{currentChatScene, Boolean.valueOf(isNeedReScheduling), Boolean.valueOf(isScrollToBottom), Boolean.valueOf(true), chatMessages, Boolean.valueOf(true), Long.valueOf(0L), Integer.valueOf(position), Boolean.valueOf(isBefore)});
    }

    /**
     * Range version: the database is asked for rows between start and end relative to the anchor
     * local id, and results go through callbackGetUnreadMessageResult with message 12295. The
     * wanted count is end minus start. Example: start 0, end 30 and 10 local rows ask the server
     * for 20.
     */
    public void getMessages(final BaseTask baseTask, final boolean isPostUI, final ChatSceneBase currentChatScene, int start, int end, AChatMessage2 chatMessage, boolean isBefore, final boolean isNeedReScheduling, final boolean isScrollToBottom, final boolean isUseLocalData, long searchSeq) {
        int localId;
        Log.d("wwwwwwwwwwwwqqqqqqqqq", "getMessages: { getId = " + Thread.currentThread().getId() + "; getName = " + Thread.currentThread().getName());
        FileUtil.writeLog(CacheLog.getMessageLogFile(), "getMessages  sessionId = " + currentChatScene.getSendMsgOwner().getSessionId() + "; messageLoadCount = " + end + "; isBefore = " + isBefore + "; isNeedReScheduling = " + isNeedReScheduling + "; isScrollToBottom = " + isScrollToBottom + "; isUseLocalData = " + isUseLocalData + "; getSearchSeq = " + searchSeq);
        if (chatMessage != null) {
            localId = chatMessage.getMsgId();
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "if (chatMessage != null) { localId = " + localId);
        } else {
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "not if (chatMessage != null) { localId = " + Integer.MAX_VALUE);
            localId = Integer.MAX_VALUE;
        }
        List chatMessages = null;
        if (isUseLocalData) {
            // This database call takes the anchor and both range bounds, unlike the count-based
            // query in the other overloads.
            chatMessages = DBTableMessages.getIns().getMessages(localId, start, end, currentChatScene.getChatSessionBase(), isBefore);
        }
        if (chatMessages == null) {
            chatMessages = new ArrayList();
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "if (chatMessages == null) {");
        } else {
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "not if (chatMessages == null) { chatMessages.size() = " + chatMessages.size());
        }
        final List chatMessagesFinal = chatMessages;
        int loadCount = end - start;
        if (currentChatScene instanceof ChatScenePublicGroup) {
            final int willAddCount = loadCount - chatMessagesFinal.size();
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "if (currentChatScene instanceof ChatScenePublicGroup) { messageLoadCount = " + loadCount + "; chatMessagesFinal.size() = " + chatMessagesFinal.size() + "; willAddCount = " + willAddCount);
            // Unlike the other overloads, the server is asked whenever the page is short, even
            // with no anchor message.
            if (willAddCount > 0) {
                final int groupId = ((ChatSessionPublicGroup) currentChatScene.getChatSessionBase()).getPublicGroupId();
                long startSeq = this.mChatMessagesManagerPublicGroup.getPublicGroupMsgSeqData().get(groupId).getStartSeq();
                if (isUseLocalData) {
                    searchSeq = startSeq;
                }
                FileUtil.writeLog(CacheLog.getMessageLogFile(), "willAddCount = " + willAddCount + "; groupId = " + groupId + "; searchSeqFinal = " + searchSeq);
                final long searchSeqFinal = searchSeq;
                new TaskGroupMsgGetMsg(new TaskGroupMsgGetMsg.ICallback() {
                    public void onTimeOut(TaskGroupMsgGetMsg task) {
                        FileUtil.writeLog(CacheLog.getMessageLogFile(), "public void onTimeOut(TaskGroupMsgGetMsg task) {");
                        ChatMessagesManager.this.callbackGetUnreadMessageResult(baseTask, isPostUI, currentChatScene, isNeedReScheduling, isScrollToBottom, false, null, isUseLocalData, searchSeqFinal);
                    }

                    public void onFailed(TaskGroupMsgGetMsg task, int errNo) {
                        FileUtil.writeLog(CacheLog.getMessageLogFile(), "public void onFailed(TaskGroupMsgGetMsg task, int err_no) { err_no = " + errNo);
                        ChatMessagesManager.this.callbackGetUnreadMessageResult(baseTask, isPostUI, currentChatScene, isNeedReScheduling, isScrollToBottom, false, null, isUseLocalData, searchSeqFinal);
                    }

                    public void onSuccess(TaskGroupMsgGetMsg task, int errNo, String errMsg, boolean isHasMore, long lastSeq, ArrayList<AChatMessage2> receivedMessages) {
                        Log.d("wwwwwwwwwwwwqqqqqqqqq", "TaskGroupMsgGetMsg 22222 onSuccess: { getId = " + Thread.currentThread().getId() + "; getName = " + Thread.currentThread().getName());
                        if (errNo == 0) {
                            FileUtil.writeLog(CacheLog.getMessageLogFile(), "if (err_no == 0) { err_msg = " + errNo + "; isHasMore = " + isHasMore + "; lastSeq = " + lastSeq + "; chatMessage2ArrayList.size() = " + (receivedMessages != null ? receivedMessages.size() : 0));
                            long nextSearchSeq = searchSeqFinal;
                            if (receivedMessages != null && receivedMessages.size() > 0) {
                                // Same merge as the other overloads: the server batch is reversed
                                // in front of the local rows, and its last seq becomes the next
                                // search point.
                                nextSearchSeq = receivedMessages.get(receivedMessages.size() - 1).getSeq();
                                Iterator it = receivedMessages.iterator();
                                while (it.hasNext()) {
                                    chatMessagesFinal.add(0, (AChatMessage2) it.next());
                                }
                            }
                            ChatMessagesManager.this.callbackGetUnreadMessageResult(baseTask, isPostUI, currentChatScene, isNeedReScheduling, isScrollToBottom, true, chatMessagesFinal, false, nextSearchSeq);
                            return;
                        }
                        FileUtil.writeLog(CacheLog.getMessageLogFile(), "not if (err_no == 0) { err_no = " + errNo);
                        ChatMessagesManager.this.callbackGetUnreadMessageResult(baseTask, isPostUI, currentChatScene, isNeedReScheduling, isScrollToBottom, false, null, isUseLocalData, searchSeqFinal);
                    }

                    public boolean checkTaskIsAvailable() {
                        return true;
                    }
                }, groupId, searchSeq, 0L, willAddCount, true).start();
                return;
            }
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "not if (willAddCount > 0) {");
            // A full public group page reports success without contacting the server, with a
            // search sequence of 0.
            callbackGetUnreadMessageResult(baseTask, isPostUI, currentChatScene, isNeedReScheduling, isScrollToBottom, true, chatMessagesFinal, true, 0L);
            return;
        }
        callbackGetUnreadMessageResult(baseTask, isPostUI, currentChatScene, isNeedReScheduling, isScrollToBottom, true, chatMessagesFinal, true, 0L);
    }

    /**
     * Posts a prebuilt parameter array unchanged, used by the overload that carries position and
     * isBefore.
     */
    private void callbackGetMessageResult(BaseTask task, boolean isPostUI, int msg, Object[] params) {
        handlerCallBack(task, isPostUI, msg, params);
    }

    /**
     * Packs the seven result fields, in the order scene, rescheduling, scroll, success, list,
     * local-data flag and next sequence, and posts them with message 12294. The list size is
     * logged only on success because failures pass a null list.
     */
    private void callbackGetMessageResult(BaseTask task, boolean isPostUI, ChatSceneBase chatScene, boolean isNeedReScheduling, boolean isScrollToBottom, boolean isSuccess, List<AChatMessage2> chatMessages, boolean isUseLocalData, long nextSearchSeq) {
        if (isSuccess) {
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "callbackGetMessageResult  sessionId = " + chatScene.getSendMsgOwner().getSessionId() + "; isSuccess = " + isSuccess + "; isNeedReScheduling = " + isNeedReScheduling + "; isScrollToBottom = " + isScrollToBottom + "; chatMessages.size() = " + chatMessages.size() + "; isUseLocalData = " + isUseLocalData + "; nextSearchSeq = " + nextSearchSeq);
        } else {
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "callbackGetMessageResult  sessionId = " + chatScene.getSendMsgOwner().getSessionId() + "; isSuccess = " + isSuccess);
        }
        handlerCallBack(task, isPostUI, 12294, new Object[]{chatScene, Boolean.valueOf(isNeedReScheduling), Boolean.valueOf(isScrollToBottom), Boolean.valueOf(isSuccess), chatMessages, Boolean.valueOf(isUseLocalData), Long.valueOf(nextSearchSeq)});
    }

    /**
     * Same seven-field layout and logging as callbackGetMessageResult, posted with message 12295
     * so the receiver can tell range loads from count-based ones.
     */
    private void callbackGetUnreadMessageResult(BaseTask task, boolean isPostUI, ChatSceneBase chatScene, boolean isNeedReScheduling, boolean isScrollToBottom, boolean isSuccess, List<AChatMessage2> chatMessages, boolean isUseLocalData, long nextSearchSeq) {
        if (isSuccess) {
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "callbackGetMessageResult  sessionId = " + chatScene.getSendMsgOwner().getSessionId() + "; isSuccess = " + isSuccess + "; isNeedReScheduling = " + isNeedReScheduling + "; isScrollToBottom = " + isScrollToBottom + "; chatMessages.size() = " + chatMessages.size() + "; isUseLocalData = " + isUseLocalData + "; nextSearchSeq = " + nextSearchSeq);
        } else {
            FileUtil.writeLog(CacheLog.getMessageLogFile(), "callbackGetMessageResult  sessionId = " + chatScene.getSendMsgOwner().getSessionId() + "; isSuccess = " + isSuccess);
        }
        handlerCallBack(task, isPostUI, 12295, new Object[]{chatScene, Boolean.valueOf(isNeedReScheduling), Boolean.valueOf(isScrollToBottom), Boolean.valueOf(isSuccess), chatMessages, Boolean.valueOf(isUseLocalData), Long.valueOf(nextSearchSeq)});
    }

    /**
     * A null task drops the result silently. Otherwise the message id is set on the task before it
     * posts the parameters to the UI or a background thread, as isPostUI chooses.
     */
    private void handlerCallBack(BaseTask task, boolean isPostUI, int msg, Object param) {
        if (task != null) {
            if (isPostUI) {
                task.setMsg(msg).PostToUI(param);
            } else {
                task.setMsg(msg).PostToBG(param);
            }
        }
    }

    /**
     * Upserts the message on a background task with notifications turned off, so listeners are not
     * told of the change; anything that is not an AChatMessage2, including null, is ignored.
     */
    public void refreshMsg(AChatMessage2 message) {
        new KTask(new ITaskHandler() {
            public void handlerTask(int msgId, int arg1, int arg2, Object data) {
                if (data != null && (data instanceof AChatMessage2)) {
                    ChatMessagesManager.this.insertOrUpdateMessage((AChatMessage2) data, false, false);
                }
            }
        }, 1).PostToBG(message);
    }

    /**
     * On a background task, sets the like flag, 1 for true and 0 for false, on the row found by
     * protocol id and user id. An update notification is sent only when the database returns the
     * updated message.
     */
    public void refreshMsg(Integer userId, long msgId, boolean isLike) {
        new KTask(new ITaskHandler() {
            public void handlerTask(int taskMsg, int arg1, int arg2, Object data) {
                AChatMessage2 updatedMessage = DBTableMessages.getIns().updateLikeByProtocolIdAndUserId(msgId, userId, isLike ? 1 : 0);
                if (updatedMessage != null) {
                    ChatMessagesNotification.getInst().notifyMessageUpdate(updatedMessage);
                }
            }
        }, 1).PostToBG(null);
    }
}
