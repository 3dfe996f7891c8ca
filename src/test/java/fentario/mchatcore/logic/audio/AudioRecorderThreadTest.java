package fentario.mchatcore.logic.audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.ui.activity.ChatUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The recorder takes a tone from the microphone in real time, encodes it through AmrEncoder's
 * native library and saves a voice file: the AMR header, then MR515 frames of 14 bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderThreadTest {

    @Test
    public void recordedVoiceIsSavedAsAmr() throws Exception {
        ChatUsers.microphoneTone();
        final CountDownLatch saved = new CountDownLatch(1);
        final AtomicLong savedKey = new AtomicLong();
        AudioRecorderThread recorder = new AudioRecorderThread(4242L, new OnAudioRecordThreadCallBack() {
            public void cancelRecordingBecauseTooShort() {}
            public void recordingSuccessWillContinue(long duration, long fileKey) {}
            public void recordingSuccess(long duration, long fileKey) {
                savedKey.set(fileKey);
                saved.countDown();
            }
            public void cancelRecordingSuccess() {}
            public void onDecibelChanged(int decibel) {}
            public void onRecordDurationChanged(long recordTime) {}
            public void onKeepScreenStatusChange(boolean keep) {}
        }, false);

        recorder.start();
        Thread.sleep(1500);
        recorder.stopRecoding(false);
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        byte[] amr = Files.readAllBytes(new File(CacheChat.getArmDataWriteFileWay(savedKey.get())).toPath());
        assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
        int frames = (amr.length - 6) / 14;
        assertEquals(0, (amr.length - 6) % 14);
        assertTrue("frames: " + frames, frames >= 50);
        for (int i = 0; i < frames; i++) {
            assertEquals("frame " + i, 0x0C, amr[6 + 14 * i]); // MR515, good quality
        }
    }
}
