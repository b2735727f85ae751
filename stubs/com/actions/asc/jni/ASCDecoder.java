/*
 * Stand-in for com.actions.asc.jni.ASCDecoder (the native decoder of Actions' ASC audio codec, not
 * served by any registry). It is not ASC: it is a plain codec of its own whose frames are the ones
 * the stand-in recorder sends, shaped like the frames the app's code cuts:
 *
 *   frame = 82 bytes = 41 little-endian shorts
 *     short 0      FRAME_HEAD (0x8001); readHead checks it
 *     shorts 1..40 40 PCM samples at 2 kHz, each the mean of 8 samples of 16 kHz mono audio
 *   decode(payload of 40 shorts) = 320 samples of 16 kHz mono (20 ms): linear interpolation
 *     between successive payload samples, the last one held.
 *
 * Samples are clamped to [-32766, 32767], so no payload short equals FRAME_HEAD, and a read that
 * starts one byte before a head never does either (its high byte is the head's low byte, 0x01);
 * the app's scans that step 80 bytes and then slide byte by byte (plus SyncFragment) therefore
 * land on each head.
 * encodeFrame is the recorder's side of this format, not part of the replaced library's API.
 */
package com.actions.asc.jni;

public class ASCDecoder {
    public static final short FRAME_HEAD = (short) 0x8001;
    public static final int FRAME_BYTES = 82;
    public static final int PAYLOAD_SHORTS = 40;
    public static final int FRAME_SAMPLES = 320;
    private static final int STEP = FRAME_SAMPLES / PAYLOAD_SHORTS;

    private static volatile ASCDecoder instance;
    private volatile short codec = -1;

    public static ASCDecoder getInstance() {
        if (instance == null) {
            synchronized (ASCDecoder.class) {
                if (instance == null) {
                    instance = new ASCDecoder();
                }
            }
        }
        return instance;
    }

    /** Remembers the codec type the app uses (6); the format above has no other setting. */
    public int init(short codec) {
        this.codec = codec;
        return 0;
    }

    /**
     * Checks the frame head: returns the number of payload samples (40) when the first short is
     * FRAME_HEAD, 0 when it is not (no frame starts here).
     */
    public int readHead(short[] frame) {
        if (frame == null || frame.length == 0 || frame[0] != FRAME_HEAD) {
            return 0;
        }
        return PAYLOAD_SHORTS;
    }

    /**
     * Decodes the payload (the shorts after the head) into len * 8 samples of 16 kHz audio;
     * returns null when there is nothing to decode.
     */
    public short[] decode(short[] payload, short len, short codec) {
        if (payload == null || len <= 0 || len > payload.length) {
            return null;
        }
        short[] out = new short[len * STEP];
        for (int k = 0; k < len; k++) {
            int from = payload[k];
            int to = k + 1 < len ? payload[k + 1] : from;
            for (int j = 0; j < STEP; j++) {
                out[k * STEP + j] = (short) (from + (to - from) * j / STEP);
            }
        }
        return out;
    }

    /** Frees the decoder; a later getInstance().init starts again. */
    public static void destroy() {
        synchronized (ASCDecoder.class) {
            instance = null;
        }
    }

    /**
     * The recorder's side: one 82-byte frame from 320 samples of 16 kHz mono audio (shorter input
     * is padded with silence).
     */
    public static byte[] encodeFrame(short[] pcm, int offset) {
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) (FRAME_HEAD & 0xFF);
        frame[1] = (byte) ((FRAME_HEAD >> 8) & 0xFF);
        for (int k = 0; k < PAYLOAD_SHORTS; k++) {
            int sum = 0;
            for (int j = 0; j < STEP; j++) {
                int i = offset + k * STEP + j;
                sum += i < pcm.length ? pcm[i] : 0;
            }
            int v = Math.max(-32766, Math.min(32767, sum / STEP));
            frame[2 + 2 * k] = (byte) (v & 0xFF);
            frame[3 + 2 * k] = (byte) ((v >> 8) & 0xFF);
        }
        return frame;
    }
}
