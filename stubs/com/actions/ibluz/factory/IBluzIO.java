/*
 * Stand-in for com.actions.ibluz.factory.IBluzIO of the Actions "ibluz" Bluetooth SDK (not served by
 * any registry): the byte channel of an SPP link to the recorder. Only the members the app calls.
 * The app writes "AE … BF" command frames and reads the recorder's reply frames; reads block until
 * bytes arrive and throw once the link is gone, like a socket stream.
 */
package com.actions.ibluz.factory;

import java.io.IOException;

public interface IBluzIO {

    /**
     * Reads up to len bytes into buffer at offset, blocking until at least one byte is there.
     * Returns the number of bytes read; throws IOException when the link is closed or the
     * waiting thread is interrupted.
     */
    int read(byte[] buffer, int offset, int len) throws IOException;

    /**
     * Sends the bytes to the connected device; throws IOException when there is no open link.
     */
    void write(byte[] data) throws IOException;
}
