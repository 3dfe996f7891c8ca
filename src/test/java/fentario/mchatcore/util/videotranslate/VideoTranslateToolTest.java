package fentario.mchatcore.util.videotranslate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A two-second raw video made here goes through the app's video jobs in the native libraries: it is
 * transcoded to a smaller H.264 MP4 (as the gallery screen does), probed, given a thumbnail, and
 * cut, with progress reported until the job is over; times are in the app's unit, milliseconds.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTranslateToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

    private final OnListenerTranslateOrCut progress = new OnListenerTranslateOrCut() {
        @Override
        public void onListenerTranslateOrCut(boolean step, boolean success, long time, long pos, long total) {
            events.add(new Object[] { step, success, time, pos, total });
        }
    };

    /** Waits for the job's last callback and returns it, after checking that progress came first. */
    private Object[] awaitOver() throws InterruptedException {
        int steps = 0;
        for (Object[] e = events.poll(60, TimeUnit.SECONDS); e != null; e = events.poll(60, TimeUnit.SECONDS)) {
            if ((Boolean) e[0]) {
                assertTrue("progress before the end", steps > 0);
                return e;
            }
            steps++;
        }
        throw new AssertionError("no end callback");
    }

    @Test
    public void galleryVideoIsTranscodedProbedAndCut() throws Exception {
        // YUV4MPEG2: 64x48, 10 frames a second, 20 frames of a moving gradient
        File source = tmp.newFile("source.y4m");
        try (OutputStream out = new FileOutputStream(source)) {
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
        VideoTranslateTool tool = VideoTranslateTool.getIns();
        String mp4 = new File(tmp.getRoot(), "small.mp4").getPath();
        tool.startTranslateAsync(source.getPath(), mp4, 0, 0, "32x24", true, progress, false);
        Object[] over = awaitOver();
        assertFalse("cancelled or failed", (Boolean) over[1]);
        assertEquals(2000L, (long) (Long) over[3], 100);

        final BlockingQueue<VideoInfo> infos = new LinkedBlockingQueue<VideoInfo>();
        tool.getVideoInfoAsync(mp4, new OnListenerGetVideoInfo() {
            @Override
            public void onListenerGetVideoInfo(String videoSourceName, VideoInfo videoInfo) {
                infos.add(videoInfo);
            }
        }, false);
        VideoInfo info = infos.poll(60, TimeUnit.SECONDS);
        assertNotNull(info);
        assertEquals(32, info.mWidth);
        assertEquals(24, info.mHeight);
        assertEquals(2000L, info.mTimeLenInMicroSec, 100);

        final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();
        File jpeg = new File(tmp.getRoot(), "thumb.jpg");
        tool.getVideoFrameAsync(mp4, jpeg.getPath(), 1000, "", new OnListenerGetVideoFrame() {
            @Override
            public void onListenerGetVideoFrame(String source, String frameFile, long time, String size) {
                frames.add(frameFile);
            }
        }, false);
        assertEquals(jpeg.getPath(), frames.poll(60, TimeUnit.SECONDS));
        byte[] jpg = Files.readAllBytes(jpeg.toPath());
        assertEquals((byte) 0xFF, jpg[0]);
        assertEquals((byte) 0xD8, jpg[1]);

        String cut = new File(tmp.getRoot(), "cut.mp4").getPath();
        tool.startCutVideoAsync(mp4, cut, 0, 1000, progress, false);
        over = awaitOver();
        assertFalse("cancelled or failed", (Boolean) over[1]);
        // copied without re-encoding, the cut keeps the frames its last ones refer to
        long cutLen = (Long) over[3];
        assertTrue("cut length " + cutLen, cutLen >= 1000L && cutLen < 1500L);
        assertEquals(2000L, (long) (Long) over[4], 100);
        assertEquals(cutLen, VideoTranslateJniInterface.getVideoInfo(cut).mTimeLenInMicroSec, 50);
    }
}
