/*
 * Starts the app through AppStart and checks that the launcher's window shows both model labels.
 * It then checks that the application asked for BtService and that a BtService built from that
 * request runs in the foreground. It needs none of LiveRecorderScreens' setup.
 */
package com.caltadex.philips;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.caltadex.philips.vtr5102.service.bt.BtService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start brings up the launcher with its two choices and the foreground BtService. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTwoModelsAndServiceRunsInForeground() throws Exception {
        Activity launcher = AppStart.launch();
        // Every label text in the launcher's view tree; the list is printed when an assertion
        // fails.
        List<String> texts = AppStart.texts(launcher.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(launcher.getString(com.caltadex.philips.vtr5102.R.string.lbl_select_app_1)));
        assertTrue(texts.toString(), texts.contains(launcher.getString(com.caltadex.philips.vtr5102.R.string.lbl_select_app_2)));

        Application app = RuntimeEnvironment.getApplication();
        // The intent the app's start issued; null means no service was started.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("MyApplication starts BtService", started);
        assertEquals(BtService.class.getName(), started.getComponent().getClassName());
        // Only create() runs here, so the foreground notification must be posted during onCreate.
        ServiceController<BtService> service = Robolectric.buildService(BtService.class, started).create();
        assertNotNull("BtService runs in the foreground",
                shadowOf(service.get()).getLastForegroundNotification());
        // There is no tearDown in this class, so the service is destroyed here.
        service.destroy();
    }
}
