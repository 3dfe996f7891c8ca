package fentario.mchatcore.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.Socket;

import backend.Backend;
import fentario.mchatcore.ui.main.MainActivitySP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A friend's message arriving over the socket posts a notification; tapping it opens that chat. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMessageJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void messageNotifiesAndTheNotificationOpensTheChat() throws Throwable {
        JSONObject ann = ChatUsers.register("512342901", "Ann");
        JSONObject bob = ChatUsers.register("512342902", "Bob");
        ChatUsers.befriend(bob, ann);
        // a Google account on the device: the main screen turns push notifications on
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));
        ChatUsers.signIn(ann);
        Robolectric.buildActivity(MainActivitySP.class).setup();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatUsers.say(bobSocket, ann, "are you there?");
            assertTrue(ChatUsers.until(() -> shadowOf(notifications).getNotification(267269291) != null));
        }
        Notification notification = shadowOf(notifications).getNotification(267269291);
        assertEquals("are you there?", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // the permissions the user allowed at the first launch; the splash the tap opens goes on at once
        Steps.allowPermissions();
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(splash.getComponent().getClassName()).asSubclass(Activity.class), splash).setup();
        assertEquals(bob.getInt("userId"), ChatUsers.started(ChatActivity.class).getIntExtra("EXT_CHAT_MONET_ID", 0));
    }
}
