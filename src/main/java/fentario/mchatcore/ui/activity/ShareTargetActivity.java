/*
 * Lets the user pick a recent chat, contact or group as the target for content, then sends that
 * content and opens the chosen chat. The content is text, an image or a video handed in by MIME
 * type, a message being forwarded, or a sticker set being recommended. onCreateCustom waits for
 * CoreApp to be ready, then initUI decides mShareType and its payload from the intent and builds a
 * ViewPager and a TabHost that mirror each other's position. The pager adapter's pages report a
 * pick through mOnShareListener, which opens a ConfirmDialog carrying one of the MSG_ task ids
 * that handlerTask switches on. handlerTask then calls onShareToGroup, onShareToFriend or
 * onShareToPublicGroup. Every send path reads the fields that initUI set, and images go through a
 * background KTask that writes a resized JPEG before sending.
 */
package fentario.mchatcore.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.CacheImage;
import fentario.mchatcore.logic.chat.ChatMessageSendManager;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatGameWebMessage;
import fentario.mchatcore.model.msg.MoChatImageMessage;
import fentario.mchatcore.model.msg.MoChatLocationMessage;
import fentario.mchatcore.model.msg.MoChatNameCardMessage;
import fentario.mchatcore.model.msg.MoChatStickerMessage;
import fentario.mchatcore.model.msg.MoChatStickerNewMessage;
import fentario.mchatcore.model.msg.MoChatStickerShareMessage;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;
import fentario.mchatcore.model.msg.MoChatYoutubeMessage;
import fentario.mchatcore.model.msg.TMessageType;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.model.msg.owner.MsgOwnerGroup;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerSetType;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.ShareFragmentPagerAdapter;
import fentario.mchatcore.ui.chat.scene.TChatFromType;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.share.OnShareListener;
import fentario.mchatcore.ui.widget.UnderlinePageIndicator;
import fentario.mchatcore.util.BitmapUtil;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Share-target screen; it is a task handler for the confirm and image tasks and a ready listener
 * so that setup waits for the core.
 */
public class ShareTargetActivity extends BaseActivity implements ITaskHandler, IOnReadyListener {

    private static final String TAG = "ShareTargetActivity";
    /**
     * Intent extra key holding a serialized AChatMessage2 to forward; initUI checks it before any
     * other way of choosing a share type.
     */
    public static final String FORWARD_MSG_CONTENT = "FORWARD_MSG_CONTENT";
    /**
     * Intent extra key holding a serialized StickerSetObject to recommend; checked only when the
     * forward extra is absent.
     */
    public static final String SHARE_STICKER_RECOMMEND_CONTENT = "SHARE_STICKER_RECOMMEND_CONTENT";
    /**
     * Task id for the background image path; data is an Object[] of {MsgOwnerBase, Uri}.
     */
    private static final int MSG_SHARE_PICTURE = 2000;
    /**
     * Task id used by the confirm dialog for a recent-chat pick; data is the picked
     * ChatSessionBase.
     */
    private static final int MSG_SHARE_TO_CHAT_SESSION = 2001;
    /**
     * Task id used by the confirm dialog for a contact pick; data is the picked MoContact.
     */
    private static final int MSG_SHARE_TO_MO_CONTACT = 2002;
    /**
     * Task id posted to the UI after an image share attempt, so the loading bar closes whether or
     * not the share worked.
     */
    private static final int MSG_DISMISS_LOADING_DIALOG = 2003;

    private ViewPager mViewPager;
    private UnderlinePageIndicator mPageIndicator;

    private ShareFragmentPagerAdapter mShareTargetAdapter;
    /**
     * Content Uri from Intent.EXTRA_STREAM, set for image and video shares only.
     */
    private Uri mShareUrl;
    /**
     * Filesystem path of the shared video, resolved at send time from mShareUrl.
     */
    private String mShareVideoPath;
    private String mShareText;
    /**
     * Chosen by initUI and read by the title, the confirm text, every send path and
     * getChatActivityIntent; it stays unchanged when the intent matches no branch.
     */
    private TShareType mShareType;
    /**
     * Message being forwarded; it is only set (and only read) when mShareType is E_TYPE_FORWARD.
     */
    private AChatMessage2 mChatMessage;
    /**
     * Sticker set being recommended; shareSticker also reads it for the statistics log.
     */
    private StickerSetObject mStickerSetObject;

    /**
     * Kinds of share: the first three come from an external MIME type, the last two from in-app
     * extras.
     */
    private enum TShareType {
        E_TYPE_TEXT,
        E_TYPE_IMAGE,
        E_TYPE_VIDEO,
        E_TYPE_FORWARD,
        E_TYPE_STICKER_RECOMMEND
    }

    private TabHost mTabHost;
    /**
     * Each TAG_ value is both a pager position and, as a decimal string, a TabHost tab id, so tabs
     * and pages line up by index.
     */
    private static final int TAG_RECENT = 0;
    private static final int TAG_CONTACTS = 1;
    private static final int TAG_GROUPS = 2;


