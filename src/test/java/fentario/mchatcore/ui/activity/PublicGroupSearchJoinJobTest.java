package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupBuild;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Ann finds Bob's group by the search of Public Groups (from DISCOVER), asks to join (asking again renews the request); once Bob accepts they talk in it; past the join cap she is told so. Ann runs the app; Bob acts over his own socket. */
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
        JSONObject cat = register("512343103", "Cat");
        JSONObject dan = register("512343104", "Dan");
        JSONObject eve = register("512343105", "Eve");
        signIn(ann);
        try (V2Peer owner = new V2Peer(bob)) {
            int groupId = owner.createGroup("Desert Hikers", "Weekend walks", 5);

            PublicGroupMainActivity groups = DiscoverSteps.fromDiscover(R.id.sp_pg_discover_publicgroups, PublicGroupMainActivity.class);
            MenuBuilder menu = new MenuBuilder(groups);
            groups.onCreateOptionsMenu(menu);
            ((SearchView) menu.findItem(R.id.dj_menu_search_public_group).getActionView()).setQuery("hikers", true);
            PublicGroupSearchActivity search = DiscoverSteps.open(PublicGroupSearchActivity.class, ChatUsers.started(PublicGroupSearchActivity.class));
            ListView found = ((PullToRefreshListView) search.findViewById(R.id.pull_refresh_public_group_list)).getRefreshableView();
            assertTrue(until(() -> DiscoverSteps.find(found, item -> item instanceof MoPublicGroup) >= 0));
            int hikers = DiscoverSteps.find(found, item -> item instanceof MoPublicGroup);
            assertEquals(groupId, ((MoPublicGroup) found.getItemAtPosition(hikers)).getGroupId());
            found.getAdapter().getView(hikers, null, found).findViewById(R.id.join_button).performClick();
            assertEquals("Request Sent", ask(ChatUsers.started(PublicGroupJoinActivity.class), "I walk every Friday"));
            // asked again while the request waits: it is renewed with the new text
            found.getAdapter().getView(hikers, null, found).findViewById(R.id.join_button).performClick();
            assertEquals("Request Sent", ask(ChatUsers.started(PublicGroupJoinActivity.class), "I walk on Fridays and Saturdays"));

            List<Request> asked = owner.requests();
            assertEquals(1, asked.size());
            assertEquals(ann.getInt("userId"), (int) asked.get(0).sender);
            assertEquals("I walk on Fridays and Saturdays", asked.get(0).message);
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

        // in as many groups as the server's settings let one join, Ann is told so when she asks for one more
        try (V2Peer chess = new V2Peer(cat); V2Peer oud = new V2Peer(dan); V2Peer kites = new V2Peer(eve)) {
            chess.add(chess.createGroup("Chess Club", "", 1), ann.getInt("userId"));
            oud.add(oud.createGroup("Oud Players", "", 3), ann.getInt("userId"));
            assertEquals("Oops, you have reached the limit to join new groups.", ask(joinScreen(kites.createGroup("Kite Flyers", "", 2)), "Hi"));
        }
    }

    /** The join screen of the group, as a group's Join opens it. */
    private static Intent joinScreen(int groupId) {
        MoPublicGroupBuild group = new MoPublicGroupBuild(groupId);
        group.setName("Group");
        group.setMaxMemberNumber(500);
        group.setCurrentMemberNum(1);
        return new Intent().putExtra(PublicGroupJoinActivity.PUBLIC_GROUP_ID_KEY, group.getMoPublicGroup());
    }

    /** Asks to join on the join screen the intent opens; what the app then says (its note, or its alert). */
    private static String ask(Intent joinScreen, String text) throws Exception {
        PublicGroupJoinActivity join = DiscoverSteps.open(PublicGroupJoinActivity.class, joinScreen);
        ((EditText) join.findViewById(R.id.join_public_group_input)).setText(text);
        join.findViewById(R.id.join_public_group_button).performClick();
        return until(() -> join.isFinishing() ? StandInUsers.note()
                : ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog || StandInUsers.alert().isEmpty() ? null : StandInUsers.alert());
    }
}
