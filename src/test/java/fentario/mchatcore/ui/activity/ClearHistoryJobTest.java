package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.Socket;

import backend.Backend;
import fentario.mchatcore.R;

import static org.junit.Assert.assertTrue;

/** Settings, Clear Chat History, OK; a chat that had messages opens empty. */
@RunWith(RobolectricTestRunner.class)
public class ClearHistoryJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void clearedChatOpensEmpty() throws Throwable {
        JSONObject ann = ChatUsers.register("512342801", "Ann");
        JSONObject bob = ChatUsers.register("512342802", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);
        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatUsers.say(bobSocket, ann, "first");
            ChatUsers.say(bobSocket, ann, "second");
            ChatActivity chat = ChatUsers.openChat(bob, "Bob");
            assertTrue(ChatUsers.until(() -> ChatUsers.messages(chat).size() == 2));
            chat.finish();
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.pg_settings_clear_chat_history).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ChatActivity reopened = ChatUsers.openChat(bob, "Bob");
        ChatUsers.runFor(1500);
        assertTrue(ChatUsers.messages(reopened).isEmpty());
    }
}
