package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.mozatjavascript.FentarioJavasScriptObject;
import fentario.mchatcore.ui.main.MainActivitySP;
import fentario.mchatcore.ui.view.MoWebView;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static fentario.mchatcore.ui.activity.ChatUsers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat list's banner and the DISCOVER row open Hot Events, which shows the events page
 * the server's settings name, for the user; the page shares an event to Stories through the app's
 * script bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class HotEventsJobTest {
    private static final String SERVER = "http://127.0.0.1:" + Backend.HTTP_PORT + "/";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theEventsPageSharesAnEventToStories() throws Throwable {
        JSONObject ann = register("512346101", "Ann");
        signIn(ann);
        MainActivitySP main = Robolectric.buildActivity(MainActivitySP.class).setup().get();
        assertTrue(until(() -> main.findViewById(R.id.tab_chats_notification_bar).isShown()));
        assertEquals("Hot Events: Desert Festival", ((TextView) main.findViewById(R.id.tab_chats_notification_bar_name)).getText().toString());
        DiscoverSteps.tap(main, R.id.tab_chats_notification_bar, HotEventsActivity.class);

        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(MainActivitySP.TAB_INDEX_DISCOVER_LTR);
        HotEventsActivity events = DiscoverSteps.tap(main, R.id.sp_pg_discover_hotevent, HotEventsActivity.class);
        MoWebView page = (MoWebView) events.findViewById(R.id.web_view);
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertTrue(loaded.toString(), loaded.toString().startsWith(SERVER + "hotevents/index.html"));
        assertEquals(String.valueOf(ann.getInt("userId")), loaded.getQueryParameter("monetId"));

        // the page shares an event: its title, its link, a picture, the text, the page's callback
        FentarioJavasScriptObject bridge = (FentarioJavasScriptObject) shadowOf(page).getJavascriptInterface("mozatjavasscript");
        bridge.shareToSNS("story", "Desert Festival", SERVER + "hotevents/1", SERVER + "hotevents/icon.png",
                "Music and food under the stars, Friday night.", "onShared");
        Intent story = ChatUsers.untilFastClock("the story screen", () -> shadowOf(events).getNextStartedActivity());
        assertEquals(StoryCreateActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("Music and food under the stars, Friday night.", story.getStringExtra(StoryCreateActivity.KEY_STORY_CREATE_CONTEXT));
        assertTrue(new File(story.getStringExtra(StoryCreateActivity.KEY_STORY_CREATE_PHOTO_PATH)).length() > 0);
    }
}
