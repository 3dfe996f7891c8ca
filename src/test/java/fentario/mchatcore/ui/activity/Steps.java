package fentario.mchatcore.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.ui.main.MainActivitySP;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.startServices;
import static fentario.mchatcore.ui.activity.ChatUsers.started;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the account and settings job tests do as a user: launch the app, open what it starts, answer its dialogs. */
final class Steps {

    /** What the process prints (the backend stand-in prints the codes it sends there), from watchConsole on. */
    private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();

    /** Opens the screen of the intent as Android would. */
    static <A extends Activity> A open(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The next dialog shown after the given one. */
    static AlertDialog dialogAfter(final AlertDialog previous) throws Exception {
        return until("a new dialog", () -> {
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
        ChatUsers.appOnTop();
        startServices();
        allowPermissions();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        return open(SplashActivity.class, launcher);
    }

    /** The user allows the six permissions SplashActivity asks for. */
    static void allowPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
    }

    /** A user registered with the backend stand-in runs the app, logged in over its socket. */
    static void signedIn(String number) throws Exception {
        startServices();
        signedIn(register(number, "Ann", TMonetPeerGender.EGENDER_FEMALE));
    }

    /** The registered user, having allowed the permissions, runs the app, logged in over its socket. */
    static void signedIn(JSONObject user) throws Exception {
        allowPermissions();
        signIn(user);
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
        return until("a code texted to +" + fullNumber, () -> {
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
