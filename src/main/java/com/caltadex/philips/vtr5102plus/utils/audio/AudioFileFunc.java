package com.caltadex.philips.vtr5102plus.utils.audio;

import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

/**
 * Names of the plus recording files. AUIO_NAME is the local name of the file in progress (made
 * from the recorder's name by Tool.dateTosiData), MCU_NAME the name the recorder knows it by.
 */
public class AudioFileFunc {
    public static String AUIO_NAME = "";
    public static String MCU_NAME = "";

    /**
     * Decoded PCM of a recording made on the recorder.
     */
    public static String getRawFilePath() {
        return PlusConstant.mLocalAudioPath + "/" + AUIO_NAME + ".pcm";
    }

    public static String getWavFilePath() {
        return PlusConstant.mLocalAudioPath + "/" + AUIO_NAME + ".wav";
    }

    /**
     * Decoded PCM of a file being synced.
     */
    public static String getSyncRawFilePath() {
        return PlusConstant.mSyncAudioPath + "/" + AUIO_NAME + ".pcm";
    }

    public static String getSyncWavFilePath() {
        return PlusConstant.mSyncAudioPath + "/" + AUIO_NAME + ".wav";
    }

    /**
     * The encoded bytes of a file being synced, as they arrive; its length is the resume offset.
     */
    public static String getOpusFilePath() {
        return PlusConstant.mOpusAudioPath + AUIO_NAME + ".opus";
    }
}
