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

import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionGroupBuild;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerGroup;
import fentario.mchatcore.net.http.fun.GroupChatGetGroupChatProfilesRequest;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendText;
import fentario.mchatcore.ui.activity.ChatActivity;
import fentario.mchatcore.ui.activity.ChatUsers;
import fentario.mchatcore.ui.activity.CreateGroupChatActivity;
import fentario.mchatcore.ui.activity.SelectContactMultiActivity;
import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New Group, two friends picked, a name given; the group is created with them and its chat opens, where a
 * text sent reaches both members, and a member's answer shows in it.
 */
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
    public void namedGroupWithTwoFriendsOpensItsChatForTexts() throws Throwable {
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
        name.setText("Desert Walkers");
        name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue("group not created", ChatUsers.until(naming::isFinishing));
        shadowOf(picker).receiveResult(create, shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());

        Intent chat = ChatUsers.started(ChatActivity.class);
        long groupId = chat.getLongExtra("EXT_CHAT_GROUP_ID", 0);
        ChatSessionGroup group = ChatSessionManager.getInst().getChatSessionGroup(groupId);
        assertEquals("Desert Walkers", group.getGroupName());
        assertEquals(Activity.RESULT_OK, shadowOf(naming).getResultCode());

        // a text sent in the group's chat reaches both members, and Bob's answer shows in it
        try (Socket bobSocket = ChatUsers.peer(bob); Socket carolSocket = ChatUsers.peer(carol)) {
            ChatActivity groupChat = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
            ((EditText) groupChat.findViewById(R.id.inputBarInputBox)).setText("water at noon");
            groupChat.findViewById(R.id.inputBarSend).performClick();
            for (Socket member : new Socket[]{bobSocket, carolSocket}) {
                BytesReader message = ChatUsers.next(member, Configs.GetGroupChatSvcID(), 1);
                assertEquals(ann.getInt("userId"), message.readInt());
                assertEquals(groupId, message.readLong());
                message.readLong();
                assertEquals(TaskV1MessageSendText.TYPE_TEXT, message.readByte());
                message.readByte();
                assertEquals(TaskV1MessageSendText.TEXT_TAG_RAW_STRING, message.readByte());
                assertEquals("water at noon", message.readShortString());
            }
            assertTrue("not sent", ChatUsers.until(() -> "water at noon".equals(ChatUsers.last(groupChat).getKeywords())
                    && ChatUsers.last(groupChat).isOutgoingSent()));

            ChatUsers.send(bobSocket, new TaskV1MessageSendText(new MoChatTextMessage(new MsgOwnerGroup(groupId, 0),
                    "shade by the dune", 0, (byte) 0, System.currentTimeMillis(), System.nanoTime())));
            assertTrue("answer not shown", ChatUsers.until(() -> "shade by the dune".equals(ChatUsers.last(groupChat).getKeywords())
                    && ChatUsers.last(groupChat).getMsgOwner().getMsgOwnerMonetId() == bob.getInt("userId")));
        }

        // the server has the group for a picked friend too, with the three of them (last: the app becomes Carol)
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
