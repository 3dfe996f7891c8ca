package fentario.mchatcore.ui.activity;

import android.support.v7.view.menu.MenuBuilder;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.FriendRequestManager;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.PhoneNumberContact;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.net.http.fun.FriendsAddSocialFriendRequest;
import fentario.mchatcore.net.http.fun.FriendsGetFriendRequestsRequest;
import fentario.mchatcore.net.http.fun.RawAddressBookUpdateEntiresRequest;
import fentario.mchatcore.ui.adapter.FriendRequestRecommendAdapter;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.send;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.startServices;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static fentario.mchatcore.ui.activity.StandInUsers.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friend Requests lists the requests with their messages and the people Ann may know.
 * Accept makes a friend, Delete drops a request, Add on someone recommended goes to Friend
 * Verification, and Clear All drops the rest on the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** The position of the user's request, or of the user among those recommended; -1 if absent. */
    private static int row(FriendRequestRecommendAdapter adapter, JSONObject user) throws Exception {
        for (int i = 0; i < adapter.getCount(); i++) {
            MonetPeer2 peer = adapter.getItemPeer(i);
            if (peer != null && peer.getMonetId() == user.getInt("userId")) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void acceptDeleteAddRecommendedAndClearAll() throws Exception {
        startServices();
        JSONObject ann = register("512300081", "Ann", TMonetPeerGender.EGENDER_FEMALE);
        JSONObject bob = register("512300082", "Bob", TMonetPeerGender.EGENDER_MALE);
        send(new FriendsAddSocialFriendRequest(null, ann.getInt("userId"), "Bob here", 0));
        JSONObject carol = register("512300083", "Carol", TMonetPeerGender.EGENDER_FEMALE);
        send(new FriendsAddSocialFriendRequest(null, ann.getInt("userId"), "", 0));
        register("512300084", "Erin", TMonetPeerGender.EGENDER_FEMALE);
        send(new FriendsAddSocialFriendRequest(null, ann.getInt("userId"), "", 0));
        // Dave has Ann in his phone book
        JSONObject dave = register("512300085", "Dave", TMonetPeerGender.EGENDER_MALE);
        PhoneNumberContact annInBook = new PhoneNumberContact();
        annInBook.setRawPhoneNumber("+966512300081");
        annInBook.addName("Ann");
        send(new RawAddressBookUpdateEntiresRequest(1, null, null, Collections.singletonList(annInBook), true));
        signIn(ann);
        until("the requests known", () -> FriendRequestManager.getIns().getAllCounter() == 3);

        FriendRequestsActivity requests = Robolectric.buildActivity(FriendRequestsActivity.class).setup().get();
        ListView list = ((PullToRefreshPinnedSectionListView) requests.findViewById(R.id.friendRequestRecommendationListview)).getRefreshableView();
        FriendRequestRecommendAdapter adapter = (FriendRequestRecommendAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        until("requests and Dave listed", () -> adapter.getFriendRequestCount() == 3 && row(adapter, dave) > 3);
        assertEquals("Bob here", ((TextView) adapter.getView(row(adapter, bob), null, list).findViewById(R.id.tagline_textview)).getText().toString());

        adapter.getView(row(adapter, bob), null, list).findViewById(R.id.friend_request_accept).performClick();
        until("Bob a friend", () -> ContactsManager.getIns().getMonetPeer(bob.getInt("userId")) != null
                && ContactsManager.getIns().getMonetPeer(bob.getInt("userId")).isFriendFromMySide());
        assertEquals("Bob has been added to your Contacts", note());

        adapter.getView(row(adapter, carol), null, list).findViewById(R.id.friend_request_delete).performClick();
        until("Carol's request dropped", () -> row(adapter, carol) < 0);

        adapter.getView(row(adapter, dave), null, list).findViewById(R.id.add_people_button).performClick();
        assertEquals(FriendVerificationActivity.class.getName(), shadowOf(requests).getNextStartedActivity().getComponent().getClassName());

        MenuBuilder menu = new MenuBuilder(requests);
        requests.onCreateOptionsMenu(menu);
        assertTrue(requests.onOptionsItemSelected(menu.findItem(R.id.dj_menu_clear_all_friend_requests)));
        until("all cleared", () -> adapter.getFriendRequestCount() == 0);
        List<?> left = (List<?>) ((Object[]) send(new FriendsGetFriendRequestsRequest(null, "", 20)))[0];
        assertTrue(left.isEmpty());
    }

    @Test
    public void addingWhoAskedTakesTheRequestOffTheCount() throws Exception {
        JSONObject ann = register("512300091", "Ann", TMonetPeerGender.EGENDER_FEMALE);
        JSONObject bob = register("512300092", "Bob", TMonetPeerGender.EGENDER_MALE);
        send(new FriendsAddSocialFriendRequest(null, ann.getInt("userId"), "Bob here", 0));
        signIn(ann);
        until("the request known", () -> FriendRequestManager.getIns().getAllCounter() == 1);

        // Ann adds Bob herself: the server makes them friends and tells her of Bob's profile
        ChatUsers.as(ann);
        send(new FriendsAddSocialFriendRequest(null, bob.getInt("userId"), "", 0));
        until("Bob a friend", () -> ContactsManager.getIns().getMonetPeer(bob.getInt("userId")) != null
                && ContactsManager.getIns().getMonetPeer(bob.getInt("userId")).isFriendFromMySide());
        until("the request off the count", () -> FriendRequestManager.getIns().getAllCounter() == 0);
    }
}
