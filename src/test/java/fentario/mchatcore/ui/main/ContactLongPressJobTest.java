package fentario.mchatcore.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import backend.Backend;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.net.http.fun.BlockGetBlockListRequest;

import static fentario.mchatcore.ui.activity.ChatUsers.printedDuring;
import static fentario.mchatcore.ui.activity.ChatUsers.send;
import static fentario.mchatcore.ui.activity.StandInUsers.alert;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static fentario.mchatcore.ui.main.ContactsTab.annAndBob;
import static fentario.mchatcore.ui.main.ContactsTab.labels;
import static fentario.mchatcore.ui.main.ContactsTab.list;
import static fentario.mchatcore.ui.main.ContactsTab.openContacts;
import static fentario.mchatcore.ui.main.ContactsTab.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A contact's long-press menu offers the actions for a friend added by request (no Call);
 * Report sends the reason chosen among the server's to the server, and Block, confirmed, blocks him on
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactLongPressJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void longPressReportsAndBlocksTheContact() throws Exception {
        JSONObject[] users = annAndBob("512300011", "512300012", true);
        MainActivitySP main = openContacts(false);
        until("Bob listed", () -> row(main, users[1]) > 0);
        until("the abuse settings", () -> SystemConfigManager.getIns().getConfigAbuseObject().getVersion() > 0);

        // Report lists the server's reasons; the one chosen reaches the server, which shows it on its console
        ListView list = list(main);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(main, users[1]), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Spam", shadowOf(reasons).getItems()[0].toString());
        shadowOf(reasons).clickOnItem(0);
        String received = printedDuring(() -> {
            reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return until("the report answered", () -> alert().startsWith("Thank you for your report."));
        });
        assertTrue(received, received.contains("[abuse from " + users[0].getInt("userId") + "]")
                && received.contains("\"targetId\":" + users[1].getInt("userId")) && received.contains("\"reasonId\":\"spam\""));

        list.getOnItemLongClickListener().onItemLongClick(list, null, row(main, users[1]), 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Edit Name", "Block", "Report", "Delete"), labels(menu));
        shadowOf(menu).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the block answered", () -> "[Bob] is blocked.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        BlockGetBlockListRequest.ResultData blocked = (BlockGetBlockListRequest.ResultData) send(new BlockGetBlockListRequest(null, 20, null, true));
        assertEquals(users[1].getInt("userId"), blocked.mMonetPeerBuildArray.get(0).getMonetPeer2().getMonetId());
    }
}
