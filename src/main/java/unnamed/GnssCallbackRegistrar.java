/*
 * Wraps the one platform call that registers a GnssStatusCallback and returns whether the platform
 * accepted it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.location.LocationManager;

/** Registers the GNSS status callback; the caller has checked the location permission. */
public final class GnssCallbackRegistrar {
    @SuppressLint("MissingPermission")
    public static boolean register(LocationManager locationManager, GnssStatusCallback callback) {
        // This overload must be called on a thread with a Looper; the callbacks then arrive on
        // that thread.
        return locationManager.registerGnssStatusCallback(callback);
    }
}
