package com.caltadex.philips.vtr5102.recorder;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.caltadex.philips.vtr5102.service.bt.BtService;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102.ui.MainActivity;
import com.caltadex.philips.vtr5102.ui.ScanBtActivity;
import com.caltadex.philips.vtr5102.ui.fragment.SyncFragment;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.recorder.StandInRecorder;
import stubs.recorder.Vtr5102Recorder;
import stubs.server.LocalApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared start of the vtr5102 recorder tests: permissions granted, GPS on, the stand-in recorder
 * present, the local translation server up and the service running; screens are built through {@link #open} and destroyed after
 * each test. The recorder answers in real time, so {@link #waitFor} runs the main looper until a
 * condition holds.
 */
public abstract class RecorderScreens {
    protected Application app;
    private ServiceController<BtService> service;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startPhone() throws IOException {
        LocalApiServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Constant.isConnected = Constant.sppConn = Constant.isHfp = Constant.noAudio = false;
        Constant.isRecord = Constant.isPause = Constant.isContinue = Constant.isSpeech = false;
        Constant.isPhone = Constant.haveAuth = false;
        Constant.BT_DEVICE_MAC = "";
        Constant.city = "";
        PlusConstant.isConnection = false;
        SyncFragment.playStatus = 0;
        AudioFileFunc.isStatus = 0;
        FileUtils.deleteFile(Constant.LOCAL_OTG_PATH);
        StandInRecorder.install(true, false);
        service = Robolectric.buildService(BtService.class).create();
    }

    @After
    public void stopPhone() throws InterruptedException {
        // Newest first, each given a moment for what its closing starts (a list refresh).
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> c = screens.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
                pass(300);
            }
        }
        service.destroy();
        StandInRecorder.uninstall();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Vtr5102Recorder recorder() {
        return StandInRecorder.vtr5102();
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The screen is left and destroyed. */
    protected void close(Activity screen) {
        for (ActivityController<?> c : screens) {
            if (c.get() == screen && !screen.isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * Runs the main looper (50 ms of its clock per round) until the condition holds; screens that
     * finished are destroyed on the way, as the system would.
     */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (ActivityController<?> c : screens) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Lets the given time pass on both sides. */
    protected void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }

    /** The scan screen finds the recorder and opens the main screen, which then shows it connected. */
    protected MainActivity connect() throws InterruptedException {
        open(ScanBtActivity.class, null);
        MainActivity main = open(MainActivity.class, started(MainActivity.class));
        waitFor("connected", () -> Constant.isConnected);
        pass(1500);
        return main;
    }

    /** A tap on the view; the main looper runs after it, which re-arms ButterKnife's click guard. */
    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app starts the given screen; the intent it started it with. */
    protected Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] next = {null};
        waitFor(screen.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    protected static void assertReceived(String frame) {
        assertTrue("recorder got " + frame + " in " + recorder().received(), recorder().received().contains(frame));
    }

    protected static void assertLast(String frame) {
        List<String> got = recorder().received();
        assertEquals(frame, got.get(got.size() - 1));
    }
}
