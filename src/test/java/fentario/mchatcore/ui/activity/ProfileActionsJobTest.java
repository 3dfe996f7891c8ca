package fentario.mchatcore.ui.activity;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.logic.friend.FriendRequestManager;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.net.http.fun.BlockBlockUsersRequest;
import fentario.mchatcore.net.http.fun.FriendsAddSocialFriendRequest;

import static fentario.mchatcore.ui.activity.ChatUsers.as;
import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.send;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.startServices;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static fentario.mchatcore.ui.activity.StandInUsers.next;
import static fentario.mchatcore.ui.activity.StandInUsers.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The profile screen's buttons. Someone who asked to be friends shows Accept, which makes
 * him a friend whose profile shows Message, opening the chat with him; a blocked user shows
 * Unblock, after which he can be added.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActionsJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** The profile as a search opens someone not in the contacts. */
    private static ProfileAcitivity profile(JSONObject user, String name) throws Exception {
        MonetPeerBuild found = new MonetPeerBuild(user.getInt("userId"));
        found.setName(name);
        return Robolectric.buildActivity(ProfileAcitivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileAcitivity.class)
                .putExtra("EXT_FROM", "add_by_pin").putExtra("EXT_PEER_OBJECT", found.getMonetPeer2()).putExtra("EXT_ACTION_TYPE", 2)).setup().get();
    }

    @Test
    public void acceptMessageAndUnblock() throws Exception {
        startServices();
        JSONObject carol = register("512300063", "Carol", TMonetPeerGender.EGENDER_FEMALE);
        JSONObject ann = register("512300061", "Ann", TMonetPeerGender.EGENDER_FEMALE);
        send(new BlockBlockUsersRequest(null, carol.getInt("userId")));
        JSONObject bob = register("512300062", "Bob", TMonetPeerGender.EGENDER_MALE);
        send(new FriendsAddSocialFriendRequest(null, ann.getInt("userId"), "", 0));
        as(ann);
        signIn(ann);
        until("Bob's request and Carol's block known", () -> FriendRequestManager.getIns().isFriendRequestByMonetId(bob.getInt("userId"))
                && BlockManager.getIns().isBlocked(carol.getInt("userId")));

        ProfileAcitivity bobs = profile(bob, "Bob");
        bobs.findViewById(R.id.pg_profile_accept).performClick();
        until("Bob a friend", () -> bobs.findViewById(R.id.pg_profile_send_message).isShown());
        assertEquals("Bob has been added to your Contacts", note());
        bobs.findViewById(R.id.pg_profile_send_message).performClick();
        ChatActivity chat = next(bobs, ChatActivity.class);
        assertEquals(bob.getInt("userId"), chat.getIntent().getIntExtra("EXT_CHAT_MONET_ID", 0));

        ProfileAcitivity carols = profile(carol, "Carol");
        assertTrue(carols.findViewById(R.id.pg_profile_unblock).isShown());
        carols.findViewById(R.id.pg_profile_unblock).performClick();
        until("Carol unblocked", () -> carols.findViewById(R.id.pg_profile_add).isShown());
        assertEquals("Carol is unblocked", note());
    }
}
