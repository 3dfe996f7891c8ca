/*
 * Builds and keeps current the Discover tab: a tab indicator with a highlight dot, and a page of
 * rows for stories, public groups, chat cafe, nearby, hot events, sticker shop and a list of
 * games. The constructor takes snapshots of the config objects and game list from
 * SystemConfigManager and GameCenterManager. onNotify later replaces them by wrapping each
 * observed event in a KTask with a private MSG_ id, and handlerTask stores the payload and reruns
 * the update methods that depend on it. Each update method reads current state and sets visibility
 * and text on views cached by createTabContent, null-checking them so the indicator can be built
 * before the page. Clicks start activities, log statistics and clear "new" flags, then rerun
 * updateHighlight so the dots disappear at once.
 */
package fentario.mchatcore.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.gamecenter.GameCenterManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupRequestsManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.logic.story.StoryControllerDataManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.GameCenterGameObject;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.model.systemconfig.ConfigHotEventsObject;
import fentario.mchatcore.model.systemconfig.ConfigNearbyObject;
import fentario.mchatcore.model.systemconfig.ConfigPublicGroupObject;
import fentario.mchatcore.model.systemconfig.ConfigRandomChatObject;
import fentario.mchatcore.model.systemconfig.ConfigStickerShopObject;
import fentario.mchatcore.model.systemconfig.IconObject;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.activity.HotEventsActivity;
import fentario.mchatcore.ui.activity.MyMemberShipActivity;
import fentario.mchatcore.ui.activity.NearbyActivity;
import fentario.mchatcore.ui.activity.PublicGroupMainActivity;
import fentario.mchatcore.ui.activity.RandomChatMatchActivity;
import fentario.mchatcore.ui.activity.StickerShopMainActivity;
import fentario.mchatcore.ui.activity.StoryLocalActivity;
import fentario.mchatcore.ui.dialog.IgnoreConfirmDialog;
import fentario.mchatcore.ui.widget.MoClearSurfaceViewThread;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * One object serves as tab page, click listener for every row, event observer and task handler, so
 * all of these callbacks share the same cached views and config fields below.
 */
public class TabContentDiscover implements TabFactory, View.OnClickListener, FentarioObserver, ITaskHandler {
    /**
     * Private message ids that onNotify gives to KTask and handlerTask switches on. 2003 and 2004
     * are also handed to IgnoreConfirmDialog as the ids for its confirm and cancel results.
     */
    private static final int MSG_SOCIAL_ACTIVITIES_UPDATED = 2000;
    private static final int MSG_ON_SOCIAL_ACTIVITIES_UNREAD_COUNTER_UPDATED = 2001;
    private static final int MSG_ON_NEW_GAME_CENTER_NOTIFICATION = 2002;
    private static final int MSG_ON_IGNORE_NEARBY_OK = 2003;
    private static final int MSG_ON_IGNORE_NEARBY_CANCEL = 2004;
    private static final int MSG_ON_CONFIG_HOT_EVENTS_CHANGED = 2005;
    private static final int MSG_ON_CONFIG_STICKER_SHOP_CHANGED = 2006;
    private static final int MSG_ON_UPDATE_NEARBY_CONFIG = 2007;
    private static final int MSG_ON_UPDATE_PUBLIC_GROUP_CONFIG = 2008;
    private static final int MSG_ON_UPDATE_PUBLIC_GROUP_REQUESTS_NEW_COUNT = 2009;
    private static final int MSG_ON_UPDATE_RANDOM_CHAT_CONFIG = 2010;

    /**
     * Used to inflate layouts, read and write shared preferences, and start the activities opened
     * from the rows.
     */
    private BaseActivity mContext;
    private View mContent;
    /**
     * Read only as a non-null check in updateHighlight. The hot event row itself is looked up
     * again through mContent.
     */
    private View mHotEventView = null;
    private TextView mUnreadCommentsCounterTextView;
    private ImageView mTabHighlightImage;
    private ImageView mStoriesHighlightImage;
    private ImageView mHotEventHighlightImage;
    private ImageView mPublicGroupHighlightImage;
    private ImageView mRandomChatHighlightImage;
    private TextView mPublicGroupUnreadCommentsCounter;
    private LinearLayout mGameCenterLinearLayout = null;
    /**
     * Three avatar slots that updateStoryShow fills from index 2 downward. Every slot starts
     * hidden in createTabContent.
     */
    private ImageView[] mStoryPictures = new ImageView[3];
    /**
     * Sticker shop preview slots. updateStickerShopData only ever loads an image into slot 2, and
     * otherwise hides all three.
     */
    private ImageView[] mStickerShopPictures = new ImageView[3];
    private ImageView mNearbyFoot;
    /**
     * Config snapshots, replaced only by handlerTask. updateHighlight, updatePublicGroupShowEffect
     * and updateTextsAndIcon dereference them without null checks, so they must be non-null
     * whenever a refresh runs.
     */
    private ConfigHotEventsObject mConfigHotEventsObject = null;
    private ConfigStickerShopObject mConfigStickerShopObject = null;
    private ArrayList<GameCenterGameObject> mGameCenterGameObjectArray = null;
    private ConfigNearbyObject mConfigNearbyObject = null;
    private ConfigPublicGroupObject mConfigPublicGroupObject = null;
    private ConfigRandomChatObject mConfigRandomChatObject = null;
    /**
     * Inflated once by getIndicatorView and then returned as is on every later call.
     */
    private View mIndicatorView;

    /**
     * While it is true, the Hot Events, Public Groups, Chat Cafe and Nearby rows are forced to GONE
     * on every refresh; false lets them follow the server's settings.
     */
    private boolean hideForShow = false;


