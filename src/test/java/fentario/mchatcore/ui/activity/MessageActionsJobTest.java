package fentario.mchatcore.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import fentario.mchatcore.R;
import fentario.mchatcore.model.msg.AChatMessage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: long-pressing a received text offers Copy, Forward and Delete, and each does its work. */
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
        ChatUsers.befriend(bob, ann);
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
