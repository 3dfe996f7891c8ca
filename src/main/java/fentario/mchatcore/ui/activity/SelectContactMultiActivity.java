/*
 * Runs a contact picker whose behaviour comes from a data object parsed from the intent by
 * SelectContactMultiFactory. That object supplies the contacts, any preselected ids, the selection
 * limit, a caps check, a "from" source and the action taken on Next. The UI is built in
 * OnSystemReady, either directly from onCreateCustom or later through the CoreApp ready listener.
 * Two modes, a full pinyin list and a search overlay, are switched by mCurrentShowType and applied
 * in refreshPageShowEffect. The selection lives in SelectContactMultiAdapter and is mirrored as
 * spans in MonetPeerSpanEditText, so each path that changes one also updates the other and the
 * Next button.
 */
package fentario.mchatcore.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.SelectContactMultiAdapter;
import fentario.mchatcore.ui.adapter.SelectContactSearchAdapter;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapter;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapterNode;
import fentario.mchatcore.ui.adapter.base.OnSelectTooMuch;
import fentario.mchatcore.ui.selectmulticontact.SelectContactMultiDataBase;
import fentario.mchatcore.ui.selectmulticontact.SelectContactMultiDataPublicGroupCreate;
import fentario.mchatcore.ui.selectmulticontact.SelectContactMultiFactory;
import fentario.mchatcore.ui.view.MonetPeerSpanEditText;
import fentario.mchatcore.ui.view.PinyinListViewGroup;
import fentario.mchatcore.ui.view.SearchListView;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class SelectContactMultiActivity extends BaseActivity implements
		View.OnClickListener, IOnReadyListener {
	
	/**
	 * EShowMultiSelect shows the full list with the search overlay closed; EShowSingleSelect opens
	 * the search overlay and disables the full list behind it.
	 */
	private enum TCurrentShowType {
		EShowMultiSelect, EShowSingleSelect
	}
	
	/**
	 * Bundle flag written by onSaveInstanceState. onRestoreInstanceState rebuilds the data object
	 * only when this flag is true.
	 */
	private static final String IS_RECYCLE = "IS_RECYCLE";
	
	private MonetPeerSpanEditText mSpanEditText = null;
	private PinyinListViewGroup mMultiSelectListView = null;
	private SearchListView mSingleSearchSelectListView = null;
	private Button mNextButton = null;
	private SelectContactMultiAdapter mSelectMultiContactAdapter = null;
	private TCurrentShowType mCurrentShowType = TCurrentShowType.EShowMultiSelect;

	private SelectContactMultiDataBase mSelectContactMultiData=null;
	
	@Override
	public boolean onKeyDown(int keyid, KeyEvent event) {
		// Back closes an open search overlay first. Otherwise it finishes, except for
		// group-creation data, where back is consumed and does nothing. Both branches return true,
		// so super never handles back.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (this.mSingleSearchSelectListView != null
					&& this.mSingleSearchSelectListView.getIsOpen()) {
				mCurrentShowType = TCurrentShowType.EShowMultiSelect;
				refreshPageShowEffect();
				return true;
			} else {
				if (!(mSelectContactMultiData 
						instanceof SelectContactMultiDataPublicGroupCreate)) {
					this.finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyid, event);
	}

	// for input edit text
	View.OnClickListener mEditTextInputOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap on the edit text shows the keyboard and switches to search mode.
			Util.showSoftKeyboard(SelectContactMultiActivity.this);
			mSpanEditText.requestFocus();
			mCurrentShowType=TCurrentShowType.EShowSingleSelect;
			refreshPageShowEffect();
		}
	};
	
	View.OnFocusChangeListener mEditTextInputFocusChanged=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus switches modes. Losing focus does not return to the full list;
			// back or the fade view does that.
			if(hasFocus) {
				Util.showSoftKeyboard(SelectContactMultiActivity.this);
				mSpanEditText.requestFocus();
				mCurrentShowType=TCurrentShowType.EShowSingleSelect;
				refreshPageShowEffect();
			}
		}
	};
	
	@Override
	public void onClick(View btn) {
		int id = btn.getId();
		if (id == R.id.next_button) {
			ArrayList<MoContact> selectContacts = mSelectMultiContactAdapter
					.getSelectedItems();
			// The ID_GROUP_CHAT_SELECT event is logged only when the data object names a source; it carries that
			// source and the selection count as s.
			if(!Util.isNullOrEmpty(mSelectContactMultiData.getFrom())) {
				StatisticsFactory
				.getLoginStatIns()
				.addLogObject(
						new LogObject(IStatisticsConstant.ID_GROUP_CHAT_SELECT)
								.putParam("from",
										mSelectContactMultiData.getFrom())
						.putParam("s", selectContacts.size()));
			}
				
			// The data object decides what Next does with the chosen contacts.
			mSelectContactMultiData.onSelectContactsNext(this, selectContacts);
		}
		else if(id==R.id.singleselect_fade){
			// Leaves search mode and hides both the soft keyboard and the SIP for the edit text's
			// window.
			mCurrentShowType = TCurrentShowType.EShowMultiSelect;
			refreshPageShowEffect();
			Util.hideSoftkeyboard(this);
			CoreApp.HideSIP(mSpanEditText.getWindowToken());
		}
	}

	@Override
	public void OnSystemReady() {
		// The views and adapters only exist after initUI, so the preselection below must come
		// after it.
		initUI();
		
		// select contacts
		ArrayList<Integer> selectedDatas = mSelectContactMultiData.getSelectedData();
		if (selectedDatas != null && mSpanEditText != null && mSelectMultiContactAdapter != null) {
			for (int i = 0; i < mSelectMultiContactAdapter.getCount(); i++) {
				MoContact mContact = mSelectMultiContactAdapter.getItemData(i);
				if (mContact != null) {
					boolean isTarget = false;
					for (Integer newSelectContactMonetId : selectedDatas) {
						// Each adapter row whose monetId is in the preselected list is passed
						// through OnItemClick. A span is added only when that call returns true.
						// For example, with rows for ids 5 and 9 and a preselected list of [9],
						// only the row for 9 is touched.
						if (newSelectContactMonetId == mContact.getMonetId()) {
							isTarget = true;
							break;
						}
					}
					if (isTarget) {
						if (mSelectMultiContactAdapter
								.OnItemClick(i)) {
							mSpanEditText.addSpan(mContact.getMonetId(),
									mContact.getName());
						}
					}
				}
			}
		}
		refreshPageShowEffect();
		this.updateNextButtonContent();
	}
	
	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		// The data object is parsed before setTheme so the group-creation theme can be chosen. The
		// theme has to be set before initUI inflates the layout.
		mSelectContactMultiData = SelectContactMultiFactory
				.parseDataFromIntent(this.getIntent());
		if(mSelectContactMultiData
				instanceof SelectContactMultiDataPublicGroupCreate) {
			setTheme(R.style.AppTheme_deja_disableHome);
		}
		
		// The listener is registered first, and OnSystemReady is also called directly when CoreApp
		// is already ready.
		CoreApp.RegsterOnReady(this);
		if (CoreApp.IsReady()) {
			OnSystemReady();
		}
	}

	@Override
	protected void onDestroy() {
		CoreApp.UnRegsterOnReady(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Util.hideSoftkeyboard(this);
		if (mSpanEditText != null) {
			CoreApp.HideSIP(mSpanEditText.getWindowToken());
		}
		super.onPause();
	}

	@SuppressLint("UseSparseArrays")
	private void initUI() {
		// setContentView
		setContentView(R.layout.pg_select_multi_contact);

		// set span edit text
		mSpanEditText = (MonetPeerSpanEditText) findViewById(R.id.input_edittext);
		mSpanEditText.setOnFocusChangeListener(mEditTextInputFocusChanged);
		mSpanEditText.setOnClickListener(mEditTextInputOnClickListener);
		mSpanEditText.setHint(TSLProxy.trans("Search"));
		
		// set delete callback
		mSpanEditText
				.setOnDeleteItemCallback(new MonetPeerSpanEditText.OnDeleteItemCallback() {
					@Override
					public void delete(int monetId) {
						// Removing a span deselects the matching adapter row and refreshes the
						// Next label, keeping the two selection views in sync.
						mSelectMultiContactAdapter.deSelectItemByMonetId(monetId);
						updateNextButtonContent();
					}
				});
		
		// set change
		mSpanEditText
				.setOnKeywordChanged(new MonetPeerSpanEditText.OnKeywordChanged() {
					@Override
					public void chnged(String keyword) {
						// The search filter uses the trimmed keyword. onFilter keeps only contacts
						// that have no span yet, so contacts already chosen drop out of the
						// results. Nodes without content are dropped as well.
						String trimedStr = keyword.trim();
						mSingleSearchSelectListView
								.setFilterKey(
										trimedStr,
										new BaseFilterAdapter.OnAppendFilterListener() {
											@Override
											public boolean onFilter(
													BaseFilterAdapterNode<?> node) {
												MoContact content = (MoContact) node
														.getContent();
												if (content != null) {
													if (!mSpanEditText
															.getMonetIdArray()
															.contains(
																	content.getMonetId())) {
														return true;
													} else {
														return false;
													}
												}
												return false;
											}
										});
						
					}
				});

		// set multi select list view
		mMultiSelectListView = (PinyinListViewGroup) findViewById(R.id.multiselect_listview);
		mMultiSelectListView.setItemsCanFocus(false);
		mMultiSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MoContact mContact = mSelectMultiContactAdapter
						.getItemData(position);
				// A null item marks a group divider row; clicks on it are ignored.
				if (mContact == null) {
					// divide group
				} else {
					// If the data object rejects the contact's caps, the click changes nothing.
					if(mSelectContactMultiData.isSupportCaps(
							SelectContactMultiActivity.this,
							mContact.getMonetPeer().getCaps())) {
						// A true result is treated as newly selected and adds a span; false
						// removes this contact's span.
						if (mSelectMultiContactAdapter.OnItemClick(position)) {
							mSpanEditText.addSpan(mContact.getMonetId(),
									mContact.getName());
						}
						else {
							mSpanEditText.deleteItem(mContact.getMonetId());
						}
						updateNextButtonContent();
					}
				}
			}
		});

		TextView mSecondFoldLineView = new TextView(this);
		// The value 59 dp is converted to pixels and rounded. At density 2.0 this gives (int)(118
		// + 0.5) = 118. The same height is used for the footer, the index bar margin and the fade
		// margin.
		mSecondFoldLineView
		.setHeight((int)(59 * Configs.GetScreenDensity() + 0.5f));
		// The footer is not selectable, so it only adds blank space below the last row.
		mMultiSelectListView.addFooterView(mSecondFoldLineView, null, false);
		mMultiSelectListView.setFooterDividersEnabled(false);
		
		// set next button
		mNextButton = (Button) findViewById(R.id.next_button);
		mNextButton.setOnClickListener(this);
		findViewById(R.id.next_button_layout).setOnClickListener(this);

		// prepare adapter
		ArrayList<MoContact> showDatas = mSelectContactMultiData
				.getDisplayMoContactData();
		mSelectMultiContactAdapter = new SelectContactMultiAdapter(this);
		// When a selection would pass getMaxSelect, logs an ID_GROUP_CHAT_CONTACT_LIMIT_EXCEEDED_OK event (only when a source is set)
		// and shows an alert.
		mSelectMultiContactAdapter.setOnSelectTooMuch(mSelectContactMultiData.getMaxSelect(),new OnSelectTooMuch(){
			@Override
			public void selectTooMuch(int maxSelectItemCnt) {
				if(!Util.isNullOrEmpty(mSelectContactMultiData.getFrom())) {
					StatisticsFactory
					.getLoginStatIns()
					.addLogObject(
							new LogObject(IStatisticsConstant.ID_GROUP_CHAT_CONTACT_LIMIT_EXCEEDED_OK)
									.putParam("from",
											mSelectContactMultiData.getFrom()));
				}
				
				CoreApp.ShowAlert(SelectContactMultiActivity.this, null, 
						TSLProxy.trans("Contact Limit Exceeded."), null, null);
			}});
		// The same showDatas list also feeds the search adapter. Search results are matched back
		// to full-list rows by monetId.
		mSelectMultiContactAdapter.setData(showDatas);
		mMultiSelectListView.setAdapter(mSelectMultiContactAdapter);

		mMultiSelectListView
				.setBarMarginBottom((int)(59 * Configs.GetScreenDensity() + 0.5f));

		// set single search select list view
		mSingleSearchSelectListView = (SearchListView) findViewById(R.id.singleselect_listview);
		mSingleSearchSelectListView.setItemsCanFocus(false);
		mSingleSearchSelectListView
				.setFadeMarginBottom((int)(59 * Configs.GetScreenDensity() + 0.5f));
		mSingleSearchSelectListView
				.setOnSearchListViewListener(new SearchListView.OnSearchListViewListener() {
					@Override
					public void onClickFadeView() {
						mSingleSearchSelectListView.setSearchStatus(false);
						Util.hideSoftkeyboard(SelectContactMultiActivity.this);
						CoreApp.HideSIP(mSpanEditText.getWindowToken());
					}

					@Override
					public void onItemClick(Object obj) {
						MoContact contact = (MoContact) obj;
						// Matches the search result to its full-list row by monetId.
						// OnItemSelect(i, true) is used instead of a toggle, and a false result is
						// reported as the contact limit being exceeded.
						for (int i = 0; i < mSelectMultiContactAdapter
								.getCount(); i++) {
							MoContact item = mSelectMultiContactAdapter
									.getItemData(i);
							if (item != null
									&& contact.getMonetId() == item
											.getMonetId()) {
								if(mSelectContactMultiData.isSupportCaps(
										SelectContactMultiActivity.this,
										item.getMonetPeer().getCaps()))
								{
									if (!mSelectMultiContactAdapter
											.OnItemSelect(i, true)) {
										CoreApp.ShowShortNote(TSLProxy
												.trans("Contact Limit Exceeded."));
									} else {
										mSpanEditText.addSpan(item.getMonetId(),
												item.getName());
									}
								}
								// The Next label and the page mode are refreshed for the matched
								// row even when the caps check rejected it.
								updateNextButtonContent();
								refreshPageShowEffect();
							}
						}
					}
				});
		SelectContactSearchAdapter searchAdapter = new SelectContactSearchAdapter(
				this);
		searchAdapter.setData(showDatas);
		mSingleSearchSelectListView.setAdapter(searchAdapter);
		mSingleSearchSelectListView.resetEmptyStr(TSLProxy.trans("No Result Found."));

		refreshPageShowEffect();
		this.updateNextButtonContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// save select data
		if (mSelectMultiContactAdapter != null) {
			// The current selection is stored as ids in the data object, so a restored instance
			// can preselect the same contacts.
			ArrayList<Integer> selectedMonetIds = new ArrayList<Integer>();
			for (MoContact contact : mSelectMultiContactAdapter.getSelectedItems()) {
				selectedMonetIds.add(contact.getMonetPeer().getMonetId());
			}
			mSelectContactMultiData.overWriteSelectData(selectedMonetIds);
		}
				
		// mark as recycled
		outState.putBoolean(IS_RECYCLE, true);
		
		// save my data
		SelectContactMultiFactory.saveInstance(outState,
				mSelectContactMultiData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreateCustom, which may already have selected contacts through
		// OnSystemReady. The contains check stops OnItemClick from toggling them off again. For
		// example, if contact 9 is already a span, its row is skipped.
		if(savedInstanceState.containsKey(IS_RECYCLE)
			&&savedInstanceState.
			getBoolean(IS_RECYCLE)) {
			mSelectContactMultiData = 
					SelectContactMultiFactory.restoreInstance(savedInstanceState);
			
			// select contacts
			ArrayList<Integer> selectedDatas = mSelectContactMultiData.getSelectedData();
			if (selectedDatas != null && mSpanEditText != null && mSelectMultiContactAdapter != null) {
				for (int i = 0; i < mSelectMultiContactAdapter.getCount(); i++) {
					MoContact mContact = mSelectMultiContactAdapter.getItemData(i);
					if (mContact != null) {
						boolean isTarget = false;
						for (Integer newSelectContactMonetId : selectedDatas) {
							if (newSelectContactMonetId == mContact.getMonetId()) {
								isTarget = true;
								break;
							}
						}
						if (isTarget) {
							if (!mSpanEditText.getMonetIdArray().contains(mContact.getMonetId())
									&& mSelectMultiContactAdapter
									.OnItemClick(i)) {
								mSpanEditText.addSpan(mContact.getMonetId(),
										mContact.getName());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Applies the current mode, then enables Next unless the data object forbids an empty
	 * selection and nothing is selected.
	 */
	private void refreshPageShowEffect() {
		if (mCurrentShowType == TCurrentShowType.EShowMultiSelect) {
			mSingleSearchSelectListView.setSearchStatus(false);
			mMultiSelectListView.setVisibility(View.VISIBLE);
			mMultiSelectListView.setEnabled(true);
		} else if (mCurrentShowType == TCurrentShowType.EShowSingleSelect) {
			mMultiSelectListView.setVisibility(View.VISIBLE);
			mSingleSearchSelectListView.setSearchStatus(true);
			mMultiSelectListView.setEnabled(false);
		} 
		
		ArrayList<MoContact> selectedContacts = mSelectMultiContactAdapter
				.getSelectedItems();
		// This parses as (!allow && size <= 0) ? false : true. With allow false: 0 selected
		// disables Next, and 1 selected enables it.
		mNextButton.setEnabled(!mSelectContactMultiData.AllowNoItemSelected()
				&& selectedContacts.size() <= 0 ? false : true);
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Select Contacts");
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; all others are ignored.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == CreateGroupChatActivity.MSG_ON_CREATE_GROUP_SUCCESS) {
			// If the extra is missing, the group id defaults to 0.
			long groupId = data.getLongExtra(
					"KEY_GROUP_CHAT_SESSION_GROUP_ID", 0);
			MoLog.d("newgroup", "groupChatGroupId = " + groupId);
			Intent intent_chat = new Intent(this, ChatActivity.class);
			// CLEAR_TOP together with SINGLE_TOP makes an existing ChatActivity in the task
			// receive this intent instead of a new one being stacked. This picker then finishes.
			intent_chat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent_chat.putExtra("EXT_CHAT_GROUP_ID", groupId);
			startActivity(intent_chat);
			finish();
		} 
	}
	
	@Override
	protected void onActionBarUpButtonClick() {
		super.onActionBarUpButtonClick();
		this.finish();
	}
	
	private void updateNextButtonContent() {
		StringBuffer contents = new StringBuffer();
		ArrayList<MoContact> selectedContacts = mSelectMultiContactAdapter
				.getSelectedItems();

		for (MoContact contact : selectedContacts) {
			contents.append(contact.getName());
			contents.append(";");
		}
		
		// The selection count goes into the translated "Next(%s)" format, so 3 selected contacts
		// give "Next(3)". The enable rule matches refreshPageShowEffect.
		mNextButton.setText(String.format(TSLProxy.trans("Next(%s)"), String
				.format("%d", selectedContacts.size())));
		mNextButton.setEnabled(mSelectContactMultiData.AllowNoItemSelected()
				|| selectedContacts.size() > 0 ? true : false);
	}
}
