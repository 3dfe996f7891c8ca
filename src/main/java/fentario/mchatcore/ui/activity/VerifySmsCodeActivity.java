/*
 * Runs the phone-number verification screen. A code typed to its full configured length, entered
 * with the Done key or taken from an incoming SMS is sent to the server. On success the returned
 * credentials and token are stored, and the user goes either to profile setup or through login to
 * the main screen. Network callbacks never touch views; they post KTask ids that handlerTask
 * dispatches. A persisted LoginVerifyDataNode holds the resend countdown and the wrong-attempt
 * count, and refreshViewShow turns these into button states, a CountDownTimer and an input lock
 * after five wrong codes.
 */
package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.SmsBroadcastReceiver;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.logic.login.LoginLogicManager;
import fentario.mchatcore.logic.login.LoginVerifyDataEngine;
import fentario.mchatcore.logic.login.LoginVerifyDataNode;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.QualityStatisticsFactory;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.model.statistics.BaseQualityObject;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.HttpResponseCode;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountRequestVcodeCallRequest;
import fentario.mchatcore.net.http.fun.AccountRequestVcodeRequest;
import fentario.mchatcore.net.http.fun.AccountVerifyPhoneNumberRequest;
import fentario.mchatcore.net.http.fun.ProfileGetSettingsRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.ui.main.MainActivitySP;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.TimeUtil;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own SMS listener, click listener, task handler and editor-action listener,
 * so every event source funnels back into methods of this one object.
 */
