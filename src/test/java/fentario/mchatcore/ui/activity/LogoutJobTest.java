package fentario.mchatcore.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** ME -> Settings -> Log Out, confirmed, ends the session and leads back through Splash to Welcome. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void logOutLeadsBackToWelcome() throws Exception {
        SettingsActivity settings = Steps.settings("500000901");
        AlertDialog previous = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        settings.findViewById(R.id.pg_settings_logout).performClick();
        Steps.dialogAfter(previous).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SplashActivity splash = Steps.open(SplashActivity.class, ChatUsers.started(SplashActivity.class));
        assertEquals(0, Configs.GetUserId());
        assertFalse(Configs.IsAutoLoginEnabled());
        ChatUsers.started(WelcomeActivity.class);
    }
}
