/*
 * Builds and drives the chat composer: an input bar that switches between a text box and a
 * hold-to-record talk button, an emoticon panel (pager, page dots and a tab strip of sticker
 * sets), a hidden action pager and a popup of media actions. Every outgoing item is handed to the
 * IChatPage given in init, so init must run before any sending, and clear detaches it again. Typed
 * text goes out through sendInputText, stickers through the provider's click listener, and voice
 * through AudioRecorderManager, whose results come back in mAudioRecodeHandler. Media picked in
 * other activities comes back through onActivityResult, which stores it in pending fields that
 * dealWithActivityResult sends and then clears. Sticker and config events from onNotify, delayed
 * panel openings and dialog choices all go through KTask into handlerTask on the UI thread. The
 * flags _isEmoticonsVisibility, _isActionVisible and _isKeyboardVisible are the shared record of
 * which lower panel is open.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.StorageChecker;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.audio.AudioPlayerManager;
import fentario.mchatcore.logic.audio.AudioRecorderManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerChatRecentManager;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.YoutubeVideo;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.gallery.GalleryPhotoAlbumNode;
import fentario.mchatcore.model.gallery.GalleryVideoAlbumNode;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.gallery.VideoData;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.EmojiObject;
import fentario.mchatcore.model.sticker.EmotionBase;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.model.systemconfig.ConfigStickerShopObject;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.activity.SelectContactSingleActivity;
import fentario.mchatcore.ui.activity.SelectLocationV2Activity;
import fentario.mchatcore.ui.activity.SelectYoutubeActivity;
import fentario.mchatcore.ui.activity.StickerShopMainActivity;
import fentario.mchatcore.ui.activity.StickerShopSettingActivity;
import fentario.mchatcore.ui.activity.VideoRecordActivity;
import fentario.mchatcore.ui.adapter.EmotionSetTabListViewAdapter;
import fentario.mchatcore.ui.chat.IChatPage;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.emoticon.EmoticonPanelBase;
import fentario.mchatcore.ui.emoticon.EmoticonPanelRecent;
import fentario.mchatcore.ui.emoticon.EmoticonPanelSettings;
import fentario.mchatcore.ui.emoticon.EmoticonPanelStickerUnavailable;
import fentario.mchatcore.ui.emoticon.EmoticonsProviderBase;
import fentario.mchatcore.ui.emoticon.EmoticonsProviderSP;
import fentario.mchatcore.ui.galleryphoto.MediaProxyPhoto;
import fentario.mchatcore.ui.galleryvideo.MediaProxyVideo;
import fentario.mchatcore.ui.widget.HorizontalListView;
import fentario.mchatcore.ui.widget.HorizontalPageIndicator;
import fentario.mchatcore.ui.widget.HorizontalPager;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * One instance acts as the click, focus, touch, editor-action, task and event listener for its own
 * child views, so onClick and onTouch work out the source from the view id.
 */
