package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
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
import fentario.mchatcore.net.http.fun.ProfileSetProfileRequest;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.ui.main.MainActivitySP;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Users of the backend stand-in for the contacts and friends job tests: registered with a Saudi
 * number and given a name through the app's own request classes. One of them runs the app (logged
 * in over its socket); the others act through the same request classes.
 */
public final class StandInUsers {

    /** Lets the app start (see AppReady) and build its server address pools from the settings. */
    public static void start() throws Exception {
        AppReady.await();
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
        JSONObject user = json(send(new AccountVerifyPhoneNumberRequest(null, printed.group(1)))).put("number", number);
        actAs(user);
        MonetPeerBuild profile = new MonetPeerBuild(user.getInt("userId"));
        profile.setName(name);
        profile.setGender(gender);
        send(new ProfileSetProfileRequest(null, profile));
        return user;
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

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void until(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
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

    public static JSONObject json(Object body) throws Exception {
        return new JSONObject(new String((byte[]) body, StandardCharsets.UTF_8));
    }

    private StandInUsers() {
    }
}
