/*
 * Stand-in for com.actions.ibluz.factory.IBluzDevice of the Actions "ibluz" Bluetooth SDK (not
 * served by any registry): the SPP connector the app gets from BluzDeviceFactory. Only the members
 * the app calls. Connection states passed to OnDiscoveryListener.onConnectionStateChanged are the
 * values the app's code tests: STATE_SPP_CONNECTED (11) once the SPP link is open and
 * STATE_DISCONNECTED (4) when a connect fails or an open link ends.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {

    int STATE_DISCONNECTED = 4;
    int STATE_SPP_CONNECTED = 11;

    interface OnDiscoveryListener {
        void onDiscoveryStarted();

        void onDiscoveryFinished();

        void onFound(BluetoothDevice device);

        void onConnectionStateChanged(BluetoothDevice device, int state);
    }

    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    void setOnDiscoveryListener(OnDiscoveryListener listener);

    void setOnConnectionListener(OnConnectionListener listener);

    /** Turns the phone's Bluetooth adapter on. */
    void enable();

    boolean isEnabled();

    /** Opens the SPP link to the device; the result comes through the listeners. */
    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    /** The device of the open SPP link, or null. */
    BluetoothDevice getConnectedDevice();

    /**
     * The byte channel of the SPP link. Without an earlier connect it opens the link to the
     * recorder the phone is already linked with (headset profile). Never null: with no link its
     * reads and writes throw.
     */
    IBluzIO getIO();

    /** Closes any link and frees the connector. */
    void release();
}
