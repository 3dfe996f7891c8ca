/*
 * Handles notification clicks: it registers for the core ready signal and, once the core is ready,
 * routes its intent through SplashActivity.dealWithAction and finishes. onCreate and onNewIntent
 * both lead to initUI, and the newest intent is stored first so routing uses it.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.SwitchRunningTaskController;
import fentario.mchatcore.logic.statistics.FlurryAnalytics;

public class SplashForNotificationActivity extends Activity implements IOnReadyListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pg_splash_for_notification);
        initUI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        initUI();
    }

    private void initUI() {
        CoreApp.RegsterOnReady(this);

        // When the core is already ready, routing runs at once instead of waiting for
        // OnSystemReady.
        if (CoreApp.IsReady()) {
            OnSystemReady();
        }
    }


    @Override
    public void OnSystemReady() {

        SplashActivity.dealWithAction(this, this.getIntent(), false);
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CoreApp.getInst().checkForCrashes(this);
    }

    @Override
    protected void onStart() {
        // The task controller hears of the start before super.onStart and of the stop in onPause,
        // before super.onPause.
        SwitchRunningTaskController.getInstance().checkStatusOnActivityStart(this);
        super.onStart();
        FlurryAnalytics.startSession(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAnalytics.stopSession(this);
    }

    @Override
    protected void onPause() {
        SwitchRunningTaskController.getInstance().checkStatusOnActivityStop(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CoreApp.UnRegsterOnReady(this);

        super.onDestroy();
    }
}
