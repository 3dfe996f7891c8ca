package fentario.mchatcore.ui.main;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.activity.ChatActivity;
import fentario.mchatcore.ui.activity.ChatUsers;
import fentario.mchatcore.ui.activity.SelectContactSingleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The CHATS tab's new-chat icon, "New Chat", then a friend in the contact picker opens a 1:1 chat with them. */
@RunWith(RobolectricTestRunner.class)
public class NewChatJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void newChatWithAFriendOpensTheirChat() throws Throwable {
        JSONObject ann = ChatUsers.register("512341201", "Ann");
        JSONObject bob = ChatUsers.register("512341202", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);
        MainActivitySP main = Robolectric.buildActivity(MainActivitySP.class).setup().get();

        main.findViewById(R.id.tab_chats_new_chat).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectContactSingleActivity.class.getName(), pick.getComponent().getClassName());

        SelectContactSingleActivity picker = Robolectric.buildActivity(SelectContactSingleActivity.class, pick).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.pin_yin_list_view);
        int bobId = bob.getInt("userId");
        ChatUsers.until("Bob listed", () -> ChatUsers.row(contacts, bob) >= 0);
        shadowOf(contacts).performItemClick(ChatUsers.row(contacts, bob));

        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bobId, chat.getIntExtra("EXT_CHAT_MONET_ID", 0));
        assertEquals("Bob", chat.getStringExtra("EXT_SESSION_NAME"));
        assertTrue(picker.isFinishing());
    }
}
