package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.logic.domain.DomainManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.AccountRequestVcodeRequest;
import fentario.mchatcore.net.http.fun.AccountVerifyPhoneNumberRequest;
import fentario.mchatcore.net.http.fun.ProfileGetProfilesRequest;
import fentario.mchatcore.net.http.fun.ProfileSetProfileRequest;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.ui.main.MainActivitySP;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Users of the backend stand-in for the contacts and friends job tests, registered with a Saudi
 * number (their PIN kept as "pin") and named through the app's own request classes. One of them
 * runs the app, logged in over its socket; the others act through the same request classes before
 * that or after the screens are done, since the app's user can't change under a running session.
 */
public final class StandInUsers {

    /**
     * Lets the app start as AppReady does, until it is ready and the MonetService it starts has
     * been created, and has built its server address pools from the settings.
     */
    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MonetService[] service = {null};
        until("the app ready", () -> {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (MonetService.class.getName().equals(started.getComponent().getClassName())) {
                    if (service[0] == null) {
                        service[0] = Robolectric.buildService(MonetService.class, started).create().get();
                    }
                    service[0].onStartCommand(started, 0, 1);
                }
            }
            return CoreApp.IsReady() && service[0] != null;
        });
        until("the address pools", () -> {
            try {
                return DomainManager.getIns().getChargeDomainMonetArray().length > 0 && DomainManager.getIns().getChargeDomainApiArray().size() > 0;
            } catch (NullPointerException notBuiltYet) {
                return false;
            }
        });
    }

    /** Registers the number with the code the stand-in prints and sets the name; its credentials. */
    public static JSONObject register(String number, String name, TMonetPeerGender gender) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        JSONObject sent;
        try {
            sent = json(send(new AccountRequestVcodeRequest(null, "966", number, false)));
        } finally {
            System.setOut(stdout);
        }
        Matcher printed = Pattern.compile("\\+966" + number + "\\D*(\\d{4})").matcher(console.toString());
        assertTrue(console.toString(), printed.find());
        Configs.SavePhoneNumber("SA", 966, number);
        Configs.SetVerifySessionId(sent.getString("sessionId"));
        JSONObject user = json(send(new AccountVerifyPhoneNumberRequest(null, printed.group(1))));
        actAs(user);
        MonetPeerBuild profile = new MonetPeerBuild(user.getInt("userId"));
        profile.setName(name);
        profile.setGender(gender);
        send(new ProfileSetProfileRequest(null, profile));
        List<?> saved = (List<?>) send(new ProfileGetProfilesRequest(Collections.singletonList(user.getInt("userId")), Collections.singletonList("0"), null));
        return user.put("pin", ((MonetPeerBuild) saved.get(0)).getMonetPeer2().getPIN());
    }

    /** The app's requests go out as this user. */
    public static void actAs(JSONObject user) throws Exception {
        Configs.SetUserPsw(user.getInt("userId"), user.getString("pwd"));
        HttpTokenManager.getIns().setTokenByRegister(user.getString("token"));
    }

    /** The app, started, runs as this user from now on: its session logs in over the socket. */
    public static void logIn(JSONObject user) throws Exception {
        // the app's task is on top, as while the user runs it (Robolectric keeps no task list)
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivitySP.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        actAs(user);
        Configs.SetAutoLoginEnabled(true);
        CoreApp.getInst().InitDatabases(true);
        MonetService.setUser(user.getInt("userId"), user.getString("pwd"));
        MonetService.login();
        // logged in, the app fetches the user's own profile
        until("the app logs in", () -> CoreApp.HaveLoginedSucceeded() && ContactsManager.getIns().getMonetPeer(user.getInt("userId")) != null);
    }

    /** Location access is on and the phone is at this place. */
    public static void locatedAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(latitude);
            here.setLongitude(longitude);
            here.setAccuracy(20);
            here.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, here);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s; the app's clock goes with
     * the real one, so that delayed work of the app's own threads comes due.
     */
    public static void until(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        ShadowLooper.idleMainLooper();
    }

    /** The screen the activity started next, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertTrue(intent.toString(), type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The message of the alert shown last, or "". */
    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** The text of the note (toast) shown last, or "". */
    public static String note() {
        return ShadowToast.getLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast();
    }

    /** Sends the request; its answer, or the return code it failed with. */
    public static Object send(AARequestWrapper request) throws InterruptedException {
        final BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        request.fHandler = new IRequestHandler() {
            @Override
            public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper wrapper) {
                answer.add(responseCode);
            }

            @Override
            public void onSucceeded(int reqId, int reqType, Object response, AARequestWrapper wrapper) {
                answer.add(response == null ? wrapper : response);
            }
        };
        request.send();
        Object result = answer.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer to " + request.getClass().getSimpleName(), result);
        return result;
    }

    private static JSONObject json(Object body) throws Exception {
        return new JSONObject(new String((byte[]) body, StandardCharsets.UTF_8));
    }

    private StandInUsers() {
    }
}
