package fentario.mchatcore.ui.main;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.ui.activity.ChatActivity;
import fentario.mchatcore.ui.activity.ChatUsers;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapterNode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A friend's message shows in the CHATS tab with its unread count; tapping the row opens that chat. The main
 * screen's search finds that chat and a contact by the typed name, and a tap on the chat opens it. With a dozen
 * unread, the chat opens offering the jump to the first of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsTabJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void receivedChatIsListedFoundAndOpens() throws Throwable {
        JSONObject ann = ChatUsers.register("512341101", "Ann");
        JSONObject bob = ChatUsers.register("512341102", "Bob");
        JSONObject bobby = ChatUsers.register("512341103", "Bobby");
        ChatUsers.befriend(bob, ann);
        ChatUsers.befriend(bobby, ann);
        ChatUsers.signIn(ann);
        int bobId = bob.getInt("userId");
        MainActivitySP main = Robolectric.buildActivity(MainActivitySP.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.tab_chats_list);

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatUsers.say(bobSocket, ann, "hello Ann");
            assertTrue(ChatUsers.until(() -> list.getItemAtPosition(1) instanceof ChatSessionPrivate));
        }
        ChatSessionPrivate session = (ChatSessionPrivate) list.getItemAtPosition(1);
        assertEquals(bobId, session.getPrivateRecipient().getMonetId());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.chatSessionMessageNumber)).getText().toString());

        shadowOf(list).performItemClick(1);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bobId, chat.getIntExtra("EXT_CHAT_MONET_ID", 0));

        assertTrue(ChatUsers.until(() -> ContactsManager.getIns().getMoContacts().size() == 2)); // Bob and Bobby came
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        MenuItem search = menu.findItem(R.id.dj_menu_main_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("bob", false);
        ListView found = (ListView) main.findViewById(R.id.search_result).findViewById(R.id.single_select_list);
        assertTrue(found.isShown());
        assertEquals(2, found.getCount());
        assertEquals(session, ((BaseFilterAdapterNode<?>) found.getItemAtPosition(0)).getContent());
        assertEquals(bobby.getInt("userId"), ((MoContact) ((BaseFilterAdapterNode<?>) found.getItemAtPosition(1)).getContent()).getMonetId());
        shadowOf(found).performItemClick(0);
        chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bobId, chat.getIntExtra("EXT_CHAT_MONET_ID", 0));

        // eleven more from Bob: the chat's first page holds all of them, and it offers the jump to the first unread
        try (Socket bobSocket = ChatUsers.peer(bob)) {
            for (int i = 0; i < 11; i++) {
                ChatUsers.say(bobSocket, ann, "more " + i);
            }
            assertTrue(ChatUsers.until(() -> ((ChatSessionPrivate) list.getItemAtPosition(1)).getNewMsgNum() >= 12));
        }
        TextView jump = (TextView) Robolectric.buildActivity(ChatActivity.class, chat).setup().get().findViewById(R.id.first_unread_message);
        ChatUsers.untilFastClock("the jump to the first unread", () -> jump.getVisibility() == View.VISIBLE);
        jump.performClick();
    }
}
