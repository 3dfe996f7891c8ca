package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A private chat's options menu opens WallpaperActivity for the chat, and emails the chat's history
 * through the attach-media choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest {

    @Test
    public void menuOpensWallpaperAndEmailsHistory() throws Exception {
        CoreApp.getInst().InitDatabases(false);
        ChatUsers.startServices();
        // as ProfileAcitivity's Message button opens a private chat
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("EXT_SESSION_NAME", "Ann").putExtra("EXT_CHAT_MONET_ID", 1234);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        MenuBuilder menu = new MenuBuilder(chat);
        chat.onCreateOptionsMenu(menu);

        assertTrue(chat.onOptionsItemSelected(menu.findItem(R.id.dj_menu_wallpaper)));
        ShadowActivity.IntentForResult wallpaper = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(WallpaperActivity.class.getName(), wallpaper.intent.getComponent().getClassName());
        assertEquals(ChatActivity.REQUEST_CODE_SET_WALLPAPER, wallpaper.requestCode);
        // WallpaperActivity finds the chat's session and stays open
        assertFalse(Robolectric.buildActivity(WallpaperActivity.class, wallpaper.intent).setup().get().isFinishing());

        assertTrue(chat.onOptionsItemSelected(menu.findItem(R.id.dj_menu_email_chat_history)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
