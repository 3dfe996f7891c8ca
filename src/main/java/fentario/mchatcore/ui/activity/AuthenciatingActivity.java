package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.IllegalFormatException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountPullUserInfoRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.main.MainActivitySP;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.SendUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MO registration (WelcomeActivity method 2): the phone sends the SMS the server asked for to its
 * short code, then the user info of the registration session is polled until the server has
 * authenticated the number. From there it goes on as the verify-code path does: profile set-up
 * for a new profile, otherwise login and the main screen. When the polls run out, WelcomeActivity
 * asks for another registration method.
 */
public class AuthenciatingActivity extends BaseActivity implements ITaskHandler {
	private static final String TAG = AuthenciatingActivity.class.getSimpleName();

	public static final String EXT_SESSION_ID = "EXT_SESSION_ID";
	public static final String EXT_TO_NUMBER = "EXT_TO_NUMBER";
	public static final String EXT_SMS_FORMATTER = "EXT_SMS_FORMATTER";
	public static final String EXT_PULL_INTERVAL = "EXT_PULL_INTERVAL";
	public static final String EXT_MAX_PULL_TIMES = "EXT_MAX_PULL_TIMES";

	private static final int MSG_PULL = 0x2000;
	private static final int MSG_ON_PULL_RESULT = 0x2001;
	private static final int MSG_ON_LOGIN_SUCCESS = 0x2002;
	private static final int MSG_ON_DISCONNECT = 0x2003;
	private static final int REQUEST_SEND_SMS = 0x2004;

	private String mSessionId;
	private String mToNumber;
	private String mSmsFormatter;
	private int mPullInterval;
	private int mMaxPullTimes;
	private int mPullCount = 0;
	private boolean mIsAuthenticated = false;

	private Button mSendButton;
	private ProgressBar mProgressBar;
	private TextView mHintText;
	private ProgressDialog mPgDialog = null;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		FileUtil.writeLog(CacheLog.getNavigationLogFile(), "goto AuthenciatingActivity");
		Intent intent = getIntent();
		mSessionId = intent.getStringExtra(EXT_SESSION_ID);
		mToNumber = intent.getStringExtra(EXT_TO_NUMBER);
		mSmsFormatter = intent.getStringExtra(EXT_SMS_FORMATTER);
		mPullInterval = intent.getIntExtra(EXT_PULL_INTERVAL, 0);
		mMaxPullTimes = intent.getIntExtra(EXT_MAX_PULL_TIMES, 0);
		if (Util.isNullOrEmpty(mSessionId) || Util.isNullOrEmpty(mToNumber)) {
			backToWelcome();
			return;
		}

		setContentView(R.layout.pg_authenticating);
		((TextView) findViewById(R.id.authenticating_text)).setText(
				TSLProxy.trans("To verify your phone number, an SMS will be sent from your phone. Standard SMS charges may apply."));
		mHintText = (TextView) findViewById(R.id.authenticating_hint);
		mProgressBar = (ProgressBar) findViewById(R.id.authenticating_progress);
		mSendButton = (Button) findViewById(R.id.authenticating_send);
		mSendButton.setText(TSLProxy.trans("Send SMS"));
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAuthSms();
			}
		});
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Verify Phone Number");
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

	@Override
	protected void onDestroy() {
		releasePgDialog();
		super.onDestroy();
	}

	/**
	 * The SMS goes out directly; without that right the SMS app opens with it filled in for the
	 * user to send. Polling starts either way.
	 */
	private void sendAuthSms() {
		String content = mSmsFormatter == null ? "" : mSmsFormatter;
		try {
			content = String.format(content, mSessionId);
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		}
		try {
			SmsManager.getDefault().sendTextMessage(mToNumber, null, content, null, null);
		} catch (Exception e) {
			MoLog.e(TAG, "sendTextMessage failed: " + e);
			if (!SendUtil.SendSms(this, mToNumber, content, REQUEST_SEND_SMS)) {
				CoreApp.ShowShortNote(TSLProxy.trans("SMS sent failed"));
				return;
			}
		}
		mSendButton.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mHintText.setText(TSLProxy.trans("Authenticating..."));
		mHintText.setVisibility(View.VISIBLE);
		mPullCount = 0;
		new KTask(this, MSG_PULL).PostToUI(null, mPullInterval * 1000L);
	}

	private void backToWelcome() {
		Intent it = new Intent(CoreApp.getInst(), WelcomeActivity.class);
		it.putExtra(WelcomeActivity.EXTRA_LAST_FAILED_METHOD, WelcomeActivity.METHOD_MO);
		startActivity(it);
		finish();
	}

	private void releasePgDialog() {
		if (mPgDialog != null) {
			mPgDialog.dismiss();
			mPgDialog = null;
		}
	}

	/**
	 * A reply that carries the login credentials means the number is authenticated; anything else
	 * is polled again until the allowed number of polls is used up.
	 */
	private void onPullResult(byte[] data) {
		JSONObject result = null;
		if (data != null) {
			try {
				result = new JSONObject(Util.FromUTF8(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (result != null && result.has("userId") && result.has("pwd") && result.has("token")) {
			try {
				WelcomeActivity.onAuth(result);
			} catch (JSONException e) {
				e.printStackTrace();
				backToWelcome();
				return;
			}
			mIsAuthenticated = true;
			if (result.optInt("isUnsetProfile", 0) != 0) {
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
		} else if (mPullCount < mMaxPullTimes) {
			new KTask(this, MSG_PULL).PostToUI(null, mPullInterval * 1000L);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mHintText.setVisibility(View.GONE);
			CoreApp.ShowAlert(this, null, TSLProxy.trans("Failed to verify your phone number. Please try again."),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							backToWelcome();
						}
					}, null);
		}
	}

	@Override
	public void handlerTask(int msg, int arg1, int arg2, Object obj) {
		if (isFinishing()) {
			return;
		}
		switch (msg) {
		case MSG_PULL:
			mPullCount++;
			new AccountPullUserInfoRequest(new IRequestHandler() {
				@Override
				public void onSucceeded(int type, int key, Object data, AARequestWrapper req) {
					new KTask(AuthenciatingActivity.this, MSG_ON_PULL_RESULT).PostToUI(data);
				}

				@Override
				public void onFailed(int type, int key, int resultCode, AARequestWrapper req) {
					new KTask(AuthenciatingActivity.this, MSG_ON_PULL_RESULT).PostToUI(null);
				}
			}, mSessionId).send();
			break;
		case MSG_ON_PULL_RESULT:
			onPullResult((byte[]) obj);
			break;
		case MSG_ON_LOGIN_SUCCESS:
			releasePgDialog();
			Configs.SetAutoLoginEnabled(true);
			if (!CoreApp.switchOauthActivity(this)) {
				Intent it = new Intent(this, MainActivitySP.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
			}
			finish();
			CoreApp.BroadcastCloseRegAndAuth();
			break;
		case MSG_ON_DISCONNECT:
			releasePgDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Only a login that follows this screen's own authentication moves on.
	 */
	@Override
	protected void onLoginSuccess(boolean isFirstTime) {
		if (mIsAuthenticated) {
			new KTask(this, MSG_ON_LOGIN_SUCCESS).PostToUI(null);
		}
	}

	@Override
	protected boolean onDisconnect(int status) {
		new KTask(this, MSG_ON_DISCONNECT).PostToUI(status);
		return false;
	}
}
