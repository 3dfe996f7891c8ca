package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.net.http.fun.ProfileGetProfilesRequest;
import fentario.mchatcore.ui.main.MainActivitySP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ME header -> EditProfileActivitySP; the name edited in EditNameActivity and the gender picked are
 * saved with the action bar's Save, and the server then holds them.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void editedNameAndGenderAreSaved() throws Exception {
        MainActivitySP main = Steps.meTab("500005901");
        main.findViewById(R.id.edit_profile_layout).performClick();
        EditProfileActivitySP edit = Steps.open(EditProfileActivitySP.class, ChatUsers.started(EditProfileActivitySP.class));

        edit.findViewById(R.id.sp_edit_profile_input_name).performClick();
        Intent nameIntent = ChatUsers.started(EditNameActivity.class);
        EditNameActivity name = Steps.open(EditNameActivity.class, nameIntent);
        assertEquals("Ann", ((EditText) name.findViewById(R.id.input_edittext)).getText().toString());
        ((EditText) name.findViewById(R.id.input_edittext)).setText("  Anna Lee ");
        save(name);
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        shadowOf(edit).receiveResult(nameIntent, Activity.RESULT_OK, shadowOf(name).getResultIntent());

        edit.findViewById(R.id.sp_edit_profile_input_gender).performClick();
        shadowOf(Steps.dialogAfter(null)).clickOnItem(0);
        save(edit);
        ChatUsers.until("the profile saved", edit::isFinishing);

        List<?> profiles = (List<?>) ChatUsers.send(new ProfileGetProfilesRequest(
                Collections.singletonList(Configs.GetUserId()), Collections.singletonList("0"), null));
        MonetPeer2 me = ((MonetPeerBuild) profiles.get(0)).getMonetPeer2();
        assertEquals("Anna Lee", me.getName());
        assertEquals(TMonetPeerGender.EGENDER_MALE, me.getGender());
    }

    /** Taps the action bar's Save. */
    private static void save(Activity screen) {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertTrue(screen.onOptionsItemSelected(menu.getItem(0)));
    }
}
