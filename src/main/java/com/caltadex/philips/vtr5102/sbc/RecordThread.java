/*
 * Records 16 kHz mono 16-bit PCM from the microphone on its own thread, passing each buffer read
 * to an optional listener and appending it to a raw file. startRecord opens that file, sets the
 * running flag and starts the thread. stopRecord clears the flag, waits for the loop to end,
 * releases the recorder and closes the file. Unless the recording is a single sentence, it then
 * converts the raw file to WAV and stores the city name beside it. The recorder is released and
 * set to null on stop, so one instance records only once.
 */
package com.caltadex.philips.vtr5102.sbc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.PcmToWavUtil;
import com.caltadex.philips.vtr5102.tool.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102.ui.fragment.SyncFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 录音线程
 */
public class RecordThread extends Thread {
    private static final String TAG = "RecordThread";
    private volatile boolean isRecording = false;
    private static int sampleRateInHz = 16000;//录制频率，可以为8000hz或者16000hz，音频的采样频率越高，声音的还原度越好,文件较大
    //录制通道,可以为AudioFormat.CHANNEL_CONFIGURATION_MONO和AudioFormat.CHANNEL_CONFIGURATION_STEREO
    private static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    //录制数据格式,可以为AudioFormat.ENCODING_16BIT和AudioFormat.ENCODING_8BIT，前者在所有设备都能支持，而后者有可能硬件不支持录制详解
    private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private OnSendAudioStream listener;

    /**
     * The platform minimum for these settings, taken when the object is built; it sizes both the
     * recorder's internal buffer and each read in run. One second at these settings is 16000
     * samples × 2 bytes = 32000 bytes.
     */
    int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

    /**
     * Built with the object rather than in startRecord; stopRecord releases it and sets it to
     * null.
     */
    private AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, bufferSize);

    @Override
    public void run() {
        try {
            Log.e(TAG, "RecordThread run..." + bufferSize);
            byte[] bytes_pkt = new byte[bufferSize];
            audioRecord.startRecording();
            // The flag is volatile so this loop sees the false written by stopRecord on the
            // caller's thread.
            while (isRecording) {
                int readSize = audioRecord.read(bytes_pkt, 0, bytes_pkt.length);
                // The listener receives the same array on every pass, and the next read overwrites
                // it, so a listener that keeps the data must copy it.
                if (listener != null) listener.sendAudioStream(bytes_pkt, readSize);
                os.write(bytes_pkt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opened by createTempFile in append mode, so a new recording is added after any bytes already
     * in the raw file.
     */
    FileOutputStream os;
    File pcmFile;

    /**
     * 开始录制
     */
    public void startRecord() {
        // The stream must be open before the thread starts, because run writes to it on its first
        // pass.
        createTempFile();
        isRecording = true;
        // A Thread can be started only once, so calling startRecord again on the same instance
        // throws IllegalThreadStateException.
        start();
        Log.e(TAG, "\u5f00\u59cb\u5f55\u97f3");
    }

    /**
     * 停止录制
     */
    public void stopRecord(boolean isOneSentence) {
        try {
            // Waits 50 ms on the caller's thread before clearing the flag, so capture runs a
            // little past the stop request, then waits for the loop to write its last read.
            sleep(50);
            isRecording = false;
            // join makes the recorder stop and the stream close only after run has exited, so
            // neither happens in the middle of a read or a write.
            join();
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();//释放资源
                audioRecord = null;
                Log.e(TAG, "\u505c\u6b62\u5f55\u97f3");
            }
            os.close();
            // Only a non-single-sentence recording is turned into a WAV file; otherwise the raw
            // PCM is left as it is.
            if (!isOneSentence) {
                Log.e(TAG, "stopRecord: \u5b9e\u65f6\u7ffb\u8bd1\u4fdd\u5b58\u97f3\u9891");
                //Pcm转wav文件
                PcmToWavUtil util = new PcmToWavUtil(sampleRateInHz, channelConfig, audioFormat);
                util.pcmToWav(AudioFileFunc.getRawFilePath(), AudioFileFunc.getWavFilePath());

                if (!TextUtils.isEmpty(Constant.city)) {//保存城市信息
                    FileUtils.writeCityInfo(Constant.LOCAL_OTG_PATH + "/info.txt", new File(AudioFileFunc
                            .getWavFilePath()).getName(), Constant.city);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createTempFile() {
        // A non-zero play status selects the sync raw path; zero selects the normal raw path.
        if (SyncFragment.playStatus != 0) {
            pcmFile = new File(AudioFileFunc.getSyncRawFilePath());
        } else {
            pcmFile = new File(AudioFileFunc.getRawFilePath());
        }
        // The parent folders are created first, because FileOutputStream fails when the directory
        // does not exist.
        if (!new File(pcmFile.getParent()).exists()) {
            new File(pcmFile.getParent()).mkdirs();
        }
        try {
            os = new FileOutputStream(pcmFile, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    //设置录制音频时发送音频流
    public void setOnSendAudioStream(OnSendAudioStream listener) {
        this.listener = listener;
    }

    /**
     * 发送音频流
     */
    public interface OnSendAudioStream {
        public void sendAudioStream(byte[] audioStream, int size);
    }

}
