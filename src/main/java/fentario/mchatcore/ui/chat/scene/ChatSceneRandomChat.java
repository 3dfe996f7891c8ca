/*
 * Runs the chat screen for a timed random chat with one stranger. It seeds the conversation with a
 * notice, an optional configured greeting and a computed hint, then counts down once per second.
 * The session ends when time runs out, the peer leaves, the user quits or the peer is blocked.
 * Observer events arrive in onNotify and are mostly re-posted as KTask messages. Those messages,
 * request results and ConfirmDialog button ids are all handled in one handlerTask switch. The
 * countdown starts only once updateAddFriendHeaderView has run, and each ending path cancels that
 * timer before the activity finishes.
 */
package fentario.mchatcore.ui.chat.scene;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.network.NetworkStateObject;
import fentario.mchatcore.logic.pushnotification.NotificationTool;
import fentario.mchatcore.logic.randomchat.RandomChatManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChat;
import fentario.mchatcore.model.chatsession.MessageContentType;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerFriendShip;
import fentario.mchatcore.model.msg.MoChatSystemMessage;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.BlockBlockUsersRequest;
import fentario.mchatcore.net.http.fun.BlockUnblockUsersRequest;
import fentario.mchatcore.net.http.fun.FeedbackAbuseReportRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.IProfileActivity;
import fentario.mchatcore.ui.activity.ChatActivity;
import fentario.mchatcore.ui.activity.ChatCafeProfileActivity;
import fentario.mchatcore.ui.activity.SettingPrivacyActivity;
import fentario.mchatcore.ui.dialog.AbuseReportDialog;
import fentario.mchatcore.ui.dialog.ChatGuideStickerShotDialog;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.ui.view.ChatCafeSpanEditTextView;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements ITaskHandler so KTask messages and dialog button ids land in handlerTask, and
 * FentarioObserver so the event ids returned by getEventArrayList reach onNotify.
 */
public class ChatSceneRandomChat extends ChatSceneBase implements ITaskHandler, FentarioObserver, View.OnClickListener {

    private final static String TAG = "ChatSceneRandomChat";

    /**
     * Replaced by updateChatSession; every session id, peer lookup and message owner in this class
     * is read from whatever object is held here at that moment.
     */
    private ChatSessionRandomChat mChatSessionRandomChat = null;
    /**
     * Starts from the session's private content type, is switched by typing and recording events,
     * and is reset to TYPE_DEFAULT by the timeout task; GetSubTitle reads it on each refresh.
     */
    private MessageContentType mSubTitleType = MessageContentType.TYPE_DEFAULT;

    /**
     * Holds the pending timeout that reverts a "Typing..." or "Recording..." subtitle;
     * cancelTypingStatusTimer sets it back to null so the next render builds a fresh Timer.
     */
    private Timer mTypingStatusReceiveTimer = null;

    private TextView mHeaderCountDownTimeText = null;
    private View mCountDownView = null;
    private long mCreateTime;
    /**
     * Session length in seconds; multiplied by 1000L wherever milliseconds are needed, so large
     * values cannot overflow int arithmetic.
     */
    private int mDuration;
    /**
     * Created as a daemon timer in the constructor and set to null at every cancel site, which is
     * why each use checks for null first; a cancelled Timer cannot be scheduled again, so one
     * scene instance counts down at most once.
     */
    private Timer mCountDownTimer;
    /**
     * Set before any early return so repeated calls to updateAddFriendHeaderView never schedule a
     * second countdown task.
     */
    private boolean isStartCounting = false;
    /**
     * Wall-clock end of the countdown, set only when the countdown task is scheduled; while it is
     * still zero getSessionDuration reports the full mDuration.
     */
    private long mFinishTimeMillis;
    private boolean isSessionEnd = false;
    private ChatGuideStickerShotDialog mGuideDialog;
    /**
     * Static, so every instance shares it: each constructor overwrites it with its own session id,
     * and a CountDownTimerTask whose captured id no longer matches stops itself.
     */
    private static long mSessionId = -1;
    @SuppressLint("UseSparseArrays")
    private Map<Long,Boolean> mCountDownViewSessionIdMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Stays -1 unless the constructor passes another value; it is only reported in the hint
     * statistic.
     */
    private double mDistance = -1;

    /**
     * Milliseconds the peer's typing state stays on screen without a fresh event: 15 * 1000 = 15
     * s.
     */
    private static final int TYPING_STATUS_RECEIVE_TIME_OUT = 15 * 1000;
    /**
     * Recording state lasts longer before reverting: 60 * 1000 = 60 s.
     */
    private static final int RECORDING_STATUS_RECEIVE_TIME_OUT = 60 * 1000;

    /**
     * These ids are dispatched by the same switch as ContactsManager.MSG_ADD_FRIEND_SUCCESS and
     * MSG_ADD_FRIEND_FAILURE (17752 and 17753) in handlerTask. They must stay distinct from each
     * other and from those values.
     */
    private static final int MSG_ID_REPORT_SUBMIT = 8192;
    private static final int MSG_UNBLOCK_USER_RESULT = 8193;
    private static final int MSG_REPORT_USER_FAILURE = 8194;
    private static final int MSG_CONFORM_BLOCK_USER = 8195;
    private static final int MSG_BLOCK_USER_RESULT = 8196;
    private static final int MSG_BLOCK_USER_SUCCESS = 8197;
    private static final int MSG_REPORT_USER_SUCCESS = 8198;
    private static final int MSG_GO_TO_PRIVACY_SETTING = 8199;
    private static final int MSG_SESSION_END = 8200;
    private static final int MSG_NETWORK_STATE_CHANGED = 8201;
    /**
     * Button ids for the network-lost dialog; only the positive one has an effect, closing the
     * page.
     */
    private static final int MSG_CONFORM_DIALOG_POSITIVE_NETWORK_DISCONNECTED = 8202;
    private static final int MSG_CONFORM_DIALOG_NEGATIVE_NETWORK_DISCONNECTED = 8203;
    private static final int MSG_CONFORM_DIALOG_POSITIVE_TIME_OUT = 8204;
    private static final int MSG_CONFORM_DIALOG_POSITIVE_QUIT = 8205;
    private static final int MSG_CONFORM_DIALOG_NEGATIVE_QUIT = 8206;
    private static final int MSG_CONFORM_DIALOG_POSITIVE_REMATCH = 8207;
    /**
     * Posted from the countdown timer thread so the header text and dialogs are touched from
     * handlerTask instead.
     */
    private static final int MSG_ON_COUNT_DOWN_TIME_UP = 8208;
    private static final int MSG_ON_COUNT_DOWN_ON_TICK = 8209;
    private static final int MSG_ON_GET_HINT_MSG = 8210;
    private static final int MSG_ON_GET_HINT_MSG_SUCC = 8211;

