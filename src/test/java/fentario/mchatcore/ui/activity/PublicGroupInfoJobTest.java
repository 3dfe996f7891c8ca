package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentario.proto.group.member.MemberFlag;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.widget.FoldableTextView;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From DISCOVER's Public Groups, a member sees the group's description and participants, mutes it and opens its chat. Ann runs the app; Bob acts over his own socket. */
@RunWith(RobolectricTestRunner.class)
public class PublicGroupInfoJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aMemberSeesTheInfoMutesAndOpensTheChat() throws Throwable {
        JSONObject ann = register("512343131", "Ann");
        JSONObject bob = register("512343132", "Bob");
        signIn(ann);
        try (V2Peer owner = new V2Peer(bob)) {
            int groupId = owner.createGroup("Chess Club", "Blitz on Tuesdays", 1);
            owner.add(groupId, ann.getInt("userId"));
            DiscoverSteps.member(groupId);

            PublicGroupInfoActivity info = DiscoverSteps.groupInfo("Chess Club");
            assertEquals("Blitz on Tuesdays", ((FoldableTextView) info.findViewById(R.id.description_content)).getText());
            assertEquals("2", ((TextView) info.findViewById(R.id.participants_content)).getText().toString());
            assertEquals(View.GONE, info.findViewById(R.id.join_button).getVisibility());

            info.findViewById(R.id.participants).performClick();
            PublicGroupParticipantActivity participants = DiscoverSteps.open(PublicGroupParticipantActivity.class, shadowOf(info).getNextStartedActivity());
            ListView people = (ListView) participants.findViewById(R.id.public_group_participant_list);
            assertTrue(until(() -> people.getAdapter().getCount() == 2));

            ((ViewGroup) info.findViewById(R.id.mo_check_box_expend_notification)).getChildAt(0).performClick();
            assertTrue(until(() -> owner.flag(groupId, ann.getInt("userId")) == MemberFlag.MUTE));

            info.findViewById(R.id.start_chat_button).performClick();
            Intent chat = shadowOf(info).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(groupId, chat.getIntExtra(ChatActivity.EXT_CHAT_PUBLIC_GROUP_ID, 0));
        }
    }
}
