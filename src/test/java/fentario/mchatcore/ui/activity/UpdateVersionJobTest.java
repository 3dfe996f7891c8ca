package fentario.mchatcore.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Collections;

import backend.Backend;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.ui.main.MainActivitySP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend's version check finds this client (1.0) below the oldest version it lets in, so the main
 * screen shows the forced update dialog once (Update Now / Exit); Exit goes to the home screen and ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start().appVersions("2.0", "2.0");
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateOrExit() throws Exception {
        boolean[] checked = {false};
        FentarioObserver versionCheck = new FentarioObserver() {
            @Override
            public void onNotify(Object sender, int event, Object... params) {
                checked[0] = true;
            }

            @Override
            public ArrayList<Integer> getEventArrayList() {
                return new ArrayList<>(Collections.singletonList(EventType.ID_ON_UPDATE_VERSION)); // the version check came
            }
        };
        AutoEventRegistration.registerEvent(versionCheck);
        Steps.signedIn("500006701");
        ChatUsers.until("the version check", () -> checked[0]);

        Steps.open(MainActivitySP.class, new Intent(RuntimeEnvironment.getApplication(), MainActivitySP.class));
        AlertDialog update = null;
        int updates = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) { // the push notification setup may show over it
            if (shown instanceof AlertDialog && shown.isShowing()
                    && "New version 2.0 is available.".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
                update = (AlertDialog) shown;
                updates++;
            }
        }
        assertEquals("update dialogs shown", 1, updates);
        assertEquals("Update Now", update.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", update.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent home = ChatUsers.until("the home screen", () -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.hasCategory(Intent.CATEGORY_HOME)) {
                    return next;
                }
            }
            return null;
        });
        assertEquals(Intent.ACTION_MAIN, home.getAction());
    }
}
