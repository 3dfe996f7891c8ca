package fentario.mchatcore.ui.activity;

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
import fentario.mchatcore.ui.main.MainActivitySP;

/**
 * A launch with a session kept from before (registered, profile set, auto-login on) goes from Splash
 * straight to the main screen, and MonetService, once the app has started it, logs in over the socket (status 0).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void launchResumesTheSession() throws Exception {
        ChatUsers.register("500000101", "Ann", TMonetPeerGender.EGENDER_FEMALE);
        // left as the verify and profile screens leave it, and as CoreApp's start loads it for an auto-login user
        Configs.SetVerifySessionId("");
        SharedPreferencesFactory.setHasSetNameGender(RuntimeEnvironment.getApplication(), true);
        Configs.SetAutoLoginEnabled(true);
        CoreApp.getInst().InitDatabases(true);

        Steps.launch();
        Steps.open(MainActivitySP.class, ChatUsers.started(MainActivitySP.class));
        ChatUsers.until("the socket login", CoreApp::HaveLoginedSucceeded);
    }
}
