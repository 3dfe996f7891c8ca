/*
 * Drives the one-to-one chat screen with a single peer. It builds the title's subtitle and icon
 * from the peer's block, online, typing and recording state, and shows a stranger banner with add,
 * block and report buttons. It also runs the first-time sticker guide. Button clicks and server
 * callbacks become numbered tasks that return through handlerTask, which dismisses the loading
 * bar, updates local block state and asks ChatActivity to refresh. Observer events update the
 * peer's online flag and the typing or recording state, which a Timer resets to the default after
 * 15 or 60 seconds without news.
 */
package fentario.mchatcore.ui.chat.scene;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.MessageContentType;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerFriendShip;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.BlockBlockUsersRequest;
import fentario.mchatcore.net.http.fun.BlockUnblockUsersRequest;
import fentario.mchatcore.net.http.fun.FeedbackAbuseReportRequest;
import fentario.mchatcore.net.monet.fun1.TaskV1RegisterUserOnline;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.activity.ChatActivity;
import fentario.mchatcore.ui.activity.FriendVerificationActivity;
import fentario.mchatcore.ui.activity.ProfileAcitivity;
import fentario.mchatcore.ui.activity.SettingPrivacyActivity;
import fentario.mchatcore.ui.dialog.AbuseReportDialog;
import fentario.mchatcore.ui.dialog.ChatGuideStickerShotDialog;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

public class ChatScenePrivate extends ChatSceneBase implements ITaskHandler, FentarioObserver, View.OnClickListener {

    /**
     * Milliseconds a "Recording..." subtitle may stay up without a newer event before the timeout
     * task resets it.
     */
    private static final int RECORDING_STATUS_RECEIVE_TIME_OUT = 60000;
    /**
     * Milliseconds a "Typing..." subtitle may stay up; shorter than the recording timeout.
     */
    private static final int TYPING_STATUS_RECEIVE_TIME_OUT = 15000;

    /**
     * Task ids for handlerTask are offsets from 0x2000 (8192), so they cover 8192..8199. They are
     * not declared in value order: REPORT_USER_FAILURE is +2. Any new id must stay distinct from
     * these and from ContactsManager.MSG_ADD_FRIEND_SUCCESS and MSG_ADD_FRIEND_FAILURE (17752 and
     * 17753), which share the same switch.
     */
    private static final int MSG_ID_REPORT_SUBMIT = 0x2000;
    private static final int MSG_UNBLOCK_USER_RESULT = MSG_ID_REPORT_SUBMIT + 1;
    private static final int MSG_CONFOR_BLOCK_USER = MSG_ID_REPORT_SUBMIT + 3;

    private static final int MSG_BLOCK_USER_RESULT = MSG_ID_REPORT_SUBMIT + 4;
    private static final int MSG_BLOCK_USER_SUCCESS = MSG_ID_REPORT_SUBMIT + 5;
    private static final int MSG_REPORT_USER_FAILURE = MSG_ID_REPORT_SUBMIT + 2;
    private static final int MSG_REPORT_USER_SUCCESS = MSG_ID_REPORT_SUBMIT + 6;
    private static final int MSG_GOTO_PRIVACY_SETTING = MSG_ID_REPORT_SUBMIT + 7;

    /**
     * Every peer id, name and friendship flag in this class is read through this session, so
     * replacing it in updateChatSession retargets all later calls.
     */
    private ChatSessionPrivate mChatSessionPrivate = null;
    /**
     * Volatile because the timer thread writes it in TypingStatusReceiveTimeoutTask while
     * GetSubTitle reads it without holding the monitor.
     */
    private volatile MessageContentType mSubTitleType = MessageContentType.TYPE_DEFAULT;
    /**
     * Non-null only while a typing or recording timeout is pending; it is only assigned inside
     * synchronized code on this scene.
     */
    private Timer mTypingStatusReceiveTimer = null;
    /**
     * The banner views stay null until the first updateAddFriendHeaderView call; mHeaderAddFriend
     * being null is the signal that they still need lookup and wiring.
     */
    private Button mHeaderAddFriend = null;
    private Button mHeaderBlockFriend = null;
    private Button mHeaderReportFriend = null;
    private TextView mHeaderNotFriendTip = null;
    /**
     * Null whenever the sticker guide is not on screen; onRootViewLayout creates it, and both
     * guide listener exits dismiss it and null it again.
     */
    private ChatGuideStickerShotDialog mGuidDialog;

