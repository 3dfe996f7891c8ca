package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.Socket;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.AddressBookManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendText;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapterNode;
import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text shared from another app (ACTION_SEND) goes through Splash to the share target screen; the
 * contact picked and confirmed gets it, in the chat the app then opens through SplashForShareChatActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFromAppJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void sharedTextIsSentToThePickedContact() throws Throwable {
        ChatUsers.startServices();
        JSONObject bob = ChatUsers.register("500006502", "Bob", TMonetPeerGender.EGENDER_MALE);
        JSONObject ann = ChatUsers.register("500006501", "Ann", TMonetPeerGender.EGENDER_FEMALE);
        ChatUsers.befriend(bob, ann);
        Steps.signedIn(ann);
        AddressBookManager.getIns().startUpdateObserver();
        ChatUsers.until("Bob known", () -> ContactsManager.getIns().getMonetPeer(bob.getInt("userId")) != null);

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
        send.setComponent(send.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(SplashActivity.class.getName(), send.getComponent().getClassName());
        Steps.open(SplashActivity.class, send);
        ShareTargetActivity share = Steps.open(ShareTargetActivity.class, ChatUsers.started(ShareTargetActivity.class));
        ((TabHost) share.findViewById(R.id.tabhost)).setCurrentTab(1);
        ListView contacts = ChatUsers.until("the contact list", () -> share.findViewById(R.id.single_select_listview) == null ? null
                : (ListView) share.findViewById(R.id.single_select_listview).findViewById(R.id.pin_yin_list_view));
        int row = ChatUsers.until("Bob's row", () -> {
            for (int i = 0; i < contacts.getCount(); i++) {
                Object item = contacts.getItemAtPosition(i);
                if (item instanceof BasePinyinAdapterNode && ((BasePinyinAdapterNode<?>) item).getContent() instanceof MoContact
                        && ((MoContact) ((BasePinyinAdapterNode<?>) item).getContent()).getMonetId() == bob.getInt("userId")) {
                    return i;
                }
            }
            return null;
        });
        try (Socket bobSocket = ChatUsers.peer(bob)) {
            shadowOf(contacts).performItemClick(row);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            BytesReader message = ChatUsers.next(bobSocket, Configs.getMoChatSvcId(), 1);
            assertEquals(ann.getInt("userId"), message.readInt());
            message.readLong();
            assertEquals(TaskV1MessageSendText.TYPE_TEXT, message.readByte());
            message.readByte();
            message.readByte();
            assertEquals("Look at this", message.readShortString());
        }

        SplashForShareChatActivity splash = Steps.open(SplashForShareChatActivity.class, ChatUsers.started(SplashForShareChatActivity.class));
        Intent chatIntent = ChatUsers.started(ChatActivity.class);
        assertEquals(bob.getInt("userId"), chatIntent.getIntExtra("EXT_CHAT_MONET_ID", 0));
        ChatActivity chat = Steps.open(ChatActivity.class, chatIntent);
        ChatUsers.until("the text shown", () -> ChatUsers.last(chat) != null && "Look at this".equals(ChatUsers.last(chat).getKeywords()));
    }
}
