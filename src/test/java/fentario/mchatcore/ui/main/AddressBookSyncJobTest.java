package fentario.mchatcore.ui.main;

import android.provider.ContactsContract;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static fentario.mchatcore.ui.main.ContactsTab.annAndBob;
import static fentario.mchatcore.ui.main.ContactsTab.contact;
import static fentario.mchatcore.ui.main.ContactsTab.openContacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's address-book prompt, answered with auto-add on, uploads the phone book,
 * and the users in it are listed in CONTACTS under the names the book gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookSyncJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void allowedContactsAccessAddsTheUsersInThePhoneBook() throws Exception {
        ContactsTab.AddressBook.ROWS.add(new String[]{"Bobby", "+966 51 230 0022"});
        Robolectric.setupContentProvider(ContactsTab.AddressBook.class, ContactsContract.AUTHORITY);
        JSONObject[] users = annAndBob("512300021", "512300022", false);

        MainActivitySP main = openContacts(true);
        until("Bob listed", () -> contact(main, users[1]) != null);
        assertTrue(contact(main, users[1]).getMonetPeer().isPhoneFriendFromMySide());
        assertEquals("Bobby", contact(main, users[1]).getName());
    }
}
