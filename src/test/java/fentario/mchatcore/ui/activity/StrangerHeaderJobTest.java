package fentario.mchatcore.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.BlockManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 22: a chat with a stranger shows Add / Block / Report; Block, once confirmed, blocks them on the server. */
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
        ChatUsers.signIn(ann);

        ChatActivity chat = ChatUsers.openChat(dave, "Dave");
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
