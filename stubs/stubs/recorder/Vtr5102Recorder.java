/*
 * Part of the stand-in recorder (see StandInRecorder): the vtr5102 model. It is the far end of the
 * SPP link of the ibluz SDK stand-in and answers the app's frames in the forms BtService, the
 * fragments and SettingActivity parse. Frames are hex bytes "AE body… check 00 BF", the check
 * byte being the XOR of the body bytes; the first body byte is the group, the second the command.
 *
 *   app sends                      recorder answers
 *   08 04 (status)                 20 04 st hh mm ss 00   st 01 recording, 02 paused, 03 idle
 *   08 07 yy mm dd hh mm ss        20 07 31               (sets its clock)
 *   08 08 yy mm dd hh mm ss        20 08 yy mm dd hh mm ss 00   starts a recording named by
 *                                  that time (20 09 01 when it already records)
 *   08 03 (pause / resume)         20 03 31   (32 when idle)
 *   08 02 (stop)                   20 02 31
 *   08 05 05 / 08 05 cc            21 05 cc 00 (record type) / 20 05 31 (set)
 *   08 0A 04 / 08 0A cc            21 0A cc 00 (play type)   / 20 0A 31 (set)
 *   08 06 (storage)                20 06 31 u u u u u t t t t t   used and total MB, one
 *                                  decimal digit a byte
 *   10 03 / 10 04 ss               21 03 ss 00 (backlight seconds) / 21 04 31 00 (set)
 *   10 06 01|02 (auto-off on|off)  21 06 31 00
 *   10 08 (disconnect)             21 08 03 00, then it drops its links
 *   11 01                          (nothing: announces a file command)
 *   11 02 (list)                   12 yy mm dd hh mm ss 00 00 00 00 per recording (80 ms
 *                                  apart), then 11 31 00 (11 33 00 when it holds none)
 *   11 03 (delete all)             11 03 31 00
 *   12 yy mm dd hh mm ss h m s c   12 31 00 h m s c (the recording's length, c in 10 ms), then
 *   (sync from a position)         15 yy mm dd hh mm ss h m s c (the position it plays from); it
 *                                  plays the recording over the headset audio and ends with 14 31
 *                                  (12 32 when it has no such recording)
 *   13 01 (pause / resume sync)    13 01 31 (32 when not syncing)
 *   13 02 (stop sync)              13 02 31 h m s c (the position reached)
 *   16 yy mm dd hh mm ss (delete)  16 31 yy mm dd hh mm ss (16 32 00 when it has none)
 *
 * Frames with a bad check byte are ignored. Replies go out 20 ms after the command.
 */
