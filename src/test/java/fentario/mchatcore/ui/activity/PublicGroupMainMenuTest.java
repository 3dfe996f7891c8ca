package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import fentario.mchatcore.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Public Groups, from DISCOVER: its options menu creates a group (the server's settings show the
 * create button) and opens the search for a keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicGroupMainMenuTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void menuCreatesAndSearchesGroups() throws Exception {
        ChatUsers.signIn(ChatUsers.register("512343171", "Ann"));
        PublicGroupMainActivity main = DiscoverSteps.fromDiscover(R.id.sp_pg_discover_publicgroups, PublicGroupMainActivity.class);
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);

        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.dj_menu_create_public_group)));
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(PublicGroupEditProfileActivity.class.getName(), create.getComponent().getClassName());
        assertFalse(create.getBooleanExtra("IS_FOR_UPDATE_KEY", true));

        ((SearchView) menu.findItem(R.id.dj_menu_search_public_group).getActionView()).setQuery("hikers", true);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(PublicGroupSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("hikers", search.getStringExtra(PublicGroupSearchActivity.EXT_SEARCH_CONTEXT));
    }
}