@SuppressLint("ClickableViewAccessibility")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChatInputView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, ITaskHandler, TextView.OnEditorActionListener, FentarioObserver {
    /**
     * The view width is split into 5.5 tab widths. At a width of 1100 px each tab is 200 px wide
     * (resizeBottomBarUI), and scrollListViewToItem puts its target line at 1100 - 200 = 900 px.
     */
    public static final double BOTTOM_BAR_TAB_AMOUNT = 5.5;
    private final static String TAG = "ChatInputView";
    /**
     * These ids share handlerTask's switch with StickerShopManager.MSG_LOAD_MY_STICKER_SUCCESS
     * (5461), so new ids must avoid that value.
     */
    private final static int MSG_SHOW_EMOJI_TAB = 8192;
    private static final int MSG_VIDEO_TAKE = 8193;
    private static final int MSG_VIDEO_CHOOSE_EXISTING = 8194;
    private static final int MSG_COMPRESS_VIDEO_SUCCESS = 8195;
    private final static int MSG_COMPRESS_VIDEO_CANCEL = 8196;
    private static final int MSG_ON_CONFIG_STICKER_SHOP_CHANGED = 8197;
    private static final int MSG_ON_HIDE_STICKER_SHOP_EVENT_INDICATOR = 8198;
    private static final int MSG_ON_SPAM_TIP_STOP = 8199;
    private static final int MSG_ON_CONFIRM_TO_SEND_NAME_CARD_IN_RANDOM_CHAT = 8200;
    private static final int MSG_ON_DECLINE_TO_SEND_NAME_CARD_IN_RANDOM_CHAT = 8201;
    /**
     * This is the least time, measured with Util.getCurrentTime, between two typing=true
     * notifications sent by the text watcher; see isToSendTyping.
     */
    private static final int INTERVAL = 2000;
    /**
     * This is the java.util.Timer delay in milliseconds after which a TimeoutTask sends
     * typing=false if no newer keystroke has cancelled it.
     */
    private static final int TIME_OUT = 2500;
    /**
     * InputFilter.LengthFilter enforces this limit in initUI, so typed or pasted text beyond 1000
     * characters is cut off rather than refused.
     */
    private static final int MAX_INPUT_TEXT_LENGTH = 1000;
    private static final long TALK_BTN_ANIMATION_DURATION = 300;
    /**
     * When this is above 1, the Album action opens multi-select with this cap; at 1 or less it
     * falls back to single-image selection.
     */
    private int mMaxMultiSelectPhotoCounter = 10;
    private ConfigStickerShopObject mConfigStickerShopObject = null;
    private IChatPage mChatPage = null;
    /**
     * This stays null until init. Activities, dialogs and the keyboard helpers all use it, so
     * those paths assume init has already run.
     */
    private BaseActivity fOwnActivity = null;
    /**
     * init sets this from the session type. It hides the sticker shop entrance, is passed to the
     * provider and to reloadStickerSets, and changes both the name card label and the name card
     * flow.
     */
    private boolean isFromRandomChat = false;
    private RelativeLayout mInputBarLayout;
    private RelativeLayout mStickerShopEntranceLayout;
    private ImageView mStickerShopEventIndicator;
    private EditText mInputBox;
    private ImageView mSmileyBtn;
    private ImageView mActionVoiceBtn;
    private LinearLayout mTalkLayout;
    private RelativeLayout mUnblockOpeLayout;
    private LinearLayout fLoadingLayout;
    private ImageView mSend;
    private ImageView mTalkBtn;
    private TextView mTalkBtnHint;
    private View mInputLayout;
    /**
     * A click on the input box sets this. Opening either lower panel clears it, and
     * actionWhenKeyBoardShow reads and resets it.
     */
    private boolean isInputBoxClicked = false;
    /**
     * This is separate from _isKeyboardVisible: setKeyboardVisible changes it only when its
     * updateFlag allows, and onTouch sets it when the input box is released. It is read only
     * through isKeyboardShowing.
     */
    private boolean mIsKeyboardShowing = false;
    private AudioRecorderManager mAudioRecoderManager = null;
    /**
     * This is the time the last typing=true was sent. A value of 0 means none is pending, so the
     * next keystroke passes isToSendTyping.
     */
    private long mLastSendTypingStatus = 0;
    /**
     * At most one TimeoutTask is pending at a time, because the watcher cancels and replaces this
     * timer each time it sends typing=true, and also when the text becomes empty.
     */
    private Timer fTimer = null;

    /**
     * Records which mode the input bar shows. showTalkBar switches to voice at once, while the
     * animated showInputBar switches back to text only after its animation ends.
     */
    private enum TCurrentShowType {
        EShowVoiceInput,
        EShowTextInput,
    }

    /**
     * Chooses which text setInputDisable shows under the disabled bar: the underlined unblock link
     * or the not-a-participant note.
     */
    public enum TDisableType {
        EDisableByBlock,
        EDisableByQuitPublicGroup
    }

    private TCurrentShowType mCurrentShowType = TCurrentShowType.EShowTextInput;

    /**
     * This container holds the top divider, fPager and fPageIndicator. onClick reads its
     * visibility to tell whether the emoticon panel is open.
     */
    private LinearLayout fPagerLayout;
    private HorizontalListView mMyEmotionSetsListView;
    private EmotionSetTabListViewAdapter mMyEmotionSetsListViewAdapter;
    private RelativeLayout fBottomBar;
    private HorizontalPager fActionPager;
    private HorizontalPageIndicator fActionPageIndicator;
    private LinearLayout fActionPagerIndicatorLayout;
    private HorizontalPager fPager;
    private HorizontalPageIndicator fPageIndicator;

    /**
     * Refers to the same object as fEmoticonsProvider. Several methods cast it to
     * EmoticonsProviderSP, so getEmoticonsProvider has to keep returning that subclass.
     */
    private EmoticonsProviderBase fProvider = null;
    /**
     * A value of -1 means there is no override. setIndexForTutorial stores a panel index here, and
     * the next MSG_SHOW_EMOJI_TAB uses it once instead of the saved preference, then resets it.
     */
    private int mFirstShowIndex;
    /**
     * Index of the panel whose pages are in fPager, or -1 for none. setSelectPanel skips a request
     * for this same index, so callers reset it to -1 when they need a rebuild.
     */
    private int mCurrPanelIdx = -1;
    /**
     * The default of 4 is replaced in initUI by the dj_input_bar_margin dimension. It enters the
     * horizontal offsets of the talk-button animations.
     */
    private int BT_MARGIN = 4;

    /**
     * This is passed to AudioRecorderManager.startRecoding on each press of the talk button.
     */
    private boolean mIsSupportContinueRecord = true;

    /**
     * Selects the first sticker panel that is available in the tab strip and the pager, and saves
     * it as the default panel. Because mFirstShowIndex stays set, the next MSG_SHOW_EMOJI_TAB uses
     * this index instead of the saved preference.
     */
    private void setIndexForTutorial() {
        mFirstShowIndex = ((EmoticonsProviderSP) fProvider).getFirstAvailableStickerPanelIndex();
        mMyEmotionSetsListViewAdapter.setSelected(mFirstShowIndex);
        scrollListViewToItem(mFirstShowIndex);
        mMyEmotionSetsListView.setSelection(mFirstShowIndex);
        setSelectPanel(mFirstShowIndex);
        saveDefaultShowPanel(mFirstShowIndex);
    }

    /**
     * Each of the three constructors does nothing beyond the superclass call followed by initUI.
     */
    public ChatInputView(Context context) {
        super(context);
        initUI(context);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public ChatInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    /**
     * Builds every child view in code or from layouts. The provider has to exist before the tab
     * adapter, which is created from fProvider. The addView calls at the end fix the vertical
     * order: input bar, emoticon pager, tab bar, action pager.
     */
    private void initUI(Context context) {
        mFirstShowIndex = -1;
        fProvider = getEmoticonsProvider();
        // The recorder is a shared instance. Its task handler is pointed at mAudioRecodeHandler so
        // that recording results come back to this view; onStart does the same again.
        if (mAudioRecoderManager == null) {
            mAudioRecoderManager = AudioRecorderManager.getIns();
            mAudioRecoderManager.setTaskHandler(mAudioRecodeHandler);
        }
        this.setOrientation(VERTICAL);

        Resources resource = context.getResources();
        BT_MARGIN = resource.getDimensionPixelSize(R.dimen.dj_input_bar_margin);

        mInputBarLayout = (RelativeLayout) CoreApp.Inflate(context, R.layout.chat_page_input_main_bar);
        mActionVoiceBtn = (ImageView) mInputBarLayout.findViewById(R.id.inputBarVoiceBtn);
        mInputLayout = mInputBarLayout.findViewById(R.id.inputBarInputLayout);
        mInputBox = (EditText) mInputBarLayout.findViewById(R.id.inputBarInputBox);
        mSmileyBtn = (ImageView) mInputBarLayout.findViewById(R.id.inputBarSmeilyBtn);
        mTalkLayout = (LinearLayout) mInputBarLayout.findViewById(R.id.inputBarTalkLayout);
        mTalkBtn = (ImageView) mInputBarLayout.findViewById(R.id.inputBarTalkBtn);
        mSend = (ImageView) mInputBarLayout.findViewById(R.id.inputBarSend);
        mSend.setOnClickListener(this);

        mUnblockOpeLayout = (RelativeLayout) mInputBarLayout.findViewById(R.id.unblock_operation_relativelayout);
        mTalkBtnHint = (TextView) mInputBarLayout.findViewById(R.id.inputBarTalkHint);
        mTalkBtnHint.setText(TSLProxy.trans("Hold to Record"));
        mActionVoiceBtn.setOnClickListener(this);
        mTalkBtn.setOnTouchListener(this);
        mSmileyBtn.setOnClickListener(this);
        mInputBox.setTextColor(getResources().getColor(R.color.Black));
        mInputBox.setOnClickListener(this);
        mInputBox.setOnFocusChangeListener(this);
        mInputBox.setOnTouchListener(this);
        mInputBox.setEllipsize(TextUtils.TruncateAt.END);

        // This makes a multi-line text field with sentence capitalisation and autocorrect, which
        // fits the 1 to 3 lines that the watcher below allows.
        mInputBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_TEXT_LENGTH)};
        mInputBox.setFilters(filters);
        // In right-to-left locales the text is aligned right; otherwise the layout's own gravity
        // applies.
        if (Configs.IsRTL()) {
            mInputBox.setGravity(Gravity.RIGHT);
        }
        mInputBox.addTextChangedListener(new EmotionTextWatcher(this.mInputBox) {
            @Override
            public void afterTextChanged1(Editable s) {
                // Empty text keeps the box on one line and any text lets it grow to three, so the
                // input bar stays short until the user types.
                if (s == null || s.length() <= 0) {
                    mInputBox.setMaxLines(1);
                } else {
                    mInputBox.setMaxLines(3);
                }

                // The send button depends on the trimmed text. For example, "   " has length 3, so
                // the box allows three lines, but trimmed it is empty and send stays disabled.
                String ss = s == null ? null : s.toString().trim();
                if (ss == null || ss.length() <= 0) {
                    if (mSend != null) {
                        mSend.setEnabled(false);
                    }
                } else {
                    if (mSend != null) {
                        mSend.setEnabled(true);
                    }
                }
                // Before init or after clear there is no chat page, so no typing status is sent.
                if (mChatPage == null) {
                    return;
                }
                // Typing=true is sent at most once per INTERVAL. For example, with keystrokes at
                // 0, 1000 and 1500 only the first sends, and its timer sends false at 2500 ms and
                // resets the stamp to 0, so the next keystroke sends true again.
                if (s != null && s.length() > 0) {
                    if (isToSendTyping()) {
                        if (fTimer != null) {
                            fTimer.cancel();
                            fTimer = null;
                        }
                        fTimer = new Timer();
                        fTimer.schedule(new TimeoutTask(), TIME_OUT);
                        mChatPage.sendTyping(true);
                        mLastSendTypingStatus = Util.getCurrentTime();
                    }
                } else {
                    // Empty text, such as after a send or a clear, ends typing at once: the
                    // pending timer is dropped, false is sent, and the stamp is reset so the next
                    // character sends true right away.
                    mLastSendTypingStatus = 0;
                    if (fTimer != null) {
                        fTimer.cancel();
                        fTimer = null;
                    }
                    mChatPage.sendTyping(false);
                }
            }

            @Override
            public void beforeTextChanged1(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged1(CharSequence s, int start, int before, int count) {
            }
        });

        // The emoticon panel is built in code. The top divider is (int) density pixels high, for
        // example 3 px at density 3.
        fPagerLayout = new LinearLayout(context);
        fPagerLayout.setBackgroundColor(resource.getColor(R.color.dj_input_panel_bg_color));
        fPagerLayout.setOrientation(LinearLayout.VERTICAL);
        fPagerLayout.setGravity(Gravity.CENTER);
        View topLine = new View(context);
        topLine.setBackgroundColor(resource.getColor(R.color.dj_input_panel_top_line_color));
        LinearLayout.LayoutParams topLineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) Configs.GetScreenDensity());
        topLine.setLayoutParams(topLineParams);
        fPagerLayout.addView(topLine);

        fPager = new HorizontalPager(context);
        fPager.SetWrapHeight(true);
        // The dots follow the pager only when a scroll ends, not during a drag.
        fPager.addOnScrollListener(new HorizontalPager.OnScrollListener() {
            @Override
            public void onViewScrollFinished(int currentPage) {
                fPageIndicator.setCurrentPage(currentPage);
            }

            @Override
            public void onScroll(int scrollX) {
            }

            @Override
            public void onScrollToBoundaries() {
            }
        });

        LinearLayout.LayoutParams pagerViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        fPageIndicator = new HorizontalPageIndicator(context);
        fPageIndicator.setFadeOut(false);
        fPageIndicator.setShowSpace(true);
        fPageIndicator.SetOvalRadius(2);
        LinearLayout.LayoutParams pageIndicatorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 4);
        // The dot row is a fixed 4 px high. At density 3 its top margin is (int)3 - 1 = 2 px and
        // its bottom margin is (int)39 - 1 = 38 px.
        pageIndicatorParams.setMargins(8, (int) (Configs.GetScreenDensity() * 1f) - 1, 8, (int) (Configs.GetScreenDensity() * 13f) - 1);
        pageIndicatorParams.gravity = Gravity.CENTER;
        // It starts with one page. showEmoticonTabs sets the real count each time a panel's pages
        // are loaded.
        fPageIndicator.setNumPages(1);
        fPageIndicator.setCurrentPage(0);
        fPageIndicator.setDrawable(getResources().getDrawable(R.drawable.ic_chat_panel_point_selected),
                getResources().getDrawable(R.drawable.ic_chat_panel_point_normal));
        fPagerLayout.addView(fPager, pagerViewParams);
        fPagerLayout.addView(fPageIndicator, pageIndicatorParams);
        // The panel stays hidden until setEmoticonsVisibility(true), which is reached through
        // MSG_SHOW_EMOJI_TAB.
        fPagerLayout.setVisibility(View.GONE);

        fBottomBar = (RelativeLayout) CoreApp.Inflate(context, R.layout.chat_input_bottombar);

        mMyEmotionSetsListView = (HorizontalListView) fBottomBar.findViewById(R.id.emotionTabListView);
        mMyEmotionSetsListViewAdapter = new EmotionSetTabListViewAdapter(context, fProvider);
        mMyEmotionSetsListView.setAdapter(mMyEmotionSetsListViewAdapter);
        mMyEmotionSetsListView.setOnItemClickListener(fOnClickBtPanel);
        mMyEmotionSetsListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                // Only a fling of the tab strip is logged as a view-more statistic; slow drags are
                // not.
                if (scrollState.equals(ScrollState.SCROLL_STATE_FLING)) {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_STICKER_PANEL_VIEW_MORE));
                }
            }
        });

        mStickerShopEntranceLayout = (RelativeLayout) fBottomBar.findViewById(R.id.chatInputBottombarLeftLayout);
        mStickerShopEventIndicator = (ImageView) mStickerShopEntranceLayout.findViewById(R.id.event_indicator);
        mStickerShopEventIndicator.setVisibility(GONE);
        // Opening the shop first clears the config's right-side flag. The intent flags bring an
        // existing shop activity to the top rather than stacking a new one, and the event dot is
        // hidden through a posted task.
        mStickerShopEntranceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemConfigManager.getIns().setConfigStickerShopObjectNoRightSideShow();
                Intent intent = new Intent(context, StickerShopMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_STICKER_PANEL_STICKER_SHOP));
                new KTask(ChatInputView.this, MSG_ON_HIDE_STICKER_SHOP_EVENT_INDICATOR).PostToUI(null);
            }
        });
        // The dot starts from the current config. Later changes arrive through onNotify as
        // MSG_ON_CONFIG_STICKER_SHOP_CHANGED.
        mConfigStickerShopObject = SystemConfigManager.getIns().getConfigStickerShopObject();
        updateStickerShopEntranceIndicatorDisplay();
        fLoadingLayout = (LinearLayout) CoreApp.Inflate(context, R.layout.loading_layout);

        // The action pager starts hidden, and only setActionVisible changes its visibility.
        fActionPager = new HorizontalPager(context);
        fActionPager.SetWrapHeight(true);
        fActionPager.setVisibility(View.GONE);
        fActionPager.addOnScrollListener(new HorizontalPager.OnScrollListener() {
            @Override
            public void onViewScrollFinished(int currentPage) {
                fActionPageIndicator.setCurrentPage(currentPage);
            }

            @Override
            public void onScroll(int scrollX) {
            }

            @Override
            public void onScrollToBoundaries() {
            }
        });

        LinearLayout.LayoutParams actionViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        fActionPagerIndicatorLayout = new LinearLayout(context);
        fActionPagerIndicatorLayout.setBackgroundResource(R.drawable.chat_menu_slider_bg);
        fActionPagerIndicatorLayout.setGravity(Gravity.CENTER);
        fActionPagerIndicatorLayout.setVisibility(View.GONE);

        fActionPageIndicator = new HorizontalPageIndicator(context);
        fActionPageIndicator.setFadeOut(false);
        fActionPageIndicator.setShowSpace(true);
        fActionPageIndicator.SetOvalRadius(2);

        LinearLayout.LayoutParams actionIndicatorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        actionIndicatorParams.setMargins(8, 4, 8, 4);
        actionIndicatorParams.gravity = Gravity.CENTER;
        fActionPageIndicator.setNumPages(1);
        fActionPageIndicator.setCurrentPage(0);
        fActionPageIndicator.setDrawable(getResources().getDrawable(R.drawable.chat_menu_slider_active),
                getResources().getDrawable(R.drawable.chat_menu_slider_dim));

        // The order here is the on-screen order from top to bottom, because this LinearLayout is
        // vertical.
        this.addView(mInputBarLayout);
        this.addView(fPagerLayout);
        this.addView(fBottomBar);
        this.addView(fActionPager, actionViewParams);
    }

    private EmoticonsProviderSP fEmoticonsProvider = null;

    /**
     * Creates a single provider for this view on first use. initUI calls it before the tab adapter
     * is created, so the adapter and fProvider share that instance.
     */
    public EmoticonsProviderBase getEmoticonsProvider() {
        if (fEmoticonsProvider == null) {
            fEmoticonsProvider = new EmoticonsProviderSP();
        }
        return fEmoticonsProvider;
    }

    /**
     * Attaches the view to a chat page and must come before any sending. It reads the session
     * type, wires the sticker click listener, restores the draft text and input mode, loads the
     * local sticker sets, and leaves every lower panel closed.
     */
    public void init(BaseActivity activity, IChatPage chatPage) {
        fOwnActivity = activity;
        mChatPage = chatPage;
        isFromRandomChat = false;
        isFromRandomChat = mChatPage.getSessionType().equals(TSessionType.SESSION_TYPE_RANDOM_CHAT);
        if (isFromRandomChat) {
            mStickerShopEntranceLayout.setVisibility(GONE);
        } else {
            mStickerShopEntranceLayout.setVisibility(VISIBLE);
        }
        mCurrPanelIdx = -1;
        fProvider.init(mChatPage, isFromRandomChat);
        fProvider.setEmotionClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each emoticon view carries its EmotionBase as a tag. If the page reports spam,
                // the tap is routed to the smiley button instead, which closes an open panel and
                // brings up the keyboard.
                EmotionBase base = (EmotionBase) view.getTag();
                if (base != null && mChatPage != null && mInputBox != null) {
                    if (!mChatPage.isSendSpamMsg()) {
                        mChatPage.sendEmotion(base, mInputBox.getText().toString());
                        // A sticker is sent together with the current text, so the box is emptied
                        // after a sticker; an emoji keeps the draft.
                        if (base instanceof StickerObject) {
                            mInputBox.getText().clear();
                        }
                    } else {
                        ChatInputView.this.onClick(mSmileyBtn);
                    }
                }
            }
        });
        mInputBox.setText(mChatPage.getLastInputText());
        // An input mode of 2 reopens the talk bar without animation, so the page comes back in the
        // mode it was left in.
        if (mChatPage.getInputMode() == 2) {
            showTalkBar(false);
        }
        registerStickerShopEvent();
        // Loads the local sticker sets now, through the same path as ID_UPDATE_MY_STICKER_CHANGED.
        handlerTask(StickerShopManager.MSG_LOAD_MY_STICKER_SUCCESS, 0, 0, StickerShopManager.getIns().getAllMySetObjectsFromLocal());
        // Passing true also hides the emoticon panel, besides the action pager and the keyboard,
        // so every lower panel starts closed.
        setPanelFolded(true);
        showInputBar();
        mChatPage.setVoiceButtonEnable(true);
    }

    private void setMaxMultiSelectPhotoCounter(int max) {
        mMaxMultiSelectPhotoCounter = max;
    }

    /**
     * Points the shared recorder's handler back at this view when the page becomes visible again.
     */
    public void onStart() {
        mAudioRecoderManager = AudioRecorderManager.getIns();
        mAudioRecoderManager.setTaskHandler(mAudioRecodeHandler);
    }

    /**
     * Passing false hides the action pager and the keyboard but leaves the emoticon panel as it
     * was.
     */
    public void onStop() {
        setPanelFolded(false);
    }

    /**
     * Hides the keyboard and action pager, then drops and rebuilds the provider's panels.
     */
    public void updateDejaSmileyPanel() {
        setPanelFolded(false);
        fProvider.ClearPanels();
        fProvider.Reload();
    }

    /**
     * Returns the raw, untrimmed text, or "" when no box exists.
     */
    public String getInputDrafts() {
        if (mInputBox == null)
            return "";
        return mInputBox.getText().toString();
    }

    /**
     * Detaches the view. Once mChatPage is null, the null-guarded callbacks stop forwarding
     * anything, and the provider's panels are recycled.
     */
    public void clear() {
        unregisterStickerShopEvent();
        if (mChatPage != null) {
            mChatPage = null;
        }
        if (fProvider != null) {
            fProvider.Recycle();
        }
        mCurrPanelIdx = -1;
    }

    /**
     * Selects the first available sticker panel and opens the emoticon panel unless it is already
     * visible, so the tutorial index is shown.
     */
    public void showDejaEmotion() {
        setIndexForTutorial();
        if (fPagerLayout == null || fPagerLayout.getVisibility() != View.VISIBLE) {
            onClick(mSmileyBtn);
        }
    }

    @Override
    public void onClick(View v) {
        // Requests are told apart by view id. The unblock id is only wired up by setInputDisable
        // for the blocked case.
        if (v.getId() == R.id.unblock_textview_operation) {
            if (mChatPage != null) {
                mChatPage.unblockUser();
            }
        } else if (v.getId() == R.id.inputBarSmeilyBtn) {
            // The tabs are resized to the current width before showing, and the local sticker sets
            // are reloaded asynchronously with a weak task pointing back at this view.
            resizeBottomBarUI();
            StickerShopManager.getIns().getAllMySetObjectsFromLocalAsync(new KWeakTask(this), true);
            // There are three cases. From the talk bar, it switches to text and opens the panel
            // after DELAY_TIME. With the panel open, it closes the panel and shows the keyboard.
            // Otherwise it hides the keyboard and opens the panel after DELAY_TIME.
            if (mTalkLayout != null && mTalkLayout.getVisibility() == View.VISIBLE) {
                showInputBar();
                int DELAY_TIME = 200;
                new KTask(this, MSG_SHOW_EMOJI_TAB).PostToUI(null, DELAY_TIME);
            } else if (fPagerLayout != null && fPagerLayout.getVisibility() == View.VISIBLE) {
                setEmoticonsVisibility(false);
                setKeyboardVisible(true);
            } else {
                setKeyboardVisible(false);
                int DELAY_TIME = 200;
                new KTask(this, MSG_SHOW_EMOJI_TAB).PostToUI(null, DELAY_TIME);
            }
        } else if (v.getId() == R.id.inputBarSend) {
            sendInputText();
        } else if (v.getId() == R.id.inputBarVoiceBtn) {
            // The voice button toggles between modes: with the talk bar visible it animates back
            // to the text box, and otherwise it animates into the talk bar.
            if (mTalkLayout != null && mTalkLayout.getVisibility() == View.VISIBLE) {
                showInputBar(true);
            } else {
                actionTalkClicked();
            }
        } else if (v.getId() == R.id.inputBarInputBox) {
            // This only records the tap; onTouch and onFocusChange do the panel hiding for the
            // input box.
            isInputBoxClicked = true;
            _isKeyboardVisible = true;
        } else if (!(v instanceof ImageButton)) {
        }
    }
    
    /**
     * Maps the saved preference to a panel index. "f" gives 0 (recent) when the recent list has
     * stickers and 1 otherwise, "e" gives 1, and "r" gives 0. Anything else is treated as a
     * sticker set id, and an unknown id falls back to 1. For example, "f" with no recent stickers
     * gives 1.
     */
    private void selectDefaultShowPanel() {
        String tab = SharedPreferencesFactory.getChatInputViewShowPanel(fOwnActivity);
        int idx = 0;
        if (tab.equalsIgnoreCase("f")) {
            int recentStickerCount = StickerChatRecentManager.getIns().getRecentData().size();
            if (recentStickerCount > 0) {
                idx = 0;
            } else {
                idx = 1;
            }
        } else if (tab.equalsIgnoreCase("e")) {
            idx = 1;
        } else if (tab.equalsIgnoreCase("r")) {
            idx = 0;
        } else {
            idx = ((EmoticonsProviderSP) fProvider).getPanelIndexByStickerSetId(tab);
            if (idx == -1) {
                idx = 1;
            }
        }
        // The tab highlight, the strip scroll and the pager contents are all moved to the same
        // index.
        mMyEmotionSetsListViewAdapter.setSelected(idx);
        scrollListViewToItem(idx);
        mMyEmotionSetsListView.setSelection(idx);
        setSelectPanel(idx);
    }

    /**
     * Only indexes that map to a set id are saved; a null id leaves the stored preference as it
     * was.
     */
    private void saveDefaultShowPanel(int index) {
        String tab;
        tab = ((EmoticonsProviderSP) fProvider).getEmotionSetIdByPanelIndex(index);
        if (tab != null) {
            SharedPreferencesFactory.setChatInputViewShowPanel(fOwnActivity, tab);
        }
    }

    /**
     * Shows the pages of the new panel at the current view width, then clears the previous panel.
     * For example, going from 2 to 5 builds panel 5, clears panel 2 and sets mCurrPanelIdx to 5.
     * The same index, or one at or past the panel count, changes nothing.
     */
    private void setSelectPanel(int index) {
        if (mCurrPanelIdx == index) {
            return;
        }
        if (fProvider == null || index >= fProvider.GetPanelsCount()) {
            return;
        }
        EmoticonPanelBase panelBase = fProvider.GetPanelBy(index);
        if (panelBase != null) {
            showEmoticonTabs(panelBase.GetEmoticonPages(fOwnActivity, getWidth()), panelBase.DoesLayoutPagesWithSameHeight());
        }
        if (mCurrPanelIdx > -1 && mCurrPanelIdx < fProvider.GetPanelsCount()) {
            fProvider.GetPanelBy(mCurrPanelIdx).ClearPanel();
        }
        mCurrPanelIdx = index;
    }

    // Scrolls the tab strip so that the given tab ends up near the middle of the visible area.
    private void scrollListViewToItem(int position) {
        // The int cast comes after the subtraction. At a 1080 px screen, 1080 / 5.5 = 196.36, so
        // centerX = (int)883.64 = 883.
        int centerX = (int) (Configs.GetScreenWidth() - Configs.GetScreenWidth() / BOTTOM_BAR_TAB_AMOUNT);
        int lastvisibleItemPosition = mMyEmotionSetsListView.getLastVisiblePosition();
        View view = mMyEmotionSetsListView.getChild(lastvisibleItemPosition);
        if (null == view) {
            return;
        }
        Rect rect = new Rect();
        int lastFullyVisiblePosition = lastvisibleItemPosition;
        // A last child that is clipped on screen does not count as fully visible, so the check for
        // scrolling right starts one tab earlier.
        if (view.getGlobalVisibleRect(rect) && rect.width() < view.getWidth()) {
            lastFullyVisiblePosition = lastvisibleItemPosition - 1;
        }
        // Walks left from the last visible tab while the remaining offset stays positive. With
        // centerX 883, a clipped last tab showing 100 px and tabs 196 px wide: 783, 587, 391, 195,
        // after which the next step would go negative, so the index moves back 4.
        int totalOffset = centerX - rect.width();
        for (int i = lastvisibleItemPosition - 1; i >= 0; i--) {
            if ((totalOffset - mMyEmotionSetsListViewAdapter.getItemWidth(i)) > 0) {
                totalOffset -= mMyEmotionSetsListViewAdapter.getItemWidth(i);
                lastvisibleItemPosition--;
            } else {
                break;
            }
        }
        // Targets left of that index scroll the strip so the strip's left edge falls at the middle
        // of the tab two places before the target. For example, position 4 with 196 px tabs gives
        // 196 * 2 + 98 = 490 px.
        if (position < lastvisibleItemPosition) {
            int distance = 0;
            for (int i = 0; i < position - 2; i++) {
                distance += mMyEmotionSetsListViewAdapter.getItemWidth(i);
            }
            distance += mMyEmotionSetsListViewAdapter.getItemCenterWidth(position - 2);
            mMyEmotionSetsListView.scrollTo(distance);
        } else if (position > lastFullyVisiblePosition) {
            totalOffset = centerX - mMyEmotionSetsListViewAdapter.getItemCenterWidth(position + 2);
            int endPosition = position + 2 - 1;
            while (true) {
                if (endPosition < 0) {
                    endPosition = 0;
                    break;
                }
                if ((totalOffset - mMyEmotionSetsListViewAdapter.getItemWidth(endPosition)) <= 0) {
                    break;
                }
                totalOffset -= mMyEmotionSetsListViewAdapter.getItemWidth(endPosition);
                endPosition--;
            }
            int distance = 0;
            for (int i = 0; i < endPosition; i++) {
                distance += mMyEmotionSetsListViewAdapter.getItemWidth(i);
            }
            distance += mMyEmotionSetsListViewAdapter.getItemWidth(endPosition) - totalOffset;
            mMyEmotionSetsListView.scrollTo(distance);
        }
    }

    /**
     * Sends the trimmed text. Emojis found in it are added to the recent list before the checks
     * run. An empty box, a detached page or the spam state instead makes send unclickable, and
     * MSG_ON_SPAM_TIP_STOP restores it after DELAY_TIME.
     */
    public void sendInputText() {
        String input = mInputBox.getText().toString().trim();
        ArrayList<EmojiObject> emojis = EmotionUtil.extractEmojiFromString(input);
        addEmojiToRecent(emojis);
        if (mChatPage == null || input.length() <= 0 || mChatPage.isSendSpamMsg()) {
            mSend.setClickable(false);
            int DELAY_TIME = 2000;
            new KTask(this, MSG_ON_SPAM_TIP_STOP).PostToUI(null, DELAY_TIME);
            return;
        }

        mChatPage.sendText(input);
        // Emptying the box runs the watcher, which disables send and sends typing=false.
        mInputBox.setText("");

    }

    private void addEmojiToRecent(ArrayList<EmojiObject> emojis) {
        for (EmojiObject emojiObject : emojis) {
            StickerChatRecentManager.getIns().add(emojiObject);
        }
    }

    /**
     * Appends the text when there is no cursor or the cursor is at the end, and otherwise inserts
     * it at the cursor. The cursor then goes after the inserted text, clamped to the length: "abc"
     * with the cursor at 1 and ":)" gives "a:)bc" with the cursor at 3.
     */
    public void inputSmiley(String text) {
        int start = mInputBox.getSelectionStart();
        int textLength = mInputBox.getText().length();
        if (start < 0 || start == textLength) {
            mInputBox.setText(mInputBox.getText().toString() + text);
            start = textLength + text.length();
            if (start < 0 || start > mInputBox.getText().length()) {
                start = mInputBox.getText().length();
            }
            mInputBox.setSelection(start);
        } else {
            mInputBox.setText(mInputBox.getText().insert(start, text).toString());
            start += text.length();
            if (start < 0 || start > mInputBox.getText().length()) {
                start = mInputBox.getText().length();
            }
            mInputBox.setSelection(start);
        }
    }

    @Override
    public void onFocusChange(View view, boolean isForward) {
        if (view == mInputBox) {
            if (isForward) {
                setEmoticonsVisibility(false);
            }
            if (view.isEnabled()) {
                if (isForward) {
                    mInputLayout.setBackgroundResource(R.drawable.bg_text_view_focus);
                } else {
                    mInputLayout.setBackgroundResource(R.drawable.bg_text_view_normal);
                }
            } else {
                mInputLayout.setBackgroundResource(R.drawable.bg_text_view_disable);
            }
        }
    }

    /**
     * Returns whether any lower panel or the keyboard was marked open before the call. The action
     * pager and the keyboard are always hidden, while the emoticon panel is hidden only for true.
     */
    public boolean setPanelFolded(boolean isFolded) {
        boolean isShowing = _isEmoticonsVisibility || _isActionVisible || _isKeyboardVisible;
        if (isFolded) {
            setEmoticonsVisibility(false);
        }
        setActionVisible(false);
        setKeyboardVisible(false);
        return isShowing;
    }

    /**
     * Switches to voice input. With animation, the talk button grows from the voice button's size
     * and position to its own place over TALK_BTN_ANIMATION_DURATION. The other controls are
     * hidden, and the smiley button is not clickable until the animation ends.
     */
    private void showTalkBar(boolean needAnimation) {
        mCurrentShowType = TCurrentShowType.EShowVoiceInput;
        mActionVoiceBtn.setImageResource(R.drawable.dj_ic_chat_keyboard);
        mActionVoiceBtn.setImageResource(R.drawable.dj_ic_chat_keyboard);
        if (needAnimation) {
            mActionVoiceBtn.setVisibility(View.INVISIBLE);
            mSmileyBtn.setClickable(false);
            mTalkBtn.setVisibility(View.INVISIBLE);
            mTalkBtnHint.setVisibility(View.INVISIBLE);
            mInputLayout.setVisibility(View.INVISIBLE);
            mSend.setVisibility(View.INVISIBLE);
            mTalkLayout.setVisibility(View.VISIBLE);
            // Unmeasured views fall back to the density sizes. With both widths 0 the start scale
            // is 34 / 56 ≈ 0.61 at any density.
            float scaleFrom = mActionVoiceBtn.getWidth() == 0 ? Configs.GetScreenDensity() * 34f : mActionVoiceBtn.getWidth();
            float scaleTo = mTalkBtn.getWidth() == 0 ? Configs.GetScreenDensity() * 56f : mTalkBtn.getWidth();
            float scale = scaleFrom / scaleTo;
            // This is the horizontal distance from the view's centre to the voice button's centre,
            // measured from its left edge plus two margins, so the button appears to start where
            // the voice button is.
            float fromXDelta = BT_MARGIN * 2 + mActionVoiceBtn.getWidth() / 2 - getWidth() / 2;
            float toXDelta = 0;
            float fromYDelta = Configs.GetScreenDensity() * 14.f + (scaleTo - mActionVoiceBtn.getHeight()) / 2;
            float toYDelta = 0;
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            as.addAnimation(new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta));
            // Fill-after keeps the final frame, which is the button's normal size and place, once
            // the animation stops.
            as.setFillAfter(true);
            as.setDuration(TALK_BTN_ANIMATION_DURATION);
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSmileyBtn.setClickable(true);
                    mActionVoiceBtn.setVisibility(View.VISIBLE);
                    mTalkBtn.setVisibility(View.VISIBLE);
                    mTalkBtnHint.setVisibility(View.VISIBLE);
                    // Passing updateFlag false hides the keyboard without clearing
                    // mIsKeyboardShowing.
                    setKeyboardVisible(false, false);
                    setActionVisible(false);
                    setEmoticonsVisibility(false);
                }
            });
            mTalkBtn.startAnimation(as);
        } else {
            mInputLayout.setVisibility(View.INVISIBLE);
            mSend.setVisibility(View.INVISIBLE);
            mTalkLayout.setVisibility(View.VISIBLE);
            mSmileyBtn.setClickable(true);
            mActionVoiceBtn.setVisibility(View.VISIBLE);
            mTalkBtn.setVisibility(View.VISIBLE);
            mTalkBtnHint.setVisibility(View.VISIBLE);
            setKeyboardVisible(false, false);
            setActionVisible(false);
            setEmoticonsVisibility(false);
        }
    }

    private void showInputBar() {
        showInputBar(false);
    }

    /**
     * Switches back to the text box. With animation, the talk button shrinks toward the voice
     * button, and the text controls and keyboard return only when the animation ends.
     */
    private void showInputBar(boolean needAnimation) {
        mActionVoiceBtn.setImageResource(R.drawable.dj_ic_chat_voice);

        if (needAnimation) {
            mActionVoiceBtn.setVisibility(View.INVISIBLE);
            mTalkBtnHint.setVisibility(View.INVISIBLE);
            mSmileyBtn.setClickable(false);

            float scaleFrom = mActionVoiceBtn.getWidth() == 0 ? Configs.GetScreenDensity() * 34f : mActionVoiceBtn.getWidth();
            float scaleTo = mTalkBtn.getWidth() == 0 ? Configs.GetScreenDensity() * 56f : mTalkBtn.getWidth();
            float scale = scaleFrom / scaleTo;
            float fromXDelta = 0;
            float toXDelta = BT_MARGIN * 2 + mActionVoiceBtn.getWidth() / 2 - getWidth() / 2;
            float fromYDelta = 0;
            float toYDelta = Configs.GetScreenDensity() * 14.f + (mTalkBtn.getHeight() - mActionVoiceBtn.getHeight()) / 2;
            // The talk button is disabled during the shrink so that no new recording can start;
            // the animation end enables it again.
            mTalkBtn.setEnabled(false);
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(new ScaleAnimation(1, scale, 1, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            as.addAnimation(new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta));
            as.setDuration(TALK_BTN_ANIMATION_DURATION);
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTalkBtn.setEnabled(true);
                    mTalkLayout.setVisibility(View.GONE);
                    mSmileyBtn.setClickable(true);
                    mActionVoiceBtn.setVisibility(View.VISIBLE);
                    mInputLayout.setVisibility(View.VISIBLE);
                    mSend.setVisibility(View.VISIBLE);
                    setKeyboardVisible(true);
                    // The switch to text mode is posted, so it is seen only after the current UI
                    // message finishes.
                    ChatInputView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentShowType = TCurrentShowType.EShowTextInput;
                        }
                    });
                }
            });
            mTalkBtn.startAnimation(as);
        } else {
            mActionVoiceBtn.setVisibility(View.VISIBLE);
            mTalkLayout.setVisibility(View.GONE);
            mInputLayout.setVisibility(View.VISIBLE);
            mSend.setVisibility(View.VISIBLE);
            mCurrentShowType = TCurrentShowType.EShowTextInput;
        }
    }

    /**
     * These three flags mirror which lower area is open. setPanelFolded reads them together; the
     * first two are package-visible.
     */
    boolean _isEmoticonsVisibility = false;
    boolean _isActionVisible = false;
    private boolean _isKeyboardVisible = false;

    public boolean isEmoticonsVisible() {
        return _isEmoticonsVisibility;
    }

    /**
     * Showing the emoticon panel closes the action pager first, because the two are mutually
     * exclusive. Views and the smiley icon change only when the visibility actually changes, so
     * repeated calls do nothing.
     */
    private void setEmoticonsVisibility(boolean visible) {
        if (visible) {
            _isEmoticonsVisibility = true;
            setActionVisible(false);
            isInputBoxClicked = false;
            if (fPagerLayout.getVisibility() != View.VISIBLE) {
                fPagerLayout.setVisibility(View.VISIBLE);
                fBottomBar.setVisibility(View.VISIBLE);
                mSmileyBtn.setImageResource(R.drawable.dj_ic_chat_keyboard);
            }
        } else {
            _isEmoticonsVisibility = false;
            if (fPagerLayout.getVisibility() != View.GONE) {
                // Any scroll still running in the pager is stopped before it is hidden.
                fPager.AbortAnimation();
                fPagerLayout.setVisibility(View.GONE);
                fBottomBar.setVisibility(GONE);
                mSmileyBtn.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
            }
        }
    }

    /**
     * The action pager and the emoticon panel close each other, in the same way as in
     * setEmoticonsVisibility.
     */
    private void setActionVisible(boolean visible) {
        if (visible) {
            _isActionVisible = true;
            setEmoticonsVisibility(false);
            isInputBoxClicked = false;
            if (fActionPager.getVisibility() != View.VISIBLE) {
                fActionPager.setVisibility(View.VISIBLE);
                fActionPagerIndicatorLayout.setVisibility(View.VISIBLE);
            }
        } else {
            _isActionVisible = false;
            if (fActionPager.getVisibility() != View.GONE) {
                fActionPager.setVisibility(View.GONE);
                fActionPagerIndicatorLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setActionVoiceBtnVisibility(int value) {
        mActionVoiceBtn.setVisibility(value);
    }

    /**
     * The short form always updates mIsKeyboardShowing.
     */
    private void setKeyboardVisible(boolean visible) {
        setKeyboardVisible(visible, true);
    }

    /**
     * Shows or hides the soft keyboard and sets _isKeyboardVisible. mIsKeyboardShowing becomes
     * true when showing with updateFlag and false when hiding with updateFlag; without updateFlag
     * it keeps its old value. When showing with no chat page, only the flag is set.
     */
    public void setKeyboardVisible(boolean visible, boolean updateFlag) {
        if (visible) {
            _isKeyboardVisible = true;
            if (mChatPage == null)
                return;
            Util.showSoftKeyboard(fOwnActivity);
            mIsKeyboardShowing = updateFlag || mIsKeyboardShowing == true;
        } else {
            _isKeyboardVisible = false;
            CoreApp.HideSIP(this.getWindowToken());
            mIsKeyboardShowing = !updateFlag && mIsKeyboardShowing == true;
        }
    }

    /**
     * Replaces the pager contents with the given pages. An empty list shows the loading layout
     * with its spinning animation and one dot, so the panel is never blank while stickers load.
     */
    private void showEmoticonTabs(ArrayList<TableLayout> pages, boolean layoutWithTheSameHeight) {
        fPager.removeAllViews();
        fPager.SetLayoutChildrenWidthSameHeight(layoutWithTheSameHeight);
        if (pages.size() > 0) {
            int length = pages.size();
            fPager.Reset();
            for (TableLayout page : pages) {
                fPager.addView(page);
            }
            fPageIndicator.setNumPages(length);
        } else {
            fPager.Reset();
            fPager.addView(fLoadingLayout);
            View emptyLoading = fLoadingLayout.findViewById(R.id.emptyLoading);
            Animation rotateAnim = AnimationUtils.loadAnimation(fOwnActivity, R.anim.dj_round_loading);
            emptyLoading.startAnimation(rotateAnim);
            fPageIndicator.setNumPages(1);
        }
        fPageIndicator.setCurrentPage(0);
    }

    /**
     * Returns true only when it actually closed the panel.
     */
    public boolean closeEmoticonPanel() {
        if (fPagerLayout.getVisibility() == View.VISIBLE) {
            setEmoticonsVisibility(false);
            return true;
        }
        return false;
    }

    public boolean closeActionPanel1() {
        if (fActionPager.getVisibility() == View.VISIBLE) {
            setActionVisible(false);
            return true;
        }
        return false;
    }

    private boolean doseInputBoxHaveFocus() {
        return mInputBox.hasFocus();
    }

    private void setInputBoxFocused() {
        mInputBox.requestFocus();
    }

    /**
     * Puts the cursor at the end of the new text and, if the talk bar is up, animates back to the
     * text box so the text can be seen.
     */
    public void setInputBoxText(String text) {
        mInputBox.setText(text);
        mInputBox.setSelection(text.length());

        if (mTalkLayout != null && mTalkLayout.getVisibility() == View.VISIBLE) {
            showInputBar(true);
        }
    }

    /**
     * Each tab's view id is used as its panel index, not the adapter position. The settings tab
     * opens sticker settings and only highlights itself, without changing the panel or saving a
     * default.
     */
    private AdapterView.OnItemClickListener fOnClickBtPanel = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int itemID = view.getId();
            EmoticonPanelBase panel = fProvider.GetPanelBy(itemID);
            if (panel instanceof EmoticonPanelSettings) {
                Intent intent = new Intent(fOwnActivity, StickerShopSettingActivity.class);
                fOwnActivity.startActivity(intent);
                mMyEmotionSetsListViewAdapter.setSelected(itemID);
                return;
            }
            // An unavailable-sticker panel clears its recommend-new mark the first time it is
            // opened.
            if (panel instanceof EmoticonPanelStickerUnavailable) {
                EmoticonPanelStickerUnavailable requestStickerPanel = (EmoticonPanelStickerUnavailable) panel;
                if (requestStickerPanel.getIsShowRecommendNew()) {
                    requestStickerPanel.setIsShowRecommendNew();
                }
            } else if (panel instanceof EmoticonPanelRecent) {
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_STICKER_PANEL_RECENT));
            }
            // The default is saved before the panel switch, so the next opening of the panel
            // returns to this tab.
            saveDefaultShowPanel(itemID);
            mMyEmotionSetsListViewAdapter.setSelected(itemID);
            scrollListViewToItem(itemID);
            setSelectPanel(itemID);
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event on the talk button is consumed. Down starts recording, up stops it and sends
        // unless the finger has moved out, move reports the in or out state to the page, and
        // cancel stops without sending.
        if (view.getId() == R.id.inputBarTalkBtn) {
            Rect fHitRect = new Rect();
            view.getDrawingRect(fHitRect);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                MoLog.i(TAG, "ACTION_DOWN");
                voiceButtonTouchDown();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                MoLog.i(TAG, "ACTION_UP");
                // A finger lifted more than 50 px above the button's top is treated as cancelled;
                // see isVoiceTouchMoveOut.
                voiceButtonTouchUp(!isVoiceTouchMoveOut(event.getY()));
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mChatPage != null) {
                    mChatPage.onVoiceButtonMove(!isVoiceTouchMoveOut(event.getY()));
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                MoLog.i(TAG, "ACTION_CANCEL");
                voiceButtonTouchUp(false);
            }
            return true;
        } else if (view.getId() == R.id.inputBarInputBox) {
            // Releasing the input box closes both panels and marks the keyboard as showing.
            // Returning false lets the EditText still handle the touch and place the cursor.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setActionVisible(false);
                setEmoticonsVisibility(false);
                mIsKeyboardShowing = true;
            }
        }
        return false;
    }

    /**
     * The keyboard counts as showing only while the text box mode is active.
     */
    private boolean isKeyboardShowing() {
        return mIsKeyboardShowing && mCurrentShowType == TCurrentShowType.EShowTextInput;
    }

    public void setIsSupportContinueRecord(boolean isSupportContinueRecord) {
        mIsSupportContinueRecord = isSupportContinueRecord;
    }

    /**
     * Ends early with a short note when there is no external storage. It stops playback, starts
     * recording stamped with the current time, shows the pressed icon, and tells the page that
     * recording has started. A recorder that refuses to start shows a note instead.
     */
    public void voiceButtonTouchDown() {
        symm:
        {
            if (!StorageChecker.hasExternalStorage()) {
                CoreApp.ShowShortNote(TSLProxy.trans("Please disconnect USB connection in order to use this feature"));
                break symm;
            }

            AudioPlayerManager.getIns().stop();
            if (!mAudioRecoderManager.startRecoding(Util.getCurrentTime(), mIsSupportContinueRecord)) {
                CoreApp.ShowShortNote(TSLProxy.trans("Oops! Your phone does not support."));
                return;
            }

            mTalkBtn.setImageResource(R.drawable.ic_chat_voice_pressed);
            if (mChatPage != null) {
                mChatPage.onVoiceButtonTouchDown();
                mChatPage.sendRecording(true);
            }
        }
    }

    /**
     * The icon follows the enabled state so a disabled button also looks disabled.
     */
    public void setVoiceButtonEnable(boolean isEnabled) {
        mTalkBtn.setEnabled(isEnabled);
        mTalkBtn.setImageResource(isEnabled ? R.drawable.ic_chat_voice_normal : R.drawable.ic_chat_voice_disabled);
    }

    /**
     * y is relative to the button's top edge. -60 counts as moved out, so the recording is
     * discarded, while -30 still sends.
     */
    private boolean isVoiceTouchMoveOut(float y) {
        if (y < -50f) {
            return true;
        }
        return false;
    }

    private PopupWindow mActionPanel;

    /**
     * Builds the popup once and reuses it. A touch outside dismisses it. The content is measured
     * with UNSPECIFIED specs and the popup is sized to that.
     */
    public void showActionPanel(View root) {
        if (mActionPanel == null) {
            mActionPanel = new PopupWindow(fOwnActivity);
            mActionPanel.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mActionPanel.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            FrameLayout actionLayoutView = new FrameLayout(fOwnActivity);
            actionLayoutView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            fOwnActivity.getLayoutInflater().inflate(R.layout.action_picker, actionLayoutView, true);
            actionLayoutView.getChildAt(0).setVisibility(View.VISIBLE);
            mActionPanel.setContentView(actionLayoutView);

            TextView takePhotoText = (TextView) actionLayoutView.findViewById(R.id.take_photo_text);
            takePhotoText.setText(TSLProxy.trans("Camera"));
            TextView choosePhotoText = (TextView) actionLayoutView.findViewById(R.id.choose_photo_text);
            choosePhotoText.setText(TSLProxy.trans("Album"));
            TextView videoText = (TextView) actionLayoutView.findViewById(R.id.video_text);
            videoText.setText(TSLProxy.trans("Video"));
            TextView youtubeText = (TextView) actionLayoutView.findViewById(R.id.youtube_text);
            youtubeText.setText(TSLProxy.trans("YouTube"));
            TextView locationText = (TextView) actionLayoutView.findViewById(R.id.location_text);
            locationText.setText(TSLProxy.trans("Location"));
            // In a random chat the entry offers the user's own card, which matches the
            // confirm-dialog flow in mActionOnClickListener.
            if (isFromRandomChat) {
                TextView nameCardText = (TextView) actionLayoutView.findViewById(R.id.name_card_text);
                nameCardText.setText(TSLProxy.trans("My Namecard"));
            } else {
                TextView nameCardText = (TextView) actionLayoutView.findViewById(R.id.name_card_text);
                nameCardText.setText(TSLProxy.trans("Name Card"));
            }
            actionLayoutView.findViewById(R.id.take_photo_layout).setOnClickListener(mActionOnClickListener);
            actionLayoutView.findViewById(R.id.choose_photo_layout).setOnClickListener(mActionOnClickListener);
            actionLayoutView.findViewById(R.id.youtube_layout).setOnClickListener(mActionOnClickListener);
            actionLayoutView.findViewById(R.id.location_layout).setOnClickListener(mActionOnClickListener);
            actionLayoutView.findViewById(R.id.video_layout).setOnClickListener(mActionOnClickListener);
            actionLayoutView.findViewById(R.id.name_card_layout).setOnClickListener(mActionOnClickListener);

            actionLayoutView.measure(View.MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));

            mActionPanel.setBackgroundDrawable(new BitmapDrawable());
            mActionPanel.setWidth(actionLayoutView.getMeasuredWidth());
            mActionPanel.setHeight(actionLayoutView.getMeasuredHeight());
            mActionPanel.setTouchable(true);
            mActionPanel.setFocusable(true);
            mActionPanel.setOutsideTouchable(true);
            // The popup never takes the keyboard, so opening it leaves the input method state
            // alone.
            mActionPanel.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            mActionPanel.update();
        }

        // A horizontal offset of minus half the width centres the popup under the anchor; for
        // example, a 400 px wide popup is shifted 200 px left.
        mActionPanel.showAsDropDown(root, -(mActionPanel.getWidth() >> 1), 0);
    }

    public void closeActionPanel() {
        if (mActionPanel != null && mActionPanel.isShowing()) {
            mActionPanel.dismiss();
        }
    }

    /**
     * send false stops the recorder with cancel set to true. Either way the result arrives later
     * in mAudioRecodeHandler, not here.
     */
    public void voiceButtonTouchUp(boolean send) {
        if (!send) {
            mAudioRecoderManager.stopRecoding(true);
        } else {
            mAudioRecoderManager.stopRecoding(false);
        }
    }

    public void actionTalkClicked() {
        showTalkBar(true);
    }

    private void actionWhenKeyBoardShow() {
        if (isInputBoxClicked) {
            setEmoticonsVisibility(false);
            setActionVisible(false);
        }
        isInputBoxClicked = false;
    }

    /**
     * Every action needs an attached page that can send. Photo, album and video also need external
     * storage, video and name card need page support, and the popup closes after a click unless
     * the location check fails.
     */
    OnClickListener mActionOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.take_photo_layout) {
                if (mChatPage != null && mChatPage.checkIsHasSender()) {
                    setKeyboardVisible(false);
                    if (StorageChecker.hasExternalStorage()) {
                        MediaProxyPhoto.captureImage(fOwnActivity);
                    } else {
                        CoreApp.ShowShortNote(TSLProxy.trans("Please disconnect USB connection in order to use this feature"));
                    }
                }
            } else if (v.getId() == R.id.choose_photo_layout) {
                if (mChatPage != null && mChatPage.checkIsHasSender()) {
                    setKeyboardVisible(false);
                    if (StorageChecker.hasExternalStorage()) {
                        if (mMaxMultiSelectPhotoCounter > 1) {
                            MediaProxyPhoto.selectMultiImage(fOwnActivity, mMaxMultiSelectPhotoCounter, mLastPhotoAlbumNode);
                        } else {
                            MediaProxyPhoto.selectImage(fOwnActivity);
                        }
                    } else {
                        CoreApp.ShowShortNote(TSLProxy.trans("Please disconnect USB connection in order to use this feature"));
                    }
                }
            } else if (v.getId() == R.id.youtube_layout) {
                if (mChatPage != null && mChatPage.checkIsHasSender()) {
                    Intent intent = new Intent(CoreApp.getInst(), SelectYoutubeActivity.class);
                    fOwnActivity.startActivityForResult(intent, MediaProxyPhoto.REQUEST_CODE_SELECT_YOUTUBE);
                }
            } else if (v.getId() == R.id.location_layout) {
                if (mChatPage != null && mChatPage.checkIsHasSender()) {
                    setKeyboardVisible(false);
                    try {
                        // Loading the class by name checks whether the maps library is on the
                        // device. If it fails, a note is shown and the location picker is not
                        // opened.
                        Class.forName("com.google.android.maps.MapActivity");

                    } catch (Exception excp) {
                        CoreApp.ShowShortNote(TSLProxy.trans("Oop! google map is unavailable"));
                        return;
                    }
                    Intent intent = new Intent(CoreApp.getInst(), SelectLocationV2Activity.class);
                    fOwnActivity.startActivityForResult(intent, MediaProxyPhoto.REQUEST_CODE_GET_MY_LOCATION);
                }
            } else if (v.getId() == R.id.video_layout) {
                if (mChatPage != null && mChatPage.checkIsHasSender() && mChatPage.checkIsSupportVideo()) {
                    if (StorageChecker.hasExternalStorage()) {
                        // The two menu choices come back to handlerTask as MSG_VIDEO_TAKE or
                        // MSG_VIDEO_CHOOSE_EXISTING.
                        new ContextMenuDialog(ChatInputView.this, null).Show(fOwnActivity, TSLProxy.trans("Select an action"),
                                new String[]{TSLProxy.trans("Take Video"), TSLProxy.trans("Choose Existing")}, new int[]{MSG_VIDEO_TAKE, MSG_VIDEO_CHOOSE_EXISTING});
                    } else {
                        CoreApp.ShowShortNote(TSLProxy.trans("Please disconnect USB connection in order to use this feature"));
                    }
                }
            } else if (v.getId() == R.id.name_card_layout && mChatPage != null && mChatPage.checkIsHasSender()
                    && mChatPage.checkIsSupportNameCard()) {
                // In a random chat the user is asked to confirm sharing their own card, which is
                // sent from handlerTask. Otherwise a contact picker is opened, and its result
                // comes back as REQUEST_CODE_SELECT_NAME_CARD.
                if (isFromRandomChat) {
                    new ConfirmDialog(ChatInputView.this, MSG_ON_CONFIRM_TO_SEND_NAME_CARD_IN_RANDOM_CHAT,
                            MSG_ON_DECLINE_TO_SEND_NAME_CARD_IN_RANDOM_CHAT,
                            0, 0, null).Show(fOwnActivity,
                            null, TSLProxy.trans("Would you like to share your name card?"),
                            TSLProxy.trans("OK"), TSLProxy.trans("Cancel"), null);
                } else {
                    Intent intent = new Intent(CoreApp.getInst(), SelectContactSingleActivity.class);
                    intent.putExtra("EXT_CONTACT_SELECT_ENTRY_TYPE", 2);
                    fOwnActivity.startActivityForResult(intent, MediaProxyPhoto.REQUEST_CODE_SELECT_NAME_CARD);
                }

            }
            closeActionPanel();
        }
    };

    /**
     * These fields hold one pending result between onActivityResult and dealWithActivityResult. -1
     * means there is nothing to send.
     */
    private int fLastResultRequestCode = -1;
    private ArrayList<PhotoData> fPhotoDataArray = null;
    private Location mSelectLocation = null;
    private long mLocationThumbnailKey = 0;
    private String mLocationAddress = null;
    private YoutubeVideo fSelectYoutube = null;
    private VideoData fVideoData = null;
    private boolean mIsVideoTransCodeByFFMPEG = false;
    private MoContact fMoContact = null;
    /**
     * The last album nodes are kept across results, so the photo and video pickers reopen at the
     * album used last time.
     */
    private GalleryPhotoAlbumNode mLastPhotoAlbumNode = null;
    private GalleryVideoAlbumNode mLastVideoAlbumNode = null;

    public void onActivityResult(int requestCode, Intent data) {
        // Request codes started in this class (MediaProxyPhoto.REQUEST_CODE_*): GET_MY_LOCATION,
        // SELECT_YOUTUBE, VIDEO_CHOOSE_EXISTING (chosen or shared video), VIDEO_TAKE (recorded
        // video), SELECT_NAME_CARD. PHOTO_VIEW and PHOTO_MULTI_VIEW carry single and multiple
        // photos. data must be non-null.
        fLastResultRequestCode = requestCode;
        switch (requestCode) {
            case MediaProxyPhoto.REQUEST_CODE_PHOTO_VIEW: {
                Serializable ps = data.getExtras().getSerializable("EXT_PHOTO_PATH");
                if (ps instanceof PhotoData) {
                    PhotoData ap = (PhotoData) ps;
                    fPhotoDataArray = new ArrayList<PhotoData>();
                    fPhotoDataArray.add(ap);
                }
                break;
            }
            case MediaProxyPhoto.REQUEST_CODE_PHOTO_MULTI_VIEW: {
                Bundle bd = data.getExtras();
                if (bd == null) {
                    // Setting -1 here makes dealWithActivityResult send nothing for a result
                    // without extras.
                    fLastResultRequestCode = -1;
                    break;
                }
                Serializable ps = bd.getSerializable("EXT_LAST_ALBUM_NODE");
                if (ps instanceof GalleryPhotoAlbumNode) {
                    mLastPhotoAlbumNode = (GalleryPhotoAlbumNode) ps;
                }
                ps = bd.getSerializable("EXT_MULTI_PHOTO_PATH");
                // The list type is not checked at runtime; any list is accepted as photo data.
                if (ps instanceof ArrayList<?>) {
                    fPhotoDataArray = (ArrayList<PhotoData>) ps;
                } else {
                    fLastResultRequestCode = -1;
                }
                break;
            }
            case MediaProxyPhoto.REQUEST_CODE_GET_MY_LOCATION:
                mSelectLocation = data.getParcelableExtra("RST_EXT_LOCATION");
                mLocationThumbnailKey = data.getLongExtra("RST_EXT_IMAGE_KEY", 0);
                mLocationAddress = data.getStringExtra("RST_EXT_ADDRESS");
                break;
            case MediaProxyPhoto.REQUEST_CODE_SELECT_YOUTUBE:
                fSelectYoutube = (YoutubeVideo) data.getSerializableExtra("RST_EXT_YOUTUBE");
                break;
            case MediaProxyPhoto.REQUEST_CODE_SELECT_NAME_CARD:
                fMoContact = (MoContact) data.getSerializableExtra("MO_CONTACT_DATA");
                break;
            case MediaProxyPhoto.REQUEST_CODE_VIDEO_CHOOSE_EXISTING:
                fVideoData = null;
                fVideoData = (VideoData) data.getSerializableExtra("VIDEO_DATA_KEY");
                if (data.hasExtra("ALBUM_NODE_DATA_KEY")) {
                    mLastVideoAlbumNode = (GalleryVideoAlbumNode) data.getSerializableExtra("ALBUM_NODE_DATA_KEY");
                }
                // This flag picks the with-transcode or no-transcode video type when the chosen
                // video is sent.
                mIsVideoTransCodeByFFMPEG = data.getBooleanExtra("VIDEO_DATA_HAS_TRANSCODE_KEY", false);
                break;
            case MediaProxyPhoto.REQUEST_CODE_VIDEO_TAKE: {
                String videoFile = data.getStringExtra("KEY_DESTINATION_VIDEO_FILE_WAY");
                String videoThumbFile = data.getStringExtra("KEY_DESTINATION_VIDEO_THUMB_FILE_WAY");
                long videoTimeLength = data.getLongExtra("KEY_DESTINATION_VIDEO_TIME_LEN_IN_MICRO_SEC", 0);
                // The stored duration is whatever the recorder activity put in the extra, 0 if
                // absent.
                fVideoData = new VideoData(videoFile, videoThumbFile, videoTimeLength);
                break;
            }
            default:
                break;
        }
        // The result is handled at once, so each activity result is sent right away.
        dealWithActivityResult();
    }

    public void onRestart() {
    }

    /**
     * A recording in progress is stopped with false, the argument voiceButtonTouchUp uses for
     * sending, and the keyboard is hidden with its flag cleared.
     */
    public void onPause() {
        if (AudioRecorderManager.getIns().isRecording()) {
            AudioRecorderManager.getIns().stopRecoding(false);
        }
        setKeyboardVisible(false, true);
    }

    /**
     * Sends the pending item with the matching page call, only when a page is attached and not in
     * the spam state. Afterwards every pending field except the video transcode flag is reset, so
     * a result is never sent twice.
     */
    private void dealWithActivityResult() {
        if (fLastResultRequestCode <= -1) {
            return;
        }
        switch (fLastResultRequestCode) {
            case MediaProxyPhoto.REQUEST_CODE_PHOTO_VIEW:
            case MediaProxyPhoto.REQUEST_CODE_PHOTO_MULTI_VIEW:
                if (mChatPage != null && !mChatPage.isSendSpamMsg()) {
                    mChatPage.sendPicture(fPhotoDataArray);
                }
                break;
            case MediaProxyPhoto.REQUEST_CODE_GET_MY_LOCATION:
                if (mChatPage != null && !mChatPage.isSendSpamMsg()) {
                    mChatPage.sendLocation(mSelectLocation, mLocationAddress, mLocationThumbnailKey);
                }
                break;
            case MediaProxyPhoto.REQUEST_CODE_VIDEO_TAKE:
                // A missing video, for example from missing extras, is skipped rather than sent.
                if (fVideoData == null)
                    break;
                if (mChatPage != null && !mChatPage.isSendSpamMsg()) {
                    mChatPage.sendVideo(fVideoData, MoChatVideoMessage.TVideoFromType.ETakeVideoByCode);
                }
                break;
            case MediaProxyPhoto.REQUEST_CODE_VIDEO_CHOOSE_EXISTING:
                if (fVideoData == null)
                    break;
                if (fVideoData != null && mChatPage != null && !mChatPage.isSendSpamMsg()) {
                    if (mIsVideoTransCodeByFFMPEG) {
                        mChatPage.sendVideo(fVideoData, MoChatVideoMessage.TVideoFromType.EChooseVideoFromSystem_WithTrans);
                    } else {
                        mChatPage.sendVideo(fVideoData, MoChatVideoMessage.TVideoFromType.EChooseVideoFromSystem_NoTrans);
                    }
                }
                break;
            case MediaProxyPhoto.REQUEST_CODE_SELECT_YOUTUBE:
                if (mChatPage != null && !mChatPage.isSendSpamMsg()) {
                    mChatPage.sendYoutube(fSelectYoutube);
                }
                break;
            case MediaProxyPhoto.REQUEST_CODE_SELECT_NAME_CARD:
                if (mChatPage != null && !mChatPage.isSendSpamMsg()) {
                    mChatPage.SendNameCard(fMoContact);
                }
                break;
            default:
                break;
        }
        fLastResultRequestCode = -1;
        fPhotoDataArray = null;
        mSelectLocation = null;
        mLocationThumbnailKey = 0;
        mLocationAddress = null;
        fSelectYoutube = null;
        fVideoData = null;
    }

    /**
     * Fires on the java.util.Timer background thread and posts its work to the UI thread.
     * Resetting mLastSendTypingStatus measures the next interval from 0.
     */
    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            ChatInputView.this.post(new Runnable() {
                @Override
                public void run() {
                    if (mChatPage != null) {
                        mChatPage.sendTyping(false);
                        mLastSendTypingStatus = 0;
                    }
                }
            });
        }
    }

    /**
     * Returns true once more than INTERVAL has passed since the last typing=true. With a stamp of
     * 0 it is true for any current time above 2000; with a stamp of 10000 it is false at 11500 and
     * true at 12500.
     */
    private boolean isToSendTyping() {
        if (INTERVAL < Util.getCurrentTime() - mLastSendTypingStatus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posted tasks, dialog choices and direct calls from init all arrive here on the UI thread,
     * keyed by message id.
     */
    @Override
    public void handlerTask(int typeID, int arg1, int arg2, Object content) {
        switch (typeID) {
            // Opens the emoticon panel, chooses the tutorial index or the saved default, and then
            // rebuilds the pages of the current panel at the current width.
            case MSG_SHOW_EMOJI_TAB:
                setEmoticonsVisibility(true);
                if (mFirstShowIndex == -1) {
                    selectDefaultShowPanel();
                } else {
                    // The tutorial index is used once and then reset, so later openings go back to
                    // the saved preference.
                    mCurrPanelIdx = mFirstShowIndex;
                    mFirstShowIndex = -1;
                }
                EmoticonPanelBase curPanel = fProvider.GetPanelBy(mCurrPanelIdx);
                showEmoticonTabs(curPanel.GetEmoticonPages(fOwnActivity, getWidth()), curPanel.DoesLayoutPagesWithSameHeight());
                break;
            // This task carries a list of sticker sets. It comes from init directly, or from
            // ID_UPDATE_MY_STICKER_CHANGED through onNotify. Null content is ignored.
            case StickerShopManager.MSG_LOAD_MY_STICKER_SUCCESS:
                if (content != null) {
                    EmoticonsProviderSP emoticonsProviderSP = (EmoticonsProviderSP) fProvider;
                    emoticonsProviderSP.ClearPanels();
                    // The provider is rebuilt from the new list of sets, and the tab strip adapter
                    // is refreshed from the same provider.
                    emoticonsProviderSP.reloadStickerSets((ArrayList) content, isFromRandomChat);
                    mMyEmotionSetsListViewAdapter.updateDataSet(fProvider);
                    mMyEmotionSetsListViewAdapter.notifyDataSetChanged();
                    if (_isEmoticonsVisibility) {
                        // The reset stops setSelectPanel from skipping an index that is unchanged,
                        // so an open panel shows the reloaded pages.
                        mCurrPanelIdx = -1;
                        selectDefaultShowPanel();
                    }
                }
                break;
            case MSG_VIDEO_TAKE:
                setKeyboardVisible(false);
                Intent intent = new Intent(fOwnActivity, VideoRecordActivity.class);
                fOwnActivity.startActivityForResult(intent, MediaProxyPhoto.REQUEST_CODE_VIDEO_TAKE);
                break;
            case MSG_COMPRESS_VIDEO_SUCCESS:
                // Sends the stored video as a transcoded system video.
                mChatPage.sendVideo(fVideoData, MoChatVideoMessage.TVideoFromType.EChooseVideoFromSystem_WithTrans);
                break;
            case MSG_VIDEO_CHOOSE_EXISTING:
                setKeyboardVisible(false);
                // The last video album is passed so the picker opens there, and the result comes
                // back as REQUEST_CODE_VIDEO_CHOOSE_EXISTING.
                MediaProxyVideo.chooseVideo(fOwnActivity, mLastVideoAlbumNode, MediaProxyPhoto.REQUEST_CODE_VIDEO_CHOOSE_EXISTING);
                break;
            case MSG_ON_CONFIG_STICKER_SHOP_CHANGED:
                mConfigStickerShopObject = (ConfigStickerShopObject) content;
                updateStickerShopEntranceIndicatorDisplay();
                break;
            case MSG_ON_HIDE_STICKER_SHOP_EVENT_INDICATOR:
                mStickerShopEventIndicator.setVisibility(GONE);
                break;
            case MSG_ON_SPAM_TIP_STOP:
                // This ends the pause on the send button that sendInputText started.
                mSend.setClickable(true);
                break;
            case MSG_ON_CONFIRM_TO_SEND_NAME_CARD_IN_RANDOM_CHAT:
                // The card sent is built from the signed-in user's own peer record.
                mChatPage.SendNameCard(new MoContact(ContactsManager.getIns().getMonetPeer(Configs.GetUserId()), null));
                break;
            default:
                break;
        }
    }

    /**
     * Receives the recorder's results. Cancel ends the recording state without sending, too-short
     * shows a hint, end-of-transcoding sends the voice clip, and a continuing segment is sent
     * while the page is told recording goes on. Duration updates are passed through to the page.
     */
    private ITaskHandler mAudioRecodeHandler = new ITaskHandler() {
        @Override
        public void handlerTask(int typeID, int arg1, int arg2, Object content) {
            switch (typeID) {
                case AudioRecorderManager.MSG_CANCELED:
                    if (mChatPage != null) {
                        mChatPage.sendRecording(false);
                        mChatPage.onVoiceButtonTouchUp(false);
                    }
                    break;
                case AudioRecorderManager.MSG_DURATION_TOO_SHORT:
                    CoreApp.ShowShortNote(TSLProxy.trans("Too short! Hold to Record."));
                    if (mChatPage != null) {
                        mChatPage.sendRecording(false);
                        mChatPage.onVoiceButtonTouchUp(true);
                    }
                    break;
                case AudioRecorderManager.MSG_END_TRANSCODING:
                    Object[] recodeData = (Object[]) content;
                    // Both transcoding results carry an Object[] of {Long duration, Long sequence}.
                    // The duration is narrowed to int, and any other content shape throws
                    // ClassCastException.
                    int recodeTime = (int) (long) (Long) recodeData[0];
                    long recoderSeq = (Long) recodeData[1];
                    if (mChatPage != null) {
                        mChatPage.sendRecording(false);
                        mChatPage.onVoiceButtonTouchUp(true);
                        mChatPage.sendVoice(recoderSeq, recodeTime);
                    }
                    break;
                case AudioRecorderManager.MSG_END_TRANSCODING_WILL_CONTINUE:
                    Object[] suspendRecodeData = (Object[]) content;
                    // The same {duration, sequence} layout as the final result; calling
                    // onVoiceButtonTouchDown again keeps the page in recording mode for the next
                    // segment.
                    int recordTime = (int) (long) (Long) suspendRecodeData[0];
                    long sequence = (Long) suspendRecodeData[1];
                    if (mChatPage != null) {
                        mChatPage.sendVoice(sequence, recordTime);
                        mChatPage.onVoiceButtonTouchDown();
                    }
                    break;
                case AudioRecorderManager.MSG_ON_RECORD_DURATION_CHANGED:
                    // The content here is a single Long, not an array.
                    long duration = (Long) content;
                    if (mChatPage != null) {
                        mChatPage.onRecordDurationChanged(duration);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registration subscribes this view to the ids listed in getEventArrayList.
     */
    private void registerStickerShopEvent() {
        AutoEventRegistration.registerEvent(this);
    }

    private void unregisterStickerShopEvent() {
        AutoEventRegistration.unregisterEvent(this);
    }

    /**
     * Makes each tab 1/5.5 of the view width and 52 dp high. At a width of 1100 and density 2,
     * tabs are 200 px by 104 px, and the shop entrance gets the same size.
     */
    private void resizeBottomBarUI() {
        int itemWidth = (int) ((double) getWidth() / BOTTOM_BAR_TAB_AMOUNT);
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(itemWidth,
                (int) (52.0f * Configs.GetScreenDensity()));
        mStickerShopEntranceLayout.setLayoutParams(layoutParams);
        mMyEmotionSetsListViewAdapter.updateTabWidth(itemWidth);
    }

    /**
     * The dot shows only when the config asks for the right-side badge and has at least one icon;
     * a null config leaves it unchanged.
     */
    private void updateStickerShopEntranceIndicatorDisplay() {
        if (mConfigStickerShopObject == null) {
            return;
        }

        boolean showEventIndicator = SystemConfigManager.getIns().getConfigStickerShopObjectIsShowRightSide()
                && mConfigStickerShopObject.getIconObjectArray().size() > 0;

        if (showEventIndicator) {
            mStickerShopEventIndicator.setVisibility(View.VISIBLE);
        } else {
            mStickerShopEventIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * A send action, or IME_NULL from an Enter key, behaves like tapping send.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) {
            onClick(mSend);
            return true;
        }
        return false;
    }

    /**
     * isShown also needs every ancestor to be visible, so a hidden parent gives false.
     */
    public boolean isTalkBarShowing() {
        if (mTalkLayout != null && mTalkLayout.isShown()) {
            return true;
        }
        return false;
    }

    /**
     * Enabling restores the controls, sets send from the trimmed draft and sets the frame from the
     * focus. Disabling drops back to the text bar without animation, closes both panels and greys
     * the frame.
     */
    public void setInputEnable(boolean isInputEnable) {
        if (isInputEnable) {
            mInputBox.setEnabled(true);
            mActionVoiceBtn.setEnabled(true);
            mSmileyBtn.setEnabled(true);

            String ss = mInputBox.getText().toString().trim();
            if (Util.isNullOrEmpty(ss)) {
                mSend.setEnabled(false);
            } else {
                mSend.setEnabled(true);
            }
            if (mInputBox.isFocused()) {
                mInputLayout.setBackgroundResource(R.drawable.bg_text_view_focus);
            } else {
                mInputLayout.setBackgroundResource(R.drawable.bg_text_view_normal);
            }
        } else {
            showInputBar(false);

            mSend.setEnabled(false);
            setActionVisible(false);
            setEmoticonsVisibility(false);

            mInputBox.setEnabled(false);
            mActionVoiceBtn.setEnabled(false);
            mSmileyBtn.setEnabled(false);

            mInputLayout.setBackgroundResource(R.drawable.bg_text_view_disable);
        }
    }

    /**
     * Also restores the normal icons and hides the blocked or quit notice.
     */
    public void setInputEnable() {
        setInputEnable(true);

        mActionVoiceBtn.setImageResource(R.drawable.dj_ic_chat_voice);
        mSmileyBtn.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
        mSend.setImageResource(R.drawable.ic_chat_input_send);

        mUnblockOpeLayout.setVisibility(View.GONE);
    }

    /**
     * Disables input, clears the draft (the watcher then sends typing=false) and hides the
     * keyboard. It then shows either an underlined unblock link, whose taps reach onClick and then
     * unblockUser, or the not-a-participant note.
     */
    public void setInputDisable(TDisableType disableType) {
        setInputEnable(false);

        mActionVoiceBtn.setImageResource(R.drawable.ic_disable_voice);
        mSmileyBtn.setImageResource(R.drawable.drawable_ic_chat_smiley_disable);
        mSend.setImageResource(R.drawable.ic_disable_send);

        mUnblockOpeLayout.setVisibility(View.VISIBLE);

        setInputBoxText("");
        setKeyboardVisible(false, true);
        TextView unblockTxt = (TextView) mInputBarLayout.findViewById(R.id.unblock_textview_operation);
        TextView quitPublicGroupTxt = (TextView) mInputBarLayout.findViewById(R.id.quit_publicgroup_textview_operation);

        switch (disableType) {
            case EDisableByBlock:
                unblockTxt.setVisibility(View.VISIBLE);
                quitPublicGroupTxt.setVisibility(View.GONE);

                unblockTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                unblockTxt.getPaint().setAntiAlias(true);
                unblockTxt.setText(TSLProxy.trans("Unblock to chat"));
                unblockTxt.setOnClickListener(this);
                break;
            case EDisableByQuitPublicGroup:
                unblockTxt.setVisibility(View.GONE);
                quitPublicGroupTxt.setVisibility(View.VISIBLE);
                quitPublicGroupTxt.setText(TSLProxy.trans("You are not a participant."));
                break;
        }
    }

    public void sendShareVideo(String videoPath) {
        // REQUEST_CODE_VIDEO_CHOOSE_EXISTING brings the edited video back through onActivityResult
        // as a chosen video.
        MediaProxyVideo.editVideo(fOwnActivity, videoPath, MediaProxyPhoto.REQUEST_CODE_VIDEO_CHOOSE_EXISTING);
    }

    /**
     * Fills rect with the box's window coordinates and measured size, and returns false without
     * touching rect while the box is not shown.
     */
    public boolean getEditTextRect(Rect rect) {
        if (mInputBox != null && mInputBox.isShown()) {
            int loc[] = new int[2];
            mInputBox.getLocationInWindow(loc);
            rect.left = loc[0];
            rect.top = loc[1];
            rect.bottom = rect.top + mInputBox.getMeasuredHeight();
            rect.right = rect.left + mInputBox.getMeasuredWidth();
            MoLog.i(TAG, "getEditTextRect : left=" + rect.left + " top=" + rect.top + " right=" + rect.right + " bottom=" + rect.bottom);
            return true;
        }

        return false;
    }

    /**
     * Works the same way as getEditTextRect, but for the smiley button.
     */
    public boolean getEmojiButtonRect(Rect rect) {
        if (mSmileyBtn != null && mSmileyBtn.isShown()) {
            int loc[] = new int[2];
            mSmileyBtn.getLocationInWindow(loc);
            rect.left = loc[0];
            rect.top = loc[1];
            rect.bottom = rect.top + mSmileyBtn.getMeasuredHeight();
            rect.right = rect.left + mSmileyBtn.getMeasuredWidth();
            MoLog.i(TAG, "getEmojiButtonRect : left=" + rect.left + " top=" + rect.top + " right=" + rect.right + " bottom=" + rect.bottom);
            return true;
        }

        return false;
    }

    /**
     * These three helpers delegate to the provider's sticker helpers for the first available set.
     */
    public boolean getFirstStickerRect(Rect rect) {
        return ((EmoticonsProviderSP) fProvider).getFirstStickerRect(fOwnActivity, rect);
    }

    public boolean simulateFirstStickerClick() {
        return ((EmoticonsProviderSP) fProvider).simulateFirstStickerClick(fOwnActivity);
    }

    public StickerObject getFirstStickerInFirstAvailableSet() {
        return ((EmoticonsProviderSP) fProvider).getFirstStickerInFirstAvailableSet();
    }

    /**
     * These are the two events that onNotify handles.
     */
    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> events = new ArrayList<Integer>();
        events.add(EventType.ID_UPDATE_MY_STICKER_CHANGED);
        events.add(EventType.ID_CONFIG_STICKER_SHOP_CHANGED);
        return events;
    }

    @Override
    public void onNotify(Object obj, int eventID, Object... param) {
        // Work is posted to the UI thread through KTask instead of being done here.
        // ID_UPDATE_MY_STICKER_CHANGED with a null first parameter is dropped.
        switch (eventID) {
            case EventType.ID_UPDATE_MY_STICKER_CHANGED:
                if (param[0] != null) {
                    new KTask(this, StickerShopManager.MSG_LOAD_MY_STICKER_SUCCESS).PostToUI(param[0]);
                    MoLog.i(TAG, "on update my sticker changed in ChatInputView");
                }
                break;

            case EventType.ID_CONFIG_STICKER_SHOP_CHANGED:
                // The config may be null, and the posted task stores it as it is;
                // updateStickerShopEntranceIndicatorDisplay then leaves the dot as it was.
                ConfigStickerShopObject configStickerShopObject = (ConfigStickerShopObject) param[0];
                new KTask(this, MSG_ON_CONFIG_STICKER_SHOP_CHANGED).PostToUI(configStickerShopObject);
                break;

            default:
                break;
        }
    }
}
