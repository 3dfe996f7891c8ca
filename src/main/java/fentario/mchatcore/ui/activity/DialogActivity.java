/*
 * Shows a fixed-size, centered message box as an activity, with title, content and an action code
 * read from intent extras. Pressing OK clears CoreApp's popup data and then acts on the code: 1
 * goes to the home screen and kills the process, 2 starts logout, and any other value just closes
 * the box. The back key is swallowed, so OK is the only way out the user has. A receiver
 * registered in onCreate and removed in onDestroy closes the box when ACT_ON_LOGOUT_SUCCEEDED is
 * broadcast. The logout branch does not finish on its own, so it relies on that broadcast.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.login.LoginLogicManager;
import fentario.mchatcore.logic.statistics.FlurryAnalytics;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class DialogActivity extends Activity {
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
	public static final String EXTRA_ACTION = "EXTRA_ACTION";
	
	public static final String ACT_ON_LOGOUT_SUCCEEDED = "ACT_ON_LOGOUT_SUCCEEDED";
	
	/**
	 * Closes this dialog when the logout-succeeded broadcast arrives.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACT_ON_LOGOUT_SUCCEEDED)) {
				finish();
			}
		}
	};
	
	private int mAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pg_dialog_activity);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra(EXTRA_TITLE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		// A missing extra gives -1, which falls to the default branch and only closes the dialog.
		mAction = intent.getIntExtra(EXTRA_ACTION, -1);
		
		if (!Util.isNullOrEmpty(title)) {
			((TextView)findViewById(R.id.pg_dialog_title)).setText(title);
		} else {
			// An empty title hides the title view entirely, so no blank header is left.
			findViewById(R.id.pg_dialog_title).setVisibility(View.GONE);
		}
		
		((TextView)findViewById(R.id.pg_dialog_content)).setText(content);
		((TextView)findViewById(R.id.pg_dialog_ok)).setText(TSLProxy.trans("OK"));
		
		findViewById(R.id.pg_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//reset popup dialog ui data
				CoreApp.getInst().cleanPopupDialogData();

				switch (mAction) {
				case 1:
					// go to the home screen and kill the process
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
					finish();
					break;
				case 2:
					// No finish here; the dialog stays until the logout broadcast reaches
					// mReceiver.
					LoginLogicManager.getInstance().startLogoutLogic(DialogActivity.this);
					break;
				default:
					finish();
					break;
				}
				
			}
		});
		
		getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window size comes from dimension resources, and dimAmount 0 leaves what is behind
		// the dialog undimmed.
		lp.height = getResources().getDimensionPixelSize(R.dimen.dj_dialog_activity_height);
		lp.width = getResources().getDimensionPixelSize(R.dimen.dj_dialog_activity_width);
		lp.alpha = 1f;
		lp.dimAmount = 0f;
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.CENTER); 
		
		//register broadcast for logout
		IntentFilter f = new IntentFilter(ACT_ON_LOGOUT_SUCCEEDED);
		// Registration is wrapped so a failure cannot abort onCreate; the matching unregister in
		// onDestroy also catches the exception thrown when the receiver is not registered.
		try {
			registerReceiver(mReceiver, f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		CoreApp.getInst().checkForUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CoreApp.getInst().checkForCrashes(this);
	}
	
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back so only the OK button can dismiss the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
   	protected void onStart() {
   		super.onStart();
   		// Paired with stopSession in onStop, so the analytics session spans the visible period.
   		FlurryAnalytics.startSession(this);
   	}

   	@Override
   	protected void onStop() {
   		super.onStop();
   		FlurryAnalytics.stopSession(this);
   	}

}
