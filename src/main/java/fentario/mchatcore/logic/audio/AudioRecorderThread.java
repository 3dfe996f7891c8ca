/*
 * Records microphone sound on its own thread as mono 16-bit PCM at 8000 Hz, encodes each read to
 * AMR in MR515 mode, and gathers the frames in amrBuffer until they are written behind an AMR
 * header to the cache file named by mFileKey. The caller builds the thread, calls start() and
 * later stopRecoding(); two volatile flags carry the start, stop and cancel state between that
 * caller and run(). While running, each loop pass reports the segment duration and a sound level
 * through OnAudioRecordThreadCallBack. With continuous recording on, each 60-second segment is
 * saved under its own key and recording goes on.
 */
package fentario.mchatcore.logic.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.arm.AmrEncoder;

import org.apache.http.util.ByteArrayBuffer;

class AudioRecorderThread extends Thread {

    private static final String TAG = "RecordingThread";
    private static final int audioSource = MediaRecorder.AudioSource.MIC;
    private static final int sampleRateInHz = 8000;
    private static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;//单声道
    private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * In milliseconds; this is the length of one saved segment when continuous recording is on,
     * and the hard limit otherwise.
     */
    private static final int MAX_RECORD_TIME = 60 * 1000;//最长录音时长


    /**
     * Names the output file through CacheChat.getArmDataWriteFileWay and is reported in the
     * success callbacks; after each continued segment it is replaced by Util.getCurrentTime(), so
     * the next segment goes to a new file.
     */
    private long mFileKey;

    AudioRecord audioRecord = null;
    AmrEncoder amrEncoder;
    ByteArrayBuffer amrBuffer;

    /**
     * Written by the caller's thread through start() and stopRecoding() and read by run();
     * volatile makes each write visible to the other thread.
     */
    private volatile boolean isRecoding;
    private volatile boolean isCanceled;
    OnAudioRecordThreadCallBack mRecordingThreadInterface = null;


    private boolean mIsSupportContinueRecord = true;//是否支持连续录音 默认true

    public AudioRecorderThread(long bufferFileKey, OnAudioRecordThreadCallBack RecordingThreadInterface, boolean isSupportContinueRecord) {
        mFileKey = bufferFileKey;
        mRecordingThreadInterface = RecordingThreadInterface;

        int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

        audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, minBufferSize);

        amrBuffer = new ByteArrayBuffer(minBufferSize);
        amrEncoder = new AmrEncoder();

