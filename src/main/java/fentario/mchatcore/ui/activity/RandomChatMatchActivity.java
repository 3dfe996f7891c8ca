/*
 * Runs the random-chat matching screen, from asking for a stranger to handing a matched session
 * over to ChatActivity. Once the system is ready it builds the matching and matched views, loads
 * the user's own profile and, if interests are set, may show a first-time tip and a location
 * prompt before taking a GPS fix and asking RandomChatManager for a session, guarded by a 20 s
 * timer and a bouncing-dot animation. A session-created event stores the session data and requests
 * the stranger's profile; the profile fills in avatar, distance and interest tags, fades in the
 * matched view and starts a 5-second countdown that opens the chat. Skipping, the stranger
 * leaving, or a rematch result from the chat returns to searching; the back key or a lost
 * connection ends the session and closes the page. Work from timers, events and managers is
 * funnelled through KTask.PostToUI into handlerTask, and mCurrentPage is checked there to drop
 * posts that arrive after the page has moved on.
 */
package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.network.NetworkStateObject;
import fentario.mchatcore.logic.randomchat.RandomChatManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.ui.dialog.RandomChatGuideDialog;
import fentario.mchatcore.ui.view.ChatCafeSpanEditTextView;
import fentario.mchatcore.util.GPSProxy2;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives its own posted messages and manager results through ITaskHandler, system readiness
 * through IOnReadyListener, and skip-button taps through View.OnClickListener; onItemClick has an
 * empty body.
 */
public class RandomChatMatchActivity extends BaseActivity implements ITaskHandler, AdapterView.OnItemClickListener, View.OnClickListener, IOnReadyListener {

    private static final String TAG = "RandomChatMatchActivity";

    /**
     * Milliseconds before FindSessionTimeoutTask fires if no session-created event has cancelled
     * the timer.
     */
    private static final long FIND_SESSION_TIMEOUT = 20000;

    /**
     * Private message ids handled in handlerTask, in the same switch as the result ids defined by
     * ContactsManager and RandomChatManager.
     */
    private static final int MSG_STOP_ANIMATION = 4;
    private static final int MSG_FIND_SESSION_FAILED = 5;
    private static final int MSG_FIND_SESSION_TOO_LONG = 6;
    private static final int MSG_END_FIND_SESSION_PAGE = 7;
    private static final int MSG_ON_SESSION_END = 8;
    private static final int MSG_GET_STRANGER_PROFILE_SUCCESS = 9;
    private static final int MSG_NETWORK_STATE_CHANGED = 10;
    private static final int MSG_COMFIRM_NETWORK_DIALOG_POSITIVE = 11;
    private static final int MSG_START_RANDOM_CHAT_SCENE = 12;
    private static final int MSG_ON_OPEN_GPS_OK = 13;
    private static final int MSG_ON_OPEN_GPS_CANCEL = 14;
    private static final int MSG_ON_START_MATCHED_ANIMA = 15;

