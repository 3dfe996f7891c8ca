/*
 * Keeps an in-memory directory of peers keyed by id, the MoContact entries built from them, and a
 * map from raw phone strings to each peer's phone number, filled from the peers table and then
 * kept in step with a server friends-and-profiles request. A singleton observer takes app events
 * in onNotify and hands most work to ContactHandler on a private HandlerThread, so fetches,
 * retries, merges and deletions run one at a time there. onUpdateLocalProfiles is the central
 * merge step: it applies each MonetPeerBuild to the stored peer, detects friendship gained or
 * lost, rebuilds contacts, fires ContactsNotification events and writes changed peers to the
 * database. Bit flags in mFriendsRequestFlag record whether cached data, the first full fetch and
 * the fetch after an address-book upload have finished. Callers obtain the instance with getIns,
 * call init to register for events, and call loadCachedData so that later fetches send the cached
 * timestamps.
 */
package fentario.mchatcore.logic.friend;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.database.anonymous.DBTableAddressBook;
import fentario.mchatcore.database.onymous.DBTableMonetPeers;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.PhoneNumberContact;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerFriendShip;
import fentario.mchatcore.model.msg.MoChatSystemMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.FriendsAddSocialFriendRequest;
import fentario.mchatcore.net.http.fun.FriendsDeleteFriendRequest;
import fentario.mchatcore.net.http.fun.FriendsGetContactsAndProfilesRequest;
import fentario.mchatcore.net.http.fun.FriendsSearchPeopleByPINRequest;
import fentario.mchatcore.net.http.fun.FriendsSearchPeopleByPhoneNumberRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Observer whose subscribed events are the ones returned by getEventArrayList; all state lives in
 * the single instance.
 */
public class ContactsManager implements FentarioObserver
{
    /**
     * Created lazily under the class lock in getIns; ContactHandler and dealWithCachedData reach
     * the manager through this field rather than through an outer-instance reference.
     */
    private static ContactsManager _ins = null;

    /**
     * Every known peer, not only friends: the user's own record, helpers and non-friends are
     * stored here too. onDeleteFriends resets friendship but leaves the peer in this map.
     */
    private Map<Integer, MonetPeer2> mMonetId2Peer;
    /**
     * Each add or remove in this class touches both this map and mMoContactList together, so the
     * two hold the same contacts; the map gives id lookup and the list keeps insertion order.
     */
    private Map<Integer, MoContact> mMonetId2MoContact;
    /**
     * Written with put-if-absent in addPhoneNumberToMoContact and onUpdateLocalProfiles, but
     * onDealWithPhoneFriendsResult overwrites entries unconditionally with the server's latest
     * value.
     */
    private Map<String, String> mRaw2PhoneNumber;
    private List<MoContact> mMoContactList;
    private ContactHandler mContactsHandler;
    /**
     * Task id of a full address-book upload, or -1 when none is pending; the success and failure
     * paths compare against it to decide whether to show the user a toast.
     */
    private int mStartUploadAllContactTaskId;
    /**
     * Delay in milliseconds between reruns of dealWithCachedData while any contact is still inside
     * its new-join window.
     */
    private static final int NEW_JOINED_CHECK_TIMER_INTERVAL = 10 * 1000;

    /**
     * Message codes handled by ContactHandler on the worker thread; the 0x2000 range keeps them
     * apart from the MSG_ codes below that go back to callers.
     */
    private static final int WHAT_ADDRESS_BOOK_CHANGED = 0x2000;
    private static final int WHAT_UPDATE_LOCAL_PROFILE = 0x2001;
    private static final int WHAT_GET_FRIENDS_AND_PROFILES_SUCCESS = 0x2002;
    private static final int WHAT_GET_PHONE_FRIENDS_LOOP = 0x2003;
    private static final int WHAT_DELETE_FRIEND_RESULT_SUCCESS = 0x2004;
    private static final int WHAT_GET_FRIENDS_AND_PROFILES_FAILED = 0x2005;
    private static final int WHAT_ON_SENT_MESSAGE_STATE_CHANGE = 0x2006;
    private static final int WHAT_ON_CHECK_NEW_JOINED_STATUS = 0x2007;

    /**
     * Result codes posted back to callers through BaseTask or KTask; the delete codes are
     * protected, the rest public.
     */
    public static final int MSG_GET_PROFILE_RESULT_SUCCESS = 17750;
    public static final int MSG_GET_PROFILE_RESULT_FAILED = 17751;
    public static final int MSG_ADD_FRIEND_SUCCESS = 17752;
    public static final int MSG_ADD_FRIEND_FAILURE = 17753;
    public static final int MSG_SEARCH_PEOPLE_BY_PHONE_NUMBER_SUCCESS = 17754;
    public static final int MSG_SEARCH_PEOPLE_BY_PHONE_NUMBER_FAILURE = 17755;
    public static final int MSG_SEARCH_PEOPLE_BY_PIN_SUCCESS = 17756;
    public static final int MSG_SEARCH_PEOPLE_BY_PIN_FAILURE = 17757;
    protected static final int MSG_DELETE_FRIEND_SUCCESS = 17758;
    protected static final int MSG_DELETE_FRIEND_FAILURE = 17759;

    public static final int MSG_ON_UPDATE_LOCAL_PROFILES_SUCCESS = 17760;

    private static final String TAG = "ContactsManager";

    /**
     * Delays in milliseconds for successive fetch retries, indexed by mRetryCount: 5s, 5s, 15s,
     * then ten of 20s. Thirteen failures in a row wait 225 seconds in total, and a fourteenth
     * schedules no retry until a success or clearAll resets the count.
     */
    private static final int[] RETRY_INTERVAL = new int[] { 5 * 1000, 5 * 1000, 15 * 1000, 20 * 1000, 20 * 1000, 20 * 1000, 20 * 1000, 20 * 1000, 20 * 1000, 20 * 1000, 20 * 1000, 20 * 1000, 20 * 1000 };
    /**
     * Index into RETRY_INTERVAL; incremented after each scheduled retry and reset to 0 when a
     * fetch succeeds or clearAll runs.
     */
    private int mRetryCount;

    /**
     * Bits of mFriendsRequestFlag. Example trace: loadCachedData sets 4; the first successful
     * fetch adds 1 and 8, giving 13, plus 2 if it returned no friends, giving 15; an address-book
     * update success clears 8, which lets the next fetch notify again.
     */
    private static final int FLAG_ALL_FRIENDS_COMPLETE = 1;
    private static final int FLAG_ALL_FRIENDS_NO_UPDATE = 2;
    private static final int FLAG_LOCAL_DATA_LOAD_COMPLETE = 4;
    private static final int FLAG_LOCAL_DATA_LOAD_ADDRESS_BOOK = 8;
    private int mFriendsRequestFlag = 0;

    /**
     * The collections use synchronized wrappers because getters and event callbacks read them on
     * caller threads while the handler thread writes them.
     */
    private ContactsManager()
    {
        mMonetId2Peer = Collections.synchronizedMap(new HashMap<Integer, MonetPeer2>());
        mMonetId2MoContact = Collections.synchronizedMap(new HashMap<Integer, MoContact>());
        mMoContactList = Collections.synchronizedList(new ArrayList<MoContact>());
        mRaw2PhoneNumber = Collections.synchronizedMap(new HashMap<String, String>());
        mStartUploadAllContactTaskId = -1;

        // A single looper thread, so every WHAT_ message is processed in order with no two running
        // at once.
        HandlerThread mThread = new HandlerThread("ContactsManager");
        mThread.start();
        mContactsHandler = new ContactHandler(mThread.getLooper());
    }

    /**
     * Takes the class lock on every call, not just on first creation, so concurrent first calls
     * cannot build two instances.
     */
    public static ContactsManager getIns()
    {
        synchronized (ContactsManager.class)
        {
            if (_ins == null)
            {
                _ins = new ContactsManager();
            }
        }
        return _ins;
    }

