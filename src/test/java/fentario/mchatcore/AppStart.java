package fentario.mchatcore;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;

import backend.Backend;
import fentario.mchatcore.ui.activity.ChatUsers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under its host, Robolectric: CoreApp is created from the manifest as Android creates it,
 * after the backend stand-in (stubs/backend) has started; the launcher activity is launched, the services the
 * app starts are created and started, and each activity the app starts next is followed the same way.
 * Permission requests are answered as a user who allows them. Each screen reached is written as
 * NN-ClassName.png and NN-ClassName.txt (its visible texts) into the folder of -Dstart.out
 * (default target/start). -Dstart.user=<number> then registers that Saudi number and signs it in, as
 * verifying does, and -Dstart.open=.ui.activity.AboutActivity,... opens those screens after that, as
 * their launch intents would. Run it with the README's start command; the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final int MAX_SCREENS = Integer.getInteger("start.screens", 8);
    private static final long SETTLE_MS = Long.getLong("start.settle", 3000);

    /** The backend stand-in runs before the app is created, as a server would. */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void start() throws Exception {
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int n = 1;
        for (; intent != null && n <= MAX_SCREENS; n++) {
            intent = next(app, show(app, intent, out, n));
        }
        if (System.getProperty("start.user") != null) {
            ChatUsers.signIn(ChatUsers.register(System.getProperty("start.user"), "Ann"));
        }
        for (String screen : System.getProperty("start.open", "").split(",")) {
            if (!screen.isEmpty()) {
                Intent open = new Intent().setClassName(app, screen.startsWith(".") ? app.getPackageName() + screen : screen);
                show(app, open, out, n++);
            }
        }
    }

    /** Launches the screen of the intent, lets it run and writes what it shows. */
    private static Activity show(Application app, Intent intent, File out, int n) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(app, activity);
        System.out.println("screen: " + type.getName());
        write(activity, new File(out, String.format("%02d-%s", n, type.getSimpleName())));
        return activity;
    }

    /** The next activity the app started that it can open itself; other intents are printed and passed by. */
    private static Intent next(Application app, Activity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null
                || (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() == null && intent.resolveActivity(app.getPackageManager()) != null) {
                intent.setComponent(intent.resolveActivity(app.getPackageManager()));
            }
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                return intent;
            }
            System.out.println("started outside the app: " + intent);
        }
        return null;
    }

    /** Runs the main looper for a while, answering the permission requests the screen makes and starting the services the app starts. */
    private static void settle(Application app, Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        for (long end = System.currentTimeMillis() + SETTLE_MS; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            ChatUsers.serveStartedServices();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void write(Activity activity, File base) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(base.getPath() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter texts = new PrintWriter(base.getPath() + ".txt", "UTF-8")) {
            texts.println(activity.getClass().getName());
            texts(root, texts);
        }
    }

    private static void texts(View view, PrintWriter texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
