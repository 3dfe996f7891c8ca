package fentario.mchatcore.ui.main;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.model.chatsession.ChatSessionPrivateBuild;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.ui.activity.ChatUsers;
import fentario.mchatcore.ui.activity.NearbyActivity;
import fentario.mchatcore.ui.view.ChatSessionEmptyView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the CHATS tab: more than 99 unread messages count as "99+" on the tab, and deleting the
 * last chat (long press, Delete, confirm) brings back the empty view, whose Nearby opens Nearby,
 * and hides the counter.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsTabRulesTest {

    @Test
    public void counterCapsAndDeletingTheLastChatEmptiesTheTab() throws Exception {
        CoreApp.getInst().InitDatabases(false);
        ChatSessionPrivateBuild chat = new ChatSessionPrivateBuild(4321);
        chat.setTimestamp(System.currentTimeMillis());
        chat.setLastMsg(new MoChatTextMessage(new MsgOwnerPrivate(4321, true), "are you there?", 0, (byte) 0, System.currentTimeMillis(), 1L), false);
        chat.setNewMsgNum(150);
        ChatSessionManager.getInst().handleOnAddOrUpdateLocalChatSession(chat, true);
        assertTrue(ChatUsers.until(() -> ChatSessionManager.getInst().getChatSessionPrivate(4321) != null));

        MainActivitySP main = Robolectric.buildActivity(MainActivitySP.class).setup().get();
        TextView counter = (TextView) main.findViewById(R.id.tab_chats_tab_counter_textview);
        ListView list = (ListView) main.findViewById(R.id.tab_chats_list);
        assertTrue(ChatUsers.until(() -> "99+".equals(counter.getText().toString())));
        assertEquals(View.VISIBLE, counter.getVisibility());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Delete
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ChatUsers.until(() -> ChatSessionManager.getInst().getChatSessionPrivate(4321) == null));
        assertTrue(ChatUsers.until(() -> counter.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, emptyView(list).getVisibility());
        emptyView(list).findViewById(R.id.nearby_textview).performClick();
        assertEquals(NearbyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static View emptyView(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ChatSessionEmptyView) {
                return list.getChildAt(i);
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ChatSessionEmptyView) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no empty view in the list");
    }
}
