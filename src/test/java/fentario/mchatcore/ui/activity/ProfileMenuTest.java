package fentario.mchatcore.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.systemconfig.ConfigAbuseObject;
import fentario.mchatcore.model.systemconfig.ConfigBaseObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another user's profile: its options menu asks to block the user and then sends the block
 * request, and shows the report reasons of the server's abuse settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileMenuTest {

    @Test
    public void menuBlocksAndReports() throws Exception {
        CoreApp.getInst().InitDatabases(false);
        ChatUsers.startServices();
        SystemConfigManager.getIns().getConfigAbuseObject().copyFrom((ConfigAbuseObject) ConfigBaseObject.parseJSONObject(
                new JSONObject("{\"settingId\":\"abuse\",\"abuseReportReason\":{\"spam\":\"Spam\"}}")));
        MonetPeerBuild bob = new MonetPeerBuild(4321);
        bob.setName("Bob");
        // as SearchPeopleByPhoneNumberActivity opens a user who is not in the contacts
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileAcitivity.class).putExtra("EXT_FROM", "add_by_msisdn")
                .putExtra("EXT_PEER_OBJECT", bob.getMonetPeer2()).putExtra("EXT_ACTION_TYPE", 2);
        ProfileAcitivity profile = Robolectric.buildActivity(ProfileAcitivity.class, open).setup().get();
        MenuBuilder menu = new MenuBuilder(profile);
        profile.onCreateOptionsMenu(menu);

        assertTrue(profile.onOptionsItemSelected(menu.findItem(R.id.dj_menu_block)));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Block [Bob]?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // the block request is sent: the loading bar shows until it answers
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        assertTrue(profile.onOptionsItemSelected(menu.findItem(R.id.dj_menu_report)));
        assertEquals("Spam", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
    }
}
