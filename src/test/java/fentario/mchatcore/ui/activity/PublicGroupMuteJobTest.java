package fentario.mchatcore.ui.activity;

import android.view.View;

import com.fentario.proto.group.member.MemberFlag;
import com.fentario.proto.group.msg.MsgBody;
import com.fentario.proto.group.msg.TextMsg;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A member who comes back to a busy group (DISCOVER, Public Groups, its info, Start Chat) is offered to mute it from the chat header. Ann runs the app; Bob acts over his own socket. */
@RunWith(RobolectricTestRunner.class)
public class PublicGroupMuteJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aBusyGroupIsMutedFromTheChatHeader() throws Throwable {
        JSONObject ann = register("512343161", "Ann");
        JSONObject bob = register("512343162", "Bob");
        signIn(ann);
        try (V2Peer owner = new V2Peer(bob)) {
            int groupId = owner.createGroup("Night Owls", "Late talk", 1);
            owner.add(groupId, ann.getInt("userId"));
            DiscoverSteps.member(groupId);
            for (int i = 0; i < 100; i++) {
                owner.send(groupId, new MsgBody.Builder().text_msg(new TextMsg.Builder().text("msg " + i).color(0).flag(0).show_type(0).build()).build());
            }
            assertTrue(until(() -> ChatSessionManager.getInst().getChatSessionPublicGroup(groupId) != null
                    && ChatSessionManager.getInst().getChatSessionPublicGroup(groupId).getNewMsgNum() >= 100));

            DiscoverSteps.groupInfo("Night Owls").findViewById(R.id.start_chat_button).performClick();
            ChatActivity chat = DiscoverSteps.open(ChatActivity.class, ChatUsers.started(ChatActivity.class));
            assertTrue(chat.findViewById(R.id.chat_public_group_mute_layout).isShown());
            chat.findViewById(R.id.chat_header_mute).performClick();
            assertTrue(until(() -> owner.flag(groupId, ann.getInt("userId")) == MemberFlag.MUTE));
            assertEquals(View.GONE, chat.findViewById(R.id.chat_public_group_mute_layout).getVisibility());
        }
    }
}
