package fentario.mchatcore.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.fun.BlockGetBlockListRequest;

import static fentario.mchatcore.ui.activity.StandInUsers.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another user's profile: its options menu reports the user for a reason of the server's abuse
 * settings, which the server receives, and blocks the user on the server once confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileMenuTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void menuReportsAndBlocks() throws Exception {
        JSONObject ann = ChatUsers.register("512343801", "Ann");
        JSONObject bob = ChatUsers.register("512343802", "Bob");
        ChatUsers.signIn(ann);
        // the reasons come with the abuse settings fetched at login
        ChatUsers.until("the abuse settings", () -> SystemConfigManager.getIns().getConfigAbuseObject().getVersion() > 0);
        MonetPeerBuild found = new MonetPeerBuild(bob.getInt("userId"));
        found.setName("Bob");
        // as SearchPeopleByPhoneNumberActivity opens a user who is not in the contacts
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileAcitivity.class).putExtra("EXT_FROM", "add_by_msisdn")
                .putExtra("EXT_PEER_OBJECT", found.getMonetPeer2()).putExtra("EXT_ACTION_TYPE", 2);
        ProfileAcitivity profile = Robolectric.buildActivity(ProfileAcitivity.class, open).setup().get();
        MenuBuilder menu = new MenuBuilder(profile);
        profile.onCreateOptionsMenu(menu);

        assertTrue(profile.onOptionsItemSelected(menu.findItem(R.id.dj_menu_report)));
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Spam", shadowOf(reasons).getItems()[0].toString());
        shadowOf(reasons).clickOnItem(0);
        // the stand-in shows each report it receives on its console, as an operator's inbox gets it
        String received = ChatUsers.printedDuring(() -> {
            reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return ChatUsers.until("the report answered", () -> alert().startsWith("Thank you for your report."));
        });
        assertTrue(received, received.contains("[abuse from " + ann.getInt("userId") + "]")
                && received.contains("\"targetId\":" + bob.getInt("userId")) && received.contains("\"reasonId\":\"spam\""));

        assertTrue(profile.onOptionsItemSelected(menu.findItem(R.id.dj_menu_block)));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Block [Bob]?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatUsers.until("the block answered", () -> "[Bob] is blocked.".equals(alert()));
        BlockGetBlockListRequest.ResultData blocked = (BlockGetBlockListRequest.ResultData) ChatUsers.send(new BlockGetBlockListRequest(null, 20, null, true));
        assertEquals(bob.getInt("userId"), blocked.mMonetPeerBuildArray.get(0).getMonetPeer2().getMonetId());
    }
}
