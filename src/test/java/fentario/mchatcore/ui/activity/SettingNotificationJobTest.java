package fentario.mchatcore.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings -> Notifications; sound, vibration and previews switch off and stay so, and turning
 * notifications on without a Google account asks the user to sign in first, and they are on once the user
 * comes back signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingNotificationJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void switchesAreKept() throws Exception {
        Steps.settings("500006201").findViewById(R.id.pg_settings_notification).performClick();
        SettingNotificationActivity screen = Steps.open(SettingNotificationActivity.class, ChatUsers.started(SettingNotificationActivity.class));
        assertTrue(Configs.IsSoundEnabled() && Configs.IsVibrationEnabled() && Configs.isMessagePreviewEnabled());
        tap(screen, R.id.pg_settings_sound);
        tap(screen, R.id.pg_settings_vibration);
        tap(screen, R.id.pg_setnotification_message_previews);
        assertFalse(Configs.IsSoundEnabled() || Configs.IsVibrationEnabled() || Configs.isMessagePreviewEnabled());

        assertFalse(Configs.isNotificationEnabled());
        tap(screen, R.id.pg_setnotification_notification);
        AlertDialog setup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Push Notification Setup", shadowOf(setup).getTitle().toString());
        assertFalse(Configs.isNotificationEnabled());
        // "Sign in" opens Android's add-account screen; the user signs in a Google account there and comes back
        setup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(AccountManager.get(screen)).addAccount(new Account("ann@gmail.com", "com.google"));
        screen.onRestart();
        ShadowLooper.idleMainLooper();
        assertTrue(Configs.isNotificationEnabled());
    }

    private static void tap(SettingNotificationActivity screen, int id) {
        ((ViewGroup) screen.findViewById(id)).getChildAt(0).performClick();
    }
}
