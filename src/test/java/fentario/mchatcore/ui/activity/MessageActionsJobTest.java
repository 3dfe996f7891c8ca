package fentario.mchatcore.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendText;
import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Long-pressing a received text offers Copy, Forward and Delete, and each does its work. */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void copyForwardAndDeleteAReceivedText() throws Throwable {
        JSONObject ann = ChatUsers.register("512342101", "Ann");
        JSONObject bob = ChatUsers.register("512342102", "Bob");
        JSONObject cid = ChatUsers.register("512342103", "Cid");
        ChatUsers.befriend(bob, ann);
        ChatUsers.befriend(cid, ann);
        ChatUsers.signIn(ann);
        ChatActivity chat = ChatUsers.openChat(bob, "Bob");
        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatUsers.say(bobSocket, ann, "meet at noon");
            assertTrue(ChatUsers.until(() -> ChatUsers.last(chat) != null && "meet at noon".equals(ChatUsers.last(chat).getKeywords())));
        }
        AChatMessage2 received = ChatUsers.last(chat);

        longPress(chat, received);
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Copy
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("meet at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(chat, received);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Forward
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShareTargetActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(received.getMsgId(), ((AChatMessage2) forward.getSerializableExtra("FORWARD_MSG_CONTENT")).getMsgId());
        // picked on the share screen's contacts tab and confirmed, it reaches Cid
        ChatUsers.until("Cid known", () -> ContactsManager.getIns().getMonetPeer(cid.getInt("userId")) != null);
        ShareTargetActivity share = Steps.open(ShareTargetActivity.class, forward);
        ((TabHost) share.findViewById(R.id.tabhost)).setCurrentTab(1);
        ListView contacts = ChatUsers.until("the contact list", () -> share.findViewById(R.id.single_select_listview) == null ? null
                : (ListView) share.findViewById(R.id.single_select_listview).findViewById(R.id.pin_yin_list_view));
        ChatUsers.until("Cid's row", () -> ChatUsers.row(contacts, cid) >= 0);
        try (Socket cidSocket = ChatUsers.peer(cid)) {
            shadowOf(contacts).performItemClick(ChatUsers.row(contacts, cid));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            BytesReader message = ChatUsers.next(cidSocket, Configs.getMoChatSvcId(), 1);
            assertEquals(ann.getInt("userId"), message.readInt());
            message.readLong();
            assertEquals(TaskV1MessageSendText.TYPE_TEXT, message.readByte());
            message.readByte();
            message.readByte();
            assertEquals("meet at noon", message.readShortString());
        }

        longPress(chat, received);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Delete
        assertTrue(ChatUsers.until(() -> ChatUsers.messages(chat).isEmpty()));
        // reopened, the chat has no such message any more
        ChatActivity reopened = ChatUsers.openChat(bob, "Bob");
        ChatUsers.runFor(1500);
        assertTrue(ChatUsers.messages(reopened).isEmpty());
    }

    /** Lays the chat out and long-presses the message's bubble. */
    private static void longPress(ChatActivity chat, AChatMessage2 message) {
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pg_chat_page_pull_refresh_list)).getRefreshableView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) == message) {
                longClickable(list.getChildAt(i)).performLongClick();
                return;
            }
        }
        throw new AssertionError("message not shown");
    }

    private static View longClickable(View view) {
        if (view.isLongClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = longClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
