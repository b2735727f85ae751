/*
 * Calls the application's auth five times with both models' licence flags set. It checks that
 * every call ends in an AUTH_ERROR broadcast and that both flags end up cleared.
 */
package com.caltadex.philips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speech SDK's licence check refuses, and every try (the first and the screens'
 * retries) reaches the screens as AUTH_ERROR, clearing both models' flags.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceRefusalTest {

    @Test
    public void everyAuthorizationIsRefusedAndBroadcast() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caltadex.philips.vtr5102.AUTH_SUCCESS");
        filter.addAction("com.caltadex.philips.vtr5102.AUTH_ERROR");
        // Records each broadcast's action in arrival order. AUTH_SUCCESS is listened for too, so a
        // single success would show up in the list and fail the equality check.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
        // Both flags start true, so the assertFalse checks below show that the refusals cleared
        // them.
        Constant.haveAuth = true;
        PlusConstant.haveAuth = true;

        // The first try, then the screens' retries on each AUTH_ERROR.
        for (int i = 0; i < 5; i++) {
            app.auth("1A2B");
        }
        // Registered broadcasts are delivered on the main looper, so it must run before the list
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Constant.haveAuth);
        assertFalse(PlusConstant.haveAuth);
        String error = "com.caltadex.philips.vtr5102.AUTH_ERROR";
        assertEquals(Arrays.asList(error, error, error, error, error), received);
    }
}