    /**
     * Expects a non-null session id, because it is unboxed into the static mSessionId here;
     * assigning that static invalidates any countdown task still running for an earlier scene.
     */
    public ChatSceneRandomChat(ChatActivity activity, ChatSessionRandomChat chatSessionRandomChat, int duration, long createTime , double distance) {
        super(activity);
        mChatSessionRandomChat = chatSessionRandomChat;
        mCreateTime = createTime;
        mSubTitleType = mChatSessionRandomChat.getPrivateMessageContentType();
        mDuration = duration;
        mDistance = distance;
        // A daemon timer does not keep the process alive; it is created here but scheduled only in
        // updateAddFriendHeaderView.
        mCountDownTimer = new Timer(true);
        mSessionId = mChatSessionRandomChat.getSessionId();
    }

    @Override
    public void registerEvent() {
        // Registers for events first, then injects local messages in a fixed order: the conduct
        // notice, the greeting when one is configured, and the hint, which is computed
        // asynchronously.
        AutoEventRegistration.registerEvent(this);
        addRandomChatMsg(TSLProxy.trans("Please help maintain a healthy chat environment. Sending inappropriate content might cause you to be banned from Shabik."));
        String greeting = SystemConfigManager.getIns().getConfigRandomChatObject().getRandomGreeting();
        if (!Util.isNullOrEmpty(greeting)){
            addRandomChatFirstMsg(greeting);
        }
        addRandomChatHintMsg();
    }

    /**
     * Builds a system notice with owner flag true (getSendMsgOwner uses false), stamps it 10 s
     * before now, marks it uncounted, silent and already read, and hands it to ChatMessagesManager
     * as a protocol message so it shows up like any received one.
     */
    private void addRandomChatMsg(String content){
        MoChatSystemMessage msg = new MoChatSystemMessage(
                new MsgOwnerRandomChat(mChatSessionRandomChat.getMonetId(),mChatSessionRandomChat.getSessionId().longValue(),true),
                content,
                Util.getCurrentTime() - 10 * 1000L,
                Configs.GetNextMsgIdToSend());
        msg.setSystemMsgType(MoChatSystemMessage.TSystemMsgType.ECommon);
        msg.setNeedCount(false);
        msg.setNeedNotification(false);
        msg.setRead(System.currentTimeMillis());
        ChatMessagesManager.getIns().handleProtocolMessage(msg);
    }

    /**
     * Same delivery path as addRandomChatMsg but as a text message with black colour and a zero
     * flag byte, used for the configured greeting.
     */
    private void addRandomChatFirstMsg(String content){
        MoChatTextMessage msg = new MoChatTextMessage(
                new MsgOwnerRandomChat(mChatSessionRandomChat.getMonetId(),mChatSessionRandomChat.getSessionId().longValue(),true),
                content,
                Color.BLACK,
                (byte) 0,
                Util.getCurrentTime() - 10 * 1000L,
                Configs.GetNextMsgIdToSend());
        msg.setNeedCount(false);
        msg.setNeedNotification(false);
        msg.setRead(System.currentTimeMillis());
        ChatMessagesManager.getIns().handleProtocolMessage(msg);
    }

    private void addRandomChatHintMsg(){
        // Posts MSG_ON_GET_HINT_MSG to the background; handlerTask builds the hint there and posts
        // MSG_ON_GET_HINT_MSG_SUCC with the text to show it.
        new KTask(this,MSG_ON_GET_HINT_MSG).PostToBG(null);
    }

