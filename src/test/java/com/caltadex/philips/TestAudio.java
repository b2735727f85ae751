package com.caltadex.philips;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Audio for the speech tests: 16 kHz 16-bit mono PCM made of tones and silences, so the voiced
 * stretches and their times are known.
 */
public final class TestAudio {
    public static final int RATE = 16000;

    /**
     * Three voiced stretches: 0.3 s silence, 1.0 s at 300 Hz, 0.6 s silence, 0.8 s at 600 Hz,
     * 0.6 s silence, 1.2 s at 900 Hz, 0.4 s silence. Voice at 0.3-1.3, 1.9-2.7 and 3.3-4.5 s.
     */
    public static final double[][] THREE_STRETCHES = {
            {0.3, 0}, {1.0, 300}, {0.6, 0}, {0.8, 600}, {0.6, 0}, {1.2, 900}, {0.4, 0}};

    private TestAudio() {
    }

    /** Parts of {seconds, frequency}; frequency 0 is silence. Tones at -12 dBFS. */
    public static byte[] pcm(double[][] parts) {
        int total = 0;
        for (double[] part : parts) {
            total += (int) Math.round(part[0] * RATE);
        }
        ByteBuffer buffer = ByteBuffer.allocate(total * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (double[] part : parts) {
            int n = (int) Math.round(part[0] * RATE);
            for (int i = 0; i < n; i++) {
                double value = part[1] == 0 ? 0 : 8192 * Math.sin(2 * Math.PI * part[1] * i / RATE);
                buffer.putShort((short) Math.round(value));
            }
        }
        return buffer.array();
    }

    /** The PCM in a RIFF/WAVE file. */
    public static File wav(File file, byte[] pcm) throws IOException {
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes("US-ASCII")).putInt(36 + pcm.length).put("WAVE".getBytes("US-ASCII"));
        head.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        head.put("data".getBytes("US-ASCII")).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head.array());
            out.write(pcm);
        }
        return file;
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper (where the engines report) until the condition holds, up to 10 s. */
    public static void await(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, for what must not arrive. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
