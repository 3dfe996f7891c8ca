package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fentario.proto.group.msg.MsgBody;
import com.fentario.proto.group.msg.MsgInfo;
import com.fentario.proto.group.msg.TextMsg;
import com.fentario.proto.group.notify.center.Request;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 49 and 44: Ann finds Bob's group by search, asks to join; once Bob accepts they talk in it. Ann runs the app; Bob acts over his own socket. */
@RunWith(RobolectricTestRunner.class)
public class PublicGroupSearchJoinJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aGroupFoundBySearchIsJoinedAndTalkedIn() throws Throwable {
        JSONObject ann = register("512343101", "Ann");
        JSONObject bob = register("512343102", "Bob");
        signIn(ann);
        try (V2Peer owner = new V2Peer(bob)) {
            int groupId = owner.createGroup("Desert Hikers", "Weekend walks", 5);

            PublicGroupSearchActivity search = DiscoverSteps.open(PublicGroupSearchActivity.class,
                    new Intent().putExtra(PublicGroupSearchActivity.EXT_SEARCH_CONTEXT, "hikers"));
            ListView found = ((PullToRefreshListView) search.findViewById(R.id.pull_refresh_public_group_list)).getRefreshableView();
            assertTrue(until(() -> DiscoverSteps.find(found, item -> item instanceof MoPublicGroup) >= 0));
            int hikers = DiscoverSteps.find(found, item -> item instanceof MoPublicGroup);
            assertEquals(groupId, ((MoPublicGroup) found.getItemAtPosition(hikers)).getGroupId());
            found.getAdapter().getView(hikers, null, found).findViewById(R.id.join_button).performClick();
            PublicGroupJoinActivity join = DiscoverSteps.open(PublicGroupJoinActivity.class, shadowOf(search).getNextStartedActivity());
            ((EditText) join.findViewById(R.id.join_public_group_input)).setText("I walk every Friday");
            join.findViewById(R.id.join_public_group_button).performClick();
            assertTrue(until(join::isFinishing));
            assertEquals("Request Sent", ShadowToast.getTextOfLatestToast());

            List<Request> asked = owner.requests();
            assertEquals(ann.getInt("userId"), (int) asked.get(0).sender);
            assertEquals("I walk every Friday", asked.get(0).message);
            owner.accept(asked.get(0).req_id);
            assertTrue(until(() -> {
                MoPublicGroup group = PublicGroupManager.getInst().getPublicGroupByGroupId(groupId);
                return group != null && group.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_NORMAL_MEMBER;
            }));

            ChatActivity chat = DiscoverSteps.open(ChatActivity.class, new Intent().putExtra(ChatActivity.EXT_CHAT_PUBLIC_GROUP_ID, groupId));
            ((EditText) chat.findViewById(R.id.inputBarInputBox)).setText("Hello hikers");
            chat.findViewById(R.id.inputBarSend).performClick();
            assertTrue(until(() -> {
                List<MsgInfo> messages = owner.messages(groupId);
                return !messages.isEmpty() && "Hello hikers".equals(messages.get(messages.size() - 1).msg_body.text_msg.text);
            }));
            owner.send(groupId, new MsgBody.Builder().text_msg(new TextMsg.Builder().text("Welcome, Ann").color(0).flag(0).show_type(0).build()).build());
            ListView talk = ((PullToRefreshListView) chat.findViewById(R.id.pg_chat_page_pull_refresh_list)).getRefreshableView();
            assertTrue(until(() -> DiscoverSteps.shows(talk, "Welcome, Ann")));
        }
    }
}