    /**
     * Reads the current config snapshots and the locally stored game list before any view exists,
     * so the first refresh already has data to bind. It then registers for events; onDestroy
     * undoes this.
     */
    public TabContentDiscover(BaseActivity context) {
        mContext = context;
        mConfigHotEventsObject = SystemConfigManager.getIns().getConfigHotEventsObject();
        mConfigStickerShopObject = SystemConfigManager.getIns().getConfigStickerShopObject();
        mGameCenterGameObjectArray = GameCenterManager.getInst().getAllLocalGameData();
        mConfigNearbyObject = SystemConfigManager.getIns().getConfigNearbyObject();
        mConfigPublicGroupObject = SystemConfigManager.getIns().getConfigPublicGroupObject();
        mConfigRandomChatObject = SystemConfigManager.getIns().getConfigRandomChatObject();

        AutoEventRegistration.registerEvent(this);
    }

    @Override
    public View getIndicatorView() {
        // Inflation and the refresh calls below run only on the first call. If createTabContent
        // has not run yet, the content views are still null, so these calls mainly set the tab
        // highlight.
        if (mIndicatorView == null) {
            // RTL locales get a mirrored tab layout. The same choice is made for the page and the
            // game rows.
            mIndicatorView = CoreApp.Inflate(mContext, Configs.IsRTL()?R.layout.tab_social_tab_rtl:R.layout.tab_social_tab);
            mTabHighlightImage = (ImageView)mIndicatorView.findViewById(R.id.tab_social_highlight);
            if(hideForShow && mTabHighlightImage != null) {
                mTabHighlightImage.setVisibility(View.GONE);
            }

            TextView textView = (TextView)mIndicatorView.findViewById(R.id.tab_social_tab_texts);
            textView.setText(TSLProxy.trans("Discover"));

            // Same refresh sequence as createTabContent and inTab, but with the sticker shop
            // updated before the game center.
            updateNearbyFoot();
            updateStickerShopData();
            updateGameCenterData();
            updateHighlight();
            updateStoryShow();
            updateNearbyShowEffect();
            updatePublicGroupShowEffect();
        }
        return mIndicatorView;
    }

    @Override
    public View GetRightButton() {
        return null;
    }

    /**
     * Lazily builds the page. The empty string is passed only because createTabContent needs an
     * argument, and its value is never read.
     */
    @Override
    public View getContent() {
        if (mContent == null) {
            mContent = createTabContent("");
        }
        return mContent;
    }

    @Override
    public View createTabContent(String arg0) {
        // Inflates and wires the row click listeners only once. Everything after this block runs
        // on every call.
        if (mContent == null) {
            if (Configs.IsRTL()) {
                mContent = CoreApp.Inflate(mContext, R.layout.pg_discover_rtl);
            }
            else {
                mContent = CoreApp.Inflate(mContext, R.layout.pg_discover);
            }

            // All six fixed rows share this object as listener, and onClick tells them apart by
            // view id.
            mContent.findViewById(R.id.sp_pg_discover_stories).setOnClickListener(this);
            mContent.findViewById(R.id.sp_pg_discover_publicgroups).setOnClickListener(this);
            mContent.findViewById(R.id.sp_pg_discover_randomchat).setOnClickListener(this);
            mContent.findViewById(R.id.sp_pg_discover_nearby).setOnClickListener(this);
            mContent.findViewById(R.id.sp_pg_discover_hotevent).setOnClickListener(this);
            mContent.findViewById(R.id.sp_pg_discover_sticker_shop).setOnClickListener(this);

            TextView textView = (TextView)mContent.findViewById(R.id.pg_game_label);
            textView.setText(TSLProxy.trans("GAMES"));
        }

        // From here on, the views are looked up again and every section is refreshed, even when
        // mContent already existed.
        updateTextsAndIcon();
        mGameCenterLinearLayout = (LinearLayout)mContent.findViewById(R.id.game_center_layout);
        mStoriesHighlightImage = (ImageView)mContent.findViewById(R.id.sp_pg_discover_stories_highlight);
        mUnreadCommentsCounterTextView = (TextView)mContent.findViewById(R.id.sp_pg_discover_unread_comments_counter_textview);
        mNearbyFoot = (ImageView)mContent.findViewById(R.id.nearby_foot_icon);
        mHotEventHighlightImage = (ImageView)mContent.findViewById(R.id.new_hotevent_icon);
        mHotEventView = mContent.findViewById(R.id.sp_pg_discover_hotevent);
        mPublicGroupHighlightImage = (ImageView)mContent.findViewById(R.id.new_publicgroups_icon);
        mPublicGroupUnreadCommentsCounter = (TextView)mContent.findViewById(R.id.publicgroups_unread_comments_counter);
        mRandomChatHighlightImage = (ImageView)mContent.findViewById(R.id.new_randomchat_icon);
        mStoryPictures[0] = (ImageView)mContent.findViewById(R.id.sp_pg_discover_stories_pic0);
        mStoryPictures[1] = (ImageView)mContent.findViewById(R.id.sp_pg_discover_stories_pic1);
        mStoryPictures[2] = (ImageView)mContent.findViewById(R.id.sp_pg_discover_stories_pic2);
        // Avatars start hidden so that a page with no unread stories shows none. updateStoryShow
        // reveals only the slots it fills.
        mStoryPictures[0].setVisibility(View.GONE);
        mStoryPictures[1].setVisibility(View.GONE);
        mStoryPictures[2].setVisibility(View.GONE);

        mStickerShopPictures[0] = (ImageView)mContent.findViewById(R.id.sp_pg_discover_sticker_shop_pic0);
        mStickerShopPictures[1] = (ImageView)mContent.findViewById(R.id.sp_pg_discover_sticker_shop_pic1);
        mStickerShopPictures[2] = (ImageView)mContent.findViewById(R.id.sp_pg_discover_sticker_shop_pic2);
        // Sticker previews stay hidden until mImageLoadingListener reports a finished load and
        // makes the view visible.
        mStickerShopPictures[0].setVisibility(View.GONE);
        mStickerShopPictures[1].setVisibility(View.GONE);
        mStickerShopPictures[2].setVisibility(View.GONE);

        updateNearbyFoot();
        updateGameCenterData();
        updateStickerShopData();
        updateHighlight();
        updateStoryShow();
        updateNearbyShowEffect();
        updatePublicGroupShowEffect();
        return mContent;
    }

