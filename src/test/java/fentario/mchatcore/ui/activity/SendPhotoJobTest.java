package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.file.Files;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendImage;
import fentario.mchatcore.ui.galleryphoto.MediaProxyPhotoActivity;
import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attach, Camera; the photo the camera takes is scaled down and sent to the friend as a JPEG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendPhotoJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void cameraPhotoReachesTheFriend() throws Throwable {
        JSONObject ann = ChatUsers.register("512341501", "Ann");
        JSONObject bob = ChatUsers.register("512341502", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatActivity chat = ChatUsers.openChat(bob, "Bob");
            ChatUsers.attach(chat, R.id.take_photo_layout);

            ShadowActivity.IntentForResult photo = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(MediaProxyPhotoActivity.class.getName(), photo.intent.getComponent().getClassName());
            Activity proxy = Robolectric.buildActivity(MediaProxyPhotoActivity.class, photo.intent).setup().get();
            ShadowActivity.IntentForResult camera = shadowOf(proxy).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            // the camera app takes a 1600x1200 picture
            File taken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "taken.jpg");
            Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xff3366cc);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            Files.write(taken.toPath(), jpeg.toByteArray());
            shadowOf(proxy).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(taken)));
            assertTrue(proxy.isFinishing());
            shadowOf(chat).receiveResult(photo.intent, shadowOf(proxy).getResultCode(), shadowOf(proxy).getResultIntent());

            BytesReader image = ChatUsers.next(bobSocket, Configs.getMoChatSvcId(), 1);
            assertEquals(ann.getInt("userId"), image.readInt());
            image.readLong();
            assertEquals(TaskV1MessageSendImage.TYPE_IMAGE, image.readByte());
            image.readByte(); // entries
            assertEquals(TaskV1MessageSendImage.IMAGE_TAG_RAW_BYTES, image.readByte());
            byte[] sent = image.readShortByte();
            Bitmap received = BitmapFactory.decodeByteArray(sent, 0, sent.length);
            assertTrue(received.getWidth() < 1600);
            assertEquals(4 * received.getHeight(), 3 * received.getWidth(), 4);
        }
    }
}