    /**
     * Hands this observer to AutoEventRegistration, which is given the event ids listed in
     * getEventArrayList.
     */
    public void init()
    {
        AutoEventRegistration.registerEvent(this);
    }

    /**
     * Runs on the caller's thread, not the handler. Every stored peer goes into mMonetId2Peer;
     * contacts are then built only for unblocked peers: social friends and helpers get a MoContact
     * with a null name, and every other peer, whatever its friendship, goes through
     * addPhoneNumberToMoContact, which creates a contact only when an address-book entry with a
     * non-empty name matches one of its raw numbers.
     */
    public void loadCachedData()
    {
        List<MonetPeer2> list = DBTableMonetPeers.getIns().getAllMonetPeers();
        for (MonetPeer2 peer : list)
        {
            mMonetId2Peer.put(peer.getMonetId(), peer);
        }

        // toArray takes the copy under the synchronized map's lock, so the loop does not walk the
        // live values view while the handler thread may be writing.
        Object[] peers = mMonetId2Peer.values().toArray();
        MoLog.i("loadCachedData", "Peer count" + peers.length);
        for (Object obj : peers)
        {
            MonetPeer2 peer = (MonetPeer2) obj;
            if (BlockManager.getIns().isBlocked(peer.getMonetId()))
            {
                continue;
            }
            if (peer.isSocialFriendFromMySide())
            {
                MoContact existedContact = mMonetId2MoContact.get(peer.getMonetId());
                if (existedContact == null)
                {
                    MoContact con = new MoContact(peer, null);
                    mMoContactList.add(con);
                    mMonetId2MoContact.put(peer.getMonetId(), con);
                }
            }
            else if (peer.isMyHelper())
            {
                MoContact existedContact = mMonetId2MoContact.get(peer.getMonetId());
                if (existedContact == null)
                {
                    MoContact con = new MoContact(peer, null);
                    mMoContactList.add(con);
                    mMonetId2MoContact.put(peer.getMonetId(), con);
                }
            }
            else
            {
                MoContact existedContact = mMonetId2MoContact.get(peer.getMonetId());
                if (existedContact == null)
                {
                    addPhoneNumberToMoContact(peer);
                }
            }
        }

        // Marks the cache as loaded, then checks new-join expiry right away; dealWithCachedData
        // may call onUpdateLocalProfiles directly on this thread.
        mFriendsRequestFlag |= FLAG_LOCAL_DATA_LOAD_COMPLETE;
        dealWithCachedData();

        // When an earlier session stored that a full fetch had finished, completion is reported
        // from cache at once instead of waiting for the network; the bit check stops a second
        // notifyGetContactsComplete if the server fetch got there first.
        if (SharedPreferencesFactory.getHasGetContactsComplete(CoreApp.getInst(), false) && (mFriendsRequestFlag & FLAG_ALL_FRIENDS_COMPLETE) != FLAG_ALL_FRIENDS_COMPLETE)
        {
            mFriendsRequestFlag |= FLAG_ALL_FRIENDS_COMPLETE;
            ContactsNotification.getInstance().notifyGetContactsComplete();
        }
    }

    /**
     * Looks at contacts whose peer is new-join and already seen. If calcIsNewJoin(joinLocalTime)
     * still holds, the timer is rearmed; otherwise a build clearing isNewJoin is merged directly
     * with notifications off. onUpdateLocalProfiles calls back into this method at its end; once
     * the merge has cleared the flag, that second pass finds nothing left to expire.
     */
    private void dealWithCachedData()
    {
        List<MonetPeerBuild> needUpdates = new ArrayList<MonetPeerBuild>();
        boolean hasNewJoinedInList = false;

        // Iterates a copy because onUpdateLocalProfiles, reached from here, can add to or remove
        // from mMoContactList.
        List<MoContact> contacts = new ArrayList<MoContact>(mMoContactList);
        for (MoContact contact : contacts)
        {
            if (contact.getMonetPeer().getIsNewJoin() && contact.getMonetPeer().getIsSeenAsNewJoin())
            {
                if (MonetPeer2.calcIsNewJoin(contact.getMonetPeer().getJoinLocalTime()))
                {
                    hasNewJoinedInList = true;
                }
                else
                {
                    MonetPeerBuild build = new MonetPeerBuild(contact.getMonetId());
                    build.setIsNewJoin(false);
                    needUpdates.add(build);
                }
            }
        }

        if (needUpdates.size() > 0)
        {
            onUpdateLocalProfiles(null, false, needUpdates, false);
        }

        // startNewJoinedCheckTimer drops any pending check before posting, so at most one
        // WHAT_ON_CHECK_NEW_JOINED_STATUS is queued at a time.
        if (hasNewJoinedInList)
        {
            _ins.startNewJoinedCheckTimer();
        }
    }

    /**
     * Resets the in-memory state on disconnect: flag bits, the upload task id, peers, contacts and
     * the retry count, and cancels the pending new-join check and any queued or delayed fetch.
     */
    public synchronized void clearAll()
    {
        mFriendsRequestFlag = 0;
        mStartUploadAllContactTaskId = -1;
        mMoContactList.clear();
        mMonetId2Peer.clear();
        mMonetId2MoContact.clear();
        onResetRetryGetFriendsAndProfilesCount();
        stopNewJoinedCheckTimer();
        // Drops delayed fetch messages so a retry or an address-book-triggered fetch scheduled
        // before the reset does not fire afterwards.
        mContactsHandler.removeMessages(WHAT_GET_PHONE_FRIENDS_LOOP);
    }

    @Override
    public ArrayList<Integer> getEventArrayList()
    {
        ArrayList<Integer> eList = new ArrayList<Integer>();
        eList.add(EventType.ID_ON_LOGIN_SUCCESS);
        eList.add(EventType.ID_ON_DISCONNECT);
        eList.add(EventType.ID_ON_ADDRESS_BOOK_CHANGE);
        eList.add(EventType.ID_ON_ADDRESS_BOOK_UPDATE_SUCCESS);
        eList.add(EventType.ID_SENT_MESSAGE_STATE_CHANGE);
        eList.add(EventType.ID_ON_START_UPLOAD_ALL);
        eList.add(EventType.ID_ON_GET_FRIENDS_AND_PROFILES_SUCCESS);
        eList.add(EventType.ID_ON_ADDRESS_BOOK_UPDATE_FAILED);
        return eList;
    }

