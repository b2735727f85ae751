package com.caltadex.philips.vtr5102.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device in the scan and connection lists, with the state its list last gave it
 * (e.g. -1 found by a reconnect, 0 found by a scan, 11 already connected, 5 pairing).
 */
public class DeviceEntry {
    public BluetoothDevice device;
    public int state;

    public DeviceEntry(BluetoothDevice device, int state) {
        this.device = device;
        this.state = state;
    }
}
