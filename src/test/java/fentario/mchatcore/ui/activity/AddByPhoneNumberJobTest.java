package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.TMonetPeerGender;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.startServices;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static fentario.mchatcore.ui.activity.StandInUsers.alert;
import static fentario.mchatcore.ui.activity.StandInUsers.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Add Contacts, Add by Phone Number. A number nobody registered is offered an invitation
 * SMS; a user's number opens their profile, where they can be added.
 */
@RunWith(RobolectricTestRunner.class)
public class AddByPhoneNumberJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aUsersNumberOpensTheirProfileAndOthersGetAnInvitation() throws Exception {
        startServices();
        register("512300032", "Bob", TMonetPeerGender.EGENDER_MALE);
        signIn(register("512300031", "Ann", TMonetPeerGender.EGENDER_FEMALE));
        AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
        add.findViewById(R.id.sp_pg_addcontacts_phone_number).performClick();
        SearchPeopleByPhoneNumberActivity search = next(add, SearchPeopleByPhoneNumberActivity.class);
        EditText number = (EditText) search.findViewById(R.id.addFriendsInputNumber);

        number.setText("0550000033");
        search.findViewById(R.id.addFriends).performClick();
        until("not a user", () -> alert().startsWith("+966 550000033 is not a"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sms = shadowOf(search).getNextStartedActivity();
        assertEquals("smsto:+966550000033", sms.getDataString());

        number.setText("512300032");
        search.findViewById(R.id.addFriends).performClick();
        until("Bob found", search::isFinishing);
        ProfileAcitivity profile = next(search, ProfileAcitivity.class);
        assertEquals("Bob", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertTrue(profile.findViewById(R.id.pg_profile_add).isShown());
    }

    /**
     * A user whose own country is not in the list finds a Saudi number (the list's first country). JUnit's
     * default order runs it after the case above, on the app that case started.
     */
    @Test
    public void aNumberIsFoundFromAnUnlistedCountry() throws Exception {
        register("512300034", "Cat", TMonetPeerGender.EGENDER_FEMALE);
        signIn(register("512300035", "Dan", TMonetPeerGender.EGENDER_MALE));
        Configs.SavePhoneNumber("JO", 962, "791234567");
        AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
        add.findViewById(R.id.sp_pg_addcontacts_phone_number).performClick();
        SearchPeopleByPhoneNumberActivity search = next(add, SearchPeopleByPhoneNumberActivity.class);
        ((EditText) search.findViewById(R.id.addFriendsInputNumber)).setText("512300034");
        search.findViewById(R.id.addFriends).performClick();
        until("Cat found", search::isFinishing);
        assertEquals("Cat", ((TextView) next(search, ProfileAcitivity.class).findViewById(R.id.name)).getText().toString());
    }
}
