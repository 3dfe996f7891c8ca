package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentario.proto.group.info.GroupInfo;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.publicgroup.MoPublicGroupTopic;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From Public Groups, Ann creates a group (icon, name, topic, description, terms) and is offered to invite contacts; others find it; a second one she may not create. Ann runs the app; Bob acts over his own socket. */
@RunWith(RobolectricTestRunner.class)
public class PublicGroupCreateJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aGroupIsCreatedWithItsProfile() throws Throwable {
        JSONObject ann = register("512343111", "Ann");
        JSONObject bob = register("512343112", "Bob");
        signIn(ann);
        // the first time, Public Groups shows where a group is created
        DiscoverSteps.fromDiscover(R.id.sp_pg_discover_publicgroups, PublicGroupMainActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.create_click_range).performClick();
        PublicGroupEditProfileActivity edit = DiscoverSteps.open(PublicGroupEditProfileActivity.class, ChatUsers.started(PublicGroupEditProfileActivity.class));

        edit.findViewById(R.id.group_icon_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Choose Existing
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("EXT_PHOTO_PATH", new PhotoData(StoryJobTest.jpeg())));
        assertTrue(until(() -> edit.findViewById(R.id.group_icon_upload_avatar_loading).getVisibility() != View.VISIBLE));

        edit.findViewById(R.id.group_name_layout).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Falcon Fans");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // while the network is down, the topic row says so, and OK leaves the form as it was
        ConnectivityManager connectivity = (ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        edit.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.topic_layout).performClick();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your network.", String.valueOf(shadowOf(offline).getMessage()));
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(edit.isFinishing());
        assertEquals("Falcon Fans", ((TextView) edit.findViewById(R.id.group_name_content)).getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        edit.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        edit.findViewById(R.id.topic_layout).performClick();
        Intent pickTopic = shadowOf(edit).getNextStartedActivityForResult().intent;
        PublicGroupTopicActivity topics = DiscoverSteps.open(PublicGroupTopicActivity.class, pickTopic);
        ListView topicList = (ListView) topics.findViewById(R.id.public_group_topic_list);
        assertTrue(until(() -> topicList.getAdapter().getCount() > 1));
        int sports = -1;
        for (int i = 0; i < topicList.getAdapter().getCount(); i++) {
            sports = ((MoPublicGroupTopic) topicList.getAdapter().getItem(i)).getTopicType() == 2 ? i : sports;
        }
        topicList.performItemClick(null, sports, 0);
        shadowOf(edit).receiveResult(pickTopic, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());

        edit.findViewById(R.id.description_layout).performClick();
        Intent describe = shadowOf(edit).getNextStartedActivityForResult().intent;
        PublicGroupDescriptionActivity description = DiscoverSteps.open(PublicGroupDescriptionActivity.class, describe);
        ((EditText) description.findViewById(R.id.description_input)).setText("Match days together");
        shadowOf(description).clickMenuItem(R.id.dj_menu_save);
        shadowOf(edit).receiveResult(describe, shadowOf(description).getResultCode(), shadowOf(description).getResultIntent());

        // without agreeing to the terms nothing is sent: the hint shows
        shadowOf(edit).clickMenuItem(R.id.dj_menu_save);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.terms_conditions_hint).getVisibility());
        ((ViewGroup) edit.findViewById(R.id.terms_conditions_checkbox)).getChildAt(0).performClick();
        shadowOf(edit).clickMenuItem(R.id.dj_menu_save);
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("public group list")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent invite = shadowOf(edit).getNextStartedActivity();
        assertEquals(SelectContactMultiActivity.class.getName(), invite.getComponent().getClassName());

        // one group per owner, as the server's settings allow: Create now only says so
        assertTrue(until(() -> !PublicGroupManager.getInst().getAllMyPublicGroup().isEmpty()));
        // the invite screen, recreated after a rotation, still leads into the new group's chat
        SelectContactMultiActivity picker = Robolectric.buildActivity(SelectContactMultiActivity.class, invite).setup().recreate().get();
        picker.findViewById(R.id.next_button).performClick();
        assertEquals(PublicGroupManager.getInst().getAllMyPublicGroup().get(0).getGroupId(),
                shadowOf(picker).getNextStartedActivity().getIntExtra("EXT_CHAT_PUBLIC_GROUP_ID", 0));
        PublicGroupMainActivity groups = DiscoverSteps.open(PublicGroupMainActivity.class, new Intent());
        MenuBuilder menu = new MenuBuilder(groups);
        groups.onCreateOptionsMenu(menu);
        groups.onOptionsItemSelected(menu.findItem(R.id.dj_menu_create_public_group));
        assertTrue(until(() -> "You can only be owner of one group".equals(StandInUsers.alert())));

        try (V2Peer other = new V2Peer(bob)) {
            List<Integer> found = other.search("falcon");
            assertEquals(1, found.size());
            GroupInfo group = other.group(found.get(0));
            assertEquals("Match days together", group.desc);
            assertEquals(2, (int) group.type);
            assertEquals(ann.getInt("userId"), (int) group.owner);
            assertTrue(group.icon.length() > 0);
        }
    }
}
