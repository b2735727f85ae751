/*
 * Part of the stand-in recorder (see StandInRecorder): a recorder's own clock. It starts at a
 * fixed date and runs in real time; the app's time-sync commands set it.
 */
package stubs.recorder;

import java.util.Calendar;

final class RecorderClock {
    private Calendar base;
    private long setAtNanos;

    RecorderClock(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        set(c);
    }

    synchronized void set(Calendar time) {
        base = (Calendar) time.clone();
        setAtNanos = System.nanoTime();
    }

    synchronized void setMillis(long epochMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(epochMillis);
        c.set(Calendar.MILLISECOND, 0);
        set(c);
    }

    synchronized Calendar now() {
        Calendar c = (Calendar) base.clone();
        c.add(Calendar.SECOND, (int) ((System.nanoTime() - setAtNanos) / 1_000_000_000L));
        return c;
    }

    /** A calendar for year (full or within the century), month, day, hour, minute, second. */
    static Calendar of(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year < 100 ? 2000 + year : year, month - 1, day, hour, minute, second);
        return c;
    }
}
