package com.caltadex.philips;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Robolectric's Bluetooth adapter, closing profile proxies as a phone does. On a phone every
 * getProfileProxy caller gets a proxy of its own, and closing it ends that caller's link alone.
 * Robolectric hands all callers the one proxy the stand-in recorder installs, and closing it
 * would take it from every screen; here a screen's close leaves the others their headset.
 */
@Implements(BluetoothAdapter.class)
public class PhoneBluetoothAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
    }
}
