/*
 * Sends an SMS invitation to the number in the launching Intent's data Uri. It formats the
 * configured invitation text with the current user's name, hands the message to SendUtil and
 * closes at once. Around this it checks for updates and crashes and starts and stops an analytics
 * session.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.statistics.FlurryAnalytics;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.SendUtil;

public class SendToDejaActivity extends Activity {
	private final static String TAG = "SendToToDejaActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pg_send_to);

		Intent intent = getIntent();
        // The data Uri must be present; the log line below calls toString on it.
        Uri telNumStr = intent.getData();

        MoLog.d(TAG, "smsBody = " + intent.getStringExtra("sms_body"));
        MoLog.d(TAG, "telNumStr = " + telNumStr.toString());
                 
        // The invitation template is filled with the current user's name through String.format.
        String smsBody = String.format(SystemConfigManager.getIns().getConfigInvitationObject().getInvitationSMSText(), ContactsManager.getIns().getMonetPeer(Configs.GetUserId()).getName());
        SendUtil.SendSms(this, telNumStr, smsBody, 100);
        // finish is called right after the send, so the activity never stays on screen.
        finish();
        CoreApp.getInst().checkForUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CoreApp.getInst().checkForCrashes(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAnalytics.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAnalytics.stopSession(this);
	}
}
