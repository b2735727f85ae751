package com.caltadex.philips.vtr5102plus;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.manager.GPSManager;
import com.caltadex.philips.vtr5102.service.bt.BtService;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.ui.ScanBtActivity;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.ui.fragment.Sync2Fragment;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.recorder.PlusRecorder;
import stubs.recorder.StandInRecorder;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plus recorder's jobs from the scan screen, shared by this package's tests: the phone as the
 * app expects it (permissions, location on, the folders under a test root, BtService running), the
 * stand-in recorder, and the screens opened on the way, all closed again by close().
 */
public final class PlusRig {
    public final Application app = RuntimeEnvironment.getApplication();
    public final PlusRecorder recorder;
    private final ServiceController<BtService> service;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** What the test changes and close() puts back: the folders, and the sync tab choice. */
    private final String[] folders = {PlusConstant.LOCAL_OTG_PATH, PlusConstant.mLocalAudioPath,
            PlusConstant.mSyncAudioPath, PlusConstant.mOpusAudioPath, PlusConstant.mResultPath, PlusConstant.mJsonPath};
    private final boolean highVersion = MainPlusActivity.isHighVersion;

    public PlusRig(File root, boolean ascModel) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String base = root.getPath();
        setFolders(base, base + "/LocalAudio", base + "/SyncAudio", base + "/OpusAudio/", base + "/Result/",
                base + "/Json/.");
        // What the scan screen does once storage is granted.
        FileUtils.CreateFile();
        StandInRecorder.install(false, true, ascModel);
        recorder = StandInRecorder.plus();
        service = Robolectric.buildService(BtService.class).create();
    }

    /**
     * The scan screen: the recorder is tapped once listed (or, when it is the stored one, connected
     * as found); the main screen it opens, connected and asked for its state.
     */
    public MainPlusActivity connect() {
        ActivityController<ScanBtActivity> scan = open(ScanBtActivity.class, null);
        ListView list = scan.get().findViewById(R.id.bt_list_view);
        Intent[] next = {null};
        boolean[] tapped = {false};
        waitFor("main screen started", () -> {
            if (!tapped[0] && list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && list.getVisibility() == View.VISIBLE) {
                tapped[0] = true;
                shadowOf(list).performItemClick(0);
            }
            next[0] = shadowOf(app).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null
                    && next[0].getComponent().getClassName().equals(MainPlusActivity.class.getName());
        });
        assertTrue(scan.get().isFinishing());
        close(scan);
        MainPlusActivity main = open(MainPlusActivity.class, next[0]).get();
        waitFor("state asked", () -> recorder.received().contains("APP&STE") && shownConnected(main));
        return main;
    }

    /** Where the phone is: a last GPS fix, which Geocoder names as the given city. */
    public static void placePhone(Application app, String city) throws ReflectiveOperationException {
        Field geocoder = GPSManager.class.getDeclaredField("mGeocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        shadowOf((Geocoder) geocoder.get(GPSManager.getInstance())).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The recording tab's device line: "Connected" shown, or the connect hint in its place. */
    public static boolean shownConnected(Activity main) {
        View status = main.findViewById(R.id.device_status);
        return status.getVisibility() == View.VISIBLE && main.findViewById(R.id.status_layout).getVisibility() == View.GONE
                && text(main, R.id.device_status).equals(main.getString(R.string.device_conn2));
    }

    public static boolean shownDisconnected(Activity main) {
        return main.findViewById(R.id.device_status).getVisibility() == View.GONE
                && main.findViewById(R.id.status_layout).getVisibility() == View.VISIBLE;
    }

    public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    public void close(ActivityController<?> screen) {
        if (screens.remove(screen)) {
            screen.pause().stop().destroy();
            idle();
        }
    }

    /** Closes a screen; a main screen takes the link down with it. */
    public void close(Activity activity) {
        for (ActivityController<?> screen : new ArrayList<>(screens)) {
            if (screen.get() == activity) {
                close(screen);
            }
        }
        waitFor("link down", () -> !recorder.isConnected());
        idle();
    }

    /** Every screen, the service and the recorder gone; the flags the screens leave behind reset. */
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            close(screens.get(i));
        }
        service.destroy();
        StandInRecorder.uninstall();
        idle();
        setFolders(folders);
        MainPlusActivity.isHighVersion = highVersion;
        PlusConstant.connName = "";
        PlusConstant.isPause = false;
        PlusConstant.isSyncPause = false;
        Sync2Fragment.speechStart = false;
    }

    private static void setFolders(String... paths) {
        PlusConstant.LOCAL_OTG_PATH = paths[0];
        PlusConstant.mLocalAudioPath = paths[1];
        PlusConstant.mSyncAudioPath = paths[2];
        PlusConstant.mOpusAudioPath = paths[3];
        PlusConstant.mResultPath = paths[4];
        PlusConstant.mJsonPath = paths[5];
    }

    /** The shown fragment of a type on the main screen. */
    public static <T extends Fragment> T tab(FragmentActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Taps a child of the showing dialog that has it: a button by id, or the n-th (1-based) choice of a sheet. */
    public static void dialogClick(int id, int nth) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (view != null) {
                click(nth > 0 ? ((ViewGroup) view).getChildAt(nth - 1) : view);
                return;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The recorder runs in real time: the main looper goes on, in steps, until the condition holds
     * (up to 20 s of the wall clock; System.currentTimeMillis is Robolectric's looper clock here).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = Instant.now().toEpochMilli() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Instant.now().toEpochMilli() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
