package fentario.mchatcore.ui.activity;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.model.contact.TMonetPeerGender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The socket login's refusal (status 1, a password the server no longer takes): the session ends and the app
 * goes back to Welcome, asking the user to verify the device again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRefusedTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void refusedLoginAsksToVerifyAgain() throws Exception {
        JSONObject ann = ChatUsers.register("500006811", "Ann", TMonetPeerGender.EGENDER_FEMALE);
        Configs.SetUserPsw(ann.getInt("userId"), ann.getString("pwd") + "0");
        Configs.SetVerifySessionId("");
        SharedPreferencesFactory.setHasSetNameGender(RuntimeEnvironment.getApplication(), true);
        Configs.SetAutoLoginEnabled(true);
        CoreApp.getInst().InitDatabases(true);

        Steps.launch();
        Intent splash = ChatUsers.started(SplashActivity.class);
        assertEquals("Your device needs to be re-verified.\n\nThis is most likely caused by you logging in from another device.",
                splash.getStringExtra(CoreApp.WELCOME_ACTIVITY_EXTRA_PROMPT));
        assertFalse(CoreApp.HaveLoginedSucceeded());
        assertFalse(Configs.IsAutoLoginEnabled());
    }
}
