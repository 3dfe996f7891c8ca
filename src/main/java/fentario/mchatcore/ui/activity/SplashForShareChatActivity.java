package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.SwitchRunningTaskController;
import fentario.mchatcore.logic.statistics.FlurryAnalytics;

/**
 * Waits until the core is ready, then opens the chat a share or forward goes to with the
 * EXT_CHAT_* extras it was started with.
 */
public class SplashForShareChatActivity extends Activity implements IOnReadyListener {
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

        if (CoreApp.IsReady()) {
            OnSystemReady();
        }
    }

    @Override
    public void OnSystemReady() {
        // A second ready report must not open the chat twice.
        if (isFinishing()) {
            return;
        }
        Intent chatIntent = new Intent(this, ChatActivity.class);
        chatIntent.putExtras(getIntent());
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A share from another app started this screen in a new task; the chat goes there too.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(chatIntent);
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CoreApp.getInst().checkForCrashes(this);
    }

    @Override
    protected void onStart() {
        SwitchRunningTaskController.getInstance().checkStatusOnActivityStart(this);
        super.onStart();
        FlurryAnalytics.startSession(this);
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
