/*
 * Part of the stand-in for AISpeech's cloud speech recognition (no registry serves it): splits
 * 16-bit mono PCM into voiced stretches by short-time energy. Frames of 20 ms above -40 dBFS are
 * voiced; 400 ms below it end a stretch (a stretch is cut at 20 s); stretches with less than
 * 100 ms of voice are dropped. Each stretch becomes one sentence whose text describes the audio
 * itself: its number, its times, its length, its level and its zero-crossing frequency.
 */
package com.aispeech.export.engines2;

import java.util.Locale;

final class VoiceStretches {
    static final double VOICE_DB = -40.0;
    static final int FRAME_MS = 20;
    private static final int GAP_FRAMES = 20;
    private static final int MIN_VOICED_FRAMES = 5;
    private static final int MAX_FRAMES = 1000;
    private static final int PARTIAL_EVERY = 10;

    interface Listener {
        /** The stretch heard so far (every 200 ms of voice). */
        void onPartial(Stretch stretch);

        /** A finished stretch. */
        void onStretch(Stretch stretch);
    }

    static final class Stretch {
        final int index;
        final long startFrame;
        final int sampleRate;
        long lastVoicedFrame;
        int voicedFrames;
        double sumSquares;
        long voicedSamples;
        long zeroCrossings;

        Stretch(int index, long startFrame, int sampleRate) {
            this.index = index;
            this.startFrame = startFrame;
            this.sampleRate = sampleRate;
        }

        long beginMs() {
            return startFrame * FRAME_MS;
        }

        long endMs() {
            return (lastVoicedFrame + 1) * FRAME_MS;
        }

        long levelDb() {
            double rms = Math.sqrt(sumSquares / Math.max(1, voicedSamples));
            return rms <= 0 ? -120 : Math.round(20 * Math.log10(rms / 32768d));
        }

        long frequencyHz() {
            double seconds = voicedSamples / (double) sampleRate;
            return seconds <= 0 ? 0 : Math.round(zeroCrossings / (2 * seconds));
        }

        /** Share of voiced frames in the stretch, 0..1. */
        double confidence() {
            long frames = lastVoicedFrame - startFrame + 1;
            return Math.round(1000d * voicedFrames / frames) / 1000d;
        }

        String text(boolean finished) {
            double seconds = (endMs() - beginMs()) / 1000d;
            if (finished) {
                return String.format(Locale.US, "Voice %d, %s-%s: %.1f s at %d dB, about %d Hz.",
                        index + 1, clock(beginMs()), clock(endMs()), seconds, levelDb(), frequencyHz());
            }
            return String.format(Locale.US, "Voice %d, from %s: %.1f s at %d dB, about %d Hz",
                    index + 1, clock(beginMs()), seconds, levelDb(), frequencyHz());
        }

        private static String clock(long ms) {
            return String.format(Locale.US, "%d:%04.1f", ms / 60000, (ms % 60000) / 1000d);
        }
    }

    private final int sampleRate;
    private final Listener listener;
    private final short[] frame;
    private int filled;
    private int lowByte = -1;
    private short previous;
    private long frameIndex;
    private int count;
    private Stretch current;

    VoiceStretches(int sampleRate, Listener listener) {
        this.sampleRate = sampleRate;
        this.listener = listener;
        this.frame = new short[sampleRate * FRAME_MS / 1000];
    }

    /** Little-endian 16-bit samples; an odd trailing byte waits for the next call. */
    void feed(byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            int b = data[i] & 0xff;
            if (lowByte < 0) {
                lowByte = b;
            } else {
                add((short) ((b << 8) | lowByte));
                lowByte = -1;
            }
        }
    }

    void feed(short[] samples, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            add(samples[i]);
        }
    }

    /** Ends the audio: a stretch still open is finished. */
    void finish() {
        if (current != null) {
            close();
        }
    }

    /** Milliseconds of audio taken so far, in whole frames. */
    long heardMs() {
        return frameIndex * FRAME_MS;
    }

    private void add(short sample) {
        frame[filled++] = sample;
        if (filled == frame.length) {
            filled = 0;
            frame();
        }
    }

    private void frame() {
        double sum = 0;
        int crossings = 0;
        for (int i = 0; i < frame.length; i++) {
            sum += (double) frame[i] * frame[i];
            if ((previous < 0) != (frame[i] < 0)) {
                crossings++;
            }
            previous = frame[i];
        }
        double rms = Math.sqrt(sum / frame.length);
        boolean voiced = rms > 0 && 20 * Math.log10(rms / 32768d) > VOICE_DB;
        long f = frameIndex++;
        if (voiced) {
            if (current == null) {
                current = new Stretch(count, f, sampleRate);
            }
            current.lastVoicedFrame = f;
            current.voicedFrames++;
            current.sumSquares += sum;
            current.voicedSamples += frame.length;
            current.zeroCrossings += crossings;
            if (current.voicedFrames >= MIN_VOICED_FRAMES && current.voicedFrames % PARTIAL_EVERY == 0) {
                listener.onPartial(current);
            }
            if (f - current.startFrame + 1 >= MAX_FRAMES) {
                close();
            }
        } else if (current != null && f - current.lastVoicedFrame >= GAP_FRAMES) {
            close();
        }
    }

    private void close() {
        Stretch done = current;
        current = null;
        if (done.voicedFrames >= MIN_VOICED_FRAMES) {
            count++;
            listener.onStretch(done);
        }
    }
}
