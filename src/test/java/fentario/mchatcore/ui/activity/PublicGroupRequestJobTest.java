package fentario.mchatcore.ui.activity;

import android.content.Intent;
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

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupRequestsManager;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupRequest;
import fentario.mchatcore.task.KTask;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 48: the owner opens the requests from Public Groups and accepts one; the asker becomes a member. Ann runs the app; Bob acts over his own socket. */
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
        signIn(ann);
        Object[] created = new Object[1];
        PublicGroupManager.getInst().handlerOnPublicGroupCreate(new KTask((what, a, b, group) -> created[0] = group), true, "", "Book Circle", "One book a month", 1);
        assertTrue(until(() -> created[0] instanceof MoPublicGroup));
        int groupId = ((MoPublicGroup) created[0]).getGroupId();
        try (V2Peer asker = new V2Peer(bob)) {
            asker.ask(groupId, "I read a lot");

            // Public Groups counts the new request on its Requests button, which opens them
            assertTrue(until(() -> PublicGroupRequestsManager.getInst().getNewRequestNum() == 1));
            PublicGroupMainActivity main = DiscoverSteps.open(PublicGroupMainActivity.class, new Intent());
            MenuBuilder menu = new MenuBuilder(main);
            main.onCreateOptionsMenu(menu);
            View button = menu.findItem(R.id.dj_menu_public_group_requests).getActionView();
            assertEquals("1", ((TextView) button.findViewById(R.id.public_group_requests_num)).getText().toString());
            button.performClick();
            PublicGroupRequestActivity requests = DiscoverSteps.open(PublicGroupRequestActivity.class, shadowOf(main).getNextStartedActivity());
            ListView list = ((PullToRefreshListView) requests.findViewById(R.id.pull_refresh_list)).getRefreshableView();
            assertTrue(until(() -> DiscoverSteps.find(list, item -> item instanceof MoPublicGroupRequest) >= 0));
            list.getAdapter().getView(DiscoverSteps.find(list, item -> item instanceof MoPublicGroupRequest), null, list)
                    .findViewById(R.id.request_to_accept).performClick();
            assertEquals(groupId, (int) asker.push("GROUP_NOTIFY_MSG", com.fentario.proto.group.notify.msg.CMD.CMD_ACCEPT_NOTIFY.getValue(),
                    PushNotifyMsg.class).notify_accept.group_id);
            assertTrue(asker.messages(groupId).isEmpty()); // a member now: the group's messages are open to Bob
        }
    }
}