    /**
     * Receives picks from the pager adapter's pages and shows a confirmation; nothing is sent
     * until handlerTask runs with the dialog's task id.
     */
    private OnShareListener mOnShareListener = new OnShareListener() {

        @Override
        public void onShareToGroup(ChatSessionBase group) {
            // Only one-to-one sessions go through the blocked-user check; group sessions go
            // straight to the confirmation.
            if (group.getSessionType() == TSessionType.SESSION_TYPE_MO_CHAT) {
                ChatSessionPrivate session = (ChatSessionPrivate) group;
                MonetPeer2 peer = session.getPrivateRecipient();
                if (!isSupportShare(peer)) {
                    return;
                }
            }

            // The picked session rides along as the dialog's data, so handlerTask gets it back as
            // the data of MSG_SHARE_TO_CHAT_SESSION.
            ConfirmDialog dialog = new ConfirmDialog(ShareTargetActivity.this, MSG_SHARE_TO_CHAT_SESSION, 0, 0, 0, group);
            if (mShareType == TShareType.E_TYPE_FORWARD) {
                // The confirm wording follows mShareType, for example "Forward to [Alice]" for a
                // forward and "Share with Alice?" for an external share.
                String summary = String.format(TSLProxy.trans("Forward to [%s]"), group.getName());
                dialog.Show(ShareTargetActivity.this, null, summary, null, null, null);
            }
            else if (mShareType == TShareType.E_TYPE_STICKER_RECOMMEND) {
                String summary = String.format(TSLProxy.trans("Recommend to [%s]"), group.getName());
                dialog.Show(ShareTargetActivity.this, null, summary, null, null, null);
            }
            else {
                String summary = String.format(TSLProxy.trans("Share with %s?"), group.getName());
                dialog.Show(ShareTargetActivity.this, null, summary, null, null, null);
            }
        }

        @Override
        public void onShareToFriend(MoContact monet) {
            // A contact that fails the check gets no dialog; isSupportShare has already shown any
            // alert.
            if (isSupportShare(monet.getMonetPeer())){

                // Same as the session case, but with the contact as data and
                // MSG_SHARE_TO_MO_CONTACT as the task id.
                ConfirmDialog dialog = new ConfirmDialog(ShareTargetActivity.this, MSG_SHARE_TO_MO_CONTACT, 0, 0, 0, monet);
                if (mShareType == TShareType.E_TYPE_FORWARD) {
                    String summary = String.format(TSLProxy.trans("Forward to [%s]"), monet.getName());
                    dialog.Show(ShareTargetActivity.this, null, summary, null, null, null);
                }
                else if (mShareType == TShareType.E_TYPE_STICKER_RECOMMEND) {
                    String summary = String.format(TSLProxy.trans("Recommend to [%s]"), monet.getName());
                    dialog.Show(ShareTargetActivity.this, null, summary, null, null, null);
                }
                else {
                    String summary = String.format(TSLProxy.trans("Share with %s?"), monet.getName());
                    dialog.Show(ShareTargetActivity.this, null, summary, null, null, null);
                }
            }
        }

        @Override
        public void closeSearchListView() {
        }

        // Returns false for a null peer or a blocked peer, and true otherwise. For a blocked peer
        // it first shows an alert, so callers only need to stop.
        private boolean isSupportShare(MonetPeer2 peer) {
            if (peer == null) {
                return false;
            }
            if (mShareType == TShareType.E_TYPE_VIDEO ||
                    (mShareType == TShareType.E_TYPE_FORWARD &&
                    mChatMessage.getMessageType() == TMessageType.VIDEO_MSG)) {
            }

            // Blocked users are refused whatever the share type.
            if (BlockManager.getIns().isBlocked(peer.getMonetId())) {
                // user is in my black list
                if (mShareType == TShareType.E_TYPE_FORWARD &&
                        mChatMessage.getMessageType() == TMessageType.DEJA_SMILEY_MSG) {
                    CoreApp.ShowAlert(ShareTargetActivity.this, null,
                            TSLProxy.trans("You can't share a smiley to a blocked user!"), null, null);
                } else {
                    CoreApp.ShowAlert(ShareTargetActivity.this, null,
                            TSLProxy.trans("You can't send a message to a blocked user!"), null, null);
                }
                return false;
            }

            if (mShareType == TShareType.E_TYPE_STICKER_RECOMMEND ||
                    (mShareType == TShareType.E_TYPE_FORWARD &&
                    mChatMessage.getMessageType() == TMessageType.STICKER_SHARE_MSG)) {
            }
            return true;
        }
    };

