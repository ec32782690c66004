/*
 * Stands in for Fabric (io.fabric.sdk.android), the service that starts crash-report kits such as
 * Crashlytics, which is not served here. It starts nothing and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Unlike Fabric, with here initializes no kits.
 */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(final Context context, final Crashlytics... kits) {
        return new Fabric();
    }
}
