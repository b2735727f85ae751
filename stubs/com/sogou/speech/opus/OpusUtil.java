/*
 * Stand-in for com.sogou.speech.opus.OpusUtil (a native Opus wrapper from Sogou's speech SDK, not
 * served by any registry): the called members only, handing on to Concentus, a pure-Java Opus
 * (io.github.jaredmdobson:concentus). One shared decoder, as the app uses it: created by BtService,
 * used by its decode threads and by the sync screen, destroyed with the service.
 */
package com.sogou.speech.opus;

import android.util.Log;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

public class OpusUtil {
    private static final String TAG = "OpusUtil";
    private static final OpusUtil INSTANCE = new OpusUtil();

    private OpusDecoder decoder;
    private int channels = 1;

    public static OpusUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the decoder for the given sample rate (8000, 12000, 16000, 24000 or 48000) and
     * channel count, replacing any earlier one. Returns 0 on success, -1 on bad arguments.
     */
    public synchronized int createOpusDecoder(int sampleRate, int channels) {
        try {
            decoder = new OpusDecoder(sampleRate, channels);
            this.channels = channels;
            return 0;
        } catch (OpusException e) {
            Log.e(TAG, "createOpusDecoder: " + e.getMessage());
            decoder = null;
            return -1;
        }
    }

    /**
     * Decodes one Opus packet (the whole array) into pcm, at most pcm.length samples. Returns the
     * number of samples per channel written, or 0 when there is no decoder or the packet does not
     * decode (nothing is written then).
     */
    public synchronized int decodeByteArray(byte[] packet, short[] pcm) {
        if (decoder == null || packet == null || pcm == null) {
            return 0;
        }
        try {
            return decoder.decode(packet, 0, packet.length, pcm, 0, pcm.length / channels, false);
        } catch (OpusException | RuntimeException e) {
            Log.e(TAG, "decodeByteArray: " + e.getMessage());
            return 0;
        }
    }

    /** Frees the decoder; later decodes return 0 until createOpusDecoder runs again. */
    public synchronized void destroyDec() {
        decoder = null;
    }
}
