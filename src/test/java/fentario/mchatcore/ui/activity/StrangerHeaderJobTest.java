package fentario.mchatcore.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.Socket;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.net.http.fun.FriendsAddSocialFriendRequest;
import fentario.mchatcore.ui.main.MainActivitySP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A stranger's message, sent after their friend request, opens from the CHATS tab a chat that shows
 * Add / Block / Report; Block, once confirmed, blocks them on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StrangerHeaderJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void strangerCanBeBlockedFromTheHeader() throws Throwable {
        JSONObject ann = ChatUsers.register("512342201", "Ann");
        JSONObject dave = ChatUsers.register("512342202", "Dave");
        ChatUsers.as(dave); // Ann asks for a friend request first: Dave sends one, then may chat
        ChatUsers.send(new FriendsAddSocialFriendRequest(null, ann.getInt("userId"), "it's Dave", 0));
        ChatUsers.signIn(ann);
        MainActivitySP main = Robolectric.buildActivity(MainActivitySP.class).setup().get();
        ListView chats = (ListView) main.findViewById(R.id.tab_chats_list);

        try (Socket daveSocket = ChatUsers.peer(dave)) {
            ChatUsers.say(daveSocket, ann, "hi, we met at the match");
            ChatUsers.until("Dave's chat listed", () -> chats.getItemAtPosition(1) instanceof ChatSessionPrivate);
        }
        shadowOf(chats).performItemClick(1);
        ChatActivity chat = Steps.open(ChatActivity.class, ChatUsers.started(ChatActivity.class));
        assertEquals(dave.getInt("userId"), ((ChatSessionPrivate) chats.getItemAtPosition(1)).getPrivateRecipient().getMonetId());
        assertEquals("hi, we met at the match", ChatUsers.last(chat).getKeywords());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.dj_chat_add_friend_layout).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatHeaderAddFriend).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatHeaderReportFriend).getVisibility());

        chat.findViewById(R.id.chatHeaderBlockFriend).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ChatUsers.until(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm));
        assertTrue(BlockManager.getIns().isBlocked(dave.getInt("userId")));
    }
}
