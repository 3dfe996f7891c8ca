package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.videotransfer.VideoMessageTransferManager;
import fentario.mchatcore.model.msg.MoChatVideoMessage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attach, Video, Take Video; the recording the camera screen hands back is sent as a video. */
@RunWith(RobolectricTestRunner.class)
public class TakeVideoJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void emptyOrUnreadableRecordingIsNotLeftUploading() throws Throwable {
        JSONObject ann = ChatUsers.register("512343201", "Ann");
        JSONObject bob = ChatUsers.register("512343202", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);
        ChatActivity chat = ChatUsers.openChat(bob, "Bob");

        MoChatVideoMessage empty = take(chat, "empty.mp4", new byte[0]);
        assertTrue(ChatUsers.until(() -> !VideoMessageTransferManager.getIns().isTransfering(empty) && !empty.mVideoTransferIsTransfering));
        // one the converter can't read isn't left uploading either: it shows failed, to be sent again
        MoChatVideoMessage unreadable = take(chat, "unreadable.mp4", new byte[4096]);
        assertTrue(ChatUsers.until(() -> !VideoMessageTransferManager.getIns().isTransfering(unreadable) && unreadable.isOutgoingFail()));
    }

    /** The user takes a video, and the camera screen hands back a recording of these bytes; the message the chat then shows. */
    private static MoChatVideoMessage take(ChatActivity chat, String name, byte[] recording) throws Throwable {
        ChatUsers.attach(chat, R.id.video_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Take Video
        Intent camera = ChatUsers.started(VideoRecordActivity.class);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), recording);
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent()
                .putExtra(VideoRecordActivity.KEY_DESTINATION_VIDEO_FILE_WAY, file.getPath())
                .putExtra(VideoRecordActivity.KEY_DESTINATION_VIDEO_THUMB_FILE_WAY, file.getPath() + ".jpg")
                .putExtra(VideoRecordActivity.KEY_DESTINATION_VIDEO_TIME_LEN_IN_MICRO_SEC, 2000L));
        assertTrue(ChatUsers.until(() -> ChatUsers.last(chat) instanceof MoChatVideoMessage
                && ((MoChatVideoMessage) ChatUsers.last(chat)).mVideoFileWay.equals(file.getPath())));
        return (MoChatVideoMessage) ChatUsers.last(chat);
    }
}
