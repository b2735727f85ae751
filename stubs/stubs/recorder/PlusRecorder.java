/*
 * Part of the stand-in recorder (see StandInRecorder): the vtr5102plus model, a BLE device. It is
 * the GATT peer of BtService through Robolectric's Bluetooth shadows: when the app calls
 * connectGatt on its device it offers the service 001120a0-… with the write characteristic
 * 001120a2-…, the audio notify characteristic 001120a1-… and the command notify characteristic
 * 001120a3-… (each notify characteristic with its 0x2902 descriptor), connects, and from then on
 * delivers every GATT callback on its own thread, after the call that caused it returns, as the
 * Bluetooth stack does. Commands are the text "APP&KEY[&arg…]" one byte a character; replies are
 * "MCU&…" text notifications on the command characteristic:
 *
 *   APP&STE                 MCU&STE&0|1|2 (idle, recording, paused)
 *   APP&BAT                 MCU&BAT&8
 *   APP&T&millis            MCU&T&OK (sets its clock; millis since 1970 in local time)
 *   APP&STA                 MCU&STA&yyyyMMddHHmmss, then its microphone as audio notifications,
 *                           one 20 ms frame every 20 ms (MCU&REC&ERR when already recording)
 *   APP&PAU / APP&RESU      MCU&PAU / MCU&RESU (the audio stops / goes on)
 *   APP&STO                 MCU&STO (the recording is kept)
 *   APP&LIST[&dir]          MCU&F&[dir&]name per recording (80 ms apart), then MCU&LIST&nnn
 *   APP&U&[dir&]name        MCU&U&size (9 digits, the bytes that follow), the recording as audio
 *                           notifications (4 frames each, every 10 ms), then MCU&OFF
 *   APP&C&[dir&]name&offset MCU&C&size (the whole size), the rest from offset, then MCU&OFF
 *   APP&SHUT                MCU&SHUT (a transfer stops)
 *   APP&D&[dir&]name        MCU&D&name
 *   APP&SET                 MCU&SET&led&backlight&recordType&playType&quality: led 0 off /
 *                           1 on; backlight 0 always on, 1..3 LIGHT 15, 30, 60; record type
 *                           VIEW NOS DIA MEET TEAC; play type SHUF DIR LOOP SING; quality LOW MID
 *                           HIGH (each an index in that order)
 *   APP&SPACE               MCU&SPA&usedMB&totalMB
 *   APP&LED&n, APP&LIGHT&s  MCU&LED&n, MCU&LIGHT&s
 *   APP&LOW|MID|HIGH, APP&VIEW|NOS|DIA|MEET|TEAC, APP&SHUF|DIR|LOOP|SING: echoed as MCU&…
 *
 * Audio frames: the Opus model (the default, name VTR5102PLUS-3C4D) sends 80-byte Opus packets
 * (Concentus, 16 kHz mono, 32 kbit/s CBR, 20 ms); the BLE-audio model (name VTR5102PLUS-BLE-5E6F,
 * which AppProtocol.checkBle recognises) sends the 82-byte frames of the ASC stand-in
 * (ASCDecoder.encodeFrame) and keeps its recordings in folders A to D.
 */
package stubs.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.actions.asc.jni.ASCDecoder;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusRepacketizer;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Simulates one recorder: a list of recordings (entries), a state machine for recording and
 * pausing, and five setting indexes, all guarded by this object's monitor. When a GATT connection
 * comes in, onNewGattConnection builds a GattLink and puts a Relay in front of the app's callback.
 * After 100 ms on the radio executor it publishes the link and reports the connection. Relay
 * passes each callback to the app through the executor, and after a characteristic write it hands
 * the written text to handle. handle answers through notifyCommand and notifyAudio, which drop the
 * value unless the link is still current and open and a CCCD write has enabled that
 * characteristic. Recording and transfer run as scheduled tasks kept in liveTask and transferTask;
 * STO, SHUT, a new transfer or linkDown cancel them.
 */
