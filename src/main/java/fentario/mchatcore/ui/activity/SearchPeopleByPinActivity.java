/*
 * Lets the user look up another user by PIN and opens the found user's profile. Typing enables
 * Find once the box holds three characters. A Find tap or any editor action from the box runs the
 * same checks, for an empty value, for a connection and for three to nine digits, before calling
 * ContactsManager.searchPeopleByPIN. The reply comes back to fTaskHandler through a KWeakTask; the
 * handler dismisses the loading bar and then opens the profile or shows an alert for the failure
 * code. onDestroy detaches the button and calls dismissLoadingBar in case a search is still
 * pending.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.TSearchPeopleByPIN;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.IProfileActivity;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class SearchPeopleByPinActivity extends BaseActivity implements TextView.OnEditorActionListener {
	private EditText				fInput	= null;
	private Button					fBtAdd	= null;

	/**
	 * Handles only taps on fBtAdd; once onDestroy nulls fBtAdd, no view matches.
	 */
	private View.OnClickListener
									fOnClick	= new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	if (v == fBtAdd) {
																		String pinCode = fInput.getText().toString();
																		// The checks run in order, and the first one that
																		// fails shows its message and stops: empty, offline,
																		// then format. The pattern must match the whole
																		// string as 3 to 9 ASCII digits, so "12345" passes
																		// while "12", "1234567890" and "12a4" are rejected.
																		if (Util.isNullOrEmpty(pinCode)) {
																			CoreApp.ShowAlert(SearchPeopleByPinActivity.this, null,
																					TSLProxy.trans("Please input a valid PIN."), null, null);

																		} else if (!NetworkStateManager.isConnected()) {
																			CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
																		} else if (!(pinCode.matches("[0-9]{3,9}"))) {
																			CoreApp.ShowAlert(SearchPeopleByPinActivity.this, null,
																					TSLProxy.trans("PIN must be numbers between 3-9 digits."), null, null);
																		} else {
																			// The reply reaches fTaskHandler as MSG_SEARCH_PEOPLE_BY_PIN_SUCCESS with a
																			// MonetPeer2, or MSG_SEARCH_PEOPLE_BY_PIN_FAILURE with a TSearchPeopleByPIN
																			// code. The loading bar stays until one of them
																			// arrives.
																			ContactsManager.getIns().searchPeopleByPIN(
																					new KWeakTask(fTaskHandler), pinCode, true);
																			showLoadingBar(TSLProxy.trans("Processing..."));
																		}
																	}
																}
															};

	/**
	 * Receives the search reply: obj is a MonetPeer2 on success and a TSearchPeopleByPIN code on
	 * failure.
	 */
	private ITaskHandler
									fTaskHandler	= new ITaskHandler() {
																@Override
																public void handlerTask(int msgId, int arg1, int arg2, Object obj) {
																	switch (msgId) {
																		case ContactsManager.MSG_SEARCH_PEOPLE_BY_PIN_SUCCESS: {
																			dismissLoadingBar();
																			MonetPeer2 searchResult = (MonetPeer2) obj;

																			StatisticsFactory.getLoginStatIns().addLogObject(
																					new LogObject(IStatisticsConstant.ID_PROFILE_VIEW).putParam(
																							"target_id", searchResult.getMonetId()).putParam("from",
																							"add_by_pin"));

																			Intent monetPeerProfile = new Intent(SearchPeopleByPinActivity.this,
																					ProfileAcitivity.class);
																			// The found id is looked up in the local contacts to
																			// decide whether the profile gets the whole peer
																			// object or just its id.
																			MonetPeer2 thePeer = ContactsManager.getIns().getMonetPeer(
																					searchResult.getMonetId());
																			monetPeerProfile.putExtra("EXT_FROM", "add_by_pin");
																			// A peer not yet in contacts is passed as a whole
																			// object with ACTION_FROM_STRANGER. A known peer is passed
																			// by id with ACTION_FROM_FRIEND.
																			if (thePeer == null) {
																				monetPeerProfile.putExtra("EXT_PEER_OBJECT",
																						searchResult);
																				monetPeerProfile.putExtra("EXT_ACTION_TYPE",
																						IProfileActivity.ACTION_FROM_STRANGER);
																			} else {
																				monetPeerProfile.putExtra("EXT_PEER_ID",
																						searchResult.getMonetId());
																				monetPeerProfile.putExtra("EXT_ACTION_TYPE",
																						IProfileActivity.ACTION_FROM_FRIEND);
																			}

																			startActivity(monetPeerProfile);
																			// Finishing after starting the profile removes the
																			// search screen from the back stack.
																			finish();
																		}
																			break;
																		case ContactsManager.MSG_SEARCH_PEOPLE_BY_PIN_FAILURE: {
																			TSearchPeopleByPIN errorCode = (TSearchPeopleByPIN) obj;
																			// Each failure dismisses the loading bar before the
																			// alert; an unknown error is shown as a connection
																			// note, and a code without a case shows nothing.
																			dismissLoadingBar();

																			switch (errorCode) {
																				case E_IS_USER_SELF: {
																					CoreApp.ShowAlert(SearchPeopleByPinActivity.this, null,
																							TSLProxy.trans("Sorry, you are not allowed to add yourself as friend."),
																							null, null);
																		}
																					break;
																				case E_INVALID_PIN: {

																					// The message quotes the current text of the input
																					// box, which is the PIN just searched unless the
																					// user has edited it since.
																					CoreApp.ShowAlert(
																							SearchPeopleByPinActivity.this,
																							null,
																							String.format(
																									TSLProxy.trans("%s is not valid, Please try another one."),
																									fInput.getText().toString()), null, null);
																		}
																					break;
																				case E_PRIVATE_PIN: {
																					CoreApp.ShowAlert(SearchPeopleByPinActivity.this, null,
																							TSLProxy.trans("Unable to find this user"), null, null);
																		}
																					break;
																				case E_UN_KNOW_ERROR: {
																					CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
																		}
																					break;
																	}
																		}
																		default:
																			break;
																	}
																}
															};

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {

		setContentView(R.layout.pg_add_by_pin);

		fInput = (EditText) findViewById(R.id.sp_add_by_pin_input);
		if (Configs.IsRTL())
			fInput.setGravity(Gravity.RIGHT);

		fInput.setHint(TSLProxy.trans("PIN"));
		fInput.setOnEditorActionListener(this);

		fBtAdd = (Button) findViewById(R.id.sp_add_by_pin_bt);
		fBtAdd.setText(TSLProxy.trans("Find"));
		// the button is clickable only when the input box holds at least 3 characters
		fBtAdd.setEnabled(false);
		fBtAdd.setOnClickListener(fOnClick);

		fInput.addTextChangedListener(new EmotionTextWatcher(fInput) {

			@Override public void onTextChanged1(CharSequence s, int start, int before, int count) {}

			@Override public void beforeTextChanged1(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged1(Editable s) {
				int length = s.length();
				// The current enabled state is checked first, so the button changes only when the
				// length crosses 3: going from 2 to 3 characters enables it and going from 3 to 2
				// disables it. Only the length counts here; the digit check happens on Find.
				if (length >= 3 && !fBtAdd.isEnabled()) {
					fBtAdd.setEnabled(true);
				} else if (length < 3 && fBtAdd.isEnabled()) {
					fBtAdd.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The click listener is detached and the button reference dropped on destroy, then
		// dismissLoadingBar is called in case a search was still pending.
		if (fBtAdd != null) {
			fBtAdd.setOnClickListener(null);
			fBtAdd = null;
		}

		dismissLoadingBar();
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Add by PIN");
	}

	@Override
	protected View getCustomTitle() { return null; }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action from the PIN box, not only one action id, runs the same checks and
		// search as the Find button; returning false leaves the action unconsumed.
		if (v.getId() == R.id.sp_add_by_pin_input) {
			String pinCode = fInput.getText().toString();
			if (Util.isNullOrEmpty(pinCode)) {
				CoreApp.ShowAlert(SearchPeopleByPinActivity.this, null, TSLProxy.trans("Please input a valid PIN."), null,
						null);

			} else if (!NetworkStateManager.isConnected()) {
				CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
			} else if (!(pinCode.matches("[0-9]{3,9}"))) {
				CoreApp.ShowAlert(SearchPeopleByPinActivity.this, null,
						TSLProxy.trans("PIN must be numbers between 3-9 digits."), null, null);
			} else {
				ContactsManager.getIns().searchPeopleByPIN(new KWeakTask(fTaskHandler), pinCode, true);
				showLoadingBar(TSLProxy.trans("Processing..."));
			}
		}
		return false;
	}
}
