package fentario.mchatcore.ui.activity;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendText;
import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Text typed in a private chat reaches the friend and shows as delivered once they receive it. */
@RunWith(RobolectricTestRunner.class)
public class SendTextJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void textReachesTheFriendAndShowsDelivered() throws Throwable {
        JSONObject ann = ChatUsers.register("512341301", "Ann");
        JSONObject bob = ChatUsers.register("512341302", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatActivity chat = ChatUsers.openChat(bob, "Bob");
            ((EditText) chat.findViewById(R.id.inputBarInputBox)).setText("hello Bob");
            chat.findViewById(R.id.inputBarSend).performClick();

            BytesReader message = ChatUsers.next(bobSocket, Configs.getMoChatSvcId(), 1);
            assertEquals(ann.getInt("userId"), message.readInt());
            long msgId = message.readLong();
            assertEquals(TaskV1MessageSendText.TYPE_TEXT, message.readByte());
            message.readByte();
            assertEquals(TaskV1MessageSendText.TEXT_TAG_RAW_STRING, message.readByte());
            assertEquals("hello Bob", message.readShortString());
            ChatUsers.ack(bobSocket, ann.getInt("userId"), msgId);

            assertTrue(ChatUsers.until(() -> ChatUsers.last(chat) != null && ChatUsers.last(chat).isOutgoingDelivered()
                    && "hello Bob".equals(ChatUsers.last(chat).getKeywords())));
            assertEquals("", ((EditText) chat.findViewById(R.id.inputBarInputBox)).getText().toString());
        }
    }
}
