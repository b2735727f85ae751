/*
 * Part of the stand-in recorder (see StandInRecorder): what an AudioRecord reads on the phone. While
 * the vtr5102 recorder's headset audio (SCO) is up, each read carries what the recorder sends at
 * that moment (its microphone while it records, the recording it plays while it syncs); otherwise
 * the phone's own microphone, near silence. Reads block for the time their samples take, so a
 * reader gets audio at the record's sample rate in real time; each AudioRecord keeps its own
 * position, so two readers at once both get the same audio.
 */
package stubs.recorder;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class ScoAudioSource implements ShadowAudioRecord.AudioRecordSource {
    private final AudioRecord record;
    private long nextNanos;
    private int rate;
    private int channels;

    ScoAudioSource(AudioRecord record) {
        this.record = record;
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        short[] samples = next(size / 2);
        for (int i = 0; i < samples.length; i++) {
            data[offset + 2 * i] = (byte) (samples[i] & 0xFF);
            data[offset + 2 * i + 1] = (byte) ((samples[i] >> 8) & 0xFF);
        }
        return samples.length * 2;
    }

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        short[] samples = next(size);
        System.arraycopy(samples, 0, data, offset, samples.length);
        return samples.length;
    }

    @Override
    public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
        short[] samples = next(Math.min(buffer.remaining(), size) / 2);
        ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) {
            out.putShort(s);
        }
        return samples.length * 2;
    }

    /** count interleaved samples, paced to real time. */
    private short[] next(int count) {
        if (rate == 0) {
            rate = record.getSampleRate() > 0 ? record.getSampleRate() : Recording.RATE;
            channels = Math.max(1, record.getChannelCount());
        }
        int frames = count / channels;
        long now = System.nanoTime();
        if (nextNanos == 0 || now - nextNanos > 500_000_000L) {
            // first read, or the reader paused: the stream goes on from now
            nextNanos = now;
        }
        short[] mono = new short[frames];
        Vtr5102Recorder recorder = StandInRecorder.vtr5102();
        if (recorder != null) {
            recorder.scoAudio(nextNanos, rate, mono);
        }
        short[] out = new short[frames * channels];
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channels; c++) {
                out[i * channels + c] = mono[i];
            }
        }
        nextNanos += frames * 1_000_000_000L / rate;
        long wait = nextNanos - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return out;
    }
}
