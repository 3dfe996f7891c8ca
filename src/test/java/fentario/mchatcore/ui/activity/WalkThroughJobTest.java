package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.main.MainActivitySP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen opens the walkthrough by itself; paged to its end, "Enter Shabik" returns to the main
 * screen, which then asks about the address book, and a later main screen does not show the walkthrough again.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkThroughJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void walkthroughRunsOnce() throws Exception {
        MainActivitySP main = Steps.meTab("500000701");
        Intent shown = ChatUsers.started(WalkThroughActivity.class);
        WalkThroughActivity walk = Steps.open(WalkThroughActivity.class, shown);
        ViewPager pages = walk.findViewById(R.id.viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        walk.findViewById(R.id.startbutton).performClick();
        assertTrue(walk.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(walk).getResultCode());

        shadowOf(main).receiveResult(shown, Activity.RESULT_OK, null);
        ChatUsers.started(SyncPhoneContactsActivity.class);
        Robolectric.buildActivity(MainActivitySP.class, new Intent(RuntimeEnvironment.getApplication(), MainActivitySP.class)).setup();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertTrue(next.toString(), next.getComponent() == null || !WalkThroughActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
