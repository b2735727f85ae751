/*
 * Exercises ScanBtActivity by recording, on the default EventBus, every SendBtSppMsg it posts.
 * setUp clears the connection flags, stores the model and both addresses in preferences, turns the
 * shadow adapter on, installs a shadow headset proxy, enables GPS, and only then registers this
 * test as a subscriber. Each test opens the screen through start(), drives it by click, looper
 * time or broadcast, and then checks the recorded requests by status and device address or checks
 * the shown status text. tearDown unregisters before it destroys the screen.
 */
package com.caltadex.philips.vtr5102.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102.bean.Event;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** On the scan screen: the reconnect button and the handling that must survive a pause. */
@RunWith(RobolectricTestRunner.class)
public class ScanBtActivityTest {
    /**
     * The address stored as the SPP address; the reconnect and headset tests expect their requests
     * to carry exactly this. BLE_MAC differs only in its first octet, so a request built from the
     * wrong stored address fails the address check.
     */
    private static final String SPP_MAC = "00:1B:7D:10:1A:2B";
    private static final String BLE_MAC = "CB:1B:7D:10:1A:2B";

    /**
     * Every request posted while this test is registered, in posting order; it is emptied only
     * where a test clears it.
     */
    private final List<Event.SendBtSppMsg> sppRequests = new ArrayList<>();
    private ActivityController<ScanBtActivity> controller;
    private BluetoothHeadset headset;

    @Subscribe
    public void onSppRequest(Event.SendBtSppMsg msg) {
        sppRequests.add(msg);
    }

    @Before
    public void setUp() {
        // Every test starts from the not-connected state in these static flags, whatever an
        // earlier test left in them.
        Constant.isConnected = false;
        Constant.sppConn = false;
        PlusConstant.isConnection = false;
        SharedPreferencesUtils.setAppModel("VTR5102");
        SharedPreferencesUtils.setSppMac(SPP_MAC);
        SharedPreferencesUtils.setBleMac(BLE_MAC);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A shadow headset returned for the HEADSET profile, so the screen sees whatever devices a
        // test marks as connected on it.
        headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Any check of the GPS provider made by the screen finds it enabled.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Null when a test failed before start(), so nothing is torn down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private ScanBtActivity start() {
        controller = Robolectric.buildActivity(ScanBtActivity.class).setup();
        // Drains what setup posted to the main looper, so its first requests are in sppRequests
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Keeps the target device of each recorded request whose status equals the argument, in
     * posting order.
     */
    private List<BluetoothDevice> sppRequestsOf(int status) {
        List<BluetoothDevice> out = new ArrayList<>();
        for (Event.SendBtSppMsg msg : sppRequests) {
            if (msg.status == status) {
                out.add(msg.device.device);
            }
        }
        return out;
    }

    @Test
    public void reconnectOfVtr5102UsesTheStoredSppAddress() {
        ScanBtActivity activity = start();
        // Drops whatever start() posted, so only the requests caused by the click are counted.
        sppRequests.clear();

        activity.OnClick(activity.btnConn);

        List<BluetoothDevice> connects = sppRequestsOf(2);
        assertEquals(1, connects.size());
        assertEquals(SPP_MAC, connects.get(0).getAddress());
    }

    @Test
    public void headsetAutoConnectRunsAgainAfterAPause() {
        // The recorder is reported as an already connected headset and carries a recorder-style
        // name.
        BluetoothDevice recorder = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SPP_MAC);
        shadowOf(recorder).setName("PHILIPS-VTR5102-1A2B");
        shadowOf(headset).addConnectedDevice(recorder);
        start();
        // The first attempt: the SPP request 5 s after the headset is seen, then its timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Exactly one status 4 request within the first 10 s; it is cleared so the next count
        // covers only the time after resume.
        assertEquals(1, sppRequestsOf(4).size());
        sppRequests.clear();

        // The user leaves the screen (e.g. to the system settings) and comes back.
        controller.pause().resume();
        // 6 s is enough for the 5 s delay to run out once after resume, but not for a second
        // round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        List<BluetoothDevice> connects = sppRequestsOf(4);
        assertEquals(1, connects.size());
        assertEquals(SPP_MAC, connects.get(0).getAddress());
    }

    @Test
    public void emptyScansEndInNoDeviceAfterAPause() {
        ScanBtActivity activity = start();
        // The pause and resume come before any scan round has finished.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // Four empty rounds (the first and three retries), then the no-device prompt.
        for (int round = 0; round < 4; round++) {
            // Each broadcast ends one scan round with no device found; the screen is expected to
            // count four of them.
            activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(activity.getString(R.string.no_device), activity.deviceStatus.getText().toString());
    }
}
