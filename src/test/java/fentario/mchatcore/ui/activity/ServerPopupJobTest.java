package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.net.monet.fun1.MoCommonAgent;

import static org.junit.Assert.assertEquals;

/**
 * A server pop-up (browser service notification 2) with the logout action shows DialogActivity with its
 * title and text; its OK logs the user out and leads back to Splash. The backend stand-in sends it on the user's
 * socket, where MonetService receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPopupJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void logoutPopupLogsOut() throws Exception {
        ChatUsers.startServices();
        JSONObject ann = ChatUsers.register("500006601", "Ann");
        Steps.signedIn(ann);
        Backend.start().popup(ann.getInt("userId"), "Maintenance", "Please sign in again.", MoCommonAgent.ACTION_POPUP_NOTIFICATION_LOGOUT);

        Intent shown = ChatUsers.started(DialogActivity.class);
        assertEquals(MoCommonAgent.ACTION_POPUP_NOTIFICATION_LOGOUT, shown.getIntExtra(DialogActivity.EXTRA_ACTION, -1));
        DialogActivity dialog = Steps.open(DialogActivity.class, shown);
        assertEquals("Maintenance", ((TextView) dialog.findViewById(R.id.pg_dialog_title)).getText().toString());
        assertEquals("Please sign in again.", ((TextView) dialog.findViewById(R.id.pg_dialog_content)).getText().toString());
        dialog.findViewById(R.id.pg_dialog_ok).performClick();
        ChatUsers.started(SplashActivity.class);
        assertEquals(0, Configs.GetUserId());
        ChatUsers.until("the popup closed", dialog::isFinishing);
    }
}
