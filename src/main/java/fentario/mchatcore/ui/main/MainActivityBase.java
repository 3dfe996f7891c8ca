/*
 * Abstract main screen that keeps a TabHost and a ViewPager in step through an
 * UnderlinePageIndicator, with a search list shown over them while the search action view is
 * expanded. Subclasses supply the tabs, the page views and the mapping between tab ids, intent
 * extras and indexes. Side work is posted as KTask messages and run in handlerTask: the Google
 * account check for push notifications, the once-per-process contacts upload prompt and its
 * outcome, and logging of rating answers. The static gInst lets OnLogout tear down and finish
 * whichever instance is alive.
 */
package fentario.mchatcore.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.CacheGallery;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.friend.AddressBookManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.activity.ChatActivity;
import fentario.mchatcore.ui.activity.SyncPhoneContactsActivity;
import fentario.mchatcore.ui.adapter.MainSearchAdapter;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.view.SearchListView;
import fentario.mchatcore.ui.widget.CustomViewPager;
import fentario.mchatcore.ui.widget.UnderlinePageIndicator;
import fentario.mchatcore.util.GoogleAccountsUtil;
import fentario.mchatcore.util.TSLProxy;

public abstract class MainActivityBase extends BaseActivity implements TabHost.OnTabChangeListener, FentarioObserver, ITaskHandler {

	public static final String EXT_SHOW_TAB = "SHOW_TAB";

	/**
	 * Static, so the prompt step runs once per process across instances; it is set when the step
	 * runs and cleared on a logout or kicked disconnect.
	 */
	public static boolean gAskedUploadContacts = false;

	/**
	 * Set in onCreateCustom and cleared in onDestroy and OnLogout.
	 */
	private static MainActivityBase gInst;

	/**
	 * Stored as true in onSaveInstanceState.
	 */
	protected static final String KEY_IS_RECYCLE = "KEY_IS_RECYCLE";

	protected TabHost mTabHost;

	/**
	 * Task ids that handlerTask switches on; MSG_REFUSE_UPLOAD_CONTACTS is protected so subclasses
	 * can post it too.
	 */
	private static final int MSG_ON_SIGN_GOOGLE_COUNTER = 2000;
	private static final int MSG_CHECK_ASKED_UPLOAD_CONTACTS = 2001;
	private static final int MSG_RESET_ASKED_UPLOAD = 2007;
	private static final int MSG_CHECK_GOOGLE_ACCOUNT = 2002;
	private static final int MSG_ON_RATING_SUCCESS = 2003;
	private static final int MSG_ON_RATING_CANCEL = 2004;
	private static final int MSG_ADD_GOOGLE_COUNTER_CALLBACK = 2005;
	private static final int MSG_ALLOW_UPLOAD_CONTACTS = 2006;
	protected static final int MSG_REFUSE_UPLOAD_CONTACTS = 2008;

