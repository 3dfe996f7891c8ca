package fentario.mchatcore.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionGroupBuild;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.net.http.fun.GroupChatGetGroupChatProfilesRequest;
import fentario.mchatcore.ui.activity.ChatActivity;
import fentario.mchatcore.ui.activity.ChatUsers;
import fentario.mchatcore.ui.activity.CreateGroupChatActivity;
import fentario.mchatcore.ui.activity.SelectContactMultiActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: New Group, two friends picked, a name given; the group is created with them and its chat opens. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void namedGroupWithTwoFriendsOpensItsChat() throws Throwable {
        JSONObject ann = ChatUsers.register("512342301", "Ann");
        JSONObject bob = ChatUsers.register("512342302", "Bob");
        JSONObject carol = ChatUsers.register("512342303", "Carol");
        ChatUsers.befriend(bob, ann);
        ChatUsers.befriend(carol, ann);
        ChatUsers.signIn(ann);
        MainActivitySP main = Robolectric.buildActivity(MainActivitySP.class).setup().get();
        assertTrue("friends not synced", ChatUsers.until(() -> ContactsManager.getIns().getMoContacts().size() == 2));

        main.findViewById(R.id.tab_chats_new_chat).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // New Group
        Intent select = ChatUsers.started(SelectContactMultiActivity.class);
        SelectContactMultiActivity picker = Robolectric.buildActivity(SelectContactMultiActivity.class, select).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.multiselect_listview).findViewById(R.id.pin_yin_list_view);
        for (JSONObject friend : new JSONObject[]{bob, carol}) {
            shadowOf(contacts).performItemClick(ChatUsers.row(contacts, friend));
        }
        picker.findViewById(R.id.next_button).performClick();

        Intent create = ChatUsers.started(CreateGroupChatActivity.class);
        CreateGroupChatActivity naming = Robolectric.buildActivity(CreateGroupChatActivity.class, create).setup().get();
        EditText name = (EditText) naming.findViewById(R.id.input_edittext);
        name.setText("Hikers");
        name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue("group not created", ChatUsers.until(naming::isFinishing));
        shadowOf(picker).receiveResult(create, shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());

        Intent chat = ChatUsers.started(ChatActivity.class);
        long groupId = chat.getLongExtra("EXT_CHAT_GROUP_ID", 0);
        ChatSessionGroup group = ChatSessionManager.getInst().getChatSessionGroup(groupId);
        assertEquals("Hikers", group.getGroupName());
        assertEquals(Activity.RESULT_OK, shadowOf(naming).getResultCode());

        // the server has the group for a picked friend too, with the three of them
        ChatUsers.as(carol);
        List<?> profiles = (List<?>) ChatUsers.send(new GroupChatGetGroupChatProfilesRequest(null,
                Collections.singletonList(String.valueOf(groupId))));
        Set<Integer> members = new TreeSet<>();
        for (MonetPeer2 member : ((ChatSessionGroup) ((ChatSessionGroupBuild) profiles.get(0)).getChatSession()).getGroupMembers()) {
            members.add(member.getMonetId());
        }
        assertEquals(new TreeSet<>(Arrays.asList(ann.getInt("userId"), bob.getInt("userId"), carol.getInt("userId"))), members);
    }
}
