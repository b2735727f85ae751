package com.caltadex.philips;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.service.bt.BtService;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.FileUtils;
import com.caltadex.philips.vtr5102.tool.audio.AudioFileFunc;
import com.caltadex.philips.vtr5102.ui.MainActivity;
import com.caltadex.philips.vtr5102.ui.ScanBtActivity;
import com.caltadex.philips.vtr5102.ui.fragment.SyncFragment;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.ui.fragment.RealTranFragment;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.recorder.StandInRecorder;
import stubs.server.LocalApiServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start shared by the real-time and phone-call tests: permissions granted, GPS on, the
 * translate server running, this run's folders, the service started and the stand-in recorder
 * found by the scan screen, which opens the main screen; every screen and the service go in
 * {@link #tearDown}.
 */
public abstract class LiveRecorderScreens {
    protected Application app;
    private ServiceController<BtService> service;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Library state earlier tests in this JVM leave: EventBus's subscribers, ButterKnife's
        // one-tap-per-frame flag, the FileProvider's roots of an earlier run's folders.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field tapAccepted = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        tapAccepted.setAccessible(true);
        tapAccepted.setBoolean(null, true);
        Field served = FileProvider.class.getDeclaredField("sCache");
        served.setAccessible(true);
        ((Map<?, ?>) served.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocalApiServer.start();
        String root = FileUtils.getAppDir("VTR5102");
        Constant.LOCAL_OTG_PATH = root;
        Constant.mLocalAudioPath = root + "/LocalAudio";
        Constant.mSyncAudioPath = root + "/SyncAudio";
        Constant.mResultPath = root + "/Result/";
        Constant.mResultAudioPath = Constant.mResultPath + "LocalAudio/";
        Constant.mJsonPath = root + "/Json/.";
        root = FileUtils.getAppDir("VTR5102Plus");
        PlusConstant.LOCAL_OTG_PATH = root;
        PlusConstant.mLocalAudioPath = root + "/LocalAudio";
        PlusConstant.mSyncAudioPath = root + "/SyncAudio";
        PlusConstant.mOpusAudioPath = root + "/OpusAudio/";
        PlusConstant.mResultPath = root + "/Result/";
        PlusConstant.mJsonPath = root + "/Json/.";
        FileUtils.CreateFile();
        resetFlags();
        // Any audio file the players open plays 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void tearDown() throws InterruptedException {
        // Left one at a time, as a user would: what a screen starts on leaving (a list refresh
        // on a background thread) ends before the next one goes.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
                pass(200);
            }
        }
        if (service != null) {
            service.destroy();
        }
        StandInRecorder.uninstall();
        shadowOf(Looper.getMainLooper()).idle();
        resetFlags();
    }

    /** The state the screens keep in statics, as a fresh start has it. */
    private static void resetFlags() {
        Constant.haveAuth = Constant.isConnected = Constant.sppConn = Constant.isHfp = Constant.noAudio = false;
        Constant.isRecord = Constant.isPause = Constant.isSpeech = Constant.isPhone = false;
        PlusConstant.haveAuth = PlusConstant.isConnection = false;
        PlusConstant.isRecord = PlusConstant.isPause = PlusConstant.isSpeech = PlusConstant.isPhone = false;
        RealTranFragment.speechStart = false;
        SyncFragment.playStatus = 0;
        AudioFileFunc.isStatus = 0;
    }

    /** Runs the main looper (50 ms of its clock a round) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Lets the time pass on both sides (the recorder's real time, the looper's clock). */
    protected static void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        waitFor("time", () -> System.currentTimeMillis() >= end, ms + 1000);
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** A tap; the main looper runs after it, which re-arms ButterKnife's click guard. */
    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static <F extends Fragment> F tab(FragmentActivity main, Class<F> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] next = {null};
        waitFor(screen.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && screen.getName().equals(next[0].getComponent().getClassName()), 20000);
        return next[0];
    }

    /** The scan screen finds the vtr5102 and opens the main screen, connected, its headset link up. */
    protected MainActivity connectVtr5102() throws InterruptedException {
        StandInRecorder.install(true, false);
        service = Robolectric.buildService(BtService.class).create();
        open(ScanBtActivity.class, null);
        MainActivity main = open(MainActivity.class, started(MainActivity.class));
        waitFor("connected", () -> Constant.isConnected, 5000);
        pass(2000);
        return main;
    }

    /** The scan screen lists the plus recorder; a tap opens the main screen, which asks its state. */
    protected MainPlusActivity connectPlus() throws InterruptedException {
        StandInRecorder.install(false, true);
        service = Robolectric.buildService(BtService.class).create();
        Activity scan = open(ScanBtActivity.class, null);
        ListView devices = scan.findViewById(R.id.bt_list_view);
        waitFor("listed", () -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0
                && devices.getVisibility() == View.VISIBLE, 10000);
        shadowOf(devices).performItemClick(0);
        MainPlusActivity main = open(MainPlusActivity.class, started(MainPlusActivity.class));
        waitFor("status asked", () -> StandInRecorder.plus().received().contains("APP&STE"), 5000);
        pass(1000);
        return main;
    }
}