public final class PlusRecorder implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public enum State {IDLE, RECORDING, PAUSED}

    public static final UUID SERVICE = UUID.fromString("001120a0-2233-4455-6677-889912345678");
    public static final UUID AUDIO = UUID.fromString("001120a1-2233-4455-6677-889912345678");
    public static final UUID WRITE = UUID.fromString("001120a2-2233-4455-6677-889912345678");
    public static final UUID COMMAND = UUID.fromString("001120a3-2233-4455-6677-889912345678");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String BLE_MODEL_NAME = "VTR5102PLUS-BLE-5E6F";
    static final int FRAME_SAMPLES = 320;
    static final int OPUS_FRAME_BYTES = 80;
    static final int FRAMES_PER_TRANSFER_NOTIFICATION = 4;
    static final long LIST_GAP_MS = 80;
    static final long LIST_END_DELAY_MS = 400;
    static final int TOTAL_MB = 3800;

    /** A recording and the folder it is in ("" on the Opus model). */
    public static final class Entry {
        public final String dir;
        public final Recording recording;

        Entry(String dir, Recording recording) {
            this.dir = dir;
            this.recording = recording;
        }
    }

    private final BluetoothDevice device;
    private final boolean bleAudio;
    private final ScheduledExecutorService radio = StandInRecorder.radio("stand-in-plus");
    private final RecorderClock clock = new RecorderClock(2024, 5, 20, 9, 30, 0);
    private final List<Entry> entries = new ArrayList<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean present = true;
    private long seedCounter = 500;

    private volatile GattLink link;

    private State state = State.IDLE;
    private Entry current;
    private ScheduledFuture<?> liveTask;
    private FrameEncoder liveEncoder;
    private ScheduledFuture<?> transferTask;

    private int led = 1;
    private int lightIndex = 1;
    private int recordTypeIndex = 3;
    private int playTypeIndex = 1;
    private int qualityIndex = 1;

    PlusRecorder(BluetoothAdapter adapter, boolean bleAudio) {
        this.bleAudio = bleAudio;
        this.device = adapter.getRemoteDevice(StandInRecorder.PLUS_ADDRESS);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(bleAudio ? BLE_MODEL_NAME : StandInRecorder.PLUS_NAME);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this);
        hold(bleAudio ? "A" : "", RecorderClock.of(2024, 5, 17, 16, 40, 5), 5.0);
        hold(bleAudio ? "A" : "", RecorderClock.of(2024, 5, 19, 11, 20, 45), 3.5);
        hold(bleAudio ? "B" : "", RecorderClock.of(2024, 5, 20, 7, 55, 12), 6.0);
    }

    void remove() {
        shadowOf(device).setGattConnectionInterceptor(null);
        radio.shutdownNow();
        link = null;
    }

    // ------------------------------------------------------------------ what tests see and do

    public BluetoothDevice device() {
        return device;
    }

    public boolean isPresent() {
        return present;
    }

    /** True for the model that sends ASC frames and keeps folders. */
    public boolean isBleAudioModel() {
        return bleAudio;
    }

    public boolean isConnected() {
        return link != null;
    }

    public synchronized State state() {
        return state;
    }

    public synchronized List<Entry> entries() {
        return new ArrayList<>(entries);
    }

    /** Adds a recording of the given length (seconds) that starts at the given time. */
    public synchronized Recording hold(String dir, Calendar start, double seconds) {
        Recording r = new Recording(start, seedCounter++, (int) (seconds * Recording.RATE));
        entries.add(new Entry(dir, r));
        return r;
    }

    /** The commands received from the app, as text, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public synchronized int[] settings() {
        return new int[]{led, lightIndex, recordTypeIndex, playTypeIndex, qualityIndex};
    }

    /** Sends a text notification on the command characteristic, as the recorder would. */
    public void sendText(final String text) {
        radio.execute(new Runnable() {
            @Override
            public void run() {
                notifyCommand(text);
            }
        });
    }

    /** The recorder drops the GATT link, as when it goes out of range. */
    public void dropLink() {
        radio.execute(new Runnable() {
            @Override
            public void run() {
                GattLink l = link;
                if (l != null) {
                    l.shadow.notifyDisconnection(device.getAddress());
                }
            }
        });
    }

    /** Switched off: not found, no link. */
    public void powerOff() {
        present = false;
        dropLink();
    }

    public void powerOn() {
        present = true;
    }

    // ------------------------------------------------------------------ GATT

    @Override
    public void onNewGattConnection(final BluetoothGatt gatt) {
        if (!present) {
            return;
        }
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        final GattLink l = new GattLink(gatt, shadow, shadow.getGattCallback());
        shadow.addDiscoverableService(l.service);
        shadow.allowCharacteristicNotification(l.audio);
        shadow.allowCharacteristicNotification(l.command);
        shadow.setGattCallback(new Relay(l));
        radio.schedule(new Runnable() {
            @Override
            public void run() {
                link = l;
                shadow.notifyConnection(device.getAddress());
                StandInRecorder.broadcastAcl(device, true);
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    private final class GattLink {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic audio = notifying(AUDIO);
        final BluetoothGattCharacteristic command = notifying(COMMAND);
        final Set<UUID> enabled = Collections.synchronizedSet(new HashSet<UUID>());

        GattLink(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.app = app;
            service.addCharacteristic(audio);
            service.addCharacteristic(write);
            service.addCharacteristic(command);
        }

        private BluetoothGattCharacteristic notifying(UUID uuid) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            return c;
        }

        boolean usable() {
            return link == this && !shadow.isClosed();
        }
    }

    /** Stands between the shadow GATT client and the app's callback. */
    private final class Relay extends BluetoothGattCallback {
        private final GattLink l;

        Relay(GattLink l) {
            this.l = l;
        }

        private void deliver(final Runnable call) {
            radio.execute(new Runnable() {
                @Override
                public void run() {
                    if (!l.shadow.isClosed()) {
                        call.run();
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                radio.execute(new Runnable() {
                    @Override
                    public void run() {
                        linkDown(l);
                    }
                });
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    l.app.onConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    l.app.onServicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                l.enabled.add(descriptor.getCharacteristic().getUuid());
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    l.app.onDescriptorWrite(gatt, descriptor, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                          final int status) {
            byte[] value = characteristic.getValue();
            final byte[] written = value == null ? new byte[0] : value.clone();
            deliver(new Runnable() {
                @Override
                public void run() {
                    l.app.onCharacteristicWrite(gatt, characteristic, status);
                    if (l.usable()) {
                        handle(new String(written, StandardCharsets.ISO_8859_1));
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    l.app.onMtuChanged(gatt, mtu, status);
                }
            });
        }
    }

    /** On the radio thread: the link is gone, so are its streams. */
    private void linkDown(GattLink l) {
        if (link != l) {
            return;
        }
        link = null;
        synchronized (this) {
            cancel(liveTask);
            liveTask = null;
            cancel(transferTask);
            transferTask = null;
        }
        StandInRecorder.broadcastAcl(device, false);
    }

    private void notifyCommand(String text) {
        GattLink l = link;
        if (l != null) {
            notifyOn(l, l.command, text.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private void notifyAudio(byte[] bytes) {
        GattLink l = link;
        if (l != null) {
            notifyOn(l, l.audio, bytes);
        }
    }

    /** On the radio thread. */
    private static void notifyOn(GattLink l, BluetoothGattCharacteristic c, byte[] value) {
        if (!l.usable() || !l.enabled.contains(c.getUuid())) {
            return;
        }
        c.setValue(value);
        l.app.onCharacteristicChanged(l.gatt, c, value.clone());
    }

    // ------------------------------------------------------------------ commands (radio thread)

    private void handle(String raw) {
        String text = raw.replace("\0", "").trim();
        received.add(text);
        String[] parts = text.split("&", -1);
        if (parts.length < 2 || !parts[0].equals("APP")) {
            return;
        }
        String key = parts[1];
        String[] args = Arrays.copyOfRange(parts, 2, parts.length);
        synchronized (this) {
            switch (key) {
                case "STE":
                    notifyCommand("MCU&STE&" + (state == State.RECORDING ? 1 : state == State.PAUSED ? 2 : 0));
                    break;
                case "BAT":
                    notifyCommand("MCU&BAT&8");
                    break;
                case "T":
                    if (args.length > 0) {
                        setClock(args[0]);
                    }
                    notifyCommand("MCU&T&OK");
                    break;
                case "STA":
                    startRecording();
                    break;
                case "PAU":
                    if (state == State.RECORDING) {
                        state = State.PAUSED;
                    }
                    notifyCommand("MCU&PAU");
                    break;
                case "RESU":
                    if (state == State.PAUSED) {
                        state = State.RECORDING;
                    }
                    notifyCommand("MCU&RESU");
                    break;
                case "STO":
                    stopRecording();
                    notifyCommand("MCU&STO");
                    break;
                case "LIST":
                    list(args.length > 0 ? args[0] : "");
                    break;
                case "U":
                    transfer("U", args, false);
                    break;
                case "C":
                    transfer("C", args, true);
                    break;
                case "SHUT":
                    cancel(transferTask);
                    transferTask = null;
                    notifyCommand("MCU&SHUT");
                    break;
                case "D":
                    delete(args);
                    break;
                case "SET":
                    notifyCommand("MCU&SET&" + led + "&" + lightIndex + "&" + recordTypeIndex + "&"
                            + playTypeIndex + "&" + qualityIndex);
                    break;
                case "SPACE":
                    notifyCommand("MCU&SPA&" + usedMb() + "&" + TOTAL_MB);
                    break;
                case "LED":
                    led = args.length > 0 ? parse(args[0], led) : led;
                    notifyCommand("MCU&LED&" + led);
                    break;
                case "LIGHT": {
                    int seconds = args.length > 0 ? parse(args[0], 30) : 30;
                    lightIndex = seconds == 15 ? 1 : seconds == 30 ? 2 : seconds == 60 ? 3 : 0;
                    notifyCommand("MCU&LIGHT&" + seconds);
                    break;
                }
                case "LOW":
                case "MID":
                case "HIGH":
                    qualityIndex = Arrays.asList("LOW", "MID", "HIGH").indexOf(key);
                    notifyCommand("MCU&" + key);
                    break;
                case "VIEW":
                case "NOS":
                case "DIA":
                case "MEET":
                case "TEAC":
                    recordTypeIndex = Arrays.asList("VIEW", "NOS", "DIA", "MEET", "TEAC").indexOf(key);
                    notifyCommand("MCU&" + key);
                    break;
                case "SHUF":
                case "DIR":
                case "LOOP":
                case "SING":
                    playTypeIndex = Arrays.asList("SHUF", "DIR", "LOOP", "SING").indexOf(key);
                    notifyCommand("MCU&" + key);
                    break;
                default:
                    break;
            }
        }
    }

    private void startRecording() {
        if (state != State.IDLE) {
            notifyCommand("MCU&REC&ERR");
            return;
        }
        Calendar start = clock.now();
        while (nameTaken(start)) {
            start.add(Calendar.SECOND, 1);
        }
        current = new Entry(bleAudio ? "A" : "", new Recording(start, seedCounter++, 0));
        state = State.RECORDING;
        notifyCommand("MCU&STA&" + current.recording.mcuName());
        liveEncoder = new FrameEncoder(current.recording, 0);
        liveTask = radio.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                live();
            }
        }, 20, 20, TimeUnit.MILLISECONDS);
    }

    /** One 20 ms frame of the microphone, while recording. */
    private synchronized void live() {
        if (state != State.RECORDING || current == null) {
            return;
        }
        Recording r = current.recording;
        byte[] frame = liveEncoder.next();
        r.setLengthSamples(r.lengthSamples() + FRAME_SAMPLES);
        notifyAudio(frame);
    }

    private void stopRecording() {
        cancel(liveTask);
        liveTask = null;
        if (state != State.IDLE && current != null) {
            entries.add(current);
        }
        current = null;
        state = State.IDLE;
    }

    private void list(String dir) {
        List<Entry> found = new ArrayList<>();
        for (Entry e : entries) {
            if (!bleAudio || dir.isEmpty() || e.dir.equals(dir)) {
                found.add(e);
            }
        }
        long at = 0;
        for (Entry e : found) {
            later(at, "MCU&F&" + (bleAudio ? e.dir + "&" : "") + e.recording.mcuName());
            at += LIST_GAP_MS;
        }
        String count = String.format(Locale.US, "%03d", found.size());
        if (found.isEmpty()) {
            notifyCommand("MCU&LIST&" + count);
        } else {
            // The count reply comes LIST_END_DELAY_MS after the last name. With 3 entries the
            // names go out at 0, 80 and 160 ms and MCU&LIST&003 at 160 + 400 = 560 ms. An empty
            // list gets MCU&LIST&000 at once.
            later(at - LIST_GAP_MS + LIST_END_DELAY_MS, "MCU&LIST&" + count);
        }
    }

    private void transfer(String key, String[] args, boolean resume) {
        String[] names = resume && args.length > 0 ? Arrays.copyOf(args, args.length - 1) : args;
        long offset = resume && args.length > 0 ? parseLong(args[args.length - 1]) : 0;
        final Entry e = find(names);
        if (e == null || state != State.IDLE) {
            notifyCommand("MCU&" + key + "&000000000");
            return;
        }
        final int frameBytes = bleAudio ? ASCDecoder.FRAME_BYTES : OPUS_FRAME_BYTES;
        // The frame count rounds up, so a partly filled last frame still costs a whole one: 1000
        // samples give (1000 + 319) / 320 = 4 frames, so the Opus model reports 4 × 80 = 320
        // bytes.
        final int frames = (e.recording.lengthSamples() + FRAME_SAMPLES - 1) / FRAME_SAMPLES;
        long size = (long) frames * frameBytes;
        notifyCommand("MCU&" + key + "&" + String.format(Locale.US, "%09d", size));
        // The offset is cut down to a whole frame and capped at the frame count. With 80-byte
        // frames, an offset of 250 gives frame 3, so sending restarts at byte 240 and repeats the
        // 10 bytes before the offset. The size reply above still counts every frame from the
        // start.
        final int firstFrame = (int) Math.min(frames, Math.max(0, offset) / frameBytes);
        final FrameEncoder encoder = new FrameEncoder(e.recording, firstFrame * FRAME_SAMPLES);
        cancel(transferTask);
        final int[] next = {firstFrame};
        // A fixed delay, not a fixed rate: a transfer running behind must not keep the app's
        // commands (APP&SHUT) waiting on the radio thread until it ends.
        transferTask = radio.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                synchronized (PlusRecorder.this) {
                    if (next[0] >= frames) {
                        cancel(transferTask);
                        transferTask = null;
                        notifyCommand("MCU&OFF");
                        return;
                    }
                    int n = Math.min(FRAMES_PER_TRANSFER_NOTIFICATION, frames - next[0]);
                    byte[] chunk = new byte[n * frameBytes];
                    for (int i = 0; i < n; i++) {
                        System.arraycopy(encoder.next(), 0, chunk, i * frameBytes, frameBytes);
                    }
                    next[0] += n;
                    notifyAudio(chunk);
                }
            }
        }, 10, 10, TimeUnit.MILLISECONDS);
    }

    private void delete(String[] args) {
        Entry e = find(args);
        if (e != null) {
            entries.remove(e);
        }
        notifyCommand("MCU&D&" + (e != null ? e.recording.mcuName() : ""));
    }

    // ------------------------------------------------------------------ helpers

    /** Encodes a recording frame by frame from a sample position, in the model's format. */
    private final class FrameEncoder {
        private final Recording recording;
        private int position;
        private OpusEncoder opus;

        FrameEncoder(Recording recording, int position) {
            this.recording = recording;
            this.position = position;
            if (!bleAudio) {
                try {
                    opus = new OpusEncoder(Recording.RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
                    opus.setBitrate(OPUS_FRAME_BYTES * 8 * 50);
                    opus.setUseVBR(false);
                    opus.setComplexity(5);
                } catch (OpusException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }

        byte[] next() {
            short[] pcm = new short[FRAME_SAMPLES];
            recording.samples(position, pcm);
            position += FRAME_SAMPLES;
            if (bleAudio) {
                return ASCDecoder.encodeFrame(pcm, 0);
            }
            byte[] packet = new byte[OPUS_FRAME_BYTES];
            try {
                int n = opus.encode(pcm, 0, FRAME_SAMPLES, packet, 0, OPUS_FRAME_BYTES);
                if (n < OPUS_FRAME_BYTES) {
                    OpusRepacketizer.padPacket(packet, 0, n, OPUS_FRAME_BYTES);
                }
            } catch (OpusException ex) {
                throw new IllegalStateException(ex);
            }
            return packet;
        }
    }

    private Entry find(String[] names) {
        if (names.length == 0) {
            return null;
        }
        String name = names[names.length - 1];
        String dir = names.length > 1 ? names[0] : "";
        for (Entry e : entries) {
            if (e.recording.mcuName().equals(name) && (dir.isEmpty() || e.dir.equals(dir))) {
                return e;
            }
        }
        return null;
    }

    private boolean nameTaken(Calendar start) {
        String name = new Recording(start, 0, 0).mcuName();
        for (Entry e : entries) {
            if (e.recording.mcuName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** millis since 1970 in local time, as the app sends them. */
    private void setClock(String millis) {
        try {
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis(Long.parseLong(millis.trim()));
            clock.set(RecorderClock.of(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH) + 1,
                    utc.get(Calendar.DAY_OF_MONTH), utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE),
                    utc.get(Calendar.SECOND)));
        } catch (NumberFormatException ignored) {
            // not a time: the clock stays
        }
    }

    private int usedMb() {
        long bytes = 0;
        for (Entry e : entries) {
            bytes += e.recording.lengthSamples() * 2L;
        }
        // Used space counts 2 bytes per sample and rounds up to whole MiB. A single stored sample
        // already reports 1, and exactly 1 MiB reports 1.
        return (int) ((bytes + (1 << 20) - 1) >> 20);
    }

    private void later(long delayMs, final String text) {
        radio.schedule(new Runnable() {
            @Override
            public void run() {
                notifyCommand(text);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private static void cancel(ScheduledFuture<?> task) {
        if (task != null) {
            task.cancel(false);
        }
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
