package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.mozatjavascript.FentarioJavasScriptObject;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.systemconfig.ConfigBaseObject;
import fentario.mchatcore.model.systemconfig.ConfigHotEventsObject;
import fentario.mchatcore.ui.view.MoWebView;

import static fentario.mchatcore.ui.activity.ChatUsers.register;
import static fentario.mchatcore.ui.activity.ChatUsers.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 53: Hot Events shows the events page the server's settings name, for the user; the page
 * shares an event to Stories through the app's script bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class HotEventsJobTest {
    private static final String PAGE = "http://127.0.0.1:8080/hotevents/index.html";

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
        // the events page, as the server's hot events settings name it
        SystemConfigManager.getIns().getConfigHotEventsObject().copyFrom((ConfigHotEventsObject) ConfigBaseObject.parseJSONObject(new JSONObject()
                .put("settingId", "hotevents").put("show", 1).put("url", PAGE).put("title_en", "Hot Events")));

        HotEventsActivity events = DiscoverSteps.open(HotEventsActivity.class, new Intent());
        MoWebView page = (MoWebView) events.findViewById(R.id.web_view);
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertTrue(loaded.toString(), loaded.toString().startsWith(PAGE));
        assertEquals(String.valueOf(ann.getInt("userId")), loaded.getQueryParameter("monetId"));

        // the page shares an event: its title, its link, a picture, the text, the page's callback
        FentarioJavasScriptObject bridge = (FentarioJavasScriptObject) shadowOf(page).getJavascriptInterface("mozatjavasscript");
        bridge.shareToSNS("story", "Desert Festival", "http://127.0.0.1:8080/hotevents/1",
                "http://127.0.0.1:8080/sticker/smiles/original/0/cover.png", "Join the festival!", "onShared");
        Intent story = ChatUsers.untilFastClock("the story screen", () -> shadowOf(events).getNextStartedActivity());
        assertEquals(StoryCreateActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("Join the festival!", story.getStringExtra(StoryCreateActivity.KEY_STORY_CREATE_CONTEXT));
        assertTrue(new File(story.getStringExtra(StoryCreateActivity.KEY_STORY_CREATE_PHOTO_PATH)).length() > 0);
    }
}
