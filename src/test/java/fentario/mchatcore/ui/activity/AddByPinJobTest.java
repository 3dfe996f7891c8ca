package fentario.mchatcore.ui.activity;

import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.TMonetPeerGender;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.startServices;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static fentario.mchatcore.ui.activity.StandInUsers.alert;
import static fentario.mchatcore.ui.activity.StandInUsers.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Add Contacts, Add by PIN. A PIN that is not all digits is refused before any search; a
 * user's PIN opens their profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AddByPinJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aUsersPinOpensTheirProfile() throws Exception {
        startServices();
        JSONObject bob = register("512300042", "Bob", TMonetPeerGender.EGENDER_MALE);
        signIn(register("512300041", "Ann", TMonetPeerGender.EGENDER_FEMALE));
        AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
        add.findViewById(R.id.sp_pg_addcontacts_pin).performClick();
        SearchPeopleByPinActivity search = next(add, SearchPeopleByPinActivity.class);
        EditText pin = (EditText) search.findViewById(R.id.sp_add_by_pin_input);

        pin.setText("12a4");
        search.findViewById(R.id.sp_add_by_pin_bt).performClick();
        until("refused", () -> alert().equals("PIN must be numbers between 3-9 digits."));
        assertFalse(search.isFinishing());

        pin.setText(bob.getString("pin"));
        search.findViewById(R.id.sp_add_by_pin_bt).performClick();
        until("Bob found", search::isFinishing);
        ProfileAcitivity profile = next(search, ProfileAcitivity.class);
        assertEquals("Bob", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals(bob.getString("pin"), ((TextView) profile.findViewById(R.id.pin_content)).getText().toString());
    }
}
