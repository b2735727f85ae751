// Stand-in for com.tencent.bugly.beta.Beta (the upgrade module of Bugly crashreport_upgrade 1.6.1),
// written from this app's callers: the settings MyApplication sets before Bugly.init, and
// checkUpgrade() from both settings screens. Why the real one cannot run under Robolectric is told in
// com.tencent.bugly.Bugly beside it. No upgrade server is reachable here, so no newer version is ever
// known: the manual check answers that the app is up to date, and the automatic check at start finds
// nothing to show.
package com.tencent.bugly.beta;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.bugly.Bugly;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Beta {

    public static boolean autoInit = true;
    public static boolean autoCheckUpgrade = true;
    public static long initDelay;
    public static File storageDir;
    public static boolean showInterruptedStrategy = true;
    /**
     * The screens an upgrade dialog may appear over.
     */
    public static List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();

    /**
     * Manual check, as from a settings screen: tells the user the result in a toast. Does nothing
     * before Bugly.init.
     */
    public static void checkUpgrade() {
        if (Bugly.applicationContext == null) {
            return;
        }
        Toast.makeText(Bugly.applicationContext, "You are using the latest version", Toast.LENGTH_SHORT).show();
    }
}
