/*
 * Opens each model's main screen (MainActivity or MainPlusActivity) with location permissions
 * granted. It pushes a GPS Location through ShadowLocationManager and waits until the screen
 * stores the city and coordinates in Constant or PlusConstant and LocalApiServer receives a
 * report. setUp fixes Geocoder's answer by reflection and clears the city fields and the last
 * report, so each test sees only its own values. The city is Shanghai whatever the coordinates
 * are, because Geocoder's answer is fixed.
 */
package com.caltadex.philips.vtr5102.manager;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.caltadex.philips.TestAudio;
import com.caltadex.philips.vtr5102.tool.Constant;
import com.caltadex.philips.vtr5102.tool.SharedPreferencesUtils;
import com.caltadex.philips.vtr5102.ui.MainActivity;
import com.caltadex.philips.vtr5102plus.ui.MainPlusActivity;
import com.caltadex.philips.vtr5102plus.utils.PlusConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import stubs.server.LocalApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fix from the GPS provider is named by Geocoder; the main screen of each model keeps the
 * city and its position and reports them to the location server.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReportTest {
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private Application app;
    private ShadowLocationManager locations;
    private ActivityController<?> screen;

    @Before
    public void setUp() throws Exception {
        LocalApiServer.start();
        // Clearing this property makes lastLocationReport null until this test's screen reports.
        System.clearProperty(LocalApiServer.PROP_LAST_LOCATION);
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Geocoder's answer for any position: an address in Shanghai.
        Field geocoder = GPSManager.class.getDeclaredField("mGeocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setLocality("Shanghai");
        address.setAdminArea("Shanghai Shi");
        // The shadow Geocoder returns this one address for every position it is asked about.
        shadowOf((Geocoder) geocoder.get(GPSManager.getInstance())).setFromLocation(Collections.singletonList(address));
        // Reset so that the await on the city sees a value set in this test.
        Constant.city = "";
        PlusConstant.city = "";
    }

    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    @Test
    public void vtr5102KeepsTheCityAndReportsThePosition() throws Exception {
        // What the first connection to the recorder stores.
        SharedPreferencesUtils.setDeviceName("PHILIPS-VTR5102-1A2B");
        SharedPreferencesUtils.setAppModel("VTR5102");
        shadowOf(app).grantPermissions(LOCATION);
        screen = Robolectric.buildActivity(MainActivity.class).setup();

        locations.simulateLocation(fix(31.23, 121.47));
        TestAudio.await(() -> "Shanghai".equals(Constant.city));
        // A tolerance of 1e-9 means the coordinates are stored unchanged.
        assertEquals(121.47, Constant.longitude, 1e-9);
        assertEquals(31.23, Constant.latitude, 1e-9);
        TestAudio.await(() -> LocalApiServer.lastLocationReport() != null);
        // The report is the device name, then the model and "android" in brackets, then "at"
        // latitude,longitude.
        assertEquals("PHILIPS-VTR5102-1A2B (VTR5102, android) at 31.23,121.47", LocalApiServer.lastLocationReport());
    }

    @Test
    public void plusLocatesFromItsStartAndReports() throws Exception {
        SharedPreferencesUtils.setDeviceName("VTR5102PLUS-3C4D");
        SharedPreferencesUtils.setAppModel("VTR5102_PLUS");
        // Granted already on the scan screen, so the main screen asks for nothing.
        shadowOf(app).grantPermissions(LOCATION);
        screen = Robolectric.buildActivity(MainPlusActivity.class).setup();

        // Other coordinates, yet the city is still Shanghai from the fixed Geocoder answer; only
        // the position changes.
        locations.simulateLocation(fix(48.85, 2.35));
        TestAudio.await(() -> "Shanghai".equals(PlusConstant.city));
        assertEquals(2.35, PlusConstant.longitude, 1e-9);
        assertEquals(48.85, PlusConstant.latitude, 1e-9);
        TestAudio.await(() -> LocalApiServer.lastLocationReport() != null);
        assertEquals("VTR5102PLUS-3C4D (VTR5102_PLUS, android) at 48.85,2.35", LocalApiServer.lastLocationReport());
    }

    /**
     * A GPS_PROVIDER Location with latitude first, longitude second and the current time.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
