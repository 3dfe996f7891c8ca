package fentario.mchatcore.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.ui.activity.ChatUsers;
import fentario.mchatcore.ui.activity.SyncPhoneContactsActivity;
import fentario.mchatcore.ui.activity.WalkThroughActivity;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapterNode;

import static fentario.mchatcore.ui.activity.ChatUsers.befriend;
import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.startServices;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ann running the app on the main screen's CONTACTS tab, Bob acting through the app's request
 * classes before she starts it; the phone's address book.
 */
final class ContactsTab {

    /** The phone's address book: a name and a number per row. */
    public static class AddressBook extends ContentProvider {
        static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Ann and Bob registered, friends when asked (Bob asks); Ann runs the app. */
    static JSONObject[] annAndBob(String ann, String bob, boolean friends) throws Exception {
        startServices();
        JSONObject a = register(ann, "Ann", TMonetPeerGender.EGENDER_FEMALE);
        JSONObject b = register(bob, "Bob", TMonetPeerGender.EGENDER_MALE);
        if (friends) {
            befriend(b, a);
        }
        signIn(a);
        return new JSONObject[]{a, b};
    }

    /** The main screen opened on CONTACTS, its start prompts answered: walk-through seen, contacts access as given. */
    static MainActivitySP openContacts(boolean allowContacts) throws Exception {
        MainActivityBase.gAskedUploadContacts = false; // the prompt comes once per process
        MainActivitySP main = Robolectric.buildActivity(MainActivitySP.class, new Intent(RuntimeEnvironment.getApplication(), MainActivitySP.class)
                .putExtra(MainActivityBase.EXT_SHOW_TAB, MainActivitySP.TAB_INDEX_CONTACTS_LTR)).setup().get();
        until("the contacts access prompt", () -> {
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent().getClassName().equals(WalkThroughActivity.class.getName())) {
                shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
            } else if (started != null && started.intent.getComponent().getClassName().equals(SyncPhoneContactsActivity.class.getName())) {
                SyncPhoneContactsActivity sync = Robolectric.buildActivity(SyncPhoneContactsActivity.class, started.intent).setup().get();
                if (!allowContacts) {
                    sync.findViewById(R.id.mo_switch_expend_auto_add_friends).performClick();
                }
                sync.findViewById(R.id.next_button).performClick();
                assertTrue(sync.isFinishing());
                shadowOf(main).receiveResult(started.intent, shadowOf(sync).getResultCode(), null);
                return true;
            }
            return false;
        });
        return main;
    }

    static ListView list(MainActivitySP main) {
        return (ListView) main.findViewById(R.id.pg_contact_select_result).findViewById(R.id.pin_yin_list_view);
    }

    /** The user's contact in the list, or null. */
    static MoContact contact(MainActivitySP main, JSONObject user) throws Exception {
        int row = row(main, user);
        return row < 0 ? null : (MoContact) ((BasePinyinAdapterNode<?>) list(main).getItemAtPosition(row)).getContent();
    }

    /** The user's position in the contact list, or -1. */
    static int row(MainActivitySP main, JSONObject user) throws Exception {
        return ChatUsers.row(list(main), user);
    }

    static List<String> labels(AlertDialog menu) {
        List<String> labels = new ArrayList<>();
        for (CharSequence item : shadowOf(menu).getItems()) {
            labels.add(item.toString());
        }
        return labels;
    }

    private ContactsTab() {
    }
}
