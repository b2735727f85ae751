package com.caltadex.philips.vtr5102.tool.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.text.TextUtils;

import com.caltadex.philips.MyApplication;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.Logger;
import com.caltadex.philips.vtr5102.tool.PcmToWavUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the phone's microphone (the recorder's audio over the headset link) with AudioRecord into
 * the raw PCM file of AudioFileFunc.AUIO_NAME, and turns raw files into wav. Every conversion is
 * announced with the WRITE_FILE_START and WRITE_FILE_END broadcasts; the wav is complete when the
 * call returns.
 */
public class AudioRecordFunc {
    private static final String TAG = "AudioRecordFunc";
    private static final String WRITE_FILE_START = "com.caltadex.philips.vtr5102.WRITE_FILE_START";
    private static final String WRITE_FILE_END = "com.caltadex.philips.vtr5102.WRITE_FILE_END";

    private static AudioRecordFunc mInstance;
    private Capture mCapture;

    private AudioRecordFunc() {
    }

    public synchronized static AudioRecordFunc getInstance() {
        if (mInstance == null) {
            mInstance = new AudioRecordFunc();
        }
        return mInstance;
    }

    /**
     * Prepares a new recording: any capture is closed and AUIO_NAME takes the phone's clock in
     * the recorder's naming ("yyyy-MM-dd HH_mm_ss"); the name the recorder reports replaces it.
     */
    public synchronized void initFile() {
        close();
        AudioFileFunc.AUIO_NAME = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss", Locale.getDefault()).format(new Date());
        File raw = new File(AudioFileFunc.getRawFilePath());
        if (raw.exists()) {
            raw.delete();
        }
    }

    /**
     * Starts or resumes capture, appending to the raw file of the current name. When the recorder
     * cannot be opened (no permission, no input) isStatus stays as it was.
     */
    public synchronized void startRecord() {
        if (AudioFileFunc.isStatus == 1) {
            return;
        }
        File raw = new File(AudioFileFunc.getRawFilePath());
        if (raw.getParentFile() != null && !raw.getParentFile().exists()) {
            raw.getParentFile().mkdirs();
        }
        int bufferSize = AudioRecord.getMinBufferSize(AudioFileFunc.AUDIO_SAMPLE_RATE,
                AudioFileFunc.AUDIO_CHANNEL, AudioFileFunc.AUDIO_ENCODING);
        if (bufferSize <= 0) {
            // 100 ms of 16-bit mono
            bufferSize = AudioFileFunc.AUDIO_SAMPLE_RATE / 5;
        }
        AudioRecord audioRecord = null;
        FileOutputStream os = null;
        try {
            audioRecord = new AudioRecord(AudioFileFunc.AUDIO_INPUT, AudioFileFunc.AUDIO_SAMPLE_RATE,
                    AudioFileFunc.AUDIO_CHANNEL, AudioFileFunc.AUDIO_ENCODING, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Logger.error(TAG, "startRecord: 录音初始化失败");
                audioRecord.release();
                return;
            }
            os = new FileOutputStream(raw, true);
            audioRecord.startRecording();
        } catch (FileNotFoundException | RuntimeException e) {
            Logger.error(TAG, "startRecord: 录音异常" + e.getLocalizedMessage());
            if (audioRecord != null) {
                audioRecord.release();
            }
            closeQuietly(os);
            return;
        }
        mCapture = new Capture(audioRecord, os, bufferSize);
        mCapture.start();
        AudioFileFunc.isStatus = 1;
        Logger.error(TAG, "startRecord: 开始录音" + raw.getPath());
    }

    /**
     * Stops capture and keeps the raw file, so startRecord continues it.
     */
    public synchronized void pauseRecord() {
        if (AudioFileFunc.isStatus == 1) {
            stopCapture();
            AudioFileFunc.isStatus = 2;
            Logger.error(TAG, "pauseRecord: 暂停录音");
        }
    }

    /**
     * Ends the recording: capture stops and the raw file becomes the wav in the local folder.
     */
    public synchronized void stopRecord() {
        stopCapture();
        AudioFileFunc.isStatus = 0;
        pcmToWav();
    }

    /**
     * Releases the microphone without writing a wav; the raw file stays.
     */
    public synchronized void close() {
        stopCapture();
        AudioFileFunc.isStatus = 0;
    }

    /**
     * Turns the current raw file (written by this class or by the transcription screen) into the
     * local wav, with its city in info.txt.
     */
    public synchronized void pcmToWav() {
        saveWav(AudioFileFunc.getRawFilePath(), AudioFileFunc.getWavFilePath(), "/info.txt");
    }

    /**
     * Turns the synced file's raw audio into its wav in the sync folder, with its city in
     * syncInfo.txt.
     */
    public synchronized void syncPcmToWav() {
        saveWav(AudioFileFunc.getSyncRawFilePath(), AudioFileFunc.getSyncWavFilePath(), "/syncInfo.txt");
    }

    /**
     * The wav replaces the raw file, which is removed once the wav is written. Nothing happens
     * when there is no raw file.
     */
    private void saveWav(String rawPath, String wavPath, String infoName) {
        if (!new File(rawPath).exists()) {
            Logger.error(TAG, "saveWav: 没有录音数据" + rawPath);
            return;
        }
        sendBroadcast(WRITE_FILE_START);
        PcmToWavUtil util = new PcmToWavUtil(AudioFileFunc.AUDIO_SAMPLE_RATE, AudioFileFunc.AUDIO_CHANNEL,
                AudioFileFunc.AUDIO_ENCODING);
        if (util.pcmToWav(rawPath, wavPath)) {
            new File(rawPath).delete();
            if (!TextUtils.isEmpty(Constant.city)) {//保存城市信息
                FileUtils.writeCityInfo(Constant.LOCAL_OTG_PATH + infoName, new File(wavPath).getName(), Constant.city);
            }
            Logger.error(TAG, "saveWav: 保存音频" + wavPath);
        }
        sendBroadcast(WRITE_FILE_END);
    }

    private void sendBroadcast(String action) {
        Context context = MyApplication.getAppContext();
        if (context != null) {
            context.sendBroadcast(new Intent(action));
        }
    }

    private void stopCapture() {
        if (mCapture != null) {
            mCapture.finish();
            mCapture = null;
        }
    }

    private static void closeQuietly(FileOutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One stretch of capture, from startRecord to a pause or stop: its thread copies what
     * AudioRecord reads into the raw file.
     */
    private static class Capture extends Thread {
        private final AudioRecord audioRecord;
        private final FileOutputStream os;
        private final int bufferSize;
        private volatile boolean running = true;

        Capture(AudioRecord audioRecord, FileOutputStream os, int bufferSize) {
            super("AudioRecordFunc");
            this.audioRecord = audioRecord;
            this.os = os;
            this.bufferSize = bufferSize;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[bufferSize];
            try {
                while (running) {
                    int size = audioRecord.read(buffer, 0, buffer.length);
                    if (size > 0) {
                        os.write(buffer, 0, size);
                    }
                }
            } catch (IOException e) {
                Logger.error(TAG, "run: 写入录音异常" + e.getLocalizedMessage());
            } finally {
                closeQuietly(os);
            }
        }

        /**
         * Ends the loop, waits for the last buffer to be written, then frees the microphone.
         */
        void finish() {
            running = false;
            try {
                join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
        }
    }
}
