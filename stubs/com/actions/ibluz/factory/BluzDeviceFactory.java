/*
 * Stand-in for com.actions.ibluz.factory.BluzDeviceFactory of the Actions "ibluz" Bluetooth SDK
 * (not served by any registry): hands out the SPP connector (IBluzDevice) the app uses to talk to
 * the recorder. Only getDevice is SDK API.
 *
 * Device side (not SDK API): there is no radio here, so the far end of an SPP link is a Peer
 * installed with installPeer (the stand-in recorder installs itself from the start and the tests).
 * With no peer installed nothing connects: connect reports STATE_DISCONNECTED and getIO gives a
 * channel whose reads and writes throw. Bytes the app writes reach Peer.onReceive on the writing
 * thread; bytes a peer sends with Link.send are read by the app one send at a time (a read never
 * joins two sends, so a peer can split a frame across reads). Listener calls are made on the main
 * looper.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class BluzDeviceFactory {

    /** The far end of SPP links: the device side of the stand-in. */
    public interface Peer {
        /** Whether an SPP connect to this device reaches this peer now. */
        boolean answers(BluetoothDevice device);

        /**
         * The device this peer is already linked with at the system level (headset profile), used
         * when the app asks for the IO without connecting first; null when not linked.
         */
        BluetoothDevice linkedDevice();

        /** A link from the phone was opened. */
        void onOpen(Link link);

        /** Bytes the phone wrote on the link. */
        void onReceive(Link link, byte[] data);

        /** The phone closed the link (disconnect or release). */
        void onClose(Link link);
    }

    /** One open SPP link, as the peer sees it. */
    public interface Link {
        BluetoothDevice device();

        boolean isOpen();

        /** Sends the bytes to the phone; the app reads them in one read (or more if longer). */
        void send(byte[] data);

        /** The device drops the link; the phone's reads fail and its listeners hear of it. */
        void close();
    }

    private static final List<Peer> PEERS = new CopyOnWriteArrayList<>();

    public static IBluzDevice getDevice(Context context) {
        return new Connector();
    }

    public static void installPeer(Peer peer) {
        if (!PEERS.contains(peer)) {
            PEERS.add(peer);
        }
    }

    public static void removePeer(Peer peer) {
        PEERS.remove(peer);
    }

    private static Peer findPeer(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        for (Peer peer : PEERS) {
            if (peer.answers(device)) {
                return peer;
            }
        }
        return null;
    }

    private static Peer linkedPeer() {
        for (Peer peer : PEERS) {
            if (peer.linkedDevice() != null) {
                return peer;
            }
        }
        return null;
    }

    private static final byte[] CLOSED = new byte[0];

    private static final class SppLink implements Link {
        final Peer peer;
        final BluetoothDevice device;
        final Connector owner;
        final BlockingQueue<byte[]> inbound = new LinkedBlockingQueue<>();
        final ReentrantLock readLock = new ReentrantLock();
        volatile boolean open = true;
        byte[] pending;
        int pendingPos;

        SppLink(Peer peer, BluetoothDevice device, Connector owner) {
            this.peer = peer;
            this.device = device;
            this.owner = owner;
        }

        @Override
        public BluetoothDevice device() {
            return device;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public void send(byte[] data) {
            if (open && data != null && data.length > 0) {
                inbound.add(data.clone());
            }
        }

        @Override
        public void close() {
            if (shut()) {
                owner.linkDropped(this);
            }
        }

        /** Marks the link closed; true only for the first call. */
        boolean shut() {
            synchronized (this) {
                if (!open) {
                    return false;
                }
                open = false;
            }
            inbound.add(CLOSED);
            return true;
        }

        int read(byte[] buffer, int offset, int len) throws IOException {
            try {
                readLock.lockInterruptibly();
            } catch (InterruptedException e) {
                throw new InterruptedIOException("read interrupted");
            }
            try {
                if (pending == null) {
                    byte[] chunk;
                    try {
                        chunk = inbound.take();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException("read interrupted");
                    }
                    if (chunk == CLOSED) {
                        inbound.add(CLOSED);
                        throw new IOException("link closed");
                    }
                    pending = chunk;
                    pendingPos = 0;
                }
                int n = Math.min(len, pending.length - pendingPos);
                System.arraycopy(pending, pendingPos, buffer, offset, n);
                pendingPos += n;
                if (pendingPos >= pending.length) {
                    pending = null;
                }
                return n;
            } finally {
                readLock.unlock();
            }
        }

        void write(byte[] data) throws IOException {
            if (!open) {
                throw new IOException("link closed");
            }
            peer.onReceive(this, data.clone());
        }
    }

    private static final class LinkIO implements IBluzIO {
        private final SppLink link;

        LinkIO(SppLink link) {
            this.link = link;
        }

        @Override
        public int read(byte[] buffer, int offset, int len) throws IOException {
            if (link == null) {
                throw new IOException("not connected");
            }
            return link.read(buffer, offset, len);
        }

        @Override
        public void write(byte[] data) throws IOException {
            if (link == null) {
                throw new IOException("not connected");
            }
            link.write(data);
        }
    }

    private static final class Connector implements IBluzDevice {
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile OnDiscoveryListener discoveryListener;
        private volatile OnConnectionListener connectionListener;
        private volatile SppLink link;
        private volatile boolean released;

        @Override
        public void setOnDiscoveryListener(OnDiscoveryListener listener) {
            discoveryListener = listener;
        }

        @Override
        public void setOnConnectionListener(OnConnectionListener listener) {
            connectionListener = listener;
        }

        @Override
        public void enable() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.enable();
            }
        }

        @Override
        public boolean isEnabled() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        }

        @Override
        public void connect(final BluetoothDevice device) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (released || device == null) {
                        return;
                    }
                    Peer peer = findPeer(device);
                    if (peer == null) {
                        stateChanged(device, STATE_DISCONNECTED);
                        return;
                    }
                    open(peer, device);
                    stateChanged(device, STATE_SPP_CONNECTED);
                    OnConnectionListener l = connectionListener;
                    if (l != null) {
                        l.onConnected(device);
                    }
                }
            });
        }

        @Override
        public void disconnect(BluetoothDevice device) {
            SppLink current = link;
            if (current != null && device != null
                    && current.device.getAddress().equals(device.getAddress()) && current.shut()) {
                current.peer.onClose(current);
                linkDropped(current);
            }
        }

        @Override
        public BluetoothDevice getConnectedDevice() {
            SppLink current = link;
            return current != null && current.open ? current.device : null;
        }

        @Override
        public synchronized IBluzIO getIO() {
            SppLink current = link;
            if ((current == null || !current.open) && !released) {
                Peer peer = linkedPeer();
                if (peer != null) {
                    BluetoothDevice device = peer.linkedDevice();
                    if (device != null) {
                        current = open(peer, device);
                    }
                }
            }
            return new LinkIO(current != null && current.open ? current : null);
        }

        @Override
        public void release() {
            released = true;
            SppLink current = link;
            link = null;
            if (current != null && current.shut()) {
                current.peer.onClose(current);
            }
            discoveryListener = null;
            connectionListener = null;
        }

        private synchronized SppLink open(Peer peer, BluetoothDevice device) {
            SppLink old = link;
            if (old != null && old.shut()) {
                old.peer.onClose(old);
            }
            SppLink created = new SppLink(peer, device, this);
            link = created;
            peer.onOpen(created);
            return created;
        }

        /** A link of this connector ended: the listeners hear of it unless it was replaced. */
        void linkDropped(final SppLink dropped) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (released || link != dropped) {
                        return;
                    }
                    stateChanged(dropped.device, STATE_DISCONNECTED);
                    OnConnectionListener l = connectionListener;
                    if (l != null) {
                        l.onDisconnected(dropped.device);
                    }
                }
            });
        }

        private void stateChanged(BluetoothDevice device, int state) {
            OnDiscoveryListener l = discoveryListener;
            if (l != null) {
                l.onConnectionStateChanged(device, state);
            }
        }
    }
}
