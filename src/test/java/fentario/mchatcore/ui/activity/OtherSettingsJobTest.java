package fentario.mchatcore.ui.activity;

import android.support.v7.view.menu.MenuBuilder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The other Settings rows. Chat settings switch auto-saving of camera photos, FAQ lists the server's
 * questions, Feedback is sent to the server with the action bar's Send, and About shows the version.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingsJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void chatSettingsFaqFeedbackAndAbout() throws Exception {
        SettingsActivity settings = Steps.settings("500006401");
        settings.findViewById(R.id.pg_settings_chat_settings).performClick();
        SettingChatActivity chat = Steps.open(SettingChatActivity.class, ChatUsers.started(SettingChatActivity.class));
        boolean autoSave = Configs.isAutoSavePhotos();
        ((ViewGroup) chat.findViewById(R.id.pg_settings_save_photo)).getChildAt(0).performClick();
        assertEquals(!autoSave, Configs.isAutoSavePhotos());

        settings.findViewById(R.id.pg_settings_faq).performClick();
        FAQActivity faq = Steps.open(FAQActivity.class, ChatUsers.started(FAQActivity.class));
        ChatUsers.until("the questions listed", () -> ((ExpandableListView) faq.findViewById(R.id.faq_enpandable_listview)).getExpandableListAdapter() != null);
        assertTrue(((ExpandableListView) faq.findViewById(R.id.faq_enpandable_listview)).getExpandableListAdapter().getGroupCount() > 0);

        settings.findViewById(R.id.pg_settings_feedback).performClick();
        FeedbackActivity feedback = Steps.open(FeedbackActivity.class, ChatUsers.started(FeedbackActivity.class));
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("The new stickers are great");
        MenuBuilder menu = new MenuBuilder(feedback);
        feedback.onCreateOptionsMenu(menu);
        // the stand-in shows each feedback it receives on its console, as an operator's inbox gets it
        String received = ChatUsers.printedDuring(() -> {
            assertTrue(feedback.onOptionsItemSelected(menu.getItem(0)));
            return ChatUsers.until("the feedback sent", feedback::isFinishing);
        });
        assertEquals("Thanks for your feedback.", ShadowToast.getTextOfLatestToast());
        assertTrue(received, received.contains("[feedback from " + Configs.GetUserId() + "]")
                && received.contains("\"content\":\"The new stickers are great\""));

        settings.findViewById(R.id.pg_settings_about).performClick();
        AboutActivity about = Steps.open(AboutActivity.class, ChatUsers.started(AboutActivity.class));
        assertTrue(((TextView) about.findViewById(R.id.pg_about_version)).getText().toString().startsWith("Version "));
    }
}
