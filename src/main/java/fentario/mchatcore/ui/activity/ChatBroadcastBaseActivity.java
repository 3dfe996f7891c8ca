/*
 * Base activity for broadcasting one chat message, or a batch of them, to many contacts picked
 * from a list. The page is built in OnSystemReady once the app reports ready. It offers a
 * multi-select contact list with a Select All header, and a span edit text that shows each chosen
 * contact and also works as a search box, switching the page to a single-pick search list.
 * Subclasses supply the chat page and call startSendMessage. The messages are wrapped in
 * ChatBroadcastMessageNode entries, sent, and watched by a 30 second timeout, while success events
 * mark each entry until all are sent and the page closes. The selected ids and the pending
 * messages are saved in the instance state, and on recreation the selection is reapplied and the
 * messages resent.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.audio.AudioPlayerManager;
import fentario.mchatcore.logic.audio.AudioRecorderManager;
import fentario.mchatcore.logic.audio.OnKeepScreenStatusChange;
import fentario.mchatcore.logic.chat.ChatMessageSendManager;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendBase;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.SelectContactMultiAdapter;
import fentario.mchatcore.ui.adapter.SelectContactSearchAdapter;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapter;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapterNode;
import fentario.mchatcore.ui.adapter.base.OnSelectTooMuch;
import fentario.mchatcore.ui.chat.IChatPage;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.ui.view.ChatInputView;
import fentario.mchatcore.ui.view.ChatRecordTipPopUp;
import fentario.mchatcore.ui.view.ChatRecordWavePopUp;
import fentario.mchatcore.ui.view.MonetPeerSpanEditText;
import fentario.mchatcore.ui.view.PinyinListViewGroup;
import fentario.mchatcore.ui.view.SearchListView;
import fentario.mchatcore.ui.widget.CheckBoxExpend;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Subclasses must implement getIChatPage and onClearUI. Posted tasks come back through
 * handlerTask, the ready callback through OnSystemReady, and Select All header toggles through
 * onCheckedChanged.
 */
public abstract class ChatBroadcastBaseActivity extends BaseActivity implements ITaskHandler, IOnReadyListener, CheckBoxExpend.OnCheckedChangeExpendListener {

	private static final String TAG = "ChatBroadcastBaseActivity";
	/**
	 * The MSG_ ids are task ids posted with KTask and dispatched in handlerTask. MSG_RETRY and
	 * MSG_CANCEL are also handed to ConfirmDialog as the ids for its buttons.
	 */
	private static final int MSG_UPDATE_ACTION_BAR = 8192;
	private static final int MSG_FORCE_CLOSE = 8193;
	private static final int MSG_REFRESH_CHAT_INPUT_VIEW = 8194;
	private static final int MSG_TIME_OUT = 8195;
	private static final int MSG_SEND_SUCCEEDED = 8196;
	private static final int MSG_RETRY = 8197;
	private static final int MSG_CANCEL = 8198;

	// event id notified when a broadcast message was sent successfully
	private static final int EVENT_SEND_SUCCEEDED_BROADCAST = 31;
	
	/**
	 * Bundle keys shared by onSaveInstanceState, onCreateCustom and onRestoreInstanceState.
	 */
	private static final String KEY_SELECTED_USER_ID_ARRAY = "KEY_SELECTED_USER_ID_ARRAY";
	private static final String KEY_LAST_SENDING_MESSAGE = "KEY_LAST_SENDING_MESSAGE";
	
	/**
	 * Messages of the current broadcast, each with its own sent flag. Retries and recreation
	 * resend from this list, and cancelling empties it. It may be replaced by the bundle's list on
	 * recreation, which is why later uses check it for null.
	 */
	private ArrayList<ChatBroadcastMessageNode> mLastMessageArray = new ArrayList<ChatBroadcastMessageNode>();
	/**
	 * Set to false while the search list is open and back to true when multi-select returns, each
	 * time followed by supportInvalidateOptionsMenu.
	 */
	private boolean mEnable = true;
	/**
	 * Delayed MSG_TIME_OUT task from the latest send. onNotify removes it once every message is
	 * sent, and onDestroy removes it as well.
	 */
	private KTask mTimeOutTask;
	/**
	 * Selected ids read back from the bundle. They are applied to the adapter only once the UI
	 * exists.
	 */
	private ArrayList<Integer> mSavedSelectIdArrayList = null;
	private MonetPeerSpanEditText mSpanEditText = null;
	/**
	 * Filtered contacts shared by both adapters. Its size is compared with the selection count to
	 * decide whether Select All shows as checked.
	 */
	private List<MoContact> mMoContactDataArray = null;

