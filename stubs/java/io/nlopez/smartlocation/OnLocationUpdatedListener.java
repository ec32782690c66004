/*
 * Stands in for OnLocationUpdatedListener of the "smart-location-lib" (io.nlopez.smartlocation),
 * which is not served here: it receives the device's position.
 */
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);
}
