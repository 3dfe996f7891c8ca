package fentario.mchatcore.ui.activity;

import android.view.ViewGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 62: Settings -> Notifications; sound, vibration and previews switch off and stay so, and turning
 * notifications on without a Google account asks the user to sign in first.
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
        assertEquals("Push Notification Setup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(Configs.isNotificationEnabled());
    }

    private static void tap(SettingNotificationActivity screen, int id) {
        ((ViewGroup) screen.findViewById(id)).getChildAt(0).performClick();
    }
}
