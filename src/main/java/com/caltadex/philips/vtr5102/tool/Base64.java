package com.caltadex.philips.vtr5102.tool;

/**
 * Base64 for the app's screens; the work is done by com.caltadex.tranlibrary.util.Base64, which
 * hands on to Android's android.util.Base64.
 */
public class Base64 {

    public static byte[] decode(String str) {
        return com.caltadex.tranlibrary.util.Base64.decode(str);
    }
}
