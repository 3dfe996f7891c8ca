package fentario.mchatcore.ui.main;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.activity.ProfileAcitivity;

import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static fentario.mchatcore.ui.activity.StandInUsers.next;
import static fentario.mchatcore.ui.main.ContactsTab.annAndBob;
import static fentario.mchatcore.ui.main.ContactsTab.list;
import static fentario.mchatcore.ui.main.ContactsTab.openContacts;
import static fentario.mchatcore.ui.main.ContactsTab.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A friend is listed in CONTACTS once the app has its contacts, and his row opens his profile. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aFriendIsListedAndOpensTheirProfile() throws Exception {
        JSONObject[] users = annAndBob("512300001", "512300002", true);
        MainActivitySP main = openContacts(false);
        until("Bob listed", () -> row(main, users[1]) > 0);

        list(main).performItemClick(null, row(main, users[1]), 0);
        ProfileAcitivity profile = next(main, ProfileAcitivity.class);
        assertEquals("Bob", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertTrue(profile.findViewById(R.id.pg_profile_send_message).isShown());
    }
}