    @Override
    protected View getCustomTitle() {
        // No custom title view; the title text comes from getMainTitle.
        return null;
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_share_target);
        // Registers for the ready callback first, then checks, so setup happens either now or when
        // OnSystemReady is delivered.
        CoreApp.RegsterOnReady(this);
        if (CoreApp.IsReady()) {
            OnSystemReady();
        }
    }

    @Override
    public void OnSystemReady() {
        // Builds the screen from the intent that started the activity.
        initUI(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before initUI because the text, image and video branches read extras
        // through getIntent(), not through the intent parameter.
        setIntent(intent);
        initUI(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the core stops calling back into a destroyed activity.
        CoreApp.UnRegsterOnReady(this);
        super.onDestroy();
    }

    /**
     * Order of checks is: the forward extra, then the sticker extra, then the MIME type. So an
     * intent with both extras is treated as a forward. Runs again on every onNewIntent, rebuilding
     * the adapter and the tabs.
     */
    private void initUI(Intent intent) {
        String type = intent.getType();

        if (intent.hasExtra(FORWARD_MSG_CONTENT)) {
            mChatMessage = (AChatMessage2) intent.getSerializableExtra(FORWARD_MSG_CONTENT);
            mShareType = TShareType.E_TYPE_FORWARD;
            // A missing or undeserializable payload closes the screen before any UI is built.
            if (mChatMessage == null) {
                finish();
                return;
            }
        }
        else if (intent.hasExtra(SHARE_STICKER_RECOMMEND_CONTENT)) {
            mStickerSetObject = (StickerSetObject) intent.getSerializableExtra(SHARE_STICKER_RECOMMEND_CONTENT);
            mShareType = TShareType.E_TYPE_STICKER_RECOMMEND;
            if (mStickerSetObject == null) {
                finish();
                return;
            }
        }
        else if (type != null && !type.isEmpty()) {
            if ("text/plain".equals(type)) {
                mShareType = TShareType.E_TYPE_TEXT;
                // EXTRA_TEXT may be absent, in which case mShareText is null and is passed on as
                // such.
                mShareText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            } else if (type.startsWith("image/") || type.startsWith("png")) {
                mShareType = TShareType.E_TYPE_IMAGE;
                mShareUrl = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            } else if (type.startsWith("video/")) {
                mShareType = TShareType.E_TYPE_VIDEO;
                mShareUrl = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            }
        }

        mViewPager = (ViewPager) findViewById(R.id.main_pager);
        mPageIndicator = (UnderlinePageIndicator) findViewById(R.id.main_indicator);
        // init target page
        mShareTargetAdapter = new ShareFragmentPagerAdapter(getSupportFragmentManager(), new ArrayList<>());
        mShareTargetAdapter.setShareListener(mOnShareListener);
        mViewPager.setAdapter(mShareTargetAdapter);
        mPageIndicator.setViewPager(mViewPager);
        // Disables fading so the underline stays visible.
        mPageIndicator.setFades(false);

        // Pager-to-tab sync; onTabChanged does the reverse, and each side checks the current
        // position before moving so they do not keep triggering each other.
        mPageIndicator
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Only switches the tab when it differs. Tapping tab 1 moves the pager to
                        // 1, and this callback then sees tab 1 already current and stops.
                        if (position != mTabHost.getCurrentTab())
                            mTabHost.setCurrentTab(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // A drag start tells the adapter's pages to drop focus, through
                        // lostTabPageFocus.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            lostTabPageFocus();
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float offset, int offsetPx) {
                    }
                });

        // init tabhost
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        // setup() is required before tabs can be added to a TabHost that is found by id rather
        // than hosted by a TabActivity.
        mTabHost.setup();
        // Clears old tabs because initUI can run again through onNewIntent; without this, each new
        // intent would add three more tabs.
        mTabHost.clearAllTabs();
        // Tab ids are "0", "1" and "2" so onTabChanged can parse them back into pager positions.
        TabHost.TabSpec homeTab = mTabHost.newTabSpec("" + TAG_RECENT);
        homeTab.setIndicator(createTabIndicator(TAG_RECENT));
        // The tab content is a hidden placeholder; the pager shows the real page content.
        homeTab.setContent(new EmptyTab());
        mTabHost.addTab(homeTab);

        TabHost.TabSpec contentTab = mTabHost.newTabSpec("" + TAG_CONTACTS);
        contentTab.setIndicator(createTabIndicator(TAG_CONTACTS));
        contentTab.setContent(new EmptyTab());
        mTabHost.addTab(contentTab);

        TabHost.TabSpec groupTab = mTabHost.newTabSpec("" + TAG_GROUPS);
        groupTab.setIndicator(createTabIndicator(TAG_GROUPS));
        groupTab.setContent(new EmptyTab());
        mTabHost.addTab(groupTab);

        // White background set in code behind the tab strip.
        mTabHost.setBackgroundColor(Color.WHITE);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            public void onTabChanged(String tabId) {

                // Parses the id back, for example "2" becomes 2, the Groups page; the guard below
                // skips the call when the pager is already there.
                int tab = Integer.valueOf(tabId);
                if (mViewPager.getCurrentItem() != tab) {
                    mPageIndicator.setCurrentItem(tab);
                }
            }
        });
    }

    @Override
    protected String getMainTitle() {
        // Title text chosen by share type; external shares all use "Share to".
        if (mShareType == TShareType.E_TYPE_FORWARD) {
            return TSLProxy.trans("Forward to");
        } else if (mShareType == TShareType.E_TYPE_STICKER_RECOMMEND) {
            return TSLProxy.trans("Recommend to");
        } else {
            return TSLProxy.trans("Share to");
        }
    }

    /**
     * Hands the TabHost one hidden, zero-size view; each tab gets its own factory, so each tab has
     * its own placeholder.
     */
    private class EmptyTab implements TabHost.TabContentFactory {

        private View mContent;

        public View createTabContent(String tag) {
            // Creates the view once and returns the same instance on later calls.
            if (mContent == null) {
                mContent = new View(ShareTargetActivity.this);
                mContent.setVisibility(View.GONE);
            }
            return mContent;
        }

    }

    private View createTabIndicator(int textIndex) {

        // Inflates a tab label and sets its text from the TAG_ index; an unknown index leaves the
        // layout's default text.
        View v = CoreApp.Inflate(this, R.layout.tab_share);
        TextView textView = (TextView) v.findViewById(R.id.title);

        switch (textIndex) {
        case TAG_RECENT:
            textView.setText(TSLProxy.trans("Recents"));
            break;
        case TAG_CONTACTS:
            textView.setText(TSLProxy.trans("Contacts"));
            break;
        case TAG_GROUPS:
            textView.setText(TSLProxy.trans("Groups"));
            break;
        default:
            break;

        }
        return v;
    }

    @Override
    public void handlerTask(int taskId, int arg1, int arg2, Object data) {
        // Dispatch point for task ids posted by the confirm dialogs and by the image KTask.
        // MSG_SHARE_PICTURE is posted with PostToBG; the others are posted by the dialog or
        // through PostToUI.
        switch (taskId) {
        case MSG_SHARE_PICTURE:
            // The array layout matches what the onShareTo methods post: index 0 is the owner,
            // index 1 the content Uri.
            Object[] inputArray = (Object[]) data;
            MsgOwnerBase msgOwnerBase = (MsgOwnerBase) inputArray[0];
            Uri url = (Uri) inputArray[1];

            // A false result covers a refused app-private path, a resize failure and a write
            // failure; all three give the same note.
            if (sharePicture(msgOwnerBase, url) == false) {
                CoreApp.ShowNote(TSLProxy.trans("Failed to access this file."));
            }
            // Always posted after the attempt, so the loading bar shown before PostToBG is closed
            // on success and on failure.
            new KTask(this, MSG_DISMISS_LOADING_DIALOG).PostToUI(null);
            break;
        case MSG_SHARE_TO_CHAT_SESSION:
            ChatSessionBase sessionBase = (ChatSessionBase) data;
            // A session type other than the three handled here is ignored, so the dialog does
            // nothing.
            switch (sessionBase.getSessionType()) {
            case SESSION_TYPE_GROUP_CHAT:
                ChatSessionGroup group = (ChatSessionGroup) sessionBase;
                onShareToGroup(group.getGroupId());
                break;
            case SESSION_TYPE_MO_CHAT:
                ChatSessionPrivate chatSessionPrivate = (ChatSessionPrivate) sessionBase;
                MonetPeer2 user = chatSessionPrivate.getPrivateRecipient(); //possible null
                onShareToFriend(user);
                break;
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                ChatSessionPublicGroup chatSessionPublic = (ChatSessionPublicGroup) sessionBase;
                MoPublicGroup group1 = chatSessionPublic.getPublicGroupRecipient(); //possible null
                onShareToPublicGroup(group1);
                break;
            default:
                break;
            }
            break;
        case MSG_SHARE_TO_MO_CONTACT:
            MoContact moContact = (MoContact) data;
            // The contact's peer is passed on as returned; onShareToFriend reads its id straight
            // away.
            MonetPeer2 friend = moContact.getMonetPeer();
            onShareToFriend(friend);
            break;
        case MSG_DISMISS_LOADING_DIALOG:
            dismissLoadingBar();
            break;
        }
    }

    /**
     * Sends to a public group; the steps match onShareToGroup, except that the chat screen gets
     * the group id under EXT_CHAT_PUBLIC_GROUP_ID.
     */
    private void onShareToPublicGroup(MoPublicGroup moPublicGroup) {
        // The owner pairs the group id with the current user's id from Configs; later calls here
        // read the group id back from this owner.
        MsgOwnerPublicGroup msgOwnerBase = new MsgOwnerPublicGroup(moPublicGroup.getGroupId(), Configs.GetUserId());

        switch (mShareType) {
            case E_TYPE_TEXT: {
                // Text is sent first; the chat screen then opens and this screen closes.
                ChatMessageSendManager.getIns().sendTextMessage(msgOwnerBase, mShareText);

                Intent intent = getChatActivityIntent();
                intent.putExtra("EXT_CHAT_PUBLIC_GROUP_ID", msgOwnerBase.getPublicGroupId());
                intent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShare.getIntValue());
                startActivity(intent);
                finish();
                break;
            }
            // Images are not sent here; the background task runs sharePicture, which does the
            // send, opens the chat and finishes.
            case E_TYPE_IMAGE:
                showLoadingBar(TSLProxy.trans("Sharing"));
                KTask task = new KTask(this, MSG_SHARE_PICTURE);
                task.PostToBG(new Object[] { msgOwnerBase, mShareUrl });
                break;
            case E_TYPE_VIDEO:
                // The video is not sent here. Its resolved path goes to the chat screen in
                // EXT_CHAT_SHARE_VIDEO, and the screen closes even when the path is null or
                // app-private, with no chat opened.
                mShareVideoPath = resolveSharedVideoPath();
                MoLog.i(TAG, mShareVideoPath);
                if (mShareVideoPath != null) {
                    Intent videoIntent = getChatActivityIntent();
                    videoIntent.putExtra("EXT_CHAT_PUBLIC_GROUP_ID", msgOwnerBase.getPublicGroupId());
                    videoIntent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShare.getIntValue());
                    videoIntent.putExtra("EXT_CHAT_SHARE_VIDEO", mShareVideoPath);
                    startActivity(videoIntent);
                }
                finish();
                break;
            // Each supported type is cast to its concrete class and handed to its forward method;
            // any other type returns early, so the screen stays open and no chat opens.
            case E_TYPE_FORWARD: {

                switch (mChatMessage.getMessageType()) {
                    case IMAGE_MESSAGE:
                        ChatMessageSendManager.getIns().forwardImageMessage(msgOwnerBase, (MoChatImageMessage) mChatMessage);
                        break;
                    case TEXT_MESSAGE:
                        ChatMessageSendManager.getIns().forwardTextMessage(msgOwnerBase, (MoChatTextMessage) mChatMessage);
                        break;
                    case VOICE_MSG:
                        ChatMessageSendManager.getIns().forwardVoiceMessage(msgOwnerBase, (MoChatVoiceMessage) mChatMessage);
                        break;
                    case LOCATION_MSG:
                        ChatMessageSendManager.getIns().forwardLocationMessage(msgOwnerBase, (MoChatLocationMessage) mChatMessage);
                        break;
                    case NAME_CARD_MSG:
                        ChatMessageSendManager.getIns().forwardNameCardMessage(msgOwnerBase, (MoChatNameCardMessage) mChatMessage);
                        break;
                    case VIDEO_MSG:
                        ChatMessageSendManager.getIns().forwardVideoMessage(msgOwnerBase, (MoChatVideoMessage) mChatMessage);
                        break;
                    case GAME_WEB_MSG:
                        ChatMessageSendManager.getIns().forwardGameWebMessage(msgOwnerBase, (MoChatGameWebMessage) mChatMessage);
                        break;
                    case YOUTUBE_MSG:
                        ChatMessageSendManager.getIns().forwardYoutubeMessage(msgOwnerBase, (MoChatYoutubeMessage) mChatMessage);
                        break;
                    case STICKER_OLD_MSG:
                        ChatMessageSendManager.getIns().forwardStickerOldMessage(msgOwnerBase, (MoChatStickerMessage) mChatMessage);
                        break;
                    case STICKER_NEW_MSG:
                        ChatMessageSendManager.getIns().forwardStickerNewMessage(msgOwnerBase, (MoChatStickerNewMessage) mChatMessage);
                        break;
                    case STICKER_SHARE_MSG:
                        ChatMessageSendManager.getIns().forwardStickerShareMessage(msgOwnerBase, (MoChatStickerShareMessage) mChatMessage);
                        break;
                    default:
                        return;
                }
                Intent intent = getChatActivityIntent();
                intent.putExtra("EXT_CHAT_PUBLIC_GROUP_ID", msgOwnerBase.getPublicGroupId());
                intent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromForward.getIntValue());
                startActivity(intent);
                finish();
                break;
            }
            // Recommends the set using its id, name, text and icon id; shareSticker opens the chat
            // but does not finish this activity.
            case E_TYPE_STICKER_RECOMMEND:
                shareSticker(msgOwnerBase, mStickerSetObject.getSetId(), mStickerSetObject.getSetName(), mStickerSetObject.getRecommendText(), mStickerSetObject.getListIconId());
                break;
            default:
                break;
        }
    }

    public void onShareToGroup(long groupId) {
        // Private-group owner with the current user's id; the same shape as the public-group path
        // but with MsgOwnerGroup.
        MsgOwnerGroup msgOwnerBase = new MsgOwnerGroup(groupId, Configs.GetUserId());

        switch (mShareType) {
        case E_TYPE_TEXT: {
            ChatMessageSendManager.getIns().sendTextMessage(msgOwnerBase, mShareText);

            Intent intent = getChatActivityIntent();
            // The raw long group id is the extra; the chat screen gets no public-group key on this
            // path.
            intent.putExtra("EXT_CHAT_GROUP_ID", groupId);
            intent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShare.getIntValue());
            startActivity(intent);
            finish();
            break;
        }
        case E_TYPE_IMAGE:
            showLoadingBar(TSLProxy.trans("Sharing"));
            KTask task = new KTask(this, MSG_SHARE_PICTURE);
            task.PostToBG(new Object[] { msgOwnerBase, mShareUrl });
            break;
        case E_TYPE_VIDEO:
            mShareVideoPath = resolveSharedVideoPath();
            MoLog.i(TAG, mShareVideoPath);
            if (mShareVideoPath != null) {
                Intent videoIntent = getChatActivityIntent();
                // Same group-id extra as the text path, given in boxed form here.
                videoIntent.putExtra("EXT_CHAT_GROUP_ID", Long.valueOf(groupId));
                videoIntent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShare.getIntValue());
                videoIntent.putExtra("EXT_CHAT_SHARE_VIDEO", mShareVideoPath);
                startActivity(videoIntent);
            }
            finish();
            break;
        case E_TYPE_FORWARD: {

            switch (mChatMessage.getMessageType()) {
                case IMAGE_MESSAGE:
                    ChatMessageSendManager.getIns().forwardImageMessage(msgOwnerBase, (MoChatImageMessage) mChatMessage);
                    break;
                case TEXT_MESSAGE:
                    ChatMessageSendManager.getIns().forwardTextMessage(msgOwnerBase, (MoChatTextMessage) mChatMessage);
                    break;
                case VOICE_MSG:
                    ChatMessageSendManager.getIns().forwardVoiceMessage(msgOwnerBase, (MoChatVoiceMessage) mChatMessage);
                    break;
                case LOCATION_MSG:
                    ChatMessageSendManager.getIns().forwardLocationMessage(msgOwnerBase, (MoChatLocationMessage) mChatMessage);
                    break;
                case NAME_CARD_MSG:
                    ChatMessageSendManager.getIns().forwardNameCardMessage(msgOwnerBase, (MoChatNameCardMessage) mChatMessage);
                    break;
                case VIDEO_MSG:
                    ChatMessageSendManager.getIns().forwardVideoMessage(msgOwnerBase, (MoChatVideoMessage) mChatMessage);
                    break;
                case GAME_WEB_MSG:
                    ChatMessageSendManager.getIns().forwardGameWebMessage(msgOwnerBase, (MoChatGameWebMessage) mChatMessage);
                    break;
                case YOUTUBE_MSG:
                    ChatMessageSendManager.getIns().forwardYoutubeMessage(msgOwnerBase, (MoChatYoutubeMessage) mChatMessage);
                    break;
                case STICKER_OLD_MSG:
                    ChatMessageSendManager.getIns().forwardStickerOldMessage(msgOwnerBase, (MoChatStickerMessage) mChatMessage);
                    break;
                case STICKER_NEW_MSG:
                    ChatMessageSendManager.getIns().forwardStickerNewMessage(msgOwnerBase, (MoChatStickerNewMessage) mChatMessage);
                    break;
                case STICKER_SHARE_MSG:
                    ChatMessageSendManager.getIns().forwardStickerShareMessage(msgOwnerBase, (MoChatStickerShareMessage) mChatMessage);
                    break;
                default:
                    return;
            }
            Intent intent = getChatActivityIntent();
            intent.putExtra("EXT_CHAT_GROUP_ID", groupId);
            intent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromForward.getIntValue());
            startActivity(intent);
            finish();
            break;
        }
        case E_TYPE_STICKER_RECOMMEND:
            shareSticker(msgOwnerBase, mStickerSetObject.getSetId(), mStickerSetObject.getSetName(), mStickerSetObject.getRecommendText(), mStickerSetObject.getListIconId());
            break;
        default:
            break;
        }
    }

    /**
     * Same flow for a private chat. Only text and photo shares record statistic ID_CHAT_SHARE_TO_DEJA. The video
     * case returns rather than breaks, with the same effect.
     */
    public void onShareToFriend(MonetPeer2 friend) {
        // The friend must be non-null here; its numeric id is used both to build the owner and as
        // the chat extra.
        int monetId = friend.getMonetId();
        MsgOwnerPrivate msgOwnerBase = new MsgOwnerPrivate(monetId, false);

        switch (mShareType) {
        case E_TYPE_TEXT: {
            // Logged before sending, with type "text"; the image case below logs "photo" before
            // the background task starts.
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_SHARE_TO_DEJA).putParam("type", "text"));

            ChatMessageSendManager.getIns().sendTextMessage(msgOwnerBase, mShareText);

            Intent intent = getChatActivityIntent();
            // Private chats are addressed by EXT_CHAT_MONET_ID holding the peer's int id.
            intent.putExtra("EXT_CHAT_MONET_ID", monetId);
            intent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShare.getIntValue());
            startActivity(intent);
            finish();
            break;
        }
        case E_TYPE_IMAGE:
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_SHARE_TO_DEJA).putParam("type", "photo"));

            showLoadingBar(TSLProxy.trans("Sharing"));
            KTask task = new KTask(this, MSG_SHARE_PICTURE);
            task.PostToBG(new Object[] { msgOwnerBase, mShareUrl });
            break;
        case E_TYPE_VIDEO:
            mShareVideoPath = resolveSharedVideoPath();
            MoLog.i(TAG, mShareVideoPath);
            if (mShareVideoPath != null) {
                Intent videoIntent = getChatActivityIntent();
                videoIntent.putExtra("EXT_CHAT_MONET_ID", Integer.valueOf(monetId));
                videoIntent.putExtra("EXT_CHAT_SHARE_VIDEO", mShareVideoPath);
                videoIntent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShare.getIntValue());
                startActivity(videoIntent);
            }

            finish();
            return;
        case E_TYPE_FORWARD: {

            // Same forward table as the group paths, addressed to this private owner.
            switch (mChatMessage.getMessageType()) {
                case IMAGE_MESSAGE:
                    ChatMessageSendManager.getIns().forwardImageMessage(msgOwnerBase, (MoChatImageMessage) mChatMessage);
                    break;
                case TEXT_MESSAGE:
                    ChatMessageSendManager.getIns().forwardTextMessage(msgOwnerBase, (MoChatTextMessage) mChatMessage);
                    break;
                case VOICE_MSG:
                    ChatMessageSendManager.getIns().forwardVoiceMessage(msgOwnerBase, (MoChatVoiceMessage) mChatMessage);
                    break;
                case LOCATION_MSG:
                    ChatMessageSendManager.getIns().forwardLocationMessage(msgOwnerBase, (MoChatLocationMessage) mChatMessage);
                    break;
                case NAME_CARD_MSG:
                    ChatMessageSendManager.getIns().forwardNameCardMessage(msgOwnerBase, (MoChatNameCardMessage) mChatMessage);
                    break;
                case VIDEO_MSG:
                    ChatMessageSendManager.getIns().forwardVideoMessage(msgOwnerBase, (MoChatVideoMessage) mChatMessage);
                    break;
                case GAME_WEB_MSG:
                    ChatMessageSendManager.getIns().forwardGameWebMessage(msgOwnerBase, (MoChatGameWebMessage) mChatMessage);
                    break;
                case YOUTUBE_MSG:
                    ChatMessageSendManager.getIns().forwardYoutubeMessage(msgOwnerBase, (MoChatYoutubeMessage) mChatMessage);
                    break;
                case STICKER_OLD_MSG:
                    ChatMessageSendManager.getIns().forwardStickerOldMessage(msgOwnerBase, (MoChatStickerMessage) mChatMessage);
                    break;
                case STICKER_NEW_MSG:
                    ChatMessageSendManager.getIns().forwardStickerNewMessage(msgOwnerBase, (MoChatStickerNewMessage) mChatMessage);
                    break;
                case STICKER_SHARE_MSG:
                    ChatMessageSendManager.getIns().forwardStickerShareMessage(msgOwnerBase, (MoChatStickerShareMessage) mChatMessage);
                    break;
                default:
                    return;
            }
            Intent intent = getChatActivityIntent();
            intent.putExtra("EXT_CHAT_MONET_ID", monetId);
            intent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromForward.getIntValue());
            startActivity(intent);
            finish();
            break;
        }
        case E_TYPE_STICKER_RECOMMEND:
            // Recommendation goes through shareSticker, the same as for groups.
            shareSticker(msgOwnerBase, mStickerSetObject.getSetId(), mStickerSetObject.getSetName(), mStickerSetObject.getRecommendText(), mStickerSetObject.getListIconId());
            break;
        default:
            break;
        }
    }

    /**
     * Runs on the background task. It maps the Uri to a file path, refuses files inside this app's
     * data directory, and resizes the image into JPEG bytes. It then writes the bytes to a new
     * cache file, sends it as an image message and opens the chat. Returns true only after all of
     * that; any exception in path lookup or resizing is logged and leads to false.
     */
    private boolean sharePicture(MsgOwnerBase msgOwnerBase, Uri url) {
        byte[] data = null;
        try {
            String imagePath = Util.getImagePathFromUrl(ShareTargetActivity.this, url);
            // A path under the app's own data directory is refused before any read, and the caller
            // shows "Failed to access this file."
            if (isPrivateAppFile(imagePath)) {
                return false;
            }
            // The same Configs width is given for both size limits, together with the configured
            // maximum file size and quality.
            data = BitmapUtil.resizeFileBySizeWithoutMime(imagePath,
                    Configs.GetSendImgWidth(), Configs.GetSendImgWidth(), Configs.GetMaxSendImgFileSize(),
                    Configs.GetMaxSendImgQuality());
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }

        // Null data means the lookup or resize failed, and the method falls through to false.
        if (data != null) {

            // The file name is the current time in milliseconds plus the JPEG suffix, so two
            // shares in different milliseconds never share a name.
            long createFileName = System.currentTimeMillis();

            FileUtil.TFileContentType type = FileUtil.TFileContentType.EImage_jpeg;
            File imageFile = new File(CacheImage.getNewWriteDataFolder(), createFileName
                    + type.toFileSuffixStr());
            try {
                // A failed createNewFile is only logged; the FileOutputStream below then creates
                // the file or fails, and that failure returns false.
                imageFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile.getAbsolutePath());
                fos.write(data);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // The stream is closed in finally on both paths; a close error is logged and does
                // not change the result.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The image message is built from the written file's absolute path.
            ChatMessageSendManager.getIns().sendImageMessage(msgOwnerBase, new PhotoData(imageFile.getAbsolutePath()));

            Intent intent = getChatActivityIntent();
            
            // Puts the chat id under the key the chat screen expects for this owner's session
            // type; an unlisted type gets no id extra.
            switch (msgOwnerBase.GetSessionType()) {
            case SESSION_TYPE_GROUP_CHAT:
                MsgOwnerGroup msgOwnerGroup = (MsgOwnerGroup) msgOwnerBase;
                intent.putExtra("EXT_CHAT_GROUP_ID", msgOwnerGroup.getGroupId());
                break;
            case SESSION_TYPE_MO_CHAT:
                MsgOwnerPrivate msgOwnerPrivate = (MsgOwnerPrivate) msgOwnerBase;
                intent.putExtra("EXT_CHAT_MONET_ID", msgOwnerPrivate.getMonetId());
                break;
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                MsgOwnerPublicGroup msgOwnerPublicGroup = (MsgOwnerPublicGroup) msgOwnerBase;
                intent.putExtra("EXT_CHAT_PUBLIC_GROUP_ID", msgOwnerPublicGroup.getPublicGroupId());
                break;
            }
            intent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShare.getIntValue());
            startActivity(intent);
            imageFile.delete();
            finish();
            return true;
        }

        return false;
    }

    /**
     * Maps mShareUrl to a path and returns null for a file inside the app's data directory; a null
     * from the lookup is also returned as null.
     */
    private String resolveSharedVideoPath() {
        String path = Util.getVideoPathFromUrl(this, mShareUrl);
        return isPrivateAppFile(path) ? null : path;
    }

    /**
     * Compares canonical paths so symbolic links and ".." segments cannot hide a file inside the
     * data directory. For example, with dataDir "/data/data/app", "/data/data/app/files/x"
     * matches, and "/data/data/app2/x" does not, because of the added separator. A null path
     * returns false; an IOException returns true, so the file is refused.
     */
    private boolean isPrivateAppFile(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Sends the sticker-share message and opens the chat with the same id routing as sharePicture,
     * then logs a success statistic. Unlike the other paths it does not call finish.
     */
    private void shareSticker(MsgOwnerBase msgOwnerBase, String setId, String setName, String recommendText, String listIconId) {
        ChatMessageSendManager.getIns().sendStickerShareMessage(msgOwnerBase, setId, setName, recommendText, listIconId);
        Intent intent = getChatActivityIntent();
        switch (msgOwnerBase.GetSessionType()) {
            case SESSION_TYPE_GROUP_CHAT:
                MsgOwnerGroup msgOwnerGroup = (MsgOwnerGroup) msgOwnerBase;
                intent.putExtra("EXT_CHAT_GROUP_ID", msgOwnerGroup.getGroupId());
                break;
            case SESSION_TYPE_MO_CHAT:
                MsgOwnerPrivate msgOwnerPrivate = (MsgOwnerPrivate) msgOwnerBase;
                intent.putExtra("EXT_CHAT_MONET_ID", msgOwnerPrivate.getMonetId());
                break;
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                MsgOwnerPublicGroup msgOwnerPublicGroup = (MsgOwnerPublicGroup) msgOwnerBase;
                intent.putExtra("EXT_CHAT_PUBLIC_GROUP_ID", msgOwnerPublicGroup.getPublicGroupId());
                break;
        }
        intent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromShare.getIntValue());
        startActivity(intent);

        // log
        LogObject logObject = new LogObject(IStatisticsConstant.ID_STICKER_DETAIL_SHARE_SUCCESS);
        // Log params: "b" is the set id, "g" is set to 1 only for GIF sets, "n" is set to 1 only
        // for new sets, and "uid" is the owner's session id as a long.
        logObject.putParam("b", mStickerSetObject.getSetId());
        if (mStickerSetObject.getStickerSetType() == TStickerSetType.EGIF) {
            logObject.putParam("g", 1);
        }
        if (mStickerSetObject.getIsNew()) {
            logObject.putParam("n", 1);
        }
        logObject.putParam("uid", msgOwnerBase.getSessionId().longValue());
        StatisticsFactory.getLoginStatIns().addLogObject(logObject);
    }

    @SuppressLint("InlinedApi")
	private Intent getChatActivityIntent() {
        // Every share path opens the chat through SplashForShareChatActivity. CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance and clears anything above it.
        Intent intent = new Intent(this, SplashForShareChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NEW_TASK is added only for text, image and video shares, the types initUI takes from a
        // MIME type; forwards and recommendations keep the current task.
        if (mShareType == TShareType.E_TYPE_TEXT || mShareType == TShareType.E_TYPE_IMAGE
                || mShareType == TShareType.E_TYPE_VIDEO) {
                 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Passes a lost-focus event to the adapter's pages; it is skipped when the adapter is not yet
     * built.
     */
    protected void lostTabPageFocus() {
        if (mShareTargetAdapter != null)
            mShareTargetAdapter.lostTabPageFocus();
    }
}
