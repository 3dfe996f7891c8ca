package fentario.mchatcore.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendVoice;
import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Holding "Hold to Record" records from the microphone, encodes AMR through the native
 * encoder and, on release, sends the voice clip to the friend.
 */
@RunWith(RobolectricTestRunner.class)
public class SendVoiceJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void heldRecordingReachesTheFriendAsAmr() throws Throwable {
        ChatUsers.microphoneTone();
        JSONObject ann = ChatUsers.register("512341401", "Ann");
        JSONObject bob = ChatUsers.register("512341402", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);

        try (Socket bobSocket = ChatUsers.peer(bob)) {
            ChatActivity chat = ChatUsers.openChat(bob, "Bob");
            chat.findViewById(R.id.inputBarVoiceBtn).performClick();
            View talk = chat.findViewById(R.id.inputBarTalkBtn);
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            ChatUsers.runFor(2000);
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));

            BytesReader voice = ChatUsers.next(bobSocket, Configs.getMoChatSvcId(), 1);
            assertEquals(ann.getInt("userId"), voice.readInt());
            voice.readLong();
            assertEquals(TaskV1MessageSendVoice.TYPE_VOICE, voice.readByte());
            String rest = new String(voice.readBytes(voice.available()), StandardCharsets.ISO_8859_1);
            assertTrue(rest.contains("#!AMR\n"));
            assertTrue(rest.contains("audio/amr"));
        }
    }
}
