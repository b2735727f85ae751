// Stand-in for com.blankj.utilcode.util.ServiceUtils of utilcode 1.30.7, written from this app's caller
// vtr5102 ui.ScanBtActivity (isServiceRunning(Class)). The real package is an AndroidX build and cannot
// run here: its first call registers activity lifecycle callbacks that load androidx.lifecycle classes
// (left out of this support-library build), so the next activity that is created fails with
// NoClassDefFoundError androidx/lifecycle/Lifecycle$Event.
package com.blankj.utilcode.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

public final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * Whether the system lists a running service of this class in this app's process space.
     */
    public static boolean isServiceRunning(Class<?> cls) {
        ActivityManager am = (ActivityManager) currentApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (cls.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
