package com.caltadex.philips.vtr5102.tool.audio;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import com.caltadex.philips.vtr5102.tool.Constant;

/**
 * Names and formats of the vtr5102 recording files. Every path is built from AUIO_NAME, the name
 * of the recording in progress: the raw PCM sits beside its wav until the wav is written.
 */
public class AudioFileFunc {
    /**
     * The recorder's microphone reaches the phone over the headset (SCO) link, which AudioRecord
     * reads through the MIC source.
     */
    final static int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    final static int AUDIO_SAMPLE_RATE = 16000;
    final static int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    final static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Name of the current recording without extension, e.g. "2024-03-12 09_41_05".
     */
    public static String AUIO_NAME = "";

    /**
     * Phone-side capture state: 0 stopped, 1 recording, 2 paused.
     */
    public static int isStatus = 0;

    /**
     * Raw PCM of the local recording.
     */
    public static String getRawFilePath() {
        return Constant.mLocalAudioPath + "/" + AUIO_NAME + ".pcm";
    }

    /**
     * The local recording's wav.
     */
    public static String getWavFilePath() {
        return Constant.mLocalAudioPath + "/" + AUIO_NAME + ".wav";
    }

    /**
     * Raw PCM of a file being synced; it stays between a pause and the resume.
     */
    public static String getSyncRawFilePath() {
        return Constant.mSyncAudioPath + "/" + AUIO_NAME + ".pcm";
    }

    /**
     * The synced file's wav.
     */
    public static String getSyncWavFilePath() {
        return Constant.mSyncAudioPath + "/" + AUIO_NAME + ".wav";
    }
}
