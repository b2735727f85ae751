package com.caltadex.philips.vtr5102.tool;

import android.util.Log;

/**
 * The app's log: writes to logcat only while ENABLE is true. MyApplication sets ENABLE from
 * whether the installed build is debuggable.
 */
public class Logger {
    public static boolean ENABLE = true;

    public static void error(String tag, String msg) {
        if (ENABLE) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (ENABLE) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
