package com.caltadex.philips.vtr5102plus.utils;

/**
 * Conversions between decoded samples and the bytes written to PCM files.
 */
public class ShortByteUtil {

    /**
     * Each sample becomes two bytes, low byte first (little-endian, as PCM in a wav file).
     */
    public static byte[] shortArray2ByteArray(short[] shorts) {
        byte[] bytes = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            bytes[2 * i] = (byte) (shorts[i] & 0xff);
            bytes[2 * i + 1] = (byte) ((shorts[i] >> 8) & 0xff);
        }
        return bytes;
    }
}
