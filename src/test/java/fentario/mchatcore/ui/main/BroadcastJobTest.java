package fentario.mchatcore.ui.main;

import android.content.Intent;
import android.widget.EditText;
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
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendText;
import fentario.mchatcore.ui.activity.ChatBroadcastActivity;
import fentario.mchatcore.ui.activity.ChatUsers;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapterNode;
import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Broadcast to two friends picked in the list; the text reaches each of them. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void broadcastTextReachesEachPickedFriend() throws Throwable {
        JSONObject ann = ChatUsers.register("512342501", "Ann");
        JSONObject bob = ChatUsers.register("512342502", "Bob");
        JSONObject carol = ChatUsers.register("512342503", "Carol");
        ChatUsers.befriend(bob, ann);
        ChatUsers.befriend(carol, ann);
        ChatUsers.signIn(ann);
        MainActivitySP main = Robolectric.buildActivity(MainActivitySP.class).setup().get();
        assertTrue("friends not synced", ChatUsers.until(() -> ContactsManager.getIns().getMoContacts().size() == 2));

        main.findViewById(R.id.tab_chats_new_chat).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Broadcast
        Intent open = ChatUsers.started(ChatBroadcastActivity.class);
        ChatBroadcastActivity broadcast = Robolectric.buildActivity(ChatBroadcastActivity.class, open).setup().get();
        ListView contacts = (ListView) broadcast.findViewById(R.id.multiselect_listview).findViewById(R.id.pin_yin_list_view);
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            Object item = contacts.getAdapter().getItem(i);
            if (item instanceof BasePinyinAdapterNode && ((BasePinyinAdapterNode<?>) item).getContent() instanceof MoContact) {
                shadowOf(contacts).performItemClick(i);
            }
        }

        try (Socket bobSocket = ChatUsers.peer(bob); Socket carolSocket = ChatUsers.peer(carol)) {
            ((EditText) broadcast.findViewById(R.id.inputBarInputBox)).setText("party at 8");
            broadcast.findViewById(R.id.inputBarSend).performClick();
            for (Socket peer : new Socket[]{bobSocket, carolSocket}) {
                BytesReader message = ChatUsers.next(peer, Configs.getMoChatSvcId(), 1);
                assertEquals(ann.getInt("userId"), message.readInt());
                message.readLong();
                assertEquals(TaskV1MessageSendText.TYPE_TEXT, message.readByte());
                message.readByte();
                assertEquals(TaskV1MessageSendText.TEXT_TAG_RAW_STRING, message.readByte());
                assertEquals("party at 8", message.readShortString());
            }
        }
    }
}
