/*
 * Stand-in for the voice recorders the app works with (the device side; these machines have
 * none). Two plain stand-ins, installed into Robolectric's Bluetooth and audio shadows:
 *
 *  - Vtr5102Recorder: the vtr5102 model, a classic-Bluetooth device named PHILIPS-VTR5102-1A2B.
 *    Bonded, linked on the headset (HFP) profile, found by discovery; the far end of the SPP link
 *    of the ibluz SDK stand-in (stubs/com/actions/ibluz), answering the app's "AE … BF" frames;
 *    the audio it plays (its microphone while recording, a recording while syncing) reaches
 *    AudioRecord through ShadowAudioRecord's source while the headset audio (SCO) is up.
 *  - PlusRecorder: the vtr5102plus model, a BLE device named VTR5102PLUS-3C4D (Opus audio) or
 *    VTR5102PLUS-BLE-5E6F (ASC audio, folders), found by discovery; the GATT peer of BtService
 *    (the service and characteristics BtService names), answering "APP&…" writes with "MCU&…"
 *    notifications and sending its audio as notifications.
 *
 * install() (or install(vtr5102, plus[, plusBleAudio])) is called by the start and by the tests;
 * uninstall() undoes
 * it. Installing also turns the phone's Bluetooth adapter on and lets the audio manager offer SCO
 * off call (a phone with Bluetooth on). The device side runs on its own threads in real time, as
 * a radio would: replies reach the app on the app's read thread (SPP) or as GATT callbacks on the
 * recorder's thread (BLE), and the app's main looper delivers what they post.
 */
package stubs.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StandInRecorder {
    public static final String VTR5102_NAME = "PHILIPS-VTR5102-1A2B";
    public static final String VTR5102_ADDRESS = "00:1B:7D:10:1A:2B";
    public static final String PLUS_NAME = "VTR5102PLUS-3C4D";
    public static final String PLUS_ADDRESS = "CB:1B:7D:10:3C:4D";

    /** How long a discovery round lasts before the stand-in adapter ends it. */
    static final long DISCOVERY_MILLIS = 2500;

    private static Vtr5102Recorder vtr5102;
    private static PlusRecorder plus;
    private static ScheduledExecutorService discovery;
    private static BluetoothHeadset headset;

    private StandInRecorder() {
    }

    /** Both recorders present; the vtr5102 linked on the headset profile. */
    public static void install() {
        install(true, true);
    }

    /** The chosen recorders; the plus one is the Opus model. */
    public static void install(boolean withVtr5102, boolean withPlus) {
        install(withVtr5102, withPlus, false);
    }

    /**
     * The chosen recorders; plusBleAudio picks the plus model that sends ASC frames and keeps its
     * recordings in folders (named VTR5102PLUS-BLE-5E6F) instead of the Opus one.
     */
    public static synchronized void install(boolean withVtr5102, boolean withPlus, boolean plusBleAudio) {
        uninstall();
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        adapter.enable();
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .setIsBluetoothScoAvailableOffCall(true);

        headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowAdapter.setProfileProxy(BluetoothProfile.HEADSET, headset);

        Set<BluetoothDevice> bonded = new HashSet<>();
        if (withVtr5102) {
            vtr5102 = new Vtr5102Recorder(adapter, headset);
            bonded.add(vtr5102.device());
        }
        if (withPlus) {
            plus = new PlusRecorder(adapter, plusBleAudio);
        }
        shadowAdapter.setBondedDevices(bonded);
        ShadowAudioRecord.setSourceProvider(ScoAudioSource::new);

        discovery = radio("stand-in-discovery");
        final DiscoveryRound round = new DiscoveryRound(adapter);
        discovery.scheduleWithFixedDelay(round::tick, 50, 50, TimeUnit.MILLISECONDS);
    }

    public static synchronized void uninstall() {
        if (discovery != null) {
            discovery.shutdownNow();
            discovery = null;
        }
        if (vtr5102 != null) {
            vtr5102.remove();
            vtr5102 = null;
        }
        if (plus != null) {
            plus.remove();
            plus = null;
        }
        headset = null;
        ShadowAudioRecord.clearSource();
    }

    /** The installed vtr5102 recorder, or null. */
    public static Vtr5102Recorder vtr5102() {
        return vtr5102;
    }

    /** The installed vtr5102plus recorder, or null. */
    public static PlusRecorder plus() {
        return plus;
    }

    static BluetoothHeadset headset() {
        return headset;
    }

    /** Sends a system broadcast from the Bluetooth stack, through the main looper. */
    static void broadcast(final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
            }
        });
    }

    static void broadcastAcl(BluetoothDevice device, boolean connected) {
        Intent intent = new Intent(connected ? BluetoothDevice.ACTION_ACL_CONNECTED
                : BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        broadcast(intent);
    }

    /** A recorder's own thread; what fails on it is printed, not lost. */
    static ScheduledExecutorService radio(final String name) {
        return new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }) {
            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                if (t == null && r instanceof Future<?> && ((Future<?>) r).isDone()) {
                    try {
                        ((Future<?>) r).get();
                    } catch (CancellationException | InterruptedException ignored) {
                        // cancelled streams and shutdown
                    } catch (ExecutionException e) {
                        t = e.getCause();
                    }
                }
                if (t != null) {
                    System.err.println(name + ": " + t);
                    t.printStackTrace();
                }
            }
        };
    }

    /**
     * The phone's discovery, as the adapter would run it: when the app starts discovery, the
     * stand-in reports it started, reports each present recorder found, and after
     * DISCOVERY_MILLIS ends it (or reports it finished as soon as the app cancels it).
     */
    private static final class DiscoveryRound {
        private final BluetoothAdapter adapter;
        private boolean active;
        private boolean foundSent;
        private long startedAt;

        DiscoveryRound(BluetoothAdapter adapter) {
            this.adapter = adapter;
        }

        void tick() {
            try {
                boolean discovering = adapter.isDiscovering();
                long now = System.nanoTime();
                if (discovering && !active) {
                    active = true;
                    foundSent = false;
                    startedAt = now;
                    broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
                } else if (active && !discovering) {
                    active = false;
                    broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                } else if (active && !foundSent && now - startedAt >= 300_000_000L) {
                    foundSent = true;
                    for (BluetoothDevice device : presentDevices()) {
                        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
                        found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                        found.putExtra(BluetoothDevice.EXTRA_NAME, device.getName());
                        found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -52);
                        broadcast(found);
                    }
                } else if (active && now - startedAt >= DISCOVERY_MILLIS * 1_000_000L) {
                    adapter.cancelDiscovery();
                    active = false;
                    broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                }
            } catch (RuntimeException e) {
                // the adapter went away with the test; the next install starts afresh
            }
        }

        private List<BluetoothDevice> presentDevices() {
            List<BluetoothDevice> out = new ArrayList<>();
            Vtr5102Recorder v = vtr5102;
            if (v != null && v.isPresent()) {
                out.add(v.device());
            }
            PlusRecorder p = plus;
            if (p != null && p.isPresent()) {
                out.add(p.device());
            }
            return out;
        }
    }
}