    @Override
    public void onNotify(Object o, int eventCode, Object... params)
    {
        // Runs on whichever thread raises the event. Work that touches peers or contacts is
        // forwarded to the handler; only task-id and flag bookkeeping is done inline.
        switch (eventCode)
        {
        case EventType.ID_ON_LOGIN_SUCCESS:
            // Only a quiet login refreshes the user's own profile through ContactsManagerEx.
            boolean bQuiet = (Boolean) params[0];
            if (bQuiet)
            {
                MoLog.e("TIME", "login success in cm : " + Util.setTime(System.currentTimeMillis()));
                ContactsManagerEx.getIns().getProfileFromServerAsync(null, Configs.GetUserId(), false, true);
            }
            break;
        case EventType.ID_ON_DISCONNECT:
            int previousFlag = (Integer) params[0];
            // State is cleared only when bit 4 or bit 2 of the previous flag is set; other
            // disconnects keep the cache.
            if ((previousFlag & 4) == 4 || (previousFlag & 2) == 2)
            {
                clearAll();
            }
            break;
        case EventType.ID_ON_ADDRESS_BOOK_CHANGE:
            // The raw params array is passed through; the handler expects element 0 to be a
            // TAddressBookChangeType and element 1 its data.
            Message cmd = mContactsHandler.obtainMessage(WHAT_ADDRESS_BOOK_CHANGED);
            cmd.obj = params;
            cmd.sendToTarget();
            break;
        case EventType.ID_ON_ADDRESS_BOOK_UPDATE_SUCCESS:
            // Clearing bit 8 makes the next successful fetch fire
            // notifyGetContactsAfterAddressBook once more. The fetch waits for the configured
            // RwInterval before starting.
            mFriendsRequestFlag &= ~FLAG_LOCAL_DATA_LOAD_ADDRESS_BOOK;
            int taskId = (Integer) params[0];
            Message msg = mContactsHandler.obtainMessage(WHAT_GET_PHONE_FRIENDS_LOOP, taskId);
            mContactsHandler.sendMessageDelayed(msg, SystemConfigManager.getIns().getConfigGeneralObject().getRwInterval());
            break;
        case EventType.ID_SENT_MESSAGE_STATE_CHANGE:
            long msgId = (Long) params[0];
            MsgOwnerBase owner = (MsgOwnerBase) params[1];
            int newState = (Integer) params[2];
            long ts = (Long) params[3];

            // The event values are repacked into an array so the handler thread can unpack owner,
            // state and timestamp by index.
            mContactsHandler.obtainMessage(WHAT_ON_SENT_MESSAGE_STATE_CHANGE, new Object[] { msgId, owner, newState, ts }).sendToTarget();
            break;
        case EventType.ID_ON_START_UPLOAD_ALL:
            // Remembers which upload task the user started, so only its outcome produces a toast.
            mStartUploadAllContactTaskId = (Integer) params[0];
            break;
        case EventType.ID_ON_GET_FRIENDS_AND_PROFILES_SUCCESS:
            int snapShootId = (Integer) params[0];
            // Clears the id only on a matching task: with 7 pending, a success for 7 sets -1,
            // while a success for 8 leaves 7.
            if (snapShootId == mStartUploadAllContactTaskId)
            {
                mStartUploadAllContactTaskId = -1;
            }
            break;
        case EventType.ID_ON_ADDRESS_BOOK_UPDATE_FAILED:
            taskId = (Integer) params[0];
            // The greater-than-zero test keeps the -1 sentinel from matching any reported task id.
            if (mStartUploadAllContactTaskId > 0 && taskId == mStartUploadAllContactTaskId)
            {
                CoreApp.ShowShortNote(TSLProxy.trans("Cannot add phone contacts"));
                mStartUploadAllContactTaskId = -1;
            }
            break;
        }
    }

    public int getStartUploadAllContactTaskId()
    {
        return mStartUploadAllContactTaskId;
    }

    /**
     * Returns a fresh list without null or blocked contacts. It walks backwards so removing index
     * i does not shift entries not yet visited.
     */
    public ArrayList<MoContact> getMoContacts()
    {
        ArrayList<MoContact> list = new ArrayList<MoContact>(mMoContactList);
        for (int i = list.size() - 1; i >= 0; i--)
        {
            if (list.get(i) == null)
            {
                list.remove(i);
                continue;
            }
            if (BlockManager.getIns().isBlocked(list.get(i).getMonetId()))
            {
                list.remove(i);
            }
        }
        return list;
    }

    private MoContact getMoContacts(int id)
    {
        return mMonetId2MoContact.get(id);
    }

    /**
     * Returns null for a raw number no peer has been linked to.
     */
    public String getPhoneByRaw(String raw)
    {
        return mRaw2PhoneNumber.get(raw);
    }

    /**
     * Picks a name in this order: the user's own peer name for the own id; the peer's remark name;
     * the contact's name; the first non-empty address-book name found through the peer's raw
     * numbers; the peer's name; finally defaultName. Example: an unknown id with no peer and no
     * contact returns defaultName unchanged.
     */
    public String getDisplayName(int monetId, String defaultName)
    {
        if (monetId == Configs.GetUserId())
        {
            return ContactsManager.getIns().getMonetPeer(Configs.GetUserId()).getName();
        }

        MonetPeer2 peer = getMonetPeer(monetId);
        if (peer != null && !Util.isNullOrEmpty(peer.getRemarkName()))
        {
            return peer.getRemarkName();
        }
        MoContact contact = mMonetId2MoContact.get(monetId);
        if (contact != null)
        {
            defaultName = contact.getName();
        }
        else
        {
            if (peer != null)
            {
                List<String> rawPhoneNumberList = peer.getRawPhoneNumberList();
                if (rawPhoneNumberList != null)
                {
                    for (String rawPhoneNumber : rawPhoneNumberList)
                    {
                        PhoneNumberContact phoneNumberContact = AddressBookManager.getIns().getContact(rawPhoneNumber);
                        if (phoneNumberContact != null)
                        {
                            for (String names : phoneNumberContact.mNames)
                            {
                                if (!Util.isNullOrEmpty(names))
                                {
                                    return names;
                                }
                            }
                        }
                    }
                }
                defaultName = peer.getName();
            }
        }
        return defaultName;
    }

    /**
     * Posts a fetch with no delay, unlike the address-book paths, which wait RwInterval.
     */
    private void sendGetFriendsAndProfiles(int snapShootId)
    {
        mContactsHandler.obtainMessage(WHAT_GET_PHONE_FRIENDS_LOOP, snapShootId).sendToTarget();
    }

    public MonetPeer2 getMonetPeer(int monetId)
    {
        return mMonetId2Peer.get(monetId);
    }

    /**
     * These overloads all end in the four-argument form, which wraps the single build in a list.
     */
    public void updateLocalProfileAsync(MonetPeerBuild needUpdate, boolean shouldSendNotification)
    {
        updateLocalProfileAsync(null, false, needUpdate, shouldSendNotification);
    }

    public void updateLocalProfileAsync(List<MonetPeerBuild> needUpdates, boolean shouldSendNotification)
    {
        updateLocalProfileAsync(null, false, needUpdates, shouldSendNotification);
    }

    public void updateLocalProfileAsync(BaseTask task, boolean needToUI, MonetPeerBuild needUpdate, boolean shouldSendNotification)
    {
        List<MonetPeerBuild> needUpdates = new ArrayList<MonetPeerBuild>();
        needUpdates.add(needUpdate);
        updateLocalProfileAsync(task, needToUI, needUpdates, shouldSendNotification);
    }

    /**
     * An empty list is dropped here, so a supplied task receives no
     * MSG_ON_UPDATE_LOCAL_PROFILES_SUCCESS in that case. Otherwise the arguments are boxed in
     * index order 0 to 3, which ContactHandler unpacks by position.
     */
    public void updateLocalProfileAsync(BaseTask task, boolean needToUI, List<MonetPeerBuild> needUpdates, boolean shouldSendNotification)
    {
        if (needUpdates.size() > 0)
        {
            Object[] param = new Object[] { task, needToUI, needUpdates, shouldSendNotification };
            mContactsHandler.obtainMessage(WHAT_UPDATE_LOCAL_PROFILE, param).sendToTarget();
        }
    }

