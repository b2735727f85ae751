/*
 * Each test opens a model's main screen, passing a remote Bluetooth device in the extra that model
 * reads. It then taps through to settings and About with follow, which checks the class of the
 * activity each tap starts and builds it. The test checks About's app name and version text, then
 * the toast from the update check on the settings screen.
 */
package com.caltadex.philips.vtr5102.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.caltadex.philips.AppStart;
import com.caltadex.philips.vtr5102.R;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each model's settings screen shows About (app name, version) and answers the update check. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void vtr5102Settings() throws Exception {
        check(MainActivity.class, "SppDevice", "00:1B:7D:10:1A:2B", SettingActivity.class);
    }

    @Test
    public void plusSettings() throws Exception {
        check(MainPlusActivity.class, "BleDevice", "CB:1B:7D:10:3C:4D",
                com.caltadex.philips.vtr5102plus.ui.SettingActivity.class);
    }

    private void check(Class<? extends Activity> mainClass, String extra, String mac,
                       Class<? extends Activity> settingsClass) throws Exception {
        AppStart.launch();
        Intent toMain = new Intent(RuntimeEnvironment.getApplication(), mainClass);
        // getRemoteDevice builds a device object for the given MAC address. The extra's key
        // differs per model, "SppDevice" or "BleDevice".
        toMain.putExtra(extra, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        Activity main = Robolectric.buildActivity(mainClass, toMain).setup().get();
        Activity settings = follow(main, R.id.setting_tv, settingsClass);

        Activity about = follow(settings, R.id.layout_about, AboutActivity.class);
        List<String> texts = AppStart.texts(about.getWindow().getDecorView());
        // The version is read from the package manager, so the expected about_version text matches
        // the one the build sets.
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        assertTrue(texts.toString(), texts.contains(about.getString(R.string.app_name)));
        assertTrue(texts.toString(), texts.contains(about.getString(R.string.about_version, version)));

        // The update check is on the settings screen, not on About.
        click(settings.findViewById(R.id.layout_app_update));
        assertEquals("You are using the latest version", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the view and builds the screen that tap starts. */
    private static Activity follow(Activity from, int id, Class<? extends Activity> expected) {
        click(from.findViewById(id));
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started component's class is compared first, so a tap that opens the wrong screen
        // fails here instead of in a later lookup.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void click(View view) {
        // performClick returns true only when a click listener handled the tap, so a view with no
        // listener fails here.
        assertTrue(view.performClick());
        // idle runs the work queued on the main thread, such as the activity start the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
