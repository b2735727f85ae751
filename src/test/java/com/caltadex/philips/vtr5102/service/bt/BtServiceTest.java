/*
 * Creates BtService and posts a connect request for a BLE device over EventBus. It registers a
 * GATT service with one write characteristic and two notify characteristics. It then calls the
 * GATT callback by hand for the connection and the notification descriptor. Time is moved on by
 * advancing the main looper's clock, with no real waiting. The checks follow the text last written
 * to the device: a state query, then a battery query, then a posted command written at once, then
 * the battery query again ten minutes later.
 */
package com.caltadex.philips.vtr5102.service.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.caltadex.philips.vtr5102.bean.Event;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** For the plus model: once the BLE link is up, BtService asks the recorder's state and battery. */
@RunWith(RobolectricTestRunner.class)
public class BtServiceTest {

    /**
     * Held in a field so tearDown can destroy the service built in the test body.
     */
    private ServiceController<BtService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    private static UUID uuid(String head) {
        // All the UUIDs differ only in their first block, e.g. uuid("001120a2") gives
        // "001120a2-2233-4455-6677-889912345678".
        return UUID.fromString(head + "-2233-4455-6677-889912345678");
    }

    private static String latestCommand(BluetoothGatt gatt) {
        // ISO-8859-1 maps each byte to one char, so the written command bytes come back as their
        // ASCII text unchanged.
        return new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.ISO_8859_1);
    }

    private static void runFor(Duration duration) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due,
        // so delayed and repeating posts fire at once.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void batteryIsPolledOnceTheBleLinkIsUp() {
        service = Robolectric.buildService(BtService.class).create();
        BluetoothDevice recorder = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("CB:1B:7D:10:3C:4D");
        shadowOf(recorder).setName("VTR5102PLUS-3C4D");
        // The scan screen's connect request.
        EventBus.getDefault().post(new Event.SendBtMsg(recorder));
        // The newest GATT opened for the device is taken as the link the service is using.
        List<BluetoothGatt> gatts = shadowOf(recorder).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The recorder's GATT service: a write characteristic and two notify ones.
        BluetoothGattService gattService = new BluetoothGattService(uuid("001120a0"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(uuid("001120a2"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        gattService.addCharacteristic(new BluetoothGattCharacteristic(uuid("001120a1"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        gattService.addCharacteristic(new BluetoothGattCharacteristic(uuid("001120a3"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        // This service is what discovery returns once the service asks the GATT for its services.
        shadowOf(gatt).addDiscoverableService(gattService);

        // The stack reports the link, BtService discovers the service, and the notifications are on.
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // The callbacks are called directly, in the order the stack would report them: link up,
        // then the notification descriptor written.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // 00002902 is the standard Client Characteristic Configuration descriptor, the one written
        // to turn notifications on.
        callback.onDescriptorWrite(gatt, new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE),
                BluetoothGatt.GATT_SUCCESS);

        // The state query is due within 500 ms and the battery query within the next 1000 ms, so
        // the two are checked in that order.
        runFor(Duration.ofMillis(500));
        assertEquals("APP&STE", latestCommand(gatt));
        runFor(Duration.ofMillis(1000));
        assertEquals("APP&BAT", latestCommand(gatt));

        // Another command in between; ten minutes on, the battery is asked again.
        EventBus.getDefault().post(new Event.SendBtMsg("APP&SPACE"));
        // No clock advance is needed here; the command is written while the post is handled.
        assertEquals("APP&SPACE", latestCommand(gatt));
        // The battery poll repeats on its own schedule after the in-between command.
        runFor(Duration.ofMinutes(10));
        assertEquals("APP&BAT", latestCommand(gatt));
    }
}
