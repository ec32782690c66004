/*
 * Stands in for SmartLocation of the "smart-location-lib" (io.nlopez.smartlocation), which is not
 * served here: the device's position from Android's LocationManager. start() hands the listener
 * the newest last known position of the enabled providers at once (under Robolectric a test sets
 * it through ShadowLocationManager) and then every new position, until stop() is called for the
 * same context.
 */
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

public class SmartLocation {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * The running updates per context, so that stop() on a later with(context) ends them.
     */
    private static final Map<Context, LocationListener> RUNNING = new WeakHashMap<Context, LocationListener>();

    private final Context context;

    private SmartLocation(final Context context) {
        this.context = context;
    }

    public static SmartLocation with(final Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    /**
     * Ignores the given provider, unlike the library, which locates through it.
     */
    public LocationControl location(final LocationGooglePlayServicesWithFallbackProvider provider) {
        return new LocationControl();
    }

    public class LocationControl {

        private final LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        public LocationState state() {
            return new LocationState(locationManager);
        }

        public void start(final OnLocationUpdatedListener listener) {
            stop();
            final LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(final String provider, final int status, final Bundle extras) {
                }

                @Override
                public void onProviderEnabled(final String provider) {
                }

                @Override
                public void onProviderDisabled(final String provider) {
                }
            };
            RUNNING.put(context, locationListener);
            Location newest = null;
            try {
                for (String provider : PROVIDERS) {
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                        Location last = locationManager.getLastKnownLocation(provider);
                        if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                            newest = last;
                        }
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (newest != null) {
                listener.onLocationUpdated(newest);
            }
        }

        public void stop() {
            LocationListener locationListener = RUNNING.remove(context);
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
        }
    }

    public static class LocationState {

        private final LocationManager locationManager;

        LocationState(final LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        public boolean isAnyProviderAvailable() {
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    return true;
                }
            }
            return false;
        }
    }
}
