package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.AddressBookManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.PhoneNumberContact;
import fentario.mchatcore.model.contact.AddressBookContact;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.InviteBySmsSearchAdapter;
import fentario.mchatcore.ui.adapter.InviteBySmsSelectorAdapter;
import fentario.mchatcore.ui.view.PinyinListViewGroup;
import fentario.mchatcore.ui.view.SearchListView;
import fentario.mchatcore.util.SendUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Invites address-book contacts who are not users yet: pick them from the list or by search, then
 * the configured invitation text goes to all picked numbers in one SMS.
 */
public class InvitePeopleActivity extends BaseActivity implements ITaskHandler {
	private static final int MSG_ON_INVITE_CONTACTS = 0x2000;
	private static final int REQUEST_SEND_INVITE = 0x2001;

	private PinyinListViewGroup mListView;
	private SearchListView mSearchListView;
	private EditText mSearchEditText;
	private Button mInviteButton;
	private InviteBySmsSelectorAdapter mSelectorAdapter;
	private InviteBySmsSearchAdapter mSearchAdapter;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		setContentView(R.layout.pg_invite_people);

		mListView = (PinyinListViewGroup) findViewById(R.id.invite_people_list);
		mListView.setCacheColorHint(android.R.color.transparent);
		mListView.setEmptyView(findViewById(R.id.invite_people_empty));
		mSelectorAdapter = new InviteBySmsSelectorAdapter(this);
		mListView.setAdapter(mSelectorAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectorAdapter.OnItemClick(position - mListView.getHeaderViewsCount());
				updateInviteButton();
			}
		});

		mSearchListView = (SearchListView) findViewById(R.id.invite_people_search);
		mSearchAdapter = new InviteBySmsSearchAdapter(this);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchListView.resetEmptyStr(TSLProxy.trans("No Result Found."));
		mSearchListView.setOnSearchListViewListener(new SearchListView.OnSearchListViewListener() {
			@Override
			public void onItemClick(Object item) {
				mSelectorAdapter.onItemDataSelect((AddressBookContact) item, true);
				mSearchEditText.setText("");
				updateInviteButton();
			}

			@Override
			public void onClickFadeView() {
				mSearchEditText.setText("");
			}
		});
		mSearchListView.setSearchStatus(false);

		mSearchEditText = (EditText) findViewById(R.id.invite_people_search_edittext);
		mSearchEditText.setHint(TSLProxy.trans("Search"));
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				if (key.length() == 0) {
					mSearchListView.setSearchStatus(false);
				} else {
					if (!mSearchListView.getIsOpen()) {
						mSearchListView.setSearchStatus(true);
					}
					mSearchListView.setFilterKey(key);
				}
			}
		});

		mInviteButton = (Button) findViewById(R.id.invite_people_send);
		mInviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInvite();
			}
		});
		updateInviteButton();

		// Back may close the wait; the list still fills when the candidates arrive.
		showLoadingBar(null, ProgressDialog.STYLE_SPINNER, false, true);
		AddressBookManager.getIns().getInviteContactAsync();
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Invite Friends");
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

	private void updateInviteButton() {
		int count = mSelectorAdapter.getSelectedItems().size();
		mInviteButton.setEnabled(count > 0);
		mInviteButton.setText(count > 0 ? TSLProxy.trans("Invite") + " (" + count + ")" : TSLProxy.trans("Invite"));
	}

	/**
	 * One SMS to every picked number, each number once, with the invitation text filled with the
	 * user's own name.
	 */
	private void sendInvite() {
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tel.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			CoreApp.ShowShortNote(TSLProxy.trans("No SIM Card!"));
			return;
		}
		List<String> numbers = new ArrayList<String>();
		for (AddressBookContact contact : mSelectorAdapter.getSelectedItems()) {
			String number = contact.getRawPhoneNumber();
			if (!Util.isNullOrEmpty(number) && !numbers.contains(number)) {
				numbers.add(number);
			}
		}
		if (numbers.isEmpty()) {
			return;
		}
		MonetPeer2 me = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
		String inviteSms = String.format(SystemConfigManager.getIns().getConfigInvitationObject().getInvitationSMSText(),
				me == null ? "" : me.getName());
		if (!SendUtil.SendSms(this, numbers, inviteSms, REQUEST_SEND_INVITE)) {
			CoreApp.ShowShortNote(TSLProxy.trans("Failed to send invite"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SEND_INVITE) {
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> eventList = super.getEventArrayList();
		// invite candidates loaded from the address book
		eventList.add(EventType.ID_ON_ADDRESS_BOOK_GET_INVITE_SUCCESS);
		return eventList;
	}

	@Override
	public void onNotify(Object source, int eventId, Object... args) {
		if (eventId == EventType.ID_ON_ADDRESS_BOOK_GET_INVITE_SUCCESS) {
			new KTask(this, MSG_ON_INVITE_CONTACTS).PostToUI(args[0]);
		} else {
			super.onNotify(source, eventId, args);
		}
	}

	@Override
	public void handlerTask(int msg, int arg1, int arg2, Object obj) {
		if (msg == MSG_ON_INVITE_CONTACTS) {
			dismissLoadingBar();
			ArrayList<AddressBookContact> contacts = new ArrayList<AddressBookContact>();
			@SuppressWarnings("unchecked")
			List<PhoneNumberContact> phoneContacts = (List<PhoneNumberContact>) obj;
			if (phoneContacts != null) {
				for (PhoneNumberContact phoneContact : phoneContacts) {
					contacts.addAll(phoneContact.getAddressContact());
				}
			}
			mSelectorAdapter.setData(contacts);
			mSelectorAdapter.notifyDataSetChanged();
			mSearchAdapter.setData(contacts);
			mSearchAdapter.notifyDataSetChanged();
			updateInviteButton();
		}
	}
}
