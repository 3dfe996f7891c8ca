/*
 * Builds and drives the Contacts tab of the main screen: a tab indicator with an unread
 * friend-request badge, and a pinyin-indexed contact list with a header and a footer view.
 * Contact, profile and friend-request events are reposted through KTask.PostToUI and handled in
 * handlerTask, which reloads the adapter, the footer total and the badge. Tapping a row opens that
 * contact's profile, and a long press opens a context menu whose chosen command also comes back
 * through handlerTask. There the call, rename, block, report and delete flows chain dialogs,
 * network requests and result messages. The constructor registers for events, and only onDestroy
 * unregisters them.
 */
package fentario.mchatcore.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.FriendRequestManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.BlockBlockUsersRequest;
import fentario.mchatcore.net.http.fun.FeedbackAbuseReportRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.activity.ProfileAcitivity;
import fentario.mchatcore.ui.activity.SettingPrivacyActivity;
import fentario.mchatcore.ui.adapter.TabContactAdapter;
import fentario.mchatcore.ui.dialog.AbuseReportDialog;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.ui.view.ContactFooterView;
import fentario.mchatcore.ui.view.ContactHeaderView;
import fentario.mchatcore.ui.view.MainTabContactsHeaderView;
import fentario.mchatcore.ui.view.PinyinListViewGroup;
import fentario.mchatcore.ui.widget.MoClearSurfaceViewThread;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class TabContentContacts implements TabFactory, ITaskHandler, FentarioObserver
{
	/**
	 * Codes for work triggered by observer events. onNotify turns each event into one of these
	 * codes and posts it to handlerTask.
	 */
	private static final int MSG_ON_CONTACTS_FRIENDS_UPDATE = 0x3000;
	private static final int MSG_ON_FRIEND_REQUEST_NEW_UNREAD = 0x3001;
	private static final int MSG_ON_PROFILE_CHANGED = 0x3010;

	/**
	 * Commands offered in the long-press menu. ContextMenuDialog is given this object and the
	 * contact, and handlerTask casts the object to MoContact for each of these codes.
	 */
	private static final int MSG_CALL_MONET_PEER = 0x3002;
	private static final int MSG_EDIT_NAME = 0x3003;
	private static final int MSG_BLOCK = 0x3004;
	private static final int MSG_REPORT = 0x3005;
	private static final int MSG_DELETE = 0x3006;

	/**
	 * Follow-up codes sent by confirm dialogs, the report dialog and network callbacks. Each one
	 * continues a flow that a menu command started.
	 */
	private static final int MSG_EDIT_REMARK_NAME_OK = 0x3007;
	private static final int MSG_EDIT_REMARK_NAME_CANCEL = 0x3008;
	private static final int MSG_CONFORM_BLOCK_USER = 0x3009;
	private static final int MSG_BLOCK_USER_RESULT = 0x300a;
	private static final int MSG_BLOCK_USER_SUCCESS = 0x300b;
	private static final int MSG_GO_TO_PRIVACY_SETTING = 0x300c;
	private static final int MSG_ID_REPORT_SUBMIT = 0x300d;
	private static final int MSG_REPORT_USER_SUCCESS = 0x300e;
	private static final int MSG_REPORT_USER_FAILURE = 0x300f;

	/**
	 * Badge views of the tab indicator, set only in getIndicatorView. Until then updateTabStatus
	 * returns without doing anything.
	 */
	protected TextView mTabCounterTextView = null;
	protected ImageView mTabHighlightImage = null;
	protected RelativeLayout	mIndicatorView;
	private View mTabContentView;
	/**
	 * List views built once in createTabContent. Event handlers check mTabContactAdapter before
	 * they touch them, because events can arrive before the content exists.
	 */
	private PinyinListViewGroup mPinyinListViewGroup = null;
	private TabContactAdapter mTabContactAdapter = null;
	private MainTabContactsHeaderView mMainTabContactsHeaderView = null;
	private ContactFooterView mContactFootView = null;
	private ContactHeaderView mContactHeaderView = null;
	private BaseActivity mContext;
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			// The list position counts header rows, so the header count is subtracted to get the
			// adapter index. For example, with the single MainTabContactsHeaderView header,
			// position 3 maps to data item 2. When getItemData yields null, the tap does nothing.
			MoContact moContact = mTabContactAdapter.getItemData(position - mPinyinListViewGroup.getHeaderViewsCount());
			if(moContact != null){
				// Every profile view is logged as coming from contacts. A second event is logged
				// only when the peer is flagged as newly joined.
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_PROFILE_VIEW).putParam("target_id", moContact.getMonetId()).putParam("from", "contacts"));
				if(moContact.getMonetPeer().getIsNewJoin()){
					StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CONTACTS_VIEW_PROFILE_NEW_FRIEND).putParam("target_id", moContact.getMonetId()));
				}
				Intent intent = new Intent(mContext, ProfileAcitivity.class);
				intent.putExtra("EXT_FROM", "contacts");
				intent.putExtra("EXT_PEER_ID", moContact.getMonetId());
				intent.putExtra("EXT_ACTION_TYPE", 1);
				mContext.startActivity(intent);
			}
		}
	};

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Same header offset as in the click listener, so the menu acts on the row that was
			// pressed.
			final MoContact moContact = mTabContactAdapter.getItemData(position - mPinyinListViewGroup.getHeaderViewsCount());
			if(null != moContact){
				ArrayList<String> actionList = new ArrayList<String>();
				ArrayList<Integer> cmdList = new ArrayList<Integer>();
				// A helper contact gets no actions, so both lists stay empty and no menu is shown.
				if(!moContact.getMonetPeer().isMyHelper()){
					// The two lists grow in step, so the label at index i always belongs to the
					// command at index i. Call appears only for phone friends, Edit Name only for
					// friends from my side, and Block only when the contact is not already
					// blocked. Report and Delete are always offered.
					if(moContact.getMonetPeer().isPhoneFriendFromMySide()){
						actionList.add(TSLProxy.trans("Call"));
						cmdList.add(MSG_CALL_MONET_PEER);
					}
					if(moContact.getMonetPeer().isFriendFromMySide()){
						actionList.add(TSLProxy.trans("Edit Name"));
						cmdList.add(MSG_EDIT_NAME);
					}
					if(!BlockManager.getIns().isBlocked(moContact.getMonetId())){
						actionList.add(TSLProxy.trans("Block"));
						cmdList.add(MSG_BLOCK);
					}
					actionList.add(TSLProxy.trans("Report"));
					cmdList.add(MSG_REPORT);
					actionList.add(TSLProxy.trans("Delete"));
					cmdList.add(MSG_DELETE);
				}
				// Both lists always have the same size, so this check only asks whether any action
				// was added.
				if(actionList.size() > 0 && cmdList.size() > 0){
					String[] arrayAction = new String[actionList.size()];
					actionList.toArray(arrayAction);
					// The Integer list is unboxed by hand because toArray cannot produce an int
					// array.
					int[] arrayCmd = new int[cmdList.size()];
					for(int i = 0; i < cmdList.size(); i++){
						arrayCmd[i] = cmdList.get(i);
					}
					new ContextMenuDialog(TabContentContacts.this, moContact).Show(mContext,
							TSLProxy.trans("Select an action"),
							arrayAction,
							arrayCmd,
							true);
				}
			}
			// Returning true consumes the long press, even when no menu was shown.
			return true;
		}

	};

	/**
	 * The event registration made here is undone only in onDestroy, so callers must call onDestroy
	 * when the tab is discarded.
	 */
	public TabContentContacts(BaseActivity context){
		mContext = context;
		AutoEventRegistration.registerEvent(this);
	}

	@Override
	public View getIndicatorView() {
		// The indicator is inflated once, using the RTL layout when Configs.IsRTL is set. Its
		// badge is then filled from the current unread count and the new-friends flag.
		if(mIndicatorView == null)
		{
			if(Configs.IsRTL()) {
				mIndicatorView = (RelativeLayout) CoreApp.Inflate(mContext, R.layout.tab_contacts_tab_rtl);
			} else {
				mIndicatorView = (RelativeLayout) CoreApp.Inflate(mContext, R.layout.tab_contacts_tab);
			}
			TextView tabtext = (TextView) mIndicatorView.findViewById(R.id.tab_contacts_tab_texts);
			tabtext.setText(TSLProxy.trans("Contacts"));
			mTabCounterTextView = (TextView)mIndicatorView.findViewById(R.id.tab_contacts_tab_counter_textview);
			mTabHighlightImage = (ImageView) mIndicatorView.findViewById(R.id.tab_contacts_tab_highlight);
			updateTabStatus(FriendRequestManager.getIns().getUnreadCounter(), ContactsManager.getIns().getIsNeedShowNewFriendsIcon());
		}
		return mIndicatorView;
	}

	@Override
	public View createTabContent(String tag) {
		// The content is built only once and the tag is ignored. The footer total is read after
		// setContactData because getRealDataCounter depends on the data just loaded.
		if( mTabContentView == null )
		{
			mTabContentView = CoreApp.Inflate(mContext, R.layout.tab_contacts);
			mPinyinListViewGroup = (PinyinListViewGroup) mTabContentView.findViewById(R.id.pg_contact_select_result);
			mPinyinListViewGroup.setDividerHeight(0);
			mPinyinListViewGroup.setCacheColorHint(android.R.color.transparent);
			mPinyinListViewGroup.setScrollingCacheEnabled(false);

			mMainTabContactsHeaderView = new MainTabContactsHeaderView(mContext);
			// Added before setAdapter is called on the list.
			mPinyinListViewGroup.addHeaderView(mMainTabContactsHeaderView);
			mMainTabContactsHeaderView.setUnreadFriendRequestsCounter(FriendRequestManager.getIns().getUnreadCounter());

			ArrayList<MoContact> arrayListMoContact = ContactsManager.getIns().getMoContacts();
			mContactHeaderView = (ContactHeaderView) mTabContentView.findViewById(R.id.contact_header_view);
			mContactHeaderView.registEvent(ContactHeaderView.TContactAccessType.ETabContact);

			mContactFootView = new ContactFooterView(mContext);
			mContactFootView.registEvent();
			mPinyinListViewGroup.addFooterView(mContactFootView);
			mTabContactAdapter = new TabContactAdapter(mContext);
			mTabContactAdapter.setContactData(arrayListMoContact);
			mContactFootView.setTotalContacts(mTabContactAdapter.getRealDataCounter());

			mPinyinListViewGroup.setAdapter(mTabContactAdapter);
			mPinyinListViewGroup.setOnItemClickListener(mOnItemClickListener);
			mPinyinListViewGroup.setOnItemLongClickListener(mOnItemLongClickListener);
		}
		return mTabContentView;
	}

	@Override
	public void onDestroy(){
		// The null checks let this work even when createTabContent never ran.
		if(mContactFootView != null){
			mContactFootView.unRegistEvent();
		}
		if(mContactHeaderView != null){
			mContactHeaderView.unRegistEvent();
		}
		AutoEventRegistration.unregisterEvent(this);
	}

	@Override
	public View getContent() {
		// The content is built on the first call. Every call after that only asks the adapter to
		// redraw its current data.
		if( mTabContentView == null )
		{
			mTabContentView = createTabContent("");
		}
		if(mTabContactAdapter != null){
			mTabContactAdapter.notifyDataSetChanged();
		}
		return mTabContentView;
	}

	@Override
	public void handlerTask(int msg, int arg1, int arg2, Object object) {
		switch (msg) {
		case MSG_ON_CONTACTS_FRIENDS_UPDATE:{
			// Reloads the full contact list from ContactsManager, then recounts the footer from
			// the new data.
			if(mTabContactAdapter != null){
				mTabContactAdapter.setContactData(ContactsManager.getIns().getMoContacts());
				mTabContactAdapter.notifyDataSetChanged();
				mContactFootView.setTotalContacts(mTabContactAdapter.getRealDataCounter());
			}
			// Runs even when the content was never built, so the indicator badge stays current
			// without the list.
			updateTabStatus(FriendRequestManager.getIns().getUnreadCounter(), ContactsManager.getIns().getIsNeedShowNewFriendsIcon());
		}
			break;
		case MSG_ON_FRIEND_REQUEST_NEW_UNREAD:{
			// The event payload is the new unread count, and it feeds both the header counter and
			// the tab badge.
			int unReadFriendCount = (Integer)object;
			if(mMainTabContactsHeaderView != null){
				mMainTabContactsHeaderView.setUnreadFriendRequestsCounter(unReadFriendCount);
			}
			updateTabStatus(unReadFriendCount, ContactsManager.getIns().getIsNeedShowNewFriendsIcon());
			}
			break;
		case MSG_CALL_MONET_PEER:{
			MoContact moContact = (MoContact)object;
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			// An empty or null number does nothing.
			String targetPhoneNumber = moContact.getCallPhoneNumber();
			if(!Util.isNullOrEmpty(targetPhoneNumber)){
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + targetPhoneNumber);
				intent.setData(data);
				mContext.startActivity(intent);
			}
			break;
		}
		case MSG_EDIT_NAME:{
			editName((MoContact)object);
			}
			break;
		case MSG_BLOCK:{
			MoContact moContact = (MoContact)object;
			// Only a confirmed dialog sends MSG_CONFORM_BLOCK_USER back with the contact. The
			// prompt shows the contact's display name.
			new ConfirmDialog(this, MSG_CONFORM_BLOCK_USER, 0, 0, 0, moContact).Show(mContext,
					"",
					String.format(TSLProxy.trans("Block [%s]?"), ContactsManager.getIns().getDisplayName(moContact.getMonetId(), moContact.getName())),
					TSLProxy.trans("Block"),
					TSLProxy.trans("Cancel"),
				null);
			break;
		}
		case MSG_REPORT:{
			report((MoContact)object);
			break;
		}
		case MSG_DELETE:{
			final MoContact moContact = (MoContact) object;
			// The deletion is logged here, before the user confirms it.
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CONTACTS_DEL).putParam("fid", moContact.getMonetId()));
			if(moContact.getMonetPeer().getIsNewJoin()){
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CONTACTS_DEL_NEW_FRIEND).putParam("target_id", moContact.getMonetId()));
			}
			CoreApp.ShowAlert(mContext, null, TSLProxy.trans("Delete Contact"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					// Runs only on the alert's positive button. The other button has an empty
					// listener.
					ContactsManager.getIns().deleteFriend(null, moContact.getMonetPeer(), false);
				}
			}, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){

				}
			});
			break;
		}
		case MSG_EDIT_REMARK_NAME_OK:{
			MoContact moContact = (MoContact)object;
			// mEditText holds the field created by the most recent editName call. The input is
			// trimmed first, so "  " becomes an empty string and triggers the invalid-name note
			// instead of an update.
			String remarkName = mEditText.getText().toString().trim();
			if(remarkName.length() > 0){
				// The remark name is written into a builder copied from the contact's peer and
				// saved through updateLocalProfileAsync.
				MonetPeerBuild peerBuild = new MonetPeerBuild(moContact.getMonetPeer());
				peerBuild.setRemarkName(remarkName);
				ContactsManager.getIns().updateLocalProfileAsync(peerBuild,true);
			}else{
				CoreApp.ShowShortNote(TSLProxy.trans("Invalid name, please try again"));
			}
			break;
		}
		case MSG_EDIT_REMARK_NAME_CANCEL:
			break;
		case MSG_CONFORM_BLOCK_USER:{
			MoContact moContact = (MoContact)object;
			doAddBlockOperation(moContact);
			break;
		}
		case MSG_BLOCK_USER_RESULT:{
			mContext.dismissLoadingBar();
			// doAddBlockOperation posts the contact on success and null on failure, so a non-null
			// object means the server accepted the block.
			if(object != null){
				MoContact moContact = (MoContact)object;
				StatisticsFactory.getLoginStatIns()
						.addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_BLOCK_OK).putParam("from","profile").putParam("uid",moContact.getMonetId()));
				// The block is recorded locally only after the request succeeds. Later long-press
				// menus then leave out Block for this contact.
				BlockManager.getIns().block(moContact.getMonetId());
				CoreApp.ShowAlert(mContext, null, String.format(TSLProxy.trans("[%s] is blocked."), ContactsManager.getIns().getDisplayName(moContact.getMonetId(), moContact.getName())), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Dismissing the success alert chains to the one-time privacy tip.
						new KTask(TabContentContacts.this, MSG_BLOCK_USER_SUCCESS).PostToUI(null);
					}
				}, null);
				// The footer total is recounted after the block.
				mContactFootView.setTotalContacts(mTabContactAdapter.getRealDataCounter());
			}else{
				CoreApp.ShowAlert(mContext, null, TSLProxy.trans("Failed to block. Please try again."), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}, null);
			}
			break;
		}
		case MSG_BLOCK_USER_SUCCESS:{
			// The flag is cleared before the tip is shown, so the tip appears only after the first
			// successful block.
			if(SharedPreferencesFactory.getIsFirstBlockFriendSuccess(mContext, true)){
				SharedPreferencesFactory.setIsFirstBlockFriendSuccess(mContext, false);
				new ConfirmDialog(this, MSG_GO_TO_PRIVACY_SETTING, 0, 0, 0, null).Show(mContext, "", TSLProxy.trans("If you don't want to be disturbed by strangers, go to Me->Settings->Privacy to hide from strangers."), TSLProxy.trans("Settings"), TSLProxy.trans("OK"), null);
			}
		}
			break;
		case MSG_GO_TO_PRIVACY_SETTING:{
			Intent intent = new Intent(mContext, SettingPrivacyActivity.class);
			mContext.startActivity(intent);
			break;
		}
		case MSG_ID_REPORT_SUBMIT:{
			final MoContact moContact = (MoContact) object;
			StatisticsFactory.getLoginStatIns()
					.addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_REPORT_SUBMIT).putParam("from","profile").putParam("uid",moContact.getMonetId()));
			// arg1 is the index of the reason picked in AbuseReportDialog, and it is mapped to the
			// reason id sent to the server.
			String reason = AbuseReportDialog.getInstance().getReasonIdByIndex(arg1);
			// The network is checked again here, in case the connection dropped while the report
			// dialog was open.
			if(checkNetwork()){

				// The loading bar shown here is dismissed by MSG_REPORT_USER_SUCCESS or
				// MSG_REPORT_USER_FAILURE.
				mContext.showLoadingBar(null);
				new FeedbackAbuseReportRequest(new IRequestHandler() {

					@Override
					public void onSucceeded(int msg, int arg1, Object object, AARequestWrapper aaRequestWrapper) {
						new KTask(TabContentContacts.this, MSG_REPORT_USER_SUCCESS).PostToUI(moContact);
					}

					@Override
					public void onFailed(int msg, int arg1, int arg2, AARequestWrapper aaRequestWrapper) {
						new KTask(TabContentContacts.this, MSG_REPORT_USER_FAILURE).PostToUI(null);
					}
				}, moContact.getMonetId(), reason).send();
			}
			break;
		}
		case MSG_REPORT_USER_SUCCESS:{
			MoContact moContact = (MoContact) object;
			mContext.dismissLoadingBar();
			StatisticsFactory.getLoginStatIns()
					.addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_REPORT_SUBMIT_OK).putParam("from","profile").putParam("uid",moContact.getMonetId()));
			CoreApp.ShowAlert(mContext, null, TSLProxy.trans("Thank you for your report. We will investigate if the user has violated any of our policies."), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Same one-time privacy tip as after a block, tracked by its own first-report
					// flag.
					if(SharedPreferencesFactory.getIsFirstReportFriendSuccess(mContext, true)){
						SharedPreferencesFactory.setIsFirstReportFriendSuccess(mContext, false);
						new ConfirmDialog(TabContentContacts.this, MSG_GO_TO_PRIVACY_SETTING, 0, 0, 0, null).Show(mContext, "", TSLProxy.trans("If you don't want to be disturbed by strangers, go to Me->Settings->Privacy to hide from strangers."), TSLProxy.trans("Settings"), TSLProxy.trans("OK"), null);
					}
				}
			}, null);
			break;
		}
		case MSG_REPORT_USER_FAILURE:{
			mContext.dismissLoadingBar();
			CoreApp.ShowAlert(mContext, null, TSLProxy.trans("Failed to report. Please try again."), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			}, null);
			break;
		}
		// Handled the same way as a contacts update.
		case MSG_ON_PROFILE_CHANGED:{
			if(mTabContactAdapter != null){
				mTabContactAdapter.setContactData(ContactsManager.getIns().getMoContacts());
				mTabContactAdapter.notifyDataSetChanged();
				mContactFootView.setTotalContacts(mTabContactAdapter.getRealDataCounter());
			}
			updateTabStatus(FriendRequestManager.getIns().getUnreadCounter(), ContactsManager.getIns().getIsNeedShowNewFriendsIcon());
		}
		}
	}

	/**
	 * Badge rules: a count above 99 shows "99+", and a count from 1 to 99 shows the number. Both
	 * hide the highlight. A count of zero or less hides the counter and shows the highlight only
	 * when the new-friends flag is set. For example, 150 shows "99+", 5 shows "5", and 0 with the
	 * flag set shows only the highlight.
	 */
	private void updateTabStatus(int unReadFriendCount, boolean isNeedShowNewFriendsIcon) {
		if(mTabCounterTextView == null || mTabHighlightImage == null){
			return;
		}
		if(unReadFriendCount > 99){
			mTabCounterTextView.setVisibility(View.VISIBLE);
			mTabCounterTextView.setText(TSLProxy.trans("99+"));
			mTabHighlightImage.setVisibility(View.GONE);
		}else{
			if(unReadFriendCount > 0){
				mTabCounterTextView.setText(unReadFriendCount+"");
				mTabCounterTextView.setVisibility(View.VISIBLE);
				mTabHighlightImage.setVisibility(View.GONE);
			}else{
				mTabCounterTextView.setVisibility(View.GONE);
				if(isNeedShowNewFriendsIcon){
					mTabHighlightImage.setVisibility(View.VISIBLE);
				}else{
					mTabHighlightImage.setVisibility(View.GONE);
				}
			}
		}
	}

	private void report(MoContact moContact) {
		if (checkNetwork()) {
			// The chosen reason comes back as MSG_ID_REPORT_SUBMIT through a KWeakTask wrapping
			// this tab.
			AbuseReportDialog.getInstance().report(mContext,MSG_ID_REPORT_SUBMIT, new KWeakTask(this), moContact);
		}
	}

	protected boolean checkNetwork() {
		// When offline, shows the network error dialog and returns false, so callers skip their
		// request.
		if (NetworkStateManager.isConnected()) {
			return true;
		}
		new NetWorkErrorDialog(mContext, false, false).show();
		return false;
	}

	private void doAddBlockOperation(final MoContact moContact) {
		if (checkNetwork()) {
			// Both callbacks post MSG_BLOCK_USER_RESULT, which dismisses this loading bar whatever
			// the outcome.
			mContext.showLoadingBar(null);
			new BlockBlockUsersRequest(new IRequestHandler() {

				@Override
				public void onSucceeded(int arg0, int arg1, Object arg2, AARequestWrapper arg3) {
					new KTask(TabContentContacts.this, MSG_BLOCK_USER_RESULT).PostToUI(moContact);
				}

				@Override
				public void onFailed(int arg0, int arg1, int arg2, AARequestWrapper arg3) {
					new KTask(TabContentContacts.this, MSG_BLOCK_USER_RESULT).PostToUI(null);
				}
			}, moContact.getMonetId()).send();
		}
	}

	/**
	 * Shared between editName and the MSG_EDIT_REMARK_NAME_OK handler. Each rename replaces it
	 * with a new field.
	 */
	private EditText mEditText = null;
	private void editName(MoContact moContact){
		mEditText = new EditText(mContext);
		// EmotionTextWatcher is attached with empty hooks.
		mEditText.addTextChangedListener(new EmotionTextWatcher(mEditText) {
			@Override
			public void onTextChanged1(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged1(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged1(Editable s) {}
		});
		mEditText.setText(moContact.getName());
        // Puts the cursor after the prefilled current name.
        mEditText.setSelection(mEditText.getText().toString().length());
		// OK sends MSG_EDIT_REMARK_NAME_OK with the contact. Two slots are given
		// MSG_EDIT_REMARK_NAME_CANCEL, which handlerTask ignores.
		new ConfirmDialog(this, MSG_EDIT_REMARK_NAME_OK, MSG_EDIT_REMARK_NAME_CANCEL, 0, MSG_EDIT_REMARK_NAME_CANCEL, moContact).Show(mContext,
				TSLProxy.trans("Name"),
				mEditText,
				TSLProxy.trans("OK"),
				TSLProxy.trans("Cancel"),
			    null);
	}

	@Override
	public ArrayList<MoClearSurfaceViewThread.ItemDataNode> getContentClearData() {
		return null;
	}

	@Override
	public MoClearSurfaceViewThread.ItemDataNode getHeadClearData() {
		return null;
	}

	@Override
	public void gotTabPageFocus(){}

	@Override
	public View GetRightButton(){
		return null;
	}

	@Override
	public void inTab(){
	}

	@Override
	public void outTab(){
	}

	@Override
	public void OnActivityResume(){

	}

	@Override
	public void OnActivityStart(){

	}

	@Override
	public void OnActivityStop(){

	}

	@Override
	public void lostTabPageFocus() {
		// Clears the side bar focus of the pinyin list when the tab loses focus, if the list
		// exists.
		if(mPinyinListViewGroup != null)
			mPinyinListViewGroup.lostSideBarFocus();
	}
	
	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> eventList = new ArrayList<Integer>();
		// contact friends updated
		eventList.add(EventType.ID_ON_CONTACTS_FRIENDS_UPDATE);
		// profile changed
		eventList.add(EventType.ID_ON_PROFILE_CHANGED);
		// new unread friend request
		eventList.add(EventType.ID_FRIEND_REQUEST_NEW_UNREAD);
		return eventList;
	}
	
	@Override
	public void onNotify(Object from, int evtId, Object... data) {
		// Each event is reposted as a KTask message and not handled here. Ids without a case are
		// ignored.
		switch (evtId) {
		case EventType.ID_ON_CONTACTS_FRIENDS_UPDATE:
			new KTask(this, MSG_ON_CONTACTS_FRIENDS_UPDATE).PostToUI(null);
			break;
		case EventType.ID_FRIEND_REQUEST_NEW_UNREAD:
			// data[0] must be the unread count as an Integer; handlerTask casts it
			// without a check.
			new KTask(this, MSG_ON_FRIEND_REQUEST_NEW_UNREAD).PostToUI(data[0]);
			break;
		case EventType.ID_ON_PROFILE_CHANGED:
			new KTask(this, MSG_ON_PROFILE_CHANGED).PostToUI(null);
			break;
		}
		
	}
}