    /**
     * Static handler that dispatches each code to the manager through _ins; each case casts
     * msg.obj to the exact shape its sender packed.
     */
    private static class ContactHandler extends Handler
    {
        public ContactHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case WHAT_ADDRESS_BOOK_CHANGED:
                Object[] params = null;
                // A message whose obj is not an Object[] is ignored instead of failing on the
                // cast.
                if (msg.obj instanceof Object[])
                {
                    params = (Object[]) msg.obj;
                }
                if (params == null)
                {
                    break;
                }
                TAddressBookChangeType type = (TAddressBookChangeType) params[0];
                Object data = params[1];
                _ins.onAddressBookChanged(type, data);
                break;
            case WHAT_UPDATE_LOCAL_PROFILE:
                Object[] paramss = (Object[]) msg.obj;
                BaseTask task = (BaseTask) paramss[0];
                boolean needToUI = (Boolean) paramss[1];
                List<MonetPeerBuild> needUpdates = (List<MonetPeerBuild>) paramss[2];
                boolean shouldSendNotification = (Boolean) paramss[3];
                _ins.onUpdateLocalProfiles(task, needToUI, needUpdates, shouldSendNotification);
                break;
            case WHAT_GET_FRIENDS_AND_PROFILES_SUCCESS:
                FriendsGetContactsAndProfilesRequest req = (FriendsGetContactsAndProfilesRequest) msg.obj;
                // The retry count is reset before the result is processed, so the next failure
                // starts again at the first 5s delay.
                _ins.onResetRetryGetFriendsAndProfilesCount();
                _ins.onDealWithGetFriendsAndProfilesResult(req);
                break;
            case WHAT_GET_PHONE_FRIENDS_LOOP:
                int taskId = (Integer) msg.obj;
                MoLog.e("TIME", "get contacts : " + Util.setTime(System.currentTimeMillis()));
                // Removes queued duplicates, so several triggers inside one delay window give a
                // single request. Example: an address-book change and an update success both
                // schedule a fetch; whichever fires first removes the other.
                removeMessages(WHAT_GET_PHONE_FRIENDS_LOOP);
                _ins.onGetContactsAndProfilesAsync(taskId);
                break;
            case WHAT_DELETE_FRIEND_RESULT_SUCCESS:
                MonetPeer2 peer = (MonetPeer2) msg.obj;
                _ins.onDeleteFriends(peer);
                break;
            case WHAT_GET_FRIENDS_AND_PROFILES_FAILED:
                FriendsGetContactsAndProfilesRequest rqst = (FriendsGetContactsAndProfilesRequest) msg.obj;
                // On failure, listeners are told, the user sees a toast if this was the pending
                // upload task, and a retry is scheduled from RETRY_INTERVAL.
                ContactsNotification.getInstance().notifyGetFriendsAndProfilesFailed(rqst.mTaskId);
                
                if (_ins.mStartUploadAllContactTaskId > 0 && rqst.mTaskId == _ins.mStartUploadAllContactTaskId)
                {
                    CoreApp.ShowShortNote(TSLProxy.trans("Cannot add phone contacts"));
                    _ins.mStartUploadAllContactTaskId = -1;
                }

