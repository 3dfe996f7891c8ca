package fentario.mchatcore.ui.activity;

import android.content.Intent;

/**
 * Waits until the core is ready, then opens the chat a share or forward goes to with the
 * EXT_CHAT_* extras it was started with.
 */
public class SplashForShareChatActivity extends SplashForNotificationActivity {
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
}
