package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendNameCard;
import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attach, Name Card, a contact confirmed in the picker; their card reaches the friend. */
@RunWith(RobolectricTestRunner.class)
public class SendNameCardJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void pickedContactsCardReachesTheFriend() throws Throwable {
        JSONObject ann = ChatUsers.register("512341901", "Ann");
        JSONObject bob = ChatUsers.register("512341902", "Bob");
        JSONObject carol = ChatUsers.register("512341903", "Carol");
        ChatUsers.befriend(bob, ann);
        ChatUsers.befriend(carol, ann);
        ChatUsers.signIn(ann);

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatActivity chat = ChatUsers.openChat(bob, "Bob");
            ChatUsers.attach(chat, R.id.name_card_layout);

            ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(2, pick.intent.getIntExtra(SelectContactSingleActivity.EXT_CONTACT_SELECT_ENTRY_TYPE, 0));
            SelectContactSingleActivity picker = Robolectric.buildActivity(SelectContactSingleActivity.class, pick.intent).setup().get();
            ListView contacts = (ListView) picker.findViewById(R.id.pin_yin_list_view);
            int carolId = carol.getInt("userId");
            ChatUsers.until("Carol listed", () -> ChatUsers.row(contacts, carol) >= 0);
            shadowOf(contacts).performItemClick(ChatUsers.row(contacts, carol));
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            assertTrue(picker.isFinishing());
            shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

            BytesReader card = ChatUsers.next(bobSocket, Configs.getMoChatSvcId(), 1);
            assertEquals(ann.getInt("userId"), card.readInt());
            card.readLong();
            assertEquals(TaskV1MessageSendNameCard.TYPE_NAME_CARD, card.readByte());
            card.readByte(); // entries
            assertEquals(TaskV1MessageSendNameCard.NAME_CARD_TAG_USER_ID, card.readByte());
            card.readShort();
            assertEquals(carolId, card.readInt());
        }
    }
}