package stubs.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.actions.ibluz.factory.BluzDeviceFactory;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class Vtr5102Recorder implements BluzDeviceFactory.Peer {
    public enum State {IDLE, RECORDING, PAUSED}

    static final long REPLY_DELAY_MS = 20;
    static final long LIST_GAP_MS = 80;
    static final long LIST_END_DELAY_MS = 400;
    static final int TOTAL_MB = 3800;

    private final BluetoothAdapter adapter;
    private final BluetoothHeadset headset;
    private final BluetoothDevice device;
    private final ScheduledExecutorService radio = StandInRecorder.radio("stand-in-vtr5102");
    private final RecorderClock clock = new RecorderClock(2024, 5, 20, 9, 30, 0);
    private final List<Recording> recordings = new ArrayList<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();

    private volatile BluzDeviceFactory.Link link;
    private volatile boolean linked = true;
    private volatile boolean present = true;

    // recording
    private State state = State.IDLE;
    private Recording current;
    private long recordedNanos;
    private long resumedAtNanos;
    private long seedCounter = 100;

    // sync playback
    private Recording playing;
    private int playFrom;
    private long playStartedNanos;
    private boolean playPaused;
    private ScheduledFuture<?> playEnd;

    // settings
    private int recordTypeCode = 0x03;
    private int playTypeCode = 0x00;
    private int backlightSeconds = 0x1E;
    private boolean autoOff = false;

    Vtr5102Recorder(BluetoothAdapter adapter, BluetoothHeadset headset) {
        this.adapter = adapter;
        this.headset = headset;
        this.device = adapter.getRemoteDevice(StandInRecorder.VTR5102_ADDRESS);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(StandInRecorder.VTR5102_NAME);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        hold(RecorderClock.of(2024, 5, 18, 10, 15, 30), 5.0);
        hold(RecorderClock.of(2024, 5, 19, 14, 2, 11), 7.5);
        hold(RecorderClock.of(2024, 5, 20, 8, 45, 0), 4.0);
        linkHeadset(true, false);
        BluzDeviceFactory.installPeer(this);
    }

    void remove() {
        BluzDeviceFactory.removePeer(this);
        BluzDeviceFactory.Link l = link;
        if (l != null) {
            l.close();
        }
        radio.shutdownNow();
    }

    // ------------------------------------------------------------------ what tests see and do

    public BluetoothDevice device() {
        return device;
    }

    public boolean isPresent() {
        return present;
    }

    public boolean isLinked() {
        return linked;
    }

    /** True while an SPP link from the app is open. */
    public boolean isConnected() {
        BluzDeviceFactory.Link l = link;
        return l != null && l.isOpen();
    }

    public synchronized State state() {
        return state;
    }

    /** The recordings it holds, oldest first. */
    public synchronized List<Recording> recordings() {
        return new ArrayList<>(recordings);
    }

    /** Adds a recording of the given length (seconds) that starts at the given time. */
    public synchronized Recording hold(Calendar start, double seconds) {
        Recording r = new Recording(start, seedCounter++, (int) (seconds * Recording.RATE));
        recordings.add(r);
        return r;
    }

    /** The frames received from the app, as hex text, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public synchronized int recordTypeCode() {
        return recordTypeCode;
    }

    public synchronized int playTypeCode() {
        return playTypeCode;
    }

    public synchronized int backlightSeconds() {
        return backlightSeconds;
    }

    public synchronized boolean autoOff() {
        return autoOff;
    }

    /** True while it plays a recording for a sync (not paused). */
    public synchronized boolean isPlaying() {
        return playing != null && !playPaused;
    }

    /** Sends raw bytes to the app, each array in one read (for frames split across reads). */
    public void sendRaw(byte[]... chunks) {
        BluzDeviceFactory.Link l = link;
        if (l != null) {
            for (byte[] chunk : chunks) {
                l.send(chunk);
            }
        }
    }

    /** The recorder drops its links (SPP, headset and ACL), as when it is switched off. */
    public void dropLink() {
        BluzDeviceFactory.Link l = link;
        if (l != null) {
            l.close();
        }
        synchronized (this) {
            stopPlaying();
        }
        if (linked) {
            linkHeadset(false, true);
        }
    }

    /** The recorder comes back: the headset profile and the ACL link come up again. */
    public void relink() {
        present = true;
        if (!linked) {
            linkHeadset(true, true);
        }
    }

    /** Switched off: not found by discovery, no links. */
    public void powerOff() {
        dropLink();
        present = false;
    }

    private void linkHeadset(boolean up, boolean announce) {
        linked = up;
        if (up) {
            shadowOf(headset).addConnectedDevice(device);
        } else {
            headset.stopVoiceRecognition(device);
            shadowOf(headset).removeDevice(device);
        }
        int profileState = up ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, profileState);
        if (announce) {
            StandInRecorder.broadcastAcl(device, up);
            Intent intent = new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intent.putExtra(BluetoothProfile.EXTRA_STATE, profileState);
            intent.putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE,
                    up ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            StandInRecorder.broadcast(intent);
        }
    }

    // ------------------------------------------------------------------ SPP peer

    @Override
    public boolean answers(BluetoothDevice d) {
        return present && linked && d != null && StandInRecorder.VTR5102_ADDRESS.equals(d.getAddress());
    }

    @Override
    public BluetoothDevice linkedDevice() {
        return present && linked ? device : null;
    }

    @Override
    public void onOpen(BluzDeviceFactory.Link l) {
        link = l;
        synchronized (rx) {
            rx.reset();
        }
    }

    @Override
    public void onClose(BluzDeviceFactory.Link l) {
        if (link == l) {
            link = null;
        }
    }

    @Override
    public void onReceive(BluzDeviceFactory.Link l, byte[] data) {
        // A frame runs from AE to the first BF that closes a valid check; a write that ends in BF
        // with no valid frame is taken whole (and dropped as corrupt); anything else waits for
        // the next write.
        List<int[]> frames = new ArrayList<>();
        synchronized (rx) {
            rx.write(data, 0, data.length);
            byte[] all = rx.toByteArray();
            int start = 0;
            while (start < all.length) {
                if ((all[start] & 0xFF) != 0xAE) {
                    start++;
                    continue;
                }
                int end = -1;
                for (int i = start + 4; i < all.length; i++) {
                    if ((all[i] & 0xFF) == 0xBF && checkOk(ints(all, start, i + 1))) {
                        end = i;
                        break;
                    }
                }
                if (end < 0 && all.length - start >= 5 && (all[all.length - 1] & 0xFF) == 0xBF) {
                    end = all.length - 1;
                }
                if (end < 0) {
                    break;
                }
                frames.add(ints(all, start, end + 1));
                start = end + 1;
            }
            rx.reset();
            rx.write(all, start, all.length - start);
        }
        for (final int[] frame : frames) {
            received.add(hex(frame));
            if (!checkOk(frame)) {
                continue;
            }
            radio.schedule(new Runnable() {
                @Override
                public void run() {
                    handle(frame);
                }
            }, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    // ------------------------------------------------------------------ commands

    private void handle(int[] frame) {
        int[] body = new int[frame.length - 4];
        System.arraycopy(frame, 1, body, 0, body.length);
        if (body.length < 2) {
            return;
        }
        int group = body[0];
        int cmd = body[1];
        int[] p = new int[body.length - 2];
        System.arraycopy(body, 2, p, 0, p.length);
        synchronized (this) {
            switch (group) {
                case 0x08:
                    record(cmd, p);
                    break;
                case 0x10:
                    setting(cmd, p);
                    break;
                case 0x11:
                    files(cmd);
                    break;
                case 0x12:
                    startSync(Arrays.copyOfRange(body, 1, body.length));
                    break;
                case 0x13:
                    syncControl(cmd);
                    break;
                case 0x16:
                    deleteOne(body);
                    break;
                default:
                    break;
            }
        }
    }

    private void record(int cmd, int[] p) {
        switch (cmd) {
            case 0x04: {
                int st = state == State.RECORDING ? 0x01 : state == State.PAUSED ? 0x02 : 0x03;
                long seconds = state == State.IDLE ? 0 : recordedNanos() / 1_000_000_000L;
                reply(0x20, 0x04, st, (int) (seconds / 3600), (int) (seconds / 60 % 60), (int) (seconds % 60), 0x00);
                break;
            }
            case 0x07:
                setClock(p);
                reply(0x20, 0x07, 0x31);
                break;
            case 0x08:
                if (state != State.IDLE) {
                    reply(0x20, 0x09, 0x01);
                    break;
                }
                setClock(p);
                stopPlaying();
                startRecording();
                int[] f = current.dateFields();
                reply(0x20, 0x08, f[0], f[1], f[2], f[3], f[4], f[5], 0x00);
                break;
            case 0x03:
                if (state == State.RECORDING) {
                    recordedNanos = recordedNanos();
                    state = State.PAUSED;
                    current.setLengthSamples(samplesOf(recordedNanos));
                    reply(0x20, 0x03, 0x31);
                } else if (state == State.PAUSED) {
                    resumedAtNanos = System.nanoTime();
                    state = State.RECORDING;
                    reply(0x20, 0x03, 0x31);
                } else {
                    reply(0x20, 0x03, 0x32);
                }
                break;
            case 0x02:
                stopRecording();
                reply(0x20, 0x02, 0x31);
                break;
            case 0x05:
                if (p.length > 0 && p[0] == 0x05) {
                    reply(0x21, 0x05, recordTypeCode, 0x00);
                } else if (p.length > 0) {
                    recordTypeCode = p[0];
                    reply(0x20, 0x05, 0x31);
                }
                break;
            case 0x0A:
                if (p.length > 0 && p[0] == 0x04) {
                    reply(0x21, 0x0A, playTypeCode, 0x00);
                } else if (p.length > 0) {
                    playTypeCode = p[0];
                    reply(0x20, 0x0A, 0x31);
                }
                break;
            case 0x06: {
                int[] out = new int[13];
                out[0] = 0x20;
                out[1] = 0x06;
                out[2] = 0x31;
                digits(usedMb(), out, 3);
                digits(TOTAL_MB, out, 8);
                reply(out);
                break;
            }
            default:
                break;
        }
    }

    private void setting(int cmd, int[] p) {
        switch (cmd) {
            case 0x03:
                reply(0x21, 0x03, backlightSeconds, 0x00);
                break;
            case 0x04:
                if (p.length > 0) {
                    backlightSeconds = p[0];
                }
                reply(0x21, 0x04, 0x31, 0x00);
                break;
            case 0x06:
                if (p.length > 0) {
                    autoOff = p[0] == 0x01;
                }
                reply(0x21, 0x06, 0x31, 0x00);
                break;
            case 0x08:
                reply(0x21, 0x08, 0x03, 0x00);
                radio.schedule(new Runnable() {
                    @Override
                    public void run() {
                        dropLink();
                    }
                }, 200, TimeUnit.MILLISECONDS);
                break;
            default:
                break;
        }
    }

    private void files(int cmd) {
        switch (cmd) {
            case 0x02: {
                List<Recording> list = new ArrayList<>(recordings);
                long at = 0;
                for (final Recording r : list) {
                    final int[] f = r.dateFields();
                    later(at, 0x12, f[0], f[1], f[2], f[3], f[4], f[5], 0, 0, 0, 0);
                    at += LIST_GAP_MS;
                }
                if (list.isEmpty()) {
                    reply(0x11, 0x33, 0x00);
                } else {
                    later(at - LIST_GAP_MS + LIST_END_DELAY_MS, 0x11, 0x31, 0x00);
                }
                break;
            }
            case 0x03:
                stopPlaying();
                recordings.clear();
                reply(0x11, 0x03, 0x31, 0x00);
                break;
            default:
                break;
        }
    }

    private void startSync(int[] p) {
        Recording r = p.length >= 6 ? find(p) : null;
        if (r == null || state != State.IDLE) {
            reply(0x12, 0x32, 0x00);
            return;
        }
        long fromMillis = p.length >= 10 ? ((p[6] * 3600L + p[7] * 60L + p[8]) * 1000L + p[9] * 10L) : 0;
        int from = (int) Math.min(r.lengthSamples(), fromMillis * Recording.RATE / 1000);
        stopPlaying();
        playing = r;
        playFrom = from;
        playPaused = false;
        playStartedNanos = System.nanoTime();
        int[] len = time(r.durationMillis());
        reply(0x12, 0x31, 0x00, len[0], len[1], len[2], len[3]);
        int[] f = r.dateFields();
        int[] pos = time(from * 1000L / Recording.RATE);
        reply(0x15, f[0], f[1], f[2], f[3], f[4], f[5], pos[0], pos[1], pos[2], pos[3]);
        scheduleEnd();
    }

    private void syncControl(int cmd) {
        if (playing == null) {
            reply(0x13, cmd, 0x32, 0x00);
            return;
        }
        if (cmd == 0x01) {
            if (playPaused) {
                playPaused = false;
                playStartedNanos = System.nanoTime();
                scheduleEnd();
            } else {
                playFrom = playPosition();
                playPaused = true;
                cancelEnd();
            }
            reply(0x13, 0x01, 0x31, 0x00);
        } else if (cmd == 0x02) {
            int[] pos = time(playPosition() * 1000L / Recording.RATE);
            stopPlaying();
            reply(0x13, 0x02, 0x31, pos[0], pos[1], pos[2], pos[3]);
        }
    }

    private void deleteOne(int[] body) {
        int[] fields = new int[6];
        if (body.length < 7) {
            reply(0x16, 0x32, 0x00);
            return;
        }
        System.arraycopy(body, 1, fields, 0, 6);
        Recording r = find(fields);
        if (r == null) {
            reply(0x16, 0x32, 0x00);
            return;
        }
        if (r == playing) {
            stopPlaying();
        }
        recordings.remove(r);
        reply(0x16, 0x31, fields[0], fields[1], fields[2], fields[3], fields[4], fields[5]);
    }

    // ------------------------------------------------------------------ recording and playing

    private void startRecording() {
        Calendar start = clock.now();
        while (nameTaken(start)) {
            start.add(Calendar.SECOND, 1);
        }
        current = new Recording(start, seedCounter++, 0);
        recordedNanos = 0;
        resumedAtNanos = System.nanoTime();
        state = State.RECORDING;
    }

    private void stopRecording() {
        if (state == State.IDLE) {
            return;
        }
        current.setLengthSamples(samplesOf(recordedNanos()));
        recordings.add(current);
        current = null;
        state = State.IDLE;
    }

    private long recordedNanos() {
        return state == State.RECORDING ? recordedNanos + (System.nanoTime() - resumedAtNanos) : recordedNanos;
    }

    private static int samplesOf(long nanos) {
        return (int) (nanos * Recording.RATE / 1_000_000_000L);
    }

    private int playPosition() {
        if (playing == null) {
            return 0;
        }
        if (playPaused) {
            return playFrom;
        }
        long pos = playFrom + samplesOf(System.nanoTime() - playStartedNanos);
        return (int) Math.min(pos, playing.lengthSamples());
    }

    private void scheduleEnd() {
        cancelEnd();
        final Recording r = playing;
        long millis = (r.lengthSamples() - playPosition()) * 1000L / Recording.RATE;
        playEnd = radio.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (Vtr5102Recorder.this) {
                    if (playing == r && !playPaused) {
                        playing = null;
                        reply(0x14, 0x31, 0x00);
                    }
                }
            }
        }, Math.max(0, millis), TimeUnit.MILLISECONDS);
    }

    private void cancelEnd() {
        if (playEnd != null) {
            playEnd.cancel(false);
            playEnd = null;
        }
    }

    private void stopPlaying() {
        cancelEnd();
        playing = null;
        playPaused = false;
    }

    /**
     * What the recorder sends over the headset audio, for samples from the given real time on at
     * the given rate: its microphone while it records, the recording while it plays, else silence.
     */
    void scoAudio(long fromNanos, int rate, short[] out) {
        if (!linked || !headset.isAudioConnected(device)) {
            return;
        }
        Recording source;
        int pos;
        synchronized (this) {
            if (state == State.RECORDING) {
                source = current;
                pos = samplesOf(recordedNanos + Math.max(0, fromNanos - resumedAtNanos));
            } else if (playing != null && !playPaused) {
                source = playing;
                pos = playFrom + samplesOf(Math.max(0, fromNanos - playStartedNanos));
            } else {
                return;
            }
        }
        boolean live = source == current;
        for (int k = 0; k < out.length; k++) {
            int i = pos + (int) ((long) k * Recording.RATE / rate);
            out[k] = live || i < source.lengthSamples() ? source.sample(i) : 0;
        }
    }

    // ------------------------------------------------------------------ helpers

    private boolean nameTaken(Calendar start) {
        String name = new Recording(start, 0, 0).mcuName();
        for (Recording r : recordings) {
            if (r.mcuName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private Recording find(int[] fields) {
        for (Recording r : recordings) {
            if (r.startsAt(fields)) {
                return r;
            }
        }
        return null;
    }

    private void setClock(int[] p) {
        if (p.length >= 6 && p[1] >= 1 && p[1] <= 12 && p[2] >= 1 && p[2] <= 31) {
            clock.set(RecorderClock.of(p[0], p[1], p[2], p[3], p[4], p[5]));
        }
    }

    private int usedMb() {
        long bytes = 0;
        for (Recording r : recordings) {
            bytes += r.lengthSamples() * 2L;
        }
        return (int) ((bytes + (1 << 20) - 1) >> 20);
    }

    private static void digits(int value, int[] out, int at) {
        String s = String.format(Locale.US, "%05d", Math.min(99999, value));
        for (int i = 0; i < 5; i++) {
            out[at + i] = s.charAt(i) - '0';
        }
    }

    /** Hours, minutes, seconds, hundredths. */
    private static int[] time(long millis) {
        long s = millis / 1000;
        return new int[]{(int) (s / 3600), (int) (s / 60 % 60), (int) (s % 60), (int) (millis % 1000 / 10)};
    }

    private void reply(int... body) {
        BluzDeviceFactory.Link l = link;
        if (l != null) {
            l.send(frame(body));
        }
    }

    private void later(long delayMs, final int... body) {
        radio.schedule(new Runnable() {
            @Override
            public void run() {
                reply(body);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** A frame "AE body… check 00 BF", the check byte being the XOR of the body bytes. */
    public static byte[] frame(int... body) {
        byte[] out = new byte[body.length + 4];
        out[0] = (byte) 0xAE;
        int check = 0;
        for (int i = 0; i < body.length; i++) {
            out[1 + i] = (byte) body[i];
            check ^= body[i] & 0xFF;
        }
        out[body.length + 1] = (byte) check;
        out[body.length + 2] = 0x00;
        out[body.length + 3] = (byte) 0xBF;
        return out;
    }

    private static int[] ints(byte[] bytes, int from, int to) {
        int[] out = new int[to - from];
        for (int i = 0; i < out.length; i++) {
            out[i] = bytes[from + i] & 0xFF;
        }
        return out;
    }

    private static boolean checkOk(int[] frame) {
        if (frame.length < 5) {
            return false;
        }
        int check = 0;
        for (int i = 1; i < frame.length - 3; i++) {
            check ^= frame[i];
        }
        return check == frame[frame.length - 3];
    }

    static String hex(int[] bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                b.append(' ');
            }
            b.append(String.format(Locale.US, "%02X", bytes[i]));
        }
        return b.toString();
    }
}
