/*
 * Stand-in for com.aispeech.DUILiteSDK (AISpeech DUI Lite SDK, served by no registry): the called
 * members only. The real init() is a licence check against the vendor's server. This stand-in
 * ALWAYS refuses: init() calls the listener's error() with code "70629" (the id the app's screens
 * show as an authorization failure), whatever the config holds; success() is never called and
 * isAuthorized() is always false. No key, setting or class makes it pass.
 */
package com.aispeech;

import android.content.Context;
import android.util.Log;

public class DUILiteSDK {
    private static final String TAG = "DUILiteSDK";
    public static final String AUTH_REFUSED = "70629";

    public interface InitListener {
        void success();

        void error(String errorCode, String errorInfo);
    }

    private DUILiteSDK() {
    }

    public static String getCoreVersion() {
        return "stand-in";
    }

    public static boolean isAuthorized(Context context) {
        return false;
    }

    public static void init(Context context, DUILiteConfig config, InitListener listener) {
        String info = "licence refused for device " + config.getDeviceId()
                + ": the speech SDK's licence server is not part of this build";
        Log.w(TAG, "init: " + info);
        listener.error(AUTH_REFUSED, info);
    }
}
