package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A private chat's options menu sets the chat's wallpaper from the wallpaper library,
 * and emails the chat's history, its messages in the attached transcript.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void menuSetsWallpaperAndEmailsHistory() throws Exception {
        JSONObject ann = ChatUsers.register("512342601", "Ann");
        JSONObject bob = ChatUsers.register("512342602", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);
        ChatActivity chat = ChatUsers.openChat(bob, "Bob");
        ((EditText) chat.findViewById(R.id.inputBarInputBox)).setText("see you at noon");
        chat.findViewById(R.id.inputBarSend).performClick();
        assertTrue(ChatUsers.until(() -> ChatUsers.last(chat) != null && "see you at noon".equals(ChatUsers.last(chat).getKeywords())));
        MenuBuilder menu = new MenuBuilder(chat);
        chat.onCreateOptionsMenu(menu);

        assertTrue(chat.onOptionsItemSelected(menu.findItem(R.id.dj_menu_wallpaper)));
        ShadowActivity.IntentForResult toWallpaper = shadowOf(chat).getNextStartedActivityForResult();
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, toWallpaper.intent).setup().get();
        wallpaper.findViewById(R.id.library).performClick();
        ShadowActivity.IntentForResult toLibrary = shadowOf(wallpaper).getNextStartedActivityForResult();
        WallpaperLibraryActivity library = Robolectric.buildActivity(WallpaperLibraryActivity.class, toLibrary.intent).setup().get();
        ((GridView) library.findViewById(R.id.photo_slelct_gridview)).performItemClick(null, 1, 1);
        // each screen's result handed back to the one that asked, as Android does
        shadowOf(wallpaper).receiveResult(toLibrary.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        ChatUsers.until("the chat's wallpaper stored", () -> Integer.valueOf(R.drawable.wallpaper_02)
                .equals(ChatSessionManager.getInst().getChatSessionPrivate(bob.getInt("userId")).getWallpaperData()));
        shadowOf(chat).receiveResult(toWallpaper.intent, shadowOf(wallpaper).getResultCode(), shadowOf(wallpaper).getResultIntent());
        assertTrue(ChatUsers.until(() -> ((ImageView) chat.findViewById(R.id.wallpaper)).getDrawable() != null));

        assertTrue(chat.onOptionsItemSelected(menu.findItem(R.id.dj_menu_email_chat_history)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent email = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // the mail app gets the transcript through the app's FileProvider, with read access
        assertEquals("content", files.get(0).getScheme());
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String transcript;
        try (InputStream in = chat.getContentResolver().openInputStream(files.get(0))) {
            transcript = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(transcript, transcript.contains("Me: see you at noon"));
    }
}
