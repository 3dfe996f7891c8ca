package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import fentario.mchatcore.database.onymous.DBTableYoutube;
import fentario.mchatcore.model.YoutubeVideo;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendYoutube;
import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: attach, YouTube; a recent video shared from the picker reaches the friend. */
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
    public void recentVideoSharedReachesTheFriend() throws Throwable {
        JSONObject ann = ChatUsers.register("512341801", "Ann");
        JSONObject bob = ChatUsers.register("512341802", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);
        // a video shared before is among the recents
        DBTableYoutube.getIns().saveYoutubeVideo(new YoutubeVideo("Desert sunrise", "https://www.youtube.com/watch?v=dQw4w9WgXcQ"));

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatActivity chat = ChatUsers.openChat(bob, "Bob");
            ChatUsers.attach(chat, R.id.youtube_layout);
            Intent pick = ChatUsers.started(SelectYoutubeActivity.class);
            SelectYoutubeActivity picker = Robolectric.buildActivity(SelectYoutubeActivity.class, pick).setup().get();
            ListView recents = ((PullToRefreshListView) picker.findViewById(R.id.youtube_recent_listview)).getRefreshableView();
            assertTrue(ChatUsers.until(() -> recents.getCount() > recents.getHeaderViewsCount()));
            // a long press on the first row
            int first = recents.getHeaderViewsCount();
            recents.getOnItemLongClickListener().onItemLongClick(recents, null, first, recents.getItemIdAtPosition(first));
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