                _ins.onRetryGetFriendsAndProfilesAsync(rqst.mTaskId);
                break;
            case WHAT_ON_SENT_MESSAGE_STATE_CHANGE:
                Object[] p = (Object[]) msg.obj;
                MsgOwnerBase owner = (MsgOwnerBase) p[1];
                int newState = (Integer) p[2];
                long ts = (Long) p[3];
                _ins.onSentMessageStateChange(owner, newState, ts);
                break;
            // Timer tick: reruns the new-join expiry check, which rearms the timer while any
            // contact is still inside its window.
            case WHAT_ON_CHECK_NEW_JOINED_STATUS:
                _ins.dealWithCachedData();
                break;
            }
        }
    };

    /**
     * Sends the search; on success the returned build is merged into the cached peer when one
     * exists, which changes the stored object, and otherwise the returned peer is used without
     * being added to the maps. With a null task the result is dropped.
     */
    public void searchPeopleByPhoneNumber(final BaseTask task, String phoneNumber, final boolean useUIThread)
    {
        new FriendsSearchPeopleByPhoneNumberRequest(phoneNumber, new IRequestHandler()
        {
            @Override
            public void onSucceeded(int httpId, int cmdId, Object result, AARequestWrapper req)
            {
                MonetPeerBuild build = (MonetPeerBuild) result;
                MonetPeer2 peer = getMonetPeer(build.getMonetPeer2().getMonetId());
                if (peer != null)
                {
                    build.megerTo(peer);
                }
                else
                {
                    peer = build.getMonetPeer2();
                }

                if (task != null)
                {
                    if (useUIThread)
                    {
                        task.setMsg(MSG_SEARCH_PEOPLE_BY_PHONE_NUMBER_SUCCESS).PostToUI(peer);
                    }
                    else
                    {
                        task.setMsg(MSG_SEARCH_PEOPLE_BY_PHONE_NUMBER_SUCCESS).PostToBG(peer);
                    }
                }
            }

            @Override
            public void onFailed(int httpId, int cmdId, int reason, AARequestWrapper req)
            {
                // The numeric failure reason is converted to the TSearchPeopleByPhoneNumber enum
                // before being posted.
                TSearchPeopleByPhoneNumber error = TSearchPeopleByPhoneNumber.parseInt(reason);
                if (task != null)
                {
                    if (useUIThread)
                    {
                        task.setMsg(MSG_SEARCH_PEOPLE_BY_PHONE_NUMBER_FAILURE).PostToUI(error);
                    }
                    else
                    {
                        task.setMsg(MSG_SEARCH_PEOPLE_BY_PHONE_NUMBER_FAILURE).PostToBG(error);
                    }
                }
            }
        }).send();
    }

    public void searchPeopleByPIN(final BaseTask task, String pin, final boolean useUIThread)
    {
        // An empty or null PIN fails at once with E_INVALID_PIN and sends no request.
        if (Util.isNullOrEmpty(pin))
        {
            if (task != null && useUIThread)
            {
                task.setMsg(MSG_SEARCH_PEOPLE_BY_PIN_FAILURE).PostToUI(TSearchPeopleByPIN.E_INVALID_PIN);
            }
            else if (task != null)
            {
                task.setMsg(MSG_SEARCH_PEOPLE_BY_PIN_FAILURE).PostToBG(TSearchPeopleByPIN.E_INVALID_PIN);
            }
        }
        else
        {
            new FriendsSearchPeopleByPINRequest(new IRequestHandler()
            {
                @Override
                public void onSucceeded(int httpId, int cmdId, Object result, AARequestWrapper req)
                {
                    // Handled the same way as the phone search: merge into a known peer, otherwise
                    // pass the returned peer through.
                    MonetPeerBuild build = (MonetPeerBuild) result;
                    MonetPeer2 peer = getMonetPeer(build.getMonetPeer2().getMonetId());

                    if (peer != null)
                    {
                        build.megerTo(peer);
                    }
                    else
                    {
                        peer = build.getMonetPeer2();
                    }

                    if (task != null)
                    {
                        if (useUIThread)
                        {
                            task.setMsg(MSG_SEARCH_PEOPLE_BY_PIN_SUCCESS).PostToUI(peer);
                        }
                        else
                        {
                            task.setMsg(MSG_SEARCH_PEOPLE_BY_PIN_SUCCESS).PostToBG(peer);
                        }
                    }
                }

                @Override
                public void onFailed(int httpId, int cmdId, int reason, AARequestWrapper req)
                {
                    TSearchPeopleByPIN error = TSearchPeopleByPIN.parseInt(reason);

                    if (task != null)
                    {
                        if (useUIThread)
                        {
                            task.setMsg(MSG_SEARCH_PEOPLE_BY_PIN_FAILURE).PostToUI(error);
                        }
                        else
                        {
                            task.setMsg(MSG_SEARCH_PEOPLE_BY_PIN_FAILURE).PostToBG(error);
                        }
                    }
                }
            }, pin).send();
        }
    }

    /**
     * On success, asks ContactsManagerEx for a fresh profile of the added peer and posts [monetId,
     * friendship from the request] to the handler. The source argument is passed through to the
     * request.
     */
    public void addFriend(final ITaskHandler handle, final int monetId, String greet, final boolean useUIThread, int source)
    {
        new FriendsAddSocialFriendRequest(new IRequestHandler()
        {
            @Override
            public void onSucceeded(int httpId, int cmdId, Object result, AARequestWrapper req)
            {
                ContactsManagerEx.getIns().getProfileFromServerAsync(null, monetId, false, true);
                FriendsAddSocialFriendRequest request = (FriendsAddSocialFriendRequest) req;

                if (handle != null)
                {
                    if (useUIThread)
                    {
                        new KTask(handle, MSG_ADD_FRIEND_SUCCESS).PostToUI(new Object[] { monetId, request.getFriendShip() });
                    }
                    else
                    {
                        new KTask(handle, MSG_ADD_FRIEND_SUCCESS).PostToBG(new Object[] { monetId, request.getFriendShip() });
                    }
                }

            }

            @Override
            public void onFailed(int httpId, int cmdId, int reason, AARequestWrapper req)
            {
                if (useUIThread)
                {
                    new KTask(handle, MSG_ADD_FRIEND_FAILURE).PostToUI(null);
                }
                else
                {
                    new KTask(handle, MSG_ADD_FRIEND_FAILURE).PostToBG(null);
                }
            }
        }, monetId, greet, source).send();
    }
    
    public void deleteFriend(final ITaskHandler handle, final MonetPeer2 monetPeer2, final boolean useUIThread)
    {
        new FriendsDeleteFriendRequest(new IRequestHandler()
        {
            @Override
            public void onSucceeded(int httpId, int cmdId, Object result, AARequestWrapper req)
            {
                // The local removal is queued on the worker thread before the caller is told about
                // success.
                mContactsHandler.obtainMessage(WHAT_DELETE_FRIEND_RESULT_SUCCESS, monetPeer2).sendToTarget();
                if (handle != null)
                {
                    if (useUIThread)
                    {
                        new KTask(handle, MSG_DELETE_FRIEND_SUCCESS).PostToUI(null);
                    }
                    else
                    {
                        new KTask(handle, MSG_DELETE_FRIEND_SUCCESS).PostToBG(null);
                    }
                }

            }

            @Override
            public void onFailed(int httpId, int cmdId, int reason, AARequestWrapper req)
            {
                if (handle != null)
                {
                    if (useUIThread)
                    {
                        new KTask(handle, MSG_DELETE_FRIEND_FAILURE).PostToUI(null);
                    }
                    else
                    {
                        new KTask(handle, MSG_DELETE_FRIEND_FAILURE).PostToBG(null);
                    }
                }
            }
        }, monetPeer2.getMonetId()).send();
    }

    /**
     * Each of these helpers tests a single bit of mFriendsRequestFlag.
     */
    private boolean isLocalDataLoadComplete()
    {
        return (mFriendsRequestFlag & FLAG_LOCAL_DATA_LOAD_COMPLETE) == FLAG_LOCAL_DATA_LOAD_COMPLETE;
    }

    private boolean isGetAllFriendsComplete()
    {
        return (mFriendsRequestFlag & FLAG_ALL_FRIENDS_COMPLETE) == FLAG_ALL_FRIENDS_COMPLETE;
    }

    public boolean isFirstRequestFriendsNoUpdate()
    {
        return (mFriendsRequestFlag & FLAG_ALL_FRIENDS_NO_UPDATE) == FLAG_ALL_FRIENDS_NO_UPDATE;
    }

    /**
     * True as soon as any unblocked contact is new-join and not yet seen.
     */
    public boolean getIsNeedShowNewFriendsIcon()
    {
        List<MoContact> list = new ArrayList<MoContact>(mMoContactList);
        for (MoContact contact : list)
        {
            if (contact != null && !BlockManager.getIns().isBlocked(contact.getMonetId()))
            {
                if (contact.getMonetPeer().getIsNewJoin() && !contact.getMonetPeer().getIsSeenAsNewJoin())
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * First pass: is any unblocked contact unseen? Second pass: every unblocked new-join contact
     * is marked seen and given joinLocalTime now, the time dealWithCachedData later passes to
     * calcIsNewJoin. Both passes use the same copy of the list.
     */
    public void setAllNewFriendsSeenAsync()
    {
        List<MoContact> list = new ArrayList<MoContact>(mMoContactList);
        boolean needUpdateList = false;
        for (MoContact moContact : list)
        {
            if (moContact != null && !BlockManager.getIns().isBlocked(moContact.getMonetId()))
            {
                if (!moContact.getMonetPeer().getIsSeenAsNewJoin())
                {
                    needUpdateList = true;
                    break;
                }
            }
        }

        if (needUpdateList)
        {
            long newSeen = System.currentTimeMillis();
            List<MonetPeerBuild> needUpdates = new ArrayList<MonetPeerBuild>();
            for (MoContact contact : list)
            {
                if (contact != null && !BlockManager.getIns().isBlocked(contact.getMonetId()))
                {
                    if (contact.getMonetPeer().getIsNewJoin())
                    {
                        MonetPeerBuild build = new MonetPeerBuild(contact.getMonetId());
                        build.setIsSeenAsNewJoin(true);
                        build.setJoinLocalTime(newSeen);
                        needUpdates.add(build);
                    }
                }
            }

            if (needUpdates.size() > 0)
            {
                updateLocalProfileAsync(null, false, needUpdates, true);
            }
        }
    }

    /**
     * The config value changes at once, and the user's own peer record follows on the handler
     * thread.
     */
    public void setMyMemberShip(int membership)
    {
        Configs.setMyMemberShip(membership);

        MonetPeerBuild build = new MonetPeerBuild(Configs.GetUserId());
        build.setMembership(membership);
        updateLocalProfileAsync(null, false, build, true);
    }

    /**
     * Package-private; emits a profile update for one peer so listeners can pick up its new block
     * state. Unknown ids do nothing.
     */
    void notifyBlockStatusChanged(int monetId)
    {
        MonetPeer2 peer = getMonetPeer(monetId);
        if (peer != null)
        {
            List<MonetPeer2> list = new ArrayList<MonetPeer2>();
            list.add(peer);
            ContactsNotification.getInstance().notifyProfileUpdate(list);
        }
    }

    /**
     * For each raw number, records raw to phone number if the raw number is not already mapped.
     * The first address-book entry with a non-empty name creates the contact. Example: raws [a,
     * b], a has no entry, b's names are ["", "Ann"], so the contact is named Ann. The method does
     * not check for an existing contact, so callers check or remove one first.
     */
    private void addPhoneNumberToMoContact(MonetPeer2 peer)
    {
        if (peer != null)
        {
            List<String> rawPhoneNumberList = peer.getRawPhoneNumberList();
            if (rawPhoneNumberList != null)
            {
                boolean added = false;
                for (String rawPhoneNumber : rawPhoneNumberList)
                {
                    if (!mRaw2PhoneNumber.containsKey(rawPhoneNumber))
                    {
                        mRaw2PhoneNumber.put(rawPhoneNumber, peer.getPhoneNumber());
                    }
                    PhoneNumberContact phoneNumberContact = AddressBookManager.getIns().getContact(rawPhoneNumber);
                    if (phoneNumberContact != null && !added)
                    {
                        for (String names : phoneNumberContact.mNames)
                        {
                            if (!Util.isNullOrEmpty(names))
                            {
                                MoContact moContact = new MoContact(peer, names);
                                mMoContactList.add(moContact);
                                mMonetId2MoContact.put(peer.getMonetId(), moContact);
                                added = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any pending check, so calling this repeatedly still leaves one tick 10s away.
     */
    private void startNewJoinedCheckTimer()
    {
        mContactsHandler.removeMessages(WHAT_ON_CHECK_NEW_JOINED_STATUS);
        mContactsHandler.sendMessageDelayed(mContactsHandler.obtainMessage(WHAT_ON_CHECK_NEW_JOINED_STATUS), NEW_JOINED_CHECK_TIMER_INTERVAL);
    }

    private void stopNewJoinedCheckTimer()
    {
        mContactsHandler.removeMessages(WHAT_ON_CHECK_NEW_JOINED_STATUS);
    }

    /**
     * Applies only to private chat sessions. An id of 0 or an unknown peer is ignored. For new
     * states 32 or 64 with ts later than getLastLoginTime, a build keeps the current online flag,
     * passes ts, and is merged directly on this thread with notifications on.
     */
    private void onSentMessageStateChange(MsgOwnerBase owner, int newState, long ts)
    {
        switch (owner.GetSessionType())
        {
        case SESSION_TYPE_MO_CHAT:
            int monetId = ((MsgOwnerPrivate) owner).getMonetId();
            if (monetId == 0)
            {
                return;
            }

            MonetPeer2 peer = mMonetId2Peer.get(monetId);
            if (peer == null)
            {
                return;
            }

            if (newState == 32 || newState == 64)
            {
                if (peer.getLastLoginTime() < ts)
                {
                    MonetPeerBuild build = new MonetPeerBuild(peer);
                    build.setIsOnline(peer.getIsOnline(), ts);
                    onUpdateLocalProfiles(null, false, build, true);
                }
            }

            break;
        default:
            break;
        }
    }

    /**
     * Only FLAG_ADDRESS_BOOK_ADD_ALL_CONTACTS starts a fetch; data is an Object[] whose first
     * element is the task id. The fetch is delayed by RwInterval.
     */
    private void onAddressBookChanged(TAddressBookChangeType type, Object data)
    {
        switch (type)
        {
        case FLAG_ADDRESS_BOOK_ADD_ALL_CONTACTS:
            MoLog.e("TIME", "prepare get contacts : " + Util.setTime(System.currentTimeMillis()));
            Object[] param = (Object[]) data;
            int taskId = (Integer) param[0];
            mContactsHandler.sendMessageDelayed(mContactsHandler.obtainMessage(WHAT_GET_PHONE_FRIENDS_LOOP, taskId), SystemConfigManager.getIns().getConfigGeneralObject().getRwInterval());
            break;
        default:
            break;
        }
    }

    /**
     * Example: the first failure waits 5s and sets the count to 1; the thirteenth waits 20s and
     * sets 13; the fourteenth schedules nothing.
     */
    private void onRetryGetFriendsAndProfilesAsync(int snapShootId)
    {
        if (mRetryCount < RETRY_INTERVAL.length)
        {
            mContactsHandler.sendMessageDelayed(mContactsHandler.obtainMessage(WHAT_GET_PHONE_FRIENDS_LOOP, snapShootId), RETRY_INTERVAL[mRetryCount]);
            mRetryCount += 1;
        }
    }

    private void onResetRetryGetFriendsAndProfilesCount()
    {
        mRetryCount = 0;
    }

    /**
     * Sends the stored ts of each friend so the server can compare. A peer that is a phone friend
     * goes only into the phone map, even if it is also a social friend, and phone friends with no
     * phone number send "0" instead of their ts. Both callbacks post to the handler so the result
     * is handled on the worker thread.
     */
    private void onGetContactsAndProfilesAsync(final int taskId)
    {
        final SparseArray<String> phoneFriendsTs = new SparseArray<String>();
        final SparseArray<String> socialFriendsTs = new SparseArray<String>();

        for (MonetPeer2 peer : mMonetId2Peer.values().toArray(new MonetPeer2[0]))
        {
            if (peer.isPhoneFriendFromMySide())
            {
                phoneFriendsTs.put(peer.getMonetId(), Util.isNullOrEmpty(peer.getPhoneNumber()) ? "0" : peer.getTs());
            }
            else if (peer.isSocialFriendFromMySide())
            {
                socialFriendsTs.put(peer.getMonetId(), peer.getTs());
            }
        }
        new FriendsGetContactsAndProfilesRequest(new IRequestHandler()
        {
            @Override
            public void onSucceeded(int httpId, int cmdId, Object result, AARequestWrapper req)
            {
                MoLog.e("TIME", "get contacts network: " + Util.setTime(System.currentTimeMillis()));
                mContactsHandler.obtainMessage(WHAT_GET_FRIENDS_AND_PROFILES_SUCCESS, req).sendToTarget();
            }

            @Override
            public void onFailed(int httpId, int cmdId, int reason, AARequestWrapper req)
            {
                mContactsHandler.obtainMessage(WHAT_GET_FRIENDS_AND_PROFILES_FAILED, req).sendToTarget();

            }
        }, phoneFriendsTs, socialFriendsTs, taskId).send();
    }

    /**
     * Handles a fetch on the worker thread: checks readiness, merges phone results into the social
     * list, removes the deletions each list cancels out, applies deletions, merges profiles,
     * stores address-book links, and updates the flag bits and notifications.
     */
    private void onDealWithGetFriendsAndProfilesResult(FriendsGetContactsAndProfilesRequest req)
    {
        List<Integer> socialDeletedIds = req.getSocialDeletedIds();
        List<Integer> phoneDeletedIds = req.getPhoneDeletedIds();
        List<MonetPeerBuild> phoneFriends = req.getPhoneFriends();
        List<MonetPeerBuild> socialFriends = req.getSocialFriends();

        MonetPeerBuild helper = req.getHelper();

        MoLog.e("TIME", "prepare contacts dispose : " + Util.setTime(System.currentTimeMillis()));

        // When the server reports not ready, the same task is fetched again after RwInterval and
        // nothing is applied.
        if (!req.getIsReady())
        {
            Message msg = mContactsHandler.obtainMessage(WHAT_GET_PHONE_FRIENDS_LOOP, req.mTaskId);
            mContactsHandler.sendMessageDelayed(msg, SystemConfigManager.getIns().getConfigGeneralObject().getRwInterval());
            return;
        }

        // When migration is not ready, a refetch is scheduled but the partial result is still
        // applied below.
        if (!req.getIsMigrateFriendsReady())
        {
            Message msg = mContactsHandler.obtainMessage(WHAT_GET_PHONE_FRIENDS_LOOP, req.mTaskId);
            mContactsHandler.sendMessageDelayed(msg, SystemConfigManager.getIns().getConfigGeneralObject().getRwInterval());
        }

        if (Configs.IsDebug())
        {
            MoLog.i(TAG, "phoneFriends : " + phoneFriends.size() + " socialFriends : " + socialFriends.size());
        }
        
        List<PhoneNumberContact> contactsList = new ArrayList<PhoneNumberContact>();
        // From here socialFriends also holds the deduplicated phone builds, and contactsList holds
        // the address-book entries they were linked to.
        socialFriends.addAll(onDealWithPhoneFriendsResult(phoneFriends, contactsList));

        MoLog.e("TIME", "dispose phone contacts  : " + Util.setTime(System.currentTimeMillis()));

        // A peer returned as a phone friend is kept off the social delete list. Example: id 42 is
        // in phoneFriends and in socialDeletedIds, so it is removed from socialDeletedIds and not
        // deleted.
        for (MonetPeerBuild build : phoneFriends)
        {
            if (socialDeletedIds.contains(build.getMonetPeer2().getMonetId()))
            {
                // The cast to Integer selects remove(Object); with a plain int, remove(int) would
                // treat the id as a list index.
                socialDeletedIds.remove((Integer) build.getMonetPeer2().getMonetId());
            }
        }

        // Because socialFriends now includes the phone builds, any returned friend, phone or
        // social, is spared from phone deletion.
        for (MonetPeerBuild build : socialFriends)
        {
            if (phoneDeletedIds.contains(build.getMonetPeer2().getMonetId()))
            {
                phoneDeletedIds.remove((Integer) build.getMonetPeer2().getMonetId());
            }
        }

        onDeleteFriends(socialDeletedIds);
        onDeleteFriends(phoneDeletedIds);

        if (helper != null)
        {
            // The helper record is added after the deletions, so it is merged like any other
            // profile.
            socialFriends.add(helper);
        }

        onUpdateLocalProfiles(null, false, socialFriends, true);

        if (contactsList.size() > 0)
        {
            DBTableAddressBook.getIns().update(contactsList);
        }

        // Only the first completed fetch persists the completion marker, may set the no-update bit
        // when nothing came back, and fires notifyGetContactsComplete.
        if (((mFriendsRequestFlag & FLAG_ALL_FRIENDS_COMPLETE) == 0))
        {
            mFriendsRequestFlag |= FLAG_ALL_FRIENDS_COMPLETE;
            if (!SharedPreferencesFactory.getHasGetContactsComplete(CoreApp.getInst(), false))
            {
                SharedPreferencesFactory.setHasGetContactsComplete(CoreApp.getInst(), true);
            }

            if (phoneFriends.size() == 0 && socialFriends.size() == 0)
            {
                mFriendsRequestFlag |= FLAG_ALL_FRIENDS_NO_UPDATE;
            }

            ContactsNotification.getInstance().notifyGetContactsComplete();
        }

        // Any later non-empty result clears the no-update bit that an empty first result set.
        if (!(phoneFriends.size() == 0 && socialFriends.size() == 0))
        {
            mFriendsRequestFlag &= ~FLAG_ALL_FRIENDS_NO_UPDATE;
        }

        // Bit 8 is cleared by ID_ON_ADDRESS_BOOK_UPDATE_SUCCESS, so this notification fires once
        // for each address-book upload.
        if (((mFriendsRequestFlag & FLAG_LOCAL_DATA_LOAD_ADDRESS_BOOK) == 0))
        {
            mFriendsRequestFlag |= FLAG_LOCAL_DATA_LOAD_ADDRESS_BOOK;
            ContactsNotification.getInstance().notifyGetContactsAfterAddressBook();
        }

        // The toast appears only for the upload task the user started; the -1 sentinel and other
        // task ids are skipped.
        if (mStartUploadAllContactTaskId > 0 && mStartUploadAllContactTaskId == req.mTaskId)
        {
            CoreApp.ShowShortNote(TSLProxy.trans("Phone contacts added."));
        }
        ContactsNotification.getInstance().notifyGetFriendsAndProfilesSuccess(req.mTaskId);
    }

    /**
     * For each phone build, overwrites the raw-to-phone mapping, links a matching address-book
     * entry to the id and adds it to contactsList, and deduplicates by id: the first build for an
     * id is returned and later ones are merged into its peer. Example: two numbers of peer 9 give
     * one returned build carrying both.
     */
    private List<MonetPeerBuild> onDealWithPhoneFriendsResult(List<MonetPeerBuild> needUpdate, List<PhoneNumberContact> contactsList)
    {
        if (Configs.IsDebug())
        {
            MoLog.i(TAG, "onGetPhoneFriendsResult : " + needUpdate.size());
        }

        SparseArray<MonetPeer2> monetId2Build = new SparseArray<MonetPeer2>();
        List<MonetPeerBuild> needUpdatePeer = new ArrayList<MonetPeerBuild>();

        if (needUpdate.size() == 0)
        {
            return needUpdatePeer;
        }

        for (MonetPeerBuild monetPeerBuild : needUpdate)
        {
            int monetId = monetPeerBuild.getMonetPeer2().getMonetId();
            String rawPhoneNumber = monetPeerBuild.getMonetPeer2().getRawPhoneNumber();
            String phoneNumber = monetPeerBuild.getMonetPeer2().getPhoneNumber();
            mRaw2PhoneNumber.put(rawPhoneNumber, phoneNumber);

            PhoneNumberContact contact = AddressBookManager.getIns().getContact(rawPhoneNumber);
            if (contact != null)
            {
                contact.setMonetId(monetId);
                contactsList.add(contact);
            }

            MonetPeer2 build = monetId2Build.get(monetId);
            if (build == null)
            {
                monetId2Build.put(monetId, monetPeerBuild.getMonetPeer2());
                needUpdatePeer.add(monetPeerBuild);
            }
            else
            {
                monetPeerBuild.megerTo(build);
            }
        }
        return needUpdatePeer;
    }

    private void onUpdateLocalProfiles(BaseTask task, boolean needToUI, MonetPeerBuild needUpdate, boolean shouldSendNotification)
    {
        List<MonetPeerBuild> needUpdates = new ArrayList<MonetPeerBuild>();
        needUpdates.add(needUpdate);
        onUpdateLocalProfiles(task, needToUI, needUpdates, shouldSendNotification);
    }

    private void onUpdateLocalProfiles(BaseTask task, boolean needToUI, List<MonetPeerBuild> needUpdates, boolean shouldSendNotification)
    {
        // An empty or null list still replies to the task, so callers waiting on
        // MSG_ON_UPDATE_LOCAL_PROFILES_SUCCESS are not left hanging; dealWithCachedData is
        // skipped.
        if (needUpdates == null || needUpdates.size() == 0)
        {
            if (task != null)
            {
                if (needToUI)
                {
                    task.setMsg(MSG_ON_UPDATE_LOCAL_PROFILES_SUCCESS).PostToUI(null);
                }
                else
                {
                    task.setMsg(MSG_ON_UPDATE_LOCAL_PROFILES_SUCCESS).PostToBG(null);
                }
            }
            return;
        }
        List<MonetPeer2> newPeers = new ArrayList<MonetPeer2>();
        List<PhoneNumberContact> contactsList = new ArrayList<PhoneNumberContact>();
        List<MonetPeer2> notifyUpdatePeers = new ArrayList<MonetPeer2>();
        List<MonetPeer2> notifyNewPeers = new ArrayList<MonetPeer2>();
        List<MonetPeer2> notifyAddPeers = new ArrayList<MonetPeer2>();
        List<Integer> deleteFriends = new ArrayList<Integer>();
        boolean contactUpdated = false;

        Iterator<MonetPeerBuild> iterator = needUpdates.iterator();
        while (iterator.hasNext())
        {
            boolean shouldShowNewFriend = false;
            MonetPeerBuild needUpdate = iterator.next();
            int monetId = needUpdate.getMonetPeer2().getMonetId();
            MonetPeer2 oldPeer = getMonetPeer(monetId);

            if (oldPeer != null)
            {
                // The build is merged into a copy first, so the before and after friendship states
                // can be compared without touching the stored peer.
                MonetPeer2 oldCopy = new MonetPeerBuild(oldPeer).getMonetPeer2();
                needUpdate.megerTo(oldCopy);

                // Losing my-side friendship sends the id to onDeleteFriends and skips the rest of
                // the loop, so the other fields in this build are not merged into the stored peer.
                if (oldPeer.isFriendFromMySide() && !oldCopy.isFriendFromMySide())
                {
                    deleteFriends.add(monetId);
                    continue;
                }

                // Helper peers skip the friendship-change checks.
                if (!oldPeer.isMyHelper())
                {
                    // Losing friendship from the other side inserts a local tip into that private
                    // chat; it is marked read, not counted and not notified.
                    if (oldPeer.isFriendFromOppSide() && !oldCopy.isFriendFromOppSide())
                    {
                        MoChatSystemMessage sysMsg = new MoChatSystemMessage(new MsgOwnerPrivate(monetId, true), String.format(TSLProxy.trans("%s requires friend request verification. Please send a friend request to chat."), oldCopy.getName()),
                                Util.getCurrentTime(), Configs.GetNextMsgIdToSend());
                        sysMsg.setSystemMsgType(MoChatSystemMessage.TSystemMsgType.EFriendRequestTip);
                        sysMsg.setNeedCount(false);
                        sysMsg.setNeedNotification(false);
                        sysMsg.setRead(System.currentTimeMillis());
                        ChatMessagesManager.getIns().handleProtocolMessage(sysMsg);
                    }

                    // Gaining my-side friendship is judged on the incoming build, not the merged
                    // copy; the peer is flagged new-join and unseen, the change is logged, and it
                    // is reported as an add.
                    if (!oldPeer.isFriendFromMySide() && needUpdate.getMonetPeer2().isFriendFromMySide())
                    {
                        needUpdate.setIsSeenAsNewJoin(false);
                        needUpdate.setIsNewJoin(true);

                        FileUtil.writeLog(CacheLog.getFriendLogFile(), "onUpdateLocalProfiles set new friend oldFriendship = " + oldPeer.getFriendship() + "; oldIsLocalDelete = " + oldPeer.isLocalDelete() + "; newFriendship = "
                                + needUpdate.getMonetPeer2().getFriendship() + "; newIsLocalDelete = " + needUpdate.getMonetPeer2().isLocalDelete());

                        shouldShowNewFriend = true;
                    }
                }

                // Only when megerTo returns true is the peer queued for the database, but every
                // existing peer in the batch is reported as updated.
                if (needUpdate.megerTo(oldPeer))
                {
                    newPeers.add(oldPeer);
                }
                notifyUpdatePeers.add(oldPeer);

                if (shouldShowNewFriend)
                {
                    notifyAddPeers.add(oldPeer);
                }
            }
            else
            {
                // A previously unknown friend is flagged new only after the first full fetch has
                // completed, so the initial sync does not mark every existing friend as new.
                if (isGetAllFriendsComplete() && needUpdate.getMonetPeer2().isFriendFromMySide())
                {
                    needUpdate.setIsSeenAsNewJoin(false);
                    needUpdate.setIsNewJoin(true);
                    FileUtil.writeLog(CacheLog.getFriendLogFile(), "onUpdateLocalProfiles set new friend newFriendship = " + needUpdate.getMonetPeer2().getFriendship() + "; newIsLocalDelete = " + needUpdate.getMonetPeer2().isLocalDelete());
                }

                // oldPeer now points at the newly stored peer, so the shared steps below apply to
                // both branches.
                oldPeer = needUpdate.getMonetPeer2();
                if (oldPeer.isMyHelper())
                {
                    notifyAddPeers.add(oldPeer);
                }

                mMonetId2Peer.put(monetId, oldPeer);
                notifyNewPeers.add(oldPeer);
                newPeers.add(oldPeer);
            }

            if (oldPeer.isMySelf())
            {
                // The user's own record keeps the cached membership in Configs in step.
                Configs.setMyMemberShip(oldPeer.getMembership());

                if (shouldSendNotification)
                {
                    ContactsNotification.getInstance().notifyUpdateMySelf(oldPeer);
                }
            }

            if (oldPeer.isPhoneFriendFromMySide())
            {
                ArrayList<String> rawPhoneNumbers = oldPeer.getRawPhoneNumberList();
                String phoneNumber = oldPeer.getPhoneNumber();
                // Adds raw mappings only when the peer has raw numbers and a non-empty phone
                // number; existing entries are kept.
                if (rawPhoneNumbers != null && rawPhoneNumbers.size() > 0 && !Util.isNullOrEmpty(phoneNumber))
                {
                    for (String str : rawPhoneNumbers)
                    {
                        if (!Util.isNullOrEmpty(str) && !mRaw2PhoneNumber.containsKey(str))
                        {
                            mRaw2PhoneNumber.put(str, phoneNumber);
                        }
                    }
                }
            }

            // A friend with no contact gets one: social friends directly, with a null name, and
            // phone friends or the user's own record through the address book. An existing
            // phone-friend contact is rebuilt so its name follows the current address book. An
            // existing social contact is left alone.
            if (oldPeer.isFriendFromMySide())
            {
                MoContact moContact = mMonetId2MoContact.get(monetId);
                if (moContact == null)
                {
                    if (!oldPeer.isMySelf() && !oldPeer.isPhoneFriendFromMySide())
                    {
                        moContact = new MoContact(oldPeer, null);
                        mMoContactList.add(moContact);
                        mMonetId2MoContact.put(monetId, moContact);
                    }
                    else
                    {
                        addPhoneNumberToMoContact(oldPeer);
                    }
                    contactUpdated = true;
                }
                else if (oldPeer.isPhoneFriendFromMySide())
                {
                    if (moContact != null)
                    {
                        mMoContactList.remove(moContact);
                        mMonetId2MoContact.remove(monetId);
                    }

                    addPhoneNumberToMoContact(oldPeer);
                    contactUpdated = true;
                }
            }
        }

        // Notifications go out in the order add, update, new, then contact-list change; with
        // shouldSendNotification false the database writes below still happen.
        if (shouldSendNotification)
        {
            if (notifyAddPeers.size() > 0)
            {
                ContactsNotification.getInstance().notifyProfileAdd(notifyAddPeers, true);
            }

            if (notifyUpdatePeers.size() > 0)
            {
                ContactsNotification.getInstance().notifyProfileUpdate(notifyUpdatePeers);
            }

            if (notifyNewPeers.size() > 0)
            {
                ContactsNotification.getInstance().notifyProfileNew(notifyNewPeers);
            }

            if (contactUpdated)
            {
                ContactsNotification.getInstance().notifyContactsFriendsUpdate();
            }
        }

        if (contactsList.size() > 0)
        {
            DBTableAddressBook.getIns().update(contactsList);
        }

        // Changed and new peers are written before the deletions below, which persist their own
        // friendship reset.
        if (newPeers.size() > 0)
        {
            DBTableMonetPeers.getIns().insertOrUpdate(newPeers);
        }

        if (deleteFriends.size() > 0)
        {
            onDeleteFriends(deleteFriends);
        }

        // Re-evaluates new-join expiry after the merge so the timer matches the current flags.
        dealWithCachedData();
        if (task != null)
        {
            if (needToUI)
            {
                task.setMsg(MSG_ON_UPDATE_LOCAL_PROFILES_SUCCESS).PostToUI(null);
            }
            else
            {
                task.setMsg(MSG_ON_UPDATE_LOCAL_PROFILES_SUCCESS).PostToBG(null);
            }
        }
    }

    private void onDeleteFriends(MonetPeer2 peer)
    {
        onDeleteFriends(peer.getMonetId());
    }

    private void onDeleteFriends(int monetId)
    {
        List<Integer> list = new ArrayList<Integer>();
        list.add(monetId);
        onDeleteFriends(list);
    }

    /**
     * Resets each peer's friendship to EUnknow, keeps the peer in the map, writes the peers whose
     * merge reported a change, and removes their contacts. A null list does nothing.
     */
    private void onDeleteFriends(List<Integer> list)
    {
        if (list == null)
        {
            return;
        }

        boolean notifyFriendUpdate = false;
        List<MonetPeer2> peersDeleted = new ArrayList<MonetPeer2>();
        for (int monetId : list)
        {
            MonetPeer2 peer = getMonetPeer(monetId);
            MonetPeerBuild build = new MonetPeerBuild(peer);
            build.setFriendship(TMonetPeerFriendShip.EUnknow.getIntValue());

            if (build.megerTo(peer))
            {
                peersDeleted.add(peer);
            }

            MoContact moContact = mMonetId2MoContact.get(monetId);
            if (moContact != null)
            {
                mMoContactList.remove(moContact);
                mMonetId2MoContact.remove(monetId);
                notifyFriendUpdate = true;
            }
        }

        if (peersDeleted.size() > 0)
        {
            DBTableMonetPeers.getIns().insertOrUpdate(peersDeleted);
        }

        // Every listed id is reported deleted, even ids that had no contact.
        if (list.size() > 0)
        {
            ContactsNotification.getInstance().notifyDeleteSocialFriends(list);
        }

        // The contact-list notification fires only when at least one contact was actually removed.
        if (notifyFriendUpdate)
        {
            ContactsNotification.getInstance().notifyContactsFriendsUpdate();
        }
    }
}
