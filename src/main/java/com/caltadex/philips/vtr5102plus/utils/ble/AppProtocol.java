package com.caltadex.philips.vtr5102plus.utils.ble;

import android.text.TextUtils;

import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The plus recorder's command link over BLE. Commands are the text the screens build,
 * "APP&KEY" or "APP&KEY&param&…" (e.g. "APP&C&A&0001&000012345"), written to the write
 * characteristic one byte per character. Replies come back the same way as "MCU&…" text, which
 * BtService turns back into characters byte by byte.
 */
public class AppProtocol {

    /**
     * Encodes a command as the bytes written to the recorder: each character as one byte
     * (ISO-8859-1, the exact inverse of how replies are read), with nothing added.
     */
    public static byte[] sendBtMsg(String msg) {
        if (msg == null) {
            return new byte[0];
        }
        return msg.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * True when the connected plus recorder is the BLE-audio model, recognised by "BLE" in its
     * Bluetooth name: it sends audio as 82-byte ASC frames and keeps its recordings in folders A
     * to D. Other plus recorders send 80-byte Opus packets and a flat list.
     */
    public static boolean checkBle() {
        String name = PlusConstant.connName;
        return !TextUtils.isEmpty(name) && name.toUpperCase(Locale.ROOT).contains("BLE");
    }
}
