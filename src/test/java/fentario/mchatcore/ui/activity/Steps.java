package fentario.mchatcore.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the account and settings job tests do as a user: wait for the app, open what it starts, answer its dialogs. */
final class Steps {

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
        throw new AssertionError("timed out; last dialog: " + (shown == null ? null : shadowOf(shown).getTitle() + " / " + shadowOf(shown).getMessage())
                + "; last note: " + ShadowToast.getTextOfLatestToast());
    }

    /** The next activity the app starts (from any screen or its context), which must be of the given class. */
    static Intent started(Class<? extends Activity> expected) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Intent next = until(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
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
     * A fresh install is launched and the user allows the six permissions SplashActivity asks for. The app's task
     * is the device's top task, as ActivityManager tells a launched app.
     */
    static SplashActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SplashActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        AppReady.await();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        return open(SplashActivity.class, launcher);
    }

    private Steps() {
    }
}
