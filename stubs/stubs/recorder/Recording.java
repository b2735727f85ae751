/*
 * Part of the stand-in recorder (see StandInRecorder): one recording the recorder holds. Its audio
 * is generated, not stored: 16 kHz mono 16-bit, a function of the sample index, made of voiced
 * stretches (a harmonic tone with a syllable-like envelope, 0.9 to 1.6 s) separated by near-silent
 * pauses (0.5 to 0.9 s), all drawn from the recording's seed. A recording made on the recorder
 * grows while it records; the phone's live copy and the copy synced later carry the same samples.
 */
package stubs.recorder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class Recording {
    public static final int RATE = 16000;

    private final Calendar start;
    private final long seed;
    private volatile int lengthSamples;
    private final List<double[]> stretches = new ArrayList<>();
    private final double baseF0;

    Recording(Calendar start, long seed, int lengthSamples) {
        this.start = (Calendar) start.clone();
        this.seed = seed;
        this.lengthSamples = lengthSamples;
        this.baseF0 = 110 + new Random(seed).nextInt(90);
    }

    /** The recorder's own name of the recording: its start time as yyyyMMddHHmmss. */
    public String mcuName() {
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", start.get(Calendar.YEAR),
                start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
                start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
    }

    /** The six start fields (year within the century, month, day, hour, minute, second). */
    int[] dateFields() {
        return new int[]{start.get(Calendar.YEAR) % 100, start.get(Calendar.MONTH) + 1,
                start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY),
                start.get(Calendar.MINUTE), start.get(Calendar.SECOND)};
    }

    boolean startsAt(int[] fields) {
        int[] own = dateFields();
        for (int i = 0; i < own.length; i++) {
            if (own[i] != fields[i]) {
                return false;
            }
        }
        return true;
    }

    public int lengthSamples() {
        return lengthSamples;
    }

    public long durationMillis() {
        return lengthSamples * 1000L / RATE;
    }

    void setLengthSamples(int length) {
        lengthSamples = length;
    }

    /** Sample i of the recording's audio (defined past its end too, for a live recording). */
    public short sample(int i) {
        double t = i / (double) RATE;
        double[] stretch = stretchAt(t);
        if (stretch == null) {
            // pause: faint noise
            long h = (i + 1) * 0x9E3779B97F4A7C15L ^ seed;
            h ^= (h >>> 31);
            return (short) ((h % 61) - 30);
        }
        double local = t - stretch[0];
        double len = stretch[1] - stretch[0];
        double edge = Math.min(1.0, Math.min(local, len - local) / 0.05);
        double syllable = Math.pow(Math.abs(Math.sin(Math.PI * 3.5 * local)), 0.6);
        double env = edge * (0.35 + 0.65 * syllable);
        double phase = 2 * Math.PI * baseF0 * (t - 0.04 / (2 * Math.PI * 3) * Math.cos(2 * Math.PI * 3 * t));
        double v = 0;
        for (int k = 1; k <= 5; k++) {
            v += Math.sin(k * phase) / k;
        }
        return (short) Math.max(-32000, Math.min(32000, 7000 * env * v));
    }

    /** Fills out with samples from index from (length out.length). */
    void samples(int from, short[] out) {
        for (int i = 0; i < out.length; i++) {
            out[i] = sample(from + i);
        }
    }

    private synchronized double[] stretchAt(double t) {
        if (stretches.isEmpty()) {
            stretches.add(new double[]{0.3, 0.3 + 0.9 + rnd(0) * 0.7});
        }
        while (stretches.get(stretches.size() - 1)[1] < t) {
            double[] last = stretches.get(stretches.size() - 1);
            int n = stretches.size();
            double begin = last[1] + 0.5 + rnd(2 * n) * 0.4;
            stretches.add(new double[]{begin, begin + 0.9 + rnd(2 * n + 1) * 0.7});
        }
        // binary search would do; stretches are few
        for (int i = stretches.size() - 1; i >= 0; i--) {
            double[] s = stretches.get(i);
            if (t >= s[0]) {
                return t < s[1] ? s : null;
            }
        }
        return null;
    }

    private double rnd(int n) {
        return new Random(seed * 31 + n).nextDouble();
    }
}
