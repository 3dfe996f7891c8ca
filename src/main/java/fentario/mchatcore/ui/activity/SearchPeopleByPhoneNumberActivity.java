/*
 * Lets the user pick a country and type a local phone number, then looks up the matching user on
 * the server and opens their profile. onCreateCustom loads the country list and preselects the
 * preferred country, and onActivityResult replaces that choice when the country picker returns.
 * The Find button or the keyboard's next action runs onClick, which strips one leading zero,
 * validates the number against the selected CountryInfo, prefixes its country code and starts the
 * search. The reply and the private progress messages all arrive in handlerTask, which closes the
 * dialog and then opens the profile or shows an error or an SMS invite offer.
 */
package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.country.CountryManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.TSearchPeopleByPhoneNumber;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.CountryInfo;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.IProfileActivity;
import fentario.mchatcore.util.SendUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class SearchPeopleByPhoneNumberActivity extends BaseActivity implements View.OnClickListener, ITaskHandler,
		TextView.OnEditorActionListener {

	/**
	 * Private message ids, posted back to this activity through KTask.PostToUI and handled in
	 * handlerTask next to the ContactsManager reply ids, so that the progress dialog is shown and
	 * dismissed from one place.
	 */
	private static final int	MSG_ON_SHOW_PROGRESS_BAR		= 0x2000;
	private static final int	MSG_ON_DISMISS_PROGRESS_BAR	= 0x2001;
	private ProgressDialog		mPgDialog										= null;
	private TextView				mCountryCodeTextView				= null;
	private Button					mAddPhoneFriends						= null;
	private EditText				mPhoneNumberEdit						= null;

	/**
	 * Request code used when starting SelectCountryActivity; onActivityResult handles only results
	 * carrying it and passes all others to the superclass.
	 */
	public static final int		SELECT_COUNTRY							= 0x2002;

	/**
	 * The countries the user can pick from, and the index of the selected one; the length filter,
	 * the validation, the dialed prefix and the country label all come from
	 * fCountries[fSelectedIdx].
	 */
	private CountryInfo[]		fCountries									= null;
	private int									fSelectedIdx								= 0;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		// custom layout
		setContentView(R.layout.add_phone_friends_by_phone_number);
		mPhoneNumberEdit = (EditText) findViewById(R.id.addFriendsInputNumber);
		mPhoneNumberEdit.setHint(TSLProxy.trans("Phone Number"));
		mPhoneNumberEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mPhoneNumberEdit.setOnEditorActionListener(this);
		if (Configs.IsRTL())
			mPhoneNumberEdit.setGravity(Gravity.RIGHT);
		else
			mPhoneNumberEdit.setGravity(Gravity.LEFT);
		mPhoneNumberEdit.addTextChangedListener(new EmotionTextWatcher(mPhoneNumberEdit) {
			@Override
			public void onTextChanged1(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged1(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged1(Editable s) {
				String text = s.toString();
				// Non-empty text enables Find and an empty box disables it.
				if (text.length() > 0) {
					mAddPhoneFriends.setEnabled(true);
					// A leading zero is stripped before the search, so it gets one extra
					// character. Example: with a max MSISDN length of 9, "0" plus 9 digits fits in
					// 10 characters, while a number without the zero is capped at 9.
					if (text.startsWith("0")) {
						InputFilter[] FilterArray = new InputFilter[1];
						FilterArray[0] = new InputFilter.LengthFilter(fCountries[fSelectedIdx].getMaxMsisdnLength() + 1);
						mPhoneNumberEdit.setFilters(FilterArray);
					} else {
						InputFilter[] FilterArray = new InputFilter[1];
						FilterArray[0] = new InputFilter.LengthFilter(fCountries[fSelectedIdx].getMaxMsisdnLength());
						mPhoneNumberEdit.setFilters(FilterArray);
					}
				} else {
					mAddPhoneFriends.setEnabled(false);
				}
			}
		});
		mCountryCodeTextView = (TextView) findViewById(R.id.addFriendsLabelCountryCode);
		mCountryCodeTextView.setOnClickListener(this);
		mAddPhoneFriends = (Button) findViewById(R.id.addFriends);
		mAddPhoneFriends.setText(TSLProxy.trans("Find"));
		mAddPhoneFriends.setOnClickListener(this);
		if (mPhoneNumberEdit.getText().length() == 0)
			mAddPhoneFriends.setEnabled(false);
		// The preferred country is matched by country id; if none matches, fSelectedIdx stays 0
		// and the label and its tag are left unset.
		fCountries = CountryManager.getBuildingCountries();

		String fDefaultCountryId = Configs.GetPreferedCountryName();

		for (int i = 0; i < fCountries.length; i++) {
			if (fDefaultCountryId.equals(fCountries[i].getCountryId())) {
				fSelectedIdx = i;
				mCountryCodeTextView.setText(fCountries[i].getCountryId() + " +" + fCountries[i].getCountryCode());
				mCountryCodeTextView.setTag(i);
				break;
			}

		}
	}

	@Override
	protected void onStart() {
		// Keeps the soft keyboard visible whenever the activity starts, before the superclass
		// onStart runs.
		checkPhoneContactAllow();
		super.onStart();
	}

	@Override
	protected void onStop() {
		// close the progress dialog
		KTask task = new KTask(this, MSG_ON_DISMISS_PROGRESS_BAR);
		task.PostToUI(null);
		super.onStop();
	}

	private void checkPhoneContactAllow() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_COUNTRY) {
			if (resultCode != RESULT_OK) {
				return;
			}

			// The picker may send back its own country list; when it does, that list replaces
			// fCountries, so the index found below refers to the new array.
			Parcelable[] partCountries = data.getParcelableArrayExtra("EXT_COUNTRY_LIST");
			if (partCountries != null) {
				fCountries = Arrays.copyOf(partCountries, partCountries.length, CountryInfo[].class);
			}

			CountryInfo selectCountry = (CountryInfo) data.getParcelableExtra("EXT_SELECTED_COUNTRY_CODE");
			// The returned country is matched by both code and name, so two entries sharing a code
			// are told apart; if nothing matches, fSelectedIdx keeps its earlier value.
			for (int i = 0; i < fCountries.length; i++) {
				if (selectCountry.getCountryCode() == fCountries[i].getCountryCode()
						&& (selectCountry.getCountryName().equals(fCountries[i].getCountryName()))) {
					fSelectedIdx = i;
					break;
				}
			}

			if (fSelectedIdx < 0) {
				fSelectedIdx = 0;
			}
			mCountryCodeTextView.setText((fCountries[fSelectedIdx].getCountryId() + " +" + fCountries[fSelectedIdx]
					.getCountryCode()));
			// Clearing the box runs the text watcher with empty text, which disables Find but sets
			// no filter, so the new country's plain maximum length is set here explicitly.
			mPhoneNumberEdit.setText("");
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(fCountries[fSelectedIdx].getMaxMsisdnLength());
			mPhoneNumberEdit.setFilters(FilterArray);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addFriends) {
			// The network check comes first, so an offline tap only shows a note and never
			// validates the number.
			if (NetworkStateManager.isConnected()) {
				if (fCountries == null || mPhoneNumberEdit == null) {
					return;
				}

				String inputNumber = "";
				// One leading zero is dropped before validation and search. Example: country code
				// 49 and input "01701234" give "1701234", which addPhoneNumber sends as
				// "491701234".
				if (mPhoneNumberEdit.getText().toString().startsWith("0")) {
					inputNumber = mPhoneNumberEdit.getText().toString().substring(1);

				} else {
					inputNumber = mPhoneNumberEdit.getText().toString();
				}

				boolean isValidate = fCountries[fSelectedIdx].judgePhoneNumber(inputNumber);

				if (isValidate) {
					addPhoneNumber(inputNumber);
				} else {
					CoreApp.ShowAlert(this, null, TSLProxy.trans("Please enter a valid phone number"), null, null);
				}
			} else {
				CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
			}
		} else if (v.getId() == R.id.addFriendsLabelCountryCode) {
			if (fCountries == null) {
				return;
			}
			Intent i = new Intent(this, SelectCountryActivity.class);
			// The current country is passed to the picker as the current selection; the reply
			// comes back in onActivityResult under SELECT_COUNTRY.
			i.putExtra("EXT_SELECTED_COUNTRY_CODE", fCountries[fSelectedIdx]);
			startActivityForResult(i, SELECT_COUNTRY);
		}
	}

	private void addPhoneNumber(String phone) {
		// The number sent has the country code in front but no plus sign, and it is logged in that
		// form before the request goes out.
		String phoneNumber = String.valueOf(fCountries[fSelectedIdx].getCountryCode()) + phone; // without "+"

		StatisticsFactory.getLoginStatIns().addLogObject(
				new LogObject(IStatisticsConstant.ID_ADD_CONTACTS_ADD_BY_PHONE).putParam("phone", phoneNumber));

		// The reply reaches handlerTask as MSG_SEARCH_PEOPLE_BY_PHONE_NUMBER_SUCCESS with a peer, or MSG_SEARCH_PEOPLE_BY_PHONE_NUMBER_FAILURE with a
		// TSearchPeopleByPhoneNumber code.
		ContactsManager.getIns().searchPeopleByPhoneNumber(new KWeakTask(this), phoneNumber, true);
		// The progress dialog is shown through a posted message; both reply branches in
		// handlerTask post the matching dismiss message.
		final KTask task = new KTask(this, MSG_ON_SHOW_PROGRESS_BAR);
		task.PostToUI(null);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's next action acts as a Find tap and is consumed; other actions fall
		// through to default handling.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			onClick(mAddPhoneFriends);
			return true;
		}
		return false;
	}

	@Override
	public void handlerTask(int msgId, int arg1, int arg2, Object data) {
		switch (msgId) {
			case ContactsManager.MSG_SEARCH_PEOPLE_BY_PHONE_NUMBER_SUCCESS: {
				// The dialog is closed before the data is checked, so a reply without a MonetPeer2
				// just ends the wait and leaves the user on this screen.
				KTask task = new KTask(this, MSG_ON_DISMISS_PROGRESS_BAR);
				task.PostToUI(null);
				if (data != null && data instanceof MonetPeer2) {
					MonetPeer2 peer = (MonetPeer2) data;

					Intent intent = new Intent(this, ProfileAcitivity.class);
					intent.putExtra("EXT_FROM", "add_by_msisdn");
					// A peer not yet in contacts is passed as a whole object with ACTION_FROM_STRANGER. A
					// known peer is passed by id with ACTION_FROM_FRIEND.
					if (ContactsManager.getIns().getMonetPeer(peer.getMonetId()) == null) {
						intent.putExtra("EXT_PEER_OBJECT", peer);
						intent.putExtra("EXT_ACTION_TYPE", IProfileActivity.ACTION_FROM_STRANGER);
					} else {
						intent.putExtra("EXT_PEER_ID", peer.getMonetId());
						intent.putExtra("EXT_ACTION_TYPE", IProfileActivity.ACTION_FROM_FRIEND);
					}

					StatisticsFactory.getLoginStatIns().addLogObject(
							new LogObject(IStatisticsConstant.ID_PROFILE_VIEW).putParam("from", "add_by_msisdn").putParam(
									"target_id", peer.getMonetId()));

					startActivity(intent);
					// Finishing after starting the profile removes this screen from the back
					// stack, so going back from the profile skips the search.
					finish();
				}
			}
				break;
			case ContactsManager.MSG_SEARCH_PEOPLE_BY_PHONE_NUMBER_FAILURE: {
				// Every failure closes the dialog before a message is chosen; an unknown-error
				// code is shown as a connection note, and a code without a case shows nothing.
				TSearchPeopleByPhoneNumber error = (TSearchPeopleByPhoneNumber) data;
				KTask task = new KTask(this, MSG_ON_DISMISS_PROGRESS_BAR);
				task.PostToUI(null);
				switch (error) {
					case E_IS_USER_SELF:
						CoreApp.ShowAlert(this, null, TSLProxy.trans("Sorry, you are not allowed to add yourself as friend."),
								null, null);
						break;
					case E_INVALID_PHONE_NUMBER:
						CoreApp.ShowAlert(this, null, TSLProxy.trans("Please enter a valid phone number"), null, null);
						break;
					case E_PRIVATE_PHONE_NUMBER:
						CoreApp.ShowAlert(this, null, TSLProxy.trans("Unable to find this user"), null, null);
						break;
					case E_UNREGISTERED_PHONE_NUMBER:
						// For an unregistered number the alert shows it with a space after the
						// code, e.g. "+49 1701234", and the first listener passed here offers an
						// SMS invite.
						CoreApp.ShowAlert(this, "", String.format(TSLProxy.trans("%s is not a %s User"),
								getDisPlayPhoneNumber(true), Configs.GetAppName()), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								TelephonyManager tel = (TelephonyManager) CoreApp.getInst().getSystemService(
										Context.TELEPHONY_SERVICE);
								// The invite is sent only when a SIM is present and a number can
								// be built; the SMS goes to the form without a space, e.g.
								// "+491701234".
								if (tel.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
									if (Util.isNullOrEmpty(getDisPlayPhoneNumber(false))) {
										CoreApp.ShowShortNote(TSLProxy.trans("Failed to send invite"));
										return;
									}
									String mInviteSms = "";
									// The configured invitation text is formatted with the user's
									// own PIN when the app name contains this literal, and with
									// the user's own name otherwise; both come from the signed-in
									// user's own contact entry.
									if (Configs.GetAppName().contains("Shabik")) {
										mInviteSms = String.format(SystemConfigManager.getIns().getConfigInvitationObject()
												.getInvitationSMSText(),
												ContactsManager.getIns().getMonetPeer(Configs.GetUserId()).getPIN());

									} else {
										mInviteSms = String.format(SystemConfigManager.getIns().getConfigInvitationObject()
												.getInvitationSMSText(),
												ContactsManager.getIns().getMonetPeer(Configs.GetUserId()).getName());
									}
									SendUtil.SendSms(SearchPeopleByPhoneNumberActivity.this, getDisPlayPhoneNumber(false),
											mInviteSms, 100);
								} else {
									CoreApp.ShowShortNote(TSLProxy.trans("No SIM Card!"));
								}
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}, TSLProxy.trans("Invite Friends"), null);
						break;
					case E_UN_KNOW_ERROR:
						CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
						break;
					default:
						break;
				}

			}
				break;
			case MSG_ON_SHOW_PROGRESS_BAR:
				// The dialog is indeterminate and not cancelable, so it stays until the dismiss
				// message arrives; the reference is kept for that dismissal.
				mPgDialog = ProgressDialog.show(this, "", TSLProxy.trans("Processing..."), true, false);
				break;
			case MSG_ON_DISMISS_PROGRESS_BAR:
				// Clearing the reference makes a second dismiss, such as the one from onStop after
				// a reply, do nothing.
				if (mPgDialog != null) {
					mPgDialog.dismiss();
					mPgDialog = null;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Rebuilds the number from the box's current text with the same leading-zero rule as onClick,
	 * adding "+" and the country code, with a space after the code when space is true.
	 */
	private String getDisPlayPhoneNumber(boolean space) {
		String inputNumber;
		if (mPhoneNumberEdit.getText().toString().startsWith("0")) {
			inputNumber = mPhoneNumberEdit.getText().toString().substring(1);
		} else {
			inputNumber = mPhoneNumberEdit.getText().toString();
		}
		return "+" + String.valueOf(fCountries[fSelectedIdx].getCountryCode()) + (space == true ? " " : "") + inputNumber;
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Add by Phone Number");
	}

	@Override
	protected void onActionBarUpButtonClick() {
		finish();
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}
}