	/**
	 * Number of tabs from the last InitTabs call; the pager adapter's getCount returns it.
	 */
	private int fTabsCount;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {

		Intent intent = this.getIntent();

		CacheGallery.deleteRootNoMediaFile();
		// clear static resource in chat
		ChatActivity.clearStaticResource();

		gInst = this;
		{
			setContentView(R.layout.pg_main);

			mViewPager = (CustomViewPager) findViewById(R.id.main_pager);
			mPageIndicator = (UnderlinePageIndicator) findViewById(R.id.main_indicator);
			mPageIndicator.setFades(false);

			mViewPager.setAdapter(mPagerAdapter);
			mPageIndicator.setViewPager(mViewPager);

			mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {
					OnPageSelected(position);
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				public void onPageScrollStateChanged(int state) {
					if (state == ViewPager.SCROLL_STATE_DRAGGING) {
						lostTabPageFocus();
					}
				}
			});

			mTabHost = (TabHost) findViewById(R.id.tabhost);
			mTabHost.setup();
			// The intent extra, or GetDefaultTabIndex when absent, is mapped by calcTabIndex to
			// the tab shown first.
			initTabs(calcTabIndex(intent.getIntExtra(EXT_SHOW_TAB, GetDefaultTabIndex())));
			mTabHost.setBackgroundColor(Color.WHITE);
			mTabHost.setOnTabChangedListener(this);

			UpdateActionBar();

			mSearchResult = (SearchListView) findViewById(R.id.search_result);

			mSearchMainAdapter = new MainSearchAdapter(this);
			mSearchResult.setAdapter(mSearchMainAdapter);
			mSearchResult.resetEmptyStr(TSLProxy.trans("No Result Found."));
			mSearchResult.setOnSearchListViewListener(new SearchListView.OnSearchListViewListener() {

				@Override
				public void onItemClick(final Object object) {
					UpdateActionBar();
					// Leaving for a chat marks the search view for collapse in onStop.
					mIsNeedCollapseActionView = true;
					// Private sessions and contacts open by name and monet id, group and
					// public-group sessions by their group id; any other object opens nothing.
					if (object instanceof ChatSessionBase) {
						if (object instanceof ChatSessionPrivate) {
							ChatSessionPrivate session = (ChatSessionPrivate) object;
							Intent chatIntent = new Intent(MainActivityBase.this, ChatActivity.class);
							chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							chatIntent.putExtra("EXT_SESSION_NAME", session.getName());
							chatIntent.putExtra("EXT_CHAT_MONET_ID", session.getPrivateRecipient().getMonetId());
							startActivity(chatIntent);
						} else if (object instanceof ChatSessionGroup) {
							ChatSessionGroup session = (ChatSessionGroup) object;
							Intent chatIntent = new Intent(MainActivityBase.this, ChatActivity.class);
							chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							chatIntent.putExtra("EXT_CHAT_GROUP_ID", session.getGroupId());
							startActivity(chatIntent);
						} else if (object instanceof ChatSessionPublicGroup) {
							ChatSessionPublicGroup session = (ChatSessionPublicGroup) object;
							Intent chatIntent = new Intent(MainActivityBase.this, ChatActivity.class);
							chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							chatIntent.putExtra("EXT_CHAT_PUBLIC_GROUP_ID", session.getPublicGroupId());
							startActivity(chatIntent);
						}
					} else if (object instanceof MoContact) {
						MoContact contact = (MoContact) object;
						Intent chatIntent = new Intent(MainActivityBase.this, ChatActivity.class);
						chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						chatIntent.putExtra("EXT_SESSION_NAME", contact.getName());
						chatIntent.putExtra("EXT_CHAT_MONET_ID", contact.getMonetPeer().getMonetId());
						startActivity(chatIntent);
					}
				}

				@Override
				public void onClickFadeView() {
					return;
				}
			});
			mSearchResult.setSearchStatus(false);

			// Posted rather than run here, so the account check runs after onCreateCustom has
			// finished.
			new KTask(this, MSG_CHECK_GOOGLE_ACCOUNT).PostToUI(null);
		}
	}

	/**
	 * Rebuilds the tabs: current tab and page go to 0 before the tabs are cleared, and the pager
	 * is detached while InitTabs runs. fTabsCount is updated before the adapter is attached again
	 * because getCount reads it.
	 */
	private void initTabs(int showTabIndex) {
		String currentTabId = mTabHost.getCurrentTabTag();
		mTabHost.setCurrentTab(0);
		mPageIndicator.setCurrentItem(0);
		mTabHost.clearAllTabs();
		mViewPager.setAdapter(null);

		TabHost.TabSpec[] tabs = InitTabs();
		for (TabHost.TabSpec tab : tabs) {
			mTabHost.addTab(tab);
		}
		fTabsCount = tabs.length;

		mViewPager.setAdapter(mPagerAdapter);

		// getCurrentTabTag is null when there were no tabs yet, as on the first call; otherwise
		// the tab that was showing is kept and showTabIndex is ignored.
		if (currentTabId != null) {
			showTabIndex = getTabIndexbyTabId(currentTabId);
			mTabHost.setCurrentTab(showTabIndex);
			mPageIndicator.setCurrentItem(showTabIndex);
		} else {
			mTabHost.setCurrentTab(showTabIndex);
			mPageIndicator.setCurrentItem(showTabIndex);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_IS_RECYCLE, true);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		// The flag is set only when the sign-in dialog was confirmed. Coming back turns
		// notifications on once; MSG_ADD_GOOGLE_COUNTER_CALLBACK turns them off again if there is
		// still no Google account.
		if (mIsFromAddGoogleCounter) {
			mIsFromAddGoogleCounter = false;
			Configs.setNotificationEnabled(true);
			new KTask(this, MSG_ADD_GOOGLE_COUNTER_CALLBACK).PostToUI(null);
		}
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		int showTabIndex = calcTabIndex(intent.getIntExtra(EXT_SHOW_TAB, GetDefaultTabIndex()));
		// Only the indicator is moved; a null pager after OnLogout or a negative index leaves the
		// screen as it is.
		if (mViewPager != null && showTabIndex >= 0) {
			mPageIndicator.setCurrentItem(showTabIndex);
		}

	}

	public void finish() {
		super.finish();
	}

	@Override
	protected void onStart() {
		// Paired with the unregister in onStop.
		AutoEventRegistration.registerEvent(Integer.valueOf(EventType.ID_ON_APP_SWITCH_FOREGROUND), this);
		super.onStart();
		sendShowAskedUploadContacts();
	}

	void sendShowAskedUploadContacts() {
		if (gAskedUploadContacts == false) {
			// The prompt is posted only while not yet asked and once the stored walkthrough
			// version (default 0) matches the configured one.
			if (SharedPreferencesFactory.getWalkThroughVersion(MainActivityBase.this, 0) == SystemConfigManager.getIns().getConfigGeneralObject().getWalkThroughVersion()) {
				new KTask(this, MSG_CHECK_ASKED_UPLOAD_CONTACTS).PostToUI(null);
			}
		}
	}

	@Override
	protected void onStop() {
		AutoEventRegistration.unregisterEvent(Integer.valueOf(EventType.ID_ON_UPDATE_VERSION), this);
		AutoEventRegistration.unregisterEvent(Integer.valueOf(EventType.ID_ON_APP_SWITCH_FOREGROUND), this);

		// Collapsing here means the search is closed when the user comes back from the chat.
		if (mIsNeedCollapseActionView) {
			mIsNeedCollapseActionView = false;
			mSearchMenuItem.collapseActionView();
		}

		super.onStop();
	}

	@Override
	protected void onLoginSuccess(boolean in_bFristLogin) {
		// Login success is the other entry point besides onStart, since the asked flag may have
		// been reset by a logout.
		sendShowAskedUploadContacts();
		super.onLoginSuccess(in_bFristLogin);
	}

	@Override
	public void onNotify(Object sender, int event, Object... params) {
		switch (event) {
		case EventType.ID_ON_DISCONNECT: {
			int status = (Integer) params[0];
			// A logout or kicked status clears the asked flag, so the upload prompt can run again.
			// The event still goes to the superclass.
			if ((status & MonetService.DIS_CONNECT_LOGOUT) == MonetService.DIS_CONNECT_LOGOUT || (status & MonetService.DIS_CONNECT_BEEN_KICKED) == MonetService.DIS_CONNECT_BEEN_KICKED) {
				new KTask(this, MSG_RESET_ASKED_UPLOAD).PostToUI(null);
			}
			super.onNotify(sender, event, params);
			break;
		}
		case EventType.ID_ON_APP_SWITCH_FOREGROUND: {
			OnSwitchedForeground();
			break;
		}
		case EventType.ID_ON_UPDATE_VERSION: {
			SystemConfigManager.getIns().checkIfShowUpdateVersionDialog(this);
			break;
		}
		default:
			super.onNotify(sender, event, params);
			break;
		}
	}

	protected abstract void OnSwitchedForeground();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		mSearchMenuItem = menu.findItem(R.id.dj_menu_main_search);
		// Search lists the chats and contacts there are when it opens; the typed text filters them.
		mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Each expansion reloads all chat sessions and contacts, so results reflect the
				// lists at that moment.
				mSearchMainAdapter.setData(ChatSessionManager.getInst().getAllChatSession(), ContactsManager.getIns().getMoContacts());
				mSearchResult.setSearchStatus(true);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				mSearchResult.setSearchStatus(false);
				return true;
			}
		});
		((SearchView) mSearchMenuItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				mSearchResult.setFilterKey(newText);
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Moves the pager only when it is on another page, so a tab change that came from a page
	 * change does not set the page again.
	 */
	public void onTabChanged(String tabId) {
		int index = getTabIndexbyTabId(tabId);
		if (index != mViewPager.getCurrentItem()) {
			mPageIndicator.setCurrentItem(index);
		}
	}

	protected abstract int getTabIndexbyTabId(String tabId);

	/**
	 * Nulling the pager and tab host makes getCurrentPageIndex return -1 and onNewIntent skip the
	 * indicator afterwards.
	 */
	public static void OnLogout() {
		if (gInst != null) {
			if (gInst.mViewPager != null) {
				gInst.mViewPager.removeAllViews();
				gInst.mViewPager = null;
			}
			if (gInst.mTabHost != null) {
				gInst.mTabHost.clearAllTabs();
				gInst.mTabHost = null;
			}
			gInst.finish();
			gInst = null;
		}
	}

	protected void onDestroy() {
		gInst = null;
		super.onDestroy();
	}

	public void handlerTask(int taskId, int arg1, int arg2, Object obj) {
		switch (taskId) {
		case MSG_ON_SIGN_GOOGLE_COUNTER: {
			LogObject log = new LogObject(IStatisticsConstant.ID_CHAT_LIST_SIGN_UP_GOOGLE_ACCOUNT);
			StatisticsFactory.getLoginStatIns().addLogObject(log);
			// mIsFromAddGoogleCounter is set only when the settings screen started without
			// throwing, so onRestart re-checks only after a real visit.
			try {
				startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
				mIsFromAddGoogleCounter = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case MSG_CHECK_ASKED_UPLOAD_CONTACTS: {
			// Checked again because onStart and onLoginSuccess can both post this task before the
			// first one runs.
			if (gAskedUploadContacts)
				break;

			gAskedUploadContacts = true;
			// If the user never answered, the prompt activity opens and onActivityResult handles
			// its result. If access was already allowed, the observer starts. If it was refused,
			// nothing happens.
			if (!SharedPreferencesFactory.getHaveSetAllowAccessContacts(MainActivityBase.this, false)) {
				Intent intent = new Intent(this, SyncPhoneContactsActivity.class);
				startActivityForResult(intent, SyncPhoneContactsActivity.REQUEST_CODE_SYNC_PHONE_CONTACTS);
			} else if (SharedPreferencesFactory.getAllowAccessContacts(MainActivityBase.this, false)) {
				AddressBookManager.getIns().startUpdateObserver();
			}
			break;
		}
		case MSG_RESET_ASKED_UPLOAD: {
			gAskedUploadContacts = false;
			break;
		}
		case MSG_CHECK_GOOGLE_ACCOUNT: {
			// The stored flag (default true) is cleared before the check, so the dialog or the
			// enable step happens only once per stored flag.
			if (SharedPreferencesFactory.getHasCheckGoogleCount(CoreApp.getInst(), true)) {
				SharedPreferencesFactory.setHasCheckGoogleCount(CoreApp.getInst(), false);
				if (!GoogleAccountsUtil.hasGoogleAccount(this)) {
					// The dialog carries MSG_ON_SIGN_GOOGLE_COUNTER, which opens the add-account
					// settings.
					ConfirmDialog notificationDialog = new ConfirmDialog(this, MSG_ON_SIGN_GOOGLE_COUNTER, 0, 0, 0, null);
					notificationDialog.Show(this, TSLProxy.trans("Push Notification Setup"), TSLProxy.trans("Please sign in a Google account to enable the Push Notification function."), TSLProxy
							.trans("Sign in"), TSLProxy.trans("Cancel"), null, false);
				} else {
					Configs.setNotificationEnabled(true);
				}

			}
			break;
		}
		case MSG_ON_RATING_SUCCESS: {
			LogObject log = new LogObject(IStatisticsConstant.ID_REVIEW_REMINDER_ACCEPT);
			StatisticsFactory.getLoginStatIns().addLogObject(log);
			// Opens the store page for the package name held in R.string.app_packet_name.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getResources().getString(R.string.app_packet_name))));
			break;
		}
		case MSG_ON_RATING_CANCEL: {
			LogObject log = new LogObject(IStatisticsConstant.REVIEW_REMINDER_REJECT);
			StatisticsFactory.getLoginStatIns().addLogObject(log);
			break;
		}
		case MSG_ADD_GOOGLE_COUNTER_CALLBACK: {
			// Runs after the add-account visit; notifications stay on only if an account now
			// exists.
			if (!GoogleAccountsUtil.hasGoogleAccount(this)) {
				Configs.setNotificationEnabled(false);
			}
			break;
		}
		case MSG_ALLOW_UPLOAD_CONTACTS: {
			// The access choice is logged as on=1 and passed on to AddressBookManager; the refuse
			// case logs on=0.
			LogObject log = new LogObject(IStatisticsConstant.ID_CONTACTS_ACCESS).putParam("on", 1);
			StatisticsFactory.getLoginStatIns().addLogObject(log);
			AddressBookManager.getIns().OnAllowedUploadContactsChanged(true);
			break;
		}
		case MSG_REFUSE_UPLOAD_CONTACTS: {
			LogObject log = new LogObject(IStatisticsConstant.ID_CONTACTS_ACCESS).putParam("on", 0);
			StatisticsFactory.getLoginStatIns().addLogObject(log);
			AddressBookManager.getIns().OnAllowedUploadContactsChanged(false);
			break;
		}
		}

	}

	private boolean mIsFromAddGoogleCounter = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SyncPhoneContactsActivity.REQUEST_CODE_SYNC_PHONE_CONTACTS:
			// Any result other than RESULT_OK, cancel included, is taken as a refusal.
			if (resultCode != RESULT_OK) {
				new KTask(this, MSG_REFUSE_UPLOAD_CONTACTS).PostToUI(null);
				break;
			}
			new KTask(this, MSG_ALLOW_UPLOAD_CONTACTS).PostToUI(null);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	protected abstract void lostTabPageFocus();

	/**
	 * Tab content is a hidden placeholder made once per factory and reused; the visible pages live
	 * in the ViewPager.
	 */
	protected class EmptyTab implements TabHost.TabContentFactory {
		private View mContent;

		public EmptyTab() {
		}

		@Override
		public View createTabContent(String tag) {
			if (mContent == null) {
				mContent = new View(MainActivityBase.this);
				mContent.setVisibility(View.GONE);
			}
			return mContent;
		}

	}

	protected abstract int calcTabIndex(int defaultIndex);

	protected abstract int GetDefaultTabIndex();

	protected abstract void OnPageSelected(int pageIndex);

	protected int getCurrentPageIndex() {

		// -1 once OnLogout has cleared the pager.
		return mViewPager == null ? -1 : mViewPager.getCurrentItem();
	}

	protected void setCurrentPageIndex(int index) {
		mPageIndicator.setCurrentItem(index);
	}

	protected int getCurrentTabIndex() {
		return mTabHost.getCurrentTab();
	}

	protected void setCurrentTabIndex(int index) {
		mTabHost.setCurrentTab(index);
	}

	protected TabHost.TabSpec createTabSpec(String id) {
		return mTabHost.newTabSpec(id);
	}

	protected abstract TabHost.TabSpec[] InitTabs();

	protected abstract View getViewByPostion(int index);

	/**
	 * Pages are the views from getViewByPostion, and each view is its own key object, so
	 * isViewFromObject compares by identity.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {

		public int getCount() {
			return fTabsCount;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View tabView = getViewByPostion(position);
			// Removing first keeps a view still in this container from being added a second time.
			container.removeView(tabView);
			container.addView(tabView);
			return tabView;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(getViewByPostion(position));
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	};

	private UnderlinePageIndicator mPageIndicator;
	private CustomViewPager mViewPager;
	private SearchListView mSearchResult;
	private boolean mIsNeedCollapseActionView = false;
	private MenuItem mSearchMenuItem;
	private MainSearchAdapter mSearchMainAdapter;

	@Override
	protected String getMainTitle() {
		return "";
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}
}
