/*
 * Stands in for LocationGooglePlayServicesWithFallbackProvider of the "smart-location-lib"
 * (io.nlopez.smartlocation), which is not served here. The library asks Google Play services and
 * falls back to Android's LocationManager; the stand-in's SmartLocation always asks the
 * LocationManager, so this only names the choice.
 */
package io.nlopez.smartlocation.location.providers;

import android.content.Context;

public class LocationGooglePlayServicesWithFallbackProvider {

    /**
     * The context is ignored here, whereas the library's constructor uses it to check whether
     * Google Play services are available and picks its inner provider from that.
     */
    public LocationGooglePlayServicesWithFallbackProvider(final Context context) {
    }
}
