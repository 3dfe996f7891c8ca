package fentario.mchatcore.ui.activity;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.videotransfer.VideoMessageTransferManager;
import fentario.mchatcore.model.gallery.VideoData;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.net.monet.fun1.MoCommonPayload;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendVideo;
import fentario.mchatcore.util.tlv.StreamWriter;

import static org.junit.Assert.assertTrue;

/** A friend's video shows in the chat; tapping it fetches the file's segments from the server. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveVideoJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void unreadableVideoEndsItsDownload() throws Throwable {
        JSONObject ann = ChatUsers.register("512343001", "Ann");
        JSONObject bob = ChatUsers.register("512343002", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);
        ChatActivity chat = ChatUsers.openChat(bob, "Bob");

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            byte[] file = new byte[4096]; // its one segment, not a video the player can read
            new StreamWriter(bobSocket.getOutputStream()).writePacket(MoCommonPayload.uploadFileSegment(1, 77L, (short) 0, file));
            ChatUsers.send(bobSocket, new TaskV1MessageSendVideo(new MoChatVideoMessage(new MsgOwnerPrivate(ann.getInt("userId"), false), "",
                    new VideoData("", "", 2000), "", file.length, bob.getInt("userId"), 77L, (short) 1, System.currentTimeMillis(), System.nanoTime(),
                    MoChatVideoMessage.TVideoFromType.EChooseVideoFromSystem_NoTrans)));
            assertTrue(ChatUsers.until(() -> ChatUsers.last(chat) instanceof MoChatVideoMessage));
        }
        MoChatVideoMessage video = (MoChatVideoMessage) ChatUsers.last(chat);
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pg_chat_page_pull_refresh_list)).getRefreshableView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition() - 1) // the row above the list's footer
                .findViewById(R.id.msgVideoPlayImageView).performClick(); // download

        // fetched to its end, the download is over even though the player can't convert the file
        assertTrue(ChatUsers.until(() -> video.isTransferedOver() && !VideoMessageTransferManager.getIns().isTransfering(video)));
    }
}
