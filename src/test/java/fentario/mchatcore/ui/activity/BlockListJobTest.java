package fentario.mchatcore.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.net.http.fun.BlockBlockUsersRequest;
import fentario.mchatcore.net.http.fun.BlockGetBlockListRequest;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.send;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.startServices;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static fentario.mchatcore.ui.activity.StandInUsers.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings, Block List lists the users blocked on the server, and Unblock unblocks one. */
@RunWith(RobolectricTestRunner.class)
public class BlockListJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void unblockFromTheBlockList() throws Exception {
        startServices();
        JSONObject bob = register("512300072", "Bob", TMonetPeerGender.EGENDER_MALE);
        JSONObject ann = register("512300071", "Ann", TMonetPeerGender.EGENDER_FEMALE);
        send(new BlockBlockUsersRequest(null, bob.getInt("userId")));
        signIn(ann);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.pg_settings_block_list).performClick();
        BlockListActivity blockList = next(settings, BlockListActivity.class);
        ListView list = (ListView) blockList.findViewById(R.id.block_list_view);
        until("Bob listed", () -> list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.block_list_name)).getText().toString());
        row.findViewById(R.id.block_list_unblock).performClick();
        until("Bob unblocked", () -> list.getAdapter().getCount() == 0);
        assertFalse(BlockManager.getIns().isBlocked(bob.getInt("userId")));
        BlockGetBlockListRequest.ResultData blocked = (BlockGetBlockListRequest.ResultData) send(new BlockGetBlockListRequest(null, 20, null, false));
        assertTrue(blocked.mMonetPeerBuildArray.isEmpty());
    }
}
