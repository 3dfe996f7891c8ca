package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.net.http.fun.FriendsGetFriendRequestsRequest;

import static fentario.mchatcore.ui.activity.ChatUsers.as;
import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.send;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.startServices;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static fentario.mchatcore.ui.activity.StandInUsers.alert;
import static fentario.mchatcore.ui.activity.StandInUsers.next;
import static fentario.mchatcore.ui.activity.StandInUsers.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Add on the profile of someone who takes friends by request opens Friend Verification;
 * the request goes with its message, and the profile then tells it was sent. Three requests to
 * one user a day at most: the fourth is refused without being sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendVerificationJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theRequestReachesThePeerWithItsMessage() throws Exception {
        startServices();
        JSONObject bob = register("512300052", "Bob", TMonetPeerGender.EGENDER_MALE);
        JSONObject ann = register("512300051", "Ann", TMonetPeerGender.EGENDER_FEMALE);
        signIn(ann);
        MonetPeerBuild found = new MonetPeerBuild(bob.getInt("userId"));
        found.setName("Bob");
        found.setFriendRequestSetting(true);
        // as Add by PIN opens someone not in the contacts
        ProfileAcitivity profile = Robolectric.buildActivity(ProfileAcitivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileAcitivity.class)
                .putExtra("EXT_FROM", "add_by_pin").putExtra("EXT_PEER_OBJECT", found.getMonetPeer2()).putExtra("EXT_ACTION_TYPE", 2)).setup().get();

        for (int sent = 1; sent <= 3; sent++) {
            profile.findViewById(R.id.pg_profile_add).performClick();
            FriendVerificationActivity verification = next(profile, FriendVerificationActivity.class);
            ((EditText) verification.findViewById(R.id.sp_fiend_verification_input)).setText("Hi, it's Ann " + sent);
            verification.findViewById(R.id.sp_fiend_verification_bt).performClick();
            until("sent", verification::isFinishing);
            assertEquals("Request Sent", note());
        }
        profile.findViewById(R.id.pg_profile_add).performClick();
        FriendVerificationActivity fourth = next(profile, FriendVerificationActivity.class);
        fourth.findViewById(R.id.sp_fiend_verification_bt).performClick();
        until("refused", () -> alert().equals("You've sent too many requests today. Please try again tomorrow."));
        assertFalse(fourth.isFinishing());
        ProfileAcitivity again = Robolectric.buildActivity(ProfileAcitivity.class, profile.getIntent()).setup().get();
        assertEquals("Friend request has been sent to this user", ((TextView) again.findViewById(R.id.operation_tip_textview)).getText().toString());

        as(bob);
        List<?> requests = (List<?>) ((Object[]) send(new FriendsGetFriendRequestsRequest(null, "", 20)))[0];
        assertEquals(1, requests.size());
        assertEquals(ann.getInt("userId"), ((FriendRequest) requests.get(0)).getUserId());
        assertEquals("Hi, it's Ann 3", ((FriendRequest) requests.get(0)).getGreetingMsg());
    }
}
