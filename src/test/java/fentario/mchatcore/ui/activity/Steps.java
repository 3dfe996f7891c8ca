package fentario.mchatcore.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.domain.DomainManager;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.ui.main.MainActivitySP;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the account and settings job tests do as a user: wait for the app, open what it starts, answer its dialogs. */
final class Steps {

    private static final Map<String, Service> SERVICES = new HashMap<>();
    /** What the process prints (the backend stand-in prints the codes it sends there), from watchConsole on. */
    private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();

    /**
     * Runs the main looper (HTTP and socket answers arrive there) until the condition holds; the looper's clock
     * moves on with the wall clock, so what the app posts with a delay runs too.
     */
    static <T> T until(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        throw new AssertionError("timed out; last dialog: " + (shown == null ? null
                : shadowOf(shown).getTitle() + " / " + shadowOf(shown).getMessage()) + "; last note: " + ShadowToast.getTextOfLatestToast());
    }

    /** The next activity of the given class the app starts (from any screen or its context); others are passed by. */
    static Intent started(Class<? extends Activity> expected) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        return until(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            return i != null && i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName()) ? i : null;
        });
    }

    /** Opens the screen of the intent as Android would. */
    static <A extends Activity> A open(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The next dialog shown after the given one. */
    static AlertDialog dialogAfter(final AlertDialog previous) throws Exception {
        return until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != previous && d.isShowing() ? d : null;
        });
    }

    /**
     * The user launches the app from the launcher and allows the six permissions SplashActivity asks for. The app's
     * task is the device's top task, as ActivityManager tells a launched app.
     */
    static SplashActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SplashActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        startServices();
        allowPermissions();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        return open(SplashActivity.class, launcher);
    }

    /**
     * Until CoreApp is ready: each service the app starts is created once, as Android does, and handed each start
     * command (as the start launcher AppStart does).
     */
    static void startServices() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        until(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                if (!SERVICES.containsKey(name)) {
                    SERVICES.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
                }
                SERVICES.get(name).onStartCommand(intent, 0, SERVICES.size());
            }
            return CoreApp.IsReady();
        });
    }

    /** Until the app has built its server address pools from the settings (before any screen or service runs). */
    static void serverAddresses() throws Exception {
        until(() -> {
            try {
                return DomainManager.getIns().getChargeDomainMonetArray().length > 0
                        && DomainManager.getIns().getChargeDomainApiArray().size() > 0;
            } catch (NullPointerException notBuiltYet) {
                return false;
            }
        });
    }

    /** The user allows the six permissions SplashActivity asks for. */
    static void allowPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
    }

    /** A user registered with the backend stand-in (StandInUsers) runs the app, logged in over its socket. */
    static void signedIn(String number) throws Exception {
        startServices();
        serverAddresses();
        signedIn(StandInUsers.register(number, "Ann", TMonetPeerGender.EGENDER_FEMALE));
    }

    /** The registered user runs the app, logged in over its socket, as the verify and profile screens leave it. */
    static void signedIn(JSONObject user) throws Exception {
        allowPermissions();
        StandInUsers.logIn(user);
        Configs.SetVerifySessionId("");
        SharedPreferencesFactory.setHasSetNameGender(RuntimeEnvironment.getApplication(), true);
    }

    /** A signed-in user's main screen, showing its ME tab. */
    static MainActivitySP meTab(String number) throws Exception {
        signedIn(number);
        return open(MainActivitySP.class, new Intent(RuntimeEnvironment.getApplication(), MainActivitySP.class).putExtra("SHOW_TAB", 3));
    }

    /** From now on the console is also kept, to read the codes the backend stand-in "texts". */
    static void watchConsole() {
        final PrintStream stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                synchronized (CONSOLE) {
                    CONSOLE.write(b);
                }
            }
        }, true));
    }

    /** The latest code the backend stand-in printed for the number (country code and number, no "+"). */
    static String printedCode(String fullNumber) throws Exception {
        return until(() -> {
            synchronized (CONSOLE) {
                Matcher sms = Pattern.compile("\\+" + fullNumber + "\\D*(\\d{4})").matcher(CONSOLE.toString());
                String code = null;
                while (sms.find()) {
                    code = sms.group(1);
                }
                return code;
            }
        });
    }

    /** A signed-in user's Settings screen, opened from the ME tab. */
    static SettingsActivity settings(String number) throws Exception {
        meTab(number).findViewById(R.id.settings_layout).performClick();
        return open(SettingsActivity.class, started(SettingsActivity.class));
    }

    private Steps() {
    }
}
