package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.net.http.fun.FriendsGetNearbyPeopleRequest;

import static fentario.mchatcore.ui.activity.ChatUsers.as;
import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.send;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.startServices;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static fentario.mchatcore.ui.activity.StandInUsers.locatedAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nearby, opened from DISCOVER, after its hint is accepted, lists the people who looked for others near Ann,
 * nearest first; the gender filter narrows the list, and Clear Location takes Ann off it for others.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MonetPeer2) {
                names.add(((MonetPeer2) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    @Test
    public void listsPeopleNearbyFiltersThemAndClearsTheLocation() throws Exception {
        startServices();
        register("512300092", "Bob", TMonetPeerGender.EGENDER_MALE);
        send(new FriendsGetNearbyPeopleRequest(null, 46.6760, 24.7140, 0, 0));
        JSONObject carol = register("512300093", "Carol", TMonetPeerGender.EGENDER_FEMALE);
        send(new FriendsGetNearbyPeopleRequest(null, 46.6800, 24.7180, 0, 0));
        JSONObject ann = register("512300091", "Ann", TMonetPeerGender.EGENDER_FEMALE);
        signIn(ann);
        locatedAt(24.7136, 46.6753);

        NearbyActivity nearby = DiscoverSteps.fromDiscover(R.id.sp_pg_discover_nearby, NearbyActivity.class);
        nearby.findViewById(R.id.nearby_view_nearby).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ListAdapter people = ((PullToRefreshListView) nearby.findViewById(R.id.pg_nearby_pull_refresh_list)).getRefreshableView().getAdapter();
        until("two listed", () -> people.getCount() > 0 && names(people).size() == 2);
        assertEquals(Arrays.asList("Bob", "Carol"), names(people));

        ((Spinner) nearby.getCustomTitle()).setSelection(2);
        until("women only", () -> names(people).equals(Arrays.asList("Carol")));

        MenuBuilder menu = new MenuBuilder(nearby);
        nearby.onCreateOptionsMenu(menu);
        assertTrue(nearby.onOptionsItemSelected(menu.findItem(R.id.dj_menu_clear_nearby_location)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("cleared", () -> "Location data cleared".equals(StandInUsers.alert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(nearby.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nearby).getResultCode());

        as(carol);
        List<?> seen = (List<?>) send(new FriendsGetNearbyPeopleRequest(null, 46.6800, 24.7180, 0, 0));
        assertEquals(1, seen.size());
        assertEquals("Bob", ((MonetPeerBuild) seen.get(0)).getMonetPeer2().getName());
    }
}
