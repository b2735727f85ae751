package com.caltadex.philips.vtr5102.tool;

import android.media.AudioFormat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's one PCM-to-WAV writer: it puts a 44-byte RIFF/WAVE header (PCM format) in front of the
 * raw samples. FTools.pcmToWav and both AudioRecordFunc classes hand on to it.
 */
public class PcmToWavUtil {
    private static final String TAG = "PcmToWavUtil";
    private static final int HEADER_SIZE = 44;

    private int mSampleRate;
    private int mChannels;
    private int mBitsPerSample;

    /**
     * @param sampleRate    samples per second, e.g. 16000
     * @param channelConfig AudioFormat.CHANNEL_IN_MONO or CHANNEL_IN_STEREO
     * @param audioFormat   AudioFormat.ENCODING_PCM_16BIT or ENCODING_PCM_8BIT
     */
    public PcmToWavUtil(int sampleRate, int channelConfig, int audioFormat) {
        this.mSampleRate = sampleRate;
        this.mChannels = channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        this.mBitsPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    /**
     * Writes outFilename as a WAV file holding every byte of inFilename. The header's sizes come
     * from the PCM file's length, so the whole file is read once. A missing input writes nothing.
     *
     * @return true when the WAV file was written
     */
    public boolean pcmToWav(String inFilename, String outFilename) {
        File inFile = new File(inFilename);
        if (!inFile.isFile()) {
            Logger.error(TAG, "pcmToWav: 没有PCM文件 " + inFilename);
            return false;
        }
        File outFile = new File(outFilename);
        File parent = outFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long audioLength = inFile.length();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(inFile));
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            out.write(wavHeader(audioLength));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "pcmToWav: 转换异常" + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The canonical header: RIFF chunk size 36 + data, a 16-byte "fmt " chunk of format 1 (PCM),
     * then the "data" chunk; all numbers little-endian.
     */
    private byte[] wavHeader(long audioLength) {
        long byteRate = (long) mSampleRate * mChannels * mBitsPerSample / 8;
        int blockAlign = mChannels * mBitsPerSample / 8;
        byte[] header = new byte[HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        putInt(header, 4, audioLength + 36);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, mChannels);
        putInt(header, 24, mSampleRate);
        putInt(header, 28, byteRate);
        putShort(header, 32, blockAlign);
        putShort(header, 34, mBitsPerSample);
        putAscii(header, 36, "data");
        putInt(header, 40, audioLength);
        return header;
    }

    private static void putAscii(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int offset, long value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
        b[offset + 2] = (byte) ((value >> 16) & 0xff);
        b[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    private static void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
    }
}
