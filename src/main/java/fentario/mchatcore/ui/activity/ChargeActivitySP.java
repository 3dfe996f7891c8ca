package fentario.mchatcore.ui.activity;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.model.OverdueInfoSP;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountGetOverdueInfoRequest;
import fentario.mchatcore.net.http.fun.AccountOverdueDirectCallRequest;
import fentario.mchatcore.net.http.fun.AccountOverduePullRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Overdue bill page opened by MainActivitySP while OverdueInfoSP asks for it. The button pays by
 * the SMS or the direct-charge call the server names, then the result URL is polled
 * (PullTimes x PullInterval seconds). Only a fresh overdue info that no longer asks for the page
 * closes it; Back leaves the app instead.
 */
public class ChargeActivitySP extends BaseActivity implements ITaskHandler {
	private static final String TAG = "ChargeActivitySP";

	private static final int MSG_PULL = 0x2000;
	private static final int MSG_ON_PULL_RESULT = 0x2001;
	private static final int MSG_ON_DIRECT_CALL_RESULT = 0x2002;
	private static final int MSG_ON_OVERDUE_INFO = 0x2003;

	private OverdueInfoSP mOverdueInfo;
	private Button mPayButton;
	private ProgressBar mProgressBar;
	private TextView mHintText;
	private int mPullCount = 0;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		mOverdueInfo = OverdueInfoSP.GetCache();
		if (mOverdueInfo == null || !mOverdueInfo.IsBillingPageNeeded()) {
			finish();
			return;
		}
		setContentView(R.layout.pg_charge);

		((TextView) findViewById(R.id.charge_text)).setText(mOverdueInfo.GetPageText());
		mHintText = (TextView) findViewById(R.id.charge_hint);
		mProgressBar = (ProgressBar) findViewById(R.id.charge_progress);
		mPayButton = (Button) findViewById(R.id.charge_button);
		mPayButton.setText(mOverdueInfo.GetButtonText());
		mPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	@Override
	protected String getMainTitle() {
		return mOverdueInfo == null ? "" : mOverdueInfo.GetPageTitle();
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

	@Override
	public void onBackPressed() {
		// The page stays in force: Back does not return to the main screen.
		moveTaskToBack(true);
	}

	@Override
	protected void onActionBarUpButtonClick() {
		moveTaskToBack(true);
	}

	private void pay() {
		if (!NetworkStateManager.isConnected()) {
			new NetWorkErrorDialog(this, false).show();
			return;
		}
		setWaiting(true, TSLProxy.trans("Processing..."));
		if (OverdueInfoSP.BUTTON_METHOD_SMS.equalsIgnoreCase(mOverdueInfo.GetButtonMethod())) {
			try {
				SmsManager.getDefault().sendTextMessage(mOverdueInfo.GetSMSDestination(), null,
						mOverdueInfo.GetSMSContent(), null, null);
			} catch (Exception e) {
				e.printStackTrace();
				setWaiting(false, TSLProxy.trans("SMS sent failed"));
				return;
			}
			startPulling();
		} else if (OverdueInfoSP.BUTTON_METHOD_DC.equalsIgnoreCase(mOverdueInfo.GetButtonMethod())) {
			new AccountOverdueDirectCallRequest(new IRequestHandler() {
				@Override
				public void onSucceeded(int type, int key, Object data, AARequestWrapper req) {
					new KTask(ChargeActivitySP.this, MSG_ON_DIRECT_CALL_RESULT).PostToUI(Boolean.TRUE);
				}

				@Override
				public void onFailed(int type, int key, int resultCode, AARequestWrapper req) {
					new KTask(ChargeActivitySP.this, MSG_ON_DIRECT_CALL_RESULT).PostToUI(null);
				}
			}, mOverdueInfo.GetDirectCallUrl()).send();
		} else {
			MoLog.e(TAG, "unknown button method " + mOverdueInfo.GetButtonMethod());
			setWaiting(false, TSLProxy.trans("Failed."));
		}
	}

	private void startPulling() {
		mPullCount = 0;
		new KTask(this, MSG_PULL).PostToUI(null);
	}

	/**
	 * While waiting, the button is hidden so a second payment cannot start.
	 */
	private void setWaiting(boolean isWaiting, String hint) {
		mPayButton.setVisibility(isWaiting ? View.GONE : View.VISIBLE);
		mProgressBar.setVisibility(isWaiting ? View.VISIBLE : View.GONE);
		mHintText.setText(hint == null ? "" : hint);
		mHintText.setVisibility(Util.isNullOrEmpty(hint) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void handlerTask(int msg, int arg1, int arg2, Object obj) {
		if (isFinishing()) {
			return;
		}
		switch (msg) {
		case MSG_ON_DIRECT_CALL_RESULT:
			if (obj != null) {
				startPulling();
			} else {
				setWaiting(false, TSLProxy.trans("Failed."));
			}
			break;
		case MSG_PULL:
			mPullCount++;
			new AccountOverduePullRequest(new IRequestHandler() {
				@Override
				public void onSucceeded(int type, int key, Object data, AARequestWrapper req) {
					new KTask(ChargeActivitySP.this, MSG_ON_PULL_RESULT).PostToUI(data);
				}

				@Override
				public void onFailed(int type, int key, int resultCode, AARequestWrapper req) {
					new KTask(ChargeActivitySP.this, MSG_ON_PULL_RESULT).PostToUI(null);
				}
			}, mOverdueInfo.GetPullURL()).send();
			break;
		case MSG_ON_PULL_RESULT: {
			AccountOverduePullRequest.PullResult result = (AccountOverduePullRequest.PullResult) obj;
			if (result != null && result.IsFinalResult()) {
				// Only a fresh overdue info decides whether the page may close.
				mHintText.setText(result.GetHint());
				mHintText.setVisibility(View.VISIBLE);
				new AccountGetOverdueInfoRequest(new IRequestHandler() {
					@Override
					public void onSucceeded(int type, int key, Object data, AARequestWrapper req) {
						new KTask(ChargeActivitySP.this, MSG_ON_OVERDUE_INFO).PostToUI(data);
					}

					@Override
					public void onFailed(int type, int key, int resultCode, AARequestWrapper req) {
						new KTask(ChargeActivitySP.this, MSG_ON_OVERDUE_INFO).PostToUI(null);
					}
				}).send();
			} else if (mPullCount < mOverdueInfo.GetPullTimes()) {
				new KTask(this, MSG_PULL).PostToUI(null, mOverdueInfo.GetPullInterval() * 1000L);
			} else {
				setWaiting(false, result != null ? result.GetHint() : TSLProxy.trans("Failed."));
			}
			break;
		}
		case MSG_ON_OVERDUE_INFO: {
			OverdueInfoSP info = (OverdueInfoSP) obj;
			if (info != null) {
				// The request has rewritten the cache file; the shared copy is read from it again.
				OverdueInfoSP.ReloadCache();
				if (!info.IsBillingPageNeeded()) {
					if (!Util.isNullOrEmpty(mHintText.getText().toString())) {
						CoreApp.ShowShortNote(mHintText.getText().toString());
					}
					finish();
					return;
				}
				mOverdueInfo = info;
			}
			setWaiting(false, mHintText.getText().toString());
			break;
		}
		default:
			break;
		}
	}
}
