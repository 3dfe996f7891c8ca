/*
 * Builds the Me tab's content rows on top of TabContentMEBase: a stories row, a status row showing
 * the user's tagline with emoticons, a VIP membership row and a settings row, with taps on them
 * handled in onClick. The base inflates the page and then calls initContentUI and onUpdateProfile.
 * This class inflates the row layout into content_layout once, then refreshes the status text, VIP
 * visibility and red dots from mMe on every call. The VIP row shows only when
 * Configs.getSupportMemberShip() is 1, and the red dots follow the system config's "has new" flag,
 * which is cleared when the VIP row is tapped.
 */
package fentario.mchatcore.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.activity.EditStatusActivity;
import fentario.mchatcore.ui.activity.MyMemberShipActivity;
import fentario.mchatcore.ui.activity.SettingsActivity;
import fentario.mchatcore.ui.activity.StoryOtherUserActivity;
import fentario.mchatcore.ui.view.MoTextView;
import fentario.mchatcore.ui.widget.MoClearSurfaceViewThread;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class TabContentME extends TabContentMEBase {
    /**
     * Task code this class posts to itself after a story is created or deleted; its value differs
     * from every task code the base defines.
     */
    private static final int MSG_ON_STORY_CREATE_SUCCESS = 13568;

    /* layout */
    private MoTextView mStatusContent;
    /**
     * Null until initContentUI first inflates the rows, so enableContentUI and updateStatus check
     * it before use.
     */
    private View mStatusLayout;
    private View mMyStoryLayout;
    private TextView mMyStoryTextView;
    private View mVipLayout;
    /**
     * Red dot inside the VIP row; updateHighlight shows or hides it together with the tab's own
     * dot.
     */
    private ImageView mVipIndicatorIcon;
    /**
     * updateVipMark uses this without a null check, so it has to be looked up whenever mVipLayout
     * is.
     */
    private View mVipDivider;


    /**
     * The base constructor registers for events and loads mMe; no views are created here.
     */
    public TabContentME(BaseActivity context) {
        super(context);

    }

    @Override
    public void onDestroy() {
        // The status view exists only after the rows are inflated; it is destroyed before the base
        // unregisters from events.
        if (mStatusContent != null) {
            mStatusContent.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public ArrayList<MoClearSurfaceViewThread.ItemDataNode> getContentClearData() {
        // This tab supplies no clear-surface data, so callers get null here and from
        // getHeadClearData.
        return null;
    }

    @Override
    public MoClearSurfaceViewThread.ItemDataNode getHeadClearData() {
        return null;
    }

    @Override
    public void gotTabPageFocus() {

    }

    @Override
    public void lostTabPageFocus() {

    }

    @Override
    public View getIndicatorView() {
        // Inflates the indicator only once, choosing the RTL layout when Configs.IsRTL(); unlike
        // the base version it also looks up the tab red dot.
        if (mIndicatorView == null) {
            mIndicatorView = (RelativeLayout) CoreApp.Inflate(
                    mContext, Configs.IsRTL() ? R.layout.tab_me_tab_rtl : R.layout.tab_me_tab);
            mTabHighlightImage = (ImageView) mIndicatorView.findViewById(R.id.tab_me_tab_highlight);
            // mTabHighlightImage is assigned first so that updateHighlight can set the dot's
            // visibility instead of skipping it as null.
            updateHighlight();
            TextView label = (TextView) mIndicatorView.findViewById(R.id.tab_me_tab_texts);
            label.setText(TSLProxy.trans("Me"));
        }
        return mIndicatorView;
    }

    @Override
    protected void initContentUI(boolean firstinited) {
        // mContent must already hold the page inflated by the base's initUI.
        LinearLayout contentLayout = (LinearLayout) mContent.findViewById(R.id.content_layout);
        // Rows are inflated only while the container is empty, so repeated calls from initUI add
        // no duplicate rows; the profile refresh at the end still runs on every call.
        if (contentLayout.getChildCount() <= 0) {
            contentLayout.addView(CoreApp.Inflate(
                    mContext, Configs.IsRTL() ? R.layout.pg_me_content_rtl : R.layout.pg_me_content));
            if (mMyStoryLayout == null) {
                mMyStoryTextView = (TextView) mContent.findViewById(R.id.stories_label);
                mMyStoryLayout = (mContent.findViewById(R.id.stories_layout));
                mMyStoryLayout.setOnClickListener(this);
            }
            if (mStatusLayout == null) {
                mStatusLayout = mContent.findViewById(R.id.sp_pg_me_status_layout);
                TextView leftText = (TextView) mStatusLayout.findViewById(R.id.text_main);
                mStatusContent = (MoTextView) mStatusLayout.findViewById(R.id.text_sub);
                mStatusContent.setVisibility(View.VISIBLE);
                mStatusLayout.setOnClickListener(this);
                leftText.setText(TSLProxy.trans("Status"));
                // Placeholder shown until updateStatus receives a non-empty tagline.
                mStatusContent.setText(TSLProxy.trans("What's on your mind?"));
            }
            if (mVipLayout == null) {
                mVipLayout = mContent.findViewById(R.id.sp_pg_vip_membership);
                TextView contentText = (TextView) mContent.findViewById(R.id.sp_pg_vip_membership_text);
                contentText.setText(TSLProxy.trans("VIP Membership"));

                mVipIndicatorIcon = (ImageView) mContent.findViewById(R.id.sp_pg_vip_highlight);
                mVipLayout.setOnClickListener(this);

            }
            if (mVipDivider == null) {
                mVipDivider = mContent.findViewById(R.id.sp_pg_vip_membership_divider);
            }
            View settingsLayout = mContent.findViewById(R.id.settings_layout);
            TextView settingsText = (TextView) settingsLayout.findViewById(R.id.setting_textview);
            settingsLayout.setOnClickListener(this);
            settingsText.setText(TSLProxy.trans("Settings"));
            mMyStoryTextView.setText(TSLProxy.trans("My Stories"));
        }
        // On the first build the base has already called onUpdateProfile before these rows
        // existed, when updateStatus and updateVipMark found their views null and did nothing, so
        // the profile is applied again here.
        if (mMe != null) {
            updateStatus(mMe.getTagLine());
            updateVipMark();
            updateHighlight();
        }
    }

    @Override
    protected String getCoverUrl() {
        // Dereferences mMe, so callers need the profile to be loaded.
        return mMe.getProfileCoverUrl();
    }

    /**
     * Shows the VIP red dots while the membership entry is marked as new and membership is supported.
     */
    private void updateHighlight() {
        // Example: a "has new" flag of true with getSupportMemberShip() returning 0 still hides
        // both dots.
        boolean isHighLightTabSP = SystemConfigManager.getIns().getConfigMemberShipObjectIsHasNew();
        if (Configs.getSupportMemberShip() != 1) {
            isHighLightTabSP = false;
        }
        // Either dot can be absent: the row icon exists only after initContentUI, the tab dot only
        // after getIndicatorView.
        if (mVipIndicatorIcon != null) {//middle red dot
            if (isHighLightTabSP) {
                mVipIndicatorIcon.setVisibility(View.VISIBLE);
            } else {
                mVipIndicatorIcon.setVisibility(View.GONE);
            }
        }
        if (mTabHighlightImage != null) {//tab red dot
            if (isHighLightTabSP) {
                mTabHighlightImage.setVisibility(View.VISIBLE);
            } else {
                mTabHighlightImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the VIP row and divider only when membership support equals 1, then shows the avatar's
     * VIP badge (mVipMarkIcon, looked up by the base) only for E_DEFAULT_MEMBERSHIP; the other two
     * listed marks hide it, and any other value leaves it as it was.
     */
    private void updateVipMark() {
        if (mMe == null || mVipLayout == null) {
            return;
        }
        if (Configs.getSupportMemberShip() != 1) {
            mVipLayout.setVisibility(View.GONE);
            mVipDivider.setVisibility(View.GONE);
        } else {
            mVipLayout.setVisibility(View.VISIBLE);
            mVipDivider.setVisibility(View.VISIBLE);
        }
        switch (mMe.getMemberShipMark()) {
            case E_NOT_SUPPORT_MEMBERSHIP:
                if (mVipMarkIcon != null) {
                    mVipMarkIcon.setVisibility(View.GONE);
                }

                break;
            case E_NOT_MEMBERSHIP:
                if (mVipMarkIcon != null) {
                    mVipMarkIcon.setVisibility(View.GONE);
                }
                break;
            case E_DEFAULT_MEMBERSHIP:
                if (mVipMarkIcon != null) {
                    mVipMarkIcon.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    /**
     * Story create and delete successes are handled here and not passed to the base handler.
     * The follow-up is posted to run on the UI thread.
     */
    @Override
    public void onNotify(Object notifyObject, int msgcode, Object... param) {
        // Both story events map to the same task code and their arguments are dropped; every other
        // code, including the base's profile events, goes to the base.
        if (msgcode == EventType.ID_ON_STORY_CREATE_SUCCESS || msgcode == EventType.ID_ON_STORY_DELETE_SUCCESS) {
            new KTask(this, MSG_ON_STORY_CREATE_SUCCESS).PostToUI(null);
        } else {
            super.onNotify(notifyObject, msgcode, param);
        }

    }

    @Override
    public void handlerTask(int type, int arg1, int arg2, Object param) {
        // Every task code is passed to the base handler.
        switch (type) {
            default:
                super.handlerTask(type, arg1, arg2, param);
                break;
        }
    }

    private void updatePhotoNumber(int photos) {
    }

    @Override
    protected void enableContentUI(boolean enabled) {
        // Only the status row is toggled; the base's enableUI calls this with whether mMe is
        // loaded.
        if (mStatusLayout != null) {
            mStatusLayout.setEnabled(enabled);
        }
    }

    @Override
    protected void onUpdateProfile() {
        // The base calls this only after setting mMe to a non-null peer, so it is dereferenced
        // directly.
        updateStatus(mMe.getTagLine());
        updateVipMark();
        updateHighlight();
    }

    /**
     * Shows the tagline with emoticon spans and passes a MonetPeerBuild built from mMe with that
     * tagline to megerTo(mMe); a null or empty status shows the placeholder and sets an empty
     * tagline instead. Nothing happens before the status row exists.
     */
    public void updateStatus(String status) {
        if (mStatusContent != null) {
            if (!Util.isNullOrEmpty(status)) {
                // The view's float text size is cut to an int to size the emoticons.
                CharSequence span = EmotionUtil.ReplaceTextEmotion(status, (int) mStatusContent.getTextSize());
                mStatusContent.setText(span);
                MonetPeerBuild peerBuild = new MonetPeerBuild(mMe);
                peerBuild.setTagLine(status);
                peerBuild.megerTo(mMe);
            } else {
                mStatusContent.setText(TSLProxy.trans("What's on your mind?"));
                MonetPeerBuild peerBuild = new MonetPeerBuild(mMe);
                peerBuild.setTagLine("");
                peerBuild.megerTo(mMe);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; any id not handled here, such as the edit-profile area, goes to
        // the base.
        int id = v.getId();
        if (id == R.id.stories_layout) {

            if (mMe != null) {
                // Opens the user's own stories by passing their own id and name to the story
                // screen; the statistics entry is logged even when mMe is null.
                Intent intent = new Intent(CoreApp.getInst(), StoryOtherUserActivity.class);
                intent.putExtra("STORY_OTHER_USER_ID_KEY", Configs.GetUserId());
                intent.putExtra("STORY_OTHER_USER_NAME_KEY", mMe.getName());
                mContext.startActivity(intent);
            }
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_PROFILE_STORIES));

        } else if (id == R.id.sp_pg_me_status_layout) {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_STATUS_CHANGE));
            // Editing the status needs a network connection; the result goes back to the activity
            // under EditStatusActivity.REQUEST_CODE_EDIT_STATUS.
            if (NetworkStateManager.isConnected()) {
                if (mMe != null) {
                    Intent intent = new Intent(mContext, EditStatusActivity.class);
                    intent.putExtra("EXT_TEXT", mMe.getTagLine());
                    mContext.startActivityForResult(intent, EditStatusActivity.REQUEST_CODE_EDIT_STATUS);
                }
            } else {
                CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            }
        } else if (id == R.id.settings_layout) {
            Intent intent = new Intent(mContext, SettingsActivity.class);
            mContext.startActivity(intent);
        }
        /*The enter point of the VIP*/
        else if (id == R.id.sp_pg_vip_membership) {
            // The flag is cleared before updateHighlight runs, so both red dots hide right after
            // the tap.
            if (SystemConfigManager.getIns().getConfigMemberShipObjectIsHasNew()) {// dot exist
                SystemConfigManager.getIns().setConfigMemberShipObjectNoNew();
            }
            MyMemberShipActivity.startmyMemberShipWebView(mContext);
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_VIP_ME_CLICK));
            updateHighlight();
        } else {
            super.onClick(v);
        }
    }
}
