package com.caltadex.philips.vtr5102plus.ui;

import android.content.Intent;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.ui.ScanBtActivity;
import com.caltadex.philips.vtr5102plus.PlusRig;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.recorder.StandInRecorder;

import static com.caltadex.philips.vtr5102plus.PlusRig.click;
import static com.caltadex.philips.vtr5102plus.PlusRig.shownConnected;
import static com.caltadex.philips.vtr5102plus.PlusRig.shownDisconnected;
import static com.caltadex.philips.vtr5102plus.PlusRig.text;
import static com.caltadex.philips.vtr5102plus.PlusRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** For the plus model: connect over BLE from the scan screen, reconnect, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class PlusLinkTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private PlusRig rig;

    @Before
    public void setUp() {
        // A new rig for every test, so recorder state from one test cannot reach the next.
        rig = new PlusRig(root.getRoot(), false);
    }

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void connectsFromTheScanAndReconnectsToTheStoredRecorder() {
        MainPlusActivity main = rig.connect();
        assertEquals(StandInRecorder.PLUS_NAME, PlusConstant.connName);
        assertEquals(StandInRecorder.PLUS_ADDRESS, SharedPreferencesUtils.getBleMac());
        assertEquals("VTR5102_PLUS", SharedPreferencesUtils.getAppModel());
        // The battery query goes out after the link is up and not during connect, so the test
        // polls the recorder's received messages for it.
        waitFor("battery asked", () -> rig.recorder.received().contains("APP&BAT"));

        // The recorder goes out of range: the main screen tells it.
        rig.recorder.dropLink();
        waitFor("shown disconnected", () -> !PlusConstant.isConnection && shownDisconnected(main));

        // The device line opens the scan screen, which finds the stored recorder and connects it.
        click(main.findViewById(R.id.device_tv));
        // Robolectric only records the intent a click starts and does not launch it, so the test
        // builds the scan screen itself with rig.open.
        Intent scanIntent = shadowOf(rig.app).getNextStartedActivity();
        // The isMain extra marks a scan that was opened from the main screen. The assertion pins
        // that flag so the scan screen returns to main once it has reconnected.
        assertTrue(scanIntent.getBooleanExtra("isMain", false));
        ActivityController<ScanBtActivity> scan = rig.open(ScanBtActivity.class, scanIntent);
        waitFor("reconnected", () -> rig.recorder.isConnected() && PlusConstant.isConnection && shownConnected(main));
        // After connecting the stored recorder, the scan screen finishes itself and leaves the
        // main screen on top.
        waitFor("scan screen back to main", () -> scan.get().isFinishing());
    }

    @Test
    public void disconnectsFromTheSettingsScreen() {
        MainPlusActivity main = rig.connect();
        click(main.findViewById(R.id.setting_tv));
        SettingActivity settings = rig.open(SettingActivity.class,
                shadowOf(rig.app).getNextStartedActivity()).get();
        // The storage line fills only when the recorder's storage reply arrives, so waiting for it
        // proves the settings screen is live before the disconnect.
        waitFor("storage shown", () -> text(settings, R.id.device_size).endsWith("M/3800M"));

        click(settings.findViewById(R.id.dis_devices));
        waitFor("link down", () -> !rig.recorder.isConnected() && !PlusConstant.isConnection && shownDisconnected(main));
        // The disconnect goes to the recorder as a message starting APP&SET.
        assertTrue(rig.recorder.received().contains("APP&SET"));
        // Disconnecting from settings clears the stored address to the empty string.
        assertEquals("", SharedPreferencesUtils.getBleMac());
    }
}
