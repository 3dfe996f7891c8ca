package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.systemconfig.ConfigBaseObject;
import fentario.mchatcore.model.systemconfig.ConfigPublicGroupObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Public Groups: its options menu creates a group (when the server's settings show the create
 * button) and searches groups by a keyword; the search screen asks for the keyword's first page.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicGroupMainMenuTest {

    @Test
    public void menuCreatesAndSearchesGroups() throws Exception {
        CoreApp.getInst().InitDatabases(false);
        ChatUsers.startServices();
        SystemConfigManager.getIns().getConfigPublicGroupObject().copyFrom((ConfigPublicGroupObject) ConfigBaseObject.parseJSONObject(
                new JSONObject("{\"settingId\":\"newpublicgroup\",\"isShowCreateButton\":1,\"maxCreateLimit\":1}")));
        // as the DISCOVER tab opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PublicGroupMainActivity.class);
        PublicGroupMainActivity main = Robolectric.buildActivity(PublicGroupMainActivity.class, open).setup().get();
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
        Robolectric.buildActivity(PublicGroupSearchActivity.class, search).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
