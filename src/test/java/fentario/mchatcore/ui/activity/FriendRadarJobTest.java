package fentario.mchatcore.ui.activity;

import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;
import java.time.Duration;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.net.monet.fun1.MoAirdropPayload;
import fentario.mchatcore.ui.airdrop.AirdropContactsShowView;
import fentario.mchatcore.util.tlv.StreamWriter;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.startServices;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static fentario.mchatcore.ui.activity.StandInUsers.locatedAt;
import static fentario.mchatcore.ui.activity.StandInUsers.next;
import static fentario.mchatcore.ui.activity.StandInUsers.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friend Radar. Ann in the app and Bob on his own socket (the app's packets) look for
 * people in the same place at the same time: Ann sees Bob and opens his profile; once he has left
 * and nobody is found for five minutes, the radar tells so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRadarJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void findsWhoIsInTheSamePlaceAndTimesOut() throws Throwable {
        startServices();
        JSONObject bob = register("512300102", "Bob", TMonetPeerGender.EGENDER_MALE);
        signIn(register("512300101", "Ann", TMonetPeerGender.EGENDER_FEMALE));
        locatedAt(24.7136, 46.6753);
        try (Socket bobs = ChatUsers.peer(bob)) {
            StreamWriter out = new StreamWriter(bobs.getOutputStream());
            out.writePacket(MoAirdropPayload.enterAirDropByGPSLoaction("24.7137", "46.6754", "10.0"));

            AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
            add.findViewById(R.id.sp_pg_addcontacts_friend_radar).performClick();
            AddContactByAirdropActivity radar = next(add, AddContactByAirdropActivity.class);
            AirdropContactsShowView found = (AirdropContactsShowView) radar.findViewById(R.id.airdrop_contents_show_view);
            until("Bob found", () -> found.getContactCounter() == 1);
            assertEquals("1 people found", ((TextView) radar.findViewById(R.id.airdrop_operation_tip)).getText().toString());
            radar.findViewById(R.id.bg_relativelayout).performClick();
            assertEquals("Bob", ((TextView) next(radar, ProfileAcitivity.class).findViewById(R.id.name)).getText().toString());

            out.writePacket(MoAirdropPayload.leaveAirdrop());
            until("Bob gone", () -> found.getContactCounter() == 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            assertTrue(radar.isFinishing());
            assertEquals("No friend(s) found", note());
        }
    }
}
