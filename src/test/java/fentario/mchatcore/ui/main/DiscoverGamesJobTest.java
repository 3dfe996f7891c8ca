package fentario.mchatcore.ui.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import fentario.mchatcore.R;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The DISCOVER tab lists the games; one not installed opens its store page, an installed one starts. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverGamesJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aGameIsOpenedFromDiscover() throws Throwable {
        signIn(register("512346111", "Ann"));
        // Desert Racer is installed on the phone
        ComponentName racer = new ComponentName("example.games.desertracer", "example.games.desertracer.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(racer);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(racer, launcher);

        MainActivitySP main = Robolectric.buildActivity(MainActivitySP.class, new Intent(RuntimeEnvironment.getApplication(), MainActivitySP.class)
                .putExtra(MainActivityBase.EXT_SHOW_TAB, MainActivitySP.TAB_INDEX_DISCOVER_LTR)).setup().get();
        ViewGroup games = (ViewGroup) main.findViewById(R.id.game_center_layout);
        assertTrue(until(() -> game(games, "Block Puzzle") != null && game(games, "Desert Racer") != null));

        game(games, "Block Puzzle").performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=example.games.blockpuzzle"), store.getData());

        game(games, "Desert Racer").performClick();
        assertEquals("example.games.desertracer", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    /** The game's entry in the list. */
    private static View game(ViewGroup games, String name) {
        for (int i = 0; i < games.getChildCount(); i++) {
            View item = games.getChildAt(i).findViewById(R.id.sp_pg_discover_game_item);
            if (item != null && name.contentEquals(((TextView) item.findViewById(R.id.sp_pg_discover_game_name)).getText())) {
                return item;
            }
        }
        return null;
    }
}
