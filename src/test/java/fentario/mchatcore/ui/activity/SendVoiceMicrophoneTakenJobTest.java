package fentario.mchatcore.ui.activity;

import android.media.AudioRecord;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.Backend;
import fentario.mchatcore.R;

import static org.junit.Assert.assertTrue;

/** Holding "Hold to Record" while another app has the microphone: the recording ends, and the screen may sleep again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SendVoiceMicrophoneTakenJobTest.TakenMicrophone.class)
public class SendVoiceMicrophoneTakenJobTest {

    /** The device's microphone held by another app: a recorder can't be set up, so starting it throws, as Android's does. */
    @Implements(AudioRecord.class)
    public static class TakenMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
            return 640;
        }

        @Implementation
        protected int native_setup(Object audiorecordThis, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
                                   int audioFormat, int buffSizeInBytes, int[] sessionId, Parcel attributionSource, long nativeRecordInJavaObj,
                                   int maxSharedAudioHistoryMs, int halInputFlags) {
            return -20; // AUDIORECORD_ERROR_SETUP_NATIVEINITFAILED
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void heldRecordingWithTheMicrophoneTakenEnds() throws Throwable {
        JSONObject ann = ChatUsers.register("512343301", "Ann");
        JSONObject bob = ChatUsers.register("512343302", "Bob");
        ChatUsers.befriend(bob, ann);
        ChatUsers.signIn(ann);

        ChatActivity chat = ChatUsers.openChat(bob, "Bob");
        chat.findViewById(R.id.inputBarVoiceBtn).performClick();
        View talk = chat.findViewById(R.id.inputBarTalkBtn);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ChatUsers.runFor(1000);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));

        assertTrue(ChatUsers.until(() -> (chat.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0));
    }
}
