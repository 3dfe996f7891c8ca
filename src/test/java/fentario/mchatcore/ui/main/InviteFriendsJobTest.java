package fentario.mchatcore.ui.main;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.AddressBookContact;
import fentario.mchatcore.ui.activity.AddContactsActivity;
import fentario.mchatcore.ui.activity.InvitePeopleActivity;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapterNode;

import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static fentario.mchatcore.ui.activity.StandInUsers.next;
import static fentario.mchatcore.ui.main.ContactsTab.annAndBob;
import static fentario.mchatcore.ui.main.ContactsTab.contact;
import static fentario.mchatcore.ui.main.ContactsTab.openContacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CONTACTS, Add Contacts, Invite lists the people in the phone book who are not users; the
 * ones picked get the invitation, with Ann's name, in one SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** The names the list offers. */
    private static String offered(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof BasePinyinAdapterNode && ((BasePinyinAdapterNode<?>) item).getContent() instanceof AddressBookContact) {
                names.append(((AddressBookContact) ((BasePinyinAdapterNode<?>) item).getContent()).getName()).append(';');
            }
        }
        return names.toString();
    }

    @Test
    public void invitesPickedPhoneBookPeopleWhoAreNotUsers() throws Exception {
        ContactsTab.AddressBook.ROWS.add(new String[]{"Bobby", "+966512300112"});
        ContactsTab.AddressBook.ROWS.add(new String[]{"Carol", "+966550000113"});
        Robolectric.setupContentProvider(ContactsTab.AddressBook.class, ContactsContract.AUTHORITY);
        JSONObject[] users = annAndBob("512300111", "512300112", false);
        MainActivitySP main = openContacts(true);
        until("Bob listed", () -> contact(main, users[1]) != null);

        main.findViewById(R.id.dj_main_contacts_add_contacts).performClick();
        AddContactsActivity add = next(main, AddContactsActivity.class);
        add.findViewById(R.id.pg_social_invite_people).performClick();
        InvitePeopleActivity invite = next(add, InvitePeopleActivity.class);
        ListView list = (ListView) invite.findViewById(R.id.invite_people_list).findViewById(R.id.pin_yin_list_view);
        until("Carol offered", () -> offered(list).equals("Carol;"));
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof BasePinyinAdapterNode
                    && ((BasePinyinAdapterNode<?>) list.getItemAtPosition(i)).getContent() instanceof AddressBookContact) {
                list.performItemClick(null, i, 0);
            }
        }
        Button send = (Button) invite.findViewById(R.id.invite_people_send);
        assertEquals("Invite (1)", send.getText().toString());
        send.performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals("smsto:+966550000113", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Ann"));
    }
}
