package fentario.mchatcore.ui.activity;

import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupTopic;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Public Groups lists the groups, and a topic of its header opens that topic's groups. Ann runs the app; Bob and Cat act over their own sockets. */
@RunWith(RobolectricTestRunner.class)
public class PublicGroupBrowseJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void groupsAreBrowsedAndByTopic() throws Throwable {
        JSONObject ann = register("512343121", "Ann");
        JSONObject bob = register("512343122", "Bob");
        JSONObject cat = register("512343123", "Cat");
        signIn(ann);
        try (V2Peer owner = new V2Peer(bob); V2Peer other = new V2Peer(cat)) {
            int oud = owner.createGroup("Oud Players", "Strings and songs", 3);
            other.createGroup("Trail Runners", "Morning runs", 2);
            PublicGroupMainActivity main = DiscoverSteps.fromDiscover(R.id.sp_pg_discover_publicgroups, PublicGroupMainActivity.class);
            ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
            assertTrue(until(() -> named(list, "Trail Runners") >= 0 && named(list, "Oud Players") >= 0));
            assertTrue(named(list, "Oud Players") < named(list, "Trail Runners")); // by name

            AdapterView<?> topics = (AdapterView<?>) main.findViewById(R.id.horizontal_listview);
            int music = -1;
            for (int i = 0; i < topics.getAdapter().getCount(); i++) {
                music = ((MoPublicGroupTopic) topics.getAdapter().getItem(i)).getTopicType() == 3 ? i : music;
            }
            topics.performItemClick(null, music, 0);
            PublicGroupListByTopicActivity byTopic = DiscoverSteps.open(PublicGroupListByTopicActivity.class, shadowOf(main).getNextStartedActivity());
            ListView latest = ((PullToRefreshListView) byTopic.findViewById(R.id.latest_container).findViewById(R.id.pull_refresh_list)).getRefreshableView();
            assertTrue(until(() -> named(latest, "Oud Players") >= 0));
            assertEquals(oud, ((MoPublicGroup) latest.getItemAtPosition(named(latest, "Oud Players"))).getGroupId());
            assertEquals(-1, named(latest, "Trail Runners"));
        }
    }

    private static int named(ListView list, String name) {
        return DiscoverSteps.find(list, item -> item instanceof MoPublicGroup && name.equals(((MoPublicGroup) item).getName()));
    }
}
