/*
 * One location request runs as a race between live updates and a delayed fallback. getLocation
 * registers the shared listener for each enabled provider and posts the fallback runnable on the
 * main-thread handler. Whichever fires first calls stop, which cancels the other path, and then
 * passes its Location to the stored LocationResult. The manager and the result live in fields
 * between getLocation and these callbacks, and a new call replaces both.
 */
package de.evvenix.qds.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks Android's LocationManager for one position. The first fix from GPS or the network is
 * handed to the LocationResult on the main thread. If none comes within TIMEOUT, the newest last
 * known position is handed over instead (GPS first), or null when there is none.
 */
public class MyLocation {

	/**
	 * Milliseconds, so 20 seconds of waiting for a live fix.
	 */
	private static final long TIMEOUT = 20000;

	private LocationManager locationManager;

	private LocationResult locationResult;

	/**
	 * Bound to the main looper, so the fallback always runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// stop comes first so that later fixes and the pending fallback cannot call the result
			// a second time.
			stop();
			locationResult.gotLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable lastKnownLocation = new Runnable() {
		@Override
		public void run() {
			stop();
			Location location = null;
			try {
				// GPS is asked first and network only when GPS has no stored fix; a missing
				// permission leaves null, which is still delivered.
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			locationResult.gotLocation(location);
		}
	};

	/**
	 * Must be called on a thread with a Looper (the UI thread). Returns false, and never calls
	 * result, when neither GPS nor network location is switched on or permitted.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled && !networkEnabled) {
			return false;
		}

		try {
			if (gpsEnabled) {
				// A minimum time and distance of 0 accept every fix; both providers share one
				// listener, so the first fix from either wins.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			}
			if (networkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			// Removes a GPS registration that had already succeeded before the network request
			// failed.
			stop();
			return false;
		}
		// The fallback is posted only after registration has succeeded, so a false return never
		// leaves it pending.
		handler.postDelayed(lastKnownLocation, TIMEOUT);
		return true;
	}

	private void stop() {
		handler.removeCallbacks(lastKnownLocation);
		locationManager.removeUpdates(locationListener);
	}

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
