package fentario.mchatcore.ui.activity;

import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentario.proto.group.notify.msg.PushNotifyMsg;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupRequestsManager;
import fentario.mchatcore.model.publicgroup.MoPublicGroupRequest;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner, with an earlier notice stored, opens the requests from Public Groups and accepts one; the asker becomes a member. Ann runs the app; Bob and Carl act over their own sockets. */
@RunWith(RobolectricTestRunner.class)
public class PublicGroupRequestJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theOwnerAcceptsARequestToJoin() throws Throwable {
        JSONObject ann = register("512343151", "Ann");
        JSONObject bob = register("512343152", "Bob");
        JSONObject carl = register("512343153", "Carl");
        int groupId;
        try (V2Peer owner = new V2Peer(ann)) { // Ann created her group earlier
            groupId = owner.createGroup("Book Circle", "One book a month", 1);
        }
        signIn(ann);
        try (V2Peer chess = new V2Peer(carl); V2Peer asker = new V2Peer(bob)) {
            // an earlier notice: Carl lets Ann into his group
            int chessClub = chess.createGroup("Chess Club", "Weekly games", 4);
            PublicGroupManager.getInst().handlerOnPublicGroupSendJoinAsync(null, chessClub, "I play", true);
            chess.accept(until(() -> chess.requests().stream().findFirst().orElse(null)).req_id);
            assertTrue(until(() -> PublicGroupRequestsManager.getInst().getNewRequestNum() == 1));
            asker.ask(groupId, "I read a lot");

            // DISCOVER's Public Groups counts the new request on its Requests button, which opens them
            assertTrue(until(() -> PublicGroupRequestsManager.getInst().getNewRequestNum() == 2));
            PublicGroupMainActivity main = DiscoverSteps.fromDiscover(R.id.sp_pg_discover_publicgroups, PublicGroupMainActivity.class);
            MenuBuilder menu = new MenuBuilder(main);
            main.onCreateOptionsMenu(menu);
            View button = menu.findItem(R.id.dj_menu_public_group_requests).getActionView();
            assertEquals("2", ((TextView) button.findViewById(R.id.public_group_requests_num)).getText().toString());
            button.performClick();
            PublicGroupRequestActivity requests = DiscoverSteps.open(PublicGroupRequestActivity.class, shadowOf(main).getNextStartedActivity());
            ListView list = ((PullToRefreshListView) requests.findViewById(R.id.pull_refresh_list)).getRefreshableView();
            Predicate<Object> bobs = item -> item instanceof MoPublicGroupRequest && ((MoPublicGroupRequest) item).getSendId() == asker.userId;
            assertTrue(until(() -> DiscoverSteps.find(list, bobs) >= 0));
            // a row that showed the earlier notice, reused for Bob's request, offers Accept too
            View notice = list.getAdapter().getView(DiscoverSteps.find(list, item -> item instanceof MoPublicGroupRequest && !bobs.test(item)), null, list);
            assertEquals(View.VISIBLE, list.getAdapter().getView(DiscoverSteps.find(list, bobs), notice, list).findViewById(R.id.operation).getVisibility());
            list.getAdapter().getView(DiscoverSteps.find(list, bobs), null, list).findViewById(R.id.request_to_accept).performClick();
            assertEquals(groupId, (int) asker.push("GROUP_NOTIFY_MSG", com.fentario.proto.group.notify.msg.CMD.CMD_ACCEPT_NOTIFY.getValue(),
                    PushNotifyMsg.class).notify_accept.group_id);
            assertTrue(asker.messages(groupId).isEmpty()); // a member now: the group's messages are open to Bob
        }
    }
}
