package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.net.monet.fun1.MoCommonAgent;
import fentario.mchatcore.net.monet.fun1.MoCommonPayload;
import fentario.mchatcore.util.tlv.BytesWriter;

import static org.junit.Assert.assertEquals;

/**
 * Job 66: a server pop-up (browser service notification 2) with the logout action shows DialogActivity with its
 * title and text; its OK logs the user out and leads back to Splash. The backend stand-in has no way to send one,
 * so the packet is handed to MoCommonAgent as MonetService hands it the browser service's packets.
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
        Steps.signedIn("500006601");
        BytesWriter popup = new BytesWriter();
        popup.writeByte(0);
        popup.writeVarChar("Maintenance");
        popup.writeVarChar("Please sign in again.");
        popup.writeByte(MoCommonAgent.ACTION_POPUP_NOTIFICATION_LOGOUT);
        byte[] body = popup.toByteArray();
        BytesWriter payload = new BytesWriter();
        payload.writeInt(0);
        payload.writeByte(MoCommonPayload.ACT_NOTIFICATION);
        payload.writeByte(MoCommonAgent.NOTIFY_POPUP_NOTIFICATION);
        payload.writeShort(body.length);
        payload.write(body, 0, body.length);
        MonetPacket packet = new MonetPacket(0);
        packet.msgType = Configs.GetBrowserServiceID();
        packet.payload = payload.toByteArray();
        MoCommonAgent.processPacket(packet);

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
