package fentario.mchatcore.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.view.menu.MenuBuilder;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendLocation;
import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attach, Location; the GPS fix the picker gets is sent to the friend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SendLocationJobTest.PlayServicesPresent.class)
public class SendLocationJobTest {

    /** Stand-in for the device's Google Play services, which the host lacks: present and current. */
    @Implements(className = "com.google.android.gms.common.GooglePlayServicesUtil", isInAndroidSdk = false)
    public static class PlayServicesPresent {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void gpsFixReachesTheFriend() throws Throwable {
        JSONObject ann = ChatUsers.register("512341701", "Ann");
        JSONObject bob = ChatUsers.register("512341702", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);
        // location access on, and a GPS fix in Riyadh
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location riyadh = new Location(LocationManager.GPS_PROVIDER);
        riyadh.setLatitude(24.7136);
        riyadh.setLongitude(46.6753);
        riyadh.setAccuracy(10);
        riyadh.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, riyadh);

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatActivity chat = ChatUsers.openChat(bob, "Bob");
            ChatUsers.attach(chat, R.id.location_layout);
            Intent pick = ChatUsers.started(SelectLocationV2Activity.class);
            SelectLocationV2Activity picker = Robolectric.buildActivity(SelectLocationV2Activity.class, pick).setup().get();
            MenuBuilder pickerMenu = new MenuBuilder(picker);
            picker.onCreateOptionsMenu(pickerMenu);
            assertTrue("no fix", ChatUsers.until(() -> {
                picker.onOptionsItemSelected(pickerMenu.findItem(R.id.dj_menu_send_location));
                return picker.isFinishing();
            }));
            shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            BytesReader sent = ChatUsers.next(bobSocket, Configs.getMoChatSvcId(), 1);
            assertEquals(ann.getInt("userId"), sent.readInt());
            sent.readLong();
            assertEquals(TaskV1MessageSendLocation.TYPE_LOCATION, sent.readByte());
            String rest = new String(sent.readBytes(sent.available()), StandardCharsets.UTF_8);
            assertTrue(rest, rest.contains("24.7136") && rest.contains("46.6753"));
        }
    }
}
