package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.model.YoutubeVideo;
import fentario.mchatcore.model.msg.MoChatYoutubeMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendYoutube;
import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attach, YouTube; the user searches online, and a video the search found (the stand-in's search looks through
 * the videos shared in chats) is shared from the results and reaches the friend.
 */
@RunWith(RobolectricTestRunner.class)
public class SendYoutubeJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void videoFoundOnlineSharedReachesTheFriend() throws Throwable {
        JSONObject ann = ChatUsers.register("512341801", "Ann");
        JSONObject bob = ChatUsers.register("512341802", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatActivity chat = ChatUsers.openChat(bob, "Bob");
            // Bob shares two videos in the chat
            for (String[] video : new String[][]{{"Desert sunrise", "dQw4w9WgXcQ"}, {"City lights", "9bZkp7q19f0"}}) {
                ChatUsers.send(bobSocket, new TaskV1MessageSendYoutube(new MoChatYoutubeMessage(new MsgOwnerPrivate(ann.getInt("userId"), false), "",
                        "", "https://www.youtube.com/watch?v=" + video[1], 212, video[0], video[1], "", System.currentTimeMillis(), System.nanoTime())));
            }
            assertTrue(ChatUsers.until(() -> ChatUsers.messages(chat).size() == 2));
            ChatUsers.attach(chat, R.id.youtube_layout);
            Intent pick = ChatUsers.started(SelectYoutubeActivity.class);
            SelectYoutubeActivity picker = Robolectric.buildActivity(SelectYoutubeActivity.class, pick).setup().get();
            MenuBuilder menu = new MenuBuilder(picker);
            picker.onCreateOptionsMenu(menu);
            MenuItem search = menu.findItem(R.id.dj_menu_youtube_search);
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery("sunrise", true);
            ListView results = ((PullToRefreshListView) picker.findViewById(R.id.youtube_search_listview)).getRefreshableView();
            int first = results.getHeaderViewsCount();
            assertTrue(ChatUsers.until(() -> results.isShown() && results.getItemAtPosition(first) instanceof YoutubeVideo));
            assertEquals(1, results.getCount() - first - results.getFooterViewsCount());
            assertEquals("Desert sunrise", ((YoutubeVideo) results.getItemAtPosition(first)).getTitle());
            // a long press on the found video
            results.getOnItemLongClickListener().onItemLongClick(results, null, first, results.getItemIdAtPosition(first));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Share
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(picker.isFinishing());
            shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            BytesReader sent = ChatUsers.next(bobSocket, Configs.getMoChatSvcId(), 1);
            assertEquals(ann.getInt("userId"), sent.readInt());
            sent.readLong();
            assertEquals(TaskV1MessageSendYoutube.TYPE_YOUTUBE, sent.readByte());
            String rest = new String(sent.readBytes(sent.available()), StandardCharsets.UTF_8);
            assertTrue(rest, rest.contains("https://www.youtube.com/watch?v=dQw4w9WgXcQ"));
        }
    }
}