public class VerifySmsCodeActivity extends BaseActivity implements SmsBroadcastReceiver.OnReceiveSmsListener, View.OnClickListener,
		ITaskHandler, TextView.OnEditorActionListener
{
	/**
	 * Boolean intent extra; when true, onCreateCustom skips the first refreshViewShow, so no
	 * countdown is started and mIsShowHelpMenu stays true.
	 */
	public static final String EXT_IS_VERIFIED_FAILED = "EXT_IS_VERIFIED_FAILED";

	/**
	 * Task ids passed to KTask and matched in handlerTask; they only need to be distinct from each
	 * other.
	 */
	private static final int MSG_ON_VERIFIED = 8192;
	private static final int MSG_ON_LOGIN_SUCCESS = 8193;
	private static final int MSG_ON_DISCONNECT = 8194;
	private static final int MSG_ON_RESENT_SUCCESS = 8195;
	private static final int MSG_ON_RESENT_FAILED = 8196;
	private static final int MSG_ON_RESENT_BUTTON_CLICK = 8197;
	private static final int MSG_ON_NETWORK_OFFLINE = 8198;
	private static final int MSG_ON_NETWORK_CONNECTED = 8199;
	private static final int MSG_ON_VOICE_CALL_OK = 8200;
	private static final int MSG_ON_VOICE_CALL_RESENT = 8201;
	private static final int MSG_START_VERIFY_CODE = 8202;
	private static final int MSG_ON_VOICE_CALL_RESENT_FAILED = 8203;

	private Button mResendButton = null;
	private Button mCallMeButton = null;
	private TextView mTxtReInputNum = null;
	private EditText mVerifyCodeEditText = null;
	private ProgressDialog mPgDialog = null;
	private NetWorkErrorDialog mNetWorkDialog = null;
	private CountDownTimer mCountDownTimer = null;

	private String mTitle = null;
	/**
	 * Seconds left before Resend and Call Me are enabled; each timer tick overwrites it.
	 */
	private int mCountDownTime = 0;
	/**
	 * Holds the resend countdown and mVerifyCodeTimes; every change is written back through
	 * LoginVerifyDataEngine.updateData.
	 */
	LoginVerifyDataNode mVerifyDataNode = null;

	/**
	 * Cleared on a normal entry and set again when the countdown ends; refreshViewShow then
	 * requests an options-menu rebuild.
	 */
	private boolean mIsShowHelpMenu = true;
	private SmsBroadcastReceiver mSmsBroadcastReceiver;
	/**
	 * True between onStart and onStop; incoming SMS are auto-submitted only while it is set.
	 */
	private boolean mIsInForeground = false;
	/**
	 * Last code sent to the server; a repeat of the same code is ignored until a response clears
	 * it. For example, the watcher submitting at full length and then the Done key firing gives
	 * only one request.
	 */
	private String mCurrentVerifyCode = "";

	public VerifySmsCodeActivity()
	{
		// Created once with this activity as listener; registration happens per visible period in
		// onStart and onStop.
		mSmsBroadcastReceiver = new SmsBroadcastReceiver(this);
	}

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		FileUtil.writeLog(CacheLog.getNavigationLogFile(), "goto VerifySmsCodeActivity this.getIntent().getFlags() = " + getIntent().getFlags());

		// Without a verify session id, a country code, or a phone number, the activity finishes
		// before any layout is set, so nothing below runs.
		String sessionId = Configs.GetVerifySessionId();
		if (Util.isNullOrEmpty(sessionId) ||
				Configs.getPreferedCountryCode() == 0 ||
				Util.isNullOrEmpty(Configs.getPhoneNumber()))
		{
			this.finish();
			return;
		}

		setContentView(Configs.IsRTL() ? R.layout.verify_sms_code_rtl : R.layout.verify_sms_code);

		// Only the value 1 shows the Call Me button and its hint; a missing extra defaults to 0
		// and hides it.
		int isCallOptionAvailable = getIntent().getIntExtra("EXT_IS_CALL_OPTION_AVAILABLE", 0);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		mVerifyDataNode = LoginVerifyDataEngine.getInstance().getDefaultDataNode(this);
		// With no data node the countdown starts at 0.
		mCountDownTime = (null != mVerifyDataNode) ? mVerifyDataNode.getLeaveResendSec() : 0;

		// Builds the title from country code and number, e.g. 1 and "5550100" give "+1 5550100".
		mTitle = "+" + String.valueOf(Configs.getPreferedCountryCode()) + " " + Configs.getPhoneNumber();

		mVerifyCodeEditText = (EditText) this.findViewById(R.id.verifyEditAuthorizationCode);
		mVerifyCodeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mVerifyCodeEditText.setOnEditorActionListener(this);
		// Caps input at the configured code length, the same length at which the watcher
		// auto-submits, so typing cannot run past the submit point.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(Configs.getSmsVerifyCodeLength());
		mVerifyCodeEditText.setFilters(FilterArray);
		mVerifyCodeEditText.addTextChangedListener(new EmotionTextWatcher(mVerifyCodeEditText)
		{
			@Override
			public void afterTextChanged1(Editable s) {
				String strVerifyCode = s.toString();
				int iLen = s.length();
				// Submits as soon as the text reaches full length. For length 4, typing the fourth
				// digit calls verifyCode, and deleting one digit and retyping it submits again.
				if (iLen == Configs.getSmsVerifyCodeLength())
				{
					verifyCode(strVerifyCode);
				}
			}

			@Override
			public void beforeTextChanged1(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged1(CharSequence s, int start, int before, int count) {

			}
		});

		mTxtReInputNum = (TextView) this.findViewById(R.id.verifyReinputPhoneNumber);
		mTxtReInputNum.setText(TSLProxy.trans("Entered a wrong phone number?"));
		mTxtReInputNum.setOnClickListener(this);
		TextView verifyHintLabel = (TextView) this.findViewById(R.id.verifySmsLabelHint);
		verifyHintLabel.setText(TSLProxy.trans("Enter the authorisation code sent to you via SMS"));

		mResendButton = (Button) this.findViewById(R.id.verifyResend);
		mResendButton.setText(TSLProxy.trans("Resend Code"));
		mResendButton.setOnClickListener(this);

		mCallMeButton = (Button) this.findViewById(R.id.voice_call_button);
		mCallMeButton.setText(TSLProxy.trans("Call Me"));
		mCallMeButton.setOnClickListener(this);

		if (isCallOptionAvailable == 1) {
			this.mCallMeButton.setVisibility(View.VISIBLE);
			TextView  mCantReceiveTV = (TextView) this.findViewById(R.id.verifycantreceivecode);
			mCantReceiveTV.setText(TSLProxy.trans("Can't receive the code?") +
					TSLProxy.trans("Tap \"Call Me\" and hear it"));
		} else {
			this.mCallMeButton.setVisibility(View.GONE);
			TextView  mCantReceiveTV = (TextView) this.findViewById(R.id.verifycantreceivecode);
			mCantReceiveTV.setText(TSLProxy.trans("Can't receive the code?"));
		}

		// Only a normal entry clears the help-menu flag and builds the initial button and timer
		// state.
		boolean bIsVerifiedFailed = getIntent().getBooleanExtra(EXT_IS_VERIFIED_FAILED, false);
		if (!bIsVerifiedFailed) {
			mIsShowHelpMenu = false;
			refreshViewShow();
		}
	}

	/**
	 * Rebuilds all countdown-dependent state. It re-reads the remaining seconds from the data
	 * node, so each call restarts from the persisted value rather than from the last tick.
	 */
	private void refreshViewShow() {
		mCountDownTime = mVerifyDataNode.getLeaveResendSec();
		// The wrong-number link is hidden only while a countdown runs and fewer than five wrong
		// codes were entered. With 30 s left and five failures it is still visible.
		if (mCountDownTime > 0 && mVerifyDataNode.mVerifyCodeTimes < 5) {
			mTxtReInputNum.setVisibility(View.GONE);
		} else {
			mTxtReInputNum.setVisibility(View.VISIBLE);
		}

		if (mCountDownTime > 0) {
			mResendButton.setEnabled(false);
			// Seconds are multiplied by 1000 because the formatter takes milliseconds.
			mResendButton.setText(TSLProxy.trans("Resend Code") + " (" + TimeUtil.getFormatTimeWithHMS(mCountDownTime * 1000) + ")");

			mCallMeButton.setEnabled(false);
			mCallMeButton.setText(TSLProxy.trans("Call Me") + " (" + TimeUtil.getFormatTimeWithHMS(mCountDownTime * 1000) + ")");
		}
		else {
			mResendButton.setEnabled(true);
			mResendButton.setText(TSLProxy.trans("Resend Code"));

			mCallMeButton.setEnabled(true);
			mCallMeButton.setText(TSLProxy.trans("Call Me"));
		}

		// after too many wrong codes the input is locked
		if (mVerifyDataNode.mVerifyCodeTimes >= 5) {
			mVerifyCodeEditText.setEnabled(false);
			mVerifyCodeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_wrongentry);
		} else {
			mVerifyCodeEditText.setEnabled(true);
			mVerifyCodeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		if (mCountDownTime > 0) {
			// Any running timer is cancelled before a new one is created, so two timers never
			// update the buttons at once.
			stopCountDownTimer();

			// Ticks once per second over the remaining time.
			mCountDownTimer = new CountDownTimer((mCountDownTime * 1000), 1000) {
				public void onTick(long millisUntilFinished) {
					// Integer division truncates, e.g. 59 800 ms left shows as 59 s.
					mCountDownTime = (int) (millisUntilFinished / 1000);
					mResendButton.setText(TSLProxy.trans("Resend Code") + " (" + TimeUtil.getFormatTimeWithHMS(mCountDownTime * 1000) + ")");
					mCallMeButton.setText(TSLProxy.trans("Call Me") + " (" + TimeUtil.getFormatTimeWithHMS(mCountDownTime * 1000) + ")");
				}
				public void onFinish() {
					// onFinish runs refreshViewShow, which re-reads the node and enables both
					// buttons once the node reports no time left.
					mIsShowHelpMenu = true;
					// update view
					refreshViewShow();
				}
			}.start();

		} else {
			stopCountDownTimer();
		}
		// Asks for the options menu to be rebuilt so it reflects the changed help-menu flag.
		this.supportInvalidateOptionsMenu();
	}

	@Override
	protected void onStart() {
		mIsInForeground = true;

		// The keyboard is forced open unless input is locked by five wrong codes.
		if (mVerifyDataNode == null || mVerifyDataNode.mVerifyCodeTimes < 5) {
			getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		// Listens for the platform SMS_RECEIVED broadcast at high priority; any failure to
		// register is only printed.
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(1000);
		try {
			registerReceiver(mSmsBroadcastReceiver, intentFilter);
			if (Configs.IsDebug())
				MoLog.i("VerifySmsCodeActivity", "register smsBroadcastReceiver");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Syncs the offline dialog with the current connection: it is shown when offline and
		// dismissed otherwise, both through handlerTask.
		if (NetworkStateManager.isConnected() == false)
			onNetworkOffline();
		else
			new KTask(this, MSG_ON_NETWORK_CONNECTED).PostToUI(null);
		super.onStart();
	}

	@Override
	protected void onPause() {
		// Hides the input method through both helpers before leaving the screen.
		CoreApp.HideSIP(mVerifyCodeEditText.getWindowToken());
		/********** hide the keyboard when turn to another Activity when the keyboard is showing **********/
		Util.hideSoftkeyboard(VerifySmsCodeActivity.this);
		/*******************************************************************************************/
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Cleared first, so an SMS arriving after this point is no longer auto-submitted.
		mIsInForeground = false;

		// The progress dialog is dismissed before stopping. Unregistering is wrapped because it
		// throws when the receiver is not registered.
		releasePgDialog();
		try {
			unregisterReceiver(mSmsBroadcastReceiver);
			if (Configs.IsDebug())
				MoLog.i("VerifySmsCodeActivity", "unregister smsBroadcastReceiver");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * Routes through handlerTask like the other events, so the dialog is handled in one place.
	 */
	private void onNetworkOffline()
	{
		new KTask(this, MSG_ON_NETWORK_OFFLINE).PostToUI(null);
	}

	@Override
	protected String getMainTitle() {
		return mTitle;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.verifyResend) {
			String note = TSLProxy.trans("No Internet Connection");
			// Offline, a resend is refused with a short note and no counters change.
			if (NetworkStateManager.isConnected() == false)
			{
				CoreApp.ShowShortNote(note);
				return;
			}
			StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_LOGIN_VERIFY_CODE_RESEND));
			// The resend is counted and persisted before the request is sent; refreshViewShow then
			// starts the countdown from the updated node.
			mVerifyDataNode.addResentTime();
			LoginVerifyDataEngine.getInstance().updateData(this, mVerifyDataNode);
			// update on UI
			refreshViewShow();
			new KTask(this, MSG_ON_RESENT_BUTTON_CLICK).PostToUI(null);
			// The final true marks this request as a resend.
			RegisterByPhone(String.valueOf(Configs.getPreferedCountryCode()), Configs.getPhoneNumber(), true);
			releasePgDialog();
			// Indeterminate, non-cancelable dialog; MSG_ON_RESENT_SUCCESS or MSG_ON_RESENT_FAILED
			// dismisses it.
			mPgDialog = ProgressDialog.show(this, "", TSLProxy.trans("Processing..."), true, false);
		} else if (v.getId() == R.id.voice_call_button) {
			// confirming the dialog posts MSG_ON_VOICE_CALL_OK to this handler
			ConfirmDialog lwLightDlg = new ConfirmDialog(VerifySmsCodeActivity.this, MSG_ON_VOICE_CALL_OK, 0, 0, 0, null);
			lwLightDlg.Show(VerifySmsCodeActivity.this, null, TSLProxy.trans("We will give you a call right away.Please enter the 4-digit code that you hear."),
					TSLProxy.trans("OK"), TSLProxy.trans("Cancel"), null);
		} else if (v.getId() == R.id.verifyReinputPhoneNumber) {
			StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_LOGIN_VERIFY_CODE_PHONE_NUMBER));
			// Returns to number entry, copying this screen's intent extras, and closes this
			// screen.
			Intent intent = new Intent(this, RegByPhoneNumActivity.class);
			intent.putExtras(getIntent());
			this.startActivity(intent);
			finish();
		}
	}

	/**
	 * Requests a new SMS code. The callbacks only post tasks: success posts the String parsed by
	 * RegByPhoneNumActivity.parseRegResult, and failure posts the response code as an Integer.
	 */
	protected void RegisterByPhone(String countryCode, String phone, boolean bIsResend) {
		AccountRequestVcodeRequest RegByPhoneRequest = new AccountRequestVcodeRequest(
				new IRequestHandler() {
					@Override
					public void onSucceeded(int cmd, int tag, Object rsp, AARequestWrapper aaWrapper) {
						String result = RegByPhoneNumActivity.parseRegResult((byte[])rsp);
						new KTask(VerifySmsCodeActivity.this, MSG_ON_RESENT_SUCCESS).PostToUI(result);
					}

					@Override
					public void onFailed(int cmd, int tag, int respCode, AARequestWrapper aaWrapper) {
						MoLog.i("REG error ", "responseCode = " + respCode);

						new KTask(VerifySmsCodeActivity.this, MSG_ON_RESENT_FAILED).PostToUI(respCode);
					}
				}, countryCode, phone, bIsResend
		);
		RegByPhoneRequest.send();
	}

	/**
	 * Sends one code to the server, unless it repeats the pending code or is empty. It records a
	 * manual-entry statistic, hides the keyboard and shows a progress dialog until MSG_ON_VERIFIED
	 * arrives.
	 */
	private void verifyCode(String strCode) {
		if(!Util.isNullOrEmpty(mCurrentVerifyCode)&&mCurrentVerifyCode.equals(strCode)){
			return;
		}
		// Reached with empty text through the Done key or an empty SMS body, since the watcher
		// only fires at full length.
		if (Util.isNullOrEmpty(strCode)) {
			CoreApp.ShowShortNote("Please input the code");
			return;
		}
		mCurrentVerifyCode = strCode;

		// An int plus a String concatenates, e.g. 1 and "5550100" give key "15550100";
		// onReceiveSms uses the same key but records autoReceive as "1".
		String taskId = Configs.getPreferedCountryCode() + Configs.getPhoneNumber();
		BaseQualityObject qo = QualityStatisticsFactory.getIns().getQualityObject(taskId);
		if (qo != null) {
			qo.putParam("autoReceive", "0");
			QualityStatisticsFactory.getIns().endAQualityObject(taskId,true);
		}

		AccountVerifyPhoneNumberRequest verifyPhoneRequest = new AccountVerifyPhoneNumberRequest(
				new IRequestHandler() {
					@Override
					public void onSucceeded(int cmd, int tag, Object rsp, AARequestWrapper aaWrapper) {
						// Stays null when there is no body or the JSON fails to parse; handlerTask
						// treats null as a wrong code.
						VerifyResult verifyRes = null;
						if (rsp != null) {
							try {
								JSONObject jsonObject = new JSONObject(Util.FromUTF8((byte[])rsp));
								int user_id = jsonObject.optInt("userId");
								MoLog.i("VERIFY", "userId = " + user_id);
								// Missing fields become null and are rejected by handlerTask's
								// success check.
								String password = jsonObject.optString("pwd", null);
								String token = jsonObject.optString("token", null);
								// Only the value 1 counts as true; absent or any other value is
								// false.
								boolean isNewUser = (jsonObject.optInt("isNewUser", 0) == 1);
								boolean isUnsetProfile = (jsonObject.optInt("isUnsetProfile", 0) == 1);

								int hideName = jsonObject.optInt("hideName", 0);
								int hideEmail = jsonObject.optInt("hideEmail", 0);
								int hideHomePage = jsonObject.optInt("hideHomePage", 0);

								verifyRes = new VerifyResult(user_id, password, token, isNewUser, isUnsetProfile, hideName, hideEmail, hideHomePage);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						new KTask(VerifySmsCodeActivity.this, MSG_ON_VERIFIED).PostToUI(verifyRes);
						// Cleared after posting so the same code can be submitted again.
						mCurrentVerifyCode = "";
					}

					@Override
					public void onFailed(int cmd, int tag, int respCode, AARequestWrapper aaWrapper) {
						MoLog.i("REG", "responseCode = " + respCode);
						// Every failure, not only INVALID_V_CODE, posts a null result and so counts as a
						// wrong attempt.
						if (respCode == HttpResponseCode.INVALID_V_CODE) {
							MoLog.i("VERIFY", "invlaid vcode");
						}
						// Posting null routes the failure into the same wrong-attempt branch as a
						// malformed success.
						new KTask(VerifySmsCodeActivity.this, MSG_ON_VERIFIED).PostToUI(null);
						mCurrentVerifyCode = "";
					}
				}, strCode
		);
		verifyPhoneRequest.send();
		CoreApp.HideSIP(mVerifyCodeEditText.getWindowToken());

		releasePgDialog();
		mPgDialog = ProgressDialog.show(this, "", TSLProxy.trans("Authorising..."), true, false);
	}

	/**
	 * Dispatches every KTask posted by this class. The type of inObj depends on the id: String for
	 * code and resend results, VerifyResult or null for verification, Integer for disconnect
	 * status and resend failures.
	 */
	@Override
	public void handlerTask(int taskID, int param1, int param2, Object inObj) {
		String msgText;
		if (taskID == MSG_START_VERIFY_CODE) {
			String strVerifyCode = (String)inObj;
			// For a full-length body, setText already triggers the watcher's verifyCode; the
			// explicit call then returns early because mCurrentVerifyCode matches.
			mVerifyCodeEditText.setText(strVerifyCode);
			verifyCode(strVerifyCode);
		} else if (taskID == MSG_ON_VERIFIED) {
			releasePgDialog();
			VerifyResult verifyRes = (VerifyResult) inObj;
			// Success needs a nonzero user id and a non-empty password and token; anything else
			// counts as a wrong attempt.
			if (verifyRes != null && verifyRes.fUserId != 0 && !Util.isNullOrEmpty(verifyRes.fPassword) && !Util.isNullOrEmpty(verifyRes.fToken)) {
				Util.hideSoftkeyboard(this);
				Configs.SetUserPsw(verifyRes.fUserId, verifyRes.fPassword);
				// Clearing the session id means a later onCreateCustom would finish at once.
				Configs.SetVerifySessionId("");
				HttpTokenManager.getIns().setTokenByRegister(verifyRes.fToken);
				SharedPreferencesFactory.setHideNameConfig(CoreApp.getInst(), verifyRes.fHideName);
				SharedPreferencesFactory.setHideEmailConfig(CoreApp.getInst(), verifyRes.fHideEmail);
				SharedPreferencesFactory.setPublicStoriesConfig(CoreApp.getInst(), verifyRes.fHideHomePage);
				ProfileGetSettingsRequest.doSettingGet();

				LoginLogicManager.getInstance().OnAuthenticated(true);
				// With an unset profile, auto-login is disabled and profile setup opens. Otherwise
				// login starts, and its completion comes back through onLoginSuccess as
				// MSG_ON_LOGIN_SUCCESS.
				if (verifyRes.fIsUnsetProfile) {
					Configs.SetAutoLoginEnabled(false);
					startActivity(new Intent(CoreApp.getInst(), EditProfileInitializeActivity.class));
					finish();
					CoreApp.BroadcastCloseRegAndAuth();

				} else {
					releasePgDialog();
					mPgDialog = ProgressDialog.show(this, "", TSLProxy.trans("Logging in..."), true, false);
					Configs.SetAutoLoginEnabled(true);
					CoreApp.getInst().Login();
					SharedPreferencesFactory.setHasSetNameGender(this, true);
				}
			} else {
				// Each failed attempt is persisted before refreshViewShow, which locks the input
				// once the count reaches five.
				mVerifyDataNode.mVerifyCodeTimes++;
				LoginVerifyDataEngine.getInstance().updateData(this, mVerifyDataNode);
				refreshViewShow();

				// The fifth failure shows the retry-limit alert; earlier ones show the
				// invalid-code alert and reopen the keyboard.
				if (mVerifyDataNode.mVerifyCodeTimes >= 5) {
					CoreApp.ShowAlert(VerifySmsCodeActivity.this, TSLProxy.trans("Retry Limit Exceeded"),
							TSLProxy.trans("Please resend authorisation code or check your phone number."),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									StatisticsFactory.getNonLoginStatIns().addLogObject(
											new LogObject(IStatisticsConstant.ID_LOGIN_PHONE_NUMBER_EXCEED));
								}
							}, null
					);
					mVerifyCodeEditText.setText("");
				} else {
					CoreApp.ShowAlert(VerifySmsCodeActivity.this, TSLProxy.trans("Authorisation Code is Invalid."), null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									StatisticsFactory.getNonLoginStatIns().addLogObject(
											new LogObject(IStatisticsConstant.ID_LOGIN_VERIFY_CODE_INVALID));
									Util.showSoftKeyboard(VerifySmsCodeActivity.this);
								}
							}, null
					);
					mVerifyCodeEditText.setText("");
					getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		} else if (taskID == MSG_ON_LOGIN_SUCCESS) {
			Configs.SetAutoLoginEnabled(true);

			// When no OAuth screen takes over, the main screen opens with CLEAR_TOP and
			// SINGLE_TOP. Either way this screen finishes and the close broadcast goes out.
			if (!CoreApp.switchOauthActivity(this)) {
				FileUtil.writeLog(CacheLog.getNavigationLogFile(), "Intent it = new Intent(this, MainActivitySP.class); 1");
				Intent it = new Intent(this, MainActivitySP.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
			}
			finish();
			CoreApp.BroadcastCloseRegAndAuth();
		} else if (taskID == MSG_ON_DISCONNECT) {
			releasePgDialog();
			int status = ((Integer)inObj).intValue();
			// The progress dialog is always dismissed, but the offline dialog appears only when
			// the bit with value 8 is set in status.
			if ((status & 8) == 8)
			{
				onNetworkOffline();
			}
		} else if (taskID == MSG_ON_RESENT_SUCCESS) {
			releasePgDialog();
			String result = (String) inObj;
			// A null or empty parse result is reported as an error, not a success.
			if (result == null || result.length() == 0) {
				msgText = TSLProxy.trans("Oops! Error happened, please check your number and try again later.");
				CoreApp.ShowNote(msgText);
			} else {
				msgText = TSLProxy.trans("Authorization Code Resent");
				CoreApp.ShowAlert(VerifySmsCodeActivity.this, msgText, null, null, null);
				getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		} else if (taskID == MSG_ON_RESENT_FAILED) {
			int respCode = (Integer)inObj;

			releasePgDialog();
			// Two server codes get their own messages; every other failure code is reported as no
			// Internet connection.
			if (respCode == 815) {
			    msgText = TSLProxy.trans("Daily registration limit exceeded");
				CoreApp.ShowNote(msgText);
			} else if (respCode == 813) {
			    msgText = TSLProxy.trans("Please check your number and try again");
				CoreApp.ShowNote(msgText);
			} else {
			    msgText = TSLProxy.trans("No Internet connection");
				CoreApp.ShowNote(msgText);
			}
		} else if (taskID == MSG_ON_VOICE_CALL_RESENT) {
			releasePgDialog();
			String result = (String) inObj;
			if (result == null || result.length() == 0) {
				msgText = TSLProxy.trans("Oops! Error happened, please check your number and try again later.");
				CoreApp.ShowNote(msgText);
			} else {
				getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		} else if (taskID == MSG_ON_VOICE_CALL_RESENT_FAILED) {
			releasePgDialog();
			String note = TSLProxy.trans("No Internet Connection");
			CoreApp.ShowShortNote(note);
		} else if (taskID == MSG_ON_RESENT_BUTTON_CLICK) {
			refreshViewShow();
		} else if (taskID == MSG_ON_NETWORK_OFFLINE) {
			// The network dialog is created once and reused for later offline events.
			if (mNetWorkDialog == null) {
				mNetWorkDialog = new NetWorkErrorDialog(VerifySmsCodeActivity.this);
			}
			mNetWorkDialog.show();
		} else if (taskID == MSG_ON_NETWORK_CONNECTED) {
			if (mNetWorkDialog != null)
				mNetWorkDialog.dismiss();
		} else if (taskID == MSG_ON_VOICE_CALL_OK) {
			// Confirmed voice call: the same offline check and resend bookkeeping as the Resend
			// button, then the call request.
			String note = TSLProxy.trans("No Internet Connection");
			if (NetworkStateManager.isConnected() == false)
			{
				CoreApp.ShowShortNote(note);
				return;
			}
			StatisticsFactory.getNonLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_LOGIN_VERIFY_CODE_RESEND));
			mVerifyDataNode.addResentTime();
			LoginVerifyDataEngine.getInstance().updateData(this, mVerifyDataNode);
			// update on UI
			refreshViewShow();
			new KTask(this, MSG_ON_RESENT_BUTTON_CLICK).PostToUI(null);
			GetLoginCodeThroughVoiceCall(String.valueOf(Configs.getPreferedCountryCode()), Configs.getPhoneNumber());
			releasePgDialog();
			mPgDialog = ProgressDialog.show(this, "", TSLProxy.trans("Requesting for call..."),
					true, false);
		}
	}

	/**
	 * Safe to call repeatedly: the field is nulled after dismissal, so a second call does nothing.
	 */
	private void releasePgDialog() {
		if (mPgDialog != null) {
			mPgDialog.dismiss();
			mPgDialog = null;
		}
	}

	/**
	 * Requests the code by voice call. Success posts the parsed result String; any failure posts
	 * null and is reported as no connection.
	 */
	protected void GetLoginCodeThroughVoiceCall(String countryCode,
			String phone) {
		AccountRequestVcodeCallRequest getCodeByCallRequest = new AccountRequestVcodeCallRequest(
				new IRequestHandler() {

					@Override
					public void onSucceeded(int cmd, int tag, Object rsp, AARequestWrapper aaWrapper) {
						String result = RegByPhoneNumActivity.parseRegResult((byte[])rsp);
						new KTask(VerifySmsCodeActivity.this, MSG_ON_VOICE_CALL_RESENT).PostToUI(result);
					}

					@Override
					public void onFailed(int cmd, int tag, int respCode, AARequestWrapper aaWrapper) {
						new KTask(VerifySmsCodeActivity.this, MSG_ON_VOICE_CALL_RESENT_FAILED).PostToUI(null);
					}
				}, countryCode, phone
		);
		getCodeByCallRequest.send();
	}

	@Override
	protected void onNetworkResume()
	{
		new KTask(this, MSG_ON_NETWORK_CONNECTED).PostToUI(null);
	}

	@Override
	protected void onLoginSuccess(boolean success)
	{
		new KTask(this, MSG_ON_LOGIN_SUCCESS).PostToUI(null);
	}

	@Override
	protected boolean onDisconnect(int status)
	{
		// The status is boxed and posted for the bit test in handlerTask; false is returned
		// regardless.
		new KTask(this, MSG_ON_DISCONNECT).PostToUI(status);
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Only the Done action is consumed; other actions return false and fall through to default
		// handling.
		switch (actionId)
		{
			case EditorInfo.IME_ACTION_DONE:
				verifyCode(mVerifyCodeEditText.getText().toString());
				return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back sends the app to the home screen instead of closing this screen
			Util.switchToHomeLauncher(this);
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		stopCountDownTimer();
		super.onDestroy();
	}

	/**
	 * Cancels and drops the timer; does nothing when none is running.
	 */
	private void stopCountDownTimer() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

	@Override
	public void onReceiveSms(String smsBody) {
		// Auto-submission happens only in the foreground, but the quality statistic below is
		// recorded for every SMS.
		if (mIsInForeground)
			new KTask(this, MSG_START_VERIFY_CODE).PostToUI(smsBody);

		String taskId = Configs.getPreferedCountryCode() + Configs.getPhoneNumber();
		BaseQualityObject qo = QualityStatisticsFactory.getIns().getQualityObject(taskId);
		if (qo != null) {
			qo.putParam("autoReceive", "1");
			QualityStatisticsFactory.getIns().endAQualityObject(taskId,true);
		}
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}
}