	private PinyinListViewGroup mMultiSelectListView = null;
	private SearchListView mSingleSearchSelectListView = null;
	private ChatInputView mInputView = null;
	private ChatRecordWavePopUp mChatRecordWavePopUp = null;
	protected ChatRecordTipPopUp mChatRecordTipPopUp = null;
	private View		mRoot;

	private CheckBoxExpend mCheckAllHeadView = null;

	/**
	 * Current list mode. It drives refreshPageShowEffect and whether the message input is enabled.
	 */
	private TCurrentShowType mCurrentShowType = TCurrentShowType.EShowMultiSelect;
	
	/**
	 * Starts at 100 and is replaced in OnSystemReady by the configured upper limit. It caps both
	 * manual selection and Select All.
	 */
	private int mBroadCastLimited = 100;

	private enum TCurrentShowType {
		EShowMultiSelect,
		EShowSingleSelect
	}

	protected ChatBroadcastBaseActivity() {
	}

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		// On recreation the pending messages come back from the bundle. On a first create the
		// field keeps its empty list.
		if (savedInstanceState != null) {
			// recovery from orientation change
			mLastMessageArray = savedInstanceState.getParcelableArrayList(KEY_LAST_SENDING_MESSAGE);
		}
		// The listener is registered first and readiness is then checked, so the UI is built right
		// away when the app is already ready, and otherwise later from the callback.
		CoreApp.RegsterOnReady(this);
		if (CoreApp.IsReady())
			OnSystemReady();
	}

	@Override
	public void OnSystemReady() {
		// The limit is read before initUI, because initUI passes it to the adapter's
		// setOnSelectTooMuch.
		mBroadCastLimited = SystemConfigManager.getIns().getConfigGeneralObject().getChatBroadcastUpperLimit();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.pg_chat_broadcast);

		mRoot = findViewById(R.id.root);

		initUI();

		// Android calls onRestoreInstanceState after onCreate. If the app was not ready at that
		// point, the UI did not exist yet and the ids were only stored, so they are applied here.
		// If the UI already existed, onRestoreInstanceState applied them itself.
		if (mSavedSelectIdArrayList != null) {
			// recovery from orientation change at select contact page
			if (mSpanEditText != null && mSelectMultiContactAdapter != null) {
				// Each adapter row is compared with each saved id. OnItemClick returning true
				// means the row ended up selected (the list click handler treats it that way), and
				// only then is a span added. The break stops the id scan once this row has
				// matched. Example: with saved ids [5, 9] and a row of id 9, 5 fails, 9 matches,
				// the row is selected and the scan ends.
				for (int position = 0; position < mSelectMultiContactAdapter.getCount(); position++) {
					MoContact mc = mSelectMultiContactAdapter.getItemData(position);
					if (mc != null) {
						for (int monetId : mSavedSelectIdArrayList) {
							if (monetId == mc.getMonetId()) {
								if (mSelectMultiContactAdapter.OnItemClick(position)) {
									mSpanEditText.addSpan(mc.getMonetId(), mc.getName());
								}
								break;
							}
						}
					}
				}
				// Refreshes the Select All check, the input enable state and the title after the
				// bulk selection.
				CheckMsgInputStatusAndTitle();
			}
		}

		new KTask(this, MSG_UPDATE_ACTION_BAR).PostToUI(null);
		
		// recovery from orientation change, resend the message
		if (mLastMessageArray != null && mLastMessageArray.size() > 0) {
			sendAllMessage();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// With the UI built, the current selection is saved. Otherwise the ids restored earlier
		// are passed on, so a second recreation before the app is ready keeps them.
		outState.putIntegerArrayList(KEY_SELECTED_USER_ID_ARRAY,
				mSelectMultiContactAdapter != null ? getSelectedIds() : mSavedSelectIdArrayList);
		if (mLastMessageArray != null) {
			// The entries are written with their sent flags, so a resend after recreation skips
			// the ones already delivered.
			outState.putParcelableArrayList(KEY_LAST_SENDING_MESSAGE, mLastMessageArray);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		mSavedSelectIdArrayList = state.getIntegerArrayList(KEY_SELECTED_USER_ID_ARRAY);

		// This applies the saved ids only when the UI was already built. Otherwise OnSystemReady
		// applies them.
		if (mSavedSelectIdArrayList != null) {
			if (mSpanEditText != null && mSelectMultiContactAdapter != null) {
				for (int position = 0; position < mSelectMultiContactAdapter.getCount(); position++) {
					MoContact mc = mSelectMultiContactAdapter.getItemData(position);
					if (mc != null) {
						for (int monetId : mSavedSelectIdArrayList) {
							if (monetId == mc.getMonetId()) {
								if (mSelectMultiContactAdapter.OnItemClick(position)) {
									mSpanEditText.addSpan(mc.getMonetId(), mc.getName());
								}
								break;
							}
						}
					}
				}
				CheckMsgInputStatusAndTitle();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent.
		setIntent(intent);

		// The page is rebuilt from scratch. clearUI drops the input view, calls the subclass
		// onClearUI and unregisters the event, then initUI creates new adapters and registers the
		// event again, so earlier selections are lost.
		clearUI();
		AudioPlayerManager.getIns().stop();
		initUI();
	}

	@Override
	protected void onRestart() {
		// mInputView is null before the app is ready and after clearUI, hence the null checks in
		// each lifecycle hook.
		if (mInputView != null) {
			mInputView.onRestart();
		}
		super.onRestart();
	}
	
	@Override
	protected void onPause() {
		if (mInputView != null) {
			mInputView.onPause();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (mInputView != null) {
			mInputView.setKeyboardVisible(false, true);
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		// The keep-screen listeners are attached here and detached in onStop, so audio managers
		// reach this activity only while it is started.
		AudioRecorderManager.getIns().setOnKeepScreenStatusChangeListener(mOnKeepScreenStatusChange);
		AudioPlayerManager.getIns().setOnKeepScreenStatusChangeListener(mOnKeepScreenStatusChange);
		new KTask(this, MSG_UPDATE_ACTION_BAR).PostToUI(null);
		if (mInputView != null) {
			mInputView.onStart();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Playback is stopped before the input view gets onStop.
		AudioPlayerManager.getIns().stop();
		if (mInputView != null) {
			mInputView.onStop();
		}
		super.onStop();
		AudioRecorderManager.getIns().setOnKeepScreenStatusChangeListener(null);
		AudioPlayerManager.getIns().setOnKeepScreenStatusChangeListener(null);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the ready listener and cancels a pending timeout so MSG_TIME_OUT cannot fire
		// after destruction, then clears the UI, the broadcast cache and the event registration.
		CoreApp.UnRegsterOnReady(this);
		if (mTimeOutTask != null) {
			CoreApp.getInst().RemoveFromUI(mTimeOutTask);
		}
		clearUI();
		ChatMessagesManager.getIns().clearBroadcastCache();
		AutoEventRegistration.unregisterEvent(EVENT_SEND_SUCCEEDED_BROADCAST, this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Only RESULT_OK results are forwarded to the input view together with their request code.
		switch (resultCode) {
		case Activity.RESULT_OK: {
			mInputView.onActivityResult(reqCode, data);
		}
		default:
			break;
		}
	}

	@Override
	protected String getMainTitle() {
		// Example: with three contacts selected the title is the translated "Broadcast(%s)" filled
		// with "3". Before the adapter exists it is empty.
		if (mSelectMultiContactAdapter != null) {
			ArrayList<MoContact> selectedUserArray = mSelectMultiContactAdapter.getSelectedItems();
			return String.format(TSLProxy.trans("Broadcast(%s)"), String.format("%d", selectedUserArray.size()));
		}
		return "";
	}

	protected ArrayList<Integer> getSelectedIds() {
		// Duplicate ids are dropped by a linear contains check. Example: selected ids 4, 4 and 7
		// give [4, 7]. This requires the adapter to exist.
		ArrayList<Integer> selectedIds = new ArrayList<Integer>();
		for (MoContact mc : mSelectMultiContactAdapter.getSelectedItems()) {
			int monetId = mc.getMonetId();
			if (!selectedIds.contains(monetId))
				selectedIds.add(monetId);
		}
		return selectedIds;
	}

	@Override
	protected void onActionBarUpButtonClick() {
		super.onActionBarUpButtonClick();
		if (mInputView != null) {
			mInputView.setPanelFolded(true);
		}
		Util.hideSoftkeyboard(ChatBroadcastBaseActivity.this);	
		CoreApp.HideSIP(mSpanEditText.getWindowToken());
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes, in order, the search list, the emoticon panel and the action panel, one
		// step per press. Only when none is open does the activity finish. Back is always consumed
		// here and never reaches super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mSingleSearchSelectListView != null && mSingleSearchSelectListView.getIsOpen()) {
				mCurrentShowType = TCurrentShowType.EShowMultiSelect;
				refreshPageShowEffect();
				mEnable = true;
				supportInvalidateOptionsMenu();
				return true;
			}
			
			if (mInputView != null && mInputView.closeEmoticonPanel()) {
				return true;
			}
			
			if (mInputView != null && mInputView.closeActionPanel1()) {
				return true;
			}

			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes keep-screen changes from the audio recorder and player on to setKeepScreenStatus.
	 */
	OnKeepScreenStatusChange mOnKeepScreenStatusChange = new OnKeepScreenStatusChange() {

		@Override
		public void onKeepScreenStatusChange(boolean isKeepScreen) {
			setKeepScreenStatus(isKeepScreen);
		}
	};

	/**
	 * Wires the views, builds the contact list and both adapters, and registers the success event.
	 * It needs setContentView to have run, and is called from OnSystemReady and onNewIntent.
	 */
	private void initUI() {
		IChatPage mIChatPage = getIChatPage();
		mInputView = (ChatInputView) findViewById(R.id.chat_inputview);
		mInputView.init(ChatBroadcastBaseActivity.this, mIChatPage);
		mInputView.setIsSupportContinueRecord(false);
		
		mChatRecordWavePopUp = (ChatRecordWavePopUp) findViewById(R.id.chat_record_wave_layout);
		mChatRecordWavePopUp.init(mIChatPage);

		mChatRecordTipPopUp = (ChatRecordTipPopUp) findViewById(R.id.chat_record_tip_layout);
		mChatRecordTipPopUp.init(mIChatPage);

		mSpanEditText = (MonetPeerSpanEditText) findViewById(R.id.input_edittext);
		mSpanEditText.setOnFocusChangeListener(mEditTextInputFocusChanged);
		mSpanEditText.setOnClickListener(mEditTextInputOnClickListener);
		mSpanEditText.setHint(TSLProxy.trans("Search"));
		// Removing a span from the edit text also deselects that contact in the list.
		mSpanEditText.setOnDeleteItemCallback(new MonetPeerSpanEditText.OnDeleteItemCallback() {
			@Override
			public void delete(int monetId) {
				mSelectMultiContactAdapter.deSelectItemByMonetId(monetId);
				CheckMsgInputStatusAndTitle();
			}
		});
		// Each keyword change filters the search list by the trimmed text, for example " ann "
		// becomes "ann". Contacts whose id is already a span, and nodes with no contact, are left
		// out.
		mSpanEditText.setOnKeywordChanged(new MonetPeerSpanEditText.OnKeywordChanged() {
			@Override
			public void chnged(String filter) {
				mSingleSearchSelectListView.setFilterKey(filter.trim(), new BaseFilterAdapter.OnAppendFilterListener() {
					public boolean onFilter(final BaseFilterAdapterNode<?> node) {
						MoContact mc = (MoContact)node.getContent();
						if(mc!=null)
						{
							return !mSpanEditText.getMonetIdArray().contains(mc.getMonetId());
						}
						return false;
					}
				});
			}
		});
		
		mMultiSelectListView = (PinyinListViewGroup) findViewById(R.id.multiselect_listview);
		mMultiSelectListView.setItemsCanFocus(false);
		
		// In RTL layouts the padding goes on the left, otherwise on the right.
		mCheckAllHeadView = new CheckBoxExpend(ChatBroadcastBaseActivity.this, Configs.IsRTL());
		mCheckAllHeadView.setTitle(TSLProxy.trans("Select All"));
		int checkAllViewPadding = getResources().getDimensionPixelSize(R.dimen.broadcast_select_padding);
		mCheckAllHeadView.setPadding(Configs.IsRTL()?checkAllViewPadding:0, 0, Configs.IsRTL()?0:checkAllViewPadding, 0);
		mCheckAllHeadView.setChecked(false);
		mCheckAllHeadView.setOnCheckedChangeListener(this);
		mMultiSelectListView.addHeaderView(mCheckAllHeadView);
		
		mMultiSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions count the header view, so the header count is subtracted.
				// Example: with one header, a click at position 3 maps to adapter row 2.
				position -= mMultiSelectListView.getHeaderViewsCount();
				MoContact mc = mSelectMultiContactAdapter.getItemData(position);
				if (mc != null) {
					// A true result adds a span and a false one removes it, which keeps the spans
					// in step with the selection.
					if (mSelectMultiContactAdapter.OnItemClick(position)) {
						mSpanEditText.addSpan(mc.getMonetId(), mc.getName());
					}else{
						mSpanEditText.deleteItem(mc.getMonetId());
					}
					CheckMsgInputStatusAndTitle();
				}
			}
		});
		
		// Contacts are de-duplicated by id in a SparseArray, keeping the first occurrence and
		// skipping helper contacts. Blocked ones are dropped next. The SparseArray iterates in
		// ascending key order, so the list reaches the adapters sorted by id.
		ArrayList<MoContact> CommonContactDataArray = ContactsManager.getIns().getMoContacts();
		SparseArray<MoContact> CommonContactMap = new SparseArray<MoContact>();
		for (MoContact mc : CommonContactDataArray) {
			if (CommonContactMap.get(mc.getMonetId()) == null && !mc.getMonetPeer().isMyHelper()) {
				CommonContactMap.put(mc.getMonetId(), mc);
			}
		}
		
		// remove blocked users
		mMoContactDataArray = new ArrayList<MoContact>();
		for (int i = 0; i < CommonContactMap.size(); ++i) {
			MoContact mc = CommonContactMap.get(CommonContactMap.keyAt(i));
			if (!BlockManager.getIns().isBlocked(mc.getMonetId())) {
				mMoContactDataArray.add(mc);
			}
		}
		
		CommonContactMap.clear();
		
		mSelectMultiContactAdapter = new SelectContactMultiAdapter(ChatBroadcastBaseActivity.this);
		// When a selection would go past the limit, the adapter reports the maximum. This logs a
		// statistics event and shows an alert with that number.
		mSelectMultiContactAdapter.setOnSelectTooMuch(mBroadCastLimited, new OnSelectTooMuch() {
			
			@Override
			public void selectTooMuch(int max) {
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_BROADCAST_CONTACT_LIMIT_EXCEEDED_OK));
				CoreApp.ShowAlert(ChatBroadcastBaseActivity.this,
						null,
						String.format(TSLProxy.trans("You can only broadcast to maximum %s contacts at a time."), "" + max),	
						null, null);
			}
		});
		
		// The Select All header is hidden when there are no contacts.
		if (mMoContactDataArray.size() > 0)
			mCheckAllHeadView.setVisibility(View.VISIBLE);
		else
			mCheckAllHeadView.setVisibility(View.GONE);
		
		mSelectMultiContactAdapter.setData(mMoContactDataArray);
		mMultiSelectListView.setAdapter(mSelectMultiContactAdapter);
		
		mSingleSearchSelectListView = (SearchListView) findViewById(R.id.singleselect_listview);
		mSingleSearchSelectListView.setItemsCanFocus(false);
		mSingleSearchSelectListView.setOnSearchListViewListener(new SearchListView.OnSearchListViewListener() {
			
			@Override
			public void onItemClick(Object object) {
				MoContact mc = (MoContact) object;
				for (int position = 0; position < mSelectMultiContactAdapter.getCount(); ++position) {
					MoContact iteratorItem = mSelectMultiContactAdapter.getItemData(position);
					if (iteratorItem != null) {
						if (mc.getMonetId() == iteratorItem.getMonetId()) {
							if(mSelectMultiContactAdapter.OnItemSelect(position, true))
							{
								mSpanEditText.addSpan(iteratorItem.getMonetId(),iteratorItem.getName());
							}
						}
					}
				}
				CheckMsgInputStatusAndTitle();
				refreshPageShowEffect();
			}

			@Override
			public void onClickFadeView() {
				mCurrentShowType = TCurrentShowType.EShowMultiSelect;
				refreshPageShowEffect();
				Util.hideSoftkeyboard(ChatBroadcastBaseActivity.this);	
				CoreApp.HideSIP(mSpanEditText.getWindowToken());
				mEnable = true;
				supportInvalidateOptionsMenu();
			}
		});
		
		SelectContactSearchAdapter searchAdapter = new SelectContactSearchAdapter(ChatBroadcastBaseActivity.this);
		searchAdapter.setData(mMoContactDataArray);
		mSingleSearchSelectListView.setAdapter(searchAdapter);

		refreshPageShowEffect();
		CheckMsgInputStatusAndTitle();

		// ////////////////////////////////////////////////////////////////////////////////////
		/////////////////////// Event register/unregister /////////////////
		// ////////////////////////////////////////////////////////////////////////////////////
		AutoEventRegistration.registerEvent(EVENT_SEND_SUCCEEDED_BROADCAST, this);
	}

	/**
	 * Nulls mInputView after clearing it, which the null checks in the lifecycle hooks depend on.
	 */
	private synchronized void clearUI() {
		if (mInputView != null) {
			mInputView.clear();
			mInputView = null;
		}
		onClearUI();
		AutoEventRegistration.unregisterEvent(EVENT_SEND_SUCCEEDED_BROADCAST, this);
	}

	@Override
	public void onNotify(Object sender, int id, Object... arg) {
		if (id == EVENT_SEND_SUCCEEDED_BROADCAST) {
			AChatMessage2 msg = (AChatMessage2) arg[0];
			for (ChatBroadcastMessageNode node : mLastMessageArray) {
				MoLog.i(TAG, "sender=" + sender + "; ProtocolId=" + node.mMoChatMessage.getProtocolMsgId());
				if (msg.getProtocolMsgId() == node.mMoChatMessage.getProtocolMsgId()) {
					node.mIsSentSuccess = true;
					break;
				}
			}
			
			// Example: with three entries of which two are marked this stays false, and the event
			// for the third entry makes it true.
			boolean hasSentAllSuccess = true;
			for (ChatBroadcastMessageNode node : mLastMessageArray) {
				if (!node.mIsSentSuccess) {
					hasSentAllSuccess = false;
					break;
				}
			}
			
			if (hasSentAllSuccess) {
				MoLog.i(TAG, "notify success");
				CoreApp.getInst().RemoveFromUI(mTimeOutTask);
				new KTask(this, MSG_SEND_SUCCEEDED).PostToUI(null);
				ChatMessagesManager.getIns().clearBroadcastCache();
			}
			
			return;
		}
		super.onNotify(sender, id, arg);
	}

	@Override
	protected boolean onDisconnect(int reason) {
		return super.onDisconnect(reason);
	}

	@Override
	protected void onLoginSuccess(boolean isFirstTime) {
		super.onLoginSuccess(isFirstTime);
	}

	/**
	 * Runs tasks posted with KTask, using the ids declared at the top of the class.
	 */
	@Override
	public void handlerTask(int taskid, int arg1, int arg2, Object obj) {
		switch (taskid) {
		case MSG_UPDATE_ACTION_BAR: {
			UpdateActionBar();
			break;
		}
		case MSG_FORCE_CLOSE: {
			Util.hideSoftkeyboard(ChatBroadcastBaseActivity.this);	
			CoreApp.HideSIP(mSpanEditText.getWindowToken());
			finish();
			break;
		}
		case MSG_REFRESH_CHAT_INPUT_VIEW: {
			mInputView.updateDejaSmileyPanel();
			break;
		}
		case MSG_TIME_OUT: {
			// On timeout, each entry's send is cancelled by protocol id and a Retry/Cancel dialog
			// appears whose buttons post MSG_RETRY or MSG_CANCEL back here. The sent flags are
			// kept, so a retry resends only unsent non-video entries.
			dismissLoadingBar();
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_BROADCAST_FAILED_OK));
			for (ChatBroadcastMessageNode node : mLastMessageArray) {
				TaskV1MessageSendBase.cancelMsgSend(node.mMoChatMessage.getProtocolMsgId());				
			}
			
			new ConfirmDialog(ChatBroadcastBaseActivity.this, MSG_RETRY, MSG_CANCEL, 0,
					MSG_CANCEL, null).Show(ChatBroadcastBaseActivity.this,
							null,
							TSLProxy.trans("Failed to broadcast."),
							TSLProxy.trans("Retry"),
							TSLProxy.trans("Cancel"), null);	
			break;
		}
		case MSG_SEND_SUCCEEDED: {
			dismissLoadingBar();
			Util.hideSoftkeyboard(ChatBroadcastBaseActivity.this);
			CoreApp.HideSIP(mSpanEditText.getWindowToken());				
			finish();
			break;
		}
		case MSG_RETRY: {
			sendAllMessage();
			break;
		}
		case MSG_CANCEL: {
			// Cancelling deletes each message's attachment and empties both the list and the
			// cache, so nothing is resent after recreation.
			for (ChatBroadcastMessageNode node : mLastMessageArray) {
				node.mMoChatMessage.deleteAttachment();
			}
			mLastMessageArray.clear();			
			ChatMessagesManager.getIns().clearBroadcastCache();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Wraps a single message so it goes through the list path.
	 */
	protected void startSendMessage(MoChatMessage messageToSend) {
		ArrayList<MoChatMessage> sendArray = new ArrayList<MoChatMessage>();
		sendArray.add(messageToSend);
		startSendMessage(sendArray);
	}
	
	/**
	 * A null or empty list is ignored. A new list replaces any earlier pending one. The list is
	 * filled before the network check, so the Retry button of the network dialog can send it.
	 */
	protected void startSendMessage(List<MoChatMessage> messageToSend) {
		if (messageToSend == null || messageToSend.size() <= 0) {
			return;
		}
		mLastMessageArray.clear();
		for (MoChatMessage message : messageToSend) {
			mLastMessageArray.add(new ChatBroadcastMessageNode(message));
		}
		if(!checkNetwork()){
			return;
		}
		sendAllMessage();
	}
	
	/**
	 * Checks the network first. If the first entry is a video whose upload has not finished, the
	 * engineer uploads it and calls this method again on success. No timeout starts until that
	 * rerun finds the video transferred and sends the first entry. Every other case sends each
	 * unmarked entry.
	 */
	private void sendAllMessage() {
		
		if (!checkNetwork()) {
			return;
		}		
		
		if (mCheckAllHeadView.isChecked()) {
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_BROADCAST_SELECT_ALL));
		}
		
		boolean stillSending = true;
		// Only the first entry is examined in the video case. Example: an untransferred video
		// leaves stillSending false, so no loading bar or timeout appears before the upload
		// callback.
		if (mLastMessageArray.size() > 0 && mLastMessageArray.get(0).mMoChatMessage instanceof MoChatVideoMessage) {
			ChatBroadcastMessageNode node = mLastMessageArray.get(0);
			final MoChatVideoMessage videoMsg = (MoChatVideoMessage) mLastMessageArray.get(0).mMoChatMessage;
			if (videoMsg.isTransferedOver()) {
				if (!node.mIsSentSuccess) {
					sendMessage(node.mMoChatMessage);
				}
			} else {
			    new ChatBroadcastVideoMessageEngineer(ChatBroadcastBaseActivity.this,
			    		videoMsg, 
						new ChatBroadcastVideoMessageEngineer.OnUploadSuccess() {
							
							@Override
							public void callback() {
								// as the media is already uploaded, just send to others one by one
								sendAllMessage();
							}
						}).startSend();
			    // block for upload and send by VideoMessageEngineer
			    stillSending = false;
			}
		} else {
			stillSending = false;
			// Example: with three entries and the second already marked, the first and third are
			// sent and stillSending becomes true. With all entries marked nothing is sent and no
			// timeout starts.
			for (ChatBroadcastMessageNode node : mLastMessageArray) {
				if (node.mIsSentSuccess) {
					continue;
				}
				sendMessage(node.mMoChatMessage);
				stillSending = true;
			}
		}
		
		// the sending time out check
		if (stillSending) {
			showLoadingBar(TSLProxy.trans("Sending"), false);
			// The field holds the latest timeout task, which onNotify and onDestroy remove. 30000
			// ms is 30 seconds.
			mTimeOutTask = new KTask(ChatBroadcastBaseActivity.this, MSG_TIME_OUT);
			final long TIME_OUT = 30000;
			mTimeOutTask.PostToUI(null, TIME_OUT);			
		}
	}
	
	private void sendMessage(MoChatMessage msgToSend) {
		ChatMessagesManager.getIns().handleSentMessage(msgToSend);
		ChatMessageSendManager.getIns().sendMsgToServer(msgToSend);
	}

	// if network is disconnected, it has shown a notice for the user
	private boolean checkNetwork() {
		// When offline it shows a dialog and returns false. Retry checks again, showing another
		// dialog if still offline, and otherwise calls sendAllMessage. Cancel deletes the
		// attachments and clears the list and cache.
		if (NetworkStateManager.isConnected())
			return true;		
		new NetWorkErrorDialog(ChatBroadcastBaseActivity.this,
				TSLProxy.trans("Retry"),
				TSLProxy.trans("Cancel"))
		.show(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				if(!checkNetwork())
				{
					return;
				}
				sendAllMessage();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {

				for (ChatBroadcastMessageNode node : mLastMessageArray) {
					node.mMoChatMessage.deleteAttachment();			
				}
				mLastMessageArray.clear();			
				ChatMessagesManager.getIns().clearBroadcastCache();
			}
		});		
		return false;
	}

	/**
	 * Example: with a limit of 100, choosing all 40 of 40 contacts, or 100 of 150, marks Select
	 * All as checked. With no contacts, 0 equals 0 and it is checked, though the header is hidden
	 * then.
	 */
	private void CheckMsgInputStatusAndTitle() {
		ArrayList<MoContact> selectedUserArray = mSelectMultiContactAdapter.getSelectedItems();
		if (selectedUserArray.size() >= mBroadCastLimited || selectedUserArray.size() == mMoContactDataArray.size()) {
			mCheckAllHeadView.setChecked(true, false);
		} else {
			mCheckAllHeadView.setChecked(false, false);
		}

		// The input is enabled only in multi-select mode with at least one contact chosen.
		mInputView.setInputEnable(selectedUserArray.size() == 0 || mCurrentShowType != TCurrentShowType.EShowMultiSelect ? false : true);
		UpdateActionBar();
	}
	
	@Override
	public void onCheckedChanged(CheckBoxExpend button, boolean isChecked) {
		if (isChecked) {
			mSelectMultiContactAdapter.setSelectAll(true, mBroadCastLimited);
			ArrayList<MoContact> selectedItems = mSelectMultiContactAdapter.getSelectedItems();
			if (mMoContactDataArray.size() > mBroadCastLimited && selectedItems.size() >= mBroadCastLimited) {
				CoreApp.ShowAlert(ChatBroadcastBaseActivity.this,
						null,
						String.format(TSLProxy.trans("You can only broadcast to maximum %s contacts at a time."), "" + mBroadCastLimited),	
						null, null);
			}
			for (int i = 0; i < selectedItems.size(); i++) {
				MoContact mc = selectedItems.get(i);
				mSpanEditText.addSpan(mc.getMonetId(), mc.getName());
			}
		} else {
			mSelectMultiContactAdapter.setSelectAll(false);
			mSpanEditText.deleteAll();
		}
		CheckMsgInputStatusAndTitle();
	}
	
	/**
	 * Null until initUI. Most methods here use it without a null check.
	 */
	private SelectContactMultiAdapter mSelectMultiContactAdapter = null;
	
	/**
	 * Tapping the edit text switches to search mode, shows the keyboard, clears mEnable and
	 * refreshes the menu. The focus listener below does the same when focus is gained.
	 */
	private View.OnClickListener mEditTextInputOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCurrentShowType = TCurrentShowType.EShowSingleSelect;
			refreshPageShowEffect();
			Util.showSoftKeyboard(ChatBroadcastBaseActivity.this);
			mSpanEditText.requestFocus();
			mEnable = false;
			supportInvalidateOptionsMenu();
		}
	};

	private View.OnFocusChangeListener mEditTextInputFocusChanged = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mCurrentShowType = TCurrentShowType.EShowSingleSelect;
				refreshPageShowEffect();
				Util.showSoftKeyboard(ChatBroadcastBaseActivity.this);
				mSpanEditText.requestFocus();
				mEnable = false;
				supportInvalidateOptionsMenu();
			}
		}
	};

	/*
	 * user select
	 */
	private void refreshPageShowEffect() {
		// Multi-select mode hides the search list, enables the contact list and enables input when
		// something is selected. Search mode leaves the contact list visible but disabled, and
		// disables input.
		if (mCurrentShowType == TCurrentShowType.EShowMultiSelect) {
			mSingleSearchSelectListView.setSearchStatus(false);
			mMultiSelectListView.setVisibility(View.VISIBLE);
			mMultiSelectListView.setEnabled(true);
			mInputView.setInputEnable(mSelectMultiContactAdapter.getSelectedItems().size() == 0 ? false : true);
		} else if (mCurrentShowType == TCurrentShowType.EShowSingleSelect) {
			mMultiSelectListView.setVisibility(View.VISIBLE);
			mSingleSearchSelectListView.setSearchStatus(true);
			mMultiSelectListView.setEnabled(false);
			mInputView.setInputEnable(false);
		}
	}

	/**
	 * Subclass hooks: the chat page given to the input view and record popups, and extra cleanup
	 * run from clearUI.
	 */
	protected abstract IChatPage getIChatPage();

	// when page was destroyed, this method would be called to clear the contents in the page;
	protected abstract void onClearUI();
	
	/**
	 * Returns null after clearUI or before the UI is built.
	 */
	protected ChatInputView getChatInput() {
		return mInputView;
	}
	
	protected ArrayList<MoContact> getSelectedItems() {
		return mSelectMultiContactAdapter.getSelectedItems();
	}
	
	
	/**
	 * Voice button events go to both the wave popup and the tip popup. On a move, only the tip
	 * popup gets the cancel flag.
	 */
	protected void onVoiceButtonTouchUp(boolean cancel) {
		mChatRecordWavePopUp.OnVoiceButtonTouchUp(cancel);
		mChatRecordTipPopUp.OnVoiceButtonTouchUp(cancel);
	}
	
	protected void onVoiceButtonTouchDown() {
		mChatRecordWavePopUp.OnVoiceButtonTouchDown();
		mChatRecordTipPopUp.OnVoiceButtonTouchDown();
	}
	
	protected void onVoiceButtonMove(boolean cancel) {
		mChatRecordWavePopUp.OnVoiceButtonMove();
		mChatRecordTipPopUp.OnVoiceButtonMove(cancel);
	}
	
	protected void setVoiceTipsLayoutVisible(boolean visible) {
		mChatRecordWavePopUp.SetVoiceTipsLayoutVisible(visible);
		mChatRecordTipPopUp.SetVoiceTipsLayoutVisible(visible);
	}
	
	/**
	 * Pairs a message with its sent flag. It is Parcelable so the pending list survives
	 * recreation, with the message written as Serializable and the flag as 1 or 0.
	 */
	static public class ChatBroadcastMessageNode implements Parcelable {

		public MoChatMessage mMoChatMessage = null;
		public boolean mIsSentSuccess = false;

		/**
		 * Fields are read in the same order writeToParcel writes them.
		 */
		private ChatBroadcastMessageNode(Parcel in) {
			this.mMoChatMessage = (MoChatMessage) in.readSerializable();
			mIsSentSuccess = in.readInt()==1;
		}

		public ChatBroadcastMessageNode(MoChatMessage message) {
			mMoChatMessage = message;
			mIsSentSuccess = false;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeSerializable(mMoChatMessage);
			out.writeInt(mIsSentSuccess?1:0);
		}

		/**
		 * Needed by getParcelableArrayList to rebuild the entries from the bundle.
		 */
		public static final Parcelable.Creator<ChatBroadcastMessageNode> CREATOR = new Parcelable.Creator<ChatBroadcastMessageNode>() {

			@Override
			public ChatBroadcastMessageNode createFromParcel(Parcel source) {
				return new ChatBroadcastMessageNode(source);
			}

			@Override
			public ChatBroadcastMessageNode[] newArray(int size) {
				return new ChatBroadcastMessageNode[size];
			}

		};
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

}
