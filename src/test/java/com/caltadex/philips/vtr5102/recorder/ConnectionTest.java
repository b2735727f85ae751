/*
 * Uses RecorderScreens' helpers to connect the vtr5102 recorder through the scan screen. It then
 * checks the device label, the stored SPP MAC and the frames the recorder received, across a link
 * loss, a relink and a disconnect from SettingActivity.
 */
package com.caltadex.philips.vtr5102.recorder;

import android.widget.TextView;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.ui.MainActivity;
import com.caltadex.philips.vtr5102.ui.ScanBtActivity;
import com.caltadex.philips.vtr5102.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.recorder.StandInRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** For the vtr5102: connect from the scan screen, reconnect, disconnect from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends RecorderScreens {

    /**
     * device_tv shows "Connected" or "Not connected", and the tests compare against those exact
     * strings.
     */
    private static String deviceText(MainActivity main) {
        return ((TextView) main.findViewById(R.id.device_tv)).getText().toString();
    }

    @Test
    public void scanConnectsAndTheRecorderReconnectsAfterALoss() throws Exception {
        MainActivity main = connect();
        assertEquals("Connected", deviceText(main));
        assertEquals(StandInRecorder.VTR5102_ADDRESS, SharedPreferencesUtils.getSppMac());
        assertReceived("AE 08 04 00 00 0C 00 BF");

        // The recorder goes out of range and comes back: the main screen reopens the scan screen,
        // which links again and returns to it.
        recorder().dropLink();
        // Both the global flag and the visible label must change, not just one of them.
        waitFor("disconnected", () -> !Constant.isConnected && "Not connected".equals(deviceText(main)));
        recorder().relink();
        // The main screen starts ScanBtActivity itself; the test opens it with that started
        // intent, as the system would.
        open(ScanBtActivity.class, started(ScanBtActivity.class));
        waitFor("connected again", () -> Constant.isConnected && "Connected".equals(deviceText(main)));
    }

    @Test
    public void settingsDisconnectTheRecorder() throws Exception {
        MainActivity main = connect();
        SettingActivity settings = open(SettingActivity.class, null);
        // Lets 4.5 s pass on both clocks before the tap.
        pass(4500);
        click(settings, R.id.dis_devices);
        waitFor("disconnected", () -> !recorder().isLinked() && !Constant.isConnected);
        assertReceived("AE 10 08 00 00 18 00 BF");
        // After the disconnect the stored MAC is emptied, not left as the old address.
        assertEquals("", SharedPreferencesUtils.getSppMac());
        assertEquals("Not connected", deviceText(main));
        assertFalse(recorder().isConnected());
    }
}
