package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.publicgroup.MoPublicGroupBuild;
import fentario.mchatcore.model.systemconfig.ConfigBaseObject;
import fentario.mchatcore.model.systemconfig.ConfigRandomChatObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the DISCOVER jobs rest on, checked on their screens before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverRulesTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** The app is started once; each test's screens then come up at once. */
    private static boolean started;

    @Before
    public void startApp() throws Exception {
        if (!started) {
            CoreApp.getInst().InitDatabases(false);
            ChatUsers.startServices();
            started = true;
        }
    }

    /** A full group is not asked to join: the user is told, and no request is sent. */
    @Test
    public void aFullGroupIsNotAskedToJoin() {
        MoPublicGroupBuild full = new MoPublicGroupBuild(7);
        full.setName("Falcon Fans");
        full.setMaxMemberNumber(500);
        full.setCurrentMemberNum(500);
        PublicGroupJoinActivity join = DiscoverSteps.open(PublicGroupJoinActivity.class,
                new Intent().putExtra(PublicGroupJoinActivity.PUBLIC_GROUP_ID_KEY, full.getMoPublicGroup()));
        join.findViewById(R.id.join_public_group_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Oops, Falcon Fans is full.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(join.isFinishing());
    }

    /** A story is shared only with a photo or some text; blanks do not count. */
    @Test
    public void anEmptyStoryCannotBeShared() {
        StoryCreateActivity create = DiscoverSteps.open(StoryCreateActivity.class, new Intent());
        MenuBuilder menu = new MenuBuilder(create);
        create.onCreateOptionsMenu(menu);
        create.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.dj_menu_share).isEnabled());
        ((EditText) create.findViewById(R.id.pg_edit_input_content)).setText("   ");
        create.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.dj_menu_share).isEnabled());
        ((EditText) create.findViewById(R.id.pg_edit_input_content)).setText("Hi");
        create.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.dj_menu_share).isEnabled());
    }

    /** At most ten interests are chosen, and none is not saved. */
    @Test
    public void interestsAreOneToTen() throws Exception {
        StringBuilder interests = new StringBuilder("[");
        for (int id = 1; id <= 11; id++) {
            interests.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"en\":\"Interest ").append(id).append("\",\"ar\":\"-\"}");
        }
        SystemConfigManager.getIns().getConfigRandomChatObject().copyFrom((ConfigRandomChatObject) ConfigBaseObject.parseJSONObject(new JSONObject()
                .put("settingId", "randomchat").put("interests", interests.append("]").toString())));
        ChooseInterestsActivity choose = DiscoverSteps.open(ChooseInterestsActivity.class, new Intent());

        shadowOf(choose).clickMenuItem(R.id.dj_menu_save);
        assertEquals("Please select at least one interest.", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());

        ViewGroup tags = (ViewGroup) choose.findViewById(R.id.interests_list);
        for (int i = 0; i < 11; i++) {
            ((ViewGroup) tags.getChildAt(i)).getChildAt(0).performClick();
        }
        assertEquals("You've already selected 10 interests.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(choose).getResultIntent());
    }
}
