package com.caltadex.philips.vtr5102.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.caltadex.philips.vtr5102.tool.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the phone's position once per request through Android's LocationManager (GPS and network
 * providers) and names its city with Geocoder. The result goes to the listener on the main thread;
 * the city is "" when Geocoder gives no answer (it needs the network), so callers ask again with
 * startAgainLocation once the network is back.
 */
public class GPSManager {
    private static final String TAG = "GPSManager";
    /**
     * Sent when the GPS provider is switched on, so a screen can close its "open location" prompt.
     */
    private static final String OPEN_LOCATION = "com.caltadex.philips.VTR5102Plus.OPEN_LOCATION";
    private static final long MIN_TIME = 1000;

    private static GPSManager mInstance;
    private Context mContext;
    private LocationManager mLocationManager;
    private Geocoder mGeocoder;
    private LocationManagerListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True from a request until its first fix; later fixes of the same request are ignored.
     */
    private boolean isLocating = false;
    /**
     * The GPS switch as last seen, so only its turning on is announced.
     */
    private boolean gpsEnabled = false;

    private GPSManager() {
    }

    public synchronized static GPSManager getInstance() {
        if (mInstance == null) {
            mInstance = new GPSManager();
        }
        return mInstance;
    }

    /**
     * Called once by the Application: keeps the application context and watches the location
     * switch.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mGeocoder = new Geocoder(mContext, Locale.getDefault());
        gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mProviderReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mProviderReceiver, filter);
        }
    }

    /**
     * Locates once and reports to listener, which is kept for startAgainLocation.
     */
    public void startLocation(LocationManagerListener listener) {
        mListener = listener;
        startAgainLocation();
    }

    /**
     * Locates once more for the last listener (e.g. when the network returns and no city is
     * known yet).
     */
    public void startAgainLocation() {
        if (mLocationManager == null || mListener == null) {
            Logger.error(TAG, "startAgainLocation: 未初始化");
            return;
        }
        stopLocation();
        List<String> providers = enabledProviders();
        if (providers.isEmpty()) {
            Logger.error(TAG, "startAgainLocation: 定位未打开");
            mListener.onLocationDisabled();
            return;
        }
        try {
            isLocating = true;
            Location last = null;
            for (String provider : providers) {
                mLocationManager.requestLocationUpdates(provider, MIN_TIME, 0, mLocationListener, Looper.getMainLooper());
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            Logger.error(TAG, "startAgainLocation: 开始定位" + providers);
            if (last != null) {
                onLocation(last);
            }
        } catch (SecurityException e) {
            isLocating = false;
            Logger.error(TAG, "startAgainLocation: 没有定位权限" + e.getLocalizedMessage());
        }
    }

    private void stopLocation() {
        isLocating = false;
        try {
            mLocationManager.removeUpdates(mLocationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>();
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    /**
     * The first fix ends the request; Geocoder runs off the main thread because it blocks.
     */
    private void onLocation(final Location location) {
        if (!isLocating) {
            return;
        }
        stopLocation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String city = getCity(location);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error(TAG, "onLocation: 定位成功" + city);
                        if (mListener != null) {
                            mListener.onLocationSuccess(location, city);
                        }
                    }
                });
            }
        }, "GPSManager").start();
    }

    /**
     * The locality of the first address, else its wider area; "" when Geocoder has none.
     */
    private String getCity(Location location) {
        if (mGeocoder == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> addresses = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                String city = address.getLocality();
                if (TextUtils.isEmpty(city)) {
                    city = address.getSubAdminArea();
                }
                if (TextUtils.isEmpty(city)) {
                    city = address.getAdminArea();
                }
                return city == null ? "" : city;
            }
        } catch (IOException | IllegalArgumentException e) {
            Logger.error(TAG, "getCity: 获取城市失败" + e.getLocalizedMessage());
        }
        return "";
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (enabledProviders().isEmpty() && mListener != null) {
                mListener.onLocationDisabled();
            }
        }
    };

    private final BroadcastReceiver mProviderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (enabled && !gpsEnabled) {
                context.sendBroadcast(new Intent(OPEN_LOCATION));
            }
            gpsEnabled = enabled;
        }
    };

    public interface LocationManagerListener {
        /**
         * @param city the city Geocoder names for location, "" when it gives none
         */
        void onLocationSuccess(Location location, String city);

        /**
         * No location provider is switched on.
         */
        void onLocationDisabled();
    }
}
