/*
 * Runs the main four-tab screen (Chats, Contacts, Discover, ME), placing the tabs in left-to-right
 * or mirrored right-to-left order depending on Configs.IsRTL(). InitTabs creates one content
 * object per tab and a tab spec at that tab's slot. OnPageSelected moves focus between them
 * through mOldTab, which then receives the activity's start, stop and resume calls. Offline,
 * auth-timeout, login and network-resume events go only to the Chats tab. Tab ids, page positions
 * and views are mapped both ways through paired RTL/LTR constants.
 */
package fentario.mchatcore.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import fentario.mchatcore.Configs;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.pushnotification.NotificationTool;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.OverdueInfoSP;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.ui.activity.ChargeActivitySP;
import fentario.mchatcore.ui.activity.EditStatusActivity;
import fentario.mchatcore.ui.activity.NearbyActivity;
import fentario.mchatcore.ui.activity.WalkThroughActivity;
import fentario.mchatcore.ui.widget.MoClearSurfaceViewThread;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

public class MainActivitySP extends MainActivityBase {
    /**
     * Each RTL index is 3 minus its LTR index (Chats 0 becomes 3, Contacts 1 becomes 2), the same
     * mirroring that calcTabIndex applies.
     */
    public static final int TAB_INDEX_CHATS_RTL = 3;
    public static final int TAB_INDEX_CONTACTS_RTL = 2;
    public static final int TAB_INDEX_CHATS_LTR = 0;
    public static final int TAB_INDEX_CONTACTS_LTR = 1;
    public static final int TAB_INDEX_ME_RTL = 0;
    public static final int TAB_INDEX_DISCOVER_RTL = 1;
    public static final int TAB_INDEX_DISCOVER_LTR = 2;
    public static final int TAB_INDEX_ME_LTR = 3;
    /**
     * Request code used to start the walkthrough and to recognise its result in onActivityResult.
     */
    private static final int WALK_THROUGH_REQUEST = 0x2014;
    /**
     * The RTL array is this one reversed, so TAB_IDS_LTR[0] and TAB_IDS_RTL[3] are both "CHATS": a
     * tab keeps its id in both orders and only its slot changes.
     */
    private static final String[] TAB_IDS_LTR = {"CHATS", "CONTACTS", "DISCOVER", "ME"};
    private static final String[] TAB_IDS_RTL = {"ME", "DISCOVER", "CONTACTS", "CHATS"};
    private TabContentChats mTabContentChats = null;
    private TabContentContacts mTabContentContacts = null;
    private TabContentDiscover mTabContentDiscover = null;
    private TabContentME mTabContentME = null;
    /**
     * Tab that currently has focus; it gets the activity start/stop/resume calls. It is first set
     * to Chats in InitTabs and replaced on each page selection.
     */
    private TabFactory mOldTab = null;
    /**
     * Forwards clear-surface hide, show and delete events to the Chats tab; they are dropped while
     * that tab does not exist.
     */
    private MoClearSurfaceViewThread.OnSurfaceListener mOnSurfaceListener = new MoClearSurfaceViewThread.OnSurfaceListener() {

        @Override
        public void onHideWidget(View view, View view1, int i) {
            if (mTabContentChats != null) {
                mTabContentChats.onHideWidget(view, view1, i);
            }
        }

        @Override
        public void onShowWidget(View view, View view1, int i) {
            if (mTabContentChats != null) {
                mTabContentChats.onShowWidget(view, view1, i);
            }

        }

        @Override
        public void doDelete(View view, View view1, int i) {
            if (mTabContentChats != null) {
                mTabContentChats.doDelete(view, view1, i);
            }
        }
    };
    /**
     * Handed to the Chats tab and fired at the end of each page selection; its body is empty, so
     * those calls have no effect here.
     */
    private OnClearCallback mOnClearCallback = new OnClearCallback() {
        @Override
        public void notifyClearItemChanged() {

        }
    };

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        FileUtil.writeLog(CacheLog.getNavigationLogFile(), "goto MainActivitySP this.getIntent().getFlags() = " + this.getIntent().getFlags());
        super.onCreateCustom(savedInstanceState);
        // A state saved with KEY_IS_RECYCLE set skips the walkthrough check below, so restoring
        // does not launch it again.
        if (savedInstanceState != null && savedInstanceState.getBoolean("KEY_IS_RECYCLE"))
            return;

