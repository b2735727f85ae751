// Stand-in for com.tencent.bugly.Bugly of crashreport_upgrade 1.6.1, written from this app's caller
// MyApplication (init(Context, String, boolean)). The real package cannot run under Robolectric: it
// reads its process name from /proc/<pid>/cmdline, which fails for Robolectric's pid 0, so its upgrade
// module (Beta) never starts and Beta.checkUpgrade() only logs a NullPointerException and toasts on a
// null context; it also installs its own crash handler and uploads to its vendor's servers from
// background threads. This stand-in keeps the context for Beta and reports nowhere.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    /**
     * The application context given to init, null before it.
     */
    public static Context applicationContext;

    public static void init(Context context, String appId, boolean isDebug) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
