package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.ui.galleryvideo.MediaProxyVideoActivity;
import fentario.mchatcore.ui.galleryvideo.VideoAlbumChooseActivity;
import fentario.mchatcore.model.gallery.GalleryVideoNode;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.net.monet.fun1.MoCommonPayload;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendVideo;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.StreamReader;
import fentario.mchatcore.util.tlv.StreamWriter;
import fentario.mchatcore.util.videotranslate.VideoTranslateTool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attach, Video, Choose Existing; the picked clip is probed by the native transcoder and,
 * sent from the edit screen, shows in the chat as an outgoing video; its file is uploaded in
 * segments, then the message reaches the friend, who fetches the same bytes, and shows delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class SendVideoJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void chosenClipReachesTheFriendAndShowsDelivered() throws Throwable {
        JSONObject ann = ChatUsers.register("512341601", "Ann");
        JSONObject bob = ChatUsers.register("512341602", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);
        String clip = cameraClip();

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatActivity chat = ChatUsers.openChat(bob, "Bob");
            ChatUsers.attach(chat, R.id.video_layout);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Choose Existing
            Intent edit = ChatUsers.started(MediaProxyVideoActivity.class);
            MediaProxyVideoActivity editor = Robolectric.buildActivity(MediaProxyVideoActivity.class, edit).setup().get();
            Intent album = ChatUsers.started(VideoAlbumChooseActivity.class);
            shadowOf(editor).receiveResult(album, Activity.RESULT_OK,
                    new Intent().putExtra("VIDEO_NODE_KEY", new GalleryVideoNode(null, 1, clip, System.currentTimeMillis())));
            // Send works once the native probe has told the clip's length, shown in seconds
            assertTrue("not probed", ChatUsers.until(() -> editor.<TextView>findViewById(R.id.original_video_detail_textview)
                    .getText().toString().equals("64x48, 00:02, " + FileUtil.getFileLengthStr(clip))));
            assertTrue("not sent", ChatUsers.until(() -> {
                editor.findViewById(R.id.send_button).performClick();
                return editor.isFinishing();
            }));
            shadowOf(chat).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

            AChatMessage2 sent = ChatUsers.last(chat);
            assertTrue(sent instanceof MoChatVideoMessage);
            MoChatVideoMessage video = (MoChatVideoMessage) sent;
            assertEquals(new File(clip).length(), (long) video.mVideoFileDataLen);
            assertEquals(2000L, video.mVideoLengthInMicroSecond, 100); // in ms, as the app reads it

            // once uploaded, the message reaches Bob, who fetches the file's segments it names
            BytesReader message = ChatUsers.next(bobSocket, Configs.getMoChatSvcId(), 1);
            assertEquals(ann.getInt("userId"), message.readInt());
            long msgId = message.readLong();
            assertEquals(TaskV1MessageSendVideo.TYPE_VIDEO, message.readByte());
            Map<Integer, byte[]> fields = new HashMap<>();
            for (int n = message.readByte(); n > 0; n--) {
                fields.put(message.readByte(), message.readShortByte());
            }
            assertEquals(2, Util.toShort(fields.get((int) TaskV1MessageSendVideo.VIDEO_TAG_TIME_LEN_IN_SEC)));
            int creator = Util.toInt(fields.get((int) TaskV1MessageSendVideo.VIDEO_TAG_CREATE_USER_ID));
            assertEquals(ann.getInt("userId"), creator);
            byte[] file = fetch(bobSocket, creator, Util.toLong(fields.get((int) TaskV1MessageSendVideo.VIDEO_TAG_TRANSFER_FILE_ID)),
                    Util.toShort(fields.get((int) TaskV1MessageSendVideo.VIDEO_TAG_PACKET_COUNT)));
            assertArrayEquals(Files.readAllBytes(Paths.get(video.mVideoFileWay)), file);
            ChatUsers.ack(bobSocket, ann.getInt("userId"), msgId);

            assertTrue(ChatUsers.until(() -> ChatUsers.last(chat) instanceof MoChatVideoMessage
                    && ChatUsers.last(chat).isOutgoingDelivered() && !ChatUsers.last(chat).isOutgoingSending()));
        }
    }

    /** The peer fetches the file's segments one by one with the app's own request, as the app does. */
    private static byte[] fetch(Socket socket, int creator, long fid, int count) throws Throwable {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        StreamReader in = new StreamReader(socket.getInputStream());
        for (short seq = 0; seq < count; seq++) {
            new StreamWriter(socket.getOutputStream()).writePacket(MoCommonPayload.retrieveFileSegment(seq + 1, creator, fid, seq));
            MonetPacket packet;
            do {
                packet = in.readPacket(null);
            } while (packet.msgType != Configs.GetBrowserServiceID() || packet.payload[4] != MoCommonPayload.ACT_RETRIEVE_FILE_SEGMENT);
            BytesReader reply = new BytesReader(packet.payload, 5, packet.payload.length - 5);
            assertEquals(0, reply.readByte());
            assertEquals(fid, reply.readLong());
            assertEquals(creator, reply.readInt());
            assertEquals(seq, reply.readShort());
            file.write(reply.readIntByte());
        }
        return file.toByteArray();
    }

    /** A two-second 64x48 MP4 in the camera folder, as the gallery and the media framework know it. */
    private static String cameraClip() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File raw = new File(dir, "clip.y4m");
        try (OutputStream out = new FileOutputStream(raw)) {
            out.write("YUV4MPEG2 W64 H48 F10:1 Ip A1:1 C420jpeg\n".getBytes("US-ASCII"));
            for (int f = 0; f < 20; f++) {
                out.write("FRAME\n".getBytes("US-ASCII"));
                byte[] planes = new byte[64 * 48 * 3 / 2];
                for (int i = 0; i < planes.length; i++) {
                    planes[i] = (byte) (i < 64 * 48 ? (i % 64) * 3 + f * 6 : 128);
                }
                out.write(planes);
            }
        }
        String mp4 = new File(dir, "clip.mp4").getPath();
        BlockingQueue<Boolean> over = new LinkedBlockingQueue<>();
        VideoTranslateTool.getIns().startTranslateAsync(raw.getPath(), mp4, 0, 0, "64x48", true,
                (isOver, failed, done, length, duration) -> {
                    if (isOver) {
                        over.add(failed);
                    }
                }, false);
        assertEquals(Boolean.FALSE, over.poll(60, TimeUnit.SECONDS));
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(mp4, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return mp4;
    }
}