    /**
     * Shows the footprint icon only when the user was hinted about Nearby, has not cleared their
     * location, and the last Nearby use falls inside the server timeout. For example, a 30 minute
     * timeout gives 30*60*1000 = 1,800,000 ms, so a visit 20 minutes ago shows the icon and one 40
     * minutes ago hides it.
     */
    public void updateNearbyFoot() {
        boolean nearbyHintedUser = SharedPreferencesFactory.getNearbyHintedUser(mContext, false);
        boolean clearNearby = SharedPreferencesFactory.getClearNearby(mContext, false);
        long nearbyLastTime = Configs.getNearbyLastTime();
        int timoutMins = SystemConfigManager.getIns().getConfigGeneralObject().getNearbyTimeOut();
        boolean isVisibleNearbyFoot = nearbyHintedUser && !clearNearby && System.currentTimeMillis() - nearbyLastTime <= timoutMins * 60 * 1000;
        // Null until createTabContent has run, for instance when getIndicatorView is called first.
        if (mNearbyFoot != null) {
            if (isVisibleNearbyFoot) {
                mNearbyFoot.setVisibility(View.VISIBLE);
            }
            else {
                mNearbyFoot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a sticker shop preview only while the config says the right-side preview is on and the
     * config object holds at least one icon. In every other case all three slots are hidden.
     */
    private void updateStickerShopData() {
        if(mConfigStickerShopObject != null &&
                SystemConfigManager.getIns().getConfigStickerShopObjectIsShowRightSide()) {
            // A null slot 0 means the page has not been built yet, so nothing is touched.
            if(mStickerShopPictures[0] != null) {
                ArrayList<IconObject> iconObjectArray = mConfigStickerShopObject.getIconObjectArray();
                if(iconObjectArray.size() > 0) {
                    // Only the first icon is used, and it goes into the rightmost slot, index 2.
                    // Slots 0 and 1 keep whatever visibility they already had.
                    ImageView imageView = mStickerShopPictures[2];

                    IconObject iconObject = iconObjectArray.get(0);
                    // Passes mImageLoadingListener, so a finished load makes the slot visible and
                    // a failed or cancelled load hides it.
                    ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, iconObject.getUrl(), imageView, 0, mImageLoadingListener);
                }
                else {
                    mStickerShopPictures[0].setVisibility(View.GONE);
                    mStickerShopPictures[1].setVisibility(View.GONE);
                    mStickerShopPictures[2].setVisibility(View.GONE);
                }
            }
        }
        else {
            if(mStickerShopPictures[0] != null) {
                mStickerShopPictures[0].setVisibility(View.GONE);
                mStickerShopPictures[1].setVisibility(View.GONE);
                mStickerShopPictures[2].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the game rows and reuses the row views from the last pass where it can, inflating
     * new ones only for extra games. It returns early until createTabContent has cached the
     * container.
     */
    private void updateGameCenterData() {
        if(mGameCenterLinearLayout == null) {
            return;
        }
        // The current children are saved before removeAllViews so they can be added back in the
        // same order as recycled rows.
        ArrayList<View> itemArray = new ArrayList<View>();
        for(int i=0; i<mGameCenterLinearLayout.getChildCount(); i++) {
            itemArray.add(mGameCenterLinearLayout.getChildAt(i));
        }

        mGameCenterLinearLayout.removeAllViews();

        // This list is captured in the constructor and reloaded on game center updates. Refreshes
        // rebind the rows but do not reload the game data.
        if(mGameCenterGameObjectArray.size() > 0) {
            // mContent is non-null here, because the container was found through it. The label and
            // header are shown only when at least one game exists.
            mContent.findViewById(R.id.pg_game_label).setVisibility(View.VISIBLE);
            mContent.findViewById(R.id.pg_game_layout_label).setVisibility(View.VISIBLE);
        } else {
            mContent.findViewById(R.id.pg_game_label).setVisibility(View.GONE);
            mContent.findViewById(R.id.pg_game_layout_label).setVisibility(View.GONE);
        }

        // For example, with two old rows and three games, rows 0 and 1 are reused and a third is
        // inflated. With four old rows and two games, the last two are dropped because they are
        // never added back.
        for(int i=0; i<mGameCenterGameObjectArray.size(); i++) {
            GameCenterGameObject gameCenterGameObject = mGameCenterGameObjectArray.get(i);
            View itemLayout;
            if(i < itemArray.size()) {
                itemLayout = itemArray.get(i);
            }
            else {
                itemLayout = CoreApp.Inflate(mContext, Configs.IsRTL()?R.layout.pg_discover_game_item_rtl:R.layout.pg_discover_game_item);
            }

            // Each row fills the container's width and wraps its height. It is re-added with fresh
            // params even when the view is reused.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mGameCenterLinearLayout.addView(itemLayout, params);

            View view = itemLayout.findViewById(R.id.sp_pg_discover_game_item);

            ImageView imageView = (ImageView)view.findViewById(R.id.sp_pg_discover_game_item_icon);
            TextView name = (TextView)view.findViewById(R.id.sp_pg_discover_game_name);
            TextView description = (TextView)view.findViewById(R.id.sp_pg_discover_game_description);
            ImageView newPointImage = (ImageView)view.findViewById(R.id.new_game_item_icon);

            name.setText(gameCenterGameObject.mName);

            if (Util.isNullOrEmpty(gameCenterGameObject.mDescription)) {
                description.setVisibility(View.GONE);
            }
            else {
                description.setVisibility(View.VISIBLE);
                description.setText(gameCenterGameObject.mDescription);
            }

            // Only an mIsNew value of exactly 1 shows the row's new-dot. Any other value hides it.
            newPointImage.setVisibility(gameCenterGameObject.mIsNew == 1?(View.VISIBLE):(View.GONE));

            // The game-center drawable serves as the placeholder for the network icon.
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, gameCenterGameObject.mIconUrl, imageView, R.drawable.ic_discover_gamecenter_icon);
            // Every game row shares one view id, so onClick reads the game back from this tag to
            // know which row was tapped.
            view.setTag(gameCenterGameObject);
            view.setOnClickListener(this);
        }
    }

    /**
     * Recomputes every "new" dot and counter from the managers and the cached config snapshots. It
     * runs after each click and after most handled messages. Each view is null-checked, so it is
     * safe before the page exists, but the config fields must be set.
     */
    private void updateHighlight() {
        int commentsUnreadCounter = StoryControllerDataManager.getInstance().getCurrentCommentsUnreadCount();
        boolean hasUnreadStories = StoryController.getInstance().isHaveUnreadStories();
        boolean isVisibleHotEvent = mConfigHotEventsObject.getShow() == 1;
        boolean isVisibleHotEventNewPoint = SystemConfigManager.getIns().getConfigHotEventsObjectIsShowNew();
        int publicGroupRequestsNew = PublicGroupRequestsManager.getInst().getNewRequestNum();
        boolean isVisiblePublicGroud = mConfigPublicGroupObject.getShow() == 1;
        boolean isVisiblePublicGroudNewPoint = SystemConfigManager.getIns().getConfigPublicGroupObjectIsShowNew();
        boolean isVisibleRandomChat = mConfigRandomChatObject.getIsShow() == 1;
        boolean isVisibleRandomChatNewPoint = SystemConfigManager.getIns().getConfigRandomChatObjectIsShowNew();
        // Computed but not used below. Game rows show their own dots in updateGameCenterData.
        boolean isHasNewGameCenterEvent = false;
        for(GameCenterGameObject gameCenterGameObject : mGameCenterGameObjectArray) {
            if(gameCenterGameObject.mIsNew == 1) {
                isHasNewGameCenterEvent = true;
                break;
            }
        }
        // Dereferences mConfigStickerShopObject directly, so that snapshot must not be null. The
        // condition matches the one that decides the sticker preview in updateStickerShopData.
        boolean isHasStickerShopNewEvent = SystemConfigManager.getIns().getConfigStickerShopObjectIsShowRightSide() &&
                mConfigStickerShopObject.getIconObjectArray().size() > 0;

        if(mTabHighlightImage != null) {
            boolean isTabHighlightVisible = false;
            // The tab dot follows only unread story comments and the sticker shop preview. Unread
            // stories, hot events, public groups and chat cafe do not light it.
            if((commentsUnreadCounter > 0) || isHasStickerShopNewEvent) {
                isTabHighlightVisible = true;
            }
            else {
                isTabHighlightVisible = false;
            }

            mTabHighlightImage.setVisibility(isTabHighlightVisible?(View.VISIBLE):(View.GONE));
        }

        if(mStoriesHighlightImage != null) {
            // Lit by either unread comments or unread stories. The numeric comment count is set
            // separately in updateStoryShow.
            mStoriesHighlightImage.setVisibility((commentsUnreadCounter > 0 || hasUnreadStories)?(View.VISIBLE):(View.GONE));
        }

        // hideForShow overrides the server's show flag, so the row stays hidden whatever the
        // config says.
        if(mHotEventView != null) {
            if (hideForShow)
                mContent.findViewById(R.id.sp_pg_discover_hotevent).setVisibility(View.GONE);
            else
                mContent.findViewById(R.id.sp_pg_discover_hotevent).setVisibility(isVisibleHotEvent ? View.VISIBLE : View.GONE);
        }

        if(mHotEventHighlightImage != null) {
            // The new-dot needs the row itself to be enabled as well, so a hidden row never gets a
            // dot.
            mHotEventHighlightImage.setVisibility((isVisibleHotEvent && isVisibleHotEventNewPoint)?(View.VISIBLE):(View.GONE));
        }

        // Read fresh from SystemConfigManager, not from mConfigPublicGroupObject. When the rings
        // page is on, the request counter is never shown.
        boolean isShowRingsPage = SystemConfigManager.getIns().getConfigPublicGroupObject().isShowRingsPage();
        if (!isShowRingsPage) {
            if (mPublicGroupUnreadCommentsCounter != null) {
                mPublicGroupUnreadCommentsCounter.setVisibility(publicGroupRequestsNew > 0 ? View.VISIBLE : View.GONE);
                // The text is set even when the counter is hidden. A count of 0 therefore leaves
                // "0" in a GONE view.
                mPublicGroupUnreadCommentsCounter.setText("" + publicGroupRequestsNew);
            }
        }
        else {
            if (mPublicGroupUnreadCommentsCounter != null) {
                mPublicGroupUnreadCommentsCounter.setVisibility(View.GONE);
            }
        }

        if(mPublicGroupHighlightImage != null) {
            // The dot is suppressed while the request counter is showing. With the rings page off
            // and 3 new requests, the counter reads "3" and the dot is hidden; with 0 requests,
            // the dot appears if the config marks the row as new.
            mPublicGroupHighlightImage.setVisibility((isVisiblePublicGroud && isVisiblePublicGroudNewPoint && (isShowRingsPage || publicGroupRequestsNew <= 0))?(View.VISIBLE):(View.GONE));
        }

        if(mRandomChatHighlightImage != null) {
            // Same rule as hot events: the row must be enabled in the config and flagged as new.
            mRandomChatHighlightImage.setVisibility((isVisibleRandomChat && isVisibleRandomChatNewPoint)?(View.VISIBLE):(View.GONE));
        }
    }

    /**
     * Controls both the public group row and the chat cafe row, each with its separator line. For
     * that reason, a random chat config update also calls this method.
     */
    private void updatePublicGroupShowEffect() {
        if (mContent == null)
            return;
        View top = mContent.findViewById(R.id.sp_pg_discover_publicgroups_interval_line);
        View bottom = mContent.findViewById(R.id.sp_pg_discover_publicgroups);
        View randomTop = mContent.findViewById(R.id.sp_pg_discover_randomchat_interval_line);
        View randomBottom = mContent.findViewById(R.id.sp_pg_discover_randomchat);
        // While hideForShow is set, both rows and their lines are hidden and the config is not
        // consulted.
        if (hideForShow) {
            bottom.setVisibility(View.GONE);
            top.setVisibility(View.GONE);
            randomTop.setVisibility(View.GONE);
            randomBottom.setVisibility(View.GONE);
            return;
        }
        if (mConfigPublicGroupObject.getShow() == 1) {
            bottom.setVisibility(View.VISIBLE);
            top.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.GONE);
            top.setVisibility(View.GONE);
        }
        if (mConfigRandomChatObject.getIsShow() == 1) {
            randomBottom.setVisibility(View.VISIBLE);
            randomTop.setVisibility(View.VISIBLE);

        } else {
            randomBottom.setVisibility(View.GONE);
            randomTop.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the Nearby row and its separator. The decision is delegated to the config for
     * the current user id.
     */
    private void updateNearbyShowEffect() {
        if (mContent == null)
            return;
        View top = mContent.findViewById(R.id.sp_pg_discover_nearby_interval_line);
        View bottom = mContent.findViewById(R.id.sp_pg_discover_nearby);
        // Unlike the public group method, this one tolerates layouts that lack these views.
        if (top == null || bottom == null)
            return ;
        if (hideForShow) {
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
            return;
        }
        // The config gets the user id, so visibility can differ per account.
        if (mConfigNearbyObject.getIsShowNearBy(Configs.GetUserId())) {
            top.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
        } else {
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the unread-comment counter and up to three avatars of unread stories on the Stories
     * row. It is called on refreshes and on both story-related messages.
     */
    private void updateStoryShow() {
        int commentsUnreadCounter = StoryControllerDataManager.getInstance().getCurrentCommentsUnreadCount();

        if(mUnreadCommentsCounterTextView != null) {
            mUnreadCommentsCounterTextView.setVisibility(commentsUnreadCounter > 0?(View.VISIBLE):(View.GONE));
            // The text is updated even when the counter is hidden for a zero count.
            mUnreadCommentsCounterTextView.setText("" + commentsUnreadCounter);
        }

        if(mStoryPictures[0] != null) {
            // Skipped when slot 0 is null, meaning the page has not been built. The list comes
            // from the story controller on each call.
            List<StoryObject> storiesArray = StoryController.getInstance().getUnreadStories_3_Avatar();

            if(storiesArray.size() > 0) {
                int storyIndex = storiesArray.size() - 1;
                int viewIndex = 2;
                // Fills slots from index 2 downward, so the last story lands in slot 2. With two
                // stories, slots 2 and 1 are set and slot 0 is hidden. The
                // list must hold at most three entries, or viewIndex drops below zero.
                for( ; storyIndex>=0; storyIndex--,viewIndex--) {
                    ImageView imageView = mStoryPictures[viewIndex];
                    imageView.setVisibility(View.VISIBLE);
                    StoryObject storyObject = storiesArray.get(storyIndex);



                    // An empty avatar URL, or one ending in "unknown.png", falls back to the
                    // default profile drawable instead of a network load.
                    if(!Util.isNullOrEmpty(storyObject.mAvatar) && !storyObject.mAvatar.endsWith("unknown.png"))
                        ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, storyObject.mAvatar, imageView, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
                    else
                        ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, imageView, null, Bitmap.Config.ARGB_8888);
                }
                // Hides the slots left of the last one filled. For example, one story fills slot 2
                // and leaves viewIndex at 1, so slots 1 and 0 are hidden here.
                for( ; viewIndex>=0; viewIndex--) {
                    mStoryPictures[viewIndex].setVisibility(View.GONE);
                }
            }
            else {
                mStoryPictures[0].setVisibility(View.GONE);
                mStoryPictures[1].setVisibility(View.GONE);
                mStoryPictures[2].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the translated row labels and the hot event title and icon. It is rerun when the hot
     * events config changes, because both come from that config.
     */
    private void updateTextsAndIcon() {
        if(mContent == null) {
            return;
        }

        TextView textView = (TextView)mContent.findViewById(R.id.sp_pg_discover_stories_text);
        textView.setText(TSLProxy.trans("Stories"));

        textView = (TextView)mContent.findViewById(R.id.sp_pg_discover_publicgroups_text);
        textView.setText(TSLProxy.trans("Public Groups"));

        textView = (TextView)mContent.findViewById(R.id.sp_pg_discover_randomchat_text);
        textView.setText(TSLProxy.trans("Chat Cafe"));

        textView = (TextView)mContent.findViewById(R.id.sp_pg_discover_nearby_text);
        textView.setText(TSLProxy.trans("Nearby"));

        textView = (TextView)mContent.findViewById(R.id.sp_pg_discover_hotevent_text);
        // The hot event title is taken straight from the config and is not passed through TSLProxy
        // like the other labels.
        textView.setText(mConfigHotEventsObject.getTitle());

        textView = (TextView)mContent.findViewById(R.id.sp_pg_discover_sticker_shop_text);
        textView.setText(TSLProxy.trans("Sticker Shop"));

        ImageView imageView = (ImageView)mContent.findViewById(R.id.sp_pg_discover_hotevent_icon);
        // A config icon URL is loaded with the built-in icon as placeholder. Without a URL, the
        // built-in icon is set directly.
        if(!Util.isNullOrEmpty(mConfigHotEventsObject.getIconUrl())) {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mConfigHotEventsObject.getIconUrl(), imageView, R.drawable.ic_hotevents);
        }
        else {
            imageView.setImageResource(R.drawable.ic_hotevents);
        }
    }

    /**
     * Used only for sticker shop previews, so a preview appears only once its image has loaded.
     * Being a field initializer, it exists before the constructor body runs.
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // A cancelled or failed load hides the slot rather than leaving an empty frame. The
            // checks skip redundant visibility changes.
            if(view != null && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if(view != null && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Only a completed load makes the preview visible.
            if(view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Dispatches on the clicked view's id. Each branch may log a statistic, start an activity and
     * clear a "new" flag, and the final updateHighlight call then removes the cleared dots.
     */
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if(resId == R.id.sp_pg_discover_stories) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_STORIES));
            Intent intent = new Intent(CoreApp.getInst(), StoryLocalActivity.class);
            mContext.startActivity(intent);
        }
        else if(resId == R.id.sp_pg_discover_nearby) {
            // Tracks whether the location warning was shown. When it was, the launch is deferred
            // to the MSG_ON_IGNORE_NEARBY_OK handler.
            boolean isShowIgnore = false;
            if(SharedPreferencesFactory.getNearbyHintedUser(CoreApp.getInst(), false) &&
                    !SharedPreferencesFactory.getIgnoreClearNearby(CoreApp.getInst(), false)) {
                //show message

                String msg = TSLProxy.trans("Your location will remain visible to others for a while. You can manually clear your location data via the top-right button inside Nearby.");
                String messageTitle = null;
                String okStr = null;
                String cancelStr = TSLProxy.trans("Do not show again");
                // The warning appears for users already hinted about Nearby who have not opted
                // out. Its confirm and cancel results come back to handlerTask under the two
                // MSG_ON_IGNORE_NEARBY ids.
                new IgnoreConfirmDialog(this, MSG_ON_IGNORE_NEARBY_OK, MSG_ON_IGNORE_NEARBY_CANCEL, 0, 0).Show(mContext, messageTitle, msg, cancelStr, false, okStr, null, null);

                isShowIgnore = true;
            }

            // A direct launch happens only when no warning was shown. It uses
            // startActivityForResult so the host activity receives the REQUEST_NEARBY result.
            if(!isShowIgnore) {
                Intent intent = new Intent(CoreApp.getInst(), NearbyActivity.class);
                mContext.startActivityForResult(intent, NearbyActivity.REQUEST_NEARBY);
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ADD_CONTACTS_NEARBY));
            }
        }
        else if(resId == R.id.sp_pg_discover_publicgroups) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_DISCOVER_PUBLIC_GROUP_LIST));

            // The rings web page is opened only when the config enables it and supplies a
            // non-empty URL. Otherwise the native public group list opens.
            String ringsPageUrl = SystemConfigManager.getIns().getConfigPublicGroupObject().getRingsPageUrl();
            boolean isShowRingsPage = SystemConfigManager.getIns().getConfigPublicGroupObject().isShowRingsPage();
            if (isShowRingsPage && !Util.isNullOrEmpty(ringsPageUrl)) {
                MyMemberShipActivity.startRingsWebView(mContext);
            } else {
                Intent intent = new Intent(CoreApp.getInst(), PublicGroupMainActivity.class);
                mContext.startActivity(intent);
            }
            // Runs after either launch path, so the next updateHighlight hides the public group
            // dot.
            SystemConfigManager.getIns().setConfigPublicGroupObjectNoNew();
        }
        else if(resId == R.id.sp_pg_discover_randomchat) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT));
            Intent intent = new Intent(mContext, RandomChatMatchActivity.class);
            mContext.startActivity(intent);
            // Clears the chat cafe new flag after launching, so the dot disappears with the
            // updateHighlight call below.
            SystemConfigManager.getIns().setConfigRandomChatObjectNoNew();
        }
        else if(resId == R.id.sp_pg_discover_hotevent) {
            Intent intent = new Intent(CoreApp.getInst(), HotEventsActivity.class);
            mContext.startActivity(intent);

            // The new flag is read before setConfigHotEventsObjectNoNew clears it, so the log
            // records whether the event was marked new at the time of the tap.
            int isNew = SystemConfigManager.getIns().getConfigHotEventsObjectIsShowNew()?1:0;
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_HOT_EVENT).putParam("isnew", isNew));
            SystemConfigManager.getIns().setConfigHotEventsObjectNoNew();
        }
        else if(resId == R.id.sp_pg_discover_sticker_shop) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_DISCOVERY_STICKER_SHOP));
            // Turns off the right-side preview, which also stops it lighting the tab dot on the
            // next updateHighlight.
            SystemConfigManager.getIns().setConfigStickerShopObjectNoRightSideShow();
            Intent intent = new Intent(CoreApp.getInst(), StickerShopMainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing sticker shop activity to the front
            // instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(intent);
        }
        else if(resId == R.id.sp_pg_discover_game_item) {
            // The tag was set in updateGameCenterData. A null tag skips the action, but the
            // highlight is still refreshed.
            GameCenterGameObject gameCenterGameObject = (GameCenterGameObject)v.getTag();
            if (gameCenterGameObject != null) {
                // Clears the flag on the shared object held in mGameCenterGameObjectArray, so the
                // row's dot and the loop in updateHighlight see it at once. The manager is told as
                // well.
                gameCenterGameObject.mIsNew = 0;
                GameCenterManager.getInst().setGameObjectNotNew(gameCenterGameObject);
                Util.viewGame(mContext, gameCenterGameObject.mGameId, gameCenterGameObject.mDownloadUrl, gameCenterGameObject.mIsNew);
            }
        }
        // Runs after every branch, including clicks that changed nothing.
        updateHighlight();
    }

    /**
     * Receives the MSG_ ids that onNotify posts, plus the two dialog results. Each case stores any
     * new payload into its field before running the updates that read it.
     */
    @Override
    public void handlerTask(int msgId, int p1, int p2, Object param) {
        switch(msgId) {

            case MSG_ON_CONFIG_HOT_EVENTS_CHANGED:
                // The new snapshot must be stored first, because both updates read
                // mConfigHotEventsObject.
                mConfigHotEventsObject = (ConfigHotEventsObject)param;
                updateHighlight();
                updateTextsAndIcon();
                break;

            case MSG_ON_CONFIG_STICKER_SHOP_CHANGED:
                mConfigStickerShopObject = (ConfigStickerShopObject)param;
                updateStickerShopData();
                updateHighlight();
                break;

            // Both story events need the same refresh. The posted payload is not used.
            case MSG_SOCIAL_ACTIVITIES_UPDATED:
            case MSG_ON_SOCIAL_ACTIVITIES_UNREAD_COUNTER_UPDATED:
                updateHighlight();
                updateStoryShow();
                break;

            case MSG_ON_UPDATE_PUBLIC_GROUP_REQUESTS_NEW_COUNT:
                updateHighlight();
                break;
            case MSG_ON_IGNORE_NEARBY_OK:
                // The dialog's result arrives as an Object array whose first element is a string.
                // Boolean.parseBoolean gives true only for "true", ignoring case, and false for
                // anything else, including null.
                Object[] objArray = (Object[])param;
                String isIgnores = (String)objArray[0];
                boolean isUncheck = Boolean.parseBoolean(isIgnores);
                // Opting out is written once and never reset here. Later taps then skip the
                // warning in onClick.
                if(isUncheck && !SharedPreferencesFactory.getIgnoreClearNearby(mContext, false)) {
                    SharedPreferencesFactory.setIgnoreClearNearby(mContext, true);
                }

                // Uses the same request code as the direct launch in onClick, so both paths report
                // under REQUEST_NEARBY.
                Intent intent = new Intent(CoreApp.getInst(), NearbyActivity.class);
                mContext.startActivityForResult(intent, NearbyActivity.REQUEST_NEARBY);

                // "Do not remind" is logged only when the user opted out, while the OK event is
                // logged on every confirm.
                if(isUncheck) {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_NEARBY_LOCATION_ALERT_DO_NOT_REMIND));
                }
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_NEARBY_LOCATION_ALERT_OK));
                break;
            case MSG_ON_IGNORE_NEARBY_CANCEL:
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_NEARBY_LOCATION_ALERT_CANCEL));
                break;
            case MSG_ON_UPDATE_NEARBY_CONFIG:
                mConfigNearbyObject = (ConfigNearbyObject) param;
                updateNearbyShowEffect();
                break;
            case MSG_ON_UPDATE_PUBLIC_GROUP_CONFIG:
                mConfigPublicGroupObject = (ConfigPublicGroupObject) param;
                updateHighlight();
                updatePublicGroupShowEffect();
                break;
            // Random chat rows are laid out by updatePublicGroupShowEffect, which is why that
            // method runs here too.
            case MSG_ON_UPDATE_RANDOM_CHAT_CONFIG:
                mConfigRandomChatObject = (ConfigRandomChatObject) param;
                updateHighlight();
                updatePublicGroupShowEffect();
                break;
            case MSG_ON_NEW_GAME_CENTER_NOTIFICATION:
                // Only this message reloads the game list from GameCenterManager. Other refreshes
                // rebind the cached list.
                mGameCenterGameObjectArray = GameCenterManager.getInst().getAllLocalGameData();
                updateGameCenterData();
                updateHighlight();
                break;
        }
    }

    /**
     * Lists every event id that onNotify handles. Any id added here also needs a case in onNotify,
     * or its notifications are dropped.
     */
    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> eventArrayList = new ArrayList<Integer>();
        eventArrayList.add(EventType.ID_ON_STORY_UNREAD_UPDATED); // stories changed
        eventArrayList.add(EventType.ID_ON_STORY_UNREAD_COMMENT_UPDATED); // stories unread changed
        eventArrayList.add(EventType.ID_ON_NEW_GAME_CENTER_NOTIFICATION); // game center data updated
        eventArrayList.add(EventType.ID_CONFIG_HOT_EVENTS_CHANGED); // hot events config updated
        eventArrayList.add(EventType.ID_CONFIG_STICKER_SHOP_CHANGED); // sticker shop config updated
        eventArrayList.add(EventType.ID_ON_UPDATE_NEARBY_CONFIG); // nearby config updated
        eventArrayList.add(EventType.ID_ON_UPDATE_PUBLIC_GROUP_CONFIG); // public group config updated
        eventArrayList.add(EventType.ID_ON_UPDATE_RANDOM_CHAT_CONFIG); // random chat config updated
        eventArrayList.add(EventType.ID_ON_PUBLIC_GROUP_REQUESTS_NEW_COUNT); // public group requests new count
        return eventArrayList;
    }

    /**
     * Does no view work itself. Each event becomes a KTask carrying a MSG_ id and payload, and the
     * view updates happen in handlerTask.
     */
    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        switch(eventId) {
            case EventType.ID_ON_STORY_UNREAD_UPDATED:
                // args[0] is forwarded, although the handler for these ids ignores the payload. An
                // event sent with no arguments would throw here.
                new KTask(this, MSG_SOCIAL_ACTIVITIES_UPDATED).PostToUI(args[0]);
                break;

            case EventType.ID_ON_STORY_UNREAD_COMMENT_UPDATED:
                new KTask(this, MSG_ON_SOCIAL_ACTIVITIES_UNREAD_COUNTER_UPDATED).PostToUI(args[0]);
                break;
            case EventType.ID_ON_NEW_GAME_CENTER_NOTIFICATION:
                // Carries no payload, because the handler reloads the game list itself.
                new KTask(this, MSG_ON_NEW_GAME_CENTER_NOTIFICATION).PostToUI(null);
                break;
            case EventType.ID_CONFIG_HOT_EVENTS_CHANGED:
                // The cast fails if the event carries a payload of another type.
                ConfigHotEventsObject configHotEventsObject = (ConfigHotEventsObject)args[0];
                new KTask(this, MSG_ON_CONFIG_HOT_EVENTS_CHANGED).PostToUI(configHotEventsObject);
                break;
            case EventType.ID_CONFIG_STICKER_SHOP_CHANGED:
                ConfigStickerShopObject configStickerShopObject = (ConfigStickerShopObject)args[0];
                new KTask(this, MSG_ON_CONFIG_STICKER_SHOP_CHANGED).PostToUI(configStickerShopObject);
                break;
            case EventType.ID_ON_UPDATE_NEARBY_CONFIG:
                ConfigNearbyObject configNearbyObject = (ConfigNearbyObject) args[0];
                new KTask(this, MSG_ON_UPDATE_NEARBY_CONFIG).PostToUI(configNearbyObject);
                break;
            case EventType.ID_ON_UPDATE_PUBLIC_GROUP_CONFIG:
                ConfigPublicGroupObject configPublicGroupObject = (ConfigPublicGroupObject) args[0];
                new KTask(this, MSG_ON_UPDATE_PUBLIC_GROUP_CONFIG).PostToUI(configPublicGroupObject);
                break;
            case EventType.ID_ON_PUBLIC_GROUP_REQUESTS_NEW_COUNT:
                new KTask(this, MSG_ON_UPDATE_PUBLIC_GROUP_REQUESTS_NEW_COUNT).PostToUI(null);
                break;
            case EventType.ID_ON_UPDATE_RANDOM_CHAT_CONFIG:
                ConfigRandomChatObject configRandomChatObject = (ConfigRandomChatObject) args[0];
                new KTask(this, MSG_ON_UPDATE_RANDOM_CHAT_CONFIG).PostToUI(configRandomChatObject);
                break;
        }
    }

    /**
     * Removes the observer that the constructor registered. Without this, later events would still
     * reach this instance.
     */
    @Override
    public void onDestroy() {
        AutoEventRegistration.unregisterEvent(this);
    }

    /**
     * Runs the full refresh, so state that changed while another activity was on top shows when
     * the host resumes.
     */
    @Override
    public void OnActivityResume() {
        updateNearbyFoot();
        updateGameCenterData();
        updateStickerShopData();
        updateHighlight();
        updateStoryShow();
        updateNearbyShowEffect();
        updatePublicGroupShowEffect();
    }

    /**
     * Not used by this tab.
     */
    @Override
    public void OnActivityStart() {

    }

    @Override
    public void OnActivityStop() {

    }

    @Override
    public void gotTabPageFocus() {

    }

    @Override
    public void lostTabPageFocus() {

    }

    /**
     * This tab supplies no clear data for MoClearSurfaceViewThread, so it returns null.
     */
    @Override
    public ArrayList<MoClearSurfaceViewThread.ItemDataNode> getContentClearData() {
        return null;
    }

    @Override
    public MoClearSurfaceViewThread.ItemDataNode getHeadClearData() {
        return null;
    }

    /**
     * Same full refresh as OnActivityResume, run whenever the tab is entered.
     */
    @Override
    public void inTab() {
        updateNearbyFoot();
        updateGameCenterData();
        updateStickerShopData();
        updateHighlight();
        updateStoryShow();
        updateNearbyShowEffect();
        updatePublicGroupShowEffect();
    }

    /**
     * Leaving the tab keeps every view and cached value as is.
     */
    @Override
    public void outTab() {

    }
}