    @Override
    public void handlerTask(int eTaskId, int nArg1, int nArg2, Object obj) {
        // Single dispatch point for messages this activity posts to itself and for results from
        // managers given a KWeakTask(this).
        switch (eTaskId) {
            case MSG_FIND_SESSION_FAILED:
                // The dialog receives MSG_END_FIND_SESSION_PAGE, whose case below finishes the
                // activity.
                new ConfirmDialog(this, MSG_END_FIND_SESSION_PAGE, 0, 0, 0, null).Show(this, null, TSLProxy.trans("Seems no one is chatting now, please try again later."), TSLProxy.trans("OK"), false);
                break;
            case MSG_FIND_SESSION_TOO_LONG:
                Toast.makeText(this, TSLProxy.trans(" Please be patient, matching in progress..."), Toast.LENGTH_LONG).show();
                break;
            case MSG_END_FIND_SESSION_PAGE:
                finish();
                break;
            case MSG_COMFIRM_NETWORK_DIALOG_POSITIVE:
                // Logs the disconnect, then leaveThisPage ends the session, cancels the timer,
                // stops the dots and finishes.
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_MATCH_DISCONNECTED).putParam("topic", 1));
                leaveThisPage(true);
                break;
            case MSG_START_RANDOM_CHAT_SCENE:
                // Reached when the delayed post from countDownBySecond fires after the countdown.
                startChat(mStrangerNameString);
                break;
            case MSG_GET_STRANGER_PROFILE_SUCCESS:
                MonetPeer2 monetPeer2 = (MonetPeer2) obj;
                getStrangerProfileSuccess(monetPeer2);
                break;
            case MSG_STOP_ANIMATION:
                onStopAnimation();
                break;
            case MSG_ON_SESSION_END:
                // The session-ended event passes its objects unchanged: element 0 is the Long
                // session id and element 1 the Integer reason.
                Object[] params = (Object[]) obj;
                long sessionId = (Long) params[0];
                int reason = (Integer) params[1];
                // Sessions already handed to ChatActivity or ended here have had mSessionId reset
                // to 0, so their end events no longer act on this page.
                if (sessionId == mSessionId) {
                    // A non-negative reason rematches as a passive skip, which keeps the
                    // stranger's name for the "has left" text; a negative one closes the page.
                    if (reason >= 0) {
                        onSkip(true);
                    } else {
                        finish();
                    }
                }
                break;
            case ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS:
                // stranger profile fetched from server
                if (obj instanceof MonetPeer2) {
                    final MonetPeer2 monetPeer = (MonetPeer2) obj;
                    // Reposted under this activity's own id, so the profile is applied through
                    // getStrangerProfileSuccess; results of any other type are ignored.
                    new KTask(this, MSG_GET_STRANGER_PROFILE_SUCCESS).PostToUI(monetPeer);
                }
                break;
            case ContactsManager.MSG_GET_PROFILE_RESULT_FAILED:
                finish();
                break;
            case RandomChatManager.MSG_RANDOM_CHAT_FIND_SESSION_FAILED:
                // finding a session failed
                onMatchFailed();
                break;
            case MSG_NETWORK_STATE_CHANGED:
                // The network event's first object is the new NetworkStateObject; a reconnect
                // shows nothing.
                NetworkStateObject state = (NetworkStateObject) obj;
                if (!state.getIsConnected()) {
                    new ConfirmDialog(this, MSG_COMFIRM_NETWORK_DIALOG_POSITIVE, 0, 0, 0, null).Show(this, TSLProxy.trans("Cannot connect to Internet"), TSLProxy.trans("Please check your network."), TSLProxy.trans("OK"), false);
                }
                break;
            case MSG_ON_OPEN_GPS_OK:
                // Flags the return from the settings screen so onResume marks GPS as checked
                // and then starts the search.
                mIsCheckingGPS = true;
                Util.switchToLocationSetting(this);
                break;
            case MSG_ON_OPEN_GPS_CANCEL:
                // Declining location clears mIsUseGPS, so later resumes search without a fix; this
                // search sends whatever coordinates are stored, initially 0.0.
                mIsUseGPS = false;
                findSession();
                break;
            case MSG_ON_START_MATCHED_ANIMA:
                // A null peer is ignored.
                if (obj != null) {
                    MonetPeer2 peer = (MonetPeer2) obj;
                    startMatchedAnimation(peer);
                }
                break;
        }
    }

    public static final String KEY_RANDOM_CHAT_TOPIC_ID = "KEY_RANDOM_CHAT_TOPIC_ID";
    public static final String KEY_RANDOM_CHAT_TOPIC_GREETING_MESSAGE = "KEY_RANDOM_CHAT_TOPIC_GREETING_MESSAGE";
    public static final String KEY_RANDOM_CHAT_TOPIC_NAME = "KEY_RANDOM_CHAT_TOPIC_NAME";

    /**
     * Values of mCurrentPage. PAGE_MATCHED is set as soon as a session is created, before the
     * stranger's profile arrives, and leaveThisPage sets PAGE_QUIT so late posts bail out.
     */
    public static final int PAGE_MATCHING = 1;
    public static final int PAGE_MATCHED = 2;
    public static final int PAGE_REMATCHING = 3;
    public static final int PAGE_QUIT = 4;

    /**
     * Request codes sent with startActivityForResult and switched on in onActivityResult.
     */
    public static final int REQUEST_RANDOM_CHAT = 1;
    public static final int REQUEST_EDIT_PROFILE = 2;
    public static final int REQUEST_GUIDE = 3;

    /**
     * Result codes compared against ChatActivity's result, with values 1, 2 and 3;
     * Activity.RESULT_CANCELED (0) and RESULT_OK (-1) fall to the default branch and change
     * nothing.
     */
    public static final int RESULT_QUIT = REQUEST_RANDOM_CHAT;
    public static final int RESULT_REMATCH = 2;
    public static final int RESULT_REMATCH_PASSIVE = 3;

    private RelativeLayout mMatchedLayout;
    private RelativeLayout mFindSessionLayout;
    private ChatCafeSpanEditTextView mInterests;

    /**
     * The user's own profile from ContactsManager; OnSystemReady finishes the page when it is
     * null.
     */
    private MonetPeer2 mMyself;


    private int mCurrentPage = PAGE_MATCHING;

    private ImageView mDistancePin;
    private TextView mDistanceText;


    /**
     * Session data copied from the session-created event in onMatchSuccess and passed to
     * ChatActivity in startChat.
     */
    private int mStrangerId = 0;
    private int mDuration = 0;
    /**
     * Current session id; 0 once the session is ended here or handed to ChatActivity.
     */
    private long mSessionId = 0;
    private long mCreateTime = 0;
    private double mStrangerLatitude = 0.0;
    private double mStrangerLongtitude = 0.0;
    /**
     * The user's own fix from mGPSTaskHandler; 0.0 means no fix, and getDistance then returns
     * null.
     */
    private double mLatitude = 0.0;
    private double mLongtitude = 0.0;

    private RelativeLayout mConnectDotLayout;//matching page
    private RelativeLayout mMyselfLayout;//matching page
    private TextView mRandomChatHint;
    private ImageView mMyAvatarImageView;
    private TextView mStrangerLeftTextView;
    private TextView mStrangerReMatchingTextView;
    private View mMyAgeGenderLayout;
    private TextView mMyAge;
    private TextView mMyName;
    private TextView mMatchingStrangerTextView;

    private RelativeLayout mStrangerAvatarLayout;//matching page

    private Animation mConnectAnimationZoomIn;
    private Animation mConnectAnimationDownSize;
    /**
     * The three connect dots in layout order, indexed 0 to 2 by mCurrentIndex.
     */
    private ArrayList<ImageView> mConnectDots = new ArrayList<ImageView>();
    private int mCurrentIndex = 0;
    /**
     * Direction of the dot sweep: true moves toward index 2, false toward index 0.
     */
    private boolean isForward = true;
    /**
     * Set by reMatch; once true, onResume never starts a search by itself.
     */
    private boolean mIsReMatch = false;
    private ImageView mStrangerAvatar;

    private View mCustomTitle;

    /**
     * Stranger's name from the fetched profile, cleared on an active skip and kept on a passive
     * one so openReMatchingPage can show "%s has left.".
     */
    private String mStrangerNameString = null;

    private TextView mCountDownTextLeft, mCountDownTextMiddle, mCountDownTextRight;
    /**
     * Whichever countdown view shows the number: the middle one left-to-right, the left one
     * right-to-left.
     */
    private TextView countDownNumberText;
    private ImageView mMatchedAvatar;
    private TextView mMatchedStrangerName;
    private TextView mMatchedStrangerAge;
    private View mMatchedStrangerAgeGenderLayout;
    private Button mSkipButton;
    private View mCountDownLayout;
    private int mCurrentCountedNumber = 0;
    private AlphaAnimation mAlphaAnimation;
    private RelativeLayout mMatchedAvatarLayout;
    /**
     * Formatted distance, or null when no distance could be computed; openMatchedPage animates the
     * pin only when it is set.
     */
    private String mDistanceString;
    /**
     * Distance passed to ChatActivity: -1 until computed, then metres below 1000 m or kilometres
     * above.
     */
    private double mDistanceDouble = -1;
    /**
     * Non-null while the countdown's delayed MSG_START_RANDOM_CHAT_SCENE post is pending, so skip
     * and leave know to remove it.
     */
    private BaseTask mStartRandomChatSceneTask = null;

    @Override
    public ArrayList<Integer> getEventArrayList() {
        // Adds the three events handled in onNotify to the base list.
        ArrayList<Integer> aList = super.getEventArrayList();
        // Event ids handled in onNotify: session created, session ended and network
        // changed.
        aList.add(EventType.ID_ON_RANDOM_CHAT_SESSION_CREATED);
        aList.add(EventType.ID_ON_RANDOM_CHAT_SESSION_ENDED);
        aList.add(EventType.ID_ON_NETWORK_STATE_CHANGE);
        return aList;
    }

    @Override
    public void onNotify(Object sender, int eId, Object... objs) {
        switch (eId) {
            case EventType.ID_ON_RANDOM_CHAT_SESSION_CREATED:
                // random chat session created
                onMatchSuccess(objs);
                break;
            case EventType.ID_ON_RANDOM_CHAT_SESSION_ENDED:
                // random chat session ended
                new KTask(this, MSG_ON_SESSION_END).PostToUI(objs);
                break;
            case EventType.ID_ON_NETWORK_STATE_CHANGE:
                // network connection changed
                new KTask(this, MSG_NETWORK_STATE_CHANGED).PostToUI(objs[0]);
                break;
            default:
                super.onNotify(sender, eId, objs);
                break;
        }
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // Registers for the ready callback, and runs the setup at once when the system is already
        // ready.
        CoreApp.RegsterOnReady(this);
        if (CoreApp.IsReady()) {
            OnSystemReady();
        }

    }


    /**
     * Inflates the layout and builds the views, which also loads mMyself. Without an own profile
     * the page closes; with no interests it opens the guide activity and closes; otherwise
     * matching starts.
     */
    @Override
    public void OnSystemReady() {
        setContentView(R.layout.random_chat_layout);
        initUI();
        if (mMyself == null) {
            finish();
            return;
        }
        if (mMyself.isInterestsEmpty()) {
            startActivityForResult(new Intent(this, ChatCafeGuideActivity.class), REQUEST_GUIDE);
            finish();
        } else {
            startMatch();
        }
    }


    /**
     * initMatchedPage must run before openMatchingPage, which clears the click listener of
     * mSkipButton created there.
     */
    private void initUI() {
        mMatchedLayout = (RelativeLayout) findViewById(R.id.random_chat_match);
        mFindSessionLayout = (RelativeLayout) findViewById(R.id.find_random_chat);

        initMatchingPage();
        initMatchedPage();

        mInterests = (ChatCafeSpanEditTextView) findViewById(R.id.match_interests_tags);
        // Disabled so the stranger's interest tags are display only.
        mInterests.setEnabled(false);
        openMatchingPage();
    }

    private void initMatchingPage() {

        mRandomChatHint = (TextView) findViewById(R.id.text_randon_chat_hint);
        mRandomChatHint.setText(TSLProxy.trans("Have fun chatting with a random person"));

        initMyself();

        initStranger();

        initConnectAnimation();

        initReMatching();
    }

    private void initMyself() {
        mMyselfLayout = (RelativeLayout) findViewById(R.id.img_find_random_chat_myself);
        mMyAvatarImageView = (ImageView) findViewById(R.id.image_find_random_chat_my_avatar);
        // Looked up locally by the current user id; may be null, which OnSystemReady checks after
        // initUI.
        mMyself = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());

        if (mMyself != null) {
            setAvatar(mMyAvatarImageView, mMyself.getAvatarUrl());
            mMyAgeGenderLayout = findViewById(R.id.my_gender_age_layout);
            mMyAge = (TextView) findViewById(R.id.my_age);
            mMyName = (TextView) findViewById(R.id.my_name);
            mMyName.setText(mMyself.getName());
            // Age stays -1 when the birthday is 0, and the text then shows " -".
            int age = -1;
            if (mMyself.getBirthday() == 0) {
                mMyAge.setText(" -");
            } else {
                age = mMyself.getAge();
                mMyAge.setText(mMyself.getAge() + "");
            }
            // The badge drawable depends on gender and age: 25 or an unknown age (-1) picks the
            // age2 drawable, 100 picks age3. Other gender values leave the background unchanged.
            if (mMyself.getGender() == TMonetPeerGender.EGENDER_FEMALE) {
                mMyAgeGenderLayout.setBackgroundDrawable(getResources().getDrawable(age > 99 ? R.drawable.bg_profile_female_age3 : R.drawable.bg_profile_female_age2));
            } else if (mMyself.getGender() == TMonetPeerGender.EGENDER_MALE) {
                mMyAgeGenderLayout.setBackgroundDrawable(getResources().getDrawable(age > 99 ? R.drawable.bg_profile_male_age3 : R.drawable.bg_profile_male_age2));
            }
        }
    }

    private void initStranger() {
        mStrangerAvatar = (ImageView) findViewById(R.id.img_find_random_chat_stranger_avatar);
        mStrangerAvatarLayout = (RelativeLayout) findViewById(R.id.img_find_random_chat_stranger);
        mMatchingStrangerTextView = (TextView) findViewById(R.id.matching_stranger);
        mMatchingStrangerTextView.setText(TSLProxy.trans("Matching..."));

    }

    private void initConnectAnimation() {
        mConnectDotLayout = (RelativeLayout) findViewById(R.id.img_find_random_chat_connect_dot);
        ImageView one = (ImageView) findViewById(R.id.img_find_random_chat_connect_dot_one);
        ImageView two = (ImageView) findViewById(R.id.img_find_random_chat_connect_dot_two);
        ImageView three = (ImageView) findViewById(R.id.img_find_random_chat_connect_dot_three);

        // Insertion order defines indices 0, 1 and 2 used by the dot animation.
        mConnectDots.add(one);
        mConnectDots.add(two);
        mConnectDots.add(three);
    }

    private void initReMatching() {
        mStrangerLeftTextView = (TextView) findViewById(R.id.strangerleft);
        mStrangerReMatchingTextView = (TextView) findViewById(R.id.rematching);
        mStrangerReMatchingTextView.setText(TSLProxy.trans("Rematching..."));
    }

    private void initMatchedPage() {
        mMatchedAvatarLayout = (RelativeLayout) findViewById(R.id.matched_avatar_cover);

        mMatchedAvatar = (ImageView) findViewById(R.id.imatched_avatar);

        mMatchedStrangerName = (TextView) findViewById(R.id.match_name);
        mMatchedStrangerAge = (TextView) findViewById(R.id.match_age);
        mMatchedStrangerAgeGenderLayout = findViewById(R.id.match_gender_age_layout);

        mSkipButton = (Button) findViewById(R.id.skip);
        mSkipButton.setText(TSLProxy.trans("Skip"));
        // Skip does nothing and is hidden until the matched view opens and the countdown starts.
        mSkipButton.setOnClickListener(null);
        mSkipButton.setVisibility(View.INVISIBLE);

        mCountDownTextMiddle = (TextView) findViewById(R.id.countDownMiddle);
        mCountDownTextLeft = (TextView) findViewById(R.id.countDownTextLeft);
        mCountDownTextRight = (TextView) findViewById(R.id.countDownTextRight);

        // Left-to-right puts the label left, the number middle and "s" right; right-to-left puts
        // the label right, "s" middle and the number left, matching countDownBySecond.
        if (!Configs.IsRTL()) {
            mCountDownTextLeft.setText(TSLProxy.trans("Chat will start in "));
            mCountDownTextRight.setText("s ");
        } else {
            mCountDownTextMiddle.setText("s ");
            mCountDownTextRight.setText(TSLProxy.trans("Chat will start in "));
        }
        mCountDownLayout = findViewById(R.id.countDownlayout);
        mCountDownLayout.setVisibility(View.INVISIBLE);

        mDistancePin = (ImageView) findViewById(R.id.match_distance_pin);
        mDistancePin.setVisibility(View.INVISIBLE);
        mDistanceText = (TextView) findViewById(R.id.match_distance_text);
    }

    /**
     * Fills in the stranger's details, then fades the matched layout in over 500 ms. When a
     * distance string exists, the pin drops from one pin-height above over 1000 ms with a bounce;
     * either way onAnimaEnd then starts the countdown.
     */
    private void openMatchedPage(MonetPeer2 peer) {
        mCurrentPage = PAGE_MATCHED;

        mRandomChatHint.setVisibility(View.GONE);

        mStrangerLeftTextView.setVisibility(View.GONE);
        mStrangerReMatchingTextView.setVisibility(View.GONE);

        mSkipButton.setTextColor(
                getResources().getColor(R.color.dj_underline_indicator_selected));

        // Skip becomes active only on the matched page.
        mSkipButton.setOnClickListener(this);

        if (peer != null) {
            mMatchedStrangerName.setText(peer.getName());
            setAvatar(mMatchedAvatar, peer.getAvatarUrl());
            int age = -1;
            if (peer.getBirthday() == 0) {
                mMatchedStrangerAge.setText(" -");
            } else {
                age = peer.getAge();
                mMatchedStrangerAge.setText(peer.getAge() + "");
            }
            if (peer.getGender() == TMonetPeerGender.EGENDER_FEMALE) {
                mMatchedStrangerAgeGenderLayout.setBackgroundDrawable(getResources().getDrawable(age > 99 ? R.drawable.bg_profile_female_age3 : R.drawable.bg_profile_female_age2));
            } else if (peer.getGender() == TMonetPeerGender.EGENDER_MALE) {
                mMatchedStrangerAgeGenderLayout.setBackgroundDrawable(getResources().getDrawable(age > 99 ? R.drawable.bg_profile_male_age3 : R.drawable.bg_profile_male_age2));
            }
        }

        BounceInterpolator interpolator = new BounceInterpolator();
        // Y moves from -1.0 of the pin's own height to 0, so the pin falls into place.
        final TranslateAnimation distanceTrans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);
        distanceTrans.setDuration(1000);
        distanceTrans.setInterpolator(interpolator);
        distanceTrans.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation paramAnimation) {

            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {

            }

            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                onAnimaEnd(true);
            }
        });

        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                mMatchedLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                mMatchedLayout.clearAnimation();
                mMatchedLayout.setVisibility(View.VISIBLE);
                // Without a distance string the pin animation is skipped and the countdown starts
                // straight away with the pin and text hidden.
                if (!Util.isNullOrEmpty(mDistanceString)) {
                    mDistancePin.startAnimation(distanceTrans);
                } else {
                    onAnimaEnd(false);
                }
            }
        });
        mMatchedLayout.startAnimation(animation);
    }

    /**
     * Shows or hides the distance views, then starts a 5-second countdown to the chat.
     */
    private void onAnimaEnd(boolean showDistance) {
        mDistancePin.setVisibility(showDistance ? View.VISIBLE : View.GONE);
        mDistanceText.setVisibility(showDistance ? View.VISIBLE : View.GONE);
        mDistancePin.clearAnimation();
        countDownBySecond(5);
    }

    /**
     * If the page changed after the post was made, for example by a skip or leave, pending posts
     * of this message are removed and nothing is shown. Otherwise the matching views are hidden
     * and the matched view opens.
     */
    private void startMatchedAnimation(MonetPeer2 peer) {
        if (mCurrentPage != PAGE_MATCHED) {
            CoreApp.getInst().RemoveFromUI(MSG_ON_START_MATCHED_ANIMA);
        } else {
            mStrangerAvatarLayout.setVisibility(View.INVISIBLE);
            mMyselfLayout.setVisibility(View.INVISIBLE);
            mConnectDotLayout.setVisibility(View.INVISIBLE);
            mMatchingStrangerTextView.setVisibility(View.GONE);
            mRandomChatHint.setVisibility(View.INVISIBLE);

            mStrangerLeftTextView.setVisibility(View.INVISIBLE);
            mStrangerReMatchingTextView.setVisibility(View.INVISIBLE);

            openMatchedPage(peer);

        }
    }

    /**
     * Initial state: only the search view and hint are shown and Skip is disabled.
     */
    private void openMatchingPage() {
        mCurrentPage = PAGE_MATCHING;
        mMatchedLayout.setVisibility(View.GONE);
        mFindSessionLayout.setVisibility(View.VISIBLE);
        mRandomChatHint.setVisibility(View.VISIBLE);
        //hide the re-match hint
        mStrangerLeftTextView.setVisibility(View.GONE);
        mStrangerReMatchingTextView.setVisibility(View.GONE);
        //disable skip button
        mSkipButton.setOnClickListener(null);
    }

    /**
     * Brings back the search views that startMatchedAnimation hid, disables Skip, and resets both
     * stranger avatars to the placeholder.
     */
    private void openReMatchingPage() {
        mCurrentPage = PAGE_REMATCHING;
        mMatchedLayout.setVisibility(View.GONE);
        mFindSessionLayout.setVisibility(View.VISIBLE);
        mRandomChatHint.setVisibility(View.VISIBLE);

        mStrangerAvatarLayout.setVisibility(View.VISIBLE);
        mMyselfLayout.setVisibility(View.VISIBLE);
        mConnectDotLayout.setVisibility(View.VISIBLE);
        mMatchingStrangerTextView.setVisibility(View.VISIBLE);

        mMatchedAvatarLayout.clearAnimation();
        mDistancePin.setVisibility(View.INVISIBLE);

        mSkipButton.setOnClickListener(null);

        // The "has left" line appears only when the stranger's name was kept, which happens on a
        // passive skip.
        if (!Util.isNullOrEmpty(mStrangerNameString)) {
            mStrangerLeftTextView.setVisibility(View.VISIBLE);
            mStrangerLeftTextView.setText(String.format(TSLProxy.trans("%s has left."), mStrangerNameString));
        }
        mStrangerReMatchingTextView.setVisibility(View.VISIBLE);
        setAvatar(mStrangerAvatar, null);
        setAvatar(mMatchedAvatar, null);
    }

    @Override
    protected View getCustomTitle() {
        if (null == mCustomTitle)
            mCustomTitle = CoreApp.Inflate(this, R.layout.chat_custom_title);
        return null;
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Chat Cafe");
    }

    /**
     * Logs the attempt and returns to PAGE_MATCHING. Offline, a network-error dialog closes the
     * page when clicked. Online, it records the start time for the match-duration statistic, asks
     * RandomChatManager for a session with the stored coordinates, arms the 20 s timer and starts
     * the dots. The outcome arrives as a session-created event or as
     * MSG_RANDOM_CHAT_FIND_SESSION_FAILED.
     */
    private void findSession() {
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_START_MATCH).putParam("topic", 1));
        mCurrentPage = PAGE_MATCHING;
        if (!NetworkStateManager.isConnected()) {
            new NetWorkErrorDialog(this, false, false).show(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            }, null);
        } else {
            mStartFindSessionTimeMillis = Util.getCurrentTime();
            RandomChatManager.getInst().handlerOnRandomChatFindSession(new KWeakTask(this), 1, mLatitude, mLongtitude, true);
            scheduleTimeOut(FIND_SESSION_TIMEOUT);
            scheduleFindingAnimation();
        }
    }

    /**
     * Any id other than -1 is sent to RandomChatManager. Sending is then disabled for mSessionId,
     * and mSessionId is reset to 0 so later end events for it are ignored.
     */
    private void endSession(long sessionId, int reason, int silence) {
        if (sessionId != -1) {
            MoLog.d(TAG, "end session when leave match page by go-back action");
            RandomChatManager.getInst().handlerOnRandomChatEndSession(new KWeakTask(this), sessionId, reason, silence, true);
            ChatSessionManager.getInst().setRandomChatSendMsgAvailable(mSessionId, false);
            mSessionId = 0;
        }
    }

    //Find session timer when the other stranger not answer for a while can in time finish this activity
    private Timer mTimer = null;

    /**
     * Runs on the Timer's own thread, so onMatchTimeOut does its UI work through posts.
     */
    private class FindSessionTimeoutTask extends TimerTask {

        @Override
        public void run() {
            onMatchTimeOut();
        }
    }

    /**
     * Cancels any earlier timer so only one timeout is pending, then schedules a single run on a
     * daemon timer thread.
     */
    private void scheduleTimeOut(long delay) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer(true);
        mTimer.schedule(new FindSessionTimeoutTask(), delay);
    }

    private void cancelTimeOutSchedule() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    // ==================statistics  field=====================
    private long mStartFindSessionTimeMillis = 0;

    /**
     * Stops the timer and dots, logs the timeout, asks the manager to end session id 0 with reason
     * 1, and posts the "no one is chatting" dialog.
     */
    private void onMatchTimeOut() {
        cancelTimeOutSchedule();
        stopAnimation();
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_MATCH_TIMEOUT).putParam("topic", 1));
        endSession(0, 1, 0);
        finishAction();
    }

    /**
     * Params: Long sessionId, (unused), int strangerId, long createTime, int duration, double latitude, double longtitude
     */
    private void onMatchSuccess(Object... objects) {
        mSessionId = ((Long) objects[0]).longValue();
        mStrangerId = ((Integer) objects[2]).intValue();
        mCreateTime = ((Long) objects[3]).longValue();
        mDuration = ((Integer) objects[4]).intValue();
        mStrangerLatitude = ((Double) objects[5]).doubleValue();
        mStrangerLongtitude = ((Double) objects[6]).doubleValue();

        // Time from findSession to this event, for the success statistic.
        long matchingDuration = Util.getCurrentTime() - mStartFindSessionTimeMillis;
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_MATCH_SUCCESS).putParam("target_id", mStrangerId).putParam("duration", matchingDuration));
        // A create time more than 10 s away from the local clock is replaced by local time: 80000
        // against 100000 differs by 20000 and is replaced, while 95000 is kept.
        if (Math.abs(Util.getCurrentTime() - mCreateTime) > 10 * 1000) {
            mCreateTime = Util.getCurrentTime();
        }

        cancelTimeOutSchedule();

        // Set before the profile arrives, so getStrangerProfileSuccess and startMatchedAnimation
        // accept the result unless the page has moved on.
        mCurrentPage = PAGE_MATCHED;

        ChatSessionManager.getInst().setRandomChatSendMsgAvailable(mSessionId, true);
        // The result comes back to handlerTask as ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS
        // or MSG_GET_PROFILE_RESULT_FAILED. The dots keep running until then.
        ContactsManagerEx.getIns().getProfileFromServerAsync(new KWeakTask(this), mStrangerId, false, true);


    }


    /**
     * Reached through the manager's find-session failure result. The dialog's OK closes the page.
     */
    private void onMatchFailed() {
        cancelTimeOutSchedule();
        stopAnimation();
        finishAction();
    }


    /**
     * Posted so the dialog is created through handlerTask even when called from the timer thread.
     */
    private void finishAction() {
        new KTask(this, MSG_FIND_SESSION_FAILED).PostToUI(null);
    }

    private void stopAnimation() {
        new KTask(this, MSG_STOP_ANIMATION).PostToUI(null);
    }

    /**
     * Clears each dot's animation, then cancels both shared animations and detaches their
     * listeners, which breaks the zoom-in and down-size chain.
     */
    private void onStopAnimation() {
        if (mConnectDots != null) {
            for (ImageView dot : mConnectDots) {
                if (dot != null) {
                    dot.clearAnimation();
                }
            }
        }
        if (mConnectAnimationZoomIn != null) {
            mConnectAnimationZoomIn.cancel();
            mConnectAnimationZoomIn.setAnimationListener(null);
        }
        if (mConnectAnimationDownSize != null) {
            mConnectAnimationDownSize.cancel();
            mConnectAnimationDownSize.setAnimationListener(null);
        }
    }

    private Animation.AnimationListener mZoomInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            mConnectAnimationZoomIn.cancel();
        }

        // After a dot zooms in, the same dot runs the down-size animation.
        @Override
        public void onAnimationEnd(Animation animation) {
            ImageView whiteSpark = mConnectDots.get(mCurrentIndex);
            whiteSpark.setAnimation(mConnectAnimationDownSize);
            whiteSpark.startAnimation(mConnectAnimationDownSize);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    private Animation.AnimationListener mDownSizeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            mConnectAnimationDownSize.cancel();
        }

        // Moves to the next dot and zooms it in, bouncing between the ends. Starting at 0 going
        // forward the order is 0, 1, 2, 1, 0, 1, and so on, with isForward flipped whenever index
        // 2 or 0 is reached.
        @Override
        public void onAnimationEnd(Animation animation) {
            if (isForward) {
                if (mCurrentIndex < 2) {
                    mCurrentIndex++;
                } else {
                    mCurrentIndex--;
                }
            } else {
                if (mCurrentIndex > 0) {
                    mCurrentIndex--;
                } else {
                    mCurrentIndex++;
                }
            }

            ImageView whiteSpark = mConnectDots.get(mCurrentIndex);
            whiteSpark.setAnimation(mConnectAnimationZoomIn);
            whiteSpark.startAnimation(mConnectAnimationZoomIn);

            if (mCurrentIndex == 2) {
                isForward = false;
            } else if (mCurrentIndex == 0) {
                isForward = true;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Loads fresh animations on each search, wires the two listeners that alternate them, and
     * starts the chain on the first dot.
     */
    private void scheduleFindingAnimation() {
        mConnectAnimationZoomIn = AnimationUtils.loadAnimation(this, R.anim.random_chat_white_dot_zoom_in_anim);
        mConnectAnimationDownSize = AnimationUtils.loadAnimation(this, R.anim.random_chat_white_dot_downsize_anim);

        mConnectAnimationZoomIn.setAnimationListener(mZoomInListener);
        mConnectAnimationDownSize.setAnimationListener(mDownSizeListener);

        mConnectDots.get(0).setAnimation(mConnectAnimationZoomIn);
        mConnectDots.get(0).startAnimation(mConnectAnimationZoomIn);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * PAGE_QUIT makes later matched-animation and profile posts bail out. Pending countdown and
     * animation posts are removed, running animations are stopped, the current session is ended
     * and the timer is cancelled. The activity finishes only when late is true.
     */
    private void leaveThisPage(boolean late) {
        mCurrentPage = PAGE_QUIT;

        if (mStartRandomChatSceneTask != null) {
            CoreApp.getInst().RemoveFromUI(MSG_START_RANDOM_CHAT_SCENE);
            mStartRandomChatSceneTask = null;
        }
        CoreApp.getInst().RemoveFromUI(MSG_ON_START_MATCHED_ANIMA);

        if (mStrangerAvatarLayout != null) {
            mMatchedAvatarLayout.clearAnimation();
        }
        if (mAlphaAnimation != null) {
            mAlphaAnimation.cancel();
        }

        if (countDownNumberText != null) {
            countDownNumberText.clearAnimation();
        }

        if (mMatchedLayout != null) {
            mMatchedLayout.clearAnimation();
        }

        endSession(mSessionId, 0, 0);
        cancelTimeOutSchedule();
        stopAnimation();
        if (late) {
            finish();
        }
    }

    /**
     * Stops the timer and dots and opens ChatActivity with the session data in extras.
     */
    private void startChat(String chatName) {
        cancelTimeOutSchedule();
        stopAnimation();

        Intent i = new Intent(this, ChatActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //Use a flag to show it is from random chat activity
        i.putExtra("EXT_CHAT_RANDOM_USER_ID", mStrangerId);
        i.putExtra("EXT_CHAT_RANDOM_SESSION_ID", mSessionId);
        i.putExtra("EXT_CHAT_RANDOM_CREATE_TIME", mCreateTime);
        i.putExtra("EXT_CHAT_RANDOM_DURATION", mDuration);
        // Either -1 or a unit that depends on size: 850 m is sent as 850.0, while 2370 m is sent
        // as 2.37.
        i.putExtra("EXT_CHAT_RANDOM_DISTANCE", mDistanceDouble);
        startActivityForResult(i, REQUEST_RANDOM_CHAT);
        // The session now belongs to the chat screen, so a later leave or end event here no longer
        // ends it.
        mSessionId = 0;
    }

    /**
     * A null or empty URL shows the placeholder; otherwise the image loads from the network with
     * the same placeholder.
     */
    private void setAvatar(ImageView imgView, String url) {
        if (Util.isNullOrEmpty(url)) {
            ImageLoaderProxy.getInstance().displayDrawable(R.drawable.ic_chatcafe_avatar, imgView);
        } else {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, url, imgView, R.drawable.ic_chatcafe_avatar, null, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always logs and leaves, which ends the session and finishes before the default
        // handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_MATCH_BACK).putParam("topic", 1));
            leaveThisPage(true);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View paramView) {
        int id = paramView.getId();
        if (id == R.id.skip) {
            onSkip(false);
        }
    }

    /**
     * Always stops the dots, but applies the profile only while the page is still PAGE_MATCHED. It
     * stores the distance and name, fills up to five interest tags, and posts the matched
     * animation.
     */
    private void getStrangerProfileSuccess(MonetPeer2 peer) {
        stopAnimation();

        if (mCurrentPage != PAGE_MATCHED) {
            return;
        }

        setAvatar(mStrangerAvatar, peer.getAvatarUrl());

        mDistanceString = getDistance(mStrangerLatitude, mStrangerLongtitude);

        if (!Util.isNullOrEmpty(mDistanceString)) {
            mDistanceText.setText(mDistanceString);
        }
        mStrangerNameString = peer.getName();

        // Interests are a JSON array of integer ids mapped to tags through the random-chat config.
        // Malformed JSON prints a stack trace and leaves the tag view empty, since it was already
        // cleared.
        if (!Util.isNullOrEmpty(peer.getInterests())) {
            HashMap<Integer, ChatCafeSpanEditTextView.Interest> interesMap = SystemConfigManager.getIns().getConfigRandomChatObject().getInterestMap();
            try {
                if (mInterests != null) {
                    mInterests.deleteAll();
                }
                JSONArray jsonarr = new JSONArray(peer.getInterests());
                // Caps the tags shown: an array of seven ids shows only the first five.
                final int maxTag = 5;
                for (int index = 0; index < jsonarr.length() && index < maxTag; index++) {
                    mInterests.addSpan(interesMap.get(jsonarr.getInt(index)), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        new KTask(this, MSG_ON_START_MATCHED_ANIMA).PostToUI(peer);

    }

    /**
     * Posts the chat start after second * 1000 ms (5 gives 5000 ms). The 1-second fade plays
     * second times, with second - 1 repeats, and each repeat decrements the shown number: 5, 4, 3,
     * 2, 1.
     */
    private void countDownBySecond(int second) {

        mStartRandomChatSceneTask = new KTask(this, MSG_START_RANDOM_CHAT_SCENE);
        mStartRandomChatSceneTask.PostToUI(null, second * 1000);// start chat once the countdown ends
        mCountDownLayout.setVisibility(View.VISIBLE);
        mSkipButton.setVisibility(View.VISIBLE);
        if (!Configs.IsRTL()) {
            countDownNumberText = mCountDownTextMiddle;
            mCountDownTextLeft.setText(TSLProxy.trans("Chat will start in "));
            mCountDownTextRight.setText("s ");
        } else {
            countDownNumberText = mCountDownTextLeft;
            mCountDownTextMiddle.setText("s ");
            mCountDownTextRight.setText(TSLProxy.trans("Chat will start in "));
        }
        mCurrentCountedNumber = second;
        countDownNumberText.setText("" + mCurrentCountedNumber);
        countDownNumberText.setTextSize(getResources().getDimension(R.dimen.font_large));
        mAlphaAnimation = new AlphaAnimation(1.0f, 0f);
        mAlphaAnimation.setDuration(1000);
        mAlphaAnimation.setRepeatCount(mCurrentCountedNumber - 1);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation paramAnimation) {
                mCountDownLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {
                countDownNumberText.setText(("" + (--mCurrentCountedNumber)));
            }

            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                countDownNumberText.clearAnimation();
                mCountDownLayout.setVisibility(View.INVISIBLE);
            }
        });
        countDownNumberText.startAnimation(mAlphaAnimation);
    }

    //be called when skip stranger or rematch other stranger
    private synchronized void onSkip(boolean passive) {
        if (mAlphaAnimation != null) {
            mAlphaAnimation.cancel();
            mAlphaAnimation = null;
        }

        if (mStartRandomChatSceneTask != null) {
            CoreApp.getInst().RemoveFromUI(MSG_START_RANDOM_CHAT_SCENE);
            mStartRandomChatSceneTask = null;
        }

        if (!passive) {
            mStrangerNameString = null;
        }
        if (!passive && mSessionId != 0) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_MATCH_SKIP).putParam("target_id", mStrangerId));
            endSession(mSessionId, 3, 0);
            reMatch();
        } else {
            reMatch();
        }
    }

    /**
     * ChatActivity's results map to closing or rematching. After startChat mSessionId is 0, so
     * RESULT_REMATCH_PASSIVE goes straight to reMatch through onSkip without ending a session.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case REQUEST_RANDOM_CHAT:
                switch (resultCode) {
                    case RESULT_QUIT:
                        finish();
                        break;
                    case RESULT_REMATCH:
                        reMatch();
                        break;
                    case RESULT_REMATCH_PASSIVE:
                        onSkip(false);
                        break;
                    default:
                        break;
                }
                break;
            case REQUEST_EDIT_PROFILE:
                onSkip(false);
                break;
            // Starts matching when the guide returns.
            case REQUEST_GUIDE:
                startMatch();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Location source, paused and resumed with the activity and stopped in onDestroy.
     */
    private GPSProxy2 mGPSProxy2 = new GPSProxy2();

    @Override
    protected void onPause() {
        super.onPause();
        mGPSProxy2.pause();
    }

    /**
     * On the very first resume none of the branches fire, since no settings check is pending, GPS
     * is still wanted and not yet checked, so the first search comes from startMatch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mGPSProxy2.resume();

        // After the first rematch, resuming never starts a search by itself. Before that, the
        // first resume after returning from location settings marks GPS as checked and searches. Later
        // resumes search without location if the user declined, or with GPS if location is now on.
        if (!mIsReMatch) {
            if (mIsCheckingGPS) {//Start checking GPS, maybe from ON to OFF->OK; OFF->Cancel
                mIsCheckingGPS = false;
                mIsGPSChecked = true;
                if (GPSProxy2.isGPSLocationOpened(this)) {
                    requestGps();
                } else {
                    findSession();
                }
            } else if (!mIsUseGPS) {
                findSession();
            } else if (mIsGPSChecked) {
                if (!GPSProxy2.isGPSLocationOpened(this)) {
                    findSession();
                } else {
                    findSessionWithGPS();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        mGPSProxy2.stop();
        CoreApp.UnRegsterOnReady(this);
        super.onDestroy();
    }

    /**
     * The fix, or null, is delivered to mGPSTaskHandler through a weak task.
     */
    private void requestGps() {
        mGPSProxy2.start(this, new KWeakTask(mGPSTaskHandler));
    }

    private ITaskHandler mGPSTaskHandler = new ITaskHandler() {

        @Override
        public void handlerTask(int eTaskId, int nArg1, int nArg2, Object obj) {
            // Either way a search follows. With a fix the coordinates are stored first, so
            // findSession sends them and getDistance can use them; a null fix keeps the earlier
            // values, initially 0.0.
            Location location = (Location) obj;
            if (location != null) {
                mLatitude = location.getLatitude();
                mLongtitude = location.getLongitude();
                findSession();
            } else {
                findSession();
            }
        }
    };

    /**
     * Set when the user is sent to location settings and consumed by the next onResume.
     */
    private boolean mIsCheckingGPS = false;
    /**
     * True once the user has come back from the location settings screen.
     */
    private boolean mIsGPSChecked = false;

    /**
     * False after the user declines the location prompt.
     */
    private boolean mIsUseGPS = true;

    /**
     * Returns true when location is on. Otherwise it shows a prompt whose OK posts
     * MSG_ON_OPEN_GPS_OK and whose other choices post MSG_ON_OPEN_GPS_CANCEL, then returns false
     * so the caller does not request GPS.
     */
    private boolean checkLocationSetting() {
        if (!GPSProxy2.isGPSLocationOpened(this)) {
            // GPS Tip
            new ConfirmDialog(this, MSG_ON_OPEN_GPS_OK, MSG_ON_OPEN_GPS_CANCEL, 0, MSG_ON_OPEN_GPS_CANCEL, null).Show(this, TSLProxy.trans("Location"), TSLProxy.trans("To use this feature, please turn on \"Location Access\". (Please tick all options in Location Access screen.)"), null, null, null);
            return false;
        }

        return true;
    }

    /**
     * One decimal place with at least one integer digit: 2.37 becomes "2.4" and 12.06 becomes
     * "12.1".
     */
    DecimalFormat df = new DecimalFormat("##0.0");

    /**
     * Returns null when the user's latitude or longitude is exactly 0.0, or when GetDistance gives
     * -1. It also sets mDistanceDouble for ChatActivity. Under 1000 the raw value gets "m" (850.5
     * gives "850.5m"); otherwise it is divided by 1000 and formatted (2370 gives "2.4km").
     */
    private String getDistance(double latitude, double longtitude) {

        if (mLatitude == 0.0 || mLongtitude == 0.0) {
            return null;
        }

        //Gets the distance in meters
        mDistanceDouble = GPSProxy2.GetDistance(mLatitude, mLongtitude, latitude, longtitude);
        if (mDistanceDouble != -1) {
            mDistanceDouble = Math.abs(mDistanceDouble);
            if (mDistanceDouble < 1000.0) {
                return mDistanceDouble + "m";
            } else {
                mDistanceDouble /= 1000.0;
                return df.format(mDistanceDouble) + "km";
            }

        }
        return null;
    }

    /**
     * On the first visit it sets the shown flag before opening the tip dialog, so the tip appears
     * once. Each of the dialog's callbacks continues to findSessionWithGPS, as does the no-tip
     * path.
     */
    private void startMatch() {
        if (!SharedPreferencesFactory.getHasShowRandomChatTip(CoreApp.getInst(), false)) {
            SharedPreferencesFactory.setHasShowRandomChatTip(CoreApp.getInst(), true);
            RandomChatGuideDialog dialog = new RandomChatGuideDialog(this);
            dialog.setGuideEventListener(new RandomChatGuideDialog.RandomChatGuideEventListener() {
                @Override
                public void onProfileClick() {
                    findSessionWithGPS();
                }

                @Override
                public void onButtonClick() {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_TUTORIAL_CHAT));
                    findSessionWithGPS();
                }

                @Override
                public void onDismiss() {
                    findSessionWithGPS();
                }
            });
            dialog.show();
        } else {
            findSessionWithGPS();
        }
    }

    /**
     * With location on it requests a fix and searches when the fix arrives. With it off, the
     * prompt's answer continues the flow through MSG_ON_OPEN_GPS_OK or MSG_ON_OPEN_GPS_CANCEL.
     */
    private void findSessionWithGPS() {
        if (checkLocationSetting()) {
            requestGps();
        }
    }

    /**
     * Shows the rematching view and sets mIsReMatch so resumes no longer search by themselves.
     * Either branch searches at once with the coordinates already stored.
     */
    private void reMatch() {
        openReMatchingPage();
        mIsReMatch = true;
        if (GPSProxy2.isGPSLocationOpened(this)) {
            findSession();
        } else {
            findSession();
        }
    }
}
