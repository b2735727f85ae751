package com.caltadex.philips.vtr5102plus.utils;

import android.media.AudioFormat;

import com.caltadex.philips.vtr5102.tool.PcmToWavUtil;

/**
 * File tools of the plus screens. The recorder's decoded audio is 16000 Hz, mono, 16-bit PCM.
 */
public class FTools {
    private static final int SAMPLE_RATE = 16000;
    private static FTools mInstance;

    private FTools() {
    }

    public synchronized static FTools getInstance() {
        if (mInstance == null) {
            mInstance = new FTools();
        }
        return mInstance;
    }

    /**
     * Writes wavPath from the PCM file at pcmPath (hands on to PcmToWavUtil).
     *
     * @return true when the wav was written
     */
    public boolean pcmToWav(String pcmPath, String wavPath) {
        return new PcmToWavUtil(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                .pcmToWav(pcmPath, wavPath);
    }
}