    /**
     * Handles both title areas: the user info area logs a profile view and opens the peer's
     * profile, and the back area closes the chat page.
     */
    private View.OnClickListener mOnTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.user_info_layout) {
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_PROFILE_VIEW).putParam("target_id", mChatSessionPrivate.getPrivateRecipient().getMonetId()).putParam("from", "chat.chat_info"));

                Intent intentProfile = new Intent(ChatScenePrivate.this.getChatActivity(), ProfileAcitivity.class);
                intentProfile.putExtra("EXT_FROM", "group_chat.info");
                intentProfile.putExtra("EXT_PEER_ID", mChatSessionPrivate.getPrivateRecipient().getMonetId());
                intentProfile.putExtra("EXT_ACTION_TYPE", 1);
                ChatScenePrivate.this.getChatActivity().startActivity(intentProfile);
            } else if (id == R.id.back_layout) {
                ChatScenePrivate.this.getChatActivity().finishThisPage();
            }
        }

    };

    /**
     * Seeds the subtitle type from the session's stored content type, so a typing or recording
     * state already held by the session shows on first render.
     */
    public ChatScenePrivate(ChatActivity chatActivity, ChatSessionPrivate chatSession) {
        super(chatActivity);
        mChatSessionPrivate = chatSession;
        mSubTitleType = mChatSessionPrivate.getPrivateMessageContentType();
    }

    @Override
    public void registerEvent() {
        // Passes this scene to AutoEventRegistration; the events it should receive are listed by
        // getEventArrayList.
        AutoEventRegistration.registerEvent(this);
    }

    @Override
    public void unregisterEvent() {
        AutoEventRegistration.unregisterEvent(this);
    }

    @Override
    public ChatSessionBase getChatSessionBase() {
        return mChatSessionPrivate;
    }

    @Override
    public String GetSubTitle() {
        // Precedence is blocked, then online, then last seen. Example: a blocked peer who is
        // online still shows "Blocked". A null recipient yields an empty subtitle.
        MonetPeer2 member = mChatSessionPrivate.getPrivateRecipient();
        if (null == member) {
            return "";
        }

        if (BlockManager.getIns().isBlocked(member.getMonetId())) {
            return TSLProxy.trans(TSLProxy.trans("Blocked"));
        }
        if (member.getIsOnline()) {
            if (NetworkStateManager.isConnected()) {
                // An online peer with no network connection skips this switch and gets an empty
                // subtitle.
                switch (mSubTitleType) {
                    case TYPE_DEFAULT:
                        return TSLProxy.trans("Online");
                    case TYPE_TYPING:
                        // This render has a side effect: each call while typing restarts the 15 s
                        // timer, so the timeout counts from the latest render.
                        restartTypingStatusTimer(TYPING_STATUS_RECEIVE_TIME_OUT);
                        return TSLProxy.trans ("Typing...");
                    case TYPE_RECORDING:
                        restartTypingStatusTimer(RECORDING_STATUS_RECEIVE_TIME_OUT);
                        return TSLProxy.trans ("Recording...");
                }
            }
        } else {
            // Last seen needs a positive login time and the hide setting at 0, which is also its
            // default. With a time of 0 or hiding set to 1, an offline peer shows "".
            if (member.getLastLoginTime() > 0 && SharedPreferencesFactory.getHideLastSeenConfig(getChatActivity(), 0) == 0) {
                return String.format(TSLProxy.trans ("Last Seen %s"), TimeUtil.getUserStatusDisplayTime(member.getLastLoginTime()));
            }
        }

        return "";
    }

    @Override
    public int GetSubTitleDrawableId() {
        // Returns 0 when no icon applies. Blocking wins over online, and the online dot also needs
        // a network connection, matching GetSubTitle.
        MonetPeer2 member = mChatSessionPrivate.getPrivateRecipient();
        if (member != null) {
            if (BlockManager.getIns().isBlocked(member.getMonetId())) {
                return R.drawable.ic_block_chat_title;
            } else if (NetworkStateManager.isConnected() && member.getIsOnline()) {
                return R.drawable.dj_online;
            }
        }
        return 0;
    }

    @Override
    public void updateChatSession(ChatSessionBase base) {
        // The cast throws ClassCastException if a session of another kind is passed.
        mChatSessionPrivate = (ChatSessionPrivate) base;
    }

    @Override
    public boolean isBlocked() {
        // Asks BlockManager's local state, which changes in handlerTask after the block or unblock
        // request answers.
        return BlockManager.getIns().isBlocked(mChatSessionPrivate.getPrivateRecipient().getMonetId());
    }
    @Override
    public void RegisterUserOnlineStatus(boolean isOnline) {
        // Starts a task for the recipient's id with the given flag; the result is not read here.
        new TaskV1RegisterUserOnline(mChatSessionPrivate.getPrivateRecipient().getMonetId(), isOnline).start();
    }

    /**
     * Delegates to ChatSessionManager with this private session and true.
     */
    @Override
    public void removeChatSession() {
        //handle remove chat session.
        ChatSessionManager.getInst().handleOnRemoveChatSession(mChatSessionPrivate, true);
    }

    @Override
    public void updateAddFriendHeaderView(View addFriendHeader) {
        // Showing the add-friend banner always hides the random-chat countdown layout first.
        getChatActivity().findViewById(R.id.dj_chat_random_chat_countdown_layout).setVisibility(View.GONE);
        View addFriendLayout = getChatActivity().findViewById(R.id.dj_chat_add_friend_layout);
        addFriendLayout.setVisibility(View.VISIBLE);
        // Looks up and wires the banner views only once. Each button starts hidden, gets its
        // translated label, and routes clicks to onClick.
        if (this.mHeaderAddFriend == null) {
            mHeaderNotFriendTip = (TextView) addFriendLayout.findViewById(R.id.chat_not_friend_tip_textview);
            this.mHeaderAddFriend = (Button) addFriendLayout.findViewById(R.id.chatHeaderAddFriend);
            this.mHeaderAddFriend.setVisibility(View.GONE);
            mHeaderAddFriend.setText(TSLProxy.trans("Add"));
            this.mHeaderAddFriend.setOnClickListener(this);
            this.mHeaderBlockFriend = (Button) addFriendLayout.findViewById(R.id.chatHeaderBlockFriend);
            mHeaderBlockFriend.setVisibility(View.GONE);
            mHeaderBlockFriend.setText(TSLProxy.trans("Block"));
            mHeaderBlockFriend.setOnClickListener(this);
            mHeaderReportFriend = (Button) addFriendLayout.findViewById(R.id.chatHeaderReportFriend);
            mHeaderReportFriend.setVisibility(View.GONE);
            mHeaderReportFriend.setText(TSLProxy.trans("Report"));
            mHeaderReportFriend.setOnClickListener(this);
        }
        if (mHeaderNotFriendTip != null) {
            mHeaderNotFriendTip.setText(String.format(TSLProxy.trans("%s is not your friend yet."), mChatSessionPrivate.getName()));
        }
        if (this.mHeaderAddFriend != null) {
            if (mChatSessionPrivate.getPrivateRecipient().isFriendFromMySide() || SharedPreferencesFactory.getPrivacyFriendRequestConfig(getChatActivity(), 1) != 1) {
                addFriendLayout.setVisibility(View.GONE);
                mHeaderNotFriendTip.setVisibility(View.GONE);
                this.mHeaderAddFriend.setVisibility(View.GONE);
                this.mHeaderBlockFriend.setVisibility(View.GONE);
                this.mHeaderReportFriend.setVisibility(View.GONE);
            } else {
                // When the peer is blocked the block button is hidden, and the whole banner layout
                // is set GONE.
                if (isBlocked()) {
                    addFriendLayout.setVisibility(View.GONE);
                    mHeaderNotFriendTip.setVisibility(View.VISIBLE);
                    this.mHeaderAddFriend.setVisibility(View.VISIBLE);
                    this.mHeaderBlockFriend.setVisibility(View.GONE);
                    this.mHeaderReportFriend.setVisibility(View.VISIBLE);
                } else {
                    addFriendLayout.setVisibility(View.VISIBLE);
                    mHeaderNotFriendTip.setVisibility(View.VISIBLE);
                    this.mHeaderAddFriend.setVisibility(View.VISIBLE);
                    this.mHeaderBlockFriend.setVisibility(View.VISIBLE);
                    this.mHeaderReportFriend.setVisibility(View.VISIBLE);
                }


            }
        }
    }

    @Override
    public void doUnBlockOperation() {
        // Sends the unblock request without a network check, unlike the add, block and report
        // paths.
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_UNBLOCK).putParam("from", "chat").putParam("uid", mChatSessionPrivate.getPrivateRecipient().getMonetId()));
        // The loading bar shown here is dismissed in handlerTask's MSG_UNBLOCK_USER_RESULT case.
        getChatActivity().showLoadingBar(null);
        new BlockUnblockUsersRequest(new IRequestHandler() {


            @Override
            public void onSucceeded(int i, int i1, Object o, AARequestWrapper aaRequestWrapper) {
                // Success posts the response object and failure posts null, so handlerTask tells
                // the two apart only by whether result is null.
                new KTask(ChatScenePrivate.this, MSG_UNBLOCK_USER_RESULT).PostToUI(o);
            }

            @Override
            public void onFailed(int i, int i1, int i2, AARequestWrapper aaRequestWrapper) {
                new KTask(ChatScenePrivate.this, MSG_UNBLOCK_USER_RESULT).PostToUI(null);
            }
        }, mChatSessionPrivate.getPrivateRecipient().getMonetId()).send();
    }

    /**
     * Reached only from handlerTask's MSG_CONFOR_BLOCK_USER case. With no network it shows the
     * error dialog and sends nothing.
     */
    private void doAddBlockOperation() {
        if (checkNetwork()) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_BLOCK).putParam("from", "stranger_banner").putParam("target_id", mChatSessionPrivate.getPrivateRecipient().getMonetId()));
            getChatActivity().showLoadingBar(null);
            new BlockBlockUsersRequest(new IRequestHandler() {
                @Override
                public void onSucceeded(int i, int i1, Object o, AARequestWrapper aaRequestWrapper) {
                    // Same null convention as unblock: a non-null result means the block
                    // succeeded.
                    new KTask(ChatScenePrivate.this, MSG_BLOCK_USER_RESULT).PostToUI(o);
                }

                @Override
                public void onFailed(int i, int i1, int i2, AARequestWrapper aaRequestWrapper) {
                    new KTask(ChatScenePrivate.this, MSG_BLOCK_USER_RESULT).PostToUI(null);
                }
            }, mChatSessionPrivate.getPrivateRecipient().getMonetId()).send();

        }
    }

    /**
     * There are three paths. If the peer already has me as a friend, the add runs directly. If the
     * peer requires verification, FriendVerificationActivity opens with no loading bar. Otherwise
     * the add runs directly. The loading bar on the direct paths is dismissed in handlerTask cases
     * MSG_ADD_FRIEND_SUCCESS and MSG_ADD_FRIEND_FAILURE. Log ID_CHAT_PAGE_ADD_CONTACTS is written on all three paths, but only when the network check
     * passed.
     */
    private void doAddOperation() {
        if (checkNetwork()) {
            MonetPeer2 monetPeer = mChatSessionPrivate.getPrivateRecipient();
            if (monetPeer.isFriendFromOppSide()) {
                //friend auto approve no need ask
                getChatActivity().showLoadingBar(null);
                // The peer is passed by monet id only; the outcome comes back to this scene's
                // handlerTask as ContactsManager.MSG_ADD_FRIEND_SUCCESS or MSG_ADD_FRIEND_FAILURE.
                ContactsManager.getIns().addFriend(this, monetPeer.getMonetId(), "", true,0);
            } else if (monetPeer.getFriendRequestSetting()) {
                Intent intent = new Intent(getChatActivity(), FriendVerificationActivity.class);
                intent.putExtra("EXT_PEER_OBJECT", monetPeer);
                getChatActivity().startActivity(intent);

            } else {
                getChatActivity().showLoadingBar(null);
                ContactsManager.getIns().addFriend(this, monetPeer.getMonetId(), "", true,0);
            }
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_PAGE_ADD_CONTACTS).putParam("target_id", mChatSessionPrivate.getPrivateRecipient().getMonetId()));
        }
    }

    /**
     * The ID_SOCIAL_BLOCK log is written on every click, before the user confirms or cancels, and
     * before any network check.
     */
    private void doBlockOperation() {
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_BLOCK).putParam("from", "chat").putParam("uid", mChatSessionPrivate.getPrivateRecipient().getMonetId()));
        // The dialog is given this scene and MSG_CONFOR_BLOCK_USER; handlerTask maps that id to
        // doAddBlockOperation.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, MSG_CONFOR_BLOCK_USER, 0, 0, 0, null);
        confirmDialog.Show(getChatActivity(), "", String.format(TSLProxy.trans("Block [%s]?"), mChatSessionPrivate.getPrivateRecipient().getName()), TSLProxy.trans("Block"), TSLProxy.trans("Cancel"), null);
    }

    private void doReportOperation() {
        if (checkNetwork()) {
            AbuseReportDialog abuseReportDialog = AbuseReportDialog.getInstance();
            // The reason chosen in the report dialog arrives in handlerTask as
            // MSG_ID_REPORT_SUBMIT, with the reason index in arg1.
            abuseReportDialog.report(getChatActivity(), MSG_ID_REPORT_SUBMIT, new KWeakTask(ChatScenePrivate.this), null);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three banner buttons wired in updateAddFriendHeaderView; other view ids
        // are ignored.
        int id = v.getId();
        if (id == R.id.chatHeaderAddFriend) {
            doAddOperation();
        } else if (id == R.id.chatHeaderBlockFriend) {
            doBlockOperation();
        } else if (id == R.id.chatHeaderReportFriend) {
            doReportOperation();
        }

    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        // Each of the six events listed here has a case in onNotify; a new event must be added in
        // both places.
        ArrayList<Integer> eventList = new ArrayList<Integer>();
        eventList.add(EventType.ID_ON_USER_ONLINE_STATUS_CHANGED);
        eventList.add(EventType.ID_CHAT_MESSAGE_TYPING_CHANGE);
        eventList.add(EventType.ID_CHAT_MESSAGE_RECORDING_CHANGE);
        eventList.add(EventType.ID_ON_DELETE_PHONE_FRIENDS);
        eventList.add(EventType.ID_ON_DELETE_SOCIAL_FRIENDS);
        eventList.add(EventType.ID_ON_PHONE_NUMBER_DELETED);
        return eventList;
    }

    @Override
    public void onNotify(Object sender, int event, Object... params) {
        switch (event) {
            // user online status change
            case EventType.ID_ON_USER_ONLINE_STATUS_CHANGED:
                // The params layout is userId as Integer, online as Boolean, and time as Long; a
                // missing or null entry makes the unboxing throw.
                int userId = (Integer) params[0];
                if (mChatSessionPrivate.getMonetId() == userId) {
                    // The builder copies the recipient, sets the online state, and merges it back
                    // into the same recipient object, so the session sees the change in place.
                    MonetPeerBuild builder = new MonetPeerBuild(mChatSessionPrivate.getPrivateRecipient());
                    builder.setIsOnline((Boolean) params[1], (Long) params[2]);
                    builder.megerTo(mChatSessionPrivate.getPrivateRecipient());
                    // The refresh goes to ChatActivity's task queue rather than touching views
                    // directly.
                    new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                }
                break;
            // typing status change
            case EventType.ID_CHAT_MESSAGE_TYPING_CHANGE:
                int typingId = (Integer) params[0];
                if (mChatSessionPrivate.getMonetId() == typingId) {
                    // params[1] is a Byte status: 1 starts the typing state and 2 ends it.
                    updateSubTitleType((Byte) params[1], MessageContentType.TYPE_TYPING);
                    new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                }
                break;
            // recording status change
            case EventType.ID_CHAT_MESSAGE_RECORDING_CHANGE:
                int recordingId = (Integer) params[0];
                if (mChatSessionPrivate.getMonetId() == recordingId) {
                    updateSubTitleType((Byte) params[1], MessageContentType.TYPE_RECORDING);
                    new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                }
                break;
            // friendship of some peers changed
            case EventType.ID_ON_DELETE_PHONE_FRIENDS:
            case EventType.ID_ON_DELETE_SOCIAL_FRIENDS:
                // The list holds the monet ids whose friendship was deleted; if this chat's peer
                // is among them, the activity is told to close.
                List<Integer> relationshipChangedPeers = (List<Integer>) params[0];
                // The break leaves only the for loop. At most one MSG_FORCE_CLOSE task is posted per
                // event, even when the id appears more than once in the list.
                for (int monetId : relationshipChangedPeers) {
                    if (mChatSessionPrivate.getMonetId() == monetId) {
                        new KTask(getChatActivity(), ChatActivity.MSG_FORCE_CLOSE).PostToUI(null);
                        break;
                    }
                }
                break;
            case EventType.ID_ON_PHONE_NUMBER_DELETED:
                // Applies to any phone number deletion, with no check on whose number was removed.
                new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                break;
        }
    }

    @Override
    public void handlerTask(int task, int arg1, int arg2, Object result) {
        // Handles this file's eight task ids plus ContactsManager's two add-friend results. The
        // callbacks above post to it, so it is where the loading bar is always dismissed.
        switch (task) {
            case MSG_REPORT_USER_SUCCESS:
                getChatActivity().dismissLoadingBar();
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_REPORT_SUBMIT_OK).putParam("from", "profile").putParam("uid", mChatSessionPrivate.getPrivateRecipient().getMonetId()));
                CoreApp.ShowAlert(getChatActivity(), null, TSLProxy.trans("Thank you for your report. We will investigate if the user has violated any of our policies."), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The privacy hint appears only once: the flag defaults to true and is
                        // cleared before the dialog shows.
                        if(SharedPreferencesFactory.getIsFirstReportFriendSuccess(getChatActivity(),true)){
                            SharedPreferencesFactory.setIsFirstReportFriendSuccess(getChatActivity(),false);
                            ConfirmDialog confirmDialog = new ConfirmDialog(ChatScenePrivate.this, MSG_GOTO_PRIVACY_SETTING, 0, 0, 0, null);
                            confirmDialog.Show(getChatActivity(),"",TSLProxy.trans("If you don't want to be disturbed by strangers, go to Me->Settings->Privacy to hide from strangers."),TSLProxy.trans("Settings"),TSLProxy.trans("OK"),null);
                        }
                    }
                }, null);
                break;
            case MSG_REPORT_USER_FAILURE:
                getChatActivity().dismissLoadingBar();
                CoreApp.ShowAlert(getChatActivity(), null, TSLProxy.trans("Failed to report. Please try again."), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, null);
                break;

            case MSG_ID_REPORT_SUBMIT:
                // arg1 is an index into the report dialog's reason list, turned into the reason id
                // sent to the server.
                String reason = AbuseReportDialog.getInstance().getReasonIdByIndex(arg1);
                // The report is logged before the network check, so it is recorded even when no
                // request is sent.
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_REPORT).putParam("from", "stranger_banner").putParam("target_id", mChatSessionPrivate.getPrivateRecipient().getMonetId()).putParam("reason", reason));
                if (checkNetwork()) {
                    getChatActivity().showLoadingBar(null);
                    new FeedbackAbuseReportRequest(new IRequestHandler() {
                        @Override
                        public void onSucceeded(int i, int i1, Object o, AARequestWrapper aaRequestWrapper) {
                            new KTask(ChatScenePrivate.this, MSG_REPORT_USER_SUCCESS).PostToUI(null);
                        }

                        @Override
                        public void onFailed(int i, int i1, int i2, AARequestWrapper aaRequestWrapper) {
                            new KTask(ChatScenePrivate.this, MSG_REPORT_USER_FAILURE).PostToUI(null);
                        }
                    }, mChatSessionPrivate.getPrivateRecipient().getMonetId(), reason).send();

                }
                break;
            case MSG_BLOCK_USER_RESULT:
                getChatActivity().dismissLoadingBar();
                // A null result means onFailed ran, so local block state and the success log are
                // skipped.
                if (result != null) {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_BLOCK_OK).putParam("from", "chat").putParam("uid", mChatSessionPrivate.getPrivateRecipient().getMonetId()));
                    // Local block state changes only after the server confirms, so GetSubTitle and
                    // isBlocked keep the old state until then.
                    BlockManager.getIns().block(mChatSessionPrivate.getPrivateRecipient().getMonetId());
                    CoreApp.ShowAlert(getChatActivity(), null, String.format(TSLProxy.trans("[%s] is blocked."), mChatSessionPrivate.getPrivateRecipient().getName()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing the "is blocked" alert is what leads to the one-time
                            // privacy hint in MSG_BLOCK_USER_SUCCESS.
                            new KTask(ChatScenePrivate.this, MSG_BLOCK_USER_SUCCESS).PostToUI(null);
                        }
                    }, null);

                } else {
                    CoreApp.ShowAlert(getChatActivity(), null, TSLProxy.trans("Failed to block. Please try again."), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, null);

                }
                // Called directly instead of posted, so the refresh runs right away on both the
                // success and failure paths.
                getChatActivity().handlerTask(ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED, 0, 0, null);
                break;
            case MSG_BLOCK_USER_SUCCESS:
                // Shares the privacy hint with the report flow, but uses its own once-only flag.
                if(SharedPreferencesFactory.getIsFirstBlockFriendSuccess(getChatActivity(),true)){
                    SharedPreferencesFactory.setIsFirstBlockFriendSuccess(getChatActivity(),false);
                    ConfirmDialog confirmDialog = new ConfirmDialog(ChatScenePrivate.this, MSG_GOTO_PRIVACY_SETTING, 0, 0, 0, null);
                    confirmDialog.Show(getChatActivity(),"",TSLProxy.trans("If you don't want to be disturbed by strangers, go to Me->Settings->Privacy to hide from strangers."),TSLProxy.trans("Settings"),TSLProxy.trans("OK"),null);
                }
                break;
            case MSG_CONFOR_BLOCK_USER:
                doAddBlockOperation();
                break;
            case MSG_UNBLOCK_USER_RESULT:
                getChatActivity().dismissLoadingBar();
                if (result != null) {
                    // The success log and the local unblock happen only for a non-null result; the
                    // failure path logs ID_SOCIAL_UNBLOCK_FAILED instead.
                    BlockManager.getIns().unblock(mChatSessionPrivate.getPrivateRecipient().getMonetId());
                    CoreApp.ShowShortNote(String.format(TSLProxy.trans("%s is unblocked"), mChatSessionPrivate.getPrivateRecipient().getName()));
                } else {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_UNBLOCK_FAILED).putParam("from", "chat").putParam("uid", mChatSessionPrivate.getPrivateRecipient().getMonetId()));
                    CoreApp.ShowShortNote(String.format(TSLProxy.trans("Failed to unblock %s"), mChatSessionPrivate.getPrivateRecipient().getName()));

                }
                new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                break;
            case MSG_GOTO_PRIVACY_SETTING:
                Intent intent = new Intent(getChatActivity(), SettingPrivacyActivity.class);
                getChatActivity().startActivity(intent);
                break;
            // Reached after ContactsManager.addFriend is called with this scene in doAddOperation.
            case ContactsManager.MSG_ADD_FRIEND_SUCCESS:
                getChatActivity().dismissLoadingBar();
                // result is an Object array whose element 1 is the Integer friendship value; a
                // success reply that does not include my side is still shown as a failure.
                Object[] peers = (Object[]) result;
                int friendShip = (Integer) peers[1];
                if (!TMonetPeerFriendShip.isFriendFromMySide(friendShip)) {
                    CoreApp.ShowAlert(getChatActivity(), null, TSLProxy.trans("Failed to add. Please try again."), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, null);
                }
                new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                break;
            // Dismisses the same loading bar as the success case, then refreshes so the banner
            // reflects the unchanged friendship.
            case ContactsManager.MSG_ADD_FRIEND_FAILURE:
                getChatActivity().dismissLoadingBar();
                CoreApp.ShowAlert(getChatActivity(), null, TSLProxy.trans("Failed to add. Please try again."), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, null);
                new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
                break;
        }
    }

    protected boolean checkNetwork() {
        // Returns false after showing the network error dialog, so callers only need to skip their
        // request.
        if (NetworkStateManager.isConnected()) {
            return true;
        } else {
            NetWorkErrorDialog dialog = new NetWorkErrorDialog(getChatActivity(), false, false);
            dialog.show();
            return false;
        }
    }

    @Override
    public View.OnClickListener getOnTitleClickListener() {
        return mOnTitleClickListener;
    }

    @Override
    public void addFriend(MonetPeer2 peer) {
        // Acts only when the given peer is this chat's peer; other ids are ignored.
        if(mChatSessionPrivate.getMonetId() == peer.getMonetId()){
            doAddOperation();
        }
    }

    @Override
    public MsgOwnerPrivate getSendMsgOwner() {
        // A new owner is built on each call from the peer's monet id and false.
        return new MsgOwnerPrivate(mChatSessionPrivate.getMonetId(),false);
    }

    @Override
    public boolean isSendSpamMsg() {
        // This scene never marks an outgoing message as spam.
        return false;
    }

    @Override
    public void clearChatPage() {

    }

    @Override
    public void inviteUserToExistingGroupChat(ArrayList<Integer> userIdList) {

    }

    @Override
    public boolean isQuitChatSession() {
        return false;
    }

    @Override
    public void updatePublicGroupMuteHeaderView(View header) {

    }

    @Override
    public boolean getIsGuideMode() {
        // Guide mode needs all four to hold: the peer is in ContactsManager, is the helper
        // account, the guide sticker was never sent, and a sticker set is available.
        MonetPeer2 member = ContactsManager.getIns().getMonetPeer(mChatSessionPrivate.getPrivateRecipient().getMonetId());
        return member!=null && member.isMyHelper() && !SharedPreferencesFactory.getIsSentDejaShout(getChatActivity()) && StickerShopManager.getIns().isHaveAvailableStickerSet();
    }

    @Override
    public void onRootViewLayout() {
        // Runs on every root layout pass while guide mode holds, so the highlight rectangles
        // follow the views as they move.
        if (getIsGuideMode()) {
            // Creates and shows the dialog only once; keep-screen is switched off again in onSkip
            // and sendDejaShoutAndEnd.
            if(mGuidDialog==null){
                getChatActivity().setKeepScreenStatus(true);
                mGuidDialog = new ChatGuideStickerShotDialog(getChatActivity());
                mGuidDialog.setGuideEventListener(mGuideEventListener);
                mGuidDialog.show();
                mGuidDialog.nextStep();
            }

            Rect editCtlRect = new Rect();
            Rect emoiBtnRect =new Rect();
            Rect dejavuStickerRect =new Rect();
            boolean editCtlRectValid = getChatActivity().getInputView().getEditTextRect(editCtlRect);
            // The sticker rectangle counts only while the emoticon panel is visible; otherwise it
            // is passed as null like any rectangle whose lookup failed.
            boolean dejavuStickerRectValid = getChatActivity().getInputView().isEmoticonsVisible() && getChatActivity().getInputView().getFirstStickerRect(dejavuStickerRect);
            boolean emoiBtnRectValid = getChatActivity().getInputView().getEmojiButtonRect(emoiBtnRect);
            // Passed along so the dialog can adjust the rectangles by the status bar's height.
            int statusBarHeight = Util.getStatusBarHeight(getChatActivity());

            mGuidDialog.setRect(editCtlRectValid?editCtlRect:null,
                                emoiBtnRectValid?emoiBtnRect:null,
                                dejavuStickerRectValid?dejavuStickerRect:null,statusBarHeight);
        }
    }

    @Override
    public void onStart() {
        // Resume and pause need both guide mode and an existing dialog, so a guide finished in the
        // meantime is skipped.
        if(getIsGuideMode() && mGuidDialog!=null){
            mGuidDialog.resume();
        }
        // onStop cancelled the timeout, so a refresh is posted when a typing or recording state is
        // still set; rendering it restarts the timer in GetSubTitle.
        if (mSubTitleType != MessageContentType.TYPE_DEFAULT) {
            new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
        }
    }

    @Override
    public void onStop() {
        if(getIsGuideMode() && mGuidDialog!=null){
            mGuidDialog.pause();
        }
        // Stops a pending timeout while the screen is hidden; the subtitle type is left as it was
        // for onStart.
        cancelTypingStatusTimer();
    }

    /**
     * Synchronized with restart, updateSubTitleType and the timeout task, so the timer field is
     * never swapped while another thread checks it.
     */
    private synchronized void cancelTypingStatusTimer() {
        if (null != mTypingStatusReceiveTimer) {
            mTypingStatusReceiveTimer.cancel();
            mTypingStatusReceiveTimer = null;
        }
    }

    /**
     * Replaces any pending timer with a new one. The task gets a reference to its own timer so it
     * can tell whether it is still current.
     */
    private synchronized void restartTypingStatusTimer(long timeOut) {
        cancelTypingStatusTimer();
        mTypingStatusReceiveTimer = new Timer();
        mTypingStatusReceiveTimer.schedule(new TypingStatusReceiveTimeoutTask(mTypingStatusReceiveTimer), timeOut);
    }

    /**
     * Any other status keeps the current type. The timer is cancelled in every case and only
     * starts again when GetSubTitle renders a typing or recording subtitle.
     */
    private synchronized void updateSubTitleType(byte status, MessageContentType shownType) {
        if (1 == status) {
            mSubTitleType = shownType;
        } else if (2 == status) {
            mSubTitleType = MessageContentType.TYPE_DEFAULT;
        }
        cancelTypingStatusTimer();
    }



    /**
     * Runs once on the Timer's thread after the timeout and resets the subtitle to the default,
     * unless a newer timer replaced the one it belongs to.
     */
    private class TypingStatusReceiveTimeoutTask extends TimerTask {

        private final Timer mTimer;

        TypingStatusReceiveTimeoutTask(Timer timer) {
            mTimer = timer;
        }

        @Override
        public void run() {
            // Cancelling its own timer ends that Timer's thread, since each timer carries exactly
            // one task.
            mTimer.cancel();
            synchronized (ChatScenePrivate.this) {
                // A task whose timer was cancelled or replaced, for example by a new typing event,
                // returns without touching the subtitle.
                if (mTypingStatusReceiveTimer != mTimer) {
                    return;
                }
                mTypingStatusReceiveTimer = null;
                mSubTitleType = MessageContentType.TYPE_DEFAULT;
            }
            // Posted outside the lock so the UI refresh runs on ChatActivity's queue and not on
            // the timer thread.
            new KTask(getChatActivity(), ChatActivity.MSG_REFRESH_ON_SESSION_INFO_UPDATED).PostToUI(null);
        }
    }
    /**
     * Callbacks from the guide dialog; both exits set the sent flag so getIsGuideMode turns false
     * and the guide never returns.
     */
    private ChatGuideStickerShotDialog.GuideEventListener mGuideEventListener = new ChatGuideStickerShotDialog.GuideEventListener() {

        @Override
        public void onSkip() {
            // Setting the flag first makes getIsGuideMode false, so later layout passes will not
            // rebuild the dialog.
            SharedPreferencesFactory.setIsSentDejaShout(CoreApp.getInst(), true);
            getChatActivity().setKeepScreenStatus(false);
            mGuidDialog.dismiss();
            mGuidDialog = null;
            // need clear input box text
            getChatActivity().getInputView().setInputBoxText("");
        }

        @Override
        public void showKeyboard() {
            Util.showSoftKeyboard(getChatActivity());
        }

        @Override
        public void showSmilyPanel() {
            // Gives the dialog the first sticker of the first available set before the sticker
            // panel opens.
            mGuidDialog.setSticker(getChatActivity().getInputView().getFirstStickerInFirstAvailableSet());
            getChatActivity().getInputView().showDejaEmotion();

        }

        @Override
        public void inputText(String text) {
            getChatActivity().getInputView().setInputBoxText(text);
        }

        @Override
        public void sendDejaShoutAndEnd() {
            // The first sticker is sent before the dialog is dismissed and the sent flag is set.
            getChatActivity().getInputView().simulateFirstStickerClick();
            mGuidDialog.dismiss();
            mGuidDialog = null;
            getChatActivity().setKeepScreenStatus(false);
            SharedPreferencesFactory.setIsSentDejaShout(CoreApp.getInst(), true);
        }
    };


}