        // The stored version defaults to 0 when none is saved; any mismatch with the configured
        // version launches the walkthrough, and the stored value changes only when it returns
        // RESULT_OK.
        if (SharedPreferencesFactory.getWalkThroughVersion(this, 0) !=
                SystemConfigManager.getIns().getConfigGeneralObject().getWalkThroughVersion()) {
            Intent intWalkThrough = new Intent(this, WalkThroughActivity.class);
            startActivityForResult(intWalkThrough, WALK_THROUGH_REQUEST);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        OverdueInfoSP sp = OverdueInfoSP.GetCache();
        // When billing is required the charge screen opens and the early return skips both the tab
        // start call and the new-friends update.
        if (sp != null && sp.IsBillingPageNeeded()) {
            MoLog.i("MainActivitySP", "IsBillingPageNeeded");
            startActivity(new Intent(this, ChargeActivitySP.class));
            return;
        }

        if (mOldTab != null) {
            mOldTab.OnActivityStart();
        }
        // Becoming visible while the Contacts tab is current marks new friends as seen, as
        // selecting that tab does in OnPageSelected.
        if (mTabHost != null)
            if (mTabHost.getCurrentTab() == (Configs.IsRTL() ? TAB_INDEX_CONTACTS_RTL : TAB_INDEX_CONTACTS_LTR)) {
                ContactsManager.getIns().setAllNewFriendsSeenAsync();
            }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mOldTab != null) {
            mOldTab.OnActivityStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mOldTab != null) {
            mOldTab.OnActivityResume();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the stopped state onto the Chats page clears chat notifications,
        // matching what selecting that page does.
        int pageIndex = this.getCurrentPageIndex();
        if (pageIndex == (Configs.IsRTL() ? TAB_INDEX_CHATS_RTL : TAB_INDEX_CHATS_LTR)) {
            //clickAt Chats Page, remove chats msg
            NotificationTool.clearAllChatNotification();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here; any other result code, and any unknown request
        // code, goes to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case EditStatusActivity.REQUEST_CODE_EDIT_STATUS: {
                    // The result intent and its extras are read without null checks; EXT_TEXT
                    // holds the new status text.
                    Bundle extras = data.getExtras();
                    String status = extras.getString("EXT_TEXT");
                    if (mTabContentME != null) {
                        mTabContentME.updateStatus(status);
                    }
                }
                break;
                case NearbyActivity.REQUEST_NEARBY:
                    if (mTabContentDiscover != null) {
                        mTabContentDiscover.updateNearbyFoot();
                    }
                    break;
                case WALK_THROUGH_REQUEST: {
                    // Saving the configured version makes the check in onCreateCustom match on
                    // later creations; a walkthrough that does not return RESULT_OK leaves it
                    // unchanged, so it is shown again.
                    SharedPreferencesFactory.setWalkThroughVersion(this, SystemConfigManager.getIns().getConfigGeneralObject().getWalkThroughVersion());
                    sendShowAskedUploadContacts();
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {

        // Each tab content releases its resources before the superclass tears the activity down.
        if (mTabContentChats != null) {
            mTabContentChats.onDestroy();
        }
        if (mTabContentContacts != null) {
            mTabContentContacts.onDestroy();
        }
        if (mTabContentME != null) {
            mTabContentME.onDestroy();
        }
        if (mTabContentDiscover != null) {
            mTabContentDiscover.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected boolean onDisconnect(int n) {

        // Bit 8 means offline and bit 0x20 means auth timeout; because of the else-if, n = 0x28
        // only triggers onNetworkOffline. The method always returns false.
        if ((n & 8) == 8) {
            if (mTabContentChats != null) {
                mTabContentChats.onNetworkOffline();
            }
        } else if ((n & 0x20) == 0x20) {
            if (mTabContentChats != null) {
                mTabContentChats.OnAuthTimeout();
            }
        }
        return false;
    }

    @Override
    protected void onLoginSuccess(boolean hasLogined) {

        // The Chats tab is told of the login before the superclass handles it.
        if (mTabContentChats != null) {
            mTabContentChats.onLoginSuccessful();
        }
        super.onLoginSuccess(hasLogined);
    }

    @Override
    protected void onNetworkResume() {

        if (mTabContentChats != null) {
            mTabContentChats.onNetworkResume();
        }

        super.onNetworkResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void OnSwitchedForeground() {
    }

    @Override
    protected TabHost.TabSpec[] InitTabs() {

        // Array of four slots; each tab's spec is stored at its slot for the current direction,
        // not in creation order.
        TabHost.TabSpec[] retVal = new TabHost.TabSpec[TAB_IDS_LTR.length];
        TabHost.TabSpec contentSpec;
        boolean bRTL = Configs.IsRTL();
        // If InitTabs runs again, each old content object is destroyed before its replacement is
        // created.
        if (mTabContentChats != null)
            mTabContentChats.onDestroy();
        mTabContentChats = new TabContentChats(this, mOnClearCallback);
        contentSpec = createTabSpec(bRTL ? TAB_IDS_RTL[3] : TAB_IDS_LTR[0]);
        contentSpec.setIndicator(mTabContentChats.getIndicatorView());
        // The tab spec gets an empty placeholder; the real page view comes from getViewByPostion.
        contentSpec.setContent(new EmptyTab());
        // With RTL the Chats spec lands in slot 3, matching TAB_INDEX_CHATS_RTL; with LTR it lands
        // in slot 0.
        retVal[bRTL ? 3 : 0] = contentSpec;
        // Only on the first build is Chats made the focused tab and told it has focus, before any
        // page is selected.
        if (mOldTab == null) {
            mOldTab = mTabContentChats;
            mOldTab.gotTabPageFocus();
        }

        if (mTabContentContacts != null)
            mTabContentContacts.onDestroy();
        mTabContentContacts = new TabContentContacts(this);
        contentSpec = createTabSpec(bRTL ? TAB_IDS_RTL[2] : TAB_IDS_LTR[1]);
        contentSpec.setIndicator(mTabContentContacts.getIndicatorView());
        contentSpec.setContent(new EmptyTab());
        retVal[bRTL ? 2 : 1] = contentSpec;

        if (mTabContentDiscover != null)
            mTabContentDiscover.onDestroy();
        mTabContentDiscover = new TabContentDiscover(this);

        contentSpec = createTabSpec(bRTL ? TAB_IDS_RTL[1] : TAB_IDS_LTR[2]);
        contentSpec.setIndicator(mTabContentDiscover.getIndicatorView());
        contentSpec.setContent(new EmptyTab());
        retVal[bRTL ? 1 : 2] = contentSpec;

        if (mTabContentME != null)
            mTabContentME.onDestroy();
        mTabContentME = new TabContentME(this);

        contentSpec = createTabSpec(bRTL ? TAB_IDS_RTL[0] : TAB_IDS_LTR[3]);
        contentSpec.setIndicator(mTabContentME.getIndicatorView());
        contentSpec.setContent(new EmptyTab());
        retVal[bRTL ? 0 : 3] = contentSpec;

        return retVal;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Converts the tab id to a page index and moves the pager only when it differs, so a page
        // already shown is not set again.
        int index = getTabIndexbyTabId(tabId);
        if (index != getCurrentPageIndex()) {
            setCurrentPageIndex(index);
        }
        super.onTabChanged(tabId);
    }

    @Override
    protected View getViewByPostion(int position) {
        // Position is in the current direction's order, e.g. RTL position 0 returns the ME view;
        // anything outside 0 to 3 throws.
        if ((Configs.IsRTL() ? TAB_INDEX_CHATS_RTL : TAB_INDEX_CHATS_LTR) == position) {
            return mTabContentChats.getContent();
        }

        if ((Configs.IsRTL() ? TAB_INDEX_CONTACTS_RTL : TAB_INDEX_CONTACTS_LTR) == position) {
            return mTabContentContacts.getContent();
        }

        if ((Configs.IsRTL() ? TAB_INDEX_DISCOVER_RTL : TAB_INDEX_DISCOVER_LTR) == position) {
            return mTabContentDiscover.getContent();
        }

        if ((Configs.IsRTL() ? TAB_INDEX_ME_RTL : TAB_INDEX_ME_LTR) == position) {
            return mTabContentME.getContent();
        }

        throw new IllegalArgumentException("invalid page position: " + position);
    }

    @Override
    protected int getTabIndexbyTabId(String tabId) {
        // The id compared is the same string in both directions; only the returned index depends
        // on direction. An unknown id throws.
        if ((Configs.IsRTL() ? TAB_IDS_RTL[3] : TAB_IDS_LTR[0]).equals(tabId))
            return Configs.IsRTL() ? TAB_INDEX_CHATS_RTL : TAB_INDEX_CHATS_LTR;

        if ((Configs.IsRTL() ? TAB_IDS_RTL[2] : TAB_IDS_LTR[1]).equals(tabId))
            return Configs.IsRTL() ? TAB_INDEX_CONTACTS_RTL : TAB_INDEX_CONTACTS_LTR;

        if ((Configs.IsRTL() ? TAB_IDS_RTL[1] : TAB_IDS_LTR[2]).equals(tabId))
            return Configs.IsRTL() ? TAB_INDEX_DISCOVER_RTL : TAB_INDEX_DISCOVER_LTR;

        if ((Configs.IsRTL() ? TAB_IDS_RTL[0] : TAB_IDS_LTR[3]).equals(tabId))
            return Configs.IsRTL() ? TAB_INDEX_ME_RTL : TAB_INDEX_ME_LTR;

        throw new IllegalArgumentException(tabId + " is not a valid tab id");
    }

    @Override
    protected int calcTabIndex(int index) {
        // Mirrors the index for RTL: 0 becomes 3, 1 becomes 2, so LTR positions map onto the
        // reversed tab order.
        if (Configs.IsRTL())
            return TAB_IDS_RTL.length - 1 - index;
        else
            return index;
    }

    @Override
    protected int GetDefaultTabIndex() {
        // Returns 0 regardless of direction; read as a page index, 0 is Chats in LTR but ME in
        // RTL.
        return 0;
    }

    @Override
    protected void OnPageSelected(int index) {
        // The previously focused tab is told it is leaving before mOldTab is replaced.
        if (mOldTab != null) {
            //old tab lost focus
            mOldTab.outTab();
        }

        supportInvalidateOptionsMenu();
        // Each branch sets the new focused tab, logs a tab statistic and calls gotTabPageFocus;
        // Chats also clears chat notifications and Contacts also marks new friends seen.
        if ((Configs.IsRTL() ? TAB_INDEX_CHATS_RTL : TAB_INDEX_CHATS_LTR) == index) {
            //clickAt Chats Page, remove chats msg
            NotificationTool.clearAllChatNotification();
            mOldTab = mTabContentChats;
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_TAB_CHATS));
            mOldTab.gotTabPageFocus();
        } else if ((Configs.IsRTL() ? TAB_INDEX_CONTACTS_RTL : TAB_INDEX_CONTACTS_LTR)
                == index) {
            mOldTab = mTabContentContacts;
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_TAB_CONTACTS));
            ContactsManager.getIns().setAllNewFriendsSeenAsync();
            mOldTab.gotTabPageFocus();
        } else if ((Configs.IsRTL() ? TAB_INDEX_DISCOVER_RTL : TAB_INDEX_DISCOVER_LTR) == index) {
            mOldTab = mTabContentDiscover;
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_TAB_SOCIAL));
            mOldTab.gotTabPageFocus();
        } else if ((Configs.IsRTL() ? TAB_INDEX_ME_RTL : TAB_INDEX_ME_LTR) == index) {
            mOldTab = mTabContentME;
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_TAB_ME));
            mOldTab.gotTabPageFocus();
        }

        // Keeps the tab host in step with the pager, updating it only when the indices differ.
        if (index != getCurrentTabIndex()) {
            setCurrentTabIndex(index);
        }

        // inTab runs on the newly focused tab after the tab host is in step.
        mOldTab.inTab();

        // Hides the soft keyboard when switching pages, so input opened on the previous page does
        // not stay open.
        Util.hideSoftkeyboard(MainActivitySP.this);

        UpdateActionBar();
        if (mOnClearCallback != null) {
            mOnClearCallback.notifyClearItemChanged();
        }
    }

    @Override
    protected void lostTabPageFocus() {
        // All four tabs are told they lost focus, not just the one in mOldTab.
        if (mTabContentChats != null) {
            mTabContentChats.lostTabPageFocus();
        }

        if (mTabContentContacts != null) {
            mTabContentContacts.lostTabPageFocus();
        }

        if (mTabContentDiscover != null) {
            mTabContentDiscover.lostTabPageFocus();
        }

        if (mTabContentME != null) {
            mTabContentME.lostTabPageFocus();
        }

    }

}