        mIsSupportContinueRecord = isSupportContinueRecord;
    }


    /**
     * Both flags are set before the thread starts, so run() never overwrites a stopRecoding() that
     * comes right after start(), and the loop sees isRecoding true on its first check.
     */
    @Override
    public synchronized void start() {
        isRecoding = true;
        isCanceled = false;
        super.start();
    }

    /**
     * isCanceled is written before isRecoding, so once the loop sees isRecoding false it also sees
     * the cancel choice; passing true discards what was recorded.
     */
    public synchronized void stopRecoding(boolean isCanceled) {
        this.isCanceled = isCanceled;
        isRecoding = false;
    }

    @Override
    public void run() {
        try {
            if (mRecordingThreadInterface != null)
                mRecordingThreadInterface.onKeepScreenStatusChange(true);
            audioRecord.startRecording();//开始录音
            // 320 bytes hold 160 16-bit samples, which at 8000 Hz is 20 ms of sound, one AMR
            // frame.
            byte[] audioData = new byte[320];//一次读取多少byte的PCM数据
            byte[] amrAudioData = new byte[200];//保存pcm数据转成arm格式的数组

            amrEncoder.init();

            /**
             * 计算录音时长 最长录音时间  calculateDuration
             */
            long calculateDuration = 0;

            /**
             * 分割录音标识
             */
            boolean isAppend = false;

            long waitSaveAmrBufferDuration = System.currentTimeMillis();

            // Each pass measures the segment, splits or stops at the limit, reports the duration,
            // reads and encodes one chunk, reports its level and saves the segment if it was
            // split. When the limit ends recording, that pass still reads and encodes one last
            // chunk.
            while (isRecoding) {
                /**
                 * 计算语音录音时长
                 */
                calculateDuration = System.currentTimeMillis() - waitSaveAmrBufferDuration;
                /**
                 * 检测语音录音是否结束
                 * isOverTime 超时了
                 */
                boolean isOverTime = calculateDuration >= MAX_RECORD_TIME;
                // Reset every pass so only the pass that crosses the limit saves a segment.
                isAppend = false;

                /**
                 * 如果录音超长 大于60秒
                 */
                if (isOverTime) {
                    /**
                     * 支持连续录音
                     */
                    if (mIsSupportContinueRecord) {
                        // Example: a pass at 60 020 ms reports 60 000, resets the start time and
                        // saves the buffer at the end of the pass; the next pass measures about 0
                        // ms.
                        isAppend = true;
                        /**
                         * 时间重置
                         */
                        waitSaveAmrBufferDuration = System.currentTimeMillis();
                        /**
                         * 大于60秒设置时间最多只能60秒
                         */
                        calculateDuration = MAX_RECORD_TIME;
                    } else {
                        /**
                         * 超出了60秒的最大时长将停止录音
                         */
                        isRecoding = false;
                    }
                }

                /**
                 * 录音计算回调
                 */
                if (mRecordingThreadInterface != null)
                    mRecordingThreadInterface.onRecordDurationChanged(calculateDuration);

                /**
                 * 录音实体存储数组
                 *
                 */
                int byteLength = audioRecord.read(audioData, 0, audioData.length);

                // Negative results are error codes and zero means no data; in either case nothing
                // is encoded and no level is reported.
                if (AudioRecord.ERROR_INVALID_OPERATION != byteLength && byteLength > 0) {
                    //录音音量级别计算
                    byte baudioLevel = getVolume(byteLength, audioData);

                    // 编码成amr格式
                    int nEncodedByte = amrEncoder.encode(audioData, byteLength, amrAudioData, AmrEncoder.Mode.MR515.ordinal());

                    if (nEncodedByte > 0) {
                        amrBuffer.append(amrAudioData, 0, nEncodedByte);
                    }
                    /**
                     * 声音级别回调 用于显示用户声音显示
                     */
                    if (mRecordingThreadInterface != null)
                        mRecordingThreadInterface.onDecibelChanged(baudioLevel);
                }

                /**
                 * 检测是否是分割录音存储时长超长情况
                 */
                if (isAppend) {
                    //录音完成，调用成功回调
                    if (!isCanceled && amrBuffer.length() > 0) {
                        // The segment is written only if not canceled and non-empty, and the
                        // continue callback fires only when a path comes back; either way the key
                        // is then replaced and the buffer cleared.
                        String way = saveVoiceFile(amrBuffer.toByteArray());
                        if (way != null) {
                            if (mRecordingThreadInterface != null)
                                mRecordingThreadInterface.recordingSuccessWillContinue(calculateDuration, mFileKey);
                        }
                    }
                    /**
                     * 重置fileKey
                     */
                    mFileKey = Util.getCurrentTime();
                    /**
                     * 清空buffer
                     */
                    amrBuffer.clear();
                }
            }

            if (mRecordingThreadInterface != null)
                mRecordingThreadInterface.onKeepScreenStatusChange(false);
            MoLog.i(TAG, "duration : " + calculateDuration);
            //录音完成，调用成功回调
            if (isCanceled) {
                if (mRecordingThreadInterface != null) {
                    mRecordingThreadInterface.cancelRecordingSuccess();
                }
            } else if (calculateDuration < 1000) {
                // Only the last segment's length is checked; under 1000 ms it becomes a cancel and
                // the save below is skipped. Example: 60.5 s with continuous recording saves the
                // first 60 s, then reports the last 0.5 s as too short.
                isCanceled = true;
                if (mRecordingThreadInterface != null) {
                    mRecordingThreadInterface.cancelRecordingBecauseTooShort();
                }
            }
            // recordingSuccess fires only when the file was written.
            if (!isCanceled && amrBuffer.length() > 0) {
                String way = saveVoiceFile(amrBuffer.toByteArray());
                if (way != null) {
                    if (mRecordingThreadInterface != null) {
                        mRecordingThreadInterface.recordingSuccess(calculateDuration, mFileKey);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A recorder that fails, e.g. one that cannot start, ends the recording as a cancel.
            isRecoding = false;
            // The keep-screen flag is cleared here as well, since the normal path that clears it
            // after the loop was skipped.
            if (mRecordingThreadInterface != null) {
                mRecordingThreadInterface.onKeepScreenStatusChange(false);
                mRecordingThreadInterface.cancelRecordingSuccess();
            }
        } finally {
            // Runs on every path, so the microphone is freed whether recording ended normally, by
            // cancel or by an exception.
            if (audioRecord != null) {
                // 释放资源
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    /**
     * Returns the file path, or null if writing throws IOException; any file already at that path
     * is deleted first, so the output holds only the header and this buffer.
     */
    private String saveVoiceFile(byte[] buffer) {
        String path = null;
        String way = CacheChat.getArmDataWriteFileWay(mFileKey);
        File file = new File(way);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        MoLog.i(TAG, "amr file size : " + buffer.length);
        try {
            byte[] bytes = {'#', '!', 'A', 'M', 'R', '\n'};
            fos = new FileOutputStream(file);
            fos.write(bytes, 0, bytes.length);
            fos.write(buffer, 0, buffer.length);
            fos.flush();
            path = way;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Pairs bytes little-endian into samples; 320 bytes give 160 samples, and an odd byteLength
     * drops its last byte.
     */
    private byte getVolume(int byteLength, byte[] audioData) {
        short[] shortArr = new short[byteLength / 2];
        int vshort = 0;
        for (int j = 0; j < shortArr.length; j++) {
            byte[] tmpbyte = {audioData[vshort++], audioData[vshort++]};
            shortArr[j] = getShort(tmpbyte, 0);
        }
        return getWaveLevel(shortArr, shortArr.length);
    }

    /**
     * The high byte keeps its sign, the low byte is masked with 0xff: {0x34, 0x12} gives 0x1234 =
     * 4660, and {0x00, 0xFF} gives -256.
     */
    private short getShort(byte argB1[], int i) {
        return (short) ((((short) argB1[i + 1] << 8) | (short) (argB1[i + 0] & 0xff)));
    }

    /**
     * Finds the highest and lowest samples (both start at 0, so silence gives 0), keeps whichever
     * has the larger magnitude, the negative one on a tie, and returns the absolute value of its
     * high byte. Example: peaks 4660 and -3000 give 4660 >> 8 = 18.
     */
    private byte getWaveLevel(short[] paramArrayOfShort, int paramInt) {
        short s1 = 0;
        short s2 = 0;
        for (int i = 0; i < paramInt; i++) {
            if (paramArrayOfShort[i] > s1)
                s1 = paramArrayOfShort[i];
            if (paramArrayOfShort[i] < s2)
                s2 = paramArrayOfShort[i];
        }
        if (Math.abs(s1) > Math.abs(s2))
            s1 = (byte) (s1 >> 8);
        else
            s1 = (byte) (s2 >> 8);

        return (byte) (Math.abs(s1));
    }

    /**
     * Turns false after stopRecoding(), after the limit without continuous recording, or after a
     * failure.
     */
    public boolean getIsRecording() {
        return this.isRecoding;
    }
}
