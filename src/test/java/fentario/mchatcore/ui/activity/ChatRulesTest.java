package fentario.mchatcore.ui.activity;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.model.msg.AChatMessage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules of sending in a private chat: blank text is not sent, and a text to someone who takes
 * messages from friends only comes back failed for want of friendship, not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void blankIsNotSentAndAStrangerNeedsFriendship() throws Throwable {
        JSONObject ann = ChatUsers.register("512349001", "Ann");
        JSONObject dave = ChatUsers.register("512349002", "Dave");
        ChatUsers.signIn(ann);
        ChatActivity chat = ChatUsers.openChat(dave, "Dave");
        EditText box = (EditText) chat.findViewById(R.id.inputBarInputBox);

        box.setText("   ");
        chat.findViewById(R.id.inputBarSend).performClick();
        assertTrue(ChatUsers.messages(chat).isEmpty());
        assertFalse("send stays off for a while", chat.findViewById(R.id.inputBarSend).isClickable());

        ChatUsers.runFor(2500);
        box.setText("hi Dave");
        chat.findViewById(R.id.inputBarSend).performClick();
        assertTrue(ChatUsers.until(() -> ChatUsers.last(chat) != null
                && (ChatUsers.last(chat).getStatus() & AChatMessage2.STATUS_OUTGOING_FAILED_BY_FRIEND_SHIP) != 0));
        AChatMessage2 held = ChatUsers.last(chat);
        assertTrue(held.isOutgoingFail());
        assertFalse(held.isOutgoingSent());
        assertEquals(1, ChatUsers.messages(chat).size());
    }
}