    /**
     * Both arguments are JSON arrays of interest ids (peer first, self second). A nested loop
     * collects the configured names of ids present in both arrays and skips ids with no config
     * entry; duplicate ids repeat a name. Example: peer [3,5,7] and self [5,7] give the names for
     * 5 and 7 joined by the translated comma. Malformed JSON is printed and yields "".
     */
    private String getCommonInterests(String userInterest,String selfInterest){
        StringBuffer commentInterest = new StringBuffer();
        try {
            JSONArray arr1 = new JSONArray(userInterest);
            JSONArray arr2 = new JSONArray(selfInterest);
            for (int i = 0; i < arr1.length(); i++) {
                for (int j = 0; j < arr2.length(); j++) {
                    if (arr1.optInt(i) == arr2.optInt(j)) {
                        ChatCafeSpanEditTextView.Interest interest = SystemConfigManager.getIns().getConfigRandomChatObject().getInterestById(arr1.optInt(i));
                        if (interest != null){
                            commentInterest.append(interest.mInterestName);
                            commentInterest.append(TSLProxy.trans(","));
                        }
                    }
                }
            }
            // substring drops the final character, stripping the trailing separator on the
            // assumption that the translated comma is one character long.
            if (commentInterest.length() > 1){
                return commentInterest.substring(0,commentInterest.length()-1);
            }else if (arr1.length() > 1){
                // no common interest: fall back to up to three of the peer's own interests
                for (int i = 0; i < arr1.length() && i < 3; i++){
                    ChatCafeSpanEditTextView.Interest interest = SystemConfigManager.getIns().getConfigRandomChatObject().getInterestById(arr1.optInt(i));
                    if (interest != null){
                        commentInterest.append(interest.mInterestName);
                        commentInterest.append(TSLProxy.trans(","));
                    }
                }
                // Guards the empty case where none of the first three ids has a configured
                // interest, since substring(0, -1) would throw.
                return commentInterest.length() > 0 ? commentInterest.substring(0,commentInterest.length()-1) : "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void unregisterEvent() {
        // Also stops the typing/recording timeout so its task cannot post a refresh after the
        // scene stops listening.
        AutoEventRegistration.unregisterEvent(this);
        cancelTypingStatusTimer();
    }

    /**
     * Safe to call repeatedly; nulling the field is what lets GetSubTitle tell whether a timer is
     * pending.
     */
    private void cancelTypingStatusTimer() {
        if (mTypingStatusReceiveTimer != null){
            mTypingStatusReceiveTimer.cancel();
            mTypingStatusReceiveTimer = null;
        }
    }

    @Override
    public ChatSessionBase getChatSessionBase() {
        return mChatSessionRandomChat;
    }

    @Override
    public String GetSubTitle() {
        // Precedence: a blocked peer shows "Blocked" even when offline; with no peer or no
        // connection the subtitle is empty.
        MonetPeer2 peer = mChatSessionRandomChat.getRandomChatRecipient();
        if (peer != null){
            if (BlockManager.getIns().isBlocked(peer.getMonetId())){
                return TSLProxy.trans(TSLProxy.trans("Blocked"));
            }
            if (NetworkStateManager.isConnected()){
                switch (mSubTitleType){
                    case TYPE_DEFAULT:
                        return TSLProxy.trans("Online");
                    case TYPE_TYPING:
                        // Each render of a typing or recording subtitle re-arms the timeout, so
                        // the window restarts on every refresh; e.g. typing at 0 s and a refresh
                        // at 10 s keep "Typing..." until 25 s unless a stop event comes first.
                        cancelTypingStatusTimer();
                        mTypingStatusReceiveTimer = new Timer();
                        mTypingStatusReceiveTimer.schedule(new RandomChatTypingStatusReceiveTimeoutTask(), TYPING_STATUS_RECEIVE_TIME_OUT);
                        return TSLProxy.trans("Typing...");
                    case TYPE_RECORDING:
                        cancelTypingStatusTimer();
                        mTypingStatusReceiveTimer = new Timer();
                        mTypingStatusReceiveTimer.schedule(new RandomChatTypingStatusReceiveTimeoutTask(), RECORDING_STATUS_RECEIVE_TIME_OUT);
                        return TSLProxy.trans("Recording...");
                }
            }
        }
        return "";
    }

    @Override
    public int GetSubTitleDrawableId() {
        // The same online drawable is returned for every subtitle state.
        return R.drawable.dj_online;
    }

    @Override
    public void updateChatSession(ChatSessionBase chatSession) {
        // Casts without a check, so passing any other session type throws ClassCastException.
        mChatSessionRandomChat = (ChatSessionRandomChat) chatSession;
    }

    @Override
    public boolean isBlocked() {
        // Unlike GetSubTitle, this assumes the recipient is non-null.
        return BlockManager.getIns().isBlocked(mChatSessionRandomChat.getRandomChatRecipient().getMonetId());
    }

    @Override
    public void removeChatSession() {
        ChatSessionManager.getInst().handleOnRemoveChatSession(mChatSessionRandomChat, true);
    }

    @Override
    public void updateAddFriendHeaderView(final View vAddFriendView) {
        if (vAddFriendView != null) {
            vAddFriendView.setVisibility(View.GONE);
        }
        View dj_chat_random_chat_countdown_layout = getChatActivity().findViewById(R.id.dj_chat_random_chat_countdown_layout);
        dj_chat_random_chat_countdown_layout.setVisibility(View.VISIBLE);
        mCountDownView = dj_chat_random_chat_countdown_layout;

        if (mHeaderCountDownTimeText == null) {
            TextView hintText;
            // In RTL layouts the two text views swap roles, so the time text sits in the left view
            // and the fixed hint in the right.
            if (Configs.IsRTL()){
                hintText = (TextView) dj_chat_random_chat_countdown_layout.findViewById(R.id.chat_countdown_text_right);
                mHeaderCountDownTimeText = (TextView) dj_chat_random_chat_countdown_layout.findViewById(R.id.chat_countdown_text_left);
            } else {
                hintText = (TextView) dj_chat_random_chat_countdown_layout.findViewById(R.id.chat_countdown_text_left);
                mHeaderCountDownTimeText = (TextView) dj_chat_random_chat_countdown_layout.findViewById(R.id.chat_countdown_text_right);
            }
            mHeaderCountDownTimeText.getPaint().setFakeBoldText(true);
            hintText.setText(TSLProxy.trans("This conversation will end in "));
        }
        if (mHeaderCountDownTimeText != null && !isStartCounting) {
            isStartCounting = true;
            long sessionId = mChatSessionRandomChat.getSessionId();
            // The containsKey check comes first because get returns a Boolean that would fail to
            // unbox if the key were absent.
            if (mCountDownViewSessionIdMap.containsKey(sessionId)
                    &&mCountDownViewSessionIdMap.get(sessionId)){
                return;
            }
            if (mCountDownTimer!=null) {
                // Example: mDuration 180 schedules the end at now + 180000 ms, which
                // getSessionDuration later uses to work out elapsed time.
                mFinishTimeMillis = Util.getCurrentTime() + mDuration * 1000L;
                // Zero delay and a 1000 ms period, so the first tick shows the full duration
                // immediately.
                mCountDownTimer.schedule(new CountDownTimerTask(), 0, 1000);
            }
            mCountDownViewSessionIdMap.put(sessionId,true);
        }
    }

    /**
     * Converts milliseconds to mm:ss, truncating partial seconds; minutes below 10 get a leading
     * zero and 10 or more print as-is. Example: 65500 ms → 65 s → 1 min 5 s → "01:05"; 30000 ms →
     * "00:30".
     */
    private String formatCountDownTime(long leftDuration){
        long duration = leftDuration/1000;
        long min = duration / 60;
        long sec = duration % 60;
        StringBuilder strTime = new StringBuilder();
        if (min >= 10) {
            strTime.append(min);
            strTime.append(":");
        }else if (min > 0) {
            strTime.append("0");
            strTime.append(min);
            strTime.append(":");
        } else {
            strTime.append("00");
            strTime.append(":");
        }
        if (sec >= 10){
            strTime.append(sec);
        }else{
            strTime.append("0");
            strTime.append(sec);
        }
        return strTime.toString();
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        // Only these event ids are delivered to onNotify; a new case added there also needs its id
        // added here.
        ArrayList<Integer> eventList = new ArrayList<Integer>();
        eventList.add(EventType.ID_ON_USER_ONLINE_STATUS_CHANGED);
        eventList.add(EventType.ID_CHAT_MESSAGE_TYPING_CHANGE);
        eventList.add(EventType.ID_CHAT_MESSAGE_RECORDING_CHANGE);
        eventList.add(EventType.ID_ON_DELETE_PHONE_FRIENDS);
        eventList.add(EventType.ID_ON_DELETE_SOCIAL_FRIENDS);
        eventList.add(EventType.ID_ON_PHONE_NUMBER_DELETED);
        eventList.add(EventType.ID_ON_RANDOM_CHAT_SESSION_ENDED);
        eventList.add(EventType.ID_ON_NETWORK_STATE_CHANGE);
        return eventList;
    }

    @Override
    public void onNotify(final Object subject, final int eventRsrc, final Object... args) {
        // Peer-specific events are filtered by comparing the event's user id with the session's
        // monet id; session-end and network events are forwarded to handlerTask with their args.
        switch (eventRsrc) {
            case EventType.ID_ON_USER_ONLINE_STATUS_CHANGED:
                // peer online state changed
                int userid = (Integer) args[0];
                if (mChatSessionRandomChat.getMonetId() == userid){
                    boolean isOnline = (Boolean)args[1];
                    long lastSeenTime = (Long) args[2];
                    // Copies the current recipient, applies the new online flag and last-seen
                    // time, and merges back into the same recipient object, so the session is
                    // updated in place before the refresh.
                    MonetPeerBuild peerBuild = new MonetPeerBuild(mChatSessionRandomChat.getRandomChatRecipient());
                    peerBuild.setIsOnline(isOnline, lastSeenTime);
                    peerBuild.megerTo(mChatSessionRandomChat.getRandomChatRecipient());
                    new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                }
                break;
            case EventType.ID_CHAT_MESSAGE_RECORDING_CHANGE:
                userid = (Integer) args[0];
                if (mChatSessionRandomChat.getMonetId() == userid) {
                    // State byte 1 starts recording and 2 stops it; any other value leaves the
                    // type unchanged but still triggers a refresh.
                    if (1 == ((Byte)args[1]).byteValue()){
                        mSubTitleType = MessageContentType.TYPE_RECORDING;
                    } else if(2 == ((Byte)args[1]).byteValue()){
                        mSubTitleType = MessageContentType.TYPE_DEFAULT;
                    }
                    new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                }
                break;
            case EventType.ID_CHAT_MESSAGE_TYPING_CHANGE:
                userid = (Integer) args[0];
                if (mChatSessionRandomChat.getMonetId() == userid) {
                    if (1 == ((Byte)args[1]).byteValue()){
                        mSubTitleType = MessageContentType.TYPE_TYPING;
                    } else if(2 == ((Byte)args[1]).byteValue()){
                        mSubTitleType = MessageContentType.TYPE_DEFAULT;
                    }
                    new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                }
                break;
            case EventType.ID_ON_DELETE_PHONE_FRIENDS:
            case EventType.ID_ON_DELETE_SOCIAL_FRIENDS:
                List<Integer> monetIDs = (List<Integer>) args[0];
                // Any deleted id matching the session closes the chat; the inner break only leaves
                // the for loop.
                for (int monetId : monetIDs) {
                    if (mChatSessionRandomChat.getMonetId() == monetId) {
                        new KTask(getChatActivity(), ChatActivity.MSG_FORCE_CLOSE).PostToUI(null);
                        break;
                    }
                }
                break;
            case EventType.ID_ON_PHONE_NUMBER_DELETED:
                new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                break;
            case EventType.ID_ON_RANDOM_CHAT_SESSION_ENDED:
                // Passes the whole args array; handlerTask expects it as [Long sessionId, Integer
                // reason].
                new KTask(this, MSG_SESSION_END).PostToUI(args);
                break;
            case EventType.ID_ON_NETWORK_STATE_CHANGE:
                // Only the first argument is forwarded, which handlerTask casts to
                // NetworkStateObject.
                new KTask(this, MSG_NETWORK_STATE_CHANGED).PostToUI(args[0]);
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handlerTask(int msgId, int arg1, int arg2, final Object data) {
        switch(msgId) {
            case MSG_ID_REPORT_SUBMIT: {
                // arg1 is the index chosen in AbuseReportDialog, mapped back to its reason id.
                String reasonId = AbuseReportDialog.getInstance().getReasonIdByIndex(arg1);
                // The report statistic is logged before the connectivity check, so it is recorded
                // even when the request is never sent.
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_REPORT).putParam("from", "random_chat")
                        .putParam("target_id", mChatSessionRandomChat.getRandomChatRecipient().getMonetId())
                        .putParam("reason", reasonId));
                if (checkNetwork()) {
                    getChatActivity().showLoadingBar(null);
                    new FeedbackAbuseReportRequest(new IRequestHandler() {
                        @Override
                        public void onSucceeded(int requestHandlerID, int msgToUIWhenSucc, Object responseObj, AARequestWrapper requestWrapper) {
                            new KTask(ChatSceneRandomChat.this, MSG_REPORT_USER_SUCCESS).PostToUI(null);
                        }

                        @Override
                        public void onFailed(int requestHandlerID, int msgToUIWhenFailed, int requestResoponseCode, AARequestWrapper requestWrapper) {
                            new KTask(ChatSceneRandomChat.this, MSG_REPORT_USER_FAILURE).PostToUI(null);
                        }
                    }, mChatSessionRandomChat.getRandomChatRecipient().getMonetId(), reasonId).send();
                }
                break;
            }
            case MSG_UNBLOCK_USER_RESULT:
                getChatActivity().dismissLoadingBar();
                // The request handler posts the response object on success and null on failure, so
                // a null data value means the unblock failed.
                if (data != null) {
                    BlockManager.getIns().unblock(mChatSessionRandomChat.getRandomChatRecipient().getMonetId());
                    CoreApp.ShowShortNote(String.format(TSLProxy.trans("%s is unblocked"), mChatSessionRandomChat.getRandomChatRecipient().getName()));
                } else {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_UNBLOCK_FAILED).putParam("from", "chat").putParam("uid", mChatSessionRandomChat.getRandomChatRecipient().getMonetId()));
                    CoreApp.ShowShortNote(String.format(TSLProxy.trans("Failed to unblock %s"), mChatSessionRandomChat.getRandomChatRecipient().getName()));
                }
                new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                break;
            case MSG_REPORT_USER_FAILURE: {
                getChatActivity().dismissLoadingBar();
                CoreApp.ShowAlert(getChatActivity(), null, TSLProxy.trans("Failed to report. Please try again."),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, null);
                break;
            }


            case MSG_REPORT_USER_SUCCESS: {
                getChatActivity().dismissLoadingBar();
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_REPORT_SUBMIT_OK).putParam("from", "profile").putParam("uid", mChatSessionRandomChat.getRandomChatRecipient().getMonetId()));
                CoreApp.ShowAlert(getChatActivity(), null,
                        TSLProxy.trans("Thank you for your report. We will investigate if the user has violated any of our policies."),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The preference defaults to true and is cleared here, so the
                                // privacy-settings suggestion appears only on the first successful
                                // report.
                                if (SharedPreferencesFactory.getIsFirstReportFriendSuccess(getChatActivity(), true)) {
                                    SharedPreferencesFactory.setIsFirstReportFriendSuccess(getChatActivity(), false);
                                    new ConfirmDialog(ChatSceneRandomChat.this, MSG_GO_TO_PRIVACY_SETTING, 0, 0, 0, null).Show(
                                            getChatActivity(),
                                            "",
                                            TSLProxy.trans(
                                                    "If you don't want to be disturbed by strangers, go to Me->Settings->Privacy to hide from strangers."),
                                            TSLProxy.trans("Settings"), TSLProxy.trans("OK"), null);
                                }
                            }
                        }, null);

                break;
            }
            case MSG_CONFORM_BLOCK_USER:
                // Blocking starts only after the user confirms the dialog built in
                // doBlockOperation.
                doAddBlockOperation();
                break;
            case MSG_BLOCK_USER_RESULT:
                getChatActivity().dismissLoadingBar();
                // As with unblock, data is the response on success and null on failure.
                if (data != null) {
                    BlockManager.getIns().block(mChatSessionRandomChat.getRandomChatRecipient().getMonetId());
                    CoreApp.ShowAlert(getChatActivity(), null,
                            String.format(TSLProxy.trans("[%s] is blocked."), mChatSessionRandomChat.getRandomChatRecipient().getName()),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The session is ended only after the user dismisses the
                                    // blocked notice, via MSG_BLOCK_USER_SUCCESS.
                                    new KTask(ChatSceneRandomChat.this, MSG_BLOCK_USER_SUCCESS).PostToUI(null);
                                }
                            }, null);
                } else {
                    CoreApp.ShowAlert(getChatActivity(), null, TSLProxy.trans("Failed to block. Please try again."),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, null);
                }
                // Called directly rather than posted, so the activity refreshes before this case
                // returns.
                getChatActivity().handlerTask(ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED, 0, 0, null);
                break;
            case MSG_BLOCK_USER_SUCCESS:
                // Ends the session with reason 4 and closes the page with result 1.
                finishRandomChatWhenBlockSucess();
                if (SharedPreferencesFactory.getIsFirstBlockFriendSuccess(getChatActivity(), true)) {
                    SharedPreferencesFactory.setIsFirstBlockFriendSuccess(getChatActivity(), false);
                }
                break;
            case MSG_GO_TO_PRIVACY_SETTING:
                Intent intent = new Intent(getChatActivity(), SettingPrivacyActivity.class);
                getChatActivity().startActivity(intent);
                break;
            case MSG_SESSION_END:
                // Events for other session ids are ignored; for this session the countdown is
                // stopped first so a time-up dialog cannot appear after the peer has left.
                Object[] objs = (Object[])data;
                long sessionId = (Long) objs[0];
                int sessionEndReason = (Integer) objs[1];
                if (sessionId == mChatSessionRandomChat.getSessionId().longValue()) {
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }
                    addRandomChatMsg(String.format(TSLProxy.trans("%s has left the chat."), mChatSessionRandomChat.getName()));
                    // After a one-second delay the rematch path ends the session and finishes with
                    // result 2, giving the "has left" notice time to be seen.
                    new KTask(this, MSG_CONFORM_DIALOG_POSITIVE_REMATCH)
                            .PostToUI(null, 1000L);
                }
                break;
            case MSG_NETWORK_STATE_CHANGED:
                if (!((NetworkStateObject)data).getIsConnected()) {
                    // Shown only on disconnect; reconnect events fall through with no action.
                    new ConfirmDialog(this, MSG_CONFORM_DIALOG_POSITIVE_NETWORK_DISCONNECTED, MSG_CONFORM_DIALOG_NEGATIVE_NETWORK_DISCONNECTED,0,0,null).Show(getChatActivity(), TSLProxy.trans("Cannot connect to Internet"), TSLProxy .trans("Please check your network."), TSLProxy.trans("OK"), false);
                }
                break;
            case MSG_CONFORM_DIALOG_POSITIVE_NETWORK_DISCONNECTED:
                getChatActivity().finishThisPage();
                break;
            case MSG_CONFORM_DIALOG_NEGATIVE_NETWORK_DISCONNECTED:
                break;
            case MSG_CONFORM_DIALOG_POSITIVE_TIME_OUT:
                finishRandomChatWhenConfirmTimeOut();
                break;
            case MSG_CONFORM_DIALOG_POSITIVE_QUIT:
                // Confirmed quit: removes the session, reports elapsed seconds with reason 0, and
                // closes with result 3.
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_QUIT_COMFIRM));
                ChatSessionManager.getInst().handleOnRemoveChatSession(mChatSessionRandomChat, true);
                finishRandomChat(getSessionDuration(), 0);
                getChatActivity().setResult(3);
                finishChat();
                break;
            case MSG_CONFORM_DIALOG_NEGATIVE_QUIT:
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_QUIT_CANCEL));
                break;
            case MSG_CONFORM_DIALOG_POSITIVE_REMATCH:
                // Reports elapsed time with reason 0 before removing the session and finishing
                // with result 2.
                finishRandomChat(getSessionDuration(), 0);
                finishRandomChatWhenConfirmRematch();
                break;
            case MSG_ON_COUNT_DOWN_TIME_UP:
                if (mHeaderCountDownTimeText != null) {
                    // The last tick can show 00:01, so the text is forced to zero here.
                    mHeaderCountDownTimeText.setText("00:00");
                }
                // Reports the full configured duration with reason 1; finishRandomChat also
                // cancels the timer, which stops further time-up posts.
                finishRandomChat(mDuration,1);
                new ConfirmDialog(this, MSG_CONFORM_DIALOG_POSITIVE_TIME_OUT, 0, 0, 0, null)
                        .Show(getChatActivity(),
                                TSLProxy.trans("Time's Up!"),
                                TSLProxy.trans("This conversation ends now. Hope you enjoy it!"),
                                TSLProxy.trans("OK"), false);
                break;
            case MSG_ON_COUNT_DOWN_ON_TICK:
                if (mHeaderCountDownTimeText != null) {
                    String time = (String) data;
                    mHeaderCountDownTimeText.setText(time);
                }
                break;
            case MSG_ON_GET_HINT_MSG:
                // Runs on the background path. A shared positive occupation wins (type 1);
                // otherwise common or fallback interests give type 0, and an empty interest string
                // gives type 2.
                String hint = null;
                int type = 0; // 0: interest 1: career 2: stranger
                MonetPeer2 peer = mChatSessionRandomChat.getRandomChatRecipient();
                MonetPeer2 user = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
                // Requires the current user's own peer record; a non-positive occupation never
                // counts as a match.
                if (user.getOccupation() == peer.getOccupation() && user.getOccupation()>0){
                    //工作是一样的场景
                    type = 1;
                    // String.format ignores surplus arguments, so passing the name is harmless
                    // when the translated text has no placeholder.
                    hint = String.format(TSLProxy.trans("You're working in the same industry."), peer.getName());
                }else {
                    String commentInterest = getCommonInterests(peer.getInterests(), user.getInterests());
                    if (Util.isNullOrEmpty(commentInterest)){
                        //没有共同的爱好作为陌生人对待
                        type = 2;
                        hint = String.format(TSLProxy.trans("%s is a mysterious person, send a warm greeting to break the ice."), peer.getName());
                    } else {
                        //有共同的爱好
                        hint = String.format(TSLProxy.trans("%s likes %s"), peer.getName(),commentInterest);
                    }
                }
                if (!Util.isNullOrEmpty(hint)) {
                    // Logged as 0 when both genders are equal and 1 when they differ.
                    int isTheSameGender = 1;
                    if (user.getGender().equals(peer.getGender())) {
                        isTheSameGender = 0;
                    }
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_HINT).putParam("gender", isTheSameGender)
                            .putParam("target_id", peer.getMonetId())
                            .putParam("session_id", mChatSessionRandomChat.getSessionId().longValue())
                            .putParam("hint", type)
                            .putParam("distance", mDistance));
                    new KTask(this, MSG_ON_GET_HINT_MSG_SUCC).PostToUI(hint);
                }
                break;
            case MSG_ON_GET_HINT_MSG_SUCC:
                String msg = (String) data;
                // Unlike the other injected notices, this uses getSendMsgOwner (flag false), the
                // current time, and an EView type rendered with the hint layout and its text view.
                MoChatSystemMessage message = new MoChatSystemMessage(
                        getSendMsgOwner(),
                        msg,
                        Util.getCurrentTime(),
                        Configs.GetNextMsgIdToSend());
                message.setSystemMsgType(MoChatSystemMessage.TSystemMsgType.EView);
                message.setNeedCount(false);
                message.setNeedNotification(false);
                message.setRead(System.currentTimeMillis());
                message.setViewId(R.layout.chat_cafe_hint);
                message.setViewTextHolderId(R.id.hint_text);
                ChatMessagesManager.getIns().handleProtocolMessage(message);
                break;
            // datas[1] is the monet id; the friendship state is checked again so a reported
            // success that did not take effect still shows the failure alert.
            case ContactsManager.MSG_ADD_FRIEND_SUCCESS:
                // add friend result
                getChatActivity().dismissLoadingBar();
                Object[] datas = (Object[])data;
                int monetId = (Integer) datas[1];
                if (! TMonetPeerFriendShip.isFriendFromMySide(monetId)) {
                    CoreApp.ShowAlert(getChatActivity(), null, TSLProxy.trans("Failed to add. Please try again."),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, null);
                }
                new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                break;
            case ContactsManager.MSG_ADD_FRIEND_FAILURE:
                // add friend failure
                getChatActivity().dismissLoadingBar();
                CoreApp.ShowAlert(getChatActivity(), null, TSLProxy.trans("Failed to add. Please try again."),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, null);
                new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                break;
            default:
                break;
        }
    }



    /**
     * Runs on the timer thread. mLeftDuration is fixed from mDuration when the task is built and
     * drops by 1000 per run. Example with mDuration 3: runs at 0, 1 and 2 s post "00:03", "00:02",
     * "00:01"; at 3 s mLeftDuration is 0 and time-up is posted.
     */
    class CountDownTimerTask extends TimerTask {
        private long mLeftDuration = mDuration * 1000L;
        private long mRandomChatSessionId;

        public CountDownTimerTask(){
            mRandomChatSessionId = mSessionId;
        }

        @Override
        public void run() {
            // A different static id means a newer scene was created; this task cancels the shared
            // timer and itself instead of posting ticks into the wrong screen.
            if (mRandomChatSessionId != mSessionId){
                if (mCountDownTimer != null){
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                cancel();
            }else {
                if (mLeftDuration <= 0) {
                    new KTask(ChatSceneRandomChat.this, MSG_ON_COUNT_DOWN_TIME_UP).PostToUI(null);
                } else if (mHeaderCountDownTimeText != null) {
                    String time = formatCountDownTime(mLeftDuration);
                    new KTask(ChatSceneRandomChat.this, MSG_ON_COUNT_DOWN_ON_TICK).PostToUI(time);
                }
            }
            // Decremented on every run, including the stale case, so the remaining time keeps
            // tracking wall-clock seconds.
            mLeftDuration = mLeftDuration - 1000;
        }
    }

    /**
     * Fires on its own timer thread after the typing or recording timeout, reverting to the
     * default subtitle and asking the activity to refresh.
     */
    private class RandomChatTypingStatusReceiveTimeoutTask extends TimerTask {
        public void run() {
            mSubTitleType = MessageContentType.TYPE_DEFAULT;
            new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
        }
    }


    /**
     * The user info area opens the peer's profile with the random-chat source and action extras;
     * the back area asks for confirmation rather than leaving directly.
     */
    private View.OnClickListener mOnTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.user_info_layout) {
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_PROFILE_VIEW)
                        .putParam("target_id",mChatSessionRandomChat.getRandomChatRecipient().getMonetId())
                        .putParam("from","random_chat_profile"));
                Intent intent = new Intent(getChatActivity(), ChatCafeProfileActivity.class);
                intent.putExtra("EXT_FROM", "random_chat_profile");
                intent.putExtra("EXT_PEER_OBJECT", mChatSessionRandomChat.getRandomChatRecipient());
                intent.putExtra("EXT_ACTION_TYPE", 2);
                // Started for result, so the activity receives the outcome under
                // CODE_VIEW_PROFILE_FROM_RANDOM_CHAT.
                getChatActivity().startActivityForResult(intent, IProfileActivity.CODE_VIEW_PROFILE_FROM_RANDOM_CHAT);
            } else if (id == R.id.back_layout) {
                finishRandomChat();
            }
        }
    };

    @Override
    public boolean isSendSpamMsg() {
        return false;
    }

    @Override
    public boolean isQuitChatSession() {
        return  false;
     }

    @Override
    public void inviteUserToExistingGroupChat(ArrayList<Integer> arrayList) {}

    @Override
    public void clearChatPage() {}

    @Override
    public View.OnClickListener getOnTitleClickListener() {
        return mOnTitleClickListener;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void addFriend(MonetPeer2 peer2) {
        int senderId = mChatSessionRandomChat.getMonetId();
        int recipientId = peer2.getMonetId();
    }

    @Override
    public void updatePublicGroupMuteHeaderView(View pubGroupMM) {

    }

    @Override
    public void RegisterUserOnlineStatus(boolean isCurrentDisplayFriendsOnly) {

    }

    @Override
    public MsgOwnerRandomChat getSendMsgOwner() {
        // Owner flag false marks messages sent from this side; a new owner object is built on each
        // call.
        return new MsgOwnerRandomChat(mChatSessionRandomChat.getMonetId(),mChatSessionRandomChat.getSessionId().longValue(),false);
    }

    @Override
    public boolean getIsGuideMode(){
        // Evaluated afresh on each call, so once either guide listener path sets the sent
        // preference, layout, start and stop stop driving the guide.
        MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(mChatSessionRandomChat.getRandomChatRecipient().getMonetId());
        return peer != null
                && peer.isMyHelper()
                && !SharedPreferencesFactory.getIsSentDejaShout(getChatActivity())
                && StickerShopManager.getIns().isHaveAvailableStickerSet();
    }

    @Override
    public void onRootViewLayout() {
        // Creates and shows the guide dialog once, then on every layout pass sends it fresh
        // rectangles for the input box, emoji button and first sticker, with null for any that are
        // not visible.
        if (getIsGuideMode()){
            if (mGuideDialog == null){
                getChatActivity().setKeepScreenStatus(true);
                mGuideDialog = new ChatGuideStickerShotDialog(getChatActivity());
                mGuideDialog.setGuideEventListener(mGuideEventListener);
                mGuideDialog.show();
                mGuideDialog.nextStep();
            }
            Rect inputRect = new Rect();
            Rect emojiRect = new Rect();
            Rect stickerRect = new Rect();
            boolean inputVisible = getChatActivity().getInputView().getEditTextRect(inputRect);
            // The sticker rectangle counts only while the emoticon panel is open, so the guide can
            // tell whether that step is on screen.
            boolean stickerVisible = getChatActivity().getInputView().isEmoticonsVisible()
                    && getChatActivity().getInputView().getFirstStickerRect(stickerRect);
            boolean emojiVisible = getChatActivity().getInputView().getEmojiButtonRect(emojiRect);
            int statusBarHeight = Util.getStatusBarHeight(getChatActivity());
            mGuideDialog.setRect(
                    inputVisible ? inputRect:null,
                    emojiVisible ? emojiRect:null,
                    stickerVisible ? stickerRect:null,
                    statusBarHeight);
        }
    }

    @Override
    public void onStart() {
        // Re-shows the countdown hidden by onStop, clears chat notifications and disables them,
        // and re-enables sending for this session; finishRandomChat reverses the last two.
        if (getIsGuideMode() && mGuideDialog != null){
            mGuideDialog.resume();
        }
        if (mCountDownView != null) {
            mCountDownView.setVisibility(View.VISIBLE);
        }
        NotificationTool.clearAllChatNotification();
        NotificationTool.setIsNotificationEnable(false);
        ChatSessionManager.getInst().setRandomChatSendMsgAvailable(mChatSessionRandomChat.getSessionId(),true);
    }

    @Override
    public void onStop() {
        // Only the header is hidden; the countdown timer keeps running while the page is stopped.
        if (getIsGuideMode() && mGuideDialog != null){
            mGuideDialog.pause();
        }
        if (mCountDownView != null) {
            mCountDownView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the network error dialog as a side effect when it returns false.
     */
    protected boolean checkNetwork() {
        if (NetworkStateManager.isConnected()) {
            return true;
        }
        new NetWorkErrorDialog(getChatActivity(), false, false).show();
        return false;
    }

    @Override
    public void doUnBlockOperation() {
        getChatActivity().showLoadingBar(null);
        new BlockUnblockUsersRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(int requestHandlerID, int msgToUIWhenSucc, Object responseObj, AARequestWrapper requestWrapper) {
                new KTask(ChatSceneRandomChat.this, MSG_UNBLOCK_USER_RESULT).PostToUI(responseObj);
            }

            @Override
            public void onFailed(int requestHandlerID, int msgToUIWhenFailed, int requestResoponseCode, AARequestWrapper requestWrapper) {
                new KTask(ChatSceneRandomChat.this, MSG_UNBLOCK_USER_RESULT).PostToUI(null);
            }
        }, mChatSessionRandomChat.getRandomChatRecipient().getMonetId()).send();
    }

    /**
     * Removes the session and finishes with result 2, the same result the rematch path uses.
     */
    private void finishRandomChatWhenConfirmTimeOut(){
        ChatSessionManager.getInst().handleOnRemoveChatSession(mChatSessionRandomChat, true);
        getChatActivity().setResult(2);
        finishChat();
    }

    private void finishRandomChatWhenConfirmRematch(){
        ChatSessionManager.getInst().handleOnRemoveChatSession(mChatSessionRandomChat, true);
        getChatActivity().setResult(2);
        finishChat();
    }

    /**
     * Only asks for confirmation; the OK and Cancel buttons post MSG_CONFORM_DIALOG_POSITIVE_QUIT
     * and MSG_CONFORM_DIALOG_NEGATIVE_QUIT.
     */
    public void finishRandomChat() {
        new ConfirmDialog(this, MSG_CONFORM_DIALOG_POSITIVE_QUIT, MSG_CONFORM_DIALOG_NEGATIVE_QUIT, 0, 0, null).
            Show(getChatActivity(),
                null,
                TSLProxy.trans("Do you want to leave the chat and rematch?"),
                TSLProxy.trans("OK"), TSLProxy.trans("Cancel"), null, false);
    }

    /**
     * Removes the session first, then reports elapsed time with reason 4, sets result 1 and closes
     * the page.
     */
    public void finishRandomChatWhenBlockSucess() {
        ChatSessionManager.getInst().handleOnRemoveChatSession(mChatSessionRandomChat, true);
        finishRandomChat(getSessionDuration(), 4);
        getChatActivity().setResult(1);
        finishChat();
    }

    /**
     * Reason codes used in this class are 0 for quit or rematch, 1 for time up and 4 for block.
     * The timer is cancelled first so no tick or time-up follows the end report. A session id of 0
     * skips the server end call, and endSession also skips -1.
     */
    private void finishRandomChat(int duration,int reason){
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (mChatSessionRandomChat.getSessionId().longValue() != 0) {
            MoLog.e(TAG, "end session in finish RandomChat action :" + mChatSessionRandomChat.getSessionId());
            endSession(mChatSessionRandomChat.getSessionId(), reason, duration);
        }
        if (mCountDownView != null) {
            mCountDownView.setVisibility(View.GONE);
        }
        // Undoes what onStart set: this session can no longer send, and notifications are enabled
        // again.
        ChatSessionManager.getInst().setRandomChatSendMsgAvailable(mChatSessionRandomChat.getSessionId(),false);
        NotificationTool.setIsNotificationEnable(true);
    }

    private void doReportOperation() {
        if(checkNetwork()) {
            // The dialog reports the chosen reason back through MSG_ID_REPORT_SUBMIT with its
            // index in arg1.
            AbuseReportDialog.getInstance().report(getChatActivity(), MSG_ID_REPORT_SUBMIT, new KWeakTask(this), null);
        }
    }

    private void doBlockOperation() {
        // The Block button posts MSG_CONFORM_BLOCK_USER; Cancel posts id 0, which handlerTask
        // ignores.
        new ConfirmDialog(this, MSG_CONFORM_BLOCK_USER,0,0,0,null).Show(getChatActivity(), "", String.format(TSLProxy.trans("Block [%s]?"), mChatSessionRandomChat.getRandomChatRecipient().getName()), TSLProxy.trans("Block"), TSLProxy.trans("Cancel"),null);
    }

    private void doAddBlockOperation() {
        if (checkNetwork()) {
            // Logged only when online, after the check, unlike the report statistic.
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_BLOCK).putParam("target_id",mChatSessionRandomChat.getRandomChatRecipient().getMonetId()).putParam("from","random_chat"));
            getChatActivity().showLoadingBar(null);
            new BlockBlockUsersRequest(new IRequestHandler() {
                @Override
                public void onSucceeded(int requestHandlerID, int msgToUIWhenSucc, Object responseObj, AARequestWrapper requestWrapper) {
                    new KTask(ChatSceneRandomChat.this, MSG_BLOCK_USER_RESULT).PostToUI(responseObj);
                }

                @Override
                public void onFailed(int requestHandlerID, int msgToUIWhenFailed, int requestResoponseCode, AARequestWrapper requestWrapper) {
                    new KTask(ChatSceneRandomChat.this, MSG_BLOCK_USER_RESULT).PostToUI(null);
                }
            }, mChatSessionRandomChat.getRandomChatRecipient().getMonetId()).send();
        }
    }

    /**
     * The -1 guard matches the static mSessionId default; results come back to this scene through
     * a KWeakTask.
     */
    private void endSession(long sessionId, int resultCode, int duration) {
        if (sessionId != -1){
            RandomChatManager.getInst().handlerOnRandomChatEndSession(
                    new KWeakTask(this), sessionId, resultCode, duration, true);
        }
    }

    public boolean isSessionEnd() {
        return isSessionEnd;
    }

    public void setSessionEnd(boolean sessionEnd) {
        isSessionEnd = sessionEnd;
    }

    /**
     * Elapsed seconds are mDuration minus the remaining whole seconds. Example: mDuration 180 with
     * 50.4 s left gives 180 - 50 = 130. If the finish time has passed or was never set, the full
     * mDuration is returned.
     */
    private int getSessionDuration() {
        int duration = mDuration;
        if (mFinishTimeMillis > Util.getCurrentTime()) {
            duration -= (int) ((mFinishTimeMillis - Util.getCurrentTime()) / 1000);
        }
        return duration;
    }

    /**
     * Cancels the countdown before finishing so the timer cannot post ticks or time-up into a
     * closed activity.
     */
    private void finishChat() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        getChatActivity().finish();
    }

    /**
     * Both ending callbacks set the sent preference, which turns getIsGuideMode false, release
     * keep-screen and drop the dialog so a later layout pass can create it again only if guide
     * mode returns.
     */
    private ChatGuideStickerShotDialog.GuideEventListener mGuideEventListener = new ChatGuideStickerShotDialog.GuideEventListener() {
        @Override
        public void onSkip() {
            SharedPreferencesFactory.setIsSentDejaShout(CoreApp.getInst(), true);
            getChatActivity().setKeepScreenStatus(false);
            mGuideDialog.dismiss();
            mGuideDialog = null;
            // Clears any text the guide typed into the input box through inputText.
            getChatActivity().getInputView().setInputBoxText("");
        }

        @Override
        public void showKeyboard() {
            Util.showSoftKeyboard(getChatActivity());
        }

        @Override
        public void showSmilyPanel() {
            // Passes the first sticker of the first available set to the dialog before opening the
            // emoticon panel, so the guide can point at it.
            mGuideDialog.setSticker(getChatActivity().getInputView().getFirstStickerInFirstAvailableSet());
            getChatActivity().getInputView().showDejaEmotion();
        }

        @Override
        public void inputText(String text) {
            getChatActivity().getInputView().setInputBoxText(text);
        }

        @Override
        public void sendDejaShoutAndEnd() {
            // The sticker tap is simulated before the dialog is dismissed, so the guided message
            // is sent while the guide is still on screen.
            getChatActivity().getInputView().simulateFirstStickerClick();
            mGuideDialog.dismiss();
            mGuideDialog = null;
            getChatActivity().setKeepScreenStatus(false);
            SharedPreferencesFactory.setIsSentDejaShout(CoreApp.getInst(), true);
        }
    };

}
