package fentario.mchatcore.ui.activity;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.Socket;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.model.contact.TMonetPeerGender;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * When the same account logs in on another device, the server kicks this one; the app ends the session
 * and goes back through Splash to Welcome, which tells the user why.
 */
@RunWith(RobolectricTestRunner.class)
public class KickedJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void loginElsewhereLeadsBackToWelcomeWithThePrompt() throws Throwable {
        ChatUsers.startServices();
        JSONObject ann = ChatUsers.register("500006801", "Ann", TMonetPeerGender.EGENDER_FEMALE);
        Steps.signedIn(ann);

        try (Socket otherDevice = ChatUsers.peer(ann)) {
            String prompt = "You have logged in from another device.";
            Intent splash = ChatUsers.started(SplashActivity.class);
            assertEquals(prompt, splash.getStringExtra(CoreApp.WELCOME_ACTIVITY_EXTRA_PROMPT));
            assertEquals(0, Configs.GetUserId());
            Steps.open(SplashActivity.class, splash);
            Steps.open(WelcomeActivity.class, ChatUsers.started(WelcomeActivity.class));
            ChatUsers.until("the prompt shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && prompt.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        }
    }
}
