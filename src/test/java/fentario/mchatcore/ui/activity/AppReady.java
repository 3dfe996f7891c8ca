package fentario.mchatcore.ui.activity;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.net.monet.MonetService;

import static org.robolectric.Shadows.shadowOf;

/** Lets the real CoreApp finish its start: MonetService, which it starts, is created as Android would, until CoreApp is ready. */
final class AppReady {

    static void await() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long end = System.currentTimeMillis() + 20000; !CoreApp.IsReady() && System.currentTimeMillis() < end; ) {
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                if (MonetService.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildService(MonetService.class, service).create().startCommand(0, 1);
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private AppReady() {
    }
}
